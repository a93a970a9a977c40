/*
 * Covers importing contacts from picked files through the add sheet's file and JSON tabs. Each
 * test signs in, opens the contacts screen and then the sheet on a tab; pick feeds file content
 * through the system chooser round trip, and submit taps the button and checks the toast. Found
 * counts are read from the sheet, and results are then checked against the server's contact list.
 * The helpers share the activity and sheet fields, so openSheet must run before pick, text or
 * submit.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.ContactsResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ContactImportTest extends AppTestBase {

    /**
     * Screen under test; set by each test before any helper runs.
     */
    private ContactsActivity a;
    /**
     * The add sheet from the latest openSheet; replaced on every call, so later helpers act on the
     * newest sheet.
     */
    private Dialog sheet;

    /**
     * Taps Add, takes the newest dialog as the sheet and switches it to the given tab.
     */
    private void openSheet(int tab) {
        a.findViewById(R.id.btnAdd).performClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(tab).performClick();
    }

    /** Picks a file through the sheet's chooser, as the system picker would return it. */
    private void pick(String name, String content) {
        // The file name is appended to the URI, so the sheet can show it back as the picked file's
        // name.
        Uri uri = Uri.parse("content://com.example.files/docs/" + name);
        // Registering the stream before the chooser result arrives lets the activity read the
        // content when it handles that result.
        shadowOf(a.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        sheet.findViewById(R.id.btnChooseFile).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // Checks that the chooser was a generic content pick before replying to it.
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the posted work so the file is read and the found count is shown before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) { return ((TextView) sheet.findViewById(id)).getText().toString(); }

    /**
     * Waits for the sheet to close before reading the toast, so the asserted text is the one from
     * the finished import.
     */
    private void submit(String toast) {
        sheet.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a phone-to-name map of up to 100 contacts from the first page; a null group asks for
     * all contacts.
     */
    private Map<String, String> serverNames(String token, Integer group) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (ContactsResponse.Contact c : ApiClient.getService()
                .getContacts("Bearer " + token, null, 1, 100, group).execute().body().contacts)
            out.put(c.phone, c.name);
        return out;
    }

    /** Job 15, CSV/TXT: a header row, mixed separators, phone-only rows, into a group; no file, empty file. */
    @Test
    public void importDelimitedIntoGroup() throws Exception {
        String token = signIn();
        a = ContactsTest.open();
        openSheet(R.id.tabFile);
        assertEquals("Import Contacts", text(R.id.btnSubmit));
        // With no file picked, submit is refused before anything is sent.
        sheet.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Choose a file first", ShadowToast.getTextOfLatestToast());
        // Content of only a space and a newline counts as empty.
        pick("empty.txt", " \n");
        assertEquals("File is empty", ShadowToast.getTextOfLatestToast());

        // Four rows follow the header, split by comma, semicolon or tab. The last row's only
        // number has five digits, so it is not counted, which gives "3 found".
        pick("list.csv", "First Name,Last Name,Phone\nAnil;Rao;+91 90000 00001\nBela\t910000000002\n"
                + "910000000003\nno phone,12345\n");
        assertEquals("list.csv", text(R.id.tvFileName));
        assertEquals("3 found", text(R.id.tvFileCount));
        sheet.findViewById(R.id.btnPickGroup).performClick();
        ContactsTest.pickGroup(1);
        // Nothing is skipped because none of the three phones exists yet.
        submit("Imported 3 contacts, skipped 0");

        Map<String, String> customers = serverNames(token, 1);
        // Group 1 holds six contacts afterwards, so it held three before the three imported ones.
        assertEquals(6, customers.size());
        // Spaces and the plus sign are dropped: "+91 90000 00001" is stored as 919000000001.
        assertEquals("Anil", customers.get("919000000001"));
        assertEquals("Bela", customers.get("910000000002"));
        assertTrue(customers.containsKey("910000000003"));
        // The list on screen reloads after the import and shows the new name.
        waitFor(() -> ContactsTest.names(a).contains("Anil"));
    }

    /** Job 15, JSON: objects with name/phone-like keys or any phone-like value, and a plain array. */
    @Test
    public void importJsonShapes() throws Exception {
        String token = signIn();
        a = ContactsTest.open();
        openSheet(R.id.tabJson);
        assertEquals("Upload JSON file", text(R.id.tvImportTitle));
        // Four objects: phones come from the keys "Mobile" and "phone_number" or, with no such
        // key, from any phone-like value ("contact"). The fourth has no phone and is dropped,
        // which gives "3 found".
        pick("objects.json", "[{\"Full Name\":\"Chitra\",\"Mobile\":\"+91 90000 00004\"},"
                + "{\"phone_number\":\"910000000005\",\"name\":\"Dev\"},{\"id\":7,\"contact\":\"91 90000 00006\"},"
                + "{\"name\":\"No Phone\"}]");
        assertEquals("3 found", text(R.id.tvFileCount));
        submit("Imported 3 contacts, skipped 0");

        openSheet(R.id.tabJson);
        // Strings and bare numbers are both read. "12345" is not counted, so three are found, and
        // 910000000005 already exists, giving two imported and one skipped.
        pick("plain.json", "[\"910000000007\", 910000000008, \"12345\", \"910000000005\"]");
        assertEquals("3 found", text(R.id.tvFileCount));
        submit("Imported 2 contacts, skipped 1");

        Map<String, String> all = serverNames(token, null);
        // Ten in all: the five the screen opened with, three from the objects file and two from
        // the plain array.
        assertEquals(10, all.size());
        assertEquals("Chitra", all.get("919000000004"));
        // Re-importing Dev's phone without a name keeps the stored name.
        assertEquals("Dev", all.get("910000000005"));
        assertTrue(all.containsKey("919000000006"));
        assertTrue(all.containsKey("910000000008"));
    }
}
