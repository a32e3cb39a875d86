/*
 * Declares the Koin dependency graph. EmailPreferences, DatabaseService, MailService and
 * FileService are shared singletons whose constructor arguments are resolved by type through
 * get(), and AdsViewModel is created anew for each request.
 */
package com.valdelix.economiaemail.di

import com.valdelix.economiaemail.helper.EmailPreferences
import com.valdelix.economiaemail.service.DatabaseService
import com.valdelix.economiaemail.service.FileService
import com.valdelix.economiaemail.service.MailService
import com.valdelix.economiaemail.viewmodel.AdsViewModel
import org.koin.dsl.module

val emailModule = module {

    single { EmailPreferences(context = get())  }

    single { DatabaseService(context = get()) }

    single {
        MailService(
            get(),
            get(),
            get(),
            get()
        )
    }

    single { FileService(context = get()) }

    // factory gives a new AdsViewModel on each injection, unlike the single entries, which are
    // shared.
    factory { AdsViewModel(get()) }
}
