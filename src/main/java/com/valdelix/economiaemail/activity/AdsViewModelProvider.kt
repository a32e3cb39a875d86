/*
 * Resolves the activity's AdsViewModel through Koin each time it is invoked, so it can serve as a
 * zero-argument factory. The model is kept in the activity's ViewModelStore under the default key,
 * so calls on the same activity get the stored instance. Creation extras come from extrasProducer
 * when one is given, and from the activity's defaults otherwise.
 */
package com.valdelix.economiaemail.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import com.valdelix.economiaemail.viewmodel.AdsViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class AdsViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier? = null,
    private val extrasProducer: (() -> CreationExtras)? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> AdsViewModel {
    override fun invoke(): AdsViewModel {
        return resolveViewModel(
            vmClass = AdsViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras,
            key = null,
            qualifier = qualifier,
            scope = activity.getKoinScope(),
            parameters = parameters
        )
    }
}
