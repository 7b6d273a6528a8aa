// Stand-in for the Hyphenate IM SDK (not served here): a group kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> members;

    EMGroup(String groupId, String groupName, String owner, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** No admins are ever named here. */
    public List<String> getAdminList() {
        return new ArrayList<>();
    }

    /** The members other than the owner. */
    public List<String> getMembers() {
        return new ArrayList<>(members);
    }
}
