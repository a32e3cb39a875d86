/*
 * Shows one email in full: sender, recipients, cc, subject, date and labels as text, the body in a
 * WebView, the attachments in a list, and actions for replying, forwarding, deleting, moving, spam
 * handling, marking unread, label editing and saving attachments, plus an ad banner. The Email
 * comes from the arguments, or is read again by id after state restore. setupViews wires the views
 * and calls loadMessageData. That call either starts a detail download through
 * EmailDownloadRequestHandler, whose results arrive in onMessageDetail or onLoadingError, or
 * renders stored content through processEmailContent. Two BehaviorSubjects, one for data loading
 * and one for WebView loading, are merged in setupBinding to drive the loading spinner. Server
 * actions go through runRequest with listeners that hide the progress view and mostly leave the
 * screen on success.
 */
package com.valdelix.economiaemail.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.AddLabelsAdapter
import com.valdelix.economiaemail.adapter.FolderMoveAdapter
import com.valdelix.economiaemail.adapter.attachment.AttachmentsAdapter
import com.valdelix.economiaemail.databinding.MessageDetailFragmentBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.ContactEmail
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.dialog.LabelDialog
import com.valdelix.economiaemail.extensions.append
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.ArgumentRequestCoreFragment
import com.valdelix.economiaemail.helper.NewEmail
import com.valdelix.economiaemail.iface.IOnFolderClickedListener
import com.valdelix.economiaemail.iface.IOnFoldersLoaded
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.iface.IOnMessageDetailLoadedListener
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.iface.IOnMessagesMovedListener
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.request.GetFoldersByOrderRequest
import com.valdelix.economiaemail.request.api.ChangeSeenStatusRequest
import com.valdelix.economiaemail.request.api.DestroyMessagesRequest
import com.valdelix.economiaemail.request.api.EditEmailLabelRequest
import com.valdelix.economiaemail.request.api.MarkSpamStatusRequest
import com.valdelix.economiaemail.request.api.MessageDetailRequest
import com.valdelix.economiaemail.request.api.MoveMessagesRequest
import com.valdelix.economiaemail.request.util.EmailDownloadRequestHandler
import com.valdelix.economiaemail.service.MailService
import com.valdelix.economiaemail.util.FileUtils
import com.valdelix.economiaemail.util.NetworkUtil
import com.valdelix.economiaemail.util.NotificationUtil
import com.valdelix.economiaemail.util.StringUtils
import com.valdelix.economiaemail.util.ViewUtil
import com.valdelix.economiaemail.view.RoundedBackgroundSpan
import com.valdelix.economiaemail.viewmodel.AdsViewModel
import com.ralnoro.ia.android.sdk.AbstractAd
import com.ralnoro.ia.android.sdk.AdDelegate
import com.ralnoro.ia.android.sdk.AdRequest
import io.didomi.sdk.Didomi
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber

/**
 * Implementing IOnMessageDetailLoadedListener lets MessageDetailRequest report back through
 * onMessageDetail and onLoadingError. Implementing IOnFolderClickedListener lets the
 * FolderMoveAdapter rows report the chosen folder through onFolderClicked.
 */
class MessageDetailFragment : ArgumentRequestCoreFragment(), IOnMessageDetailLoadedListener,
    IOnFolderClickedListener {
  /**
   * Every use goes through ?., so code that runs after the view is gone, such as late request
   * callbacks, changes nothing instead of failing.
   */
  internal val binding by viewBinding(MessageDetailFragmentBinding::bind)

  /**
   * Wraps folderRecyler, which lists the target folders. It is created in setupViews, expanded by
   * the moveMessage menu item and hidden again in onFolderClicked.
   */
  var bottomSheet: BottomSheetBehavior<RecyclerView>? = null

  /**
   * Only one subscription to shouldShowAd exists at a time. onPause disposes it and onResume
   * replaces it.
   */
  private var adDisposable: Disposable? = null

  /**
   * Scoped to the activity, so ad state is shared with other fragments of the same activity rather
   * than reset with this fragment.
   */
  private val adsViewModel: AdsViewModel by activityViewModel()

  internal val mailService: MailService by inject()

  /**
   * True from the moment loadMessageData starts a server download until onMessageDetail gets fully
   * loaded data or onLoadingError runs. The initial false lets setupBinding emit at once.
   */
  private val dataLoadingSubject = BehaviorSubject.createDefault(false)
  /**
   * Set true by setWebViewContent before each page load. It is merged with dataLoadingSubject in
   * setupBinding, so the spinner shows while either one is true.
   */
  internal val webViewLoadingSubject = BehaviorSubject.createDefault(false)

  /**
   * Holds the spinner subscription from setupBinding. It is disposed in onDestroy, not when the
   * view goes away.
   */
  internal val disposable = CompositeDisposable()

  /**
   * Built when the fragment object is constructed, with a reference to this fragment.
   */
  internal val defaultClient = DefaultWebViewClient(this)

  /**
   * Set from ARG_EMAIL in extractArguments, or replaced by a fresh database copy in setupViews
   * when state is restored. onSaveInstanceState and getTitle both require it to be non-null.
   */
  private var email: Email? = null

  /**
   * Uses the active account's personal name, and falls back to its address when the name is null
   * or blank.
   */
  override fun getSubtitle(): String? {
    return if (!Account.activeAccount?.personal.isNullOrBlank()) {
      Account.activeAccount?.personal
    } else Account.activeAccount?.email
  }

  override fun onStart() {
    // The listener is set again on each start. Closing only hides adContainer; the ad view itself
    // stays loaded.
    binding?.closeAdButton?.setOnClickListener { binding?.adContainer?.visibility = View.GONE }

    super.onStart()
  }

  /**
   * withAttachments of the detail download onPause cancelled, which onResume starts again.
   */
  private var cancelledDownload: Boolean? = null

  /**
   * The pending detail download is cancelled by email id, the same key loadMessageData uses. The
   * download and the ad subscription are rebuilt in onResume.
   */
  override fun onPause() {
    binding?.webView?.onPause()
    email?.id?.let {
      // Records withAttachments before cancelling. If no request is running for this id, the value
      // is null and onResume restarts nothing.
      cancelledDownload = EmailDownloadRequestHandler.runningRequests[it]?.withAttachments
      EmailDownloadRequestHandler.cancelRequest(it)
    }
    adDisposable?.dispose()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    binding?.webView?.onResume()

    // The download onPause cancelled starts again, unless a new view's setupViews already did.
    cancelledDownload?.let {
      // The comparison is true only when the email has an id and no request is running for it. A
      // null id gives null here, so nothing is loaded.
      if (email?.id?.let { id -> EmailDownloadRequestHandler.runningRequests.containsKey(id) } == false)
          loadMessageData(it)
    }
    // Cleared so that a later resume does not restart the same download a second time.
    cancelledDownload = null

    adDisposable?.dispose()
    // Subscribes before requestAd is fed, so a show decision that arrives right after the request
    // is not missed. Results are handled on the main thread because showAds touches views.
    adDisposable =
        adsViewModel.shouldShowAd
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it) showAds() }

    // Asks the view model for an ad decision each time the fragment resumes. showAds runs only
    // when shouldShowAd emits true.
    adsViewModel.requestAd.onNext(Unit)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Also ends the spinner subscription. Any subscription added to this CompositeDisposable after
    // this point is disposed immediately.
    disposable.dispose()
  }

  override fun getLayoutId() = R.layout.message_detail_fragment

  @Throws(IOException::class)
  private fun copy(src: File, dst: OutputStream?) {
    dst.use {
      FileInputStream(src).use { inStream ->
        val inChannel = inStream.channel
        val outChannel = (dst as FileOutputStream).channel
        inChannel.transferTo(0, inChannel.size(), outChannel)
      }
    }
  }

  override fun extractArguments(arguments: Bundle) {
    // The cast fails if the argument is missing or of another type. processContent prepares the
    // stored body before any view renders it.
    email = arguments.getSerializable(ARG_EMAIL) as Email
    email?.processContent()
  }

  /**
   * Returns the default display's width in pixels, or 0 when the fragment has no context.
   */
  fun getScreenSize(): Int {
    val context = context ?: return 0
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size = Point()
    wm.defaultDisplay.getSize(size)
    return size.x
  }

  /**
   * The !! throws if the email or its folder is missing.
   */
  override fun getTitle() = email?.folder?.name!!

  override fun getGemiusScreenID(): String {
    return "message_detail"
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Only the database id is saved. setupViews later reads the Email back with Email.getEmail, so
    // any unsaved changes to the in-memory object are lost.
    outState.putLong(STATE_EMAIL_ID, email?.id!!)
    super.onSaveInstanceState(outState)
  }

  override fun setupViews(savedInstanceState: Bundle?) {
    // BottomSheetBehavior.from throws unless folderRecyler has a BottomSheetBehavior in its layout
    // params inside a CoordinatorLayout.
    bottomSheet = binding?.let { BottomSheetBehavior.from<RecyclerView>(it.folderRecyler) }

    if (savedInstanceState != null) {
      // A restored fragment shows the database copy rather than the Serializable from the
      // arguments, and runs processContent on it again.
      email = Email.getEmail(savedInstanceState.getLong(STATE_EMAIL_ID))
      email?.processContent()
    }

    // The bundle's string form is logged with the missing-account error to help trace how the
    // fragment was restored.
    val state = savedInstanceState?.toString() ?: "null"
    if (email?.account == null) {
      Timber.e(
          InternalLog(
              "MessageDetailFragment",
              "Missing email or email account in email detail, state is $state",
              email?.account))
    }

    // The button to load external content is pointless when the account already allows content
    // loading, because setupWebView gets true below in that case.
    if (email?.account?.contentLoadingAllowed == true) binding?.externalSourcesBtn?.visibility = View.GONE

    // Emails in a to-send folder get no reply or forward actions. The wrapper is shown explicitly
    // otherwise, because setupViews can run again on a reused layout.
    if (email?.folder?.isToSend == true) binding?.emailActionWrapper?.visibility = View.GONE
    else binding?.emailActionWrapper?.visibility = View.VISIBLE

    val contactEmails = email?.let { ContactEmail.getContactsForEmail(it) }
    val toText = SpannableStringBuilder()
    // A comma follows every entry whose index is not the last in contactEmails. For three contacts
    // A, B and C the text is "A, B, C". An entry whose contact is null adds nothing, so an earlier
    // entry can keep its comma. Each name is appended with a callback to showEmailDialog for that
    // contact's address.
    contactEmails?.forEachIndexed { index, contactEmail ->
      contactEmail.contact?.let { contact ->
        val text =
            if (!contact.personal.isNullOrEmpty()) contact.personal else contact.emailAddress
        toText.append((if (index < contactEmails.size - 1) text + ", " else text) ?: "") {
          showEmailDialog(contact.emailAddress)
        }
      }
    }

    // One gray span covers the whole recipient text. It is set only when there is text, since a
    // span on an empty builder serves no purpose.
    if (toText.isNotEmpty())
        toText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.gray_400)),
            0,
            toText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE)

    binding?.toTxt?.text = toText
    // LinkMovementMethod is installed only when there are recipients; with none, the whole row is
    // hidden instead.
    if (toText.isBlank()) binding?.toWrapper?.visibility = View.GONE
    else binding?.toTxt?.movementMethod = LinkMovementMethod.getInstance()

    email?.let { setupAttachments(it) }
    val loadingAllowed = email?.account?.contentLoadingAllowed ?: false
    // This overload sets content-loading flags and the WebView client, with firstLoad true. The
    // no-argument overload on the next line adds zoom and touch handling. The two do different
    // work and both are needed.
    setupWebView(loadingAllowed, firstLoad = true)
    setupWebView()
    setupEmailFromTxt()
    setupEmailCC()

    // Reveals external content only for this viewing. The client is rebuilt with external sources
    // allowed and firstLoad false, and the current email is rendered again.
    binding?.externalSourcesBtn?.setOnClickListener {
      binding?.externalSourcesBtn?.visibility = View.GONE
      setupWebView(true, false)
      setWebViewContent(email)
    }

    setupSaveAttachments()

    // Forces the attachment download, whatever the account's download policy says.
    binding?.downloadAttachmentsBtn?.setOnClickListener { loadMessageData(true) }

    // Forward, Reply and Reply all each open NewMessageFragment with the local email id, and all
    // three require that id to be non-null.
    binding?.forwardWrapper?.setOnClickListener {
      email?.let {
        (activity as MainActivity).viewFragment(
            NewMessageFragment.newInstance(NewEmail.Forward(it.id!!)), true)
      }
    }

    setupReplyAllListener()
    setupReplyListener()

    if (!email?.subject.isNullOrEmpty()) binding?.subjectTxt?.setText(email?.subject)
    else binding?.subjectTxt?.setText(R.string.empty_subject)
    binding?.fromTxt?.setOnClickListener { showEmailDialog(email?.sender?.emailAddress) }

    // receivedDate holds epoch milliseconds and is shown through StringUtils in the device
    // calendar's time zone.
    if (email?.receivedDate != null) {
      val calendar = Calendar.getInstance().apply { timeInMillis = email?.receivedDate!! }
      binding?.dateTxt?.text = StringUtils.getDateTimeString(requireContext(), calendar)
    }

    // The first load does not force attachments; shouldDownloadAttachments decides whether they
    // come along.
    loadMessageData(false)

    runRequest(
        GetFoldersByOrderRequest(
            object : IOnFoldersLoaded {
              override fun onFolders(folders: ArrayList<InboxFolder>) {
                val moveToFolders = ArrayList<InboxFolder>()
                // Folders marked isToSend are left out, so a message cannot be moved into a
                // to-send folder from here.
                moveToFolders.addAll(folders.filter { folder -> !folder.isToSend })

                binding?.folderRecyler?.adapter = FolderMoveAdapter(moveToFolders, this@MessageDetailFragment)
              }

              override fun onError(e: Throwable) {
                ViewUtil.showSnackBar(view, e.localizedMessage ?: getString(R.string.simple_error))
              }
            },
        ))

    // This check runs after all the setup above, which copes with a null email through ?., so the
    // screen still comes up, showing an error snackbar.
    if (email == null) {
      Timber.e(InternalLog("MessageDetailFragment", "Email is missing", Account.activeAccount))
      ViewUtil.showSnackBar(view, getString(R.string.simple_error))
    }

    setupBinding()
    setupLabels(email)
    setupAddLabel()
  }

  /**
   * Pinch zoom is on, but the on-screen zoom buttons are hidden.
   */
  private fun setupWebView() {
    val webView = binding?.webView ?: return
    webView.settings.setSupportZoom(true)
    webView.settings.builtInZoomControls = true
    webView.settings.displayZoomControls = false
    webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
    webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

    webView.setOnTouchListener(
        View.OnTouchListener { _, event ->
          if (event.action == MotionEvent.ACTION_MOVE) {
            // During a drag, the outer mainScrollView is told not to intercept when two or more
            // pointers are down (a pinch), or when the page can scroll both up and down (the
            // middle of the content). At the very top, canScrollVertically(-1) is false, so a
            // one-finger drag there scrolls the outer view.
            if (event.pointerCount >= 2 ||
                (webView.canScrollVertically(-1) && webView.canScrollVertically(1))) {
              binding?.mainScrollView?.requestDisallowInterceptTouchEvent(true)
            }
          } else if (event.action == MotionEvent.ACTION_UP ||
              event.action == MotionEvent.ACTION_CANCEL) {
            // The intercept lock is released when the gesture ends or is cancelled, so the next
            // gesture is judged afresh.
            binding?.mainScrollView?.requestDisallowInterceptTouchEvent(false)
          }
          // Returning false leaves the event to the WebView's own handling, so zoom and scrolling
          // still work.
          false
        })
  }

  private fun setupReplyListener() {
    binding?.replyWrapper?.setOnClickListener {
      email?.let {
        (activity as MainActivity).viewFragment(
            NewMessageFragment.newInstance(NewEmail.Reply(it.id!!)), true)
      }
    }
  }

  private fun setupReplyAllListener() {
    binding?.replyAllWrapper?.setOnClickListener {
      email?.let {
        (activity as MainActivity).viewFragment(
            NewMessageFragment.newInstance(NewEmail.ReplyAll(it.id!!)), true)
      }
    }
  }

  private fun setupEmailFromTxt() {
    // Shows the sender's personal name unless it is null or blank, and otherwise the bare address.
    if (!email?.sender?.personal.isNullOrBlank()) binding?.fromTxt?.text = email?.sender?.personal
    else binding?.fromTxt?.text = email?.sender?.emailAddress
  }

  private fun setupEmailCC() {
    if (!email?.cc.isNullOrEmpty()) {
      binding?.ccWraper?.visibility = View.VISIBLE
      // Only addresses are shown, never names. For cc entries a@x and b@y the text is "a@x, b@y".
      binding?.copyTxt?.text = email?.cc!!.map { it.emailAddress }.joinToString(", ")
    } else {
      binding?.ccWraper?.visibility = View.GONE
    }
  }

  private fun setupSaveAttachments() {
    binding?.saveAttachmentsBtn?.setOnClickListener {
      saveAllAttachments()
    }
  }

  private fun setupAddLabel() {
    binding?.addLabel?.setOnClickListener { showDialogLabels() }
  }

  /**
   * restoring is passed to LabelDialog, and is true only when the dialog is reopened after a new
   * label was created.
   */
  private fun showDialogLabels(restoring: Boolean = false) {
    if (email != null) {
      val labels = (requireActivity() as MainActivity).labels
      val beforeDialogChangeLabels = mutableSetOf<String>()
      val beforeDialogChangeNonSelectedLabels = mutableSetOf<String>()
      val mainActivity = activity as MainActivity
      // Sorts the activity's labels by serverID into those already on the email and those not on
      // it. A label with a null serverID lands in neither set. These snapshots let the close
      // listener work out what the dialog changed.
      for (label in labels) {
        if (email?.labels?.any { it.serverID == label.serverID } == true) {
          label.serverID?.let { beforeDialogChangeLabels.add(it) }
        } else {
          label.serverID?.let { beforeDialogChangeNonSelectedLabels.add(it) }
        }
      }

      (requireActivity() as MainActivity).labels.let {
        var dialog =
            LabelDialog(
                mainActivity,
                AddLabelsAdapter(it, email!!),
                email!!,
                addOnLabelDialogClosedListener(
                    beforeDialogChangeLabels, beforeDialogChangeNonSelectedLabels, labels),
                restoring,
            )
        // Registering under the same key again replaces the earlier listener, so reopening does
        // not stack listeners. When a new label was added, the dialog is reopened with restoring
        // true so that it shows the new label.
        setFragmentResultListener("newLabelFragmentResult") { _, bundle ->
          if (bundle.containsKey("newLabelAdded")) {
            val newLabelAdded = bundle.getBoolean("newLabelAdded")
            if (newLabelAdded) {
              showDialogLabels(true)
            }
          }
        }
        dialog.show()
      }
    }
  }

  private fun addOnLabelDialogClosedListener(
      beforeDialogChangeSelectedLabelValues: Set<String>,
      beforeDialogChangeNonSelectedLabels: Set<String>,
      allLabels: List<Label>
  ): IOnLabelsLoaded {
    // The constructor takes the non-selected set first and the selected set last, the reverse of
    // this method's parameters. Keep that order if either signature changes.
    return OnLabelDialogClosedListener(
        beforeDialogChangeNonSelectedLabels,
        this,
        allLabels,
        beforeDialogChangeSelectedLabelValues)
  }

  /**
   * Sends one add or remove for a single label, as label.labelToAdd says. Only after the server
   * succeeds is the local relationship changed and the label row redrawn. The active account, the
   * email and the label's serverID must all be non-null.
   */
  fun changeLabelForEmailRequest(label: Label, allLabels: List<Label>) {
    runRequest(
        EditEmailLabelRequest(
            Account.activeAccount!!,
            mutableListOf(email!!),
            label.serverID!!,
            label.labelToAdd,
            object : IOnMessagesChangedListener {
              override fun onSuccess() {
                if (label.labelToAdd) {
                  email?.addNewLabelWithRelationships(label, allLabels)
                } else {
                  email?.deleteLabelWithRelationShip(label)
                }

                setupLabels(email)
              }

              override fun onError() {
                view?.let {
                  ViewUtil.showSnackBar(it, getString(R.string.simple_error))
                }
              }
            },
        ))
  }

  /**
   * Each label name is followed by one space, and its rounded span covers only the name. For
   * labels "Work" and "Home" the text is "Work Home " with spans [0,4) and [5,9), because
   * spannableEnd moves by the name length plus one.
   */
  private fun setupLabels(email: Email?) {
    email?.let {
      if (it.labels.isEmpty()) {
        binding?.labels?.visibility = View.GONE
      } else {
        binding?.labels?.visibility = View.VISIBLE
        binding?.labels?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26F)
        // Create SpannableStringBuilder object
        val spannableStringBuilder = SpannableStringBuilder()
        val spCorner = 13
        // The 13sp corner radius is scaled by the font density, so a scaledDensity of 2.0 gives
        // 26px.
        val cornerPx = (spCorner * requireContext().resources.displayMetrics.scaledDensity)
        var spannableEnd = 0

        it.labels.forEach { label ->

          val labelName = label.name

          spannableStringBuilder.append(labelName)
          spannableStringBuilder.append(" ")

          var roundedBackgroundSpan =
              if (label.colorValue == R.color.labelYellow) {
                RoundedBackgroundSpan(
                    requireContext(),
                    label.colorValue,
                    R.color.black,
                    cornerPx)
              } else {
                RoundedBackgroundSpan(
                    requireContext(),
                    label.colorValue,
                    R.color.white,
                    cornerPx)
              }

          spannableStringBuilder.setSpan(
              roundedBackgroundSpan,
              spannableEnd,
              spannableEnd + labelName!!.length,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

          spannableEnd += labelName.length + 1
        }
        binding?.labels?.text = spannableStringBuilder
      }
    }
  }

  private fun setupBinding() {
    // Emits each time either subject changes. Both are BehaviorSubjects, so the first value comes
    // at once. The result from BooleanOrCombiner decides whether loadingView is shown.
    Flowable.combineLatest<Boolean, Boolean, Boolean>(
            dataLoadingSubject.toFlowable(BackpressureStrategy.LATEST),
            webViewLoadingSubject.toFlowable(BackpressureStrategy.LATEST),
            BooleanOrCombiner)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { loading -> binding?.loadingView?.visibility = if (loading) View.VISIBLE else View.GONE },
            {
              // After an error the stream ends, so the spinner is hidden here and later loading
              // changes are no longer shown.
              Timber.e(
                  InternalLog(
                      "MessageDetailFragment",
                      "Loading subjects failed",
                      Account.activeAccount))
              binding?.loadingView?.visibility = View.GONE
            })
        .addTo(disposable)
  }

  /**
   * Reached from a FolderMoveAdapter row after moveMessage expanded the sheet. The sheet closes at
   * once and progress shows until the move finishes. Success marks the email deleted and leaves
   * the screen. The active account must be non-null.
   */
  override fun onFolderClicked(folder: InboxFolder) {
    toggleProgressView(true)
    bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
    folder.let { folder ->
      val account = Account.activeAccount!!
      email?.let { email ->
        runRequest(
            MoveMessagesRequest(
                account,
                folder,
                listOf(email),
                object : IOnMessagesMovedListener {
                  override fun onMessagesMoved(msgs: List<Email>) {
                    toggleProgressView(false)
                    email.deleted = true
                    activity?.onBackPressed()
                  }

                  override fun onMessageMovedError(e: Throwable) {
                    Timber.e(e)
                    toggleProgressView(false)
                    ViewUtil.showSnackBar(view, getString(R.string.simple_error))
                  }
                }))
      }
    }
  }

  private fun setupWebView(externalSourcesAllowed: Boolean, firstLoad: Boolean) {
    val webView = binding?.webView ?: return
    // JavaScript stays off in the email body on every configuration.
    webView.settings.javaScriptEnabled = false
    // The block flags are written only when external sources are allowed, and then both are set to
    // false. With false passed in, the settings keep their current values.
    if (externalSourcesAllowed) {
      webView.settings.blockNetworkLoads = !externalSourcesAllowed
      webView.settings.blockNetworkImage = !externalSourcesAllowed
    }

    webView.settings.domStorageEnabled = true
    // A new FirstLoadWebViewClient is installed on each call, carrying firstLoad, the permission
    // flag, this fragment and the WebView.
    webView.webViewClient = FirstLoadWebViewClient(firstLoad, externalSourcesAllowed, this, webView)
  }

  private fun setWebViewContent(email: Email?) {
    // Marked before the load starts, so the spinner covers the page rendering.
    webViewLoadingSubject.onNext(true)
    // With no processed content, a short empty_message notice is shown. Its font size is 10sp
    // converted to pixels for this context.
    val content: String =
        email?.processedContent
            ?: ("<div style=\"font-size: ${ViewUtil.convertSpToPx(10F, requireContext())}px;\">" +
                getString(R.string.empty_message) + "</div>")

    // Blank content skips loadData. The page goes base64-encoded, so a '%' in it stays as written;
    // the "%23" that processContent writes for each '#' is turned back first.
    if (!content.isBlank()) {
      binding?.webView?.loadData(
          Base64.encodeToString(content.replace("%23", "#").toByteArray(), Base64.NO_PADDING),
          "text/html; charset=UTF-8",
          "base64")
    }
  }

  private fun processEmailContent(email: Email) {
    // An email without content is neither rendered nor marked seen.
    if (email.content == null) return

    val account = email.account
    if (account != null) {
      // Marks the message seen on the server with no listener, so the result is not checked here.
      runRequest(ChangeSeenStatusRequest(listOf(email), true, account, null))
    }

    setWebViewContent(email)

    // Attachments are redrawn only when the delivered email has the same msgId as the one on
    // screen.
    if (email.msgId == this.email?.msgId) {
      setupAttachments(email)
    }

    if (context != null) {
      // The email's notification id is its database id as an Int. The account's notification id is
      // the account id plus 1000000000, so account 7 gives 1000000007.
      val uniqueId = email.id!!.toInt()
      val accountId = account?.id?.toInt()?.plus(1000000000)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val hasActiveNotification = NotificationUtil.hasActiveNotification(requireContext(), uniqueId)

        if (hasActiveNotification) {
          NotificationUtil.cancelNotification(requireContext(), uniqueId)
        }
        val activeNotificationCount = NotificationUtil.activeNotificationCount(requireContext())
        // The count is taken after this email's notification is cancelled. The account
        // notification goes when fewer than 2 remain and the email has an account.
        if (activeNotificationCount < 2 && accountId != null) {
          NotificationUtil.cancelNotification(requireContext(), accountId)
        }
      } else {
        // Below Android N the active notifications are not checked. Only the email's own
        // notification is cancelled, and the account notification is left as it is.
        NotificationUtil.cancelNotification(requireContext(), uniqueId)
      }
    }
  }

  private fun setupAttachments(email: Email) {
    var attachments = email.attachments
    setAttachmentButtonsVisibility()
    // Three cases. Attachments flagged but not yet loaded show only the divider and label. Loaded
    // attachments also fill the list and get an AttachmentActionListener for this fragment.
    // Neither case changes nothing here beyond the button visibility set above.
    if (attachments.isEmpty() && email.hasAttachment == true) {
      binding?.attachmentsDivider?.visibility = View.VISIBLE
      binding?.attachmentsLabel?.visibility = View.VISIBLE
    } else if (attachments.isNotEmpty()) {
      binding?.attachmentsDivider?.visibility = View.VISIBLE
      binding?.attachment?.visibility = View.VISIBLE
      binding?.attachmentsLabel?.visibility = View.VISIBLE
      binding?.attachment?.adapter =
          AttachmentsAdapter(attachments)
      (binding?.attachment?.adapter as AttachmentsAdapter).setActionCallback(
          AttachmentActionListener(this))
    }
  }

  /**
   * The loaded email may be a different instance, so its cc list is copied onto this.email before
   * the cc row is redrawn. The spinner stays on for callbacks whose allDataLoaded is false.
   */
  override fun onMessageDetail(email: Email) {
    processEmailContent(email)
    this.email?.cc = email.cc
    setupEmailCC()

    if (email.allDataLoaded) dataLoadingSubject.onNext(false)
  }

  /**
   * Clears the data spinner so that a failed download does not leave it spinning.
   */
  override fun onLoadingError(e: Throwable) {
    dataLoadingSubject.onNext(false)
    ViewUtil.showSnackBar(view, R.string.error_downloading)
    Timber.e(e)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without this, onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // A to-send folder is checked before junk. A folder with both flags gets the to-send menu.
    val menuRes =
        when {
          email?.folder?.isToSend == true -> R.menu.to_send_detail_menu
          email?.folder?.isJunk == true -> R.menu.spam_message_detail_menu
          else -> R.menu.message_detail_menu
        }
    inflater.inflate(menuRes, menu)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // A result with no data URI is passed straight to super and nothing is saved.
    data?.data?.let { uri ->
      if (requestCode == SAVE_FILE_REQUEST && resultCode == Activity.RESULT_OK) {
        try {
          // attachmentPath is shared through the companion and only read here. When it is null the
          // save is logged as an error and reported to the user.
          attachmentPath?.let { path ->
            val src = File(path)
            copy(src, requireContext().contentResolver.openOutputStream(uri)!!)
            ViewUtil.showSnackBar(
                requireView(),
                getString(R.string.file_saved),
                R.color.blue,
                R.drawable.snackbar_background)
          } ?: run {
            Timber.e(InternalLog("FileSavingError", "Attachment path for email id ${email?.msgId ?: "unknown"} is null"))
            ViewUtil.showSnackBar(requireView(), getString(R.string.error_saving_file))
          }
        } catch (e: IOException) {
          ViewUtil.showSnackBar(requireView(), getString(R.string.error_saving_file))
        }
      } else if (requestCode == SAVE_ALL_FILES_REQUEST && resultCode == Activity.RESULT_OK) {
        val pickedDir = DocumentFile.fromTreeUri(requireContext(), uri)
        try {
          email?.attachments?.let { attachments ->
            for (attachment in attachments) {
              val fileName = attachment.name!!
              var mimeType: String = FileUtils.getMimeType(fileName) ?: "*/*"
              val newFile = pickedDir!!.createFile(mimeType, fileName)
              attachment.path?.let { path ->
                val src = File(path)
                copy(src, requireContext().contentResolver.openOutputStream(newFile!!.uri)!!)
              }
                  ?: Timber.e(InternalLog("FileSavingError", "Attachment path for ${attachment.serverID ?: "unknown"} in email id ${email?.msgId ?: "unknown"} is null", Account.activeAccount))
            }
          }
          ViewUtil.showSnackBar(
              requireView(),
              getString(R.string.files_saved),
              R.color.blue,
              R.drawable.snackbar_background)
        } catch (e: IOException) {
          ViewUtil.showSnackBar(requireView(), getString(R.string.error_saving_file))
        }
      }
    }

    super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * Returns true for every item, including unknown ids and the case with no email, so the click is
   * never passed on.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val email = this.email
    if (email != null) {
      when (item.itemId) {
        R.id.deleteMessage -> {
          // An email with no msgId exists only locally, so it is deleted from the device without a
          // server call.
          if (email.msgId == null) {
            email.deleted = true
            email.deleteSelf(context)
            activity?.onBackPressed()
          } else if (email.msgId != null &&
              email.account != null &&
              email.folder != null) {
            // In a trash folder the message is sent to DestroyMessagesRequest. Anywhere else it is
            // moved to the account's trash folder, and an error shows if that folder cannot be
            // found.
            if (email.folder?.isTrash == true) {
              toggleProgressView(true)
              val account = email.account!!
              runRequest(
                  DestroyMessagesRequest(
                      account,
                      listOf(email),
                      object : IOnMessagesChangedListener {
                        override fun onSuccess() {
                          toggleProgressView(false)
                          email.deleted = true
                          activity?.onBackPressed()
                        }

                        override fun onError() {
                          toggleProgressView(false)
                        }
                      }))
            } else {
              val folder = InboxFolder.trash(email.account!!)
              if (folder != null) {
                toggleProgressView(true)
                runRequest(
                    MoveMessagesRequest(
                        email.account!!,
                        folder,
                        listOf(email),
                        object : IOnMessagesMovedListener {
                          override fun onMessagesMoved(msgs: List<Email>) {
                            toggleProgressView(false)
                            email.deleted = true
                            activity?.onBackPressed()
                          }

                          override fun onMessageMovedError(e: Throwable) {
                            Timber.e(e)
                            toggleProgressView(false)
                            ViewUtil.showSnackBar(view, getString(R.string.simple_error))
                          }
                        }))
              } else {
                Timber.e(
                    InternalLog("MessageDetailFragment", "Trash folder not found", email.account))
                ViewUtil.showSnackBar(view, getString(R.string.simple_error))
              }
            }
          } else {
            // Reached when the email has a msgId but lacks an account or folder.
            ViewUtil.showSnackBar(view, getString(R.string.simple_error))
          }
        }
        R.id.replyAllAction -> {
          (activity as MainActivity).viewFragment(
              NewMessageFragment.newInstance(NewEmail.ReplyAll(email.id!!)), true)
        }
        R.id.replyAction -> {
          (activity as MainActivity).viewFragment(
              NewMessageFragment.newInstance(NewEmail.Reply(email.id!!)), true)
        }
        R.id.forwardAction -> {
          (activity as MainActivity).viewFragment(
              NewMessageFragment.newInstance(NewEmail.Forward(email.id!!)), true)
        }
        // The move to the spamTrash folder and the spam flag are two separate requests, both
        // started at once. spamTrash must not return null, because !! throws. With no msgId or
        // account, the progress view stays shown.
        R.id.markSpamMessage -> {
          toggleProgressView(true)
          email.let {
            if (it.msgId != null && it.account != null) {
              val account = it.account!!
              runRequest(
                  MoveMessagesRequest(
                      account,
                      InboxFolder.spamTrash(it.account!!)!!,
                      listOf(it),
                      object : IOnMessagesMovedListener {
                        override fun onMessagesMoved(msgs: List<Email>) {
                          toggleProgressView(false)
                          it.deleted = true
                          activity?.onBackPressed()
                        }

                        override fun onMessageMovedError(e: Throwable) {
                          Timber.e(e)
                          toggleProgressView(false)
                          ViewUtil.showSnackBar(view, getString(R.string.simple_error))
                        }
                      }))

              runRequest(
                  MarkSpamStatusRequest(
                      it.account!!,
                      listOf(it),
                      true,
                      MarkAsSpamListener(),
                  ))
            }
          }
        }
        // Moves the message back to the account's incoming folder and clears the spam flag, again
        // as two separate requests. Both getIncomingForAccount and the view must be non-null,
        // because of !!.
        R.id.renewSpam -> {
          email.let {
            if (it.account != null) {
              if (it.msgId != null && it.folder != null) {
                runRequest(
                    MoveMessagesRequest(
                        it.account!!,
                        InboxFolder.getIncomingForAccount(it.account!!)!!,
                        listOf(it),
                        object : IOnMessagesMovedListener {
                          override fun onMessagesMoved(msgs: List<Email>) {
                            toggleProgressView(false)
                            activity?.onBackPressed()
                          }

                          override fun onMessageMovedError(e: Throwable) {
                            toggleProgressView(false)
                            ViewUtil.showSnackBar(
                                view!!, e.localizedMessage ?: getString(R.string.simple_error))
                          }
                        }))

                runRequest(MarkSpamStatusRequest(it.account!!, listOf(it), false,
                    MarkAsNotSpamListener()))
              }
            } else {
              Timber.e(InternalLog("MessageDetailFragment", "Missing account for email"))
            }
          }
        }
        // On success the screen closes. Errors are ignored, so the screen stays open with no
        // message.
        R.id.markAsUnread -> {
          email.let {
            if (it.account != null) {
              val account = it.account!!
              runRequest(
                  ChangeSeenStatusRequest(
                      listOf(it),
                      false,
                      account,
                      object : IOnMessagesChangedListener {
                        override fun onSuccess() {
                          activity?.onBackPressed()
                        }

                        override fun onError() {
                        }
                      }))
            }
          }
        }
        // Only opens the folder sheet. The move itself happens in onFolderClicked.
        R.id.moveMessage -> {
          bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
      }
    } else {
      ViewUtil.showSnackBar(view, getString(R.string.simple_error))
      Timber.w("No email to execute operation on in message detail")
    }
    return true
  }

  /**
   * progressView is used for user actions and is separate from loadingView, which setupBinding
   * drives.
   */
  private fun toggleProgressView(visible: Boolean) {
    binding?.progressView?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  // Download type 0 downloads always, type 1 only on Wi-Fi
  private fun shouldDownloadAttachments(): Boolean {
    // Any download type other than the two checked here returns false, so attachments are then
    // fetched only when forced.
    if (email?.account?.attachamentDownloadType == Account.ATTACHMENT_DOWNLOAD_ALWAYS) return true
    if (NetworkUtil.isWifiConnected(context) && email?.account?.attachamentDownloadType == Account.ATTACHMENT_DOWNLOAD_WIFI) {
      return true
    }
    return false
  }

  private fun setAttachmentButtonsVisibility() {
    // The manual download button shows only when attachments exist, are not all downloaded, and
    // would not be fetched by policy. For example, a Wi-Fi-only account on mobile data with
    // undownloaded attachments shows it. The save button needs every attachment downloaded.
    binding?.downloadAttachmentsBtn?.visibility =
        if (email?.hasAttachment == true &&
            email?.allAttachmentsDownloaded == false &&
            !shouldDownloadAttachments()) View.VISIBLE
        else View.GONE
    binding?.attachmentsDivider?.visibility =
        if (email?.hasAttachment == true) View.VISIBLE else View.GONE
    binding?.saveAttachmentsBtn?.visibility =
        if (email?.hasAttachment == true && email?.allAttachmentsDownloaded == true) View.VISIBLE
        else View.GONE
  }

  /**
   * Nothing happens without a folder. The server is asked only when there is a msgId and data is
   * incomplete or attachments are forced; otherwise stored content is shown.
   */
  private fun loadMessageData(forceAttachments: Boolean) {
    email?.let { email ->
      if (email.folder != null) {
        // A message already fully loaded is still fetched again when forceAttachments is true, so
        // that its attachments come down.
        if (email.msgId != null && (!email.allDataLoaded || forceAttachments)) {
          dataLoadingSubject.onNext(true)
          val downloadAttachments = forceAttachments || shouldDownloadAttachments()
          // Requests are keyed by the local email id. onPause cancels by the same key, and
          // onResume checks it.
          email.id?.let { id ->
            EmailDownloadRequestHandler.runRequest(
                id,
                MessageDetailRequest(email, requireContext(), downloadAttachments, false, this, false))
          }
        } else {
          processEmailContent(email)
        }
      }
    } ?: Timber.e(InternalLog("MessageDetailFragment", "Missing email in detail"))
  }

  /**
   * The two request codes tell apart the two kinds of document-picker result in onActivityResult.
   * attachmentPath is held in the companion, so every instance shares it.
   */
  companion object {
    const val ARG_EMAIL = "emailArg"
    const val STATE_EMAIL_ID = "stateEmailId"
    const val SAVE_FILE_REQUEST = 1
    const val SAVE_ALL_FILES_REQUEST = 2
    var attachmentPath: String? = null

    /**
     * The whole Email goes into the arguments as a Serializable. extractArguments reads it back
     * and processes its content.
     */
    fun newInstance(email: Email): MessageDetailFragment {
      val fragment = MessageDetailFragment()
      val args = Bundle()
      args.putSerializable(ARG_EMAIL, email)
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * The dialog's title is the address in the accent color. Item 0 starts a new email to it and
   * item 1 copies it, in the order of the email_dialog_actions array. With no activity, nothing is
   * shown.
   */
  private fun showEmailDialog(address: String?) {
    val dialog =
        activity?.let {
          val dialogBuilder = AlertDialog.Builder(it)
          val sb = SpannableString(address)
          sb.setSpan(
              ForegroundColorSpan(ContextCompat.getColor(dialogBuilder.context, R.color.colorAccent)),
              0,
              sb.length,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          dialogBuilder.setTitle(sb)

          dialogBuilder.setItems(R.array.email_dialog_actions) { _, which ->
            when (which) {
              0 -> sendNewEmail(address)
              1 -> copyEmailToClipboard(address)
            }
          }
          dialogBuilder.create()
        }
    dialog?.show()
  }

  private fun copyEmailToClipboard(email: String?) {
    // The cast throws when the fragment has no context, because the null result cannot become a
    // ClipboardManager.
    var clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    var clip = ClipData.newPlainText("email address", email)
    clipboard.setPrimaryClip(clip)
    ViewUtil.showSnackBar(
        view,
        getString(R.string.info_email_address_copied),
        R.color.blue,
        R.drawable.snackbar_background)
  }

  private fun sendNewEmail(address: String?) {
    // A null or blank address opens nothing.
    if (!address.isNullOrBlank()) {
      val newEmail = NewEmail.Empty(address)
      (activity as MainActivity).viewFragment(NewMessageFragment.newInstance(newEmail), true)
    }
  }

  fun saveAllAttachments() {
    // Opens the system directory picker. The chosen tree comes back in onActivityResult under
    // SAVE_ALL_FILES_REQUEST and is used there through DocumentFile.
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
    intent.apply {
      putExtra("android.content.extra.SHOW_ADVANCED", true)
      putExtra("android.content.extra.FANCY", true)
      putExtra("android.content.extra.SHOW_FILESIZE", true)
      addCategory(Intent.CATEGORY_DEFAULT)
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
    startActivityForResult(intent, SAVE_ALL_FILES_REQUEST)
  }

  private fun showAds() {
    // The consent string from the Didomi user status is sent with the ad request, and the same
    // consent script is injected into the ad view before loading.
    val didomi = Didomi.getInstance()

    val attrs = mutableMapOf<String, Any>(
      "site" to "aplikace",
      "area" to "centrum",
      "device" to "a",
      "size" to "special4",
      "gdpr" to "1",
      "consent" to didomi.getUserStatus().consentString,
    )

    val adRequest = AdRequest(attrs)

    // The request's string form is handed to the view model before the ad loads.
    adsViewModel.saveRequest(adRequest.toString())

    binding?.adView?.let {
      it.setDelegate(
        object : AdDelegate() {
          // Both a regular ad and a default ad reveal the container and tell the view model that
          // an ad was shown. A failure is only logged, and the container stays hidden.
          override fun onLoaded(ad: AbstractAd) {
            binding?.adContainer?.visibility = View.VISIBLE
            adsViewModel.didShowAd()
          }

          override fun onDefaultLoaded(ad: AbstractAd) {
            binding?.adContainer?.visibility = View.VISIBLE
            adsViewModel.didShowAd()
          }

          override fun onLoadFailed(
              ad: AbstractAd,
              errorCode: Int,
              description: String?,
              failingUrl: String?,
          ) {
            Timber.e("Ad failed to load: %d %s", errorCode, description)
          }
        }
      )
    }


    // The consent script is run before load, so the ad page gets the consent state it needs.
    binding?.adView?.executeJavaScript(null, didomi.getJavaScriptForWebView())
    binding?.adView?.load(adRequest)
  }
}
