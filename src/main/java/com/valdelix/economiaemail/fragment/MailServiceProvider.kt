/*
 * Looks up the MailService in the Koin scope of the given component callbacks, passing the
 * optional qualifier and parameters through.
 */
package com.valdelix.economiaemail.fragment

import android.content.ComponentCallbacks
import com.valdelix.economiaemail.service.MailService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Provides the mail service instance from the Koin scope
 */
@OptIn(KoinInternalApi::class)
internal class MailServiceProvider(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
): () -> MailService {

	override fun invoke(): MailService {
		// The scope is fetched on every call rather than stored, so each invoke resolves against
		// the current scope.
		return callbacks.getKoinScope().get(qualifier, parameters)
	}
}
