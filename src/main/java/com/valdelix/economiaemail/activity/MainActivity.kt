/*
 * Runs the app's single screen: a drawer menu of folders and labels, a container whose fragment
 * viewFragment swaps, and the callbacks that fragments and requests report back to. Startup goes
 * from onCreate either through the menu chain (GetMenuItemsRequest from the local database, then
 * RenewFoldersRequest, then RefreshLabelsRequest) or through onLogin. Both lead into login,
 * initApp and setupAccountComplete, which picks the first fragment and then handles notification,
 * mailto and share intents. Requests started here go through runRequest into the requests list;
 * they are resumed in onResume, and paused and dropped in onPause. The companion positions
 * UNREAD_FOLDER and INBOX_FOLDER are shared state that checkMailboxUtilization changes when it
 * inserts the unread entry at the top, so selections by position are posted after it.
 */
package com.valdelix.economiaemail.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.activeandroid.query.Delete
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.adapter.HamburgerMenuAdapter
import com.valdelix.economiaemail.adapter.InboxAdapter
import com.valdelix.economiaemail.databinding.ActivityMainBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.EmailLabel
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.enums.AdapterMode
import com.valdelix.economiaemail.enums.EmailSendError
import com.valdelix.economiaemail.enums.ImageQuality
import com.valdelix.economiaemail.enums.LoginResult
import com.valdelix.economiaemail.event.AuthFailedEvent
import com.valdelix.economiaemail.event.AuthSuccessEvent
import com.valdelix.economiaemail.event.EventNewFolders
import com.valdelix.economiaemail.event.NoInternetEvent
import com.valdelix.economiaemail.event.UnseenCountChangedEvent
import com.valdelix.economiaemail.extensions.getContentView
import com.valdelix.economiaemail.fragment.AboutAppFragment
import com.valdelix.economiaemail.fragment.BetaInformationFragment
import com.valdelix.economiaemail.fragment.ImageQualityFragment
import com.valdelix.economiaemail.fragment.InboxManagementFragment
import com.valdelix.economiaemail.fragment.LoginFragment
import com.valdelix.economiaemail.fragment.ManageLabelsFragment
import com.valdelix.economiaemail.fragment.MessageDetailFragment
import com.valdelix.economiaemail.fragment.NewMessageFragment
import com.valdelix.economiaemail.fragment.SettingsFragment
import com.valdelix.economiaemail.fragment.folder.BaseFolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.DraftsFolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.ToSendFolderFragment
import com.valdelix.economiaemail.fragment.folder.TrashFolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.UnseenFolderFragment
import com.valdelix.economiaemail.helper.EmailPreferences
import com.valdelix.economiaemail.helper.HamburgerMenuItem
import com.valdelix.economiaemail.helper.NewEmail
import com.valdelix.economiaemail.iface.IOnAccountChangedListener
import com.valdelix.economiaemail.iface.IOnAccountInteractionListener
import com.valdelix.economiaemail.iface.IOnAppUpdateRequestResult
import com.valdelix.economiaemail.iface.IOnBackPressedListener
import com.valdelix.economiaemail.iface.IOnBetaInteractionListener
import com.valdelix.economiaemail.iface.IOnFileSelectedListener
import com.valdelix.economiaemail.iface.IOnFoldersLoaded
import com.valdelix.economiaemail.iface.IOnHamburgerMenuClickedListener
import com.valdelix.economiaemail.iface.IOnImageQualitySelected
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.iface.IOnLoginInteractionListener
import com.valdelix.economiaemail.iface.IOnMenuItemsLoadedFromDb
import com.valdelix.economiaemail.iface.IOnNewMessageResultListener
import com.valdelix.economiaemail.iface.IRedirectInteractionListener
import com.valdelix.economiaemail.iface.IRequestComponent
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.request.CoreRequest
import com.valdelix.economiaemail.request.GetLabelsRequest
import com.valdelix.economiaemail.request.GetMenuItemsRequest
import com.valdelix.economiaemail.request.GetPhoneContactsRequest
import com.valdelix.economiaemail.request.api.AppUpdateRequest
import com.valdelix.economiaemail.request.api.ContactApiRequest
import com.valdelix.economiaemail.request.api.DestroyMessagesRequest
import com.valdelix.economiaemail.request.api.PatchLabelsRequest
import com.valdelix.economiaemail.request.api.RefreshLabelsRequest
import com.valdelix.economiaemail.request.api.RegisterFcmRequest
import com.valdelix.economiaemail.request.api.RenewFoldersRequest
import com.valdelix.economiaemail.request.api.SettingRequest
import com.valdelix.economiaemail.util.NotificationUtil
import com.valdelix.economiaemail.util.ViewUtil
import com.valdelix.economiaemail.viewmodel.AdsViewModel
import com.valdelix.economiaemail.worker.GetNewMessages
import com.valdelix.economiaemail.worker.SendToSendEmails
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ReadyEvent
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import java.util.Queue

/**
 * Implements the listener interfaces that fragments use to report login, account, sending, image
 * quality and beta results. It also implements IRequestComponent, whose runRequest and
 * cancelRequests are the overrides below.
 */
class MainActivity : AppCompatActivity(), IOnLoginInteractionListener,
IOnAccountChangedListener, IRedirectInteractionListener, IOnNewMessageResultListener,
    IOnAccountInteractionListener, IOnImageQualitySelected, IRequestComponent, IOnBetaInteractionListener {

    /**
     * Inflated on first access. NONE does no locking, so that first access must not race with
     * another thread; onCreate makes it.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityMainBinding.inflate(layoutInflater) }
    private val sharedPreferences: EmailPreferences by inject()
    /**
     * Set by getFile and kept until the next call, so the picker result in onActivityResult goes
     * to the last caller.
     */
    private var onFileSelectedListener: IOnFileSelectedListener? = null
    /**
     * Whether the toolbar shows a back arrow instead of the drawer icon. It is saved under
     * STATE_BACK_BTN and restored in onCreate, so setupAccountComplete redraws the same icon.
     */
    private var backBtnShown: Boolean = false
    /**
     * MODE_MULTI while list selection is active; onOptionsItemSelected then leaves the home button
     * unhandled.
     */
    private var mode: AdapterMode = AdapterMode.MODE_DEFAULT
    /**
     * True until setupAccountComplete runs. While it is true, refreshLabelsForMenu hands the
     * labels to RefreshLabelsForMenuCallback instead of rebuilding the menu.
     */
    private var freshStart: Boolean = true
    /**
     * Drawer menu adapter. It is null until initFoldersAdapter, setupAccountComplete or
     * onNewFoldersEvent creates it, and the latter two replace it whole, so callers read the field
     * anew each time.
     */
    private var foldersAdapter: HamburgerMenuAdapter? = null
    /**
     * Time in milliseconds of the last no-internet snackbar, used to show at most one per 10
     * seconds.
     */
    private var lastTimeNoInternet: Long = 0
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private val adsViewModel: AdsViewModel by viewModel()
    /**
     * Requests started through runRequest since the last cancelRequests. onResume resumes them;
     * onPause pauses and drops them.
     */
    private val requests = arrayListOf<CoreRequest>()
    /**
     * Receives the quality chosen in ImageQualityFragment; set by viewImageQualityFragment.
     */
    private var onImageQualitySelectedListener: IOnImageQualitySelected? = null
    /**
     * Set by viewFragment when the fragment it shows implements IOnBackPressedListener.
     * onBackPressed asks it first, and doOnBackPressedWork clears it before popping.
     */
    var onBackPressedListener: IOnBackPressedListener? = null
    /**
     * Set to true by refreshLabelsForMenu; nothing in this class resets it.
     */
    var refreshEmailForLabelFolder: Boolean = false
    /**
     * Set to true by each label change method below; nothing in this class resets it.
     */
    var updateLabels: Boolean = false

    /**
     * Registered as a field initializer, because activity result launchers must be registered
     * before the activity is started. askNotificationPermission launches it, and the result is
     * only logged.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                Timber.i("Notification permission granted")
            } else {
                Timber.w("Notifications denied")
            }
        }

    /**
     * Labels currently in the drawer, in menu order, taken from the LABEL items that hold a label.
     * It is an empty list when no adapter exists yet. onNewFoldersEvent reads it before replacing
     * the adapter.
     */
    val labels: List<Label>
        get() = foldersAdapter?.items?.filter {
            it.itemType == HamburgerMenuItem.ItemType.LABEL && it.label != null
        }?.map {
            it.label!!
        }?.toMutableList() ?: mutableListOf()

    /**
     * Order matters here. The notification email's account is made active before the active
     * account is read, so opening a notification for another inbox starts on that inbox. A new
     * start without an account shows login and returns before the settings request and sync
     * scheduling. A restored start rebuilds the menu from the database using the saved folder
     * position.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        firebaseAnalytics = Firebase.analytics
        NotificationUtil.createNotificationChannel(applicationContext)
        // The empty listener makes the progress overlay consume taps, so views under it can't be
        // pressed while it is shown.
        binding.progressView.setOnClickListener { }
        setSupportActionBar(binding.toolbar)
        initNavigationView()
        askNotificationPermission()

        // The extra defaults to true, so every start checks for an update except restarts from
        // switchAccounts, which put false.
        if (intent.getBooleanExtra("UPDATE_REQUEST", true)) {
            showUpUpdateRequestDialog()
        }

        getNotificationEmail()?.account?.let { Account.toggleInboxActive(it) }

        val activeAccount = Account.getActiveAccount()

        setupAds()

        // A missing account counts as 0% and shows no warning.
        if ((activeAccount?.usagePercent ?: 0f) > 90f) {
            ViewUtil.showIndefiniteSnackBar(getContentView(this)!!, getString(R.string.usage_warning))
        }

        if (savedInstanceState == null) {

            // This branch runs only when an adapter already exists. freshStart lets that login
            // happen once; a later pass returns before anything below.
            if (foldersAdapter != null && activeAccount != null) {
                if (freshStart) {
                    freshStart = false
                    login(foldersAdapter?.items)
                } else {
                    return
                }
            }

            // REASON_FIRST_TIME opens LoginFragment. The return skips SettingRequest and sync
            // scheduling, which need an account.
            if (activeAccount == null) {
                onLoginFailed(LoginResult.REASON_FIRST_TIME, null)
                return
            } else if (!sharedPreferences.betaInfoShown) {
                // The beta information is shown once; onBetaFinish then runs the menu chain.
                viewFragment(BetaInformationFragment.newInstance())
            } else {
                // Runs the menu chain: cached items first, then server folders, then labels.
                initHamburgerMenu()
            }

        } else {
            backBtnShown = savedInstanceState.getBoolean(STATE_BACK_BTN)

            if (activeAccount != null) {

                if (activeAccount.isComplete) {
                    // The saved position is the folder's menuOrder plus INBOX_FOLDER at save time.
                    // It is -1 when nothing was saved, which setupAccountComplete treats as no
                    // selection.
                    runRequest(GetMenuItemsRequest(IOnMenuItemsLoadedFromDb {
                        setupAccountComplete(
                            it.toMutableList(),
                            savedInstanceState.getInt(STATE_SELECTED_FOLDER_POSITION, -1)
                        )
                    }, Account.getActiveAccount()!!)
                    )
                } else {
                    setupAccountNotComplete()
                }

            } else {
                // No account after a restore: the overlay is hidden and the drawer is kept shut.
                binding.progressView.visibility = View.GONE
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        }

        // Runs on every path that has an account, restored ones included.
        Account.getActiveAccount()?.let {
            runRequest(SettingRequest(it))
        } ?: run {
            Timber.w(InternalLog("EmailLoadingError", "Possibly missing account in Main Activity startup"))
        }

        // Reached on every path except the first-time login one.
        schedulePeriodicSync()
    }

    override fun onResume() {
        super.onResume()

        // Didomi may have become ready while the activity was paused, so true is pushed again
        // here.
        if (Didomi.getInstance().isReady()) {
            adsViewModel.didomiLoaded.onNext(true)
        }

        requests.forEach {
            it.resume()
        }

        // Being in the foreground clears the stored notification count and the launcher badge.
        sharedPreferences.notificationCount = 0
        ShortcutBadger.removeCount(this)
        // Registered here and unregistered in onPause, so events posted while paused do not reach
        // this activity.
        EventBus.getDefault().register(this)
        // Contacts are refreshed from the API on each resume. Phone contacts load only when
        // READ_CONTACTS is already granted; no prompt is shown here.
        Account.getActiveAccount()?.let {
            runRequest(
                ContactApiRequest(it, this)
            )
            getContactListNotAskingPermission()
        }

        sharedPreferences.appInForeground = true
    }

    override fun onPause() {
        // appInForeground is cleared first. Requests are paused and forgotten, so the next
        // onResume does not resume them.
        sharedPreferences.appInForeground = false
        cancelRequests()
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved only when an active folder exists. The stored position is menuOrder +
        // INBOX_FOLDER: for example, menuOrder 2 with the unread entry at the top (INBOX_FOLDER 1)
        // saves 3. The back-button flag is also saved only in that case.
        foldersAdapter?.getActiveFolder()?.let { folder ->
            if (folder.menuOrder != null) {
                outState.putInt(STATE_SELECTED_FOLDER_POSITION, folder.menuOrder!! + INBOX_FOLDER)
            }

            outState.putBoolean(STATE_BACK_BTN, backBtnShown)
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * Requires an active account, since isComplete is read with !!. An incomplete account is sent
     * to SettingsFragment created with true, with the drawer locked, and contacts are requested;
     * an existing SettingsFragment makes it return early. A complete account retries pending
     * sends, fills the adapter and continues in initApp.
     */
    fun login(folders: MutableList<HamburgerMenuItem>?) {
        if (!Account.getActiveAccount()?.isComplete!!) {
            supportFragmentManager.fragments.forEach {
                if (it is SettingsFragment) {
                    return
                }
            }

            showDrawerMenu()
            setupAccountNotComplete()
            viewFragment(SettingsFragment.newInstance(true))

            getContactList()
        } else {

            scheduleFailedSends()

            // A null list becomes empty here, but initApp still receives null, so
            // setupAccountComplete takes the branch that keeps the adapter.
            initFoldersAdapter(folders ?: arrayListOf())

            initApp(folders)
        }
    }

    /**
     * Keeps one adapter across calls: the first call creates it with the click listener, and later
     * calls only swap its items.
     */
    fun initFoldersAdapter(list: MutableList<HamburgerMenuItem>) {
        if (foldersAdapter == null) {
            foldersAdapter = HamburgerMenuAdapter(list, createOnHamburgerMenuClickListener())
        } else {
            foldersAdapter!!.setItems(list)
        }
    }

    /**
     * Routes a drawer click by item type. A FOLDER needs a folder, a LABEL needs both folder and
     * label, the two settings entries are pushed on the back stack, and any other type does
     * nothing.
     */
    private fun createOnHamburgerMenuClickListener() = object :
        IOnHamburgerMenuClickedListener {
        override fun onFolderClicked(
            itemType: HamburgerMenuItem.ItemType,
            folder: InboxFolder?,
            label: Label?
        ) {
            if (itemType == HamburgerMenuItem.ItemType.FOLDER && folder != null)
                onFolderClicked(folder)
            else if (itemType == HamburgerMenuItem.ItemType.LABEL && folder != null && label != null)
                viewFragment(FolderDetailFragment.newInstance(folder, label))
            else if (itemType == HamburgerMenuItem.ItemType.LABEL_SETTINGS)
                viewFragment(ManageLabelsFragment(), true)
            else if (itemType == HamburgerMenuItem.ItemType.INBOX_MANAGEMENT)
                viewFragment(InboxManagementFragment(), true)
            else if (itemType == HamburgerMenuItem.ItemType.ABOUT_APP)
                viewAboutAppFragment()
        }
    }

    /**
     * Closes the drawer instead of replacing AboutAppFragment when it is already on screen.
     */
    private fun viewAboutAppFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.layout_container)
        if (fragment is AboutAppFragment) {
            binding.drawerLayout.closeDrawers()
        } else {
            viewFragment(AboutAppFragment())
        }
    }

    /**
     * Selecting a navView item checks it and closes the drawer. The header's settings button opens
     * SettingsFragment, created with false, on the back stack.
     */
    private fun initNavigationView() {
        binding.navView.setNavigationItemSelectedListener { menuItem ->
            menuItem.isChecked = true
            binding.drawerLayout.closeDrawers()
            true
        }

        binding.navHeader.inboxSettingsHeader.setOnClickListener {
            viewFragment(SettingsFragment.newInstance(false), true)
        }
    }

    /**
     * Asks AppUpdateRequest and shows a dialog only if an update is available. Update first tries
     * the market scheme; when no app handles it, it tries the store's web page, and it logs if
     * neither opens. The dialog is dismissed either way.
     */
    private fun showUpUpdateRequestDialog() {
        runRequest(AppUpdateRequest(object : IOnAppUpdateRequestResult {
            override fun onAppUpdateRequestResult(updateAvailable: Boolean) {
                if (updateAvailable) {
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setMessage(R.string.dialog_update_available)
                    builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog?.dismiss() }
                    builder.setPositiveButton(R.string.update) { dialog, _ ->
                        val appPackageName = this@MainActivity.packageName
                        try {
                            this@MainActivity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$appPackageName")
                                )
                            )
                        } catch (anfe: ActivityNotFoundException) {
                            Timber.w(anfe, "Cannot open market with market url")
                            try {
                                this@MainActivity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                                    )
                                )
                            } catch (anfe: ActivityNotFoundException) {
                                Timber.w(anfe, "Cannot open market with play store url")
                            }
                        }
                        dialog.dismiss()
                    }
                    builder.show()
                }
            }

            override fun onError() {
                Timber.w("Error to load info about app update")
            }
        }))
    }

    /**
     * Loads cached menu items from the database, then refreshes folders and labels from the server
     * through refreshItemsForMenu. It requires an active account.
     */
    private fun initHamburgerMenu() {
        runRequest(GetMenuItemsRequest(IOnMenuItemsLoadedFromDb {
            refreshItemsForMenu(it.toMutableList())
        }, Account.getActiveAccount()!!))
    }

    private fun refreshItemsForMenu(items: MutableList<HamburgerMenuItem>) {
        runRequest(RenewFoldersRequest(Account.getActiveAccount()!!, object : IOnFoldersLoaded {
            override fun onFolders(folders: ArrayList<InboxFolder>) {
                refreshLabelsForMenu(folders, items)
            }

            // On a server error the cached items go to login only if they contain a folder, so an
            // empty cache leaves the screen as it is.
            override fun onError(e: Throwable) {
                if (items.any { it.itemType == HamburgerMenuItem.ItemType.FOLDER }) {
                    login(items)
                }
            }
        }))
    }

    /**
     * Builds the drawer list in this order: cached items that are neither folders nor labels, then
     * the server's folders with the inbox first and each folder followed by its sorted subFolders,
     * then the labels in server order, then a usage entry when a usage string exists. Labels
     * sharing a folder's name are dropped, and level-1 subfolders leave the top list, so each
     * appears once.
     */
    private fun refreshLabelsForMenu(
        folders: ArrayList<InboxFolder>,
        items: MutableList<HamburgerMenuItem>
    ) {
        // On a fresh start nothing has logged in yet, so the labels go to login instead of
        // rebuilding a menu.
        if (freshStart) {
            runRequest(RefreshLabelsRequest(Account.getActiveAccount()!!, RefreshLabelsForMenuCallback(folders, this, items)))
            return
        }
        runRequest(RefreshLabelsRequest(Account.getActiveAccount()!!, object : IOnLabelsLoaded {

            override fun onLabelsLoaded(labelList: List<Label>) {
                // Copied, so the removals below do not change the list the request passed in.
                val labels = ArrayList(labelList)
                refreshEmailForLabelFolder = true
                // Runs before the comparators are built, because both look up indexes in these
                // lists. A level-1 subfolder removed from folders therefore sorts after the listed
                // ones, by menuOrder.
                labels.removeIfInFolders(folders)
                labels.moveFolders(1, folders)
                val labelComparator = LabelComparator(labels)
                val folderComparator = FolderComparator(folders)

                val layoutItems = arrayListOf<HamburgerMenuItem>()

                // Folders are taken from the server's list below, so cached folder items are not
                // kept.
                items.forEach { item ->
                    if (item.itemType != HamburgerMenuItem.ItemType.LABEL
                        && item.itemType != HamburgerMenuItem.ItemType.FOLDER) {
                        layoutItems.add(item)
                    }
                }
                layoutItems.removeAll { it.itemType == HamburgerMenuItem.ItemType.LABEL }

                // The adapter and views are touched only on the UI thread.
                runOnUiThread {
                    foldersAdapter?.removeLabels()
                    if (Account.getActiveAccount() != null) {
                        // Links from local messages to labels no longer on the server are deleted
                        // before the menu is rebuilt.
                        searchForObsoleteLocalMessages(
                            labels,
                            Account.getActiveAccount()
                        )
                    }

                    for (folder in folders) {
                        // The inbox is found by its localized name and put first; other folders
                        // keep the server's order.
                        if (folder.name == getString(R.string.inbox_folder)) {
                            layoutItems.add(0, HamburgerMenuItem(folder))
                        } else {
                            layoutItems.add(HamburgerMenuItem(folder))
                        }

                        // FolderComparator finds no index for subfolders taken out of folders, so
                        // they follow menuOrder: menuOrder 3 and 1 list as 1, then 3.
                        folder.subFolders?.sortedWith(folderComparator)
                            ?.map { subfolder -> HamburgerMenuItem(subfolder) }
                            ?.forEach { subfolderItem ->
                                layoutItems.add(subfolderItem)
                            }
                    }
                    // setItems adds the label header before the first label and the settings
                    // entries at the end, so an account without labels shows no empty section.
                    labels.sortedWith(labelComparator).forEach {
                        layoutItems.add(HamburgerMenuItem(it))
                    }

                    Account.getActiveAccount()?.let {
                        if (!it.usageString.isNullOrEmpty()) layoutItems.add(
                            HamburgerMenuItem(
                                HamburgerMenuItem.ItemType.USAGE_MANAGER
                            )
                        )
                    }

                    // Read before setItems replaces the items, so the same position is selected
                    // again; it is 0 when there is no adapter.
                    val activeFolderPosition = foldersAdapter?.getActiveFolderPosition() ?: 0

                    foldersAdapter?.setItems(layoutItems)
                    // The unread entry is posted back to the top first, then the selection.
                    checkMailboxUtilization()
                    getContentView(this@MainActivity)?.post { foldersAdapter?.setSelectedFolder(activeFolderPosition) }
                }
            }

            override fun onError(e: Throwable) {

            }
        }))
    }

    private fun initApp(folders: MutableList<HamburgerMenuItem>?) {
        setupAccountComplete(folders, INBOX_FOLDER)

        runRequest(ContactApiRequest(Account.getActiveAccount()!!, this))
        runRequest(RegisterFcmRequest(Account.getActiveAccount()!!, this))
    }

    /**
     * Completes setup. It sets freshStart false, picks the toolbar icon by backBtnShown, unlocks
     * the drawer so opening it refreshes folders, and fills the header and usage text. With a
     * folders list, it attaches a new empty adapter at once and fills it from the database. The
     * first fragment is InboxManagementFragment for an auth-failed account, otherwise the active
     * folder. With null, the current adapter's active folder is shown. In both cases notification,
     * mailto and share intents are handled afterwards.
     */
    private fun setupAccountComplete(folders: MutableList<HamburgerMenuItem>?, selectedPosition: Int) {
        freshStart = false
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (backBtnShown) {
            showBackBtn()
        } else {
            showDrawerMenu()
        }

        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                foldersAdapter?.refreshFolders()
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerClosed(drawerView: View) {}

            override fun onDrawerStateChanged(newState: Int) {}
        })

        updateNavigationHeader()

        val activeAccount = Account.getActiveAccount()

        // Empty when there is no account or usage string; the spans then cover zero characters.
        val stringNumber = activeAccount?.usageString ?: ""

        val usageMessage =
            getString(R.string.usage_numbers, stringNumber, activeAccount?.limitString)

        val spannable = SpannableString(usageMessage)
        // Start of the number in the formatted text: the template's length with both values empty,
        // minus 3. For a length of 20 and a 5-character usage string, the color and bold spans
        // cover 17 to 22.
        val usageMessageSpacing = getString(R.string.usage_numbers, "", "").length - 3
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent))
        spannable.setSpan(
            colorSpan,
            usageMessageSpacing,
            usageMessageSpacing + stringNumber.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            usageMessageSpacing,
            usageMessageSpacing + stringNumber.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.navHeader.usageTxt.text = spannable

        folders?.let {
            // Replaced by an empty adapter, so the database load below fills a fresh list.
            foldersAdapter =
                HamburgerMenuAdapter(arrayListOf(), createOnHamburgerMenuClickListener())

            runRequest(GetMenuItemsRequest(IOnMenuItemsLoadedFromDb {
                // Without any folder item the adapter stays empty and no folder fragment opens;
                // the intent handling below still runs.
                if (it.any { hamburgerItem -> hamburgerItem.itemType == HamburgerMenuItem.ItemType.FOLDER }) {
                    foldersAdapter?.setItems(it.toMutableList())
                    // checkMailboxUtilization posts the unread entry to the top. The selection is
                    // posted after it, so INBOX_FOLDER points at the inbox when it is applied.
                    checkMailboxUtilization()
                    getContentView(this)?.post { foldersAdapter?.setSelectedFolder(INBOX_FOLDER) }
                    val activeFolder = foldersAdapter?.getActiveFolder()

                    if (activeAccount != null && activeAccount.isAuthFailed) { // show auth failed error on app start
                        Timber.w(
                            InternalLog(
                                "PasswordChangedInfo",
                                "Showing inbox management due to login error",
                                activeAccount
                            )
                        )
                        viewFragment(InboxManagementFragment())
                    } else {
                        viewFragment(FolderDetailFragment.newInstance(activeFolder!!))
                    }
                }

                // Mailto links are handled only when the start did not come from a notification.
                if (handleNotificationIntent()) {
                    handleMailToIntent(activeAccount)
                }

                // Share intents are handled on every run, after the first fragment, so the
                // composer is pushed on top of it.
                handleShareAttachments()
            }, Account.getActiveAccount()!!))

            // Attached before the database load returns, so the drawer shows the empty list
            // meanwhile. A selectedPosition of -1 selects nothing.
            binding.foldersView.adapter = foldersAdapter
            if (selectedPosition != -1) {
                foldersAdapter?.setSelectedFolder(selectedPosition)
            }
            setupMenuAccounts(activeAccount)
        } ?: run {
            // With no list given, the current adapter must have an active folder, or !! throws.
            val activeFolder = foldersAdapter?.getActiveFolder()
            viewFragment(FolderDetailFragment.newInstance(activeFolder!!))

            if (handleNotificationIntent()) {
                handleMailToIntent(activeAccount)
            }

            handleShareAttachments()
        }
    }

    /**
     * indexOfFirst gives -1 when no LABEL item has the label's serverID, and null without an
     * adapter. Either value is passed to removeLabel as is.
     */
    fun labelDeleted(label: Label) {
        val labelIndex =
            foldersAdapter?.items?.indexOfFirst {
                it.itemType == HamburgerMenuItem.ItemType.LABEL
                        && it.label?.serverID == label.serverID
            }
        foldersAdapter?.removeLabel(labelIndex)
        updateLabels = true
    }

    fun addNewLabel(label: Label) {
        // The position passed is the LABEL_SETTINGS entry's index, or -1 when that entry is
        // absent.
        val labelIndex = foldersAdapter?.items?.indexOfFirst { it.itemType == HamburgerMenuItem.ItemType.LABEL_SETTINGS }
        foldersAdapter?.addLabelToPosition(label, labelIndex)
        updateLabels = true
    }

    fun updateLabelPosition(
        labelMotion: Queue<PatchLabelsRequest.LABEL_MOTION>,
        label: Label
    ) {
        foldersAdapter?.moveLabelPosition(labelMotion, label)
        updateLabels = true
    }

    fun updateLabel(label: Label) {
        foldersAdapter?.updateLabel(label)
        updateLabels = true
    }

    /**
     * Pushes true to didomiLoaded on a consent change and on ready. It also pushes right away if
     * the SDK is already ready, because a ready event fired before the listener was added would
     * not reach it. Errors are only logged.
     */
    private fun setupAds() {
        Didomi.getInstance()
            .addEventListener(object : EventListener() {
                override fun consentChanged(event: ConsentChangedEvent) {
                    adsViewModel.didomiLoaded.onNext(true)
                    Timber.i("Didomi consent changed")
                }

                override fun error(event: ErrorEvent) {
                    Timber.e(event.errorMessage ?: "Error in Didomi")
                }

                override fun ready(event: ReadyEvent) {
                    adsViewModel.didomiLoaded.onNext(true)
                    Timber.i("Didomi ready")
                }
            })

        if (Didomi.getInstance().isReady()) {
            adsViewModel.didomiLoaded.onNext(true)
        }

        Didomi.getInstance().setupUI(this)
    }

    /**
     * Rebuilds the drawer's account list, passing the deleted account as the one switchAccounts
     * compares against.
     */
    override fun onAccountDeleted(account: Account) {
        setupMenuAccounts(account)
    }

    /**
     * Forwards the choice to the listener from viewImageQualityFragment, then leaves
     * ImageQualityFragment through the normal back path.
     */
    override fun onImageQualitySelected(imageQuality: ImageQuality) {
        onImageQualitySelectedListener?.onImageQualitySelected(imageQuality)
        onBackPressed()
    }

    override fun onDraftRemove(destroyMessagesRequest: DestroyMessagesRequest) {
        runRequest(destroyMessagesRequest)
    }

    /**
     * Uses doOnBackPressedWork rather than onBackPressed, so the composer's back listener is not
     * asked and the screen closes directly.
     */
    override fun onDraftSuccess() {
        doOnBackPressedWork()
        ViewUtil.showSnackBar(
            getContentView(this)!!,
            R.string.saved_to_drafts,
            R.color.blue,
            R.drawable.snackbar_background
        )
    }

    override fun onSendingStarted() {
        binding.progressView.visibility = View.VISIBLE
    }

    /**
     * Closes the composer through onBackPressed, which asks its back listener first. It then hides
     * the sending overlay and restores its alpha.
     */
    override fun onSendingSuccess() {
        onBackPressed()
        binding.progressView.visibility = View.GONE
        binding.progressView.alpha = 1F
        ViewUtil.showSnackBar(
            getContentView(this)!!,
            getString(R.string.email_sent),
            R.color.blue,
            R.drawable.snackbar_background
        )
    }

    /**
     * Validation errors only show a snackbar and keep the composer open. NO_CONNECTION and UNKNOWN
     * enqueue SendToSendEmails to run once a network exists, then close the composer. The overlay
     * is hidden in every case.
     */
    override fun onSendingFailure(error: EmailSendError) {
        when (error) {
            EmailSendError.NO_RECIPIENT -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.error_empty_to)
            )

            EmailSendError.NO_CONTENT -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.empty_message)
            )

            EmailSendError.NO_SUBJECT -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.empty_subject)
            )

            EmailSendError.MAX_SIZE -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.warning_attachment_max_size)
            )

            EmailSendError.MAX_SIZE_ATTACHMENTS -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.warning_attachment_max_size_text)
            )

            EmailSendError.CLIENT_ERROR -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.warning_client_error)
            )

            EmailSendError.AUTH_FAILED -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.auth_failed)
            )

            EmailSendError.NO_CONNECTION -> {
                scheduleFailedSends()
                ViewUtil.showSnackBar(
                    getContentView(this)!!,
                    getString(R.string.no_connection_error)
                )
                doOnBackPressedWork()
            }

            EmailSendError.UNKNOWN -> {
                scheduleFailedSends()
                ViewUtil.showSnackBar(
                    getContentView(this)!!,
                    getString(R.string.email_error)
                )
                doOnBackPressedWork()
            }

            else -> {}
        }

        binding.progressView.visibility = View.GONE
        binding.progressView.alpha = 1F
    }

    /**
     * Any error not listed shows simple_error; the composer stays open.
     */
    override fun onDraftFailure(error: EmailSendError) {
        when (error) {
            EmailSendError.MAX_SIZE -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.warning_attachment_max_size)
            )

            EmailSendError.MAX_SIZE_ATTACHMENTS -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.warning_attachment_max_size_text)
            )

            EmailSendError.AUTH_FAILED -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.auth_failed)
            )

            else -> ViewUtil.showSnackBar(getContentView(this)!!, R.string.simple_error)
        }
    }

    /**
     * After INBOX_FOLDER is selected, the adapter must have an active folder, or !! throws.
     */
    override fun incomingRedirect() {
        foldersAdapter?.setSelectedFolder(INBOX_FOLDER)
        val activeFolder = foldersAdapter?.getActiveFolder()
        viewFragment(FolderDetailFragment.newInstance(activeFolder!!))
    }

    /**
     * An auth-failed account always gets InboxManagementFragment, and no drawer item stays
     * selected. The checks run in order, so a folder flagged as both trash and drafts opens the
     * trash view. A top-level folder with an empty fullName opens UnseenFolderFragment.
     */
    private fun onFolderClicked(folder: InboxFolder) {
        if (Account.getActiveAccount()?.isAuthFailed == true) {
            viewFragment(InboxManagementFragment())
            (binding.foldersView.adapter as HamburgerMenuAdapter).deselectAll()
            return
        }

        if (folder.isJunk || folder.isTrash) {
            viewFragment(TrashFolderDetailFragment.newInstance(folder))
        } else if (folder.isDrafts) {
            viewFragment(DraftsFolderDetailFragment.newInstance(folder))
        } else if (folder.isToSend) {
            viewFragment(ToSendFolderFragment.newInstance(folder))
        } else if (folder.parentFolder == null && folder.fullName == "") {
            viewFragment(UnseenFolderFragment.newInstance(folder))
        } else {
            viewFragment(FolderDetailFragment.newInstance(folder))
        }
    }

    /**
     * Pauses each request, then empties the list; no paused request is kept for a later resume.
     */
    override fun cancelRequests() {
        requests.forEach {
            it.pause()
        }
        requests.removeAll { true }
    }

    override fun runRequest(request: CoreRequest) {
        // Added before start, so cancelRequests reaches the request even while it is still
        // running.
        requests.add(request)
        request.start()
    }

    /**
     * With isSetup, it continues only when the active account has a main inbox folder. initApp
     * gets an empty but non-null list, so setupAccountComplete builds another adapter and loads
     * items again. The callback above uses whichever adapter is current when it returns. Without
     * isSetup, the header is refreshed and the screen goes back.
     */
    override fun onAccountChanged(isSetup: Boolean) {
        if (isSetup) {
            if (InboxFolder.getMainForAccount(Account.getActiveAccount()!!) != null) {
                binding.foldersView.adapter = foldersAdapter
                Account.toggleInboxActive(Account.getActiveAccount()!!)
                runRequest(GetMenuItemsRequest(IOnMenuItemsLoadedFromDb {
                    foldersAdapter?.setItems(it.toMutableList())
                    foldersAdapter?.setSelectedFolder(INBOX_FOLDER)
                    refreshItemsForMenu(it.toMutableList())
                }, Account.getActiveAccount()!!))
                initApp(arrayListOf())
            }
        } else {
            updateNavigationHeader()
            onBackPressed()
        }
    }

    /**
     * Always hides the overlay and locks the drawer shut. REASON_FIRST_TIME adds LoginFragment
     * only if no visible one exists; the other listed reasons show a snackbar.
     */
    override fun onLoginFailed(reason: LoginResult, throwable: Throwable?) {
        binding.progressView.visibility = View.GONE

        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        when (reason) {
            LoginResult.REASON_BAD_ADDRESS -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.warning_invalid_email)
            )

            LoginResult.REASON_OTHER -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.warning_login_failed)
            )

            LoginResult.REASON_FIRST_TIME -> {
                if (supportFragmentManager.fragments.none {
                        it.isVisible && it is LoginFragment
                    }) {
                    viewFragment(LoginFragment())
                }
            }

            LoginResult.REASON_AUTH -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.error_unauthorized)
            )

            LoginResult.REASON_NET -> ViewUtil.showSnackBar(
                getContentView(this)!!,
                getString(R.string.login_no_internet)
            )

            else -> {}
        }
    }

    /**
     * Folder items come first, then labels. If labels fail to load, login goes on with folders
     * alone. login updates views, so it is posted to the UI thread.
     */
    override fun onLogin(folders: ArrayList<InboxFolder>) {
        runRequest(
            GetLabelsRequest(
                object : IOnLabelsLoaded {
                    override fun onLabelsLoaded(labels: List<Label>) {
                        val items = arrayListOf<HamburgerMenuItem>()
                        folders?.forEach { items.add(HamburgerMenuItem(it)) }
                        labels.forEach { items.add(HamburgerMenuItem(it)) }
                        runOnUiThread { login(items) }
                    }

                    override fun onError(e: Throwable) {
                        val items = arrayListOf<HamburgerMenuItem>()
                        folders?.forEach { items.add(HamburgerMenuItem(it)) }
                        runOnUiThread { login(items) }
                    }
                },
                Account.getActiveAccount()!!
            )
        )
    }

    /**
     * Removes the last fragment in the manager, the beta screen, and shows the overlay. It runs
     * login with the cached items when they include a folder, then refreshes from the server in
     * every case.
     */
    override fun onBetaFinish() {
        setTitle(R.string.app_name)
        removeFragment()
        binding.progressView.visibility = View.VISIBLE
        runRequest(GetMenuItemsRequest(IOnMenuItemsLoadedFromDb {
            if (it.any { hamburgerItem -> hamburgerItem.itemType == HamburgerMenuItem.ItemType.FOLDER }) {
                login(it.toMutableList())
            }

            //call renew folders
            refreshItemsForMenu(it.toMutableList())
        }, Account.getActiveAccount()!!))
    }

    /**
     * Stores the listener first. It asks for READ_EXTERNAL_STORAGE up to Android 12L, or for the
     * three media permissions on Android 13 and later, and opens the picker only once they are
     * granted. onRequestPermissionsResult continues under FILE_PERMISSION.
     */
    fun getFile(onFileSelectedListener: IOnFileSelectedListener) {
        this.onFileSelectedListener = onFileSelectedListener
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), FILE_PERMISSION
            )

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_MEDIA_IMAGES
            ) != PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_MEDIA_VIDEO
            ) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_MEDIA_AUDIO
            ) != PackageManager.PERMISSION_GRANTED))
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
                ),
                FILE_PERMISSION
            )
        } else {
            selectFile()
        }
    }

    fun viewImageQualityFragment(onImageQualitySelected: IOnImageQualitySelected) {
        this.onImageQualitySelectedListener = onImageQualitySelected
        viewFragment(ImageQualityFragment(), true)
    }

    /**
     * Swaps the home icon to close and locks the drawer; deactivateSelectionMode reverses the
     * mode, icon and lock.
     */
    fun activateSelectionMode() {
        mode = AdapterMode.MODE_MULTI
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun deactivateSelectionMode() {
        mode = AdapterMode.MODE_DEFAULT
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Restarts the activity in a new, cleared task. Without UPDATE_REQUEST the update check runs
     * again.
     */
    fun signOut() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
    }

    /**
     * An auth-failed account goes to InboxManagementFragment without switching. Choosing the
     * account that is already active only hides the account list. Any other account is made
     * active, and the activity restarts in a cleared task without the update check.
     */
    fun switchAccounts(account: Account, currentAccount: Account? = null) {
        if (account.isAuthFailed) {
            viewFragment(InboxManagementFragment.switchingToAuthFailedAccount(account))
        } else {
            if (currentAccount != null && currentAccount == account) { //account already switched
                showAccountSelectionInHamburgerMenu(false)
            } else {
                Account.toggleInboxActive(account)
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                intent.putExtra("UPDATE_REQUEST", false)
                startActivity(intent)
            }
        }
    }

    /**
     * With show true, the account list is constrained directly below the header, the inner
     * navHeader view and foldersView are hidden, and the list is shown. False restores the header
     * and folders and hides the list. foldersView always copies the inner header's visibility.
     */
    private fun showAccountSelectionInHamburgerMenu(show: Boolean) {
        val params = binding.bottomWrapper.layoutParams as ConstraintLayout.LayoutParams
        params.topToBottom =
            if (show) R.id.navHeader else ConstraintLayout.LayoutParams.UNSET
        binding.bottomWrapper.layoutParams = params
        binding.navHeader.navHeader.visibility = if (show) View.GONE else View.VISIBLE
        binding.foldersView.visibility = binding.navHeader.navHeader.visibility
        binding.bottomWrapper.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun askNotificationPermission() {
        // Only Android 13 and later need the runtime notification prompt; earlier versions skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.i("Notification permission already granted")
            } else {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Only the first result is checked, so after the three media permissions are requested the
     * picker opens whenever READ_MEDIA_IMAGES is granted. A READ_CONTACTS grant loads phone
     * contacts.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            FILE_PERMISSION -> {
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    selectFile()
                }
            }

            READ_CONTACTS -> {
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    getPhoneContacts()
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A single pick arrives in data.data. Several arrive in clipData: null URIs are skipped, and
     * the rest are passed as one list. Results other than an OK pick only reach super.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == FILE_SELECT && resultCode == RESULT_OK) {

            // If the file selection was successful
            if (data != null) {
                // Get the Uri of the selected file
                val selectedFile = data.data
                if (selectedFile != null) {
                    onFileSelectedListener?.onFileSelected(selectedFile)
                } else {
                    if (data.clipData != null) {
                        val clipData = data.clipData
                        val fileArray = arrayListOf<Uri>()
                        clipData?.let {
                            for (i in 0 until clipData.itemCount) {
                                if (clipData.getItemAt(i).uri != null) {
                                    fileArray.add(clipData.getItemAt(i).uri)
                                }
                            }
                        }

                        onFileSelectedListener?.onFileSelected(fileArray)
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Posted, so it runs after pending view work. It sets UNREAD_FOLDER to 0 and INBOX_FOLDER to 1
     * and inserts the unread entry at the top, which is why selections by INBOX_FOLDER are posted
     * after it. Without an active account nothing changes.
     */
    fun checkMailboxUtilization() {
        getContentView(this)?.post {
            val activeAccount = Account.getActiveAccount()
            activeAccount?.let {
                INBOX_FOLDER = 1
                UNREAD_FOLDER = 0
                foldersAdapter?.addItemToStart(InboxFolder.getUnreadFolder(this, activeAccount))

                if (activeAccount.usagePercent > 90f) {
                    getContentView(this)?.let {
                        ViewUtil.showIndefiniteSnackBar(it, getString(R.string.usage_warning))
                    }
                }
            }
        }
    }

    /**
     * Account.getAccounts() must not be null. With more than one account, the header icon and logo
     * open the account list, and a click switches relative to activeAccount. With one account, the
     * icon is hidden.
     */
    private fun setupMenuAccounts(activeAccount: Account?) {
        val accounts = arrayListOf<Account>()
        accounts.addAll(Account.getAccounts()!!)
        if (accounts.size > 1) {
            binding.navHeader.leftIcon.visibility = View.VISIBLE
            binding.navHeader.leftIcon.setOnClickListener {
                showAccountSelectionInHamburgerMenu(true)
            }

            binding.navHeader.mailLogo.setOnClickListener {
                showAccountSelectionInHamburgerMenu(true)
            }

            binding.accountsRecycler.adapter =
                InboxAdapter(accounts, R.layout.inbox_item_menu, null, object :
                    IOnAccountInteractionListener {
                    override fun onAccountClicked(account: Account) {
                        switchAccounts(account, activeAccount)
                    }

                    override fun onAccountDeleted(account: Account) {
                    }
                }, null)
        } else {
            binding.navHeader.leftIcon.visibility = View.GONE
        }
    }

    private fun viewFragment(fragment: Fragment) {
        viewFragment(fragment, false)
    }

    /**
     * Without addToBackStack, the whole back stack is popped first, so the fragment becomes the
     * new root. With it, the toolbar shows a back arrow and the drawer is locked. A fragment
     * implementing IOnBackPressedListener becomes onBackPressedListener. The overlay is hidden and
     * the drawer closed in all cases.
     */
    fun viewFragment(fragment: Fragment, addToBackStack: Boolean) {
        if (!addToBackStack) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        val transaction = supportFragmentManager.beginTransaction()
            .replace(
                R.id.layout_container,
                fragment
            )

        if (addToBackStack) {
            showBackBtn()
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            transaction.addToBackStack(fragment.toString())
        }

        if (fragment is IOnBackPressedListener) {
            onBackPressedListener = fragment
        }

        transaction.commit()

        binding.progressView.visibility = View.GONE
        binding.drawerLayout.closeDrawer(Gravity.START)
    }

    /**
     * Removes whichever fragment is last in the manager's list; with none, nothing happens.
     */
    private fun removeFragment() {
        supportFragmentManager.fragments.lastOrNull()?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * With exactly one back stack entry, the pop below returns to the root, so the drawer and its
     * icon come back first. An open drawer is closed instead of popping.
     */
    fun doOnBackPressedWork() {
        if (supportFragmentManager.backStackEntryCount == 1) {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            showDrawerMenu()
        }

        ViewUtil.hideSoftKeyboard(getContentView(this))
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START)
        } else {
            onBackPressedListener = null
            super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        // The listener returns true to let the back press go on, and false to stay on the screen.
        if (onBackPressedListener == null || onBackPressedListener!!.onBackPressed()) {
            doOnBackPressedWork()
        }
    }

    /**
     * In MODE_MULTI, home is not handled here and false is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (mode == AdapterMode.MODE_DEFAULT) {
                    // With no back stack, home opens the drawer; otherwise it acts as back.
                    if (supportFragmentManager.backStackEntryCount == 0) {
                        ViewUtil.hideSoftKeyboard(getContentView(this))
                        binding.drawerLayout.openDrawer(Gravity.START)
                    } else {
                        onBackPressed()
                    }

                    return true
                }
            }

            R.id.add -> {
                viewFragment(LoginFragment(false), true)

                return true
            }

            R.id.search -> {
                showSearchField(item)

                return true
            }
        }

        return false
    }

    private fun showSearchField(item: MenuItem) {
        val fragment = supportFragmentManager.findFragmentById(R.id.layout_container)
        if (fragment != null && fragment is BaseFolderDetailFragment) {
            val result = fragment.toggleSearch()
            // The icon shows close while search is on, as toggleSearch reports.
            item.setIcon(if (result) R.drawable.ic_close else R.drawable.ic_search_white)
        }
    }

    private fun showDrawerMenu() {
        backBtnShown = false
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
    }

    private fun showBackBtn() {
        backBtnShown = true
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    /**
     * Opens the notified message on the back stack.
     */
    private fun handleNotificationIntent(): Boolean { // returns true if no notification
        val notificationEmail = getNotificationEmail()
        if (notificationEmail != null) {
            viewFragment(MessageDetailFragment.newInstance(notificationEmail), true)
            return false
        }
        return true
    }

    /**
     * Null without an emailId extra; Email.getEmail decides what an unknown id yields.
     */
    private fun getNotificationEmail(): Email? {
        if (intent.hasExtra("emailId")) {
            val emailId = intent.getLongExtra("emailId", -1L)
            return Email.getEmail(emailId)
        }
        return null
    }

    /**
     * The subject and text extras prefill the new message. Actions other than send and
     * send-multiple open nothing. Only streams that pass isExternalShareUri are attached; the
     * others are dropped without notice.
     */
    private fun handleShareAttachments() {

        val sharedObject = if (intent != null) {
            NewEmail.Empty(
                subject = intent.getStringExtra(Intent.EXTRA_SUBJECT),
                content = intent.getStringExtra(Intent.EXTRA_TEXT)
            )
        } else {
            NewEmail.Empty()
        }

        when (intent?.action) {
            Intent.ACTION_SEND -> {
                val messageFragment = NewMessageFragment.newInstance(sharedObject)
                viewFragment(
                    messageFragment,
                    true
                )

                (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.also {
                    if (isExternalShareUri(it)) {
                        messageFragment.baseOnFileSelected(it, applicationContext)
                    }
                }
            }

            Intent.ACTION_SEND_MULTIPLE -> {
                val messageFragment = NewMessageFragment.newInstance(sharedObject)
                viewFragment(
                    messageFragment,
                    true
                )
                intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)?.forEach {
                    (it as? Uri)?.also {
                        if (isExternalShareUri(it)) {
                            messageFragment.baseOnFileSelected(it, applicationContext)
                        }
                    }
                }
            }
        }

    }

    /**
     * A file URI counts only when its canonical path lies outside the app's data directory. With
     * dataDir /d/app, /d/app/x is rejected and /d/appx passes, because the check adds the
     * separator. A content URI counts unless its provider belongs to this package, and an
     * unresolved provider counts. Other schemes count. A missing path or authority, or an
     * IOException, does not.
     */
    private fun isExternalShareUri(uri: Uri): Boolean {
        return when (uri.scheme?.lowercase()) {
            ContentResolver.SCHEME_FILE -> {
                val path = uri.path ?: return false
                try {
                    val dataDir = File(applicationInfo.dataDir).canonicalPath
                    val filePath = File(path).canonicalPath
                    filePath != dataDir && !filePath.startsWith(dataDir + File.separator)
                } catch (e: IOException) {
                    false
                }
            }
            ContentResolver.SCHEME_CONTENT -> {
                val authority = uri.authority ?: return false
                packageManager.resolveContentProvider(authority, 0)?.packageName != packageName
            }
            else -> true
        }
    }

    /**
     * Runs only with a complete account and a data URI that parses as mailto. The to, subject and
     * body prefill a composer on the back stack.
     */
    private fun handleMailToIntent(acc: Account?) {
        if (acc?.isComplete == true) {
            if (intent.data != null) {
                if (MailTo.isMailTo(intent.data?.toString())) {
                    val mailTo = MailTo.parse(intent.data?.toString())
                    val mailToObject = NewEmail.Empty(
                        address = mailTo.to,
                        subject = mailTo.subject,
                        content = mailTo.body
                    )

                    viewFragment(NewMessageFragment.newInstance(mailToObject), true)
                }
            }
        }
    }

    private fun getContactListNotAskingPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            getPhoneContacts()
        }
    }

    private fun getContactList() {
        // Asks at most once while permissionAsked stays set, since the flag is written before the
        // check. If the permission is already granted, contacts load right away.
        if (!sharedPreferences.permissionAsked) {

            sharedPreferences.permissionAsked = true

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED
            ) {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_CONTACTS), READ_CONTACTS
                )
            } else {
                getPhoneContacts()
            }
        }
    }

    private fun getPhoneContacts() {
        runRequest(GetPhoneContactsRequest(this))
    }

    /**
     * For each account, removes the earlier periodic job by its tag, then enqueues a new one if
     * syncPeriod isn't 0. The job repeats every syncPeriod minutes with a 1-minute flex and runs
     * only with a network. A syncPeriod of 0 only cancels. WorkManager raises intervals under 15
     * minutes to 15.
     */
    private fun schedulePeriodicSync() {
        Account.getAccounts()?.forEach { account ->
            WorkManager.getInstance(this).let { workManager ->
                workManager.cancelAllWorkByTag("periodicSync_${account.email}")

                if (account.syncPeriod != 0) {
                    workManager.enqueue(
                        PeriodicWorkRequestBuilder<GetNewMessages>(
                            account.syncPeriod.toLong(),
                            TimeUnit.MINUTES,
                            1,
                            TimeUnit.MINUTES
                        ).addTag("periodicSync_${account.email}")
                            .setConstraints(Constraints.Builder().setRequiredNetworkType(
                                NetworkType.CONNECTED
                            ).build())
                            .build()
                    )
                }
            }
        }
    }

    /**
     * Acts only when UNREAD_FOLDER is 0, which checkMailboxUtilization sets, and the first inbox
     * item has the unread folder's name.
     */
    @Subscribe
    fun onUnseenCountChangedEvent(event: UnseenCountChangedEvent) {
        getContentView(this)?.post {
            // Unread folder is always the first position.
            if (UNREAD_FOLDER == 0) {
                foldersAdapter?.getInboxFolderItems()?.get(UNREAD_FOLDER)?.let {
                    if (it.name == getString(R.string.unread_folder)) {
                        it.updateUnread()
                        foldersAdapter?.notifyItemChanged(UNREAD_FOLDER)
                    }
                }
            }
        }
    }

    /**
     * labels is read from the old adapter before it is replaced, so labels survive the new folder
     * list. The previous position, or INBOX_FOLDER without an adapter, is selected now and again
     * after checkMailboxUtilization shifts the items.
     */
    @Subscribe
    fun onNewFoldersEvent(eventNewFolders: EventNewFolders) {
        val incomingFolders = ArrayList<InboxFolder>()
        incomingFolders.addAll(eventNewFolders.folders)

        val activeFolderPosition = foldersAdapter?.getActiveFolderPosition() ?: INBOX_FOLDER

        val foldersItems = arrayListOf<HamburgerMenuItem>()
        foldersItems.addAll(incomingFolders.map { folder -> HamburgerMenuItem(folder) })
        foldersItems.addAll(labels.map { label ->
            HamburgerMenuItem(label)
        })
        foldersAdapter =
            HamburgerMenuAdapter(foldersItems, createOnHamburgerMenuClickListener())
                .apply {
                    setSelectedFolder(activeFolderPosition)
                }
        binding.foldersView.adapter = foldersAdapter
        // The unread entry is posted back to the top, and the selection again after it.
        checkMailboxUtilization()
        getContentView(this)?.post { foldersAdapter?.setSelectedFolder(activeFolderPosition) }
    }

    @Subscribe
    fun onNoInternetEvent(event: NoInternetEvent) {
        // For example, with the last snackbar at 100000 ms, an event at 105000 is dropped because
        // 95000 is not above 100000, while one at 111000 is shown.
        if (System.currentTimeMillis() - 10000 > lastTimeNoInternet) { // 10 sec
            lastTimeNoInternet = System.currentTimeMillis()
            getContentView(this)?.post {
                ViewUtil.showSnackBar(
                    getContentView(this)!!,
                    getString(R.string.no_internet_warning)
                )
            }
        }
    }

    /**
     * Posted to the UI thread, because EventBus delivers on the posting thread by default. When
     * the active account failed, it switches to the first other inbox, or shows
     * InboxManagementFragment when none is left. The active account must have an email, which is
     * read with !!.
     */
    @Subscribe
    fun onAuthFailedEvent(event: AuthFailedEvent) {
        getContentView(this)?.post {
            updateNavigationHeader()

            binding.accountsRecycler.adapter?.notifyDataSetChanged()

            if (Account.getActiveAccount()?.isAuthFailed == true) {
                Timber.w(
                    InternalLog(
                        "PasswordChangedInfo",
                        "Switching accounts due to login failure",
                        Account.getActiveAccount()
                    )
                )
                val usableInbox =
                    Account
                        .getInboxesExcludeCurrent(Account.getActiveAccount()!!.email!!)?.firstOrNull()

                if (usableInbox != null) {
                    switchAccounts(usableInbox)
                } else {
                    viewFragment(InboxManagementFragment())
                }
            }
        }
    }

    /**
     * Refreshes the header and account list, so auth-failed marks are redrawn.
     */
    @Subscribe
    fun onAuthSuccessEvent(event: AuthSuccessEvent) {
        getContentView(this)?.post {
            updateNavigationHeader()

            binding.accountsRecycler.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the personal name, or the email when the name is null or empty; the warning icon
     * appears only for an auth-failed account.
     */
    private fun updateNavigationHeader() {
        with(Account.getActiveAccount()) {
            if (this?.personal.isNullOrEmpty()) {
                binding.navHeader.navigationHeaderEmailText.text = this?.email
            } else {
                binding.navHeader.navigationHeaderEmailText.text = this?.personal
            }

            binding.navHeader.navHeaderAuthFailedIcon.visibility =
                if (this != null && this.isAuthFailed) View.VISIBLE else View.GONE
        }
    }

    /**
     * Cancels any job tagged toSend before enqueuing, so this method leaves one pending send job,
     * which waits for a network.
     */
    private fun scheduleFailedSends() {
        val workManager = WorkManager.getInstance(this)
        workManager.cancelAllWorkByTag("toSend")

        workManager.enqueue(
            OneTimeWorkRequestBuilder<SendToSendEmails>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(
                            NetworkType.CONNECTED
                        ).build()
                )
                .addTag("toSend")
                .build()
        )
    }

    /**
     * Hides the home button and locks the drawer while setup is incomplete.
     */
    private fun setupAccountNotComplete() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Lets the picker return several files of any openable type; the result reaches
     * onActivityResult under FILE_SELECT. If no app can handle the intent, nothing happens.
     */
    private fun selectFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("*/*")
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(
                Intent.createChooser(intent, "Select a File to Upload"),
                FILE_SELECT
            )
        } catch (ex: android.content.ActivityNotFoundException) {
        }
    }

    override fun onAccountClicked(account: Account) {

    }

    /**
     * Keeps labels in the order of the given list, the server's order. Labels not in it go last.
     */
    private class LabelComparator(private val labels: List<Label>) : Comparator<Label> {
        /**
         * With labels [A, B], comparing C with B gives MAX_VALUE against 1, so B sorts first. Two
         * unlisted labels compare equal, and the stable sortedWith keeps their order.
         */
        override fun compare(a: Label, b: Label) =
            compareValuesBy(a, b) { labels.indexOf(it).let { i -> if (i < 0) Int.MAX_VALUE else i } }
    }

    /**
     * Keeps folders in the order of the given list. Folders not in it, such as subfolders taken
     * out by moveFolders, go after those and follow their menuOrder.
     */
    private class FolderComparator(private val folders: List<InboxFolder>) : Comparator<InboxFolder> {
        /**
         * The second key applies only when the first ties. A null menuOrder sorts before any
         * number.
         */
        override fun compare(a: InboxFolder, b: InboxFolder) = compareValuesBy(
            a, b, { folders.indexOf(it).let { i -> if (i < 0) Int.MAX_VALUE else i } }, { it.menuOrder })
    }

    /**
     * Drops the labels that have the name of one of the folders, so no entry is listed twice.
     */
    private fun MutableList<Label>.removeIfInFolders(folders: List<InboxFolder>) {
        removeAll { label -> folders.any { it.name == label.name } }
    }

    /**
     * Takes the folders nested [level] deep out of the top level of [folders] when a folder there
     * holds them in its subFolders. The menu lists each of them right after that parent.
     */
    private fun MutableList<Label>.moveFolders(level: Int, folders: MutableList<InboxFolder>) {
        // Example: if folders holds Work and Reports, and Reports is a level-1 folder found in
        // Work's subFolders, Reports leaves the top list and is listed under Work.
        folders.removeAll(folders.filter { folder ->
            folderLevel(folder) == level && folders.any { folder in it.subFolders }
        })
    }

    /**
     * Top-level folders are level 0, and each parent adds 1, so a subfolder of a subfolder is 2. A
     * subfolder without a parentFolder counts as 1.
     */
    private fun folderLevel(folder: InboxFolder): Int =
        if (folder.isSubfolder) 1 + (folder.parentFolder?.let { folderLevel(it) } ?: 0) else 0

    /**
     * Local messages of the account keep their links to labels that the server no longer has.
     * Those links are removed, so such messages leave the label views.
     */
    private fun searchForObsoleteLocalMessages(labels: List<Label>, account: Account?) {
        if (account == null) return
        val serverIds = labels.mapNotNull { it.serverID }
        // One placeholder per server id keeps the ids as bound arguments. The second condition
        // limits the deletion to this account's emails.
        Delete().from(EmailLabel::class.java)
            .where("${EmailLabel.COLUMN_LABEL} NOT IN (${serverIds.joinToString(",") { "?" }})", *serverIds.toTypedArray())
            .and("${EmailLabel.COLUMN_EMAIL} IN (SELECT Id FROM ${Email.TABLE_NAME} WHERE ${Email.COLUMN_ACCOUNT} = ?)", account.id)
            .execute<EmailLabel>()
    }

    companion object {
        /**
         * Shared by all instances: -1 and 0 until checkMailboxUtilization puts the unread entry
         * first, then 0 and 1.
         */
        var UNREAD_FOLDER = -1
        var INBOX_FOLDER = 0
        const val STATE_SELECTED_FOLDER_POSITION = "stateSelectedFolderPosition"
        const val STATE_BACK_BTN = "stateBackBtn"
        /**
         * Request codes for the picker result and the two permission requests; onActivityResult
         * and onRequestPermissionsResult tell the results apart by them.
         */
        const val FILE_SELECT = 42
        const val FILE_PERMISSION = 43
        const val READ_CONTACTS = 44
    }
}
