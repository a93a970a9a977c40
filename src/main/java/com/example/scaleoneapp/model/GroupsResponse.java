/*
 * Contact groups from groupsn.php, with a server-reported count and a member count for each group.
 * The group ids here are the ids GroupActionRequest.addContacts takes.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// ══════════════════════════════════════════════════════════════
//  GROUPS
// ══════════════════════════════════════════════════════════════

public class GroupsResponse {

    public boolean      success;
    public String       message;
    public int          count;
    public List<Group>  groups;

    public static class Group {
        public int    id;
        public String name;
        public String description;
        @SerializedName("member_count") public int memberCount;
    }
}
