/*
 * Looks up EmailPreferences in the Koin scope of the given component on every call, passing the
 * optional qualifier and the parameter function through unchanged. Whether a call gets a shared or
 * a new instance depends on how that definition is registered.
 */
package com.valdelix.economiaemail.activity

import android.content.ComponentCallbacks
import com.valdelix.economiaemail.helper.EmailPreferences
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class EmailPreferencesProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val function: (() -> ParametersHolder)? = null
) : () -> EmailPreferences {
    override fun invoke(): EmailPreferences {
        return callbacks.getKoinScope().get(
            clazz = EmailPreferences::class,
            qualifier = qualifier,
            parameters = function
        )
    }
}
