/*
 * Wraps ActiveAndroid model queries and writes in RxJava Singles and Completables, most with
 * subscribeOn(Schedulers.io()) so the database work leaves the subscribing thread. Each create
 * block passes the model call's result to onSuccess or onComplete and any Throwable to onError.
 * Email saves and moves each run inside one ActiveAndroid transaction, and saves also turn foreign
 * key checks off through the companion's withoutChecks. The methods ending in Sync and the label
 * delete and save helpers run directly on the calling thread. The two Background methods subscribe
 * immediately and only log the outcome with Timber.
 */
package com.valdelix.economiaemail.service

import android.content.Context
import com.activeandroid.ActiveAndroid
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.EmailLabel
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class DatabaseService(val context: Context) {
    /**
     * Collects the subscriptions started by deleteEmailsBackground.
     */
    private val disposable = CompositeDisposable()

    fun loadFolders(account: Account): Single<ArrayList<InboxFolder>> =
        Single.create<ArrayList<InboxFolder>> { emitter ->
            try {
                // toCollection copies the ordered query result into a new ArrayList to match the
                // declared return type.
                emitter.onSuccess(InboxFolder.getByOrder(account).toCollection(ArrayList()))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())

    fun loadEmails(folder: InboxFolder): Single<List<Email>> {
        return Single.create<List<Email>> { emitter ->
            try {
                emitter.onSuccess(folder.emailsDateSort())
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())

    }

    /**
     * Paged variant: offset and limit pass straight through, so offset 40 with limit 20 asks for
     * the block of 20 emails after the first 40.
     */
    fun loadEmails(
        folder: InboxFolder,
        offset: Int,
        limit: Int,
        label: String?
    ): Single<List<Email>> {
        return Single.create<List<Email>> { emitter ->
            try {
                // A non-null label replaces the folder id with null, so Email.getEmails receives
                // either the folder id or the label, never both.
                emitter.onSuccess(
                    Email.getEmails(
                        if (label != null) null else folder.id,
                        offset,
                        limit,
                        label
                    )
                )
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    fun saveEmails(emails: List<Email>): Single<List<Email>> {
        return Single.create<List<Email>> { emitter ->
            try {
                saveEmailSync(emails)
            } catch (t: Throwable) {
                // Closes the transaction opened in saveEmailSync without marking it successful, so
                // its writes are rolled back, then turns foreign keys back on, which the throw skipped.
                ActiveAndroid.endTransaction()
                ActiveAndroid.execSQL("PRAGMA foreign_keys = ON;")
                emitter.onError(t)
            } finally {
                emitter.onSuccess(emails)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Runs on the calling thread; saveEmails wraps it for the io scheduler. The transaction is
     * marked successful only after every email's saveWithRelationships returns.
     */
    fun saveEmailSync(emails: List<Email>) {
        // SQLite ignores the foreign key pragma inside a transaction, so checks go off before it begins.
        withoutChecks {
            ActiveAndroid.beginTransaction()
            // The mapped list is discarded; map is used only to save each email.
            emails.map {
                it.saveWithRelationships()
            }
            ActiveAndroid.setTransactionSuccessful()
            ActiveAndroid.endTransaction()
        }
    }

    fun moveEmails(emails: List<Email>, destination: InboxFolder): Single<List<Email>> {
        return Single.create<List<Email>> { emitter ->
            try {
                // setTransactionSuccessful is reached only after every save, and the
                // endTransaction in finally closes the transaction on both paths, so a throw
                // partway leaves none of the folder changes committed.
                ActiveAndroid.beginTransaction()
                emails.map {
                    it.folder = destination
                    it.save()
                }
                ActiveAndroid.setTransactionSuccessful()
            } catch (t: Throwable) {
                emitter.onError(t)
            } finally {
                ActiveAndroid.endTransaction()
                emitter.onSuccess(emails)
            }
        }.subscribeOn(Schedulers.io())
    }

    fun deleteEmails(emails: List<Email>): Completable {
        return Completable.create { emitter ->
            try {
                // Emails are deleted one by one with no transaction, so a throw partway keeps the
                // deletions that already ran.
                emails.forEach {
                    it.deleteSelf()
                }
                emitter.onComplete()
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }.subscribeOn(Schedulers.io())
    }

    fun deleteEmailsBackground(emails: List<Email>) {
        // Subscribes at once; the caller gets no result, only a log line.
        deleteEmails(emails).subscribe({
            Timber.i("Emails deleted silently")
        }, {
            Timber.e(it)
        }).addTo(disposable)
    }

    fun loadEmail(id: Long): Single<Email> {
        return Single.create<Email> { emitter ->
            try {
                // Email.getEmail can return null, which is turned into an error so subscribers
                // always get either an email or a failure.
                val email = Email.getEmail(id)
                if (email != null)
                    emitter.onSuccess(email)
                else
                    emitter.onError(Exception("Email not found"))
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }.subscribeOn(Schedulers.io())
    }

    fun folderEmailIDs(folder: InboxFolder): Single<List<String>> {
        return Single.create<List<String>> { emitter ->
            try {
                emitter.onSuccess(folder.emailServerIDs)
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }.subscribeOn(Schedulers.io())
    }

    fun purgeFolder(folder: InboxFolder): Completable {
        return Completable.create { emitter ->
            try {
                // The folder clears its own emails and needs the context for it.
                folder.deleteEmails(context)
                emitter.onComplete()
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }.subscribeOn(Schedulers.io())
    }

    fun purgeFolderBackground(folder: InboxFolder) {
        // The outcome is only logged, success with the folder's id.
        purgeFolder(folder).subscribe({
            Timber.i("Folder ${folder.id} purged silently")
        }, {
            Timber.e(it)
        })
    }

    /**
     * No subscribeOn here, so the save runs on whichever thread subscribes.
     */
    fun saveFolderUpdatedTime(folder: InboxFolder, updatedTime: Long): Completable {
        return Completable.create { emitter ->
            try {
                folder.lastEmailRefreshTime = updatedTime
                folder.save()
                emitter.onComplete()
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }

    /**
     * No subscribeOn here either, so the query runs on the subscribing thread.
     */
    fun loadLabels(account: Account): Single<List<Label>> {
        return Single.create<List<Label>> { emitter ->
            try {
                emitter.onSuccess(loadLabelsSync(account))
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }

    fun loadLabelsSync(account: Account): List<Label> {
        return Label.getAllForAccount(account)
    }

    /**
     * Runs one query per server id and concatenates the results in order; an empty id list yields
     * an empty list.
     */
    fun loadLabelsForServerIdSync(account: Account, serverIds: List<String>): List<Label> {
        return ArrayList<Label>().also { list ->
            serverIds.forEach { serverId ->
                list.addAll(Label.getAllForAccountAndServerId(account, serverId))
            }
        }
    }

    fun getEmailLabels(label: Label): List<EmailLabel> {
        return EmailLabel.getAllForLabel(label)
    }

    /**
     * Links are deleted before the label so no EmailLabel row is left referring to a removed
     * label; each delete is separate, with no transaction.
     */
    fun deleteLabel(label: Label) {
        EmailLabel.getAllForLabel(label).forEach {
            it.delete()
        }
        label.delete()
    }

    /**
     * Same order per label: its EmailLabel links first, then the label itself.
     */
    fun deleteLabels(labels: List<Label>) {
        labels.forEach { label ->
            EmailLabel.getAllForLabel(label).forEach {
                it.delete()
            }
            label.delete()
        }
    }

    fun deleteEmailLabelSync(id: Long) {
        EmailLabel.deleteAllEmailLabelForEmailId(id)
    }

    fun saveLabel(label: Label) {
        label.save()
    }

    companion object {
        // Runs the block with SQLite foreign key enforcement turned off
        fun withoutChecks(block: () -> Unit) {
            ActiveAndroid.execSQL("PRAGMA foreign_keys = OFF;")
            block()
            // Reached only when block returns normally; if block throws, enforcement stays off
            // until the caller turns it back on.
            ActiveAndroid.execSQL("PRAGMA foreign_keys = ON;")
        }
    }
}
