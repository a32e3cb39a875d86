package com.valdelix.economiaemail.fragment

import com.valdelix.economiaemail.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SendJobTest : ComposeJobTest() {

    @Test
    fun aMessageWithoutARecipientIsNotSent() {
        val (activity, view) = composeFromInbox()
        write(view, "Bez adresáta", "Text")

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        waitUntil("missing recipient") { snackbarText(activity) == activity.getString(R.string.error_empty_to) }
        assertTrue(activity.shown is NewMessageFragment)
        assertTrue(server.store().outbox().isEmpty())
    }
}
