// Stand-in for the Hyphenate IM SDK (not served here): keeps accounts, the login and messages in
// memory, no network, no threads; callbacks run synchronously on the caller's thread.
//
// Login rule: the IM account is the one the app's server hands out at login (huanxin_user_name /
// huanxin_password). A login with an empty user name (101) or password (102) fails; the first
// login of a user name registers it with that password; later logins must give the same password,
// else onError(202). createAccount() registers an account beforehand (tests use it).
// init() starts from empty memory, as a new process does, but for the last login: like the SDK's
// auto-login, a user who logged in and never logged out is logged in (and connected) again.
// The client counts as connected from a login until logout or disconnect (calls need it; they carry no
// media here). disconnect(errorCode) is the stand-in's own way to end the session as the server would
// (another device logged in, account removed ...): the connection drops and the connection listeners
// are told, e.g. for tests.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private String currentUser;
    private boolean connected;
    private EMChatManager chatManager = new EMChatManager();
    private EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        accounts.clear();
        currentUser = prefs().getString("current_user", null);
        connected = currentUser != null;
        chatManager = new EMChatManager();
        groupManager = new EMGroupManager();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) throw new HyphenateException(101, "invalid user name");
        if (password == null || password.isEmpty()) throw new HyphenateException(102, "invalid password");
        if (accounts.containsKey(username)) throw new HyphenateException(203, "user already exists");
        accounts.put(username, password);
    }

    public void login(String username, String password, EMCallBack callback) {
        int code = 0;
        String error = null;
        synchronized (this) {
            if (username == null || username.isEmpty()) {
                code = 101;
                error = "invalid user name";
            } else if (password == null || password.isEmpty()) {
                code = 102;
                error = "invalid password";
            } else if (accounts.containsKey(username) && !accounts.get(username).equals(password)) {
                code = 202;
                error = "user authentication failed";
            } else {
                accounts.put(username, password);
                currentUser = username;
                connected = true;
                if (context != null) prefs().edit().putString("current_user", username).apply();
            }
        }
        if (callback == null) return;
        if (code == 0) callback.onSuccess();
        else callback.onError(code, error);
    }

    /**
     * unbindToken is ignored here, because there is no push token to unbind; in the SDK it decides
     * whether the device's push token is unbound from the account on logout.
     */
    public void logout(boolean unbindToken) {
        synchronized (this) {
            currentUser = null;
            connected = false;
            if (context != null) prefs().edit().remove("current_user").apply();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) callback.onSuccess();
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Stand-in only: the server ends the session with this EMError code. */
    public void disconnect(int errorCode) {
        synchronized (this) {
            connected = false;
        }
        for (EMConnectionListener listener : connectionListeners) listener.onDisconnected(errorCode);
    }

    public synchronized EMChatManager chatManager() {
        return chatManager;
    }

    public synchronized EMGroupManager groupManager() {
        return groupManager;
    }
}
