// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): a user and the nick shown.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String nick;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The nick, or the user name when none is set. */
    public String getNick() {
        return nick != null ? nick : username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
