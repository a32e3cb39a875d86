/*
 * Drives the inbox-management screen end to end through Robolectric: adding a second account,
 * switching the active one from the drawer and from the management list, deleting accounts, and
 * recovering when the server no longer accepts the stored password. Each account switch makes
 * MainActivity start a fresh copy of itself. The tests pass that started intent to follow, which
 * builds the next activity, and then keep working with the new instance. The top-level helpers
 * openFromDrawer, toolbarItem, follow and passBetaInformation are internal, so the other job tests
 * in this package can reuse them. Server state is read and changed through the stub server's
 * store, and app state through Account and InboxFolder.
 */
package com.valdelix.economiaemail.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.openFromDrawer
import com.valdelix.economiaemail.fragment.folder.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import android.content.ContextWrapper
import android.content.DialogInterface

/**
 * Each test starts from logIn with the seeded account; EVA, from the companion, is the second
 * account the first test adds.
 */
class InboxManagementJobTest : AppTest() {

    /**
     * Adds EVA through the login screen. It then checks that both switch paths change the active
     * account and restart the activity, that deleting the inactive inbox leaves the activity
     * alone, and that deleting the last one returns to login.
     */
    @Test
    fun addsSwitchesAndDeletesInboxes() {
        var activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }

        openFromDrawer(activity, R.string.inbox_management)
        waitUntil("inbox management") { activity.shown is InboxManagementFragment }
        activity.onOptionsItemSelected(toolbarItem(activity, R.id.add))
        enterLogin(activity, EVA, EVA_PASSWORD)
        waitUntil("account settings") { activity.shown is SettingsFragment }
        // The save button is pressed only after the new account's main folder exists locally, so
        // the tap comes after that account's folders are in the database.
        waitUntil("folders") { InboxFolder.getMainForAccount(Account.getActiveAccount()!!) != null }
        activity.shown!!.requireView().findViewById<View>(R.id.saveBtn)!!.performClick()
        waitUntil("second inbox") { activity.shown is FolderDetailFragment && Account.getActiveAccount()?.email == EVA }
        // Accounts keep the order they were added in: the seeded one first, EVA second.
        assertEquals(listOf(SEEDED_EMAIL, EVA), Account.getAccounts()!!.map { it.email })

        // Drawer header: the account list, then the other inbox.
        activity.findViewById<View>(R.id.leftIcon)!!.performClick()
        val accounts = activity.findViewById<RecyclerView>(R.id.accountsRecycler)!!
        assertEquals(listOf(SEEDED_EMAIL, EVA), rowTexts(accounts, R.id.emailTxt))
        // Tapping a row switches the active account at once, as the next assertion checks, before
        // the restart is followed.
        accounts.row(R.id.emailTxt, SEEDED_EMAIL).performClick()
        assertEquals(SEEDED_EMAIL, Account.getActiveAccount()!!.email)
        activity = follow(activity)
        // The restarted activity may show the beta information first, so it is passed before the
        // inbox can be reached.
        passBetaInformation(activity)
        waitUntil("first inbox again") { activity.shown is FolderDetailFragment }

        // Inbox management: switch back to the second inbox.
        openFromDrawer(activity, R.string.inbox_management)
        waitUntil("inbox management") { activity.shown is InboxManagementFragment }
        // Declared with var because the name is reused for the fresh list after the next restart.
        var inboxes = activity.shown!!.requireView().findViewById<RecyclerView>(R.id.inboxRecycler)!!
        inboxes.row(R.id.emailTxt, EVA).performClick()
        assertEquals(EVA, Account.getActiveAccount()!!.email)
        activity = follow(activity)
        waitUntil("second inbox again") { activity.shown is FolderDetailFragment }

        // Deleting the other inbox keeps this one; deleting the last signs out.
        openFromDrawer(activity, R.string.inbox_management)
        waitUntil("inbox management") { activity.shown is InboxManagementFragment }
        inboxes = activity.shown!!.requireView().findViewById(R.id.inboxRecycler)!!
        // Drains every intent already started, so the null check after the delete only sees a
        // start caused by deleting the inactive inbox.
        generateSequence { shadowOf(activity).nextStartedActivity }.count()
        inboxes.row(R.id.emailTxt, SEEDED_EMAIL).findViewById<View>(R.id.deleteIcon)!!.performClick()
        confirm()
        assertEquals(listOf(EVA), Account.getAccounts()!!.map { it.email })
        assertEquals(listOf(EVA), rowTexts(inboxes, R.id.emailTxt))
        // Every WorkInfo under the deleted account's periodic-sync tag must be in a finished
        // state, so no sync for it stays pending or running.
        assertTrue(WorkManager.getInstance(activity).getWorkInfosByTag("periodicSync_$SEEDED_EMAIL").get()
            .all { it.state.isFinished })
        // Deleting an inbox that is not the active one starts no activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // Deleting the last account empties the account list, and the app restarts into the login
        // screen.
        inboxes.row(R.id.emailTxt, EVA).findViewById<View>(R.id.deleteIcon)!!.performClick()
        confirm()
        assertTrue(Account.getAccounts()!!.isEmpty())
        activity = follow(activity)
        waitUntil("login screen") { activity.shown is LoginFragment }
    }

    @Test
    fun aPasswordChangedOnTheServerAsksForTheNewOne() {
        // Signs in, then closes the app and changes the password on the server only, so the
        // password the app stores is stale when it starts again.
        val first = logIn()
        waitUntil("inbox") { first.shown is FolderDetailFragment }
        // The app is closed, and its work has ended, before the password changes and it starts again.
        controller.pause().stop().destroy()
        // Background work is allowed to finish first, so no request from the first run meets the
        // new password.
        waitForBackgroundWork()
        server.store().setPassword(SEEDED_EMAIL, "Nove789")

        val activity = startApp()
        // The failed login shows on the inbox-management screen as an alert owned by this new
        // activity. dialogOf skips alerts that a destroyed activity left in Robolectric's
        // shown-dialog list.
        waitUntil("auth failure") { activity.shown is InboxManagementFragment && dialogOf(activity) != null }
        assertTrue(Account.getActiveAccount()!!.isAuthFailed)
        // The positive button leads to the password screen, whose name field is already filled in
        // for the failing account.
        dialogOf(activity)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("password screen") { activity.shown is ChangePasswordFragment }
        val screen = activity.shown!!.requireView()
        assertEquals("jan.novak", screen.findViewById<TextView>(R.id.emailNameEdit)!!.text.toString())
        screen.findViewById<TextView>(R.id.pwdEdt)!!.text = "Nove789"
        screen.findViewById<View>(R.id.loginBtn)!!.performClick()

        // The contacts permission request may come first; the restart into the inbox is the one to follow.
        val isRestart = { shadowOf(activity).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        // Each poll discards one started intent that is not the restart, such as a permission
        // request, until the restart is next. For example, a queue holding a permission request
        // and then the restart passes on the first poll, after one discard.
        waitUntil("switch after login") { if (!isRestart()) shadowOf(activity).nextStartedActivity; isRestart() }
        val account = Account.getActiveAccount()!!
        // On the active account, the failure flag is cleared and the new password is stored.
        assertFalse(account.isAuthFailed)
        assertEquals("Nove789", account.password)
        val next = follow(activity)
        waitUntil("inbox") { next.shown is FolderDetailFragment }
    }

    /** The alert [activity] shows, and not one an earlier activity left. */
    private fun dialogOf(activity: MainActivity) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { dialog -> dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } }

    /**
     * The second account that the first test signs in with; the stub server must accept this
     * address with this password.
     */
    companion object {
        const val EVA = "eva.svobodova@mail-portal.example"
        const val EVA_PASSWORD = "Tajne456"
    }
}

/** Clicks the drawer row that shows the text [text]. */
internal fun openFromDrawer(activity: MainActivity, text: Int) = activity.openFromDrawer(activity.getString(text))

/**
 * Looks up a toolbar menu item by id so a test can pass it to onOptionsItemSelected; it throws if
 * the toolbar or the item is missing.
 */
internal fun toolbarItem(activity: MainActivity, id: Int) =
    activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.findItem(id)!!

/** Starts the activity [activity] asked for (a restart into a new task). */
internal fun follow(activity: MainActivity): MainActivity {
    // Takes and removes the next started intent from the shadow; the !! fails the test when the
    // old activity started nothing.
    val intent: Intent = shadowOf(activity).nextStartedActivity!!
    // Only a restart into MainActivity may be followed; any other started activity fails here.
    assertEquals(MainActivity::class.java.name, intent.component?.className)
    // setup runs the new activity through create, start and resume with the restart intent, so it
    // acts as the app's next screen.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** A restarted app shows the beta information once; the user goes on past it. */
internal fun AppTest.passBetaInformation(activity: MainActivity) {
    // Checks the container's current fragment directly, so nothing happens when the beta screen
    // was not shown.
    if (activity.supportFragmentManager.findFragmentById(R.id.layout_container) is BetaInformationFragment) {
        activity.findViewById<View>(R.id.continueButton)!!.performClick()
    }
}
