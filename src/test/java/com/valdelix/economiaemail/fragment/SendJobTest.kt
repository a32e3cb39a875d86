package com.valdelix.economiaemail.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SendJobTest : ComposeJobTest() {

    @Test
    fun aNewMessageWithAContactAnAliasAndAnAttachmentIsSentAndShowsInSent() {
        val (activity, view) = composeFromInbox()
        pickContact(view, "dvor", "petra.dvorakova@example.com")
        view.findViewById<View>(R.id.accountWrapper)!!.performClick()
        val senders = view.findViewById<RecyclerView>(R.id.accountsRecycler)!!
        waitUntil("aliases") { rowTexts(senders, R.id.aliasEmailTxt).contains("honza@mail-portal.example") }
        clickRow(senders, R.id.aliasEmailTxt, "honza@mail-portal.example")
        assertEquals("honza@mail-portal.example", view.findViewById<TextView>(R.id.accountTxt)!!.text.toString())
        attach(activity, view, "plan.txt", "Plan na pondělí")
        write(view, "Porada v pondělí", "Ahoj Petro, posílám plán.")

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        waitUntil("sent snackbar") { snackbarText(activity) == activity.getString(R.string.email_sent) }
        waitUntil("back on the inbox") { activity.shown is FolderDetailFragment }
        val out = server.store().outbox().single()
        assertEquals("honza@mail-portal.example", out.from)
        assertEquals(listOf("petra.dvorakova@example.com"), out.recipients)
        val sent = server.store().message(SEEDED_EMAIL, out.sentCopyId)
        assertEquals("Porada v pondělí", sent.subject)
        assertEquals(listOf("plan.txt"), sent.attachments.map { it.filename })

        openFolder(activity, "Sent")
        val list = activity.shown!!.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        waitUntil("the message in Sent") { rowTexts(list, R.id.subjectTxt).contains("Porada v pondělí") }
    }
}
