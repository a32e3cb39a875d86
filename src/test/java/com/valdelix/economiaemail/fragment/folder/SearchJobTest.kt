package com.valdelix.economiaemail.fragment.folder

import android.view.View
import android.widget.EditText
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** J7: searching the open folder from the toolbar. */
class SearchJobTest : AppTest() {

    @Test
    fun typingMoreThanTwoCharactersListsTheServersMatches() {
        val activity = logInToInbox()
        val list = activity.messageList()

        // The list skips the first value its 300 ms debounce lets through, the screen's own empty
        // query; a person takes longer than that to start typing.
        Thread.sleep(400)
        activity.tapMenu(R.id.search)
        val view = activity.shown!!.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.searchWrapper)!!.visibility)
        val field = view.findViewById<EditText>(R.id.searchEdt)!!
        field.setText("porady")
        waitUntil("matches") { list.subjects() == listOf("Zpráva z porady") }
        assertEquals(listOf("Zpráva z porady"), rowTexts(list, R.id.subjectTxt))
        // A pull asks the server again for the same query.
        server.store().deliver(SEEDED_EMAIL, "petra.dvorakova@example.com", "Zápis z porady", "Text")
        activity.pullToRefresh()
        waitUntil("the new match") { "Zápis z porady" in list.subjects() }

        // Two characters are no query: the folder's first page comes back.
        field.setText("po")
        val firstPage = server.store().messages(SEEDED_EMAIL, "inbox").take(20).map { it.subject }
        waitUntil("plain list") { list.subjects() == firstPage }
    }
}
