// Stand-in for the Hyphenate IM SDK (not served here): groups kept in memory. Nothing in the app
// creates a group; createGroup(name, members) is this stand-in's own way to make one (the current
// user is its owner, the id is generated), e.g. for tests.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    EMGroupManager() {
    }

    public synchronized EMGroup createGroup(String groupName, String[] allMembers) {
        String owner = EMClient.getInstance().getCurrentUser();
        List<String> members = new ArrayList<>(Arrays.asList(allMembers));
        members.remove(owner);
        EMGroup group = new EMGroup(String.valueOf(System.currentTimeMillis() + groups.size()), groupName, owner, members);
        groups.put(group.getGroupId(), group);
        return group;
    }

    /** Everything is already in memory. */
    public void loadAllGroups() {
    }

    /** The groups held here, in the order they were made. */
    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) throw new HyphenateException(600, "group not found: " + groupId);
        return group;
    }

    /** The members other than the owner, pageSize at a time; cursor "" starts from the first. */
    public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        List<String> members = getGroupFromServer(groupId).getMembers();
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(members.size(), from + pageSize);
        return new EMCursorResult<>(new ArrayList<>(members.subList(Math.min(from, to), to)),
                to < members.size() ? String.valueOf(to) : "");
    }
}
