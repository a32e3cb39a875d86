/*
 * Wraps the mail server and mobile APIs in RxJava streams and merges their results into the local
 * database through DatabaseService. Most remote calls first pass through checkLogin, which logs in
 * again when the stored token is no longer valid, and then through retryOnAuthError, which hands
 * each error to a retry helper that decides whether to resubscribe. Read methods such as
 * getFolders, getMessages and getMessageDetail merge a database stream with a server stream and
 * take at most two emissions, so callers usually see cached data and then the merged server copy.
 * The process* helpers reconcile server models with stored entities, reusing rows whose server ID
 * matches and deleting or replacing the rest. Background saves started inside these streams are
 * added to the shared disposable.
 */
package com.valdelix.economiaemail.service

import android.content.Context
import android.util.Base64
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.db.Attachment
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.EmailLabel
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.enums.EmailSendingStatus
import com.valdelix.economiaemail.enums.PersonalPriority
import com.valdelix.economiaemail.model.EmailDetail
import com.valdelix.economiaemail.model.FirebaseToken
import com.valdelix.economiaemail.model.Folder
import com.valdelix.economiaemail.model.InlineData
import com.valdelix.economiaemail.model.ServerContact
import com.valdelix.economiaemail.model.Settings
import com.valdelix.economiaemail.model.Version
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.model.request.AddLabelBody
import com.valdelix.economiaemail.model.request.DeleteEmailsBody
import com.valdelix.economiaemail.model.request.LoginBody
import com.valdelix.economiaemail.model.request.PatchLabelBody
import com.valdelix.economiaemail.service.api.MailApi
import com.valdelix.economiaemail.service.api.MobileApi
import com.valdelix.economiaemail.util.Event
import com.valdelix.economiaemail.util.FileUtils
import com.valdelix.economiaemail.util.FolderUtil
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import javax.mail.internet.InternetAddress
import okhttp3.ResponseBody
import retrofit2.HttpException
import timber.log.Timber

/**
 * Calls that need a token take it from the Account returned by checkLogin and fall back to an
 * empty string when it is null. Version, token registration, login and login-event calls go to
 * mobileApi without that check.
 */
class MailService(internal val api: MailApi, private val mobileApi: MobileApi, internal val databaseService: DatabaseService, internal val context: Context) {

    /**
     * Holds the subscriptions of fire-and-forget database writes started in doOnSuccess blocks,
     * such as saveEmails and moveEmails, so they are tracked by the service rather than dropped.
     */
    internal val disposable = CompositeDisposable()

    /**
     * Passes the account through untouched when its token is valid or when authentication has
     * already failed, so an account with known bad credentials does not trigger a new login
     * request on every call. Only the remaining case goes to the server.
     */
    private fun checkLogin(account: Account): Single<Account> {
        return if (account.isTokenValid() || account.isAuthFailed) {
            Single.just(account)
        } else {
            login(account)
        }
    }

    /**
     * The !! checks run as soon as login() is called, before any subscription, so an account
     * without email or password throws NullPointerException synchronously out of login, checkLogin
     * and every public method that uses them.
     */
    internal fun login(account: Account): Single<Account> {
        val userName = account.email!!
        val password = account.password!!
        val fcmToken = account.fcmToken
        // doOnError records the failure on the account before the error reaches downstream
        // operators, so retry helpers later in the chain see the updated account state. A
        // successful response is turned back into an Account by LoginAccountUpdater.
        return mobileApi.login(LoginBody(userName, password, fcmToken))
                .doOnError {
                    handleLoginError(account, it)
                }
                .map(LoginAccountUpdater(account))
    }

    /**
     * Only HttpException carries a status code that is handed to the account; any other throwable
     * is just logged and leaves the account unchanged.
     */
    private fun handleLoginError(account: Account, it: Throwable) {
        when (it) {
            is HttpException -> account.onHttpResponseError(it.code())
            else -> Timber.e("Unsupported throwable type returned from login: ${it.localizedMessage}")
        }
    }

    /**
     * The InternetAddress constructor parses the string and validate() checks its syntax; a throw
     * from either step yields false. Catching Throwable means any failure, not only
     * AddressException, counts as an invalid address.
     */
    private fun checkEmailValidity(email: String): Boolean {
        return try {
            InternetAddress(email).validate()
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Imports server contacts into the local contact table. Entries with a blank or syntactically
     * invalid address are skipped; an existing contact with the same address is reused and
     * updated, otherwise a new one is created. retryOnAuthError comes before onErrorComplete, so
     * auth errors are retried first and any remaining failure completes silently, which keeps
     * getAccountData from failing because of contacts.
     */
    private fun getContact(account: Account, apiToken: String): Completable {
        return mobileApi.contacts(apiToken)
                .doOnSuccess{ apiContacts ->
                    apiContacts.forEach { contact ->
                        if (contact.email.isNullOrBlank().not() && checkEmailValidity(contact.email!!)) {
                            (Contact.getContact(contact.email!!) ?: Contact()).apply {
                                // The name is applied with MAILBOX_CONTACTS priority, while names
                                // taken from message headers elsewhere in the class use
                                // MESSAGE_PERSONAL.
                                setPersonal(contact.name, PersonalPriority.MAILBOX_CONTACTS)
                                emailAddress = contact.email
                                initSearchHelper()
                            }.saveWithInbox()
                        }

                    }
                }
                .retryOnAuthError(account)
                .doOnError {
                }
                .ignoreElement()
                .onErrorComplete()
    }

    /**
     * Same error handling as getContact: GetAliasesConsumer processes the response, auth errors
     * are retried, and any remaining error completes the Completable.
     */
    private fun getAliases(account: Account, apiToken: String): Completable {
        return api.aliases(apiToken)
                .doOnSuccess(GetAliasesConsumer(account))
                .retryOnAuthError(account)
                .doOnError {
                }
                .ignoreElement()
                .onErrorComplete()
    }

    /**
     * Refreshes labels as part of getAccountData. processLabels rewrites the database in map and
     * its returned list is discarded by ignoreElement; onErrorComplete turns the Single into a
     * Maybe that is empty on error.
     */
    private fun getLabels(acc: Account, apiToken: String): Completable {
        return api.labels(apiToken)
                .map {
                    processLabels(acc, it)
                }
                .retryOnAuthError(acc)
                .doOnError {
                }
                .onErrorComplete()
                .ignoreElement()
    }

    /**
     * Public variant that returns the rebuilt labels. Any error left after auth retries ends in an
     * empty Maybe rather than an error, so an empty result can mean either failure or no response.
     */
    fun getLabels(acc: Account): Maybe<List<Label>> {
        return checkLogin(acc)
                .flatMap { account ->
                    api.labels(account.apiToken ?: "")
                            .map(GetLabelsProcessMapper(this, account))
                }
                .retryOnAuthError(acc)
                .doOnError {
                }
                .onErrorComplete()
    }

    /**
     * Synchronized on the service so two concurrent label refreshes cannot interleave their
     * delete-and-recreate steps. The account's labels are all deleted and rebuilt from the server
     * list, and email-to-label rows are carried over by server ID.
     */
    @Synchronized
    internal fun processLabels(acc: Account, labels: List<com.valdelix.economiaemail.model.Label>): List<Label> {
        //map local labels to email
        val dbLabels = databaseService.loadLabelsSync(acc)
        // Keyed by server ID; the !! throws if any stored label has no serverID, which aborts the
        // whole refresh.
        val mapEmailLabels = HashMap<String, List<EmailLabel>>()
        dbLabels.forEach { label: Label ->
            mapEmailLabels[label.serverID!!] =  databaseService.getEmailLabels(label)
        }

        // The EmailLabel rows are collected before this delete, so they can be reattached to the
        // recreated labels below.
        databaseService.deleteLabels(dbLabels)
        val newLabels = ArrayList<Label>()
        // A label that exists only on the server is created with no links. A label that exists
        // only locally has been deleted above and its collected rows are never reattached.
        // Example: local {1,2} and server {2,3} leave labels 2 and 3, with only label 2 keeping
        // its emails.
        labels.forEach { label ->
            Label().apply {
                serverID = label.id
                name = label.name
                color = label.color?.toInt()
                account = acc
                save()
                newLabels.add(this)
                // Rows are matched by server ID, so emails stay linked to a label whose ID is
                // unchanged even though its Label entity is new.
                if (mapEmailLabels.containsKey(label.id)) {
                    mapEmailLabels[label.id]?.forEach { emailLabel->
                        emailLabel.labelId = this.serverID
                        emailLabel.save()
                    }
                }

            }
        }
        return newLabels
    }

    /**
     * Emits the stored folders first and then the result of merging them with the server list. A
     * database failure is replaced by an empty list so the zip can still run with server data
     * alone.
     */
    private fun loadFolders(account: Account, apiToken: String): Flowable<ArrayList<InboxFolder>> {
        val loadDatabaseFolders = databaseService.loadFolders(account)
                .doOnError { }
                .onErrorReturn { arrayListOf() }
        val loadApiFolders = api.getFolders(apiToken)
                .retryOnAuthError(account)

        val loadProcessedFolders = Single.zip(
                loadDatabaseFolders,
                loadApiFolders,
                BiFunction { dbData: ArrayList<InboxFolder>, apiData: List<Folder> ->
                    processFolders(dbData, ArrayList(apiData), account, context)
                })
        // mergeDelayError lets the database emission through even if the API call fails, and
        // reports the error afterwards. take(2) caps the stream at the cached list plus the
        // processed list.
        return Flowable.mergeDelayError(loadDatabaseFolders.toFlowable(), loadProcessedFolders.toFlowable())
                .take(2)
    }

    /**
     * The database offset is page * limit; page 2 with limit 10 reads local rows starting at 20.
     */
    private fun loadMessages(folder: InboxFolder, account: Account, page: Int, limit: Int, label: String?): Flowable<List<Email>> {
        // loadLabelsSync runs when loadMessages is called, which is on the caller's thread, before
        // any subscribeOn takes effect.
        val mailLabels = databaseService.loadLabelsSync(account)
        // Cached emails get their labels through LabelMatcher; a database error becomes an empty
        // list so the zip below still runs.
        val loadFromDB = databaseService.loadEmails(folder, page * limit, limit, label)
                .map(LabelMatcher(mailLabels))
                .doOnError { }
                .onErrorReturn { arrayListOf() }
        //folderID is needed to check folder, otherwise we are just finding proper label in all folders
        val folderID = if (label == null) folder.serverID else null
        // Pairs the cached page with the server page. processEmails returns the merged emails as
        // first and, as second, the cached emails from this page that the server page did not
        // contain.
        val loadFromAPI = Single.zip(
                loadFromDB,
                loadMessagesAPI(folderID, account, page, limit,label),
                BiFunction { dbEmails: List<Email>, apiEmails: List<com.valdelix.economiaemail.model.Email> ->
                    processEmails(apiEmails, dbEmails.toMutableList(), folder, account,
                            false, mailLabels)
                }
        ).subscribeOn(Schedulers.io())
                .doOnSuccess {
                    // Saving runs as a separate fire-and-forget subscription whose errors are
                    // ignored, so the merged list is emitted even if the write fails.
                    databaseService.saveEmails(it.first).subscribe({}, {}).addTo(disposable)
                    //we need to delete emails only if we are not searching by label, otherwise we get to delete chunk of mails which do not have this label
                    if (label == null)
                        databaseService.deleteEmailsBackground(it.second)
                }.map {
                    // Only the merged server emails go downstream; the list of unmatched cached
                    // emails is used just for deletion.
                    it.first
                }
        return Flowable.mergeDelayError(loadFromDB.toFlowable(), loadFromAPI.toFlowable())
                .take(2)
    }

    /**
     * Fetches one page for a folder and/or label through EmailsPageLoader. EmailsResponseExtractor
     * turns the response into the email model list, and auth errors trigger a relogin and retry.
     */
    private fun loadMessagesAPI(folderId: String?, account: Account, page: Int, limit: Int, label: String?): Single<List<com.valdelix.economiaemail.model.Email>> {
        return checkLogin(account)
                .flatMap(EmailsPageLoader(folderId, this, label, page, limit))
                .map(EmailsResponseExtractor)
                .retryOnAuthError(account)
    }

    /**
     * Server-side search in one folder. Page and limit are sent as strings, and the last argument
     * lists the fields searched: to, from, subject and body.
     */
    private fun searchMessagesAPI(term: String, folder: InboxFolder, account: Account, page: Int, limit: Int)
            : Single<List<com.valdelix.economiaemail.model.Email>> {
        return checkLogin(account)
                .flatMap {
                    api.getEmails(it.apiToken ?: "", folder.serverID, null, null,
                            null, null, null, page.toString(), limit.toString(), term,
                            "to,from,subject,body")
                }.map(EmailsResponseExtractor)
                .retryOnAuthError(account)
    }

    /**
     * If the database read fails, a blank Email is emitted instead. Its msgId is null, so the
     * detail branch fails with "Email missing ID" after that blank email has already been emitted.
     */
    private fun loadMessage(id: Long, account: Account): Flowable<Email> {
        val email = databaseService.loadEmail(id)
                .doOnError { }
                .onErrorReturn { Email() }

        // The if-expression yields null when there is no msgId, and the elvis turns that into an
        // error Single, so flatMap always receives a Single.
        val detail = email.flatMap {
            // we need to load detail of email to load only whole email which needs an msgID (msgID = server ID of email)
            (if (it.msgId == null) null
            else loadMessageDetailAPI(it.msgId!!, account)
                    .map(DetailWithEmail(it)))
                    ?: Single.error(Exception("Email missing ID"))
        }
        // The server detail is merged into the stored email, and the result is saved in the
        // background with its errors ignored.
        val detailProcessed = detail
                .map {
                    processEmailDetail(it.first, it.second, account)
                }
                .subscribeOn(Schedulers.io())
                .doOnSuccess { databaseService.saveEmails(listOf(it)).subscribe({}, {}).addTo(disposable) }

        // Cached email first, then the fully loaded one. mergeDelayError keeps the cached email
        // even if the detail request fails.
        return Flowable.mergeDelayError(email.toFlowable(), detailProcessed.toFlowable())
                .take(2)
    }

    /**
     * Requests a single message by its server ID; EmailDetailExtractor pulls the detail out of the
     * response.
     */
    private fun loadMessageDetailAPI(id: String, account: Account): Single<EmailDetail> {
        return checkLogin(account)
                .flatMap {
                    api.getEmailDetail(it.apiToken ?: "", id)
                }
                .map(EmailDetailExtractor)
                .retryOnAuthError(account)
    }

    /**
     * Loads folder structure, always in parent-child structure
     * @param account account for which the folders are loaded
     *
     *
     * This method always returns folders which are already saved locally and in same call checks if
     * folders changed on server, if so it returns corrected loaded list again
     */
    fun getFolders(account: Account): Flowable<ArrayList<InboxFolder>> {
        // The logged-in account is used only for its token; loadFolders still receives the
        // original account object, which processFolders attaches to every folder.
        return checkLogin(account).toFlowable()
                .flatMap { acc -> loadFolders(account, acc.apiToken ?: "") }
                .subscribeOn(Schedulers.io())
                .take(2)
    }

    /**
     * Loads message list for specified folder
     * @param folder folder for which the messages are loaded
     * @param offset pagination offset
     * @param limit pagination limit
     * @param label Message list can be filtered with label
     *
     *
     * This method always returns already saved messages and in parallel also loads messages
     * from server
     */
    fun getMessages(folder: InboxFolder, offset: Int, limit: Int, label: String?): Flowable<List<Email>> {
        // A non-positive limit returns an empty list at once, which also keeps the division below
        // from running with zero.
        if (limit <= 0)
            return Flowable.just(arrayListOf())
        // A folder without an account yields an error Flowable and is logged immediately when
        // getMessages is called, not on subscription.
        return folder.account?.let {
            // Offset is split into a page and a remainder. For example, offset 25 with limit 10
            // gives page 2 and skip 5; GetMessagesDropMapper receives the 5.
            val page = offset / limit
            val skip = offset % limit
            // GetMessagesDropMapper is applied to both emissions, the cached page and the merged
            // server page.
            loadMessages(folder, it, page, limit, label).map(GetMessagesDropMapper(skip))
                    .subscribeOn(Schedulers.io())
                    .take(2)
        } ?: Flowable.error<List<Email>>(Exception("Attempt to refresh folder without account")).also { Timber.e("Attempt to refresh folder without account") }
    }

    /**
     * Checks folder on server for unread messages
     * @param folder folder for which the messages will be checked
     *
     *
     * Method returns messages newer than the latest saved one
     */
    fun getUnreadMessages(folder: InboxFolder)
            : Single<List<Email>> {
        // Requests the newest server emails: "50" fills the argument slot that searchMessagesAPI
        // uses for the limit, and the "0" is passed as given.
        return folder.account?.let { account ->
            checkLogin(account)
                    .flatMap {
                        api.getEmails(it.apiToken ?: "", folder.serverID, null, null,
                                null, null, "0", null, "50", null,
                                null)
                    }
                    .flatMap {
                        // EmailsWithUnread pairs the server response with all stored emails of the
                        // folder, which processEmails uses to match by msgId.
                        databaseService.loadEmails(folder).map(EmailsWithUnread(it))
                    }
                    .subscribeOn(Schedulers.io())
                    .map {
                        // isLoadNew is true here, so only emails received strictly after the
                        // newest stored one are kept. With a newest local date of 5000 ms, server
                        // emails at 4000 and 6000 ms yield just the 6000 one.
                        processEmails(it.first, it.second.toMutableList(), folder, account,
                                true, null)
                    }
                    .flatMap {
                        // The Single's value is whatever saveEmails emits, logged by
                        // UnreadSavedLogger; a save failure fails the whole Single.
                        databaseService.saveEmails(it.first)
                                .doOnSuccess(UnreadSavedLogger)
                                .doOnError(UnreadSaveErrorLogger)

                    }
        } ?: Exception("Attempt to get new messages for folder without account").also {
            // With no account, the exception is logged and sent to Crashlytics when the method is
            // called, and the returned Single fails at once.
            Timber.e(it)
            FirebaseCrashlytics.getInstance().recordException(it)
        }.let {
            Single.error(it)
        }
    }

    /**
     * Checks folder on server for new messages
     * @param folder folder for which the messages will be checked
     * @param account account for which the messages will be checked
     *
     *
     * Method returns loaded messages, saves them to the DB and stores the folder update time
     */
    fun getNewMessages(folder: InboxFolder, account: Account): Single<List<Email>> {
        // An empty local list is passed to processEmails, so each server email is mapped onto a
        // new Email object and isLoadNew is false, meaning nothing is filtered by date.
        return checkLogin(account)
                .flatMap {
                    api.getEmails(it.apiToken ?: "", folder.serverID, null, null,
                            null, null, null, null, "50", null,
                            null)
                }
                .subscribeOn(Schedulers.io())
                .map {
                    processEmails(it.emails ?: emptyList(), mutableListOf(), folder, account,
                            false, null)
                }
                .flatMap {
                    // The saved emails go on to the next step; a save error fails the Single
                    // before the folder time is written.
                    databaseService.saveEmails(it.first)
                            .doOnSuccess(GetNewMessagesSavedLogger)
                            .doOnError(GetNewMessagesSaveErrorLogger)
                }
                .flatMap { emails ->
                    databaseService.saveFolderUpdatedTime(folder, System.currentTimeMillis())
                            .doOnError(GetNewMessagesFolderErrorLogger)
                            .onErrorComplete()
                            .toSingle { emails }
                }.doOnError(GetNewMessagesCrashlyticsLogger)
    }

    /**
     * Searches folder on server, found messages are saved to DB
     * @param term search term
     * @param folder folder for which the messages will be searched
     * @param offset pagination offset
     * @param limit pagination limit
     *
     *
     * Method returns found messages
     */
    fun searchMessages(term: String, folder: InboxFolder, offset: Int, limit: Int)
            : Single<List<Email>> {
        // Requires a positive limit: the division runs without a guard, so a limit of 0 throws
        // ArithmeticException synchronously. Offset 25 with limit 10 asks for page 2 and drops the
        // first 5 results.
        return folder.account?.let { account ->
            val page = offset / limit
            val skip = offset % limit
            // Results are merged against an empty local list, trimmed by skip, and then saved; a
            // save failure fails the search.
            searchMessagesAPI(term, folder, account, page, limit)
                    .map {
                        processEmails(it, mutableListOf(), folder, account, false, null)
                                .first.drop(skip)
                    }
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        databaseService.saveEmails(it)
                                .doOnSuccess(SearchSaveSuccessLogger)
                                .doOnError(SearchSaveErrorLogger)
                    }
        } ?: Timber.e("Attempt to search folder without account").let {
            Single.error(Exception("Attempt to search folder without account"))
        }
    }

    /**
     * Loads email detail
     * @param id id of email
     * @param account account for which the detail will be loaded
     * @param withAttachments whether the attachments are downloaded too
     *
     *
     * Method always returns email saved in DB and in parallel checks server for more data
     */
    fun getMessageDetail(id: Long, account: Account,
                         withAttachments: Boolean
    ): Flowable<Email> {
        // flatMap runs for each emission of loadMessage, so both the cached email and the loaded
        // detail can start attachment downloads, and each download result is emitted.
        return if (withAttachments) {
            loadMessage(id, account)
                    .flatMap { email ->
                        if (email.attachments.isNotEmpty()) {
                            // onErrorReturnItem keeps the original attachment when its download
                            // fails, so one failed file does not fail the zip.
                            val requests = email.attachments.map {
                                getAttachment(it).onErrorReturnItem(it)
                            }
                            // Single.zip waits for every download; GetMessageDetailMapper then
                            // combines the results with the email.
                            Single.zip(requests, GetMessageDetailMapper(email, this)).toFlowable()
                        } else
                            Flowable.just(email)
                    }
        } else {
            loadMessage(id, account)
        }
    }

    /**
     * Download attachment contents
     * @param attachment Attachment entity to be downloaded
     */
    fun getAttachment(attachment: Attachment): Single<Attachment> {
        // The attachment must be linked to an email whose account is set; otherwise the error is
        // logged at call time and an error Single is returned.
        val account = attachment.email?.account
        return (account?.let { acc ->
            checkLogin(acc)
                    .flatMap(GetAttachmentMapper(attachment, this))
                    .retryOnAuthError(acc)
                    .subscribeOn(Schedulers.io())
        } ?: Exception("Attempt to get attachments for nonexistent email or account").let {
            Timber.e(it)
            Single.error(it)
        })
    }

    /**
     * Sets read status of mail to server
     * @param emails emails which the read status is set
     * @param isRead if message should be set read or unread
     * @param account account for which will be the status set
     *
     *
     * Method will set read status to server, and if the call fails, the status of message is
     * reverted back
     */
    fun setReadStatus(emails: List<Email>, isRead: Boolean, account: Account): Completable {
        // Previous seen flags are captured before subscription changes them, so
        // ReadStatusRollbackConsumer can restore them if the server call fails.
        val messageStates = emails.map(Email::seen)
        // doOnSubscribe applies the new state through ReadStatusSubscribeConsumer as soon as the
        // chain is subscribed, before the login check or request completes. doOnError sits after
        // retryOnAuthError, so the rollback runs only once auth retries have given up.
        return checkLogin(account)
                .flatMap(ReadStatusUpdater(emails, isRead, this))
                .retryOnAuthError(account)
                .doOnSubscribe(ReadStatusSubscribeConsumer(emails, this, isRead))
                .doOnError(ReadStatusRollbackConsumer(emails, messageStates, this))
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    /**
     * Only the server request and error logging happen here; SpamStatusRequestFunction builds the
     * request from the emails and flag.
     */
    fun setSpamStatus(emails: List<Email>, isSpam: Boolean, account: Account): Completable {
        return checkLogin(account)
                .flatMap(SpamStatusRequestFunction(emails, isSpam, this))
                .retryOnAuthError(account)
                .doOnError(SpamStatusErrorConsumer)
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    /**
     * A local inline entry survives only if the server has one with the same ID and the same file
     * name; any other is deleted and removed from the email. New entries are then created for
     * server IDs with no local match. Example: local {id 1, a.png} and server {id 1, b.png}
     * deletes the local entry and then creates a fresh one with b.png.
     */
    private fun processInlineData(email: Email, apiInlineData: List<InlineData>) {
        val inlineDataToDelete = email.inlineData
                .filter { dbAttachment -> //Get local attachments that are not present on server
                    var found = false
                    for (apiAttachment in apiInlineData) {
                        if (apiAttachment.id == dbAttachment.serverID && apiAttachment.fileName == dbAttachment.fileName) {
                            found = true
                            break
                        }
                    }
                    !found
                }
        inlineDataToDelete.forEach(com.valdelix.economiaemail.db.InlineData::deleteSelf)
        email.inlineData.removeAll(inlineDataToDelete)
        apiInlineData.forEach { apidata ->
            email.inlineData.find { it.serverID == apidata.id } ?: kotlin.run {
                com.valdelix.economiaemail.db.InlineData().apply {
                    this.email = email
                    serverID = apidata.id
                    email.inlineData.add(this)
                    type = apidata.type
                    size = apidata.size?.toLongOrNull()
                    fileName = apidata.fileName
                    charSet = apidata.charSet
                    // The entity is added to email.inlineData before saveInlineData decodes and
                    // writes the data, and it is saved only if the write succeeds.
                    saveInlineData(this, apidata.data)
                }
            }
        }
    }

    /**
     * Edit labels on message
     * @param emails emails which will be marked with label
     * @param labelID labels which will be set
     * @param isAddLabel Whether to remove (isAddLabel == false) or add label
     * @param account account for which will be the status set
     */
    fun editLabels(emails: List<Email>, labelID: String, isAddLabel: Boolean, account: Account): Completable {
        // The label change is made through EditLabelsMapper; failures are logged by
        // EditLabelsErrorLogger and passed on to the caller.
        return checkLogin(account)
                .flatMap(EditLabelsMapper(emails, isAddLabel, labelID, this))
                .retryOnAuthError(account)
                .doOnError(EditLabelsErrorLogger)
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    /**
     * Moves messages to different folder
     * @param emails which will be moved
     * @param destination where should the emails be moved?
     * @param account for which will be the status set
     *
     *
     * Method will move emails locally, if the operation is successful
     */
    fun moveMessages(emails: List<Email>, destination: InboxFolder, account: Account): Completable {
        // The local move is started only after the server request succeeds. It runs as a
        // background subscription whose errors are ignored, so the Completable can finish before
        // the database move does.
        return checkLogin(account)
                .flatMap(EmailMover(emails, destination, this))
                .retryOnAuthError(account)
                .doOnSuccess {
                    databaseService.moveEmails(emails, destination)
                            .subscribe({}, {})
                            .addTo(disposable) }
                .doOnError(MoveErrorLogger)
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    /**
     * Deletes emails on server side and locally (from DB)
     * @param emails which will be deleted
     * @param account for which will be the status set
     *
     *
     * Method will delete emails on server and, in case of success, from DB as well
     */
    fun deleteEmails(emails: List<Email>, account: Account): Completable {
        // Local rows are removed in the background only after the server delete succeeds; a server
        // failure leaves the database unchanged.
        return checkLogin(account)
                .flatMap(DeleteEmailsMapper(emails, this))
                .retryOnAuthError(account)
                .doOnSuccess { databaseService.deleteEmailsBackground(emails) }
                .doOnError(DeleteEmailsErrorLogger)
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    /**
     * folder.serverID!! is evaluated inside flatMap, so a folder without a server ID produces an
     * error signal rather than a synchronous throw. The local purge runs only after the server
     * call succeeds.
     */
    fun purgeFolder(folder: InboxFolder, account: Account): Completable {
        return checkLogin(account)
                .flatMap {
                    api.deleteEmails(it.apiToken ?: "", DeleteEmailsBody.create(folder.serverID!!))
                }
                .retryOnAuthError(account)
                .doOnSuccess { databaseService.purgeFolderBackground(folder) }
                .subscribeOn(Schedulers.io())
                .doOnError(PurgeFolderErrorLogger)
                .ignoreElement()
    }


    /**
     * serverID?.toInt() sends null when the label has no server ID; a non-numeric ID throws inside
     * flatMap and becomes a stream error. DeleteLabelResponseValidator checks the response before
     * the local delete.
     */
    fun deleteLabel(label: Label,
                    account: Account
    ): Completable {
        return checkLogin(account)
                .flatMap {
                    api.deleteLabels(it.apiToken ?: "", label.serverID?.toInt())
                            .map(DeleteLabelResponseValidator)
                }
                .retryOnAuthError(account)
                .doOnSuccess { databaseService.deleteLabel(label) }
                .doOnError(DeleteLabelErrorLogger)
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    /**
     * The color Int is sent as its decimal string. The server response is validated, converted to
     * a Label by AddLabelResponseToLabel and saved locally on success.
     */
    fun addLabel(name: String,
                 color: Int,
                 account: Account
    ): Single<Label> {
        return checkLogin(account)
                .flatMap {
                    api.addLabel(it.apiToken ?: "", AddLabelBody(name, color.toString()))
                            .map(AddLabelResponseValidator)
                }
                .retryOnAuthError(account)
                .map(AddLabelResponseToLabel(name, color, account))
                .doOnSuccess { databaseService.saveLabel(it) }
                .doOnError(AddLabelErrorLogger)
                .subscribeOn(Schedulers.io())
    }

    /**
     * serverID!!.toInt() throws inside flatMap for a missing or non-numeric ID, so the failure
     * goes through retryOnAuthError and the error logger. dataChange is handed to LabelSaver with
     * the mapped label.
     */
    fun patchLabel(patchLabelRequestBody: PatchLabelBody,
                   label: Label,
                   account: Account,
                   dataChange: Boolean
    ): Single<Label> {
        return checkLogin(account)
                .flatMap {
                    api.patchLabel(it.apiToken ?: "", label.serverID!!.toInt(), patchLabelRequestBody)
                            .map(LabelResponseChecker)
                }
                .retryOnAuthError(account)
                .map(LabelMapper(label))
                .doOnSuccess(LabelSaver(dataChange, this))
                .doOnError(PatchLabelErrorLogger)
                .subscribeOn(Schedulers.io())
    }

    /**
     * SettingsExtractor pulls the Settings object out of the response.
     */
    fun getSettings(account: Account): Single<Settings> {
        return checkLogin(account)
                .flatMap {
                    api.getSettings(it.apiToken ?: "")
                }.map(SettingsExtractor)
                .retryOnAuthError(account)
    }

    /**
     * Refreshes contacts, aliases and labels at most once per ONE_DAY. The time check runs when
     * the method is called, not on subscription. With lastContactsRefreshTime of 0 the refresh
     * always runs.
     */
    fun getAccountData(account: Account): Completable {
        if(System.currentTimeMillis() - account.lastContactsRefreshTime >= ONE_DAY) {
            return checkLogin(account)
                    .flatMapCompletable {
                        val apiToken = it.apiToken ?: ""
                        // The three calls run concurrently and each swallows its own errors, so
                        // the merge completes even if some fail and the refresh time is still
                        // updated. Only login errors reach the caller.
                        Completable.mergeArray(
                                getContact(account, apiToken),
                                getAliases(account, apiToken),
                                getLabels(account, apiToken))
                    }
                    .retryOnAuthError(account)
                    .doOnComplete {
                        // The timestamp is stored only after all three calls have finished.
                        account.lastContactsRefreshTime = System.currentTimeMillis()
                        account.save()
                    }
        }
        return Completable.complete()
    }

    /**
     * The server send check comes first, then SendEmailAfterSpamCheck performs the send. Errors
     * become Failure values rather than stream errors: an HTTP error keeps its status code, and
     * anything else is logged and mapped to -2.
     */
    fun sendEmail(email: Email, account: Account, alias: Alias?, recaptchaToken: String?)
            : Single<EmailSendingStatus> {

        return checkLogin(account)
                .flatMap {
                    api.checkSendEmail(it.apiToken ?: "")
                }
                .flatMap(SendEmailAfterSpamCheck(recaptchaToken, email, alias, account, this))
                .retryOnAuthError(account)
                .onErrorReturn {
                    when (it) {
                        is HttpException -> EmailSendingStatus.Failure(it.code(), null)
                        else -> {
                            Timber.e(InternalLog("EmailSendingFailed", it.toString(), account))
                            Timber.e(it)
                            EmailSendingStatus.Failure(-2, null)
                        }
                    }
                }
    }

    /**
     * Same flow as sendEmail, with the draft saved through SaveDraftAfterSpamCheck and failures
     * logged under a drafts tag.
     */
    fun saveDraft(email: Email, account: Account, alias: Alias?, recaptchaToken: String?)
            : Single<EmailSendingStatus> {

        return checkLogin(account)
                .flatMap {
                    api.checkSendEmail(it.apiToken ?: "")
                }
                .flatMap(SaveDraftAfterSpamCheck(recaptchaToken, email, alias, account, this))
                .retryOnAuthError(account)
                .onErrorReturn {
                    when (it) {
                        is HttpException -> EmailSendingStatus.Failure(it.code(), null)
                        else -> {
                            Timber.e(InternalLog("DraftsOperationError", it.toString(), account))
                            Timber.e(it)
                            EmailSendingStatus.Failure(-2, null)
                        }
                    }
                }
    }

    /**
     * Calls the API without a login check.
     */
    fun getVersion(): Single<Version> {
        return mobileApi.version()
    }

    /**
     * Uses the token passed in by the caller, without a login check.
     */
    fun registerFCMToken(apiToken: String, fcmToken: FirebaseToken): Completable {
        return mobileApi.registerToken(apiToken, fcmToken)
    }

    /**
     * Forces a login regardless of token state; the !! checks in login still throw synchronously
     * when email or password is missing.
     */
    fun loginUser(account: Account): Completable {
        return login(account).ignoreElement()
    }

    /**
     * Sends the event with the account's current token, retrying after auth errors.
     */
    fun logEvent(account: Account, event: Event): Completable {
        return checkLogin(account)
                .flatMap {
                    mobileApi.logEvent(it.apiToken ?: "", event)
                }
                .retryOnAuthError(account)
                .ignoreElement()
    }

    /**
     * Sends the event without any token.
     */
    fun logLoginEvent(event: Event): Completable {
        return mobileApi.logLoginEvent(event).ignoreElement()
    }

    /**
     * Used after an auth error to attempt to get a new token and retry the call.
     */
    private fun <T : Any> Single<T>.retryOnAuthError(account: Account): Single<T> {
        // Retries are decided by RetryAuthErrorStream with access to this service, so it can log in
        // again before resubscribing.
        return retryWhen(RetryAuthErrorStream(account, this@MailService))

    }

    /**
     * With retryWhen, each error is mapped through ForcedReloginErrorHandler: an emission from the
     * returned source resubscribes the Completable, and an error from it ends the chain with that
     * error.
     */
    private fun Completable.retryOnAuthError(account: Account): Completable {
        return retryWhen { errors ->
            errors.flatMap(ForcedReloginErrorHandler(this@MailService, account))
        }
    }
    /** Process server folders, merge them with local data and save data to local db **/
    private fun processFolders(dbFolders: ArrayList<InboxFolder>, apiFolders: ArrayList<Folder>,
                               account: Account, context: Context): ArrayList<InboxFolder> {
        //Add main folder to local database
        val mainFolder = (if (account.id != null) InboxFolder.folder("mainInboxFolder_)_") else null) ?: InboxFolder("mainInboxFolder_)_", null, account, null, false)
        // The root folder is reused from the database when the account has an id, otherwise
        // created. Its serverID and account are then set and it is saved, so every other folder
        // can use it as a parent.
        mainFolder.apply {
            serverID = "mainInboxFolder_)_"
            this.account = account
            save()
        }
        // Iterates over a copy because folders are removed from dbFolders inside the loop, which
        // would otherwise throw ConcurrentModificationException.
        dbFolders.toList().forEach { folder ->
            val apiFolder = apiFolders.find { server -> server.id == folder.serverID || server.folderName == folder.serverID }
            // A local folder matches a server folder by id or by folderName equal to its serverID.
            // Matched server folders are removed from apiFolders, so only new ones remain for the
            // creation step.
            val savedId = if (apiFolder != null) {
                folder.updateWithFolder(apiFolder)
                //Update parent folder
                apiFolder.folderParent?.let { parentFolderID ->
                    val parentFolder = dbFolders.find { it.serverID == parentFolderID }
                    // A parent ID not found among the local folders falls back to the root, and
                    // the folder is then not marked as a subfolder.
                    folder.parentFolder = parentFolder ?: mainFolder
                    folder.isSubfolder = parentFolder != null
                } ?: kotlin.run {
                    folder.parentFolder = mainFolder
                    folder.isSubfolder = false
                }
                apiFolders.remove(apiFolder)
                folder.save() // Update folder in local database
            } else {
                null
            }
            // The else branch yields null, so this runs when no server folder matched the local
            // one.
            savedId ?: kotlin.run { // Could not be found so it has been deleted on server
                // Folders missing on the server are deleted locally and dropped from the list,
                // except the local "to_send" folder.
                if (!folder.isToSend) {
                    // deleteSelf receives the context, and the folder is also dropped from
                    // dbFolders so it is not structured or returned.
                    folder.deleteSelf(context)
                    dbFolders.remove(folder)
                }
            }
        }
        //Create new folders
        if (apiFolders.size > 1) {
            // New folders are created by level, then in name order, so a parent exists before its
            // subfolders. Parents are looked up only in dbFolders, which gains each created folder.
            apiFolders.sortWith(FolderLevelComparator().thenBy { it.folderName })
        }
        // Each new folder is attached to a parent already in dbFolders, or to the root when the
        // parent is unknown or missing.
        apiFolders.forEach { folder ->
            val createdFolder = folder.folderParent?.let { parentFolderID ->
                val parentFolder = dbFolders.find { it.serverID == parentFolderID }
                InboxFolder(folder.folderName, folder.system, account, parentFolder ?: mainFolder,
                        parentFolder != null)
            } ?: InboxFolder(folder.folderName, folder.system, account, mainFolder, false)
            createdFolder.updateWithFolder(folder)
            createdFolder.save()
            // Adding the new folder to dbFolders lets its subfolders, which sort later, find it as
            // a parent.
            dbFolders.add(createdFolder)
        }
        //Add "to send" folder if needed
        if (dbFolders.none { it.serverID == "to_send" }) {
            (InboxFolder.toSend(account) ?: InboxFolder("K odesl\u00e1n\u00ed", "to_send", account, mainFolder, false))
                    .apply {
                        // An existing to_send folder for the account is reused; otherwise one is
                        // created under the root with the given display name. Its serverID is then
                        // forced to "to_send".
                        serverID = "to_send"
                        save()
                        dbFolders.add(this)
                    }
        }
        // The tree is built under the root from the flat list and then sorted by FolderUtil before
        // flattening.
        FolderUtil.structureFolders(dbFolders, mainFolder)
        FolderUtil.sortAndMapDefault(mainFolder)

        // Root children are flattened into one list, and each folder's menuOrder is set to its
        // position and saved; three folders get 0, 1 and 2.
        return FolderUtil.flattenFolders(mainFolder.subFolders).apply {
            forEachIndexed { index, folder ->
                folder.menuOrder = index
                folder.save()
            }
        }
    }

    /** Update mails from server with mails in the database, i.e. keep the database ID
     * and record to which label they belong **/
    private fun processEmails(apiEmails: List<com.valdelix.economiaemail.model.Email>, dbEmails: MutableList<Email>,
                              folder: InboxFolder, account: Account, isLoadNew: Boolean = false, mailLabels: List<Label>?): Pair<List<Email>, List<Email>> {
        // Newest receivedDate among the stored emails, ignoring nulls; null when no stored email
        // has a date.
        val latestDate = dbEmails.map { it.receivedDate?: return@map null }.filterNotNull().maxOrNull()

        // Each server email reuses the stored Email with the same msgId, or a new one. Matches are
        // removed from dbEmails, so after the loop it holds only stored emails missing from the
        // server list, returned as second.
        val emails = apiEmails.mapTo(ArrayList(apiEmails.size)) { emailMapping ->
            //Load existing local email if exists
            val savedEmail = dbEmails.find { it.msgId == emailMapping.id } ?: Email()
            dbEmails.removeAll { emailMapping.id == it.msgId }
            savedEmail.apply {
                msgId = emailMapping.id
                // The server timestamp is in seconds and is stored in milliseconds: 1234 becomes
                // 1234000.
                receivedDate = emailMapping.receivedTimestamp.toLong() * 1000L
                subject = emailMapping.subject
                hasAttachment = emailMapping.hasAttachment
                preview = emailMapping.preview
                seen = emailMapping.seen
                // Label links for the email are rebuilt from the server's label list; see
                // mapLabel.
                mapLabel(emailMapping.labels, this, account, mailLabels)
                initSearchHelper()
                // The sender is the first "from" entry, saved as a contact. A missing list and a
                // missing address log the same warning.
                emailMapping.from?.firstOrNull()?.let { contact ->
                    contact.email?.let { address ->
                        sender = (Contact.getContact(address) ?: Contact()).apply {
                            emailAddress = address
                            setPersonal(contact.name, PersonalPriority.MESSAGE_PERSONAL)
                            initSearchHelper()
                            saveWithInbox()
                        }
                    } ?: Timber.w("Email ${emailMapping.id} is missing from field")

                } ?: Timber.w("Email ${emailMapping.id} is missing from field")
                // Recipients are appended to the email's to list rather than replacing it.
                emailMapping.to?.let { processRecipients(it, this) } ?: Timber.w("Email ${emailMapping.id} is missing to field")
                this.folder = folder
                this.account = account
            }
        }
        // The date filter applies only when isLoadNew is true and a latest date exists. Every
        // mapped email has a receivedDate set above, so the Long.MIN_VALUE fallback is not reached
        // from this method.
        val keptEmails = emails.filter {
            !isLoadNew || latestDate == null || (it.receivedDate ?: Long.MIN_VALUE) > latestDate
        }
        return Pair(keptEmails, dbEmails)
    }

    /**
     * labels is a comma-separated list of server label IDs, for example "3,7". If it is non-empty,
     * existing links are deleted and rebuilt from the matching Label rows; if it is null or empty,
     * links are deleted and the list cleared.
     */
    private fun mapLabel(labels: String?, loadedEmail: Email, account: Account, labelModels: List<Label>?) {
        labels?.takeIf { it.isNotEmpty() }?.run {
            val ids= split(",").toMutableList()
            loadedEmail.id?.let { databaseService.deleteEmailLabelSync(it) }
            val emaillabels = databaseService.loadLabelsForServerIdSync(account, ids)
            // With labelModels given, the result follows the order of labelModels and keeps only
            // labels found in both lists; otherwise it takes the loaded rows as they are.
            if(labelModels != null) {
                val list = mutableListOf<Label>()
                labelModels.forEach { labelModel ->
                    emaillabels.find {
                        it.serverID == labelModel.serverID
                    }?.let {
                        list.add(it)
                    }
                }
                loadedEmail.labels = list
            } else {
                loadedEmail.labels = emaillabels.toMutableList()
            }
            // Link rows are written only for an email that already has a database id; a new email
            // gets only the in-memory list here.
            if (loadedEmail.id != null) {
                loadedEmail.labels.forEach { loadedEmail.saveEmailLabel(it) }
            }
        } ?: run {
            loadedEmail.id?.let { databaseService.deleteEmailLabelSync(it) }
            loadedEmail.labels.clear()
        }
    }

    /** Update missing common data with the loaded email detail **/
    private fun processEmailDetail(apiEmail: EmailDetail, dbEmail: Email, account: Account): Email {
        // Overwrites the stored email with the detail fields. hasAttachment is true only when the
        // server flag is set and the list is non-empty, and mimeType is chosen by hasHTML.
        dbEmail.run {
            msgId = apiEmail.id
            receivedDate = apiEmail.receivedTimestamp.toLong() * 1000L
            subject = apiEmail.subject
            hasAttachment = apiEmail.hasAttachment && !apiEmail.attachments.isNullOrEmpty()
            seen = apiEmail.seen
            mimeType = if (apiEmail.hasHTML) "TEXT/HTML; charset=UTF-8" else "TEXT/PLAIN; charset=UTF-8"
            content = apiEmail.body
            initSearchHelper()
            apiEmail.from?.firstOrNull()?.let { contact ->
                contact.email?.let { address ->
                    sender = (Contact.getContact(address) ?: Contact()).apply {
                        emailAddress = address
                        setPersonal(contact.name, PersonalPriority.MESSAGE_PERSONAL)
                        initSearchHelper()
                        saveWithInbox()
                    }
                } ?: Timber.w("Email ${apiEmail.id} is missing from field")
            } ?: Timber.w("Email ${apiEmail.id} is missing from field")
            apiEmail.to?.let { processRecipients(it, this) } ?: Timber.w("Email ${apiEmail.id} is missing to field")
            apiEmail.cc?.let { processCC(it, this) } ?: Timber.w("Email ${apiEmail.id} is missing cc field")
            // Attachment and inline-data lists are reconciled only when the server sends them; a
            // null list leaves the stored ones untouched.
            apiEmail.attachments?.let { processAttachments(this, it) }
            apiEmail.inlineData?.let { processInlineData(this, it) }
            this.account = account
            // Set last, after every field and child list has been merged.
            allDataLoaded = true
        }
        return dbEmail
    }

    /**
     * Contacts without an address are skipped with a warning. Unlike the sender, these contacts
     * are not saved here, and they are appended to email.to.
     */
    private fun processRecipients(recipients: List<ServerContact>, email: Email) {
        recipients.mapNotNull { contact ->
            val address = contact.email
            if (address != null) {
                (Contact.getContact(address) ?: Contact()).apply {
                    emailAddress = address
                    setPersonal(contact.name, PersonalPriority.MESSAGE_PERSONAL)
                    initSearchHelper()
                }
            } else {
                Timber.w("Email is missing to field email")
                null
            }
        }.let(email.to::addAll)
    }

    /**
     * Same as processRecipients but appends to email.cc; the warning text is the same.
     */
    private fun processCC(recipients: List<ServerContact>, email: Email) {
        recipients.mapNotNull { contact ->
            val address = contact.email
            if (address != null) {
                (Contact.getContact(address) ?: Contact()).apply {
                    emailAddress = address
                    setPersonal(contact.name, PersonalPriority.MESSAGE_PERSONAL)
                    initSearchHelper()
                }
            } else {
                Timber.w("Email is missing to field email")
                null
            }
        }.let(email.cc::addAll)
    }

    /**
     * Keeps a stored attachment only when the server has one with the same ID and file name; the
     * others are deleted. New Attachment objects are created for server IDs with no local match
     * and added to the email, with no save() call here.
     */
    private fun processAttachments(email: Email, apiAttachments: List<com.valdelix.economiaemail.model.Attachment>) {
        val attachmentToDelete = email.attachments
                .filter { dbAttachment -> //Get local attachments that are not present on server
                    var found = false
                    for (apiAttachment in apiAttachments) {
                        if (apiAttachment.id == dbAttachment.serverID && apiAttachment.filename == dbAttachment.name) {
                            found = true
                            break
                        }
                    }
                    !found
                }

        attachmentToDelete.forEach(Attachment::deleteSelf)
        email.attachments.removeAll(attachmentToDelete)
        apiAttachments.forEach { apiAttachment ->
            email.attachments.find {
                it.serverID == apiAttachment.id
            } ?: kotlin.run {
                Attachment().apply {
                    this.email = email
                    serverID = apiAttachment.id
                    email.attachments.add(this)
                    // A generic octet-stream type is replaced by a guess from the file name,
                    // falling back to the server value when no guess exists.
                    mime = if (apiAttachment.mime == "application/octet-stream") {
                        FileUtils.getMimeType(apiAttachment.filename) ?: apiAttachment.mime
                    } else { apiAttachment.mime }
                    size = apiAttachment.size?.toLongOrNull()
                    name = apiAttachment.filename
                    // The type is derived from the final mime value, so it reflects the file-name
                    // guess.
                    type = Attachment.mapMimeType(mime)
                }
            }
        }
    }

    /**
     * Writes the body to <folder dir>/<attachment id>/<name>, with "attachmentData" used when
     * there is no name. The !! on email, folder and account throw NullPointerException, which the
     * IOException handlers do not catch. On an IOException the attachment is returned without a
     * new path.
     */
    internal fun saveAttachmentData(attachment: Attachment, responseBody: ResponseBody): Attachment {
        try {
            val dirPath = FileUtils.getFolderDir(attachment.email!!.folder!!, attachment.email!!.account!!, context).absolutePath
            val path = "$dirPath/${attachment.id}/${attachment.name ?: "attachmentData"}"
            // The path must resolve inside the attachment's own directory; a name containing "../"
            // that escapes it throws IOException before anything is written.
            val file = requireInside(File("$dirPath/${attachment.id}"), File(path))
            file.parentFile?.mkdirs()
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                var fileSizeDownloaded: Long = 0
                // contentLength can be -1 when the length is unknown; it is used only in the
                // progress log.
                val fileSize = responseBody.contentLength()
                inputStream = responseBody.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) break
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read
                    Timber.d("file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream.flush()
                // The path is set and saved only after the whole body has been copied, so a failed
                // download never records a partial file as complete.
                attachment.path = path
                attachment.save()
            } catch (e: IOException) {
                Timber.e(e)
            } finally {
                // Both streams are closed in finally whether the copy succeeded or not.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            Timber.e(e)
        }
        return attachment
    }

    private fun saveInlineData(inlineData: com.valdelix.economiaemail.db.InlineData, data: String) {
        val folderDir = FileUtils.getFolderDir(inlineData.email!!.folder!!, inlineData.email!!.account!!, context)
        val dir = File(folderDir.absolutePath + "/"+ inlineData.email?.msgId + "/" + inlineData.serverID)
        try {
            // The check is made against the whole folder directory, not the per-message directory,
            // and before mkdirs; canonicalPath also works for paths that do not exist yet.
            val file = requireInside(folderDir, File("$dir/${inlineData.fileName ?: "inlineData"}"))
            dir.mkdirs()
            val content = Base64.decode(data, Base64.DEFAULT)
            var outputStream: FileOutputStream?= null
            var bos: BufferedOutputStream? = null
            try {
                outputStream = FileOutputStream(file)
                bos = BufferedOutputStream(outputStream)
                bos.write(content)
                bos.flush()
                // The absolute path is recorded and saved only after the bytes have been written
                // and flushed.
                inlineData.path = file.absolutePath
                inlineData.save()
            } catch (e: java.io.IOException) {
                Timber.e(e)
            } finally {
                outputStream?.close()
                bos?.close()
            }
        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    /**
     * Compares canonical paths, which resolve "..", against the base plus a trailing separator.
     * With base /a/b, the file /a/b/../c resolves to /a/c and throws. The separator also stops
     * /a/bc from passing as inside /a/b, and a file equal to the base itself fails.
     */
    private fun requireInside(base: File, file: File): File {
        val basePath = base.canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(basePath)) {
            throw IOException("File ${file.path} is outside of ${base.path}")
        }
        return file
    }

    companion object {
        const val HTTP_200_OK = 200
        const val HTTP_401_UNAUTHORIZED = 401
        const val HTTP_403_FORBIDDEN = 403
        const val HTTP_413_PAYLOAD_TOO_LARGE = 413

        const val STATUS_OK = "ok"

        /**
         * 1000 × 60 × 60 × 24 = 86,400,000 milliseconds, the refresh interval used by
         * getAccountData.
         */
        const val ONE_DAY = 1000L * 60 * 60 * 24
    }
}
