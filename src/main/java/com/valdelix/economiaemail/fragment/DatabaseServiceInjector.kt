/*
 * Resolves a DatabaseService from the given component's Koin scope when invoked, passing the
 * optional qualifier and parameters to Koin's get.
 */
package com.valdelix.economiaemail.fragment

import android.content.ComponentCallbacks

import com.valdelix.economiaemail.service.DatabaseService

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Returns [DatabaseService] instance, injected with Koin.
 */
@OptIn(KoinInternalApi::class)
internal class DatabaseServiceInjector(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
): () -> DatabaseService {
  /**
   * The scope is fetched on each call, not at construction, so creating the injector does not
   * touch Koin.
   */
  override fun invoke(): DatabaseService = with(callbacks.getKoinScope()) {
    get<DatabaseService>(qualifier, parameters)
  }
}
