// Stand-in for the Hyphenate IM SDK (not served here): groups kept in memory, as the IM server holds
// them. loadAllGroups (the app calls it after an IM login) loads the groups of the replacement
// server's data file, stubserver/data.json "im_groups" (group_id, group_name, owner, members by IM
// name), when it is on the class path; getAllGroups returns those the logged-in user is in.
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.exceptions.HyphenateException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    EMGroupManager() {
    }

    /** Loads the groups of the data file. */
    public synchronized void loadAllGroups() {
        InputStream in = EMGroupManager.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) return;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("im_groups")) {
                JsonObject row = element.getAsJsonObject();
                String owner = row.get("owner").getAsString();
                List<String> members = new ArrayList<>();
                for (JsonElement member : row.getAsJsonArray("members")) members.add(member.getAsString());
                members.remove(owner);
                String groupId = row.get("group_id").getAsString();
                groups.put(groupId, new EMGroup(groupId, row.get("group_name").getAsString(), owner, members));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The groups the logged-in user owns or is a member of, in the order they were made. */
    public synchronized List<EMGroup> getAllGroups() {
        String user = EMClient.getInstance().getCurrentUser();
        List<EMGroup> mine = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.getOwner().equals(user) || group.getMembers().contains(user)) mine.add(group);
        }
        return mine;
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
