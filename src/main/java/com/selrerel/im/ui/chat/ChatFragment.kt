/*
 * Adds this app's behaviour to the easeui chat screen. It loads real names for the people in the
 * chat, opens an @-mention picker in groups, and adds file and call items to the extend menu. It
 * also acts on results from the context menu (copy, delete, recall), sends picked videos with a
 * thumbnail and maps special text messages to custom rows. Each startActivityForResult call tags
 * its launch with one request code, and onActivityResult branches on that code. setUpView must
 * register this fragment as the helper before the base setup runs.
 */
package com.selrerel.im.ui.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Toast
import com.selrerel.util.openPageAnim
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.party.building.im.ui.ChatActivity
import com.selrerel.party.building.im.ui.ContextMenuActivity
import com.selrerel.party.building.im.ui.PickAtUserActivity
import com.selrerel.party.building.im.ui.VideoCallActivity
import com.selrerel.party.building.im.ui.VoiceCallActivity
import com.selrerel.party.building.im.utils.ConferenceInvitePresenter
import com.selrerel.party.building.im.utils.RecallPresenter
import com.selrerel.party.building.im.utils.VoiceCallPresenter
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.R
import com.hyphenate.easeui.model.EaseDingMessageHelper
import com.hyphenate.easeui.ui.EaseChatFragment
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.util.PathUtil
import java.io.File
import java.io.FileOutputStream

class ChatFragment : EaseChatFragment(), EaseChatFragment.EaseChatFragmentHelper {
    companion object {
        /**
         * Ids for the extend-menu items, passed to registerExtendMenuItem and matched in
         * onExtendMenuItemClick.
         */
        private val itemVideo = 11
        private val itemFile = 12
        private val itemVoiceCall = 13
        private val itemVideoCall = 14
        private val itemConferenceCall = 15

        /**
         * Request codes for startActivityForResult, matched in onActivityResult. They reuse the
         * numbers of the item ids, but the two sets are never compared with each other.
         */
        private val requestCodeSelectVideo = 11
        private val requestCodeSelectFile = 12
        private val requestCodeGroupDetail = 13
        private val requestCodeContextMenu = 14
        private val requestCodeSelectAtUser = 15

        /**
         * Row types returned by getCustomChatRowType. With 0 for an ordinary row, every value
         * stays below the 12 that getCustomChatRowTypeCount reports.
         */
        private val messageTypeSentVoiceCall = 1
        private val messageTypeRecvVoiceCall = 2
        private val messageTypeSentVideoCall = 3
        private val messageTypeRecvVideoCall = 4

        private val messageTypeConferenceInvite = 5

        private val messageTypeRecall = 9
    }

    /**
     * Roaming is on only when the model enables it and this is not a chat room.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // message roaming is never used in chat rooms (chat type 3)
        return super.onCreateView(inflater, container, savedInstanceState, IMHelper.getInstance().model.isMsgRoaming() && chatType != 3)
    }

    /**
     * init view
     */
    override fun setUpView() {
        // The helper is set before super.setUpView, so it is already in place while the base setup
        // runs.
        setChatFragmentHelper(this)
        super.setUpView()
        // The rows name the chat's people (a group's owner and members, else the peer) by the real
        // names the server gives.
        val group = EMClient.getInstance().groupManager().getGroup(toChatUsername)
        // For a group the list is its members plus its owner. Owner "a" with members ["b","c"]
        // gives ["b","c","a"]. If getGroup finds no group, the list is empty and no names are
        // loaded.
        val people = if (chatType == 2) group?.let { it.members + it.owner }.orEmpty() else listOf(toChatUsername)
        // The callback refreshes the list once names arrive. activity!! throws if the fragment is
        // detached at this point.
        if (people.isNotEmpty()) IMHelper.getInstance().loadNicks(activity!!, people) { messageList.refresh() }
        if (chatType == 2) {
            inputMenu.primaryMenu.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Runs after every edit. Typing "hi @" opens the picker, and so does deleting back
                // to a trailing "@". The chosen user comes back under requestCodeSelectAtUser.
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty() && s.toString().endsWith("@")) {
                        startActivityForResult(
                                Intent(activity, PickAtUserActivity::class.java)
                                        .putExtra("groupId", toChatUsername),
                                requestCodeSelectAtUser)
                    }
                }
            })
        }
    }

    override fun registerExtendMenuItem() {
        //use the menu in base class
        super.registerExtendMenuItem()
        //extend menu items: those onExtendMenuItemClick acts on
        inputMenu.registerExtendMenuItem(R.string.ease_attach_file, 0, itemFile, extendMenuItemClickListener)
        // Calls go to toChatUsername, so they are offered in one-to-one chats only.
        if (chatType == 1) {
            // Both call items share the click listener, which sends them to onExtendMenuItemClick.
            inputMenu.registerExtendMenuItem(R.string.attach_voice_call, 0, itemVoiceCall, extendMenuItemClickListener)
            inputMenu.registerExtendMenuItem(R.string.attach_video_call, 0, itemVideoCall, extendMenuItemClickListener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The context-menu branch runs whatever the resultCode. Result codes other than 1, 2 and 4
        // do nothing there.
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == requestCodeContextMenu) {
            when (resultCode) {
                1 -> { // copy
                    // The cast needs a text body. A message with any other body would throw here.
                    clipboard.primaryClip = android.content.ClipData.newPlainText(null, (contextMenuMessage.body as EMTextMessageBody).message)
                }
                2 -> { // delete
                    // The message is removed from the local conversation only. Its ding record is
                    // then dropped too.
                    conversation.removeMessage(contextMenuMessage.msgId)
                    messageList.refresh()
                    EaseDingMessageHelper.get().delete(contextMenuMessage)
                }

                4 -> { // recall
                    // The recall runs on a new thread. The placeholder copies the original's time,
                    // so it sorts where the recalled message was. The recall comes before the
                    // save, so if recallMessage throws, nothing is saved and the error is shown as
                    // a toast on the UI thread.
                    Thread(Runnable {
                        try {
                            val message = EMMessage.createTxtSendMessage(" ", contextMenuMessage.to)
                            message.addBody(EMTextMessageBody(resources.getString(R.string.msg_recall_by_self)))
                            message.msgTime = contextMenuMessage.msgTime
                            message.localTime = contextMenuMessage.msgTime
                            // This attribute makes the row provider show the placeholder with
                            // RecallPresenter under messageTypeRecall.
                            message.setAttribute("message_recall", true)
                            message.status = EMMessage.Status.SUCCESS
                            EMClient.getInstance().chatManager().recallMessage(contextMenuMessage)
                            EMClient.getInstance().chatManager().saveMessage(message)
                            messageList.refresh()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                            activity?.runOnUiThread {
                                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }).start()
                    // This runs on the calling thread right after the thread starts, so the ding
                    // record is gone even when the recall later fails.
                    EaseDingMessageHelper.get().delete(contextMenuMessage)
                }
            }
        }
        // The picker results below are handled only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == requestCodeSelectVideo -> { //send the video
                    if (intent != null) {
                        // A missing duration becomes 0.
                        val duration = intent.getIntExtra("dur", 0)
                        val videoPath = intent.getStringExtra("path")
                        // The name carries the current millisecond, so each send gets its own
                        // thumbnail file.
                        val file = File(PathUtil.getInstance().imagePath, "thvideo" + System.currentTimeMillis())
                        try {
                            // No thumbnail throws here, before the file is opened.
                            val bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                                    MediaStore.Video.Thumbnails.MICRO_KIND)!!
                            val fos = FileOutputStream(file)
                            // Write the compressed bitmap at the destination specified by filename.
                            fos.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                            // The video is sent only after its thumbnail is written. Any exception
                            // along the way drops the send and says so.
                            sendVideoMessage(videoPath, file.absolutePath, duration)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(activity, com.selrerel.party.building.R.string.video_send_failed, Toast.LENGTH_SHORT).show()
                        }

                    }
                }
                requestCode == requestCodeSelectFile -> { //send the file
                    if (intent != null) {
                        val uri = intent.data
                        if (uri != null) {
                            // A result with no data URI is ignored.
                            sendFileByUri(uri)
                        }
                    }
                }
                requestCode == requestCodeSelectAtUser -> {
                    if (intent != null) {
                        val username = intent.getStringExtra("username")
                        // The username comes from PickAtUserActivity and may be null if the extra
                        // is absent.
                        inputAtUsername(username, false)
                    }
                }
            }
        }
    }

    /**
     * Outgoing messages get no extra attributes.
     */
    override fun onSetMessageAttributes(message: EMMessage) {}

    override fun onSetCustomChatRowProvider(): EaseCustomChatRowProvider {
        // Each call builds a new provider.
        return CustomChatRowProvider()
    }

    /**
     * For a group this only checks that the group is known locally. If it is not, a toast is shown
     * and the method returns.
     */
    override fun onEnterToChatDetails() {
        if (chatType == 2) {
            val group = EMClient.getInstance().groupManager().getGroup(toChatUsername)
            if (group == null) {
                Toast.makeText(activity, com.selrerel.party.building.R.string.gorup_not_found, Toast.LENGTH_SHORT).show()
                return
            }
        } else if (chatType == 3) {
        }
    }

    override fun onAvatarClick(username: String) {
        // Tapping your own avatar opens nothing, but the page animation still runs.
        if(EMClient.getInstance().currentUser != username){
            startActivity(Intent(activity,ChatActivity::class.java).putExtra("chatType",1).putExtra("userId", username))
        }
        activity?.openPageAnim()
    }

    override fun onAvatarLongClick(username: String) {
    }

    override fun onMessageBubbleClick(message: EMMessage): Boolean {
        // Returns false for every message.
        return false
    }

    override fun onCmdMessageReceived(messages: List<EMMessage>) {
        super.onCmdMessageReceived(messages)
    }

    override fun onMessageBubbleLongClick(message: EMMessage) {
        // ContextMenuActivity gets the message and the chat-room flag. Its result code picks the
        // branch in onActivityResult.
        startActivityForResult(Intent(activity, ContextMenuActivity::class.java)
                .putExtra("message", message)
                .putExtra("ischatroom", chatType == 3),
                requestCodeContextMenu)
    }

    override fun onExtendMenuItemClick(itemId: Int, view: View): Boolean {
        when (itemId) {
            itemVideo -> {
            }
            // A tap on itemVideo does nothing.
            itemFile -> //file
                selectFileFromLocal()
            itemVoiceCall -> //voice call
                startVoiceCall()
            itemVideoCall -> //video call
                startVideoCall()
        }
        // Returns false for every item.
        return false
    }

    /**
     * select file
     */
    protected fun selectFileFromLocal() {
        // Any openable file type can be picked: below API 19 through GET_CONTENT, from API 19
        // through the document picker. In both cases the returned URI goes to sendFileByUri.
        val intent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Both branches ask for any openable file type.
            Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        }
        startActivityForResult(intent, requestCodeSelectFile)
    }

    /**
     * make a voice call
     */
    protected fun startVoiceCall() {
        // Without a server connection a toast is shown and the extend menu stays open.
        if (!EMClient.getInstance().isConnected) {
            Toast.makeText(activity, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show()
        } else {
            startActivity(Intent(activity, VoiceCallActivity::class.java).putExtra("username", toChatUsername).putExtra("isComingCall", false))
            inputMenu.hideExtendMenuContainer()
        }
    }

    /**
     * make a video call
     */
    protected fun startVideoCall() {
        // Same flow as startVoiceCall, but it starts VideoCallActivity.
        if (!EMClient.getInstance().isConnected) {
            Toast.makeText(activity, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show()
        } else {
            startActivity(Intent(activity, VideoCallActivity::class.java).putExtra("username", toChatUsername).putExtra("isComingCall", false))
            inputMenu.hideExtendMenuContainer()
        }
    }

    private inner class CustomChatRowProvider : EaseCustomChatRowProvider {

        override fun getCustomChatRowTypeCount(): Int {
            // The count of custom row types reported to the list.
            return 12
        }

        /**
         * The checks run in a fixed order: voice call, video call, recall, conference invite, and
         * the first match wins. A received text with is_voice_call set gives 2, and a sent one
         * gives 1. Plain text and any other message type give 0.
         */
        override fun getCustomChatRowType(message: EMMessage): Int {
            if (message.type == EMMessage.Type.TXT) {
                //voice call
                return if (message.getBooleanAttribute("is_voice_call", false)) {
                    if (message.direct() == EMMessage.Direct.RECEIVE) {
                        messageTypeRecvVoiceCall
                    } else {
                        messageTypeSentVoiceCall
                    }
                } else if (message.getBooleanAttribute("is_video_call", false)) {
                    //video call
                    if (message.direct() == EMMessage.Direct.RECEIVE) {
                        messageTypeRecvVideoCall
                    } else {
                        messageTypeSentVideoCall
                    }
                } else if (message.getBooleanAttribute("message_recall", false)) {
                    messageTypeRecall
                } else if ("" != message.getStringAttribute("conferenceId", "") ) {
                    messageTypeConferenceInvite
                } else 0
            }
            return 0
        }

        /**
         * This must agree with getCustomChatRowType. Voice and video calls share
         * VoiceCallPresenter. Null leaves the message to the default rows.
         */
        override fun getCustomChatRow(message: EMMessage, position: Int, adapter: BaseAdapter): EaseChatRowPresenter? {
            if (message.type == EMMessage.Type.TXT) {
                // voice call or video call
                if (message.getBooleanAttribute("is_voice_call", false) ||
                        message.getBooleanAttribute("is_video_call", false)) {
                    return VoiceCallPresenter()
                } else if (message.getBooleanAttribute("message_recall", false)) {
                    return RecallPresenter()
                } else if ("" != message.getStringAttribute("conferenceId", "")) {
                    return ConferenceInvitePresenter()
                }
            }
            return null
        }
    }
}
