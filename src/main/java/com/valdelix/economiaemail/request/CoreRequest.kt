/*
 * Base type for the request classes: subclasses implement start and pause and may override resume,
 * which does nothing by default.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.service.MailService

import io.reactivex.rxjava3.disposables.Disposable

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class CoreRequest : KoinComponent {

    protected var disposable: Disposable? = null
    /**
     * Resolved through Koin on first access, so subclasses can read it without passing it in.
     */
    protected val mailService: MailService by inject()

    abstract fun start()

    abstract fun pause()

    open fun resume() {

    }
}
