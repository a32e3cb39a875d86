package com.valdelix.economiaemail.fragment

import android.view.View
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.fragment.folder.BaseFolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.messageList
import com.valdelix.economiaemail.fragment.folder.row

/** Opening a message from the shown list, shared by the message jobs. */
abstract class MessageJobBase : AppTest() {

    /** Taps the row showing [subject] in the shown folder list and waits for its detail. */
    protected fun openMessage(activity: MainActivity, subject: String): MessageDetailFragment {
        waitUntil("message list") { activity.shown is BaseFolderDetailFragment }
        val list = activity.messageList()
        waitUntil("row $subject") { rowTexts(list, R.id.subjectTxt).contains(subject) }
        list.row(R.id.subjectTxt, subject).findViewById<View>(R.id.itemWrapper)!!.performClick()
        waitUntil("detail of $subject") { activity.shown is MessageDetailFragment }
        return activity.shown as MessageDetailFragment
    }
}
