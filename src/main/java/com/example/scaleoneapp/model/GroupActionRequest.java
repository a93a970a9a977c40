/*
 * A single body type for every groupsn.php POST. The action string selects the operation, and the
 * static factories fill in only the fields that action uses.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** POST groupsn.php */
public class GroupActionRequest {

    /**
     * The factories here set only "create" and "add_contacts". Fields a factory does not touch
     * stay null.
     */
    public String      action;
    public String      name;                               // for "create"
    public String      description;                        // for "create"

    @SerializedName("group_id")    public Integer       groupId;
    @SerializedName("contact_ids") public List<Integer> contactIds;

    // ── Convenience factory helpers ───────────────────────────────
    public static GroupActionRequest create(String name, String description) {
        GroupActionRequest r = new GroupActionRequest();
        r.action      = "create";
        r.name        = name;
        r.description = description;
        return r;
    }

    /**
     * groupId is autoboxed into the Integer field. The list reference is stored as given, so
     * changes made to that list before the request is serialized show up in the body.
     */
    public static GroupActionRequest addContacts(int groupId, List<Integer> ids) {
        GroupActionRequest r = new GroupActionRequest();
        r.action     = "add_contacts";
        r.groupId    = groupId;
        r.contactIds = ids;
        return r;
    }
}
