/*
 * Starts the process-wide services once, before any screen runs: dependency injection with the two
 * Koin modules, the ActiveAndroid database with its model classes, a Timber log tree, a handler,
 * Firebase and the Didomi SDK. It also keeps the Application in a static field, so other code can
 * reach it without a Context.
 */
package com.valdelix.economiaemail

import android.app.Application
import com.activeandroid.ActiveAndroid
import com.google.firebase.FirebaseApp
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.db.Attachment
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.db.ContactEmail
import com.valdelix.economiaemail.db.ContactInbox
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.EmailLabel
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.InlineData
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.di.emailModule
import com.valdelix.economiaemail.di.mailApiModule
import com.valdelix.economiaemail.util.APILogTree
import com.valdelix.economiaemail.util.initializeHandler
import io.didomi.sdk.Didomi
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

/**
 * The application: starts the services that the rest of the app takes as given.
 */
class EmailApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance is assigned first, so code run by the steps below can already read it.
        instance = this
        startKoin {
            androidContext(this@EmailApp)
            modules(emailModule, mailApiModule)
        }
        ActiveAndroid.initialize(
            this,
            Account::class.java, Alias::class.java, Attachment::class.java, Contact::class.java,
            ContactEmail::class.java, ContactInbox::class.java, Email::class.java, EmailLabel::class.java,
            InboxFolder::class.java, InlineData::class.java, Label::class.java
        )
        Timber.plant(APILogTree())
        initializeHandler()
        FirebaseApp.initializeApp(this)
        Didomi.getInstance().initialize(this)
    }

    companion object {
        /**
         * Reading this before onCreate has run throws, because it is lateinit. private set means
         * only this class can assign it.
         */
        lateinit var instance: EmailApp
            private set
    }
}
