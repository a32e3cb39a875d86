/*
 * Persists each mail account as an ActiveAndroid row keyed by a unique email, together with its
 * quota, sync, signature and token settings. The companion's queries pick the active account,
 * which other code reads through activeAccount. Auth results from mail or HTTP calls flow into
 * onAuth, which saves and broadcasts only real changes. Deleting an account also clears its files.
 */
package com.valdelix.economiaemail.db

import android.annotation.SuppressLint
import android.content.Context
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.valdelix.economiaemail.event.AuthFailedEvent
import com.valdelix.economiaemail.event.AuthSuccessEvent
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.util.FileUtils
import com.valdelix.economiaemail.util.StringUtils
import com.valdelix.economiaemail.util.doLater
import java.io.Serializable
import java.util.Date
import javax.mail.AuthenticationFailedException
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * An account object that stores information about the user's accounts (email, password, personal name..).
 *
 */

@Suppress("unused")
@Table(name = Account.TABLE_NAME)
@SuppressLint("UseRequireInsteadOfGet")
class Account() : DeepModel(), Serializable {

    /**
     * Saving a second account with an existing email replaces the old row instead of failing.
     */
    @Column(name = COLUMN_EMAIL, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    var email: String? = null

    @Column(name = COLUMN_PASSWORD)
    var password: String? = null

    @Column(name = COLUMN_PERSONAL)
    var personal: String? = null

    @Column(name = COLUMN_INBOX_LIMIT)
    var limit: Long? = null

    @Column(name = COLUMN_INBOX_USAGE)
    var usage: Long? = null

    @Column(name = COLUMN_NAME)
    var name: String? = null

    @Column(name = COLUMN_IS_ACTIVE)
    var isActive = false

    @Column(name = COLUMN_LAST_CONTACT_REFRESH_TIME)
    var lastContactsRefreshTime = 0L

    @Column(name = COLUMN_SIGNATURE)
    var signature: String? = null

    @Column(name = COLUMN_AUTO_SIGNATURE)
    var autoSignature = false

    @Column(name = COLUMN_IS_COMPLETE)
    var isComplete = false

    @Column(name = COLUMN_SYNC_PERIOD)
    var syncPeriod = 0

    @Column(name = COLUMN_SYNC_FINISHED)
    var syncFinished = false

    @Column(name = COLUMN_CONTENT_LOADING_ALLOWED)
    var contentLoadingAllowed: Boolean = false

    /**
     * Holds one of the ATTACHMENT_DOWNLOAD_* values below; new accounts start with
     * ATTACHMENT_DOWNLOAD_ALWAYS.
     */
    @Column(name = COLUMN_ATTACHMENT_DOWNLOAD_TYPE)
    var attachamentDownloadType: Int = ATTACHMENT_DOWNLOAD_ALWAYS

    @Column(name = COLUMN_AUTH_FAILED)
     var isAuthFailed: Boolean = false

    @Column(name = COLUMN_FCM_TOKEN)
    var fcmToken: String? = null

    @Column(name = COLUMN_API_TOKEN)
    var apiToken: String? = null

    @Column(name = COLUMN_API_TOKEN_VALID_UNTIL)
    var apiTokenValidUntil: Date? = null

    constructor(email: String?, password: String?, personal: String?) : this() {
        this.email = email
        this.password = password
        this.personal = personal
    }

    /**
     * Needs a non-null context, since the !! throws otherwise, and removes the account's directory
     * with all of its contents.
     */
    override fun deleteAdditional(context: Context?) {
        FileUtils.getAccountDir(this, context!!).deleteRecursively()
    }

    fun folders(): List<InboxFolder> {
        return getMany(InboxFolder::class.java, "inboxAccount")
    }

    /**
     * With usage 250 and limit 1000 this gives 25f. If either is null it gives 0f. A limit of 0
     * does not throw under float division; it yields Infinity, or NaN when usage is also 0.
     */
    val usagePercent: Float get() {
        if (usage != null && limit != null) {
            return (usage!!.toFloat() / limit!!.toFloat()) * 100
        }
        return 0f
    }

    /**
     * A null usage is formatted as 0 bytes; limitString below works the same way.
     */
    val usageString: String get() {
        return StringUtils.getDataString(usage ?: 0)
    }

    val limitString: String get() {
        return StringUtils.getDataString(limit ?: 0)
    }

    /**
     * Valid only when both token and expiry are set and the expiry is not before the current time,
     * so an expiry equal to now still counts as valid.
     */
    fun isTokenValid(): Boolean {
        return (apiToken != null && apiTokenValidUntil != null && !apiTokenValidUntil!!.before(Date()))
    }

    /**
     * Inactive accounts are ignored. The stored flag is compared with the new outcome, so only a
     * change is saved and posted. For example, with isAuthFailed false, success true gives false
     * != false and nothing happens, while success false sets the flag, saves and posts
     * AuthFailedEvent once. Repeated failures post nothing more.
     */
    @Synchronized
    fun onAuth(success: Boolean) {
        if (!isActive) return
        if (isAuthFailed != success.not()) {
            Timber.i("Account onAuth success:$success $email")
            isAuthFailed = success.not()
            save()
            EventBus.getDefault().post(if (success) AuthSuccessEvent() else AuthFailedEvent())
        }
    }

    @Synchronized
    fun onHttpResponseError(code: Int) {
        // Only 401 and 403 mark the account as failed through onAuth. Every other code is just
        // logged. Both methods synchronize on this account, so the nested call re-enters the lock.
        if (code in arrayOf(401, 403)) {
            Timber.w(InternalLog("PasswordChangedInfo", "Setting deauth due to $code login response", this))
            onAuth(false)
        } else {
            Timber.w("Account onHttpResponse 402, 404..500 code:$code $email")
        }
    }

    @Deprecated("Will be removed after migration to API")
    @Synchronized
    fun onRequestError(exception: Throwable) {
        // An authentication failure is logged. If its message is not the IMAP-not-activated text
        // and the account is not already marked failed, a deferred background thread is started.
        // Any other throwable is only logged.
        when (exception) {
            is AuthenticationFailedException -> {
                Timber.e(exception)
                if (exception.message != "IMAP is not activated" && isAuthFailed.not()) {
                    doLater {
                        Thread {
                            email
                            password
                        }.start()
                    }
                }
            }

            else -> {
                Timber.e(exception)
            }
        }
    }

    companion object {
        const val TABLE_NAME = "account"

        const val COLUMN_EMAIL = "email"
        const val COLUMN_PASSWORD = "password"
        const val COLUMN_INBOX_LIMIT = "inboxLimit"
        const val COLUMN_INBOX_USAGE = "inboxUsage"
        const val COLUMN_NAME = "name"
        const val COLUMN_IS_ACTIVE = "isActive"
        const val COLUMN_LAST_CONTACT_REFRESH_TIME = "lastContactRefreshTime"
        const val COLUMN_SIGNATURE = "signature"
        const val COLUMN_AUTO_SIGNATURE = "autoSignatureAllowed"
        const val COLUMN_SYNC_PERIOD = "syncPeriod"
        const val COLUMN_SYNC_FINISHED = "syncFinished"
        const val COLUMN_IS_COMPLETE = "isComplete"
        const val COLUMN_PERSONAL = "personal"
        const val COLUMN_CONTENT_LOADING_ALLOWED = "contentLoading"
        const val COLUMN_ATTACHMENT_DOWNLOAD_TYPE = "attachmentDownloadType"
        const val COLUMN_AUTH_FAILED = "isAuthFailed"
        const val COLUMN_FCM_TOKEN = "fcmToken"
        const val COLUMN_API_TOKEN = "apiToken"
        const val COLUMN_API_TOKEN_VALID_UNTIL = "apiTokenValidUntil"


        const val ATTACHMENT_DOWNLOAD_ALWAYS = 0
        const val ATTACHMENT_DOWNLOAD_WIFI = 1
        const val ATTACHMENT_DOWNLOAD_NEVER = 2

        const val JUST_PUSH_SYNC = 0
        const val MIN_60_SYNC = 60
        const val MIN_30_SYNC = 30
        const val MIN_15_SYNC = 15


        /**
         * ONLY makes given account active and all others inactive
         *
         * @param account The account to change to
         */
        fun toggleInboxActive(account: Account) {
            // getActiveAccount falls back to the first account when none is flagged. That fallback
            // can equal the given account while its isActive is still false, which is why the
            // else-if branch sets and saves the flag.
            val activeAcc = getActiveAccount()
            if (account != activeAcc) {
                activeAcc?.isActive = false
                activeAcc?.save()
                account.isActive = true
                account.save()
            } else if (!account.isActive) {
                account.isActive = true
                account.save()
            }
        }

        /**
         * JvmName keeps this getter from clashing on the JVM with getActiveAccount(); accounts
         * below does the same for getAccounts().
         */
        val activeAccount: Account?
            @JvmName("activeAccount") get() = getActiveAccount()

        val accounts: List<Account>?
            @JvmName("accounts") get() = getAccounts()

        fun getActiveAccount(): Account? {
            // Booleans are stored as 1, so this matches a flagged row. With no flagged row it
            // returns the first account, and it returns null only when the table is empty.
            return Select().from(Account::class.java).where("$COLUMN_IS_ACTIVE = ?", 1).executeSingle() ?: getAccounts()?.firstOrNull()
        }

        fun getAccounts(): List<Account>? {
            return Select().from(Account::class.java).execute()
        }

        fun getInboxesExcludeCurrent(current: String): List<Account>? {
            // In SQL, != never matches NULL, so accounts with no stored email are left out as
            // well.
            return Select().from(Account::class.java).where("$COLUMN_EMAIL != ?", current).execute()
        }

        fun getInbox(email: String): Account? {
            return Select().from(Account::class.java).where("$COLUMN_EMAIL = ?", email).executeSingle()
        }

        fun getFromAlias(alias: Alias): Account? {
            // Links an alias back to its owner by the alias's accountEmail; it returns null when
            // no account has that email.
            return Select().from(Account::class.java).where("$COLUMN_EMAIL = ?", alias.accountEmail).executeSingle()
        }
    }
}
