/*
 * Keeps one process-wide helper that ties the Hyphenate SDK to the app. init registers EaseUI, a
 * user-profile provider, and the message and connection listeners. connect readies the client
 * before a login, loadAll loads local data afterwards, and loadNicks fetches member names for
 * chats. Display names come from contacts(), which builds contactMap lazily from nicks plus the
 * current user's nick. Every path that changes names sets contactMap to null, so the next lookup
 * rebuilds it. bindActivity and unbindActivity track the screen in front, which decides whether
 * incoming messages are notified.
 */
package com.selrerel.party.building.im.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.hyphenate.EMCallBack
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMError
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.domain.EaseUser
import com.selrerel.party.building.bean.GroupMemberList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.manager.Preference

/**
 * The app's IM glue: starts EaseUI/EMClient with the app, names the users the chat shows, keeps the
 * screen in front, and turns the server ending the session into the extras MainActivity reads.
 */
class IMHelper private constructor() {

    companion object {
        /**
         * Created eagerly with the companion, so getInstance never returns null and all callers
         * share this one instance.
         */
        private val instance = IMHelper()

        @JvmStatic
        fun getInstance(): IMHelper = instance
    }

    /** Chat settings. */
    val model = Model()

    /** The logged-in user's profile. */
    val userManager = UserManager()

    /**
     * Users the chat names, by IM user name. It may be cleared (ChatActivity does on leaving); it is
     * rebuilt from the names loaded by loadNicks and the logged-in user when next read.
     */
    var contactMap: MutableMap<String, EaseUser>? = null

    /** Real names of IM users, by IM user name, as loadNicks got them from the server. */
    private val nicks = mutableMapOf<String, String>()

    /**
     * The Preference delegate reads SharedPreferences on every access, so both values follow what
     * is stored now. Both default to an empty string.
     */
    private val userNick: String by Preference(Preference.preferenceName, Preference.USER_NICK, "")
    private val userToken: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private var appContext: Context? = null

    /** The screen in front, set by bindActivity; null while the app shows none. */
    private var topActivity: Activity? = null

    /** Called once from App.onCreate. */
    fun init(context: Context) {
        // The application context is kept so that onUserException can start MainActivity without
        // holding any Activity.
        appContext = context.applicationContext
        EaseUI.getInstance().init(context.applicationContext, EMOptions())
        // Every name lookup by EaseUI goes through contacts(), so it sees names loaded since the
        // last lookup. A user with no entry gives null.
        EaseUI.getInstance().setUserProfileProvider { username -> contacts()[username] }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        EMClient.getInstance().addConnectionListener(connectionListener)
    }

    /** Whether an IM session from an earlier login is still there. */
    val isLoggedIn: Boolean
        get() = EMClient.getInstance().isLoggedInBefore

    /** Loads the local groups and conversations of the logged-in user. */
    fun loadAll(callback: EMCallBack?) {
        EMClient.getInstance().groupManager().loadAllGroups()
        EMClient.getInstance().chatManager().loadAllConversations()
        // Success is reported once both calls have returned. onError is never called from here.
        callback?.onSuccess()
    }

    /**
     * Readies the IM client for a new login: the names known so far are forgotten, and a session
     * still open from an earlier user is closed first, as a login over it would fail.
     */
    fun connect(unbindToken: Boolean, callback: EMCallBack?) {
        // After this, the next contacts() read holds no member names until loadNicks runs again.
        contactMap = null
        nicks.clear()
        // With no earlier session the callback succeeds at once and the SDK is not touched.
        if (isLoggedIn) logout(unbindToken, callback) else callback?.onSuccess()
    }

    fun logout(unbindToken: Boolean, callback: EMCallBack?) {
        EMClient.getInstance().logout(unbindToken, object : EMCallBack {
            override fun onSuccess() {
                // The map is dropped only after a successful logout; nicks is cleared only by
                // connect, not here.
                contactMap = null
                callback?.onSuccess()
            }

            override fun onError(code: Int, error: String) {
                // Errors and progress pass through unchanged. With a null callback they are
                // dropped.
                callback?.onError(code, error)
            }

            override fun onProgress(progress: Int, status: String) {
                callback?.onProgress(progress, status)
            }
        })
    }

    /** The nick the chat shows for the logged-in user. */
    fun setNickname(nick: String) {
        // The avatar stays as it was; updateUser also rewrites the current user's chat entry.
        userManager.updateUser(userManager.avatar, nick)
    }

    /**
     * Asks the server (group_member_info, which takes IM user names without their 4-character prefix)
     * for the real names of [usernames], for the chat to show; then runs [loaded].
     */
    fun loadNicks(context: Context, usernames: List<String>, loaded: () -> Unit) {
        // Each name needs at least 4 characters. For example, "abcd1001" and "abcd1002" are sent
        // as "1001,1002".
        GroupMemberList.getGroupMemberList(context, userToken, usernames.joinToString(",") { it.substring(4) },
                object : ResultListener<GroupMemberList> {
                    override fun onSuccess(result: GroupMemberList) {
                        // A name already in nicks is overwritten by the new row; names missing
                        // from the reply keep their old entry.
                        result.row.forEach { nicks[it.huanxin_user_name] = it.realname }
                        // Dropping the cached map makes the next contacts() read include the new
                        // names before loaded runs.
                        contactMap = null
                        loaded()
                    }

                    // On failure loaded is not called and nicks stays as it was.
                    override fun onFailure(errorCode: Int, info: String) {}
                })
    }

    fun bindActivity(activity: Activity) {
        topActivity = activity
    }

    fun unbindActivity(activity: Activity) {
        // Only the screen that bound itself can clear topActivity. So when screen A stops after
        // screen B has bound, B stays recorded.
        if (topActivity === activity) topActivity = null
    }

    private fun contacts(): MutableMap<String, EaseUser> {
        // The new map is stored before it is filled, and it is reused until something sets
        // contactMap to null.
        return contactMap ?: mutableMapOf<String, EaseUser>().also { map ->
            contactMap = map
            nicks.forEach { (username, nick) -> map[username] = EaseUser(username).apply { this.nick = nick } }
            val current = EMClient.getInstance().currentUser
            // The in-memory nick from setNickname comes first. The stored USER_NICK is used only
            // while that is empty, for example after a restart.
            val nick = if (userManager.nick.isEmpty()) userNick else userManager.nick
            // With no IM user logged in, or no nick from either source, the current user gets no
            // entry of its own. Otherwise this replaces any entry nicks gave the same name.
            if (current != null && nick.isNotEmpty()) map[current] = EaseUser(current).apply { this.nick = nick }
        }
    }

    /**
     * Opens MainActivity with the extra named [exception] set to true; MainActivity logs out and
     * shows why, or goes to login.
     */
    private fun onUserException(exception: String) {
        // Before init has run there is no context, and the event is dropped.
        val context = appContext ?: return
        // NEW_TASK is required to start an activity from a non-Activity context. CLEAR_TOP removes
        // the activities above an existing MainActivity, so that one receives the extra.
        context.startActivity(Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(exception, true))
    }

    private val connectionListener = object : EMConnectionListener {
        override fun onConnected() {}

        override fun onDisconnected(errorCode: Int) {
            // Any other disconnect code, such as a plain network loss, is ignored.
            when (errorCode) {
                EMError.USER_LOGIN_ANOTHER_DEVICE -> onUserException("conflict")
                EMError.USER_REMOVED -> onUserException("account_removed")
                EMError.SERVER_SERVICE_RESTRICTED -> onUserException("user_forbidden")
                EMError.USER_KICKED_BY_CHANGE_PASSWORD -> onUserException("kicked_by_change_password")
                EMError.USER_KICKED_BY_OTHER_DEVICE -> onUserException("kicked_by_another_device")
            }
        }
    }

    /** Messages arriving while no screen of the app is in front go to the notifier. */
    private val messageListener = object : EMMessageListener {
        override fun onMessageReceived(messages: List<EMMessage>) {
            // While any screen is bound, nothing is notified here and that screen shows the
            // messages.
            if (topActivity == null) messages.forEach { EaseUI.getInstance().notifier.notify(it) }
        }
    }

    /** Chat settings. */
    class Model {
        /** History is not fetched from the server; the chat shows what is stored here. */
        fun isMsgRoaming(): Boolean = false
    }

    /** The logged-in user's profile, as the chat shows it. */
    inner class UserManager {
        /**
         * Written only through updateUser, which keeps the current user's chat entry in step with
         * these fields.
         */
        var avatar: String = ""
            private set
        var nick: String = ""
            private set

        fun updateUser(avatar: String, nick: String) {
            this.avatar = avatar
            this.nick = nick
            // Calling contacts() may build the map first, and the current user's entry is then
            // replaced with the new nick. With no IM user logged in, only the fields change.
            EMClient.getInstance().currentUser?.let { contacts()[it] = EaseUser(it).apply { this.nick = nick } }
        }
    }
}
