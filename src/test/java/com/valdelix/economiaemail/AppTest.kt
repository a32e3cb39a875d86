package com.valdelix.economiaemail

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.fragment.LoginFragment
import com.valdelix.economiaemail.fragment.SettingsFragment
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.layOut
import com.valdelix.economiaemail.fragment.folder.listedCount
import com.valdelix.economiaemail.fragment.folder.openFromDrawer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stub.server.StubMailServer
import timber.log.Timber

/**
 * Runs the app as it ships (EmailApp from the manifest, then MainActivity) against the stub mail
 * server, which each test starts from its seed.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected lateinit var server: StubMailServer

    @Before
    fun startServer() {
        server = StubMailServer.start(0).applySystemProperties()
        // Robolectric runs no content providers, so WorkManager's start-up provider doesn't either.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Ends what the process would end with the app: its server, Koin, and the event bus and snackbar queue. */
    @After
    fun stopApp() {
        server.stop()
        // Work still running would write into the next test's database: let it end first.
        waitForBackgroundWork()
        stopKoin()
        Timber.uprootAll()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Waits up to 5 s for the app's background threads to go idle. */
    protected fun waitForBackgroundWork() {
        var idleChecks = 0
        val end = System.currentTimeMillis() + 5_000
        while (idleChecks < 3 && System.currentTimeMillis() < end) {
            val busy = Thread.getAllStackTraces().keys.any {
                (it.name.startsWith("Rx") || it.name.startsWith("OkHttp")) && it.state in setOf(Thread.State.RUNNABLE, Thread.State.BLOCKED)
            }
            idleChecks = if (busy) 0 else idleChecks + 1
            Thread.sleep(20)
        }
    }

    /** Runs the main looper, and lets background work go on, until [check] holds. */
    protected fun waitUntil(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Drives the lifecycle of the activity [startApp] started last. */
    protected lateinit var controller: ActivityController<MainActivity>

    /** Starts the app as the launcher would, or with [intent] as another app or a notification would. */
    protected fun startApp(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()

    protected val MainActivity.shown: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.layout_container)

    /**
     * Starts the app on the login screen and logs in with [email] and [password]. A first login
     * asks for the account's settings, which [logIn] saves as they stand.
     */
    protected fun logIn(email: String = SEEDED_EMAIL, password: String = SEEDED_PASSWORD): MainActivity {
        val activity = startApp()
        enterLogin(activity, email, password)
        waitUntil("account settings") { activity.shown is SettingsFragment }
        // Saving opens the inbox once the account's folders are stored.
        waitUntil("folders") { InboxFolder.getMainForAccount(Account.getActiveAccount()!!) != null }
        activity.shown!!.requireView().findViewById<View>(R.id.saveBtn)!!.performClick()
        return activity
    }

    /** Logs in and waits for the inbox's first page, which the login may show afresh before it arrives. */
    protected fun logInToInbox(): MainActivity = logIn().also { activity ->
        waitUntil("first page of the inbox") { activity.shown is FolderDetailFragment && activity.listedCount() == 20 }
    }

    protected fun enterLogin(activity: MainActivity, email: String, password: String) {
        waitUntil("login screen") { activity.shown is LoginFragment }
        val login = activity.shown!!.requireView()
        val name = email.substringBefore('@')
        login.findViewById<TextView>(R.id.emailNameEdit)!!.text = name
        login.findViewById<TextView>(R.id.emailExtensionEdit)!!.text = email.removePrefix(name)
        login.findViewById<TextView>(R.id.pwdEdt)!!.text = password
        login.findViewById<View>(R.id.loginBtn)!!.performClick()
    }

    /** Taps the drawer row showing [name], once it shows. */
    protected fun tapDrawer(activity: MainActivity, name: String) {
        val drawer = activity.findViewById<RecyclerView>(R.id.foldersView)!!
        waitUntil("drawer row $name") { rowTexts(drawer, R.id.item).contains(name) }
        activity.openFromDrawer(name)
    }

    /** Answers the latest dialog with its positive button. */
    protected fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the rows a list shows, laid out as a person sees them. */
    protected fun rowTexts(list: RecyclerView, id: Int): List<String> {
        list.layOut(20_000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    protected fun snackbarText(activity: MainActivity): String? = activity.window.decorView
        .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    companion object {
        const val SEEDED_EMAIL = "jan.novak@mail-portal.example"
        const val SEEDED_PASSWORD = "Heslo123"
    }
}
