/*
 * One page of contacts from contacts.php, using the same pagination shape as MessagesResponse,
 * with tags and status kept as plain strings.
 */
package com.example.scaleoneapp.model;

import java.util.List;

public class ContactsResponse {

    public boolean           success;
    public String            message;
    public MessagesResponse.Pagination pagination;
    public List<Contact>     contacts;

    public static class Contact {
        public int    id;
        public String name;
        public String phone;
        public String email;
        public String tags;
        public String status;
    }
}
