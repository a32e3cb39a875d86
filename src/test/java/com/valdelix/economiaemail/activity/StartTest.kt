package com.valdelix.economiaemail.activity

import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.fragment.LoginFragment
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.messageList
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startsOnTheLoginScreenWithoutAnAccount() {
        val activity = startApp()

        waitUntil("login screen") { activity.shown is LoginFragment }
        assertNull(Account.getActiveAccount())
    }

    @Test
    fun loggingInShowsTheInboxAndTheDrawer() {
        val activity = logIn()

        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val list = activity.messageList()
        waitUntil("messages") { (list.adapter?.itemCount ?: 0) > 0 }
        val newest = server.store().messages(SEEDED_EMAIL, "inbox").maxByOrNull { it.recvTime }!!
        assertTrue(rowTexts(list, R.id.subjectTxt).contains(newest.subject))

        val drawer = activity.findViewById<RecyclerView>(R.id.foldersView)!!
        val rows = rowTexts(drawer, R.id.item)
        assertTrue(rows.toString(), rows.containsAll(listOf("Inbox", "Sent")))
        assertTrue(rows.toString(), server.store().account(SEEDED_EMAIL).labels.all { it.name in rows })
    }

    @Test
    fun aWrongPasswordShowsTheLoginError() {
        val activity = startApp()
        enterLogin(activity, SEEDED_EMAIL, "wrong")

        waitUntil("login error") { snackbarText(activity) == activity.getString(R.string.warning_login_failed) }
        assertNull(Account.getActiveAccount())
    }
}
