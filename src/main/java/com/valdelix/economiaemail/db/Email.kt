/*
 * Persists one email as a database row, along with its contacts, attachments, inline images and
 * labels, which it keeps in in-memory lists that are not columns. Loaders in the companion query
 * the table and call initRelationships to fill those lists from join rows. saveWithRelationships
 * writes them back, saving the email first so the join rows have its id. processContent turns
 * stored HTML into display HTML by inlining downloaded images and adding viewport markup, and
 * buildMessage turns the email into a MIME file plus multipart form fields for sending.
 */
package com.valdelix.economiaemail.db

import android.content.Context
import android.util.Base64
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Delete
import com.activeandroid.query.From
import com.activeandroid.query.Select
import com.valdelix.economiaemail.helper.SendableEmail
import com.valdelix.economiaemail.model.exception.EmailTooLargeException
import com.valdelix.economiaemail.service.DatabaseService
import com.valdelix.economiaemail.util.FileUtils
import com.valdelix.economiaemail.util.StringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Session
import javax.mail.internet.AddressException
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

@Table(name = Email.TABLE_NAME)
class Email : DeepModel(), Serializable {

    /**
     * True only once the full data is loaded and every attachment has a local path; with
     * allDataLoaded set and no attachments it is true.
     */
    val allAttachmentsDownloaded: Boolean
        get() {
            if (!allDataLoaded) return false
            for (attachment in attachments) {
                if (attachment.path == null) return false
            }
            return true
        }

    @Column(name = COLUMN_SUBJECT, index = true)
    var subject: String? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    @Column(name = COLUMN_RECEIVED_DATE, index = true)
    var receivedDate: Long? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    @Column(name = COLUMN_SENDER, index = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    var sender: Contact? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }
    @Column(name = COLUMN_CONTENT, index = true)
    var content: String? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    @Column(name = COLUMN_PREVIEW)
    var preview: String? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    @Column(name = COLUMN_HAS_ATTACHMENT)
    var hasAttachment: Boolean? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }
    @Column(name = COLUMN_MIME_TYPE)
    var mimeType: String? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    @Column(name = COLUMN_SEEN)
    var seen: Boolean = false
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    @Column(name = COLUMN_ALL_DATA_LOADED)
    var allDataLoaded: Boolean = false
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    /**
     * msgId, account and folder share one unique group with REPLACE on conflict, so saving a
     * second row with the same triple replaces the earlier row instead of failing.
     */
    @Column(name = COLUMN_MSG_ID, onUniqueConflicts = [Column.ConflictAction.REPLACE], index = true, uniqueGroups = [UNIQUE_GROUP_ACCOUNT_MSG_ID_FOLDER])
    var msgId: String? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    /**
     * Selects contacts linked to this email through contactEmail rows. The id goes straight into
     * the SQL, so before the first save the condition reads "email = null", which SQL never treats
     * as true, and nothing is returned.
     */
    private fun getContactSelect(): From {
        return Select().from(Contact::class.java)
                .innerJoin(ContactEmail::class.java).on("contactEmail.contact = contact.Id")
                .where("contactEmail.email = ${id}")
    }

    @Column(name = COLUMN_ACCOUNT, index = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE, onUniqueConflicts = [Column.ConflictAction.REPLACE], uniqueGroups = [UNIQUE_GROUP_ACCOUNT_MSG_ID_FOLDER])
    var account: Account? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    @Column(name = COLUMN_FOLDER, index = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE, onUniqueConflicts = [Column.ConflictAction.REPLACE], uniqueGroups = [UNIQUE_GROUP_ACCOUNT_MSG_ID_FOLDER])
    var folder: InboxFolder? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    /**
     * Filled by initSearchHelper and matched with LIKE by the full-text search queries in the
     * companion.
     */
    @Column(name = COLUMN_SEARCH_HELPER, index = true)
    var searchHelper: String? = null
        get() {
            return field;
        }

        set(value) {
            field = value
        }

    var deleted: Boolean = false

    /**
     * Copies each attachment that has a local path into a new file and returns unsaved Attachment
     * objects pointing at the copies, each with its copy's own size. Attachments with no path, or
     * whose copy returns null, are left out, so the result can be shorter than attachments.
     */
    fun copyAttachments(): List<Attachment> {
        val attachmentsCopy = mutableListOf<Attachment>()
        for (attachment in attachments) {
            attachmentsCopy.add(attachment.path?.let {
                FileUtils.copyFile(it)?.let { file ->
                    Attachment().apply {
                        path = file.absolutePath
                        size = file.length()
                        name = attachment.name
                        type = attachment.type
                        scale = attachment.scale
                        mime = attachment.mime
                    }
                }
            } ?: continue)
        }
        return attachmentsCopy
    }

    var isRightSwiped = false
    var isLeftSwiped = false

    /**
     * Recipient, label, attachment and inline lists are not columns; they stay empty until
     * initRelationships fills them and are stored only by saveWithRelationships.
     */
    var to: MutableList<Contact> = ArrayList()
    var cc: MutableList<Contact> = ArrayList()
    var bcc: MutableList<Contact> = ArrayList()
    var labels: MutableList<Label> = ArrayList()

    /**
     * HTML for display, set by processContent: null for blank content and an empty string for null
     * content.
     */
    var processedContent: String? = null

    var attachments: MutableList<Attachment> = ArrayList()
    var inlineData: MutableList<InlineData> = ArrayList()

    /**
     * Called on delete to remove the attachment and inline-data records this email owns.
     */
    override fun deleteAdditional(context: Context?) {
        attachments.forEach { it.deleteSelf() }
        inlineData.forEach { it.deleteSelf() }
    }

    /**
     * Builds processedContent from content. Blank content gives null and null content gives an
     * empty string. Otherwise each '#' first becomes '%23', then downloaded inline images replace
     * their remote src URLs, and the viewport markup is added.
     */
    fun processContent() {
        content?.takeIf { it.isBlank() }?.let {
            processedContent = null
            return
        }
        var resultContent = content?.replace("#", "%23") ?: run {
            processedContent = ""
            return
        }
        inlineData.filter { it.path != null }.forEach {
            val file = File(it.path!!)
            val base64 = Base64.encode(FileUtils.readFile(file), Base64.DEFAULT)
            val base64Str = String(base64)
            val contentID = "data:${it.type ?: "image/*"};base64, $base64Str"
            // Matches a src attribute whose URL ends in part=<serverID>, with dots escaped so
            // "1.2" matches only literally. Group 1 is the URL inside the quotes, so only the URL
            // is replaced and the src attribute stays.
            val regex = Regex("src=\\\"(https://mailapi\\.centrum\\.cz/[^\\\"]+part=${it.serverID?.replace(".", "\\.")})\\\"")
            var matchResult = regex.find(resultContent)
            // Searches again from the start after every replacement because earlier ranges shift;
            // the loop stops once find returns null, so every occurrence for this item is
            // replaced.
            while (matchResult?.groups != null) {
                matchResult.groups[1]?.range?.let { range ->
                    resultContent = resultContent.replaceRange(range, contentID)
                }
                matchResult = regex.find(resultContent)
            }
        }
        // bodyRange is taken before any head change, but it is used only when no head was found,
        // when the text is still unchanged and the range still valid.
        val htmlResult = htmlRegex.find(resultContent)
        val bodyRange = htmlResult?.groups?.get(1)
        // Example: "<html><head><title>a</title></head><body>b</body></html>" gets the viewport
        // markup after the title inside head; "<html><body>b</body></html>" gets a new head before
        // the body; text with no <html> is wrapped in html and head. The patterns match only
        // lowercase tags without attributes, so "<html lang=en>" counts as no html tag.
        headRegex.find(resultContent)?.groups?.get(1)?.let { group ->
            resultContent = resultContent.replaceRange(group.range, "${group.value}$viewportHTML")
        } ?: run {
            if (bodyRange != null) {
                resultContent = resultContent.replaceRange(bodyRange.range, "<head>$viewportHTML</head>${bodyRange.value}")
            } else {
                resultContent = "<html><head>$viewportHTML</head>$resultContent</html>"
            }
        }
        processedContent = resultContent
    }

    /**
     * Order matters: saveContacts saves the email itself first, so attachments, inline data and
     * label join rows refer to an email that already has an id.
     */
    fun saveWithRelationships() {
        saveContacts()
        saveAttachments()
        saveInlineData()
        saveLabels()
    }

    /**
     * Adds l, then rebuilds labels as the entries of allLabels whose serverID appears in the old
     * list or in l, so the order follows allLabels and labels missing from allLabels drop out.
     * Example: old [A], l = B and allLabels [B, C, A] give [B, A]. Only the join row for l is
     * saved.
     */
    fun addNewLabelWithRelationships(l: Label, allLabels: List<Label>) {
        val labels = this.labels.toMutableList()
        this.labels.clear()
        labels.add(l);
        val newLabels = allLabels.filter { label ->
            labels.any { label.serverID == it.serverID }
        }
        this.labels = newLabels.toMutableList()
        saveEmailLabel(l)
    }

    /**
     * Writes one join row linking this email to the label's serverID; the email must have been
     * saved so it has an id.
     */
    fun saveEmailLabel(l: Label) {
        EmailLabel().apply {
            email = this@Email
            labelId = l.serverID
            save()
        }
    }

    /**
     * Does nothing if no label with the same serverID is attached. Otherwise it removes the label
     * from the list and deletes the join row, which requires a saved email because id is forced
     * non-null.
     */
    fun deleteLabelWithRelationShip(l: Label) {
        val label = labels.find { label ->
            label.serverID == l.serverID
        }
        label?.let {
            labels.remove(it)
            EmailLabel.deleteEmailLabelForEmailId(id!!, l.serverID)
        }
    }

    /**
     * Runs inside DatabaseService.withoutChecks, saving the email and then the to, cc and bcc
     * contacts with their join rows.
     */
    private fun saveContacts() {
        DatabaseService.withoutChecks {
            save()

            // contact types: 0 = to, 1 = cc, 2 = bcc
            saveRecipients(to, ContactEmail.TYPE_TO)
            saveRecipients(cc, ContactEmail.TYPE_CC)
            saveRecipients(bcc, ContactEmail.TYPE_BCC)
        }
    }

    /**
     * Sets the owner on each attachment before saving, so its email column holds this email's id.
     */
    private fun saveAttachments() {
        attachments.forEach {
            it.email = this
            it.save()
        }
    }

    private fun saveInlineData() {
        inlineData.forEach {
            it.email = this
            it.save()
        }
    }

    /**
     * Saves each label, then writes a join row linking it to this email.
     */
    private fun saveLabels() {
        labels.forEach {
            it.save()
            saveEmailLabel(it)
        }
    }

    /**
     * For each contact, saves it with saveWithInbox and links it to this email by a ContactEmail
     * row of the given type; an empty list writes nothing.
     */
    private fun saveRecipients(contacts: List<Contact>, type: Int) {
        contacts.forEach {
            save()
            it.saveWithInbox()
            ContactEmail().apply {
                contact = it
                email = this@Email
                this.type = type
                save();
            }
        }
    }

    /**
     * Fills the in-memory lists from the database; the single-email getters and most list queries
     * in the companion call it on each loaded row.
     */
    internal fun initRelationships() {
        loadContacts()
        loadAttachments()
        loadInlineData()
        loadLabels()
    }

    /**
     * The numeric contactType filters must stay in step with the type constants that
     * saveRecipients writes.
     */
    private fun loadContacts() {
        to = getContactSelect().and("contactType = 0").execute()
        cc = getContactSelect().and("contactType = 1").execute()
        bcc = getContactSelect().and("contactType = 2").execute()
    }

    /**
     * Loads the rows of the child table whose email column points at this email.
     */
    private fun loadAttachments() {
        attachments = getMany(Attachment::class.java, "email")
    }

    private fun loadInlineData() {
        inlineData = getMany(InlineData::class.java, "email")
    }

    private fun loadLabels() {
        labels = EmailLabel.getLabelsForEmail(this).toMutableList()
    }

    /**
     * Concatenates the normalised subject, preview and content with no separator, so a LIKE match
     * can span the end of one and the start of the next.
     */
    fun initSearchHelper() {
        searchHelper = StringUtils.normalizeString(subject) + StringUtils.normalizeString(preview) + StringUtils.normalizeString(content)
    }

    /**
     * Builds a MIME message and returns the form parts for sending it. The sender is the alias
     * when one is given, else the account. Recipients come from getAddresses, so invalid ones are
     * dropped. The body is one UTF-8 HTML part followed by one part per attachment file.
     */
    @Throws(EmailTooLargeException::class, IOException::class, MessagingException::class)
    fun buildMessage(alias: Alias?, account: Account, recaptchaToken: String?, context: Context, asDraft: Boolean): SendableEmail {
        val session = prepareSession()
        val message = MimeMessage(session)
        val fromAddress = alias?.let { InternetAddress(alias.alias, alias.name) }
                ?: InternetAddress(account.email, account.name)
        
        message.setFrom(fromAddress)
        message.addRecipients(Message.RecipientType.TO, getAddresses(to))
        message.addRecipients(Message.RecipientType.CC, getAddresses(cc))
        message.addRecipients(Message.RecipientType.BCC, getAddresses(bcc))

        message.subject = subject

        val messageBody = MimeMultipart()

        val contentPart = MimeBodyPart()
        contentPart.setContent(content, "text/html; charset=utf-8")
        messageBody.addBodyPart(contentPart)

        for (attachment in attachments) {
            val bodyPart = MimeBodyPart()
            val fds = FileDataSource(File(attachment.path))
            bodyPart.dataHandler = DataHandler(fds)
            bodyPart.fileName = attachment.name
            attachment.mime?.let { bodyPart.setHeader("Content-Type", it) }
            messageBody.addBodyPart(bodyPart)
        }

        message.setContent(messageBody)

        // The message is written to tmp.eml in the app's files directory, replacing any previous
        // one, so two builds at once would share the same file.
        val tmp = File(context.filesDir, "tmp.eml")
        if (tmp.exists()) {
            tmp.delete()
        }
        tmp.createNewFile()

        FileOutputStream(tmp).use { message.writeTo(it) }
        // 25 * 1024 * 1024 is 26,214,400 bytes; a larger written file throws
        // EmailTooLargeException, and the file stays on disk.
        if (tmp.length() > 25 * 1024 * 1024) {
            throw EmailTooLargeException()
        }

        // The to field joins the addresses of all to, cc and bcc contacts, unvalidated, with
        // duplicates removed in first-seen order: to [a] and cc [a, b] give "a,b". A null token is
        // sent as an empty string, and draft_id is present only when asDraft is set and msgId is
        // not null.
        val allRecipients = to + cc + bcc

        return SendableEmail(
                MultipartBody.Part.createFormData("from", fromAddress.address),
                MultipartBody.Part.createFormData("to", allRecipients.map { contact -> contact.emailAddress }.toSet().joinToString( separator = "," )),
                MultipartBody.Part.createFormData("eml", tmp.name, tmp.asRequestBody("multipart/form-data".toMediaTypeOrNull())),
                MultipartBody.Part.createFormData("recaptcha_token", recaptchaToken ?: ""),
                msgId?.takeIf { asDraft }?.let { id ->
                    MultipartBody.Part.createFormData("draft_id", id)
                }
        )
    }

    @Throws(UnsupportedEncodingException::class, AddressException::class)
    private fun getAddresses(contacts: List<Contact>): Array<InternetAddress> {
        val addresses = mutableListOf<InternetAddress>()
        for (contact in contacts) {
            val ia = contact.personal?.takeIf { it.isNotEmpty() }?.let {
                InternetAddress(contact.emailAddress, contact.personal)
            } ?: InternetAddress(contact.emailAddress)
            // Addresses that fail validation are skipped
            runCatching {
                ia.validate()
            }.map { ia }.getOrNull()?.let { addresses.add(it) }
        }
        return addresses.toTypedArray()
    }

    /**
     * Two Email objects are equal when their ids match, including when both ids are null; other
     * types fall back to the superclass.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Email) {
            other.id == id
        } else {
            super.equals(other)
        }
    }

    /**
     * Session.getDefaultInstance returns the shared default session, whose properties are fixed
     * when it is first created; here it only backs the MimeMessage that is written to a file.
     */
    private fun prepareSession(): Session {
        val props = Properties()
        props["mail.smtp.host"] = "smtp.centrum.cz"
        props["mail.smtp.port"] = "465"

        return Session.getDefaultInstance(props)
    }

    companion object {
        const val COLUMN_ALL_DATA_LOADED = "allDataLoaded"
        const val COLUMN_SUBJECT = "subject"
        const val COLUMN_SENDER = "sender"
        const val COLUMN_PREVIEW = "preview"
        const val COLUMN_CONTENT = "content"
        const val COLUMN_RECEIVED_DATE = "receivedDate"
        const val COLUMN_HAS_ATTACHMENT = "hasAttachment"
        const val COLUMN_MIME_TYPE = "mimeType"
        const val COLUMN_SEEN = "seen"
        const val COLUMN_MSG_ID = "msgId"
        const val COLUMN_ACCOUNT = "account"
        const val COLUMN_FOLDER = "folder"
        const val COLUMN_SEARCH_HELPER = "searchHelper"

        const val TABLE_NAME = "email"

        //* View port defines how will view be rendered on screen */
        private const val viewportHTML =
                "<meta name=\"viewport\" content=\"width=device-width\">" +
                        "<style>\n" +
                        "  body {padding-left: 9px; padding-right: 9px;}\n" +
                        "</style>"

        /**
         * Non-greedy and spanning line breaks: group 1 is the text between the first opening tag
         * and the first closing tag after it.
         */
        private val htmlRegex = Regex("<html>(.*?)</html>", RegexOption.DOT_MATCHES_ALL)
        private val headRegex = Regex("<head>(.*?)</head>", RegexOption.DOT_MATCHES_ALL)

        const val maxStringLength: Int = 300000

        const val UNIQUE_GROUP_ACCOUNT_MSG_ID_FOLDER = "group1"
        
        /**
         * Unread view: rows of the account not marked seen, minus every folder the account ignores
         * for unread, newest first, with relationships loaded.
         */
        fun getAllForUnreadFolder(account: Account): List<Email> {
            var select: From = Select().from(Email::class.java)
                    .where("$COLUMN_SEEN != ? AND $COLUMN_ACCOUNT =?", true, account.id)
            val ignoredFolders = InboxFolder.getFolderIgnoredByUnread(account)
            ignoredFolders.forEach {
                select = select.and("$COLUMN_FOLDER !=?", it.id)
            }
            return select.orderBy("$COLUMN_RECEIVED_DATE DESC")
                    .execute<Email>().onEach { it.initRelationships() }
        }

		/**
		 * Same filter as getAllForUnreadFolder, capped at limit rows.
		 */
		fun getEmailsForUnreadFolderWithLimit(account: Account, limit: Int): List<Email> {
            var select: From = Select().from(Email::class.java)
                    .where("$COLUMN_SEEN != ? AND $COLUMN_ACCOUNT =?", true, account.id)
            val ignoredFolders = InboxFolder.getFolderIgnoredByUnread(account)
            ignoredFolders.forEach {
                select = select.and("$COLUMN_FOLDER !=?", it.id)
            }
            return select.orderBy("$COLUMN_RECEIVED_DATE DESC")
                    .limit(limit)
                    .execute<Email>().onEach { it.initRelationships() }
        }

        /**
         * Adds an inclusive upper bound on receivedDate, so rows received exactly at time are
         * included.
         */
        fun getEmailsForUnreadFolderWithLimitByTime(account: Account, limit: Int, time: Long): List<Email> {
            var select: From = Select().from(Email::class.java)
                    .where("$COLUMN_SEEN != ? AND $COLUMN_ACCOUNT =?", true, account.id)
            val ignoredFolders = InboxFolder.getFolderIgnoredByUnread(account)
            ignoredFolders.forEach {
                select = select.and("$COLUMN_FOLDER !=?", it.id)
            }
            select.and("$COLUMN_RECEIVED_DATE <= ?", time)
            return  select.orderBy("$COLUMN_RECEIVED_DATE DESC")
                    .limit(limit)
                    .execute<Email>().onEach { it.initRelationships() }
        }

        /**
         * Uses the active account and throws if none is set. Returns true when at least one
         * unseen, non-ignored row has receivedDate at or before newTime.
         */
        fun olderUnseenExists(newTime: Long): Boolean {
            val activeAccount = Account.activeAccount!!
            var select: From = Select().from(Email::class.java)
                    .where("$COLUMN_SEEN != ? AND $COLUMN_ACCOUNT =?", true, activeAccount.id)
            val ignoredFolders = InboxFolder.getFolderIgnoredByUnread(activeAccount)
            ignoredFolders.forEach {
                select = select.and("$COLUMN_FOLDER !=?", it.id)
            }
            select.and("$COLUMN_RECEIVED_DATE <= ?", newTime)
            return select.orderBy("$COLUMN_RECEIVED_DATE DESC").exists()
        }


        /**
         * Counts the unseen, non-ignored rows of the active account whose receivedDate equals time
         * exactly.
         */
        fun unseencountOfEmailsForTime(time: Long): Int {
            var select: From = Select().from(Email::class.java)
                    .where("$COLUMN_SEEN != ? AND $COLUMN_ACCOUNT =?", true, Account.activeAccount!!.id)
            val ignoredFolders = InboxFolder.getFolderIgnoredByUnread(Account.activeAccount!!)
            ignoredFolders.forEach {
                select = select.and("$COLUMN_FOLDER !=?", it.id)
            }
            select.and("$COLUMN_RECEIVED_DATE = ?", time)
            return select.orderBy("$COLUMN_RECEIVED_DATE DESC").count()
        }

        /**
         * Matches on folder and msgId, with the numeric uid bound as the msgId value.
         */
        fun exists(folderId: Long, uid: Long): Boolean {
            return Select().from(Email::class.java).where("$COLUMN_FOLDER = ? AND $COLUMN_MSG_ID = ?", folderId, uid).exists()
        }

        fun getEmail(folderId: Long, uid: Long): Email? {
            return Select().from(Email::class.java).where("$COLUMN_FOLDER = ? AND $COLUMN_MSG_ID = ?", folderId, uid).executeSingle<Email>()?.apply {
                initRelationships()
            }
        }

        /**
         * When a context is given and the folder and its account are found, the folder's directory
         * on disk is removed first; the rows are deleted in every case.
         */
        fun deleteEmailsForFolder(folderId: Long, context: Context?) {
            context?.let {
                InboxFolder.folder(folderId)?.let { folder ->
                    folder.account?.let {
                        FileUtils.getFolderDir(folder, it, context).deleteRecursively()
                    }
                }
            }
            Delete().from(Email::class.java).where("$COLUMN_FOLDER = ?", folderId).execute<Email>()
        }

        fun getEmail(dbId: Long): Email? {
            return Select().from(Email::class.java).where("Id = ?", dbId).executeSingle<Email>()?.apply {
                initRelationships()
            }
        }

        fun getEmail(msgID: String): Email? {
            return Select().from(Email::class.java).where("$COLUMN_MSG_ID = ?", msgID).executeSingle<Email>()?.apply {
                initRelationships()
            }
        }

        /**
         * Unlike the time-bounded and paged variants, this and the next overload return rows
         * without initRelationships, so recipients, attachments and labels stay empty lists.
         */
        fun getEmails(folderId: Long): List<Email> {
            return Select().from(Email::class.java).where("$COLUMN_FOLDER = ?", folderId)
                    .orderBy("$COLUMN_RECEIVED_DATE DESC").execute()
        }

        fun getEmails(folderId: Long, limit: Int): List<Email> {
            return Select().from(Email::class.java).where("$COLUMN_FOLDER = ?", folderId)
                    .orderBy("$COLUMN_RECEIVED_DATE DESC").limit(limit).execute()
        }

        fun countOfEmailsForTime(folderId: Long, time: Long): Int {
            return Select().from(Email::class.java).where("$COLUMN_FOLDER = ? AND $COLUMN_RECEIVED_DATE = ?", folderId, time).count()
        }

        /**
         * Rows at or before time, newest first, limited, with relationships loaded.
         */
        fun getEmails(folderId: Long, limit: Int, time: Long): List<Email> {
            return Select().from(Email::class.java).where("$COLUMN_FOLDER = ? AND $COLUMN_RECEIVED_DATE <= ?", folderId, time)
                    .orderBy("$COLUMN_RECEIVED_DATE DESC").limit(limit).execute<Email>()
                    .onEach { it.initRelationships() }
        }

        /**
         * A null folderId or labelId leaves that filter out; with labelId the query joins
         * emailLabel and keeps rows linked to that label.
         */
        fun getEmails(folderId: Long?, offset: Int, limit: Int, labelId: String?): List<Email> {
            var select: From = Select().from(Email::class.java)
            folderId?.let {
                select = select.where("$COLUMN_FOLDER = ?", it)
            }
            labelId?.let {
                select = select.innerJoin(EmailLabel::class.java).on("emailLabel.email = email.Id").where("emailLabel.label = ?", it)
            }
            return select.orderBy("$COLUMN_RECEIVED_DATE DESC")
                    .limit(limit)
                    .offset(offset).execute<Email>().onEach { it.initRelationships() }
        }

        /**
         * Searches one folder of the active account for the query as a substring of content,
         * subject or searchHelper, or of the sender's address, name or searchHelper. The inner
         * join on sender leaves out emails with no sender contact, and results come back without
         * relationships.
         */
        fun getEmailWithFullTextSearchForFolder(folderId: Long, query: String): List<Email> {
            val id = Account.activeAccount!!.id
            val pattern = "%$query%"
            return Select().from(Email::class.java)
                    .innerJoin(Contact::class.java).on("contact.Id = ${TABLE_NAME}.$COLUMN_SENDER")
                    .innerJoin(Account::class.java).on("${Email.TABLE_NAME}.${Email.COLUMN_ACCOUNT} = Account.Id")
                    .where("account.Id = " +
                            "$id AND $COLUMN_FOLDER = ? " +
                            "AND ($TABLE_NAME.$COLUMN_CONTENT LIKE ? " +
                            "OR $TABLE_NAME.$COLUMN_SUBJECT LIKE ? " +
                            "OR $TABLE_NAME.$COLUMN_SEARCH_HELPER LIKE ? " +
                            "OR contact.emailAddress LIKE ? " +
                            "OR contact.personal LIKE ? " +
                            "OR contact.searchHelper LIKE ?)", folderId, pattern, pattern, pattern, pattern, pattern, pattern)
                    .orderBy("$TABLE_NAME.${Email.COLUMN_RECEIVED_DATE} DESC").execute()
        }

        /**
         * Same search over the unseen rows of the active account, across all folders except those
         * ignored for unread.
         */
        fun getUnseenEmailWithFullTextSearchForFolder(query: String): List<Email> {
            val id = Account.activeAccount!!.id
            val pattern = "%$query%"
            var select: From = Select().from(Email::class.java)
                    .innerJoin(Contact::class.java).on("contact.Id = ${TABLE_NAME}.$COLUMN_SENDER")
                    .innerJoin(Account::class.java).on("${Email.TABLE_NAME}.${Email.COLUMN_ACCOUNT} = Account.Id")
                    .where("account.Id = " +
                            "$id AND $COLUMN_SEEN != ? " +
                            "AND ($TABLE_NAME.$COLUMN_CONTENT LIKE ? " +
                            "OR $TABLE_NAME.$COLUMN_SUBJECT LIKE ? " +
                            "OR $TABLE_NAME.$COLUMN_SEARCH_HELPER LIKE ? " +
                            "OR contact.emailAddress LIKE ? " +
                            "OR contact.personal LIKE ? " +
                            "OR contact.searchHelper LIKE ?)", true, pattern, pattern, pattern, pattern, pattern, pattern)

            val ignoredFolders = InboxFolder.getFolderIgnoredByUnread(Account.activeAccount!!)
            ignoredFolders.forEach {
                select = select.and("$COLUMN_FOLDER !=?", it.id)
            }
            return select.orderBy("$TABLE_NAME.${Email.COLUMN_RECEIVED_DATE} DESC").execute()
        }

        /**
         * True when the folder has any row received at or before newTime.
         */
        fun olderExists(newTime: Long, folderId: Long): Boolean {
            return Select().from(Email::class.java).where("$COLUMN_FOLDER = ? AND $COLUMN_RECEIVED_DATE <= ?", folderId, newTime)
                    .exists()
        }
    }
}
