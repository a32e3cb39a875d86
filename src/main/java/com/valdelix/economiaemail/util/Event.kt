/*
 * Payload for logging events to the server: an event name plus detail, user, app version, creation
 * time and connection type. The context only feeds connectionType while the object is built, and
 * @Transient keeps it out of serialization.
 */
package com.valdelix.economiaemail.util

import android.content.Context
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Event(var event: String? = null, @Transient val context: Context? = null) {
    companion object {
        const val API_LOGIN_ERROR = "UserLoginError"
        const val UNHANDLED_RX_EXCEPTION = "UnhandledRxException"
        const val PASSWORD_CHANGED_FLOW = "PasswordChangedInfo"
        const val SHOW_NOTIFICATION = "ShowNotification"
        const val MESSAGE_RECEIVED = "MessageReceived"
        const val DRAFTS_OPERATION_ERROR = "DraftsOperationError"
        const val EMAIL_SENDING_FAIL = "EmailSendingFailed"
        const val FOLDER__DETAIL_FRAGMENT = "FolderDetailFragment"
        const val UNSEEN_FOLDER__DETAIL_FRAGMENT = "UnseenDetailFragment"
        const val MESSAGE_DETAIL_FRAGMENT = "MessageDetailFragment"
        const val FILE_LOADING_ERROR = "FileLoadingError"
        const val FILE_SAVING_ERROR = "FileSavingError"
        const val FILE_COPY_ERROR = "FileCopyError"
        const val EMAIL_LOADING_ERROR = "EmailLoadingError"
    }

    var detail: String? = null
    var user: String? = null
    /**
     * EventJsonAdapter neither reads nor writes this name, so it never appears in the JSON.
     */
    val appVer = 338
    /**
     * Holds the creation time; parsing replaces it only when the JSON carries a date key.
     */
    var date: Long? = System.currentTimeMillis()
    /**
     * Receives whatever context was passed, which is null when EventJsonAdapter builds the object.
     */
    var connectionType: String? = NetworkUtil.getConnectionType(context)
}
