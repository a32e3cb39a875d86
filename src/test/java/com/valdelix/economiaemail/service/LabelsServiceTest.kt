/*
 * Runs one label life cycle against the server: it loads the labels, adds one, moves the first one
 * down twice with PatchLabelsRequest and deletes the added one. After each step it checks the
 * server's label order and the local Label rows. The move reports through a listener whose
 * onSuccess fills a captured variable that the test polls, while onError fails the test.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.request.api.PatchLabelsRequest.LABEL_MOTION
import com.valdelix.economiaemail.iface.IOnLabelMovedListener
import com.valdelix.economiaemail.request.api.PatchLabelsRequest
import java.util.LinkedList
import java.util.Queue
import org.junit.Assert.assertEquals
import org.junit.Test

class LabelsServiceTest : MailServiceAppTest() {

    private fun serverLabels() = server.store().account(SEEDED_EMAIL).labels.map { it.name }

    @Test
    fun labelsAreCreatedReorderedAndDeleted() {
        val account = signIn()
        // The lookups by name below read local Label rows, so the server's labels are fetched
        // first.
        service.getLabels(account).blockingGet()

        // The new label is expected at the end of the server's list, and its server id must match
        // the local row of the same name.
        val created = service.addLabel("Práce", -256, account).blockingGet()
        assertEquals(listOf("Důležité", "Rodina", "Cestování", "Práce"), serverLabels())
        assertEquals(created.serverID, Label.getAllForAccount(account).first { it.name == "Práce" }.serverID)

        var moved: Queue<LABEL_MOTION>? = null
        val first = Label.getAllForAccount(account).first { it.name == "Důležité" }
        // Two DOWN moves take the first label from position 0 to 2: Důležité, Rodina, Cestování,
        // Práce becomes Rodina, Cestování, Důležité, Práce.
        PatchLabelsRequest(object : IOnLabelMovedListener {
            override fun onSuccess(labelMoves: Queue<LABEL_MOTION>) { moved = labelMoves }
            override fun onError(e: Throwable, labelMoves: Queue<LABEL_MOTION>) = throw AssertionError(e)
        }, account, LinkedList(listOf(LABEL_MOTION.DOWN, LABEL_MOTION.DOWN)), first).start()
        // start is not waited on, so the test polls until the listener has stored the queue of
        // moves.
        waitUntil("labels moved") { moved != null }
        assertEquals(listOf("Rodina", "Cestování", "Důležité", "Práce"), serverLabels())

        service.deleteLabel(Label.getAllForAccount(account).first { it.name == "Práce" }, account).blockingAwait()
        assertEquals(listOf("Rodina", "Cestování", "Důležité"), serverLabels())
        assertEquals(null, Label.getAllForAccount(account).find { it.name == "Práce" })
    }
}
