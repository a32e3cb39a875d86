/*
 * Resolves a MailService from the given component's Koin scope when invoked, forwarding the
 * optional qualifier and parameters to Koin's get.
 */
package com.valdelix.economiaemail.fragment

import android.content.ComponentCallbacks

import com.valdelix.economiaemail.service.MailService

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Returns [MailService] instance, injected with Koin.
 */
@OptIn(KoinInternalApi::class)
internal class MailServiceInjector(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
): () -> MailService {
  /**
   * The scope is looked up on each call rather than held, so only invoking the injector touches
   * Koin.
   */
  override fun invoke(): MailService = with(callbacks.getKoinScope()) {
    get<MailService>(qualifier, parameters)
  }
}
