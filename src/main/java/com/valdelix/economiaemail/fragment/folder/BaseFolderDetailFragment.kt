/*
 * Shows one mail folder, or one label inside it, as a paged message list with search,
 * pull-to-refresh, multi-selection actions, label editing and an ad banner. Message loads go
 * through runRequest with one of four listeners: first page or next page, for the folder or for a
 * search. Each listener clears currentRequest or currentSearchRequest when its load completes or
 * fails, and that is what lets a scroll to the bottom fetch the next page. Search text flows from
 * the text field through textChangedSubject, is debounced, and leads to either a query or a plain
 * first-page load. Lifecycle work is paired: the text watcher and ad subscription are added in
 * onResume and dropped in onPause, and the event bus is joined in onStart and left in onStop.
 */
package com.valdelix.economiaemail.fragment.folder

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.AddLabelsAdapter
import com.valdelix.economiaemail.adapter.FolderMoveAdapter
import com.valdelix.economiaemail.adapter.MessageAdapter
import com.valdelix.economiaemail.databinding.FolderDetailFragmentBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.dialog.LabelDialog
import com.valdelix.economiaemail.enums.AdapterMode
import com.valdelix.economiaemail.event.NewMessagesForFolderEvent
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.MessageDetailFragment
import com.valdelix.economiaemail.fragment.NewMessageFragment
import com.valdelix.economiaemail.fragment.core.ArgumentRequestCoreFragment
import com.valdelix.economiaemail.helper.NewEmail
import com.valdelix.economiaemail.iface.IOnAdapterModeChangedListener
import com.valdelix.economiaemail.iface.IOnFolderClickedListener
import com.valdelix.economiaemail.iface.IOnFoldersLoaded
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.iface.IOnMessageClickListener
import com.valdelix.economiaemail.iface.IOnMessageDeletedListener
import com.valdelix.economiaemail.iface.IOnMessageLabelClickListener
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.iface.IOnMessagesListener
import com.valdelix.economiaemail.iface.IOnMessagesMovedListener
import com.valdelix.economiaemail.iface.IRedirectInteractionListener
import com.valdelix.economiaemail.iface.IOnUnseenMessagesListener
import com.valdelix.economiaemail.request.CoreRequest
import com.valdelix.economiaemail.request.GetFoldersByOrderRequest
import com.valdelix.economiaemail.request.api.ChangeSeenStatusRequest
import com.valdelix.economiaemail.request.api.EditEmailLabelRequest
import com.valdelix.economiaemail.request.api.GetAllMessagesRequest
import com.valdelix.economiaemail.request.api.GetMessagesRequest
import com.valdelix.economiaemail.request.api.GetMessagesWithQueryRequest
import com.valdelix.economiaemail.request.api.MarkSpamStatusRequest
import com.valdelix.economiaemail.request.api.MoveMessagesRequest
import com.valdelix.economiaemail.util.ViewUtil
import com.valdelix.economiaemail.viewmodel.AdsViewModel
import com.ralnoro.ia.android.sdk.AbstractAd
import com.ralnoro.ia.android.sdk.AdDelegate
import com.ralnoro.ia.android.sdk.AdRequest
import io.didomi.sdk.Didomi
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber

open class BaseFolderDetailFragment : ArgumentRequestCoreFragment(), IOnAdapterModeChangedListener, IOnFolderClickedListener {
    override fun getGemiusScreenID(): String {
        return "messages_folder"
    }

    /**
     * Prefers the active account's display name and falls back to its address when that name is
     * null or blank, e.g. a blank name with address a@b gives "a@b".
     */
    override fun getSubtitle(): String? =
        if (Account.activeAccount?.personal.isNullOrBlank()) Account.activeAccount?.email else Account.activeAccount?.personal

    //region Fields
    protected val binding: FolderDetailFragmentBinding? by viewBinding(FolderDetailFragmentBinding::bind)

    /**
     * Scoped to the activity, so ad state is shared with every other screen of the same activity
     * rather than reset with this fragment.
     */
    private val adsViewModel by activityViewModel<AdsViewModel>()
    /**
     * Holds only the ad subscription made in onResume, and onPause clears it. clear, unlike
     * dispose, leaves it usable for the next resume.
     */
    private val disposable = CompositeDisposable()

    /**
     * Mirrors the adapter's selection mode. onModeChanged writes it, and the home button and
     * swipe-delete callback read it.
     */
    protected var mode = AdapterMode.MODE_DEFAULT
    /**
     * Cleared by synchronizeMessages, and saved and restored across state saves under
     * STATE_FIRST_CREATION.
     */
    protected var shouldSynchronizeMessages: Boolean = true
    /**
     * Current search text. It starts as "" so the first debounced value can be skipped in
     * onCreate, and isSearching treats any non-blank value as an active search.
     */
    val textChangedSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * Created once in setupMessageAdapter and kept on the fragment, so loaded messages survive
     * view recreation and are re-bound to the new RecyclerView.
     */
    protected var adapter: MessageAdapter? = null
    protected var bottomSheet: BottomSheetBehavior<RecyclerView>? = null
    /**
     * Set only from ARG_LABEL. When present, its serverID goes with every folder request, and
     * removing this label from a message drops that message from the list.
     */
    private var currentLabel: Label? = null
    /**
     * Non-null while a folder page load runs. The listeners null it on completion or error, and
     * stopRequests pauses it.
     */
    protected var currentRequest: CoreRequest? = null
    protected var currentSearchRequest: CoreRequest? = null
    private var fTitle: String? = null
    protected var inboxFolder: InboxFolder? = null
    private var menu: Menu? = null
    /**
     * Position of the last opened message, so onResume can refresh that row when the activity says
     * label data changed.
     */
    private var messagesAdapterClickedItem: Int? = null
    private var multiselectItem: MenuItem? = null
    private var onMessageClickListener: IOnMessageClickListener? = null
    private var onRedirectClickedListener: IRedirectInteractionListener? = null
    protected var searchItem: MenuItem? = null
    private var selectAllItem: MenuItem? = null
    /**
     * Set when state is saved, so the next onResume synchronizes the list once.
     */
    private var syncOnResume = false
    protected var trashMenuItem: MenuItem? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        // Runs on every scroll step. shouldReactOnScroll refuses while a request is pending, so
        // repeated events at the bottom start only one page load.
        override fun onScrolled(recycler: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recycler, dx, dy)
            if (shouldReactOnScroll()) {
                getMoreMessages()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                adapter?.hideItems()
            }
        }
    }
    /**
     * Only afterTextChanged matters: it pushes the full text, with null turned into "", into the
     * subject that onCreate debounces.
     */
    private val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            textChangedSubject.onNext(s?.toString() ?: "")
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    //endregion
    //region Listeners
    private val messagesListener: IOnMessagesListener =  object : IOnMessagesListener {

        override fun onLoadingError(e: Throwable) {
            setRefreshing(false)
            currentRequest = null
        }

        override fun onMessagesLoaded(messages: ArrayList<Email>, itemCount: Int) {
            adapter?.updateItems(messages, itemCount)
            toggleNoMessagesWrapperIfNeeded()
        }

        // Forced loads, such as the new-mail event and reloadMessages, run without showing the
        // spinner.
        override fun onLoadingStarted(forced: Boolean) {
            if (!forced) {
                setRefreshing(true)
            }
        }

        override fun onLoadingComplete(forced: Boolean) {
            setRefreshing(false)
            currentRequest = null
        }
    }

    /**
     * Next-page folder loads. They show only the footer loader, and they don't touch the
     * empty-state view because a later page can't empty the list.
     */
    private val moreMessagesListener: IOnMessagesListener = object : IOnMessagesListener {

        override fun onLoadingError(e: Throwable) {
            binding?.loadMoreWrapper?.visibility = View.GONE
            currentRequest = null
        }

        override fun onMessagesLoaded(messages: ArrayList<Email>, itemCount: Int) {
            adapter?.updateItems(messages, itemCount)
        }

        override fun onLoadingStarted(forced: Boolean) {
            binding?.loadMoreWrapper?.visibility = View.VISIBLE
        }

        override fun onLoadingComplete(forced: Boolean) {
            binding?.loadMoreWrapper?.visibility = View.GONE
            currentRequest = null
        }
    }

    /**
     * Same spinner and empty-state handling as messagesListener, but it clears
     * currentSearchRequest so search and folder loads are tracked apart.
     */
    private val searchListener: IOnMessagesListener = object : IOnMessagesListener {

        override fun onLoadingError(e: Throwable) {
            setRefreshing(false)
            currentSearchRequest = null
        }

        override fun onMessagesLoaded(messages: ArrayList<Email>, itemCount: Int) {
            adapter?.updateItems(messages, itemCount)
            toggleNoMessagesWrapperIfNeeded()
        }

        override fun onLoadingStarted(forced: Boolean) {
            if (!forced) {
                setRefreshing(true)
            }
        }

        override fun onLoadingComplete(forced: Boolean) {
            setRefreshing(false)
            currentSearchRequest = null
        }
    }

    /**
     * Paging counterpart for search results. It shows the footer loader and clears
     * currentSearchRequest when done.
     */
    private val moreSearchListener: IOnMessagesListener = object : IOnMessagesListener {

        override fun onLoadingError(e: Throwable) {
            binding?.loadMoreWrapper?.visibility = View.GONE
            currentSearchRequest = null
        }

        override fun onMessagesLoaded(messages: ArrayList<Email>, itemCount: Int) {
            adapter?.updateItems(messages, itemCount)
        }

        override fun onLoadingStarted(forced: Boolean) {
            binding?.loadMoreWrapper?.visibility = View.VISIBLE
        }

        override fun onLoadingComplete(forced: Boolean) {
            binding?.loadMoreWrapper?.visibility = View.GONE
            currentSearchRequest = null
        }
    }

    /**
     * True while either kind of load is pending. Scroll paging checks it so two pages are never
     * requested at once.
     */
    protected val requestInProgress: Boolean
        get() = currentRequest != null || currentSearchRequest != null

    private fun isSearching(): Boolean {
        return !textChangedSubject.value.isNullOrBlank()
    }
    //endregion
    //region Protected
    protected fun toggleNoMessagesWrapperIfNeeded() {
        // A missing adapter or list counts as empty, so the placeholder shows until the first page
        // arrives with items.
        if (adapter?.mItems == null || adapter?.mItems?.isEmpty() == true) {
            binding?.noMessagesWrapper?.visibility = View.VISIBLE
        } else {
            binding?.noMessagesWrapper?.visibility = View.GONE
        }
    }

    /**
     * Delivers a page read from the database that starts at offset in the list.
     */
    protected fun dbListener(offset: Int) = object : IOnUnseenMessagesListener {
        // Besides appending at the given offset, this clears currentRequest and the spinner, so
        // paging can start again just as after a network load.
        override fun onMessagesRequestResult(messages: List<Email>) {
            currentRequest = null
            setRefreshing(false)
            adapter?.updateItems(ArrayList(messages), offset)
            toggleNoMessagesWrapperIfNeeded()
        }
    }

    protected fun setRefreshing(isRefreshing: Boolean) {
        isNetworkAvailable()
        if (binding?.swipeRefreshLayout?.isRefreshing == isRefreshing) return    // nothing changes
        binding?.swipeRefreshLayout?.isRefreshing = isRefreshing
    }

    /**
     * Pauses and forgets both requests, then hides both loading indicators. After this,
     * requestInProgress is false and a new first-page load can start cleanly.
     */
    protected fun stopRequests() {
        currentRequest?.pause()
        currentRequest = null
        currentSearchRequest?.pause()
        currentSearchRequest = null
        setRefreshing(false)
        binding?.loadMoreWrapper?.visibility = View.GONE
    }
    //endregion
    //region Events
    override fun onMultipleItemsChanged() {
        // Title shows the selection count. The select-all item flips to deselect whenever at least
        // one message is selected, e.g. 0 selected shows select-all and 2 selected shows
        // deselect-all.
        activity?.title = getString(R.string.selected, adapter?.selectedItems?.size)
        val resId = if (adapter?.selectedItems != null && !adapter?.selectedItems.isNullOrEmpty()) R.drawable.ic_deselect_all else R.drawable.ic_select_all
        selectAllItem?.setIcon(resId)
    }

    /**
     * Delivered on the main thread while registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessagesEvent(event: NewMessagesForFolderEvent) {
        // Only an event for this exact folder reloads the list, and never during a search, so
        // search results are not replaced by the folder's first page. The reload is forced, so no
        // spinner appears.
        if (event.inboxFolder == inboxFolder && !isSearching()) {
            getMessages(true)
        }
    }

    open fun shouldReactOnScroll(): Boolean {
        // Pages only when the list can't scroll further down, fewer items are loaded than the
        // folder's message count, and nothing is loading. For example, 50 of 120 loaded asks for
        // more, and 120 of 120 stops.
        return (binding?.recycler?.canScrollVertically(1) == false
                && adapter?.mItems?.size != inboxFolder?.msgCount
                && !requestInProgress)
    }

    /**
     * Open so subclasses can choose which emails a folder pick moves. The base version moves the
     * current selection.
     */
    open fun moveMessagesAction(folder: InboxFolder) {
        moveMessages(adapter?.selectedItems, folder)
    }

    /**
     * Needs inboxFolder with an account. A null or empty list only shows a snackbar, and null
     * entries are dropped and logged before the request.
     */
    protected fun moveMessages(emails: ArrayList<Email?>?, folder: InboxFolder) {
        if (emails.isNullOrEmpty()) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.emails_not_selected))
            return
        }

        val notNullEmails: List<Email> = emails.filterNotNull()
        if (notNullEmails.size != emails.size) Timber.w("Null emails in folder move op")
        setRefreshing(true)

        val account = inboxFolder!!.account
        val listener: IOnMessagesMovedListener = object : IOnMessagesMovedListener {
            // Removes each email the request reports as moved and leaves selection mode. The
            // deleted snackbar appears only for a trash target and uses the requested count, e.g.
            // 3 selected gives the plural text.
            override fun onMessagesMoved(movedEmails: List<Email>) {
                movedEmails.forEach { adapter?.removeEmail(it) }
                adapter?.clearMultiSelectionMode()
                setRefreshing(false)

                if (folder.isTrash) {
                    val message = if (notNullEmails.size > 1) getString(R.string.deleted_messages) else getString(R.string.deleted_message)
                    view?.let { ViewUtil.showSnackBar(it, message, R.color.blue, R.drawable.snackbar_background, true) }
                }
            }

            override fun onMessageMovedError(error: Throwable) {
                setRefreshing(false)
                view?.let { ViewUtil.showSnackBar(it, error.localizedMessage ?: getString(R.string.simple_error)) }
            }
        }
        runRequest(MoveMessagesRequest(account!!, folder, notNullEmails, listener))
    }

    /**
     * Sends the selected, non-null emails with the chosen seen flag. On success it only stops the
     * spinner and leaves selection mode; rows are not removed.
     */
    open fun markMessagesReadAction(markAsRead: Boolean) {
        val emails = adapter?.selectedItems
        if (emails.isNullOrEmpty()) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.emails_not_selected))
            return
        }
        val notNullEmails = emails.filterNotNull()
        if (notNullEmails.size != emails.size) Timber.w("Null emails in folder mark read op")

        setRefreshing(true)
        runRequest(
            ChangeSeenStatusRequest(
                notNullEmails,
                markAsRead,
                inboxFolder!!.account!!,
                object : IOnMessagesChangedListener {
                    override fun onSuccess() {
                        setRefreshing(false)
                        adapter?.clearMultiSelectionMode()
                    }

                    override fun onError() {
                        setRefreshing(false)
                        view?.let { ViewUtil.showSnackBar(it, getString(R.string.simple_error)) }
                    }
                },
            ),
        )
    }

    /**
     * Marks the selection as spam without a spinner. On success the emails are removed from the
     * list here, since they leave this folder.
     */
    open fun markMessagesSpamAction() {
        val emails = adapter?.selectedItems
        if (emails.isNullOrEmpty()) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.emails_not_selected))
            return
        }
        val notNullEmails = emails.filterNotNull()
        if (notNullEmails.size != emails.size) Timber.w("Null emails in folder mark spam op")
        val account = inboxFolder!!.account!!
        // with makes the listener the receiver, so this inside the block is that listener and goes
        // to the request as its callback.
        with(object : IOnMessagesChangedListener {
            override fun onSuccess() {
                notNullEmails.forEach { adapter?.removeEmail(it) }
                adapter?.clearMultiSelectionMode()
            }

            override fun onError() {
                view?.let { ViewUtil.showSnackBar(it, getString(R.string.simple_error)) }
            }
        }) {
            runRequest(MarkSpamStatusRequest(
                account,
                notNullEmails,
                true,
                this
            ))
        }
    }

    //region Interface IOnFolderClickedListener
    override fun onFolderClicked(folder: InboxFolder) {
        // Called by the folder list in the bottom sheet. The sheet is hidden before the move
        // starts.
        bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        moveMessagesAction(folder)
    }
    //endregion

    override fun onEmailSelectionChanged(email: Email) {
        // Same title and icon refresh as onMultipleItemsChanged. The swipe-delete callback also
        // calls it in multi mode so the count follows removed rows.
        activity?.title = getString(R.string.selected, adapter?.selectedItems?.size)
        val resId = if (adapter?.selectedItems != null && !adapter?.selectedItems.isNullOrEmpty()) R.drawable.ic_deselect_all else R.drawable.ic_select_all
        selectAllItem?.setIcon(resId)
    }

    //region Interface IOnAdapterModeChangedListener
    override fun onModeChanged(newMode: AdapterMode) {
        mode = newMode
        // Multi mode swaps menus: it shows select-all and the message action group, hides
        // multiselect, trash and search, and puts the selection count in the title. Leaving it
        // undoes this, hides the move sheet and restores the folder name as title.
        if (newMode == AdapterMode.MODE_MULTI) {
            selectAllItem?.setVisible(true)
            multiselectItem?.setVisible(false)
            menu?.setGroupVisible(R.id.messageActions, true)
            trashMenuItem?.setVisible(false)
            searchItem?.setVisible(false)
            (activity as MainActivity).activateSelectionMode()
            activity?.title = getString(R.string.selected, adapter?.selectedItems?.size)
        } else {
            selectAllItem?.setVisible(false)
            multiselectItem?.setVisible(true)
            menu?.setGroupVisible(R.id.messageActions, false)
            trashMenuItem?.setVisible(true)
            searchItem?.setVisible(true)
            bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            (activity as? MainActivity)?.deactivateSelectionMode()
            activity?.title = inboxFolder?.name
        }
    }
    //endregion

    open fun searchMessages(query: String) {
        // Stops both kinds of request first, so no folder page or older search can land after
        // these results. The query always starts at offset 0 with one page.
        stopRequests()
        with(searchListener) {
            val searchRequest = GetMessagesWithQueryRequest(
                inboxFolder!!.account!!,
                inboxFolder!!,
                0,
                InboxFolder.PAGE_SIZE,
                this,
                query,
            )
            currentSearchRequest = searchRequest
            runRequest(searchRequest)
        }
    }

    open fun getMessages(forceReload: Boolean) {
        // Drops any pending search so its results can't overwrite the folder page. A running
        // folder request is replaced as currentRequest without being paused.
        currentSearchRequest?.pause()
        currentSearchRequest = null

        with(messagesListener) {
            val messagesRequest = GetMessagesRequest(
                inboxFolder!!.account!!,
                inboxFolder!!,
                0,
                InboxFolder.PAGE_SIZE,
                forceReload,
                this,
                context,
                currentLabel?.serverID,
            )
            currentRequest = messagesRequest
            runRequest(messagesRequest)
        }
    }

    open fun getMoreMessages() {
        // The offset is the adapter's item count, e.g. 50 rows shown asks for the next PAGE_SIZE
        // starting at 50. Search mode pages the same query held in textChangedSubject.
        if (isSearching()) {
            with(moreSearchListener) {
                currentSearchRequest = GetMessagesWithQueryRequest(
                    inboxFolder!!.account!!,
                    inboxFolder!!,
                    adapter?.itemCount ?: 0,
                    InboxFolder.PAGE_SIZE,
                    this,
                    textChangedSubject.value ?: ""
                )
                runRequest(currentSearchRequest!!)
            }
        } else {
            with(moreMessagesListener) {
                currentRequest = GetMessagesRequest(
                    inboxFolder!!.account!!,
                    inboxFolder!!,
                    adapter?.itemCount ?: 0,
                    InboxFolder.PAGE_SIZE,
                    false,
                    this,
                    context,
                    currentLabel?.serverID
                )
                runRequest(currentRequest!!)
            }
        }
    }

    /**
     * Pull-to-refresh path. It requests as many rows as are shown, or PAGE_SIZE without an
     * adapter, as a forced load, so a refresh doesn't fall back to one page after scrolling.
     */
    open fun reloadMessages() {
        stopRequests()
        with(messagesListener) {
            currentRequest = GetAllMessagesRequest(
                inboxFolder!!.account!!,
                inboxFolder!!,
                adapter?.itemCount ?: InboxFolder.PAGE_SIZE,
                true,
                this,
                context,
                currentLabel?.serverID,
            )
            runRequest(currentRequest!!)
        }
    }

    /**
     * Does nothing while the folder is unknown. The search branch can unwrap the subject's value
     * because isSearching has just shown it is non-blank.
     */
    open fun synchronizeMessages() {
        shouldSynchronizeMessages = false
        if (inboxFolder != null) {
            if (isSearching()) {
                searchMessages(textChangedSubject.value!!)
            } else {
                getMessages(false)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.markAsRead -> markMessagesReadAction(true)
            R.id.markAsUnread -> markMessagesReadAction(false)
            // Expanding the sheet shows the folder list, and picking a folder continues in
            // onFolderClicked.
            R.id.moveMessage -> bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            R.id.markSpamMessage -> markMessagesSpamAction()
            R.id.actionMultiselect -> adapter?.activateMultiMode()
            // Works as a toggle: with nothing selected it selects all, otherwise it deselects all.
            R.id.selectAll -> adapter?.let {
                val selectedItems = it.selectedItems
                it.toggleItemsSelected(selectedItems.isNullOrEmpty())
            }
            // In selection mode the up button only leaves selection and consumes the click.
            // Otherwise it falls through to the default handling.
            android.R.id.home -> if (mode != AdapterMode.MODE_DEFAULT) {
                adapter?.clearMultiSelectionMode()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * ARG_FOLDER must be present, because the non-null cast throws when it is missing. ARG_LABEL
     * is optional.
     */
    override fun extractArguments(bundle: Bundle) {
        inboxFolder = bundle.getSerializable(ARG_FOLDER) as InboxFolder
        if (bundle.containsKey(ARG_LABEL)) {
            currentLabel = bundle.getSerializable(ARG_LABEL) as Label
        }
    }

    override fun getTitle(): String {
        return fTitle ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.folder_detail_fragment
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // After a state restore the folder is looked up again by its full name rather than reusing
        // the saved instance. That requires fullName to be non-null.
        if (savedInstanceState != null) {
            val folder = savedInstanceState.getSerializable(STATE_FOLDER) as InboxFolder?
            if (folder != null) {
                inboxFolder = InboxFolder.folder(folder.fullName!!)
            }
            shouldSynchronizeMessages = savedInstanceState.getBoolean(STATE_FIRST_CREATION)
        }
        setupSwipeToRefresh()
        setupMessageAdapter()
        binding?.recycler?.addOnScrollListener(scrollListener)
        val itemDecoration = object : DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {}
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.layer)!!)
        binding?.recycler?.addItemDecoration(itemDecoration)
        // The behavior is attached to the folder list, which works as the move-to sheet.
        bottomSheet = binding?.let { BottomSheetBehavior.from(it.folderRecyler) }
        binding?.folderRedirectBtn?.setOnClickListener { onRedirectClickedListener?.incomingRedirect() }
        binding?.newMessageFab?.setOnClickListener {
            (activity as MainActivity).viewFragment(NewMessageFragment.newInstance(), true)
        }
    }

    private fun setupSwipeToRefresh() {
        binding?.swipeRefreshLayout?.setOnRefreshListener {
            // With text in the search field, a pull re-runs the query as typing it does, instead
            // of reloading the folder. The subject would drop the text it already passed on.
            if (!binding?.searchEdt?.text.isNullOrBlank()) {
                searchOrLoadFirstPage(binding?.searchEdt?.text.toString())
            } else {
                reloadMessages()
            }
        }
        val color1 = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        val color2 = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        binding?.swipeRefreshLayout?.setColorSchemeColors(color1, color2, color1)
    }

    private fun setupMessageAdapter() {
        // The adapter and the first page load are created only once. Later view recreations skip
        // this and only re-bind listeners and the folder list below.
        if (this.adapter == null) {
            // Swiping to delete is turned off in spam and trash, which are matched by system name.
            val enableSwipeToDelete =
                !("spam" == inboxFolder?.systemName || "trash" == inboxFolder?.systemName)
            this.adapter =  MessageAdapter(
                ArrayList(),
                enableSwipeToDelete,
                object : IOnMessageDeletedListener {
                    override fun onMessageDeleted(email: Email) {
                        if (mode == AdapterMode.MODE_MULTI) {
                            onEmailSelectionChanged(email)
                        }
                        toggleNoMessagesWrapperIfNeeded()
                    }
                },
                // moves the message to trash
                object : IOnMessageClickListener {
                    override fun onMessageClick(email: Email, pos: Int) {
                        val folder = InboxFolder.trash(inboxFolder!!.account!!)
                        if (folder != null) {
                            moveMessages(arrayListOf(email), folder)
                        }
                        view?.let {
                            ViewUtil.showSnackBar(
                                it,
                                getString(R.string.deleted_message),
                                R.color.blue,
                                R.drawable.snackbar_background,
                                true
                            )
                        }
                    }
                },
                object : IOnMessageLabelClickListener {
                    override fun onMessageLabelClick(email: Email, position: Int) {
                        showDialogLabels(email, position)
                    }
                })
            // The first load is not forced, so its listener shows the spinner.
            getMessages(false)
        }
        // The folder list for the move sheet is loaded on every view setup. Folders flagged
        // isToSend are left out, so no message can be moved there.
        runRequest(GetFoldersByOrderRequest(object : IOnFoldersLoaded {
            override fun onFolders(folders: ArrayList<InboxFolder>) {
                binding?.folderRecyler?.adapter = FolderMoveAdapter(
                    folders.filter { !it.isToSend }.toMutableList(), this@BaseFolderDetailFragment
                )
            }

            override fun onError(throwable: Throwable) {
                view?.let {
                    ViewUtil.showSnackBar(
                        it,
                        getString(R.string.simple_error)
                    )
                }
            }
        }))
        // Wired after each setup, so a recreated view gets the click and mode listeners again.
        adapter?.setOnMessageClickListener(onMessageClickListener)
        adapter?.setOnAdapterModeChanged(this)
        binding?.recycler?.adapter = adapter
    }

    private fun showDialogLabels(email: Email, position: Int, wasLabelAdded: Boolean = false) {
        val activity = requireActivity() as MainActivity

        // Records which server IDs the email had before the dialog opens, e.g. labels A, B, C on
        // an email with B give selected {B} and not-selected {A, C}. The closing listener diffs
        // against these sets.
        val allLabels = activity.labels
        val beforeDialogChangeSelectedLabelValues = mutableSetOf<String?>()
        val beforeDialogChangeNonSelectedLabels = mutableSetOf<String?>()

        for (label in allLabels) {
            var added = false
            for (emailLabel in email.labels) {
                if (emailLabel.serverID == label.serverID) {
                    added = true
                    beforeDialogChangeSelectedLabelValues.add(label.serverID)
                    break
                }
            }

            if (!added) beforeDialogChangeNonSelectedLabels.add(label.serverID)
        }
        val dialog = LabelDialog(
            activity,
            AddLabelsAdapter(activity.labels, email),
            email,
            addOnLabelDialogClosedListener(
                email,
                position,
                beforeDialogChangeSelectedLabelValues,
                beforeDialogChangeNonSelectedLabels,
                allLabels
            ),
            wasLabelAdded
        )

        // When a label is created from the dialog, the dialog reopens with wasLabelAdded set, and
        // the before-sets are rebuilt from the updated label list.
        setFragmentResultListener("newLabelFragmentResult") { _, result ->
            if (result.containsKey("newLabelAdded") && result.getBoolean("newLabelAdded")) {
                showDialogLabels(email, position, true)
            }
        }

        dialog.show()
    }

    private fun addOnLabelDialogClosedListener(
        email: Email,
        position: Int,
        beforeDialogChangeSelectedLabelValues: Set<String?>,
        beforeDialogChangeNonSelectedLabels: Set<String?>,
        allLabels: List<Label>
    ): IOnLabelsLoaded {
        return object : IOnLabelsLoaded {
            /**
             * Sends a request only for real changes: a label ticked that was unticked, or unticked
             * that was ticked. For example, ticking A and unticking B sends two requests, and an
             * untouched C sends none.
             */
            override fun onLabelsLoaded(labels: List<Label>) {
                var isCurrentLabelToRemove = false
                for (label in labels) {
                    if (label.labelToAdd && beforeDialogChangeNonSelectedLabels.contains(label.serverID)) {
                        changeLabelForEmailRequest(email, label, position, allLabels)
                    } else if (!label.labelToAdd && beforeDialogChangeSelectedLabelValues.contains(
                            label.serverID
                        )
                    ) {
                        changeLabelForEmailRequest(email, label, position, allLabels)
                        if (currentLabel != null && currentLabel?.serverID == label.serverID) {
                            isCurrentLabelToRemove = true
                        }
                    }
                }
                // When the label this screen filters by was removed, the email is dropped from the
                // list at once, without waiting for the request to finish.
                if (isCurrentLabelToRemove) {
                    adapter?.removeEmail(email, false)
                }
            }

            override fun onError(throwable: Throwable) {
                view?.let {
                    (ViewUtil.showSnackBar(
                        it,
                        getString(R.string.simple_error)
                    ))
                }
            }
        }
    }

    private fun changeLabelForEmailRequest(
        email: Email,
        label: Label,
        position: Int,
        allLabels: List<Label>
    ) {
        // Uses the active account, not the folder's account, and edits one label on one email per
        // request.
        val account = Account.activeAccount!!
        val emails = mutableListOf(email)
        runRequest(
            EditEmailLabelRequest(
                account,
                emails,
                label.serverID!!,
                label.labelToAdd,
                object : IOnMessagesChangedListener {
                    // The local labels change only after the server confirms. A label not found in
                    // allLabels sorts first, because indexOfFirst gives -1 for it.
                    override fun onSuccess() {
                        if (label.labelToAdd) {
                            email.labels.add(label)
                        } else {
                            email.labels.removeAll { it.serverID == label.serverID }
                        }
                        // keep the email's labels in the order of all labels
                        email.labels.sortBy { emailLabel -> allLabels.indexOfFirst { it.serverID == emailLabel.serverID } }
                        adapter?.notifyItemChanged(position)
                    }

                    override fun onError() {
                        view?.let { ViewUtil.showSnackBar(it, getString(R.string.simple_error)) }
                    }
                },
            ),
        )
    }

    /**
     * Reading the consent status can throw when the consent SDK is not ready, as the annotation
     * declares.
     */
    @Throws(DidomiNotReadyException::class)
    private fun showAds() {
        val didomi = Didomi.getInstance()
        val params: MutableMap<String, String?> = mutableMapOf(
            "site" to "aplikace",
            "area" to "centrum",
            "device" to "a",
            "size" to "special4",
            "gdpr" to "1",
            "consent" to didomi.getUserStatus().consentString
        )

        val request = AdRequest(params)

        // The request is saved as text in the shared view model before loading.
        adsViewModel.saveRequest(request.toString())

        binding?.adView?.apply {
            // Either a real or a default ad shows the container and is reported to the view model.
            // A failure is only logged and leaves the container as it was.
            setDelegate(object : AdDelegate() {
                override fun onLoaded(ad: AbstractAd?) {
                    binding?.adContainer?.isVisible = true
                    adsViewModel.didShowAd()
                }

                override fun onDefaultLoaded(ad: AbstractAd?) {
                    binding?.adContainer?.isVisible = true
                    adsViewModel.didShowAd()
                }

                override fun onLoadFailed(ad: AbstractAd?, errorCode: Int, description: String?, failingUrl: String?) {
                    Timber.e("Ad failed to load: %d %s", errorCode, description);
                }
            })

            // The consent script is injected before load, so the ad's web content starts with the
            // consent state available.
            executeJavaScript(null, didomi.getJavaScriptForWebView())
            load(request)
        }
    }

    /**
     * Returns whether the search bar is open after the toggle, and false when there is no view.
     * Closing it clears the text and pushes "" at once, so the list goes back to the folder after
     * the debounce.
     */
    fun toggleSearch(): Boolean {
        binding?.let {
            if (it.searchWrapper.visibility == View.VISIBLE) {
                it.searchWrapper.visibility = View.GONE
                it.searchEdt.setText("")
                textChangedSubject.onNext("")
                ViewUtil.hideSoftKeyboard(it.searchEdt)
                return false
            } else {
                it.searchWrapper.visibility = View.VISIBLE
                it.searchEdt.requestFocus()
                ViewUtil.showSoftKeyboard(it.searchEdt)
                return true
            }
        }

        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // syncOnResume is set here, so a return after a state save, e.g. from the background,
        // resynchronizes the list once.
        outState.putBoolean(STATE_FIRST_CREATION, shouldSynchronizeMessages)
        outState.putSerializable(STATE_FOLDER, inboxFolder)
        syncOnResume = true
        super.onSaveInstanceState(outState)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.base_folder_menu, menu)
        multiselectItem = menu.findItem(R.id.actionMultiselect)
        selectAllItem = menu.findItem(R.id.selectAll)
        this.menu = menu
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        fTitle = currentLabel?.name ?: inboxFolder?.name
        // skip(1) drops the first debounced value, normally the initial "", so opening the screen
        // doesn't add a reload to the adapter's first load. distinctUntilChanged ignores text that
        // settles back to the same value.
        textChangedSubject.debounce(300, TimeUnit.MILLISECONDS).skip(1).distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { searchOrLoadFirstPage(it) }
    }

    private fun searchOrLoadFirstPage(query: String) {
        // Queries shorter than three characters load the folder instead, e.g. "ab" shows the first
        // page and "abc" searches.
        if (query.length > 2) {
            searchMessages(query)
        } else {
            getMessages(false)
        }
    }

    override fun onStart() {
        super.onStart()
        binding?.closeAdButton?.setOnClickListener {
            binding?.adContainer?.isGone = true
        }
        // The event bus rejects a second registration of the same subscriber, so the check keeps
        // onStart safe to repeat.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (syncOnResume) {
            syncOnResume = false
            synchronizeMessages()
        }
        // While the search field has focus, pull-to-refresh is disabled and the search icon
        // becomes a close icon. The icon click then clears and closes, or focuses and opens the
        // keyboard.
        binding?.searchEdt?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (v != null) {
                    binding?.swipeRefreshLayout?.isEnabled = !hasFocus
                    binding?.searchIcon?.setImageDrawable(
                        ContextCompat.getDrawable(
                            v.context,
                            if (hasFocus) R.drawable.ic_close_gray else R.drawable.ic_search
                        )
                    )
                }
            }
        binding?.searchIcon?.setOnClickListener {
            if (binding?.searchEdt?.hasFocus() == true) {
                binding?.searchEdt?.setText("")
                ViewUtil.hideSoftKeyboard(binding?.searchEdt)
            } else {
                binding?.searchEdt?.requestFocus()
                ViewUtil.showSoftKeyboard(binding?.searchEdt)
            }
        }

        // Added here and removed in onPause, so resume cycles never stack duplicate watchers.
        binding?.searchEdt?.addTextChangedListener(searchTextWatcher)

        if (activity is MainActivity) {
            val activity = activity as MainActivity
            // The activity raises these flags when labels changed elsewhere. Each is cleared here
            // after being handled, so it acts once.
            if (activity.updateLabels) {
                adapter?.updateLabelPositions(activity.labels)
                activity.updateLabels = false
            }

            if (activity.refreshEmailForLabelFolder) {
                activity.refreshEmailForLabelFolder = false
                // Refreshes the last opened row only while it still exists in the list, then
                // reloads everything.
                if ((messagesAdapterClickedItem != null) && (adapter?.mItems?.size!! > messagesAdapterClickedItem!!)) {
                    adapter?.notifyItemChanged(messagesAdapterClickedItem!!)
                    messagesAdapterClickedItem = null
                }
                reloadMessages()
            }
        }
        // The subscription is tied to disposable, so onPause cancels it. requestAd then asks the
        // view model to decide whether an ad should show.
        adsViewModel.shouldShowAd
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == true) {
                    showAds()
                }
            }
            .addTo(disposable)
        adsViewModel.requestAd.onNext(Unit)

    }

    /**
     * Builds a new listener on each read. onAttach reads it once and stores the result in
     * onMessageClickListener.
     */
    private val onMessageClick: IOnMessageClickListener
        get() = object : IOnMessageClickListener {
            override fun onMessageClick(email: Email, pos: Int) {
                // Drafts open in the editor by id. Other messages open in the detail view, and
                // their position is kept for the refresh on return.
                if (email.folder!!.isDrafts) {
                    (activity as MainActivity).viewFragment(
                        NewMessageFragment.newInstance(
                            NewEmail.Draft(
                                email.id!!
                            )
                        ),
                        true
                    )
                } else {
                    messagesAdapterClickedItem = pos
                    (activity as MainActivity).viewFragment(
                        MessageDetailFragment.newInstance(
                            email
                        ),
                        true
                    )
                }
            }
        }

    override fun onPause() {
        ViewUtil.hideSoftKeyboard(binding?.searchEdt)
        binding?.searchEdt?.removeTextChangedListener(searchTextWatcher)
        binding?.searchEdt?.onFocusChangeListener = null
        setRefreshing(false)
        // Ends the ad subscription made in onResume.
        disposable.clear()
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onMessageClickListener = onMessageClick
        // The host activity must implement IRedirectInteractionListener, or this cast throws.
        onRedirectClickedListener = context as IRedirectInteractionListener
        // The adapter may outlive a detach, so the click listener is set again here and removed in
        // onDetach.
        adapter?.setOnMessageClickListener(onMessageClickListener)
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        onMessageClickListener = null
        onRedirectClickedListener = null
        // Drops the listeners to the activity so the adapter, which this fragment keeps, no longer
        // holds them.
        adapter?.setOnMessageClickListener(null)
    }
    //endregion

    companion object {
        // extras
        const val ARG_FOLDER = "argFolder"
        /**
         * Optional key. When present, the list is limited to this label and the title uses its
         * name.
         */
        const val ARG_LABEL = "argLabel"

        // keys for state
        const val STATE_FIRST_CREATION = "stateInit"
        /**
         * Saved with the folder so that after a restore it can be looked up again by full name.
         */
        const val STATE_FOLDER = "stateFolder"
    }
}
