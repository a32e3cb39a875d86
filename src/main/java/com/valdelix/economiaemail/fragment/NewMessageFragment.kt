/*
 * Composes and sends an email: it builds an Email record from the opening type (new, reply,
 * reply-all, forward or draft), fills the subject, body, recipient layouts and attachment list
 * from it, and writes the field values back through updateEmail before every send, draft save or
 * view teardown. extractArguments or saved state sets type, setupViews creates or loads the
 * record, and fillData then populates the views. While resumed, a handler autosaves a draft every
 * minute; onPause stops it and snapshots the recipients into three lists that the next fillData
 * reads. The send and save listeners set sendingInProcess and messageProcessed, and onBackPressed
 * reads both to decide whether to ask about keeping a draft. Attachments are copied into local
 * files, images are downscaled by the chosen quality, and files over the size limit are refused.
 */
package com.valdelix.economiaemail.fragment

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.analytics.ktx.logEvent
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.ContactAdapter
import com.valdelix.economiaemail.adapter.InboxAdapter
import com.valdelix.economiaemail.adapter.attachment.NewAttachmentAdapter
import com.valdelix.economiaemail.databinding.FragmentNewMessageBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.db.Attachment
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.db.ContactEmail
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.enums.EmailSendError
import com.valdelix.economiaemail.enums.ImageQuality
import com.valdelix.economiaemail.enums.PersonalPriority
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.ArgumentRequestCoreFragment
import com.valdelix.economiaemail.helper.EmailSource
import com.valdelix.economiaemail.helper.NewEmail
import com.valdelix.economiaemail.iface.IOnAccountInteractionListener
import com.valdelix.economiaemail.iface.IOnAliasInteractionListener
import com.valdelix.economiaemail.iface.IOnBackPressedListener
import com.valdelix.economiaemail.iface.IOnContactClickedListener
import com.valdelix.economiaemail.iface.IOnEmailSendInteractionListener
import com.valdelix.economiaemail.iface.IOnImageQualitySelected
import com.valdelix.economiaemail.iface.IOnNewMessageResultListener
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.request.CoreRequest
import com.valdelix.economiaemail.request.DbContactSearchRequest
import com.valdelix.economiaemail.request.api.DestroyMessagesRequest
import com.valdelix.economiaemail.request.api.SaveDraftMessageRequest
import com.valdelix.economiaemail.request.api.SendEmailRequest
import com.valdelix.economiaemail.service.DatabaseService
import com.valdelix.economiaemail.service.MailService
import com.valdelix.economiaemail.util.FileUtils
import com.valdelix.economiaemail.util.StringUtils
import com.valdelix.economiaemail.util.ViewUtil
import com.valdelix.economiaemail.view.AddContactView
import com.valdelix.economiaemail.view.AddContactsLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import java.io.File
import java.io.FileInputStream
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.jsoup.Jsoup
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import splitties.alertdialog.appcompat.messageResource
import timber.log.Timber

/**
 * Handles back presses and image-quality results itself. MainActivity routes back presses here
 * only between onResume and onPause, while it holds this fragment as its onBackPressedListener.
 */
@Suppress("DEPRECATION")
class NewMessageFragment : ArgumentRequestCoreFragment(),
    IOnBackPressedListener,
    IOnImageQualitySelected,
    KoinComponent {

    /**
     * Every use goes through a safe call, so a view update is skipped whenever this yields null.
     */
    private val binding by viewBinding(FragmentNewMessageBinding::bind)
    /**
     * Attached to accountsRecycler near the end of fillData and toggled between expanded and
     * hidden by the account row.
     */
    private var bottomSheet: BottomSheetBehavior<RecyclerView>? = null
    private var draftRequest: CoreRequest? = null
    /**
     * The record being edited. It is created or loaded in setupViews, reused and rewritten by each
     * updateEmail, replaced by the record a successful draft save returns, and null until one of
     * these runs.
     */
    private var email: Email? = null
    /**
     * Set by onImageQualitySelected. onResume then rescales the image attachments and clears this
     * flag.
     */
    private var imageQualitySelected = false
    /**
     * Set when an image attachment is added. The next onResume opens the quality picker and clears
     * this flag.
     */
    private var imagesAdded = false
    /**
     * Set by the autosave timer when it saves a record that was not in the drafts folder.
     * onBackPressed then still asks about the draft, even though the record now sits in drafts.
     */
    private var isNewAutosave = false
    /**
     * Becomes true after a successful send, after a user-started draft save succeeds, or after
     * either fails with UNKNOWN. From then on back presses return true without a dialog, and
     * onDestroyView leaves the record where it is.
     */
    private var messageProcessed = false
    /**
     * Taken from the host context in onAttach and cleared in onDetach, so callbacks that arrive
     * later go nowhere.
     */
    internal var onNewMessageResultListener: IOnNewMessageResultListener? = null
    /**
     * Starts as the active account in onCreate and changes on account or alias picks. Sending,
     * saving and updateEmail dereference it with !!, so it must be non-null by then.
     */
    internal var selectedAccount: Account? = null
    /**
     * Null unless an alias was picked; picking a plain account resets it.
     */
    private var selectedAlias: Alias? = null
    private var sendRequest: CoreRequest? = null
    private var type: NewEmail? = null
    /**
     * Replaced in each onResume; its callbacks are cleared in onPause and onBackPressed, which
     * stops the autosave loop.
     */
    private var handler = Handler()
    /**
     * UNDEFINED maps to scale 1, meaning images are kept at their size.
     */
    private var imageQuality: ImageQuality = ImageQuality.UNDEFINED
    private val attachmentsAdapter = NewAttachmentAdapter(ArrayList())
    /**
     * Recipient snapshots filled from the layouts in onPause and by fillData's merge, then turned
     * into contact views by setupContactViews.
     */
    private val toContactsList = ArrayList<Contact>()
    private val ccContactsList = ArrayList<Contact>()
    private val bccContactsList = ArrayList<Contact>()
    /**
     * Suggestion lists for the three recipient fields; fillData wires their click listeners.
     */
    private val toAdapter = ContactAdapter()
    private val bccAdapter = ContactAdapter()
    private val ccAdapter = ContactAdapter()
    private val mailService: MailService by inject()
    private val dbService: DatabaseService by inject()
    /**
     * Holds the email-loading subscriptions and is disposed in onDetach. A disposed
     * CompositeDisposable also disposes anything added to it later.
     */
    private var disposable = CompositeDisposable()
    /**
     * Contact searches that are running, so cancelContactRequests can pause them all.
     */
    private val contactRequests = ArrayList<DbContactSearchRequest>()
    /**
     * Atomic flag set just before a send request starts and cleared on reCAPTCHA, success, failure
     * or a failed validity check. It blocks the menu send, the autosave and the silent draft save
     * on back press.
     */
    private var _sendingInProcess = AtomicBoolean(false)
    private var sendingInProcess: Boolean
        get() = _sendingInProcess.get()
        set(value) = _sendingInProcess.set(value)

    /**
     * Any value that is not a NewEmail becomes Empty.
     */
    override fun extractArguments(arguments: Bundle) {
        type = arguments.getSerializable(ARG_TYPE).let {
            if (it is NewEmail) it
            else null
        } ?: NewEmail.Empty()
    }

    override fun getLayoutId() = R.layout.fragment_new_message

    override fun getTitle() = getString(R.string.new_message)

    override fun getGemiusScreenID() = "new_message"

    /**
     * The record is saved before its id is read, so the stored id refers to what was just saved.
     * Only STATE_TYPE is read back, by setupViews.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(STATE_TYPE, type)
        email?.save()
        email?.id?.let {
            outState.putLong(STATE_EMAIL_ID, it)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Resolves type from arguments first, then from saved state, then falls back to Empty with a
     * warning. If the fragment kept its record through a view teardown, because onDestroyView
     * stored it, the views are only refilled.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        type = type ?: savedInstanceState?.let { state ->
            state.getSerializable(STATE_TYPE).let {
                if (it is NewEmail) it
                else null
            } ?: NewEmail.Empty()
        } ?: run {
            Timber.w("Email type and instance state is missing")
            NewEmail.Empty()
        }
        if (email == null) {
            val newType = type
            // Stays visible until the record is ready; the asynchronous branches hide it in their
            // own callbacks.
            binding?.progressView?.visibility = View.VISIBLE
            when (newType) {
                is NewEmail.Empty -> {
                    // The adapter may already hold files picked before the view was built, so they
                    // go into the record too.
                    val email = Email().apply {
                        subject = newType.subject
                        content = newType.content
                        // The address may hold several, comma-separated, as a mailto link gives them.
                        newType.address?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { address ->
                            to.add((Contact.getContact(address) ?: Contact()).apply {
                                emailAddress = address
                                initSearchHelper()
                            })
                        }
                        hasAttachment = attachmentsAdapter.attachmentList.isNotEmpty()
                        attachments.addAll(attachmentsAdapter.attachmentList)
                    }
                    // Stored synchronously so the record exists before fillData and before any
                    // autosave.
                    dbService.saveEmailSync(listOf(email))
                    this.email = email
                    fillData()
                    binding?.progressView?.visibility = View.GONE
                }
                is NewEmail.Reply,
                is NewEmail.ReplyAll,
                is NewEmail.Forward -> {
                    // Loads the source message. The map step builds a separate reply or forward
                    // record from it, and the views are filled on the main thread. On error only
                    // the progress view is hidden and email stays null.
                    dbService.loadEmail((newType as EmailSource).emailID)
                        .map { source ->
                            email = setupEmail(newType, source)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            fillData()
                            binding?.progressView?.visibility = View.GONE
                        }, {
                            Timber.e(InternalLog("EmailLoadingError"))
                            binding?.progressView?.visibility = View.GONE
                        })
                        .addTo(disposable)
                }
                is NewEmail.Draft -> {
                    // Uses the active account rather than selectedAccount. Each emission replaces
                    // the record and refills the views, and the progress view is hidden only once
                    // a result has allDataLoaded.
                    mailService.getMessageDetail(
                        newType.savedID,
                        Account.getActiveAccount()!!,
                        true
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            email = result
                            fillData()
                            if (result.allDataLoaded) {
                                binding?.progressView?.visibility = View.GONE
                            }
                        }, {
                            Timber.w("Error while getting draft email update")
                            binding?.progressView?.visibility = View.GONE
                        })
                        .addTo(disposable)
                }
                else -> Timber.e("New email type is missing")
            }
        } else {
            fillData()
        }
    }

    /**
     * Only records the choice here; the next onResume applies it to the image attachments.
     */
    override fun onImageQualitySelected(imageQuality: ImageQuality) {
        this.imageQuality = imageQuality
        imageQualitySelected = true
        trackQualitySelectedEvent(imageQuality)
    }

    /**
     * Stops autosaving first. If the message is not yet processed and is not a draft, or was first
     * saved by autosave, a dialog asks whether to keep it: No removes the draft through the
     * listener and finishes MainActivity's back work, Yes runs a user draft save. A record already
     * in drafts is saved silently, unless a send is running, in which case true returns at once.
     * The method returns false after the dialog or the silent save, and true once the message is
     * processed.
     */
    override fun onBackPressed(): Boolean {
        handler.removeCallbacksAndMessages(null)
        draftRequest?.pause()
        if (!messageProcessed) {
            if (email?.folder?.isDrafts != true || isNewAutosave) {
                context?.let { context ->
                    val builder = AlertDialog.Builder(context)
                    builder.messageResource = R.string.drafts_decision
                    builder.setNegativeButton(R.string.no) { dialog, _ ->
                        if (!isDetached) {
                            dialog.dismiss()
                            email?.let { draftEmail ->
                                onNewMessageResultListener?.onDraftRemove(
                                    DestroyMessagesRequest(
                                        selectedAccount!!,
                                        listOf(draftEmail),
                                        DraftDeleteListener()
                                    )
                                )
                            }
                            activity?.let {
                                (it as MainActivity).doOnBackPressedWork()
                            }
                        }
                    }
                    builder.setNeutralButton(R.string.cancel, NeutralButtonListener(builder, this@NewMessageFragment))
                    builder.setPositiveButton(R.string.yes) { dialog, _ ->
                        saveDraft(false, null)
                        dialog.dismiss()
                    }
                    builder.create()?.show()
                }
            } else {
                if (sendingInProcess) {
                    return true
                }
                saveDraft(false, null)
            }
            return false
        }
        return true
    }

    /**
     * The host must implement IOnNewMessageResultListener, or this cast throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onNewMessageResultListener = context as IOnNewMessageResultListener
    }

    /**
     * Pauses the draft request, drops the listener and cancels pending loads, so no callback
     * touches this fragment after it is detached.
     */
    override fun onDetach() {
        super.onDetach()
        draftRequest?.pause()
        onNewMessageResultListener = null
        disposable.dispose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixed here before the views exist, because fillData and updateEmail read it.
        selectedAccount = Account.getActiveAccount()
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Captures the current field values into a drafts-folder email, so the state outlives the
        // view; a message already sent, queued or saved stays where it is. selectedAccount and its
        // drafts folder must both be non-null.
        if (!messageProcessed) email = updateEmail(InboxFolder.drafts(selectedAccount!!)!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.new_message_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignores the send item while a send runs; the keyboard is hidden before the fields are
        // read.
        return if (item.itemId == R.id.sendMessage && !sendingInProcess) {
            ViewUtil.hideSoftKeyboard(view?.findFocus())
            sendEmail(null)
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Registers this fragment for back presses and starts the autosave loop. The first save runs
     * after SAVE_INTERVAL (60,000 ms), and every run posts the next one, even when a send in
     * progress makes it skip the save. A missing record is created empty and marked as a new
     * autosave.
     */
    override fun onResume() {
        super.onResume()
        (context as MainActivity).onBackPressedListener = this
        handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (!sendingInProcess) {
                    if (email == null) {
                        email = Email()
                        isNewAutosave = true
                    } else {
                        if (email?.folder?.isDrafts != true) {
                            isNewAutosave = true
                        }
                    }
                    saveDraft(true, null)
                }
                handler.postDelayed(this, SAVE_INTERVAL)
            }
        }, SAVE_INTERVAL)
        // Images added while the fragment was away from the foreground bring up the quality picker
        // once.
        if (imagesAdded) {
            (activity as MainActivity).viewImageQualityFragment(this)
        }
        if (imageQualitySelected) {
            for (attachment in attachmentsAdapter.attachmentList) {
                // Only image attachments are rescaled
                if (attachment.type != Attachment.TYPE_IMAGE) continue
                // Rescales relative to the scale already applied. For example, an image stored at
                // MEDIUM (0.5) and switched to LOW (0.25) gets 0.25 / 0.5 = 0.5, so it is halved
                // again in place, and its scale becomes 0.25.
                val resultScale = when (imageQuality) {
                    ImageQuality.LOW -> 0.25f
                    ImageQuality.MEDIUM -> 0.5f
                    ImageQuality.HIGH -> 0.75f
                    else -> 1f
                }
                val imageFile = File(attachment.path)
                // An equal scale skips the file, so picking the same quality twice does not shrink
                // it again.
                if (attachment.scale == resultScale) continue
                val relativeScale = resultScale / attachment.scale
                FileUtils.scaleImage(imageFile, relativeScale)
                attachment.scale = resultScale
                // Size is read again from the rewritten file, because the 25 MiB checks in
                // baseOnFileSelected add up these sizes.
                attachment.size = imageFile.length()
            }
            attachmentsAdapter.notifyDataSetChanged()
        }
        // Both flags are cleared on every resume, so each batch of added images brings up the
        // picker only once.
        imageQualitySelected = false
        imagesAdded = false
        binding?.toContacts?.onResume()
        binding?.bcContacts?.onResume()
        binding?.ccContacts?.onResume()
    }

    /**
     * Stops searches, then copies the recipients from the layouts into the lists before the
     * layouts pause, so fillData can rebuild them. It also stops autosave and unregisters the back
     * listener.
     */
    override fun onPause() {
        cancelContactRequests()
        toContactsList.clear()
        bccContactsList.clear()
        ccContactsList.clear()
        binding?.run {
            toContactsList.addAll(toContacts.allContacts)
            bccContactsList.addAll(bcContacts.allContacts)
            ccContactsList.addAll(ccContacts.allContacts)
            toContacts.onPause()
            bcContacts.onPause()
            ccContacts.onPause()
        }
        handler.removeCallbacksAndMessages(null)
        (context as MainActivity).onBackPressedListener = null
        super.onPause()
    }

    /**
     * Tracked before it starts, so cancelContactRequests can pause it.
     */
    fun runContactRequest(request: DbContactSearchRequest) {
        contactRequests.add(request)
        request.start()
    }

    /**
     * Pauses every tracked search, forgets them, and hides the three search progress indicators.
     */
    fun cancelContactRequests() {
        contactRequests.forEach { it.pause() }
        contactRequests.clear()
        binding?.run {
            toProgress.visibility = View.GONE
            ccProgress.visibility = View.GONE
            bccProgress.visibility = View.GONE
        }
    }

    fun baseOnFileSelected(uri: Uri, context: Context) {
        try {
            val contentResolver: ContentResolver = context.contentResolver
            val returnCursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            val file: File

            // With no cursor, the uri is read as a plain file path, and its last path segment
            // becomes the file name. The cursor is closed also when the copy throws.
            try {
                // For example, a uri with path /storage/x/photo.jpg yields the name photo.jpg.
                if (returnCursor == null && uri.path != null) {
                    val fileName: String = uri.path!!
                        .substring(uri.path!!.lastIndexOf("/") + 1)
                    file = FileUtils.writeStreamToFile(context, fileName, FileInputStream(File(uri.path!!)))
                } else {
                    file = FileUtils.writeStreamToFile(context, FileUtils.getUriName(context, uri),
                        context.contentResolver.openInputStream(uri)!!)
                }
            } finally {
                returnCursor?.close()
            }
            val attachment = Attachment()
            attachment.path = file.absolutePath
            attachment.size = file.length()
            attachment.name = file.name
            val mimeType: String? = FileUtils.getMimeType(file.absolutePath)
            attachment.mime = mimeType ?: contentResolver.getType(uri)
                    ?: "*/*"
            attachment.type = Attachment.mapMimeType(mimeType)
            if (attachment.type == Attachment.TYPE_IMAGE) {
                imagesAdded = true
            }
            // UNDEFINED and any other value keep scale 1, so the image is not touched.
            val scale = when (imageQuality) {
                ImageQuality.LOW -> 0.25f
                ImageQuality.MEDIUM -> 0.5f
                ImageQuality.HIGH -> 0.75f
                else -> 1f
            }
            if (attachment.type == Attachment.TYPE_IMAGE) {
                imagesAdded = true
                if (scale < 1f) {
                    FileUtils.scaleImage(file, scale)
                }
            }
            // Recorded for every file type; onResume rescales only images.
            attachment.scale = scale
            attachment.size = file.length()
            // Single attachments and the total are both limited to 25 MB
            if (attachment.size!! < 25L * 1024 * 1024 && attachment.size!! + totalAttchSize() < 25L * 1024 * 1024) {
                attachmentsAdapter.attachmentList.add(attachment)
                attachmentsAdapter.notifyDataSetChanged()
            } else {
                file.delete()
                view?.also {
                    ViewUtil.showSnackBar(it, getString(R.string.warning_attachment_max_size))
                }
            }
        } catch (t: Throwable) {
            Timber.e(t)
            Timber.w(InternalLog("FileLoadingError", t.toString(), selectedAccount))
            view?.also {
                ViewUtil.showSnackBar(it, getString(R.string.error_adding_files))
            }
        }
    }

    /**
     * Builds a new record rather than editing the source. Reply addresses the sender; reply-all
     * adds the sender unless it is the account's own address, then the source's To, Cc and Bcc;
     * forward copies the attachments. A quoted header and body are added only when the source has
     * a received date, and the record is stored synchronously.
     */
    private fun setupEmail(type: EmailSource, source: Email): Email {
        val email = Email()
        when (type) {
            is NewEmail.Reply -> {
                // A null subject becomes "Re: " alone; a subject already starting with the prefix
                // is kept as it is.
                email.subject = source.subject?.let {
                    if (!hasSubjectPrefix(
                            "Re: ",
                            it
                        )
                    )
                        "Re: " + it else it
                } ?: "Re: "
                if (source.sender != null && email.to.isEmpty()) {
                    email.to.add(source.sender!!)
                }
            }
            is NewEmail.ReplyAll -> {
                email.subject = source.subject?.let {
                    if (!hasSubjectPrefix(
                            "Re: ",
                            it
                        )
                    )
                        "Re: " + it else it
                } ?: "Re: "
                // Case-insensitive comparison, so a reply-all to one's own message does not
                // address oneself through the sender.
                if (source.sender != null
                    && source.account?.email.equals(source.sender!!.emailAddress, true).not()
                ) {
                    email.to.add(source.sender!!)
                }
                email.to.addAll(source.to)
                email.cc = source.cc
                email.bcc = source.bcc
            }
            is NewEmail.Forward -> {
                email.subject = source.subject?.let {
                    if (!hasSubjectPrefix(
                            "Fwd: ",
                            it
                        )
                    )
                        "Fwd: " + it else it
                } ?: "Fwd: "
                email.attachments =
                    source.copyAttachments().toMutableList() // Copy attachments for saving as new email
            }
        }
        // buildText dereferences receivedDate with !!, so this check must come first.
        if (source.receivedDate != null) {
            email.content = buildText(source)
        }
        email.account = source.account
        email.allDataLoaded = source.allDataLoaded
        email.seen = source.seen
        email.initSearchHelper()
        dbService.saveEmailSync(listOf(email))
        return email
    }

    /**
     * Rewrites the current record, or a new one, from the views and puts it in the given folder.
     * The body becomes HTML with one paragraph per line, and the preview becomes plain text on one
     * line. Recipients and attachments are replaced, not merged, and the record is stored
     * synchronously before it is returned.
     */
    private fun updateEmail(folder: InboxFolder): Email {
        val email = email ?: Email()
        email.folder = folder
        email.subject = binding?.subjectEdt?.text.toString()
        email.account = selectedAccount
        email.content =
            HtmlCompat.toHtml(binding?.messageBody?.text as? Spanned ?: SpannedString(""),
                HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL)
        // For example, HTML for "Hi" and "there  all" on two lines yields the preview "Hi there
        // all".
        email.preview = Jsoup.parse(email.content!!).text().replace("\n", " ").replace("\r", " ")
            .trim().replace(Regex("\\s{2,}"), " ")
        // Throws if no account is selected. A missing sender contact is created from the account
        // address and saved, with the account's personal name if it is not blank.
        var sender =
            Contact.getContact(selectedAccount?.email!!)
        if (sender == null) {
            sender = Contact().apply {
                emailAddress = selectedAccount?.email
                if (selectedAccount?.personal?.isNotBlank() == true) {
                    setPersonal(selectedAccount?.personal, PersonalPriority.MAILBOX_CONTACTS)
                }
            }
            sender.save()
        }
        email.sender = sender
        email.seen = true
        email.receivedDate = System.currentTimeMillis()
        email.hasAttachment = attachmentsAdapter.attachmentList.isNotEmpty()
        email.attachments.clear()
        email.attachments.addAll(attachmentsAdapter.attachmentList)
        val bccContacts = binding?.bcContacts?.allContacts
        val ccContacts = binding?.ccContacts?.allContacts
        val toContacts = binding?.toContacts?.allContacts
        email.to.clear()
        toContacts?.forEach { email.to.add(it) }
        email.cc.clear()
        ccContacts?.forEach { email.cc.add(it) }
        email.bcc.clear()
        bccContacts?.forEach { email.bcc.add(it) }
        dbService.saveEmailSync(listOf(email))
        return email
    }

    /**
     * Fills the views from email and type and installs their listeners. It runs after each load,
     * on each draft emission and each time the view is rebuilt. Recipients are merged into the
     * three lists by type, then turned into contact views, and the account picker and focus are
     * set up last.
     */
    private fun fillData() {
        binding?.progressView?.setOnClickListener {
            // Consumes clicks so they don't reach the views below the progress overlay
        }
        binding?.attachmentsRecycler?.adapter = attachmentsAdapter
        val otherAccountsToDisplay = mutableListOf<Any>()
        binding?.subjectEdt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The subject is bold only while it has text.
                if (s.isNullOrEmpty()) {
                    binding?.subjectEdt?.setTypeface(null, Typeface.NORMAL)
                } else {
                    binding?.subjectEdt?.setTypeface(binding?.subjectEdt?.typeface, Typeface.BOLD)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        binding?.toRecycler?.visibility = View.GONE
        binding?.bccRecycler?.visibility = View.GONE
        binding?.ccRecycler?.visibility = View.GONE
        binding?.subjectEdt?.setText(email?.subject)
        email?.content?.let {
            binding?.messageBody?.setText(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }
        // The lists may already hold the snapshot from onPause. The merges skip contacts already
        // present and the account's own address; Reply adds only when the list is empty, and Draft
        // replaces each list with its distinct entries.
        when (type) {
            is NewEmail.Reply -> {
                email?.to?.firstOrNull()?.let { sender ->
                    if (toContactsList.isEmpty()) {
                        toContactsList.add(sender)
                    }
                }
            }
            is NewEmail.ReplyAll -> {
                email?.subject?.let { binding?.subjectEdt?.setText(it) }
                email?.to?.forEach { recipient ->
                    if (email?.account?.email.equals(recipient.emailAddress, true).not()
                        && toContactsList.contains(recipient).not()
                    ) {
                        toContactsList.add(recipient)
                    }
                }
                email?.cc?.forEach { recipient ->
                    if (email?.account?.email.equals(recipient.emailAddress, true).not()
                        && ccContactsList.contains(recipient).not()
                    ) {
                        ccContactsList.add(recipient)
                    }
                }
                email?.bcc?.forEach { recipient ->
                    if (email?.account?.email.equals(recipient.emailAddress, true).not()
                        && bccContactsList.contains(recipient).not()
                    ) {
                        bccContactsList.add(recipient)
                    }
                }
            }
            is NewEmail.Forward -> {
                // Forwarded messages start without recipients
            }
            is NewEmail.Empty -> {
                email?.to?.forEach { recipient ->
                    if (email?.account?.email.equals(recipient.emailAddress, true).not()
                        && toContactsList.contains(recipient).not()
                    ) {
                        toContactsList.add(recipient)
                    }
                }
            }
            is NewEmail.Draft -> {
                email?.to?.let {
                    toContactsList.clear()
                    // toSet drops duplicate contacts and keeps their first-seen order.
                    toContactsList.addAll(it.toSet())
                }
                email?.cc?.let {
                    ccContactsList.clear()
                    ccContactsList.addAll(it.toSet())
                }
                email?.bcc?.let {
                    bccContactsList.clear()
                    bccContactsList.addAll(it.toSet())
                }
            }
            else -> Timber.e("New email type is missing")
        }
        setupContactViews()
        // Replaces the adapter's list with the record's attachments, which is why the Empty branch
        // of setupViews copies the adapter list into the record first.
        email?.attachments?.let { attachments ->
            attachmentsAdapter.attachmentList.clear()
            attachmentsAdapter.attachmentList.addAll(attachments)
            attachmentsAdapter.notifyDataSetChanged()
        }
        // The signature goes above the existing text only for records outside drafts.
        // onDestroyView moves the record to drafts, so a rebuilt view does not add a second
        // signature. For example, the signature "Regards" gives "\n\nRegards\n" followed by the
        // current body.
        if (selectedAccount!!.autoSignature && ((email?.folder == null) || (email?.folder?.isDrafts == false))) {
            val signature = "\n\n" + selectedAccount!!.signature + "\n"
            binding?.messageBody?.setText(
                "$signature${
                    binding?.messageBody?.text
                }"
            )
        }
        // A tapped suggestion fills the field's current entry only when the layout already has
        // contact views.
        bccAdapter.setOnContactClickedListener(object : IOnContactClickedListener {
            override fun onContactClicked(contact: Contact) {
                binding?.let {
                    if (it.bcContacts.hasSubViews()) {
                        it.bcContacts.setNewContact(contact)
                    }
                }
            }
        })
        ccAdapter.setOnContactClickedListener(object : IOnContactClickedListener {
            override fun onContactClicked(contact: Contact) {
                binding?.let {
                    if (it.ccContacts.hasSubViews()) {
                        it.ccContacts.setNewContact(contact)
                    }
                }
            }
        })
        toAdapter.setOnContactClickedListener(object : IOnContactClickedListener {
            override fun onContactClicked(contact: Contact) {
                binding?.let {
                    if (it.toContacts.hasSubViews()) {
                        it.toContacts.setNewContact(contact)
                    }
                }
            }
        })
        binding?.run {
            toRecycler.adapter = toAdapter
            bccRecycler.adapter = bccAdapter
            ccRecycler.adapter = ccAdapter
        }

        // Each account is followed by its aliases. One account without aliases gives size 1, so
        // the picker is disabled; one account with one alias gives size 2, so it opens.
        Account.getAccounts()?.forEach { acc ->
            otherAccountsToDisplay.add(acc)
            otherAccountsToDisplay.addAll(Alias.getForAccount(acc.email.toString()))
        }
        binding?.accountTxt?.text = selectedAccount?.email
        if (otherAccountsToDisplay.size == 1) {
            binding?.arrowIcon?.visibility = View.GONE
            binding?.accountWrapper?.setOnClickListener(null)
        } else {
            binding?.arrowIcon?.visibility = View.VISIBLE
            binding?.accountWrapper?.setOnClickListener {
                if (bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            binding?.accountsRecycler?.adapter = InboxAdapter(
                otherAccountsToDisplay,
                R.layout.simple_inbox_layout,
                R.layout.alias_item, object : IOnAccountInteractionListener {
                    // Picking a plain account clears the alias, so the message is sent from the
                    // account itself.
                    override fun onAccountClicked(account: Account) {
                        selectedAccount = account
                        selectedAlias = null
                        binding?.accountTxt?.text = account.email
                        bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                    }

                    override fun onAccountDeleted(account: Account) {

                    }
                }, object : IOnAliasInteractionListener {
                    // Also switches to the account that owns the alias, when one is found.
                    override fun onAliasClicked(alias: Alias) {
                        binding?.accountTxt?.text = alias.alias
                        bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                        selectedAlias = alias
                        Account.getFromAlias(alias)?.let {
                            selectedAccount = it
                        }
                    }
                }
            )
        }
        // Shows or hides the Cc and Bcc fields and turns the arrow to match.
        binding?.otherRecipientsDropdown?.setOnClickListener {
            binding?.let {
                if (it.otherContactWrapper.visibility == View.VISIBLE) {
                    it.otherRecipientsDropdown.rotation = 90f
                    it.otherContactWrapper.visibility = View.GONE
                } else {
                    it.otherRecipientsDropdown.rotation = -90f
                    it.otherContactWrapper.visibility = View.VISIBLE
                }
            }
        }
        // Set after the click handlers that use it; they read it only when clicked.
        bottomSheet = binding?.let { BottomSheetBehavior.from(it.accountsRecycler) }
        // MainActivity opens file picking with a listener that holds this fragment.
        binding?.addAttach?.setOnClickListener {
            (activity as MainActivity).getFile(NewMessageFragmentFileSelectedListener(this@NewMessageFragment))
        }
        binding?.apply {
            // Draft focuses the subject, Forward and Empty open the first empty To field, and
            // replies put the cursor at the start of the body after 100 ms and scroll to the top
            // after 300 ms.
            when (type) {
                is NewEmail.Draft -> {
                    subjectEdt.requestFocus()
                    ViewUtil.showSoftKeyboard(subjectEdt)
                }
                is NewEmail.Forward, is NewEmail.Empty -> {
                    toContacts.lastViewWithoutContact?.onResume()
                    toContacts.lastViewWithoutContact?.toggleEditText()
                }
                else -> {
                    this.messageBody.postDelayed({
                        messageBody.requestFocus()
                        ViewUtil.showSoftKeyboard(messageBody)
                        messageBody.setSelection(0)
                    }, 100)
                    this.scrollView.postDelayed({
                        this.scrollView.scrollTo(0, 0)
                    }, 300)
                }
            }
        }
    }

    /**
     * Clears the three layouts, then adds one filled view for each listed contact and one empty
     * view for typing, in the order To, Bcc, Cc. Only the empty To view decides whether to show
     * its add button, and it is hidden for Empty and Forward.
     */
    private fun setupContactViews() {
        binding?.apply {
            toContacts.resetContacts()
            ccContacts.resetContacts()
            bcContacts.resetContacts()
            toContactsList.forEach {
                setupEmptyContactView(
                    toContacts, toRecycler, toProgress, toSwitcher
                ).apply {
                    setNewContact(it, false)
                    toContacts.addContactView(this)
                }
            }
            // Add an empty contact view for the user to type into.
            setupEmptyContactView(
                toContacts, toRecycler, toProgress, toSwitcher
            ).apply {
                setDisplayAddButton(type !is NewEmail.Empty && type !is NewEmail.Forward)
                toContacts.addContactView(this)
            }
            bccContactsList.forEach {
                setupEmptyContactView(
                    bcContacts, bccRecycler, bccProgress, bccSwitcher
                ).apply {
                    setNewContact(it, false)
                    bcContacts.addContactView(this)
                }
            }
            setupEmptyContactView(
                bcContacts, bccRecycler, bccProgress, bccSwitcher
            ).apply {
                bcContacts.addContactView(this)
            }
            ccContactsList.forEach {
                setupEmptyContactView(
                    ccContacts, ccRecycler, ccProgress, ccSwitcher
                ).apply {
                    setNewContact(it, false)
                    ccContacts.addContactView(this)
                }
            }
            setupEmptyContactView(
                ccContacts, ccRecycler, ccProgress, ccSwitcher
            ).apply {
                ccContacts.addContactView(this)
            }
        }
    }

    /**
     * Each view gets its own listener, bound to the layout, suggestion list, progress view and
     * switcher of its field.
     */
    private fun setupEmptyContactView(
        parent: AddContactsLayout,
        recycler: RecyclerView,
        progressView: View,
        switcher: ViewSwitcher,
    ): AddContactView {
        return AddContactView(requireContext()).apply {
            setOnContactChangedListener(
                EmptyContactChangedListener(parent, recycler, progressView, this@NewMessageFragment, switcher)
            )
        }
    }

    private fun checkEmailValidity(newEmail: Email): Boolean {
        // Recipients are read from the stored record, which updateEmail has just saved. With none,
        // NO_RECIPIENT is reported and sending stops.
        ContactEmail.getContactsForEmail(newEmail).let { contacts ->
            if (contacts.isNullOrEmpty()) {
                onNewMessageResultListener?.onSendingFailure(EmailSendError.NO_RECIPIENT)
                return false
            }
        }
        if (newEmail.subject.isNullOrBlank()) {
            onNewMessageResultListener?.onSendingFailure(EmailSendError.NO_SUBJECT)
            return true
        } else if (newEmail.content.isNullOrBlank()) {
            onNewMessageResultListener?.onSendingFailure(EmailSendError.NO_CONTENT)
            return true
        }
        return true
    }

    private fun showRecaptcha(token: String, retryFunction: (String) -> Unit) {
        // An empty token counts as failed verification, and the retry is not run.
        SafetyNet.getClient(context as MainActivity)
            .verifyWithRecaptcha(token)
            .addOnSuccessListener(RecaptchaResponseHandler(retryFunction, this))
            .addOnFailureListener { e ->
                if (e is ApiException) {
                    Timber.e(e)
                }
                view?.also {
                    ViewUtil.showSnackBar(it, getString(R.string.verification_failed))
                }
            }
    }

    /**
     * Returns quietly without network. It needs the account's to-send folder; if that folder is
     * missing, it shows a warning and logs the error. Otherwise it marks a send in progress, moves
     * the updated record into to-send, checks it, and runs a SendEmailRequest.
     */
    fun sendEmail(recToken: String? = null) {
        if (!isNetworkAvailable()) return
        val folder = InboxFolder.toSend(selectedAccount!!)
        if (folder != null) {
            sendingInProcess = true
            // Removes the keyboard's composing state from the body before its text is read.
            binding?.messageBody?.clearComposingText()
            val newEmail = updateEmail(folder)
            val listener = object : IOnEmailSendInteractionListener {
                // Clears the flag so the user can act again, then shows the challenge;
                // SendEmailRecaptchaCallback gets the retry.
                override fun onRecaptchaNeeded(token: String, email: Email) {
                    sendingInProcess = false
                    showRecaptcha(token, SendEmailRecaptchaCallback(this@NewMessageFragment))
                }

                // Marks the message processed, then runs a DestroyMessagesRequest for the returned
                // record.
                override fun onSuccess(email: Email) {
                    messageProcessed = true
                    sendingInProcess = false
                    runRequest(
                        DestroyMessagesRequest(
                            selectedAccount!!,
                            listOf(email),
                            SendEmailMessagesListener(this@NewMessageFragment)
                        )
                    )
                }

                override fun onFail(error: EmailSendError, email: Email) {
                    sendingInProcess = false
                    // Only UNKNOWN marks the message processed; after other errors, back still
                    // asks about the draft.
                    if (error == EmailSendError.UNKNOWN) {
                        messageProcessed = true
                    }
                    onNewMessageResultListener?.onSendingFailure(error)
                }

                override fun onStarted() {
                    onNewMessageResultListener?.onSendingStarted()
                }

                override fun removeFromDrafts(destroyMessagesRequest: DestroyMessagesRequest) {

                }
            }
            if (checkEmailValidity(newEmail)) {
                // For Draft and Empty, the current record is passed, which is the same object
                // updateEmail just rewrote; replies and forwards pass a fresh Email in that place.
                val request = when (type) {
                    is NewEmail.Draft,
                    is NewEmail.Empty -> {
                        SendEmailRequest(
                            context,
                            selectedAccount!!,
                            selectedAlias, email!!, newEmail, listener, recToken
                        )
                    }
                    else -> {
                        SendEmailRequest(
                            context,
                            selectedAccount!!,
                            selectedAlias, Email(), newEmail, listener, recToken
                        )
                    }
                }
                sendRequest = request
                runRequest(request)
            } else {
                // The send is dropped, and the rewritten record stays current.
                sendingInProcess = false
                email = newEmail
            }
        } else {
            view?.run {
                ViewUtil.showSnackBar(this, getString(R.string.warning_client_error))
            }
            Timber.e(
                InternalLog(
                    "DraftsOperationError", "toSend folder is null in save draft attempt",
                    selectedAccount
                )
            )
        }
    }

    /**
     * Returns quietly without network. The record is moved into the account's drafts folder, which
     * must exist, and saved through SaveDraftMessageRequest. A save the user started also clears
     * the composing state and shows the progress view; an autosave does neither.
     */
    fun saveDraft(autoSave: Boolean, recToken: String? = null) {
        if (!isNetworkAvailable()) return
        if (!autoSave) {
            binding?.messageBody?.clearComposingText()
        }
        val newEmail = updateEmail(InboxFolder.drafts(selectedAccount!!)!!)
        email = newEmail
        val saveStarted = if (newEmail != null) {
            if (!autoSave) {
                binding?.progressView?.visibility = View.VISIBLE
            }
            runRequest(
                SaveDraftMessageRequest(
                    context, selectedAccount!!, newEmail, selectedAlias, autoSave, recToken,
                    object : IOnEmailSendInteractionListener {
                        override fun onRecaptchaNeeded(token: String, email: Email) {
                            binding?.progressView?.visibility = View.GONE
                            // The retry keeps the same autosave flag, so a user save stays a user
                            // save.
                            showRecaptcha(token, SaveDraftRecaptchaCallback(this@NewMessageFragment, autoSave))
                        }

                        override fun onSuccess(email: Email) {
                            binding?.progressView?.visibility = View.GONE
                            // A save the user chose marks the message processed, so a later
                            // back press doesn't ask again; after an autosave it still asks.
                            if (!autoSave) {
                                messageProcessed = true
                                onNewMessageResultListener?.onDraftSuccess()
                            }
                            // The record returned by the request replaces the local one for later
                            // saves.
                            this@NewMessageFragment.email = email
                        }

                        override fun onFail(error: EmailSendError, email: Email) {
                            binding?.progressView?.visibility = View.GONE
                            // As on success, a failed autosave leaves the back-press question.
                            if (!autoSave && error == EmailSendError.UNKNOWN) {
                                messageProcessed = true
                            }
                            onNewMessageResultListener?.onDraftFailure(error)
                        }

                        override fun onStarted() {

                        }

                        override fun removeFromDrafts(destroyMessagesRequest: DestroyMessagesRequest) {

                        }
                    }
                )
            )
            Unit
        } else {
            null
        }
        if (saveStarted == null) {
            Timber.e(InternalLog("DraftsOperationError", "Email is null in save draft attempt",
                selectedAccount))
        }
    }

    /**
     * Compares lowercased and trimmed text, so the prefix "Re: " is checked as "re:". For example,
     * "RE: Budget" and "Re:Budget" count as prefixed, but "Budget" does not.
     */
    private fun hasSubjectPrefix(prefix: String, subject: String): Boolean {
        return subject
            .lowercase(Locale.getDefault())
            .trim()
            .startsWith(prefix.lowercase(Locale.getDefault()).trim())
    }

    private fun totalAttchSize(): Long {
        // Attachments without a known size count as zero.
        return attachmentsAdapter.attachmentList.mapNotNull { it.size }.sum()
    }

    /**
     * Fills the resend_mail header with the sender, the addresses of the stored recipients joined
     * as "a@x, b@y", the localized received date and the subject. Newlines become <br> so the
     * header keeps its lines in the HTML body, and the source content follows.
     */
    private fun buildText(email: Email): String {
        val receivedTime = Calendar.getInstance().apply {
            timeInMillis = email.receivedDate!!
        }
        val to: String? = ContactEmail.getContactsForEmail(email)?.mapNotNull {
            it.contact?.emailAddress
        }?.joinToString(", ")
        val from = email.sender?.emailAddress ?: null
        val formattedReceived = StringUtils.getDateStringWithMonth(requireContext(), receivedTime)
        val head = getString(
            R.string.resend_mail, from,
            to, formattedReceived, email.subject ?: "",
        )
        return head.replace("\n", "<br>") + email.content
    }

    private fun trackQualitySelectedEvent(quality: ImageQuality) {
        // Logs the chosen quality's enum name as the "compression" parameter.
        firebaseAnalytics.logEvent("image_compression_selected") {
            param("compression", quality.name)
        }
    }

    companion object {

        const val ARG_TYPE = "type"
        /**
         * Milliseconds between autosaves: 60,000 ms is one minute.
         */
        const val SAVE_INTERVAL = 60000L
        const val STATE_TYPE = "stateType"
        const val STATE_EMAIL_ID = "stateEmailId"

        /**
         * Carries no type argument, so setupViews takes the type from saved state or falls back to
         * Empty.
         */
        fun newInstance() = NewMessageFragment()

        /**
         * Stores the type under ARG_TYPE, which extractArguments reads back.
         */
        fun newInstance(type: NewEmail) = NewMessageFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_TYPE, type)
            }
        }

    }

}
