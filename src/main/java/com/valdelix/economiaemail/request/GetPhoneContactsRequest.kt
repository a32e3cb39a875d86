/*
 * Imports email addresses from the phone's address book into the app's contact store. On an io
 * thread it walks every row of the contacts Email data table and skips rows whose address is
 * missing or fails InternetAddress validation. For each remaining address it updates the existing
 * Contact or creates a new one, sets the display name at PHONE_CONTACTS priority, rebuilds its
 * search helper and saves it. Nothing is emitted and the subscriber callbacks are empty, so the
 * work is done only for its side effects.
 */
package com.valdelix.economiaemail.request

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.enums.PersonalPriority
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.mail.internet.InternetAddress

class GetPhoneContactsRequest(val context: Context) : CoreRequest() {
    override fun start() {
        val contactsObservable = Observable.create<Boolean> { emitter ->
            val phones: Cursor? = context.contentResolver
                .query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null,
                    null, null
                )
            // A null cursor means the query returned nothing usable, and the import then does
            // nothing.
            if (phones != null) {
                while (phones.moveToNext()) {
                    val name: String? =
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME))
                    val email: String? =
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA1))
                    if (email != null && checkEmailValidity(
                            email
                        )
                    ) {
                        // Looking the contact up by address first makes a phone entry update an
                        // existing record instead of adding a second one.
                        val contact: Contact = Contact.getContact(email) ?: Contact()
                        contact.setPersonal(name, PersonalPriority.PHONE_CONTACTS)
                        contact.emailAddress = email
                        contact.initSearchHelper()
                        contact.saveWithInbox()
                    }
                }
                phones.close()
            }
        }
        contactsObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { bool: Boolean? -> }, { th: Throwable? -> },
                { })
    }

    override fun pause() {

    }

    /**
     * Any exception from parsing or validating the address becomes false, so callers never need
     * their own try block.
     */
    fun checkEmailValidity(email: String): Boolean {
        return try {
            val internetAddress = InternetAddress(email)
            internetAddress.validate()
            true
        } catch (e: Throwable) {
            false
        }
    }
}
