/*
 * Resolves the AdsViewModel through Koin from the view model store of the owner that the producer
 * supplies. It uses the fragment's Koin scope, qualifier and parameters.
 */
package com.valdelix.economiaemail.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.activity.ComponentActivity
import com.valdelix.economiaemail.viewmodel.AdsViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.androidx.viewmodel.resolveViewModel

/**
 * Provides a shortcut for getting a reference to the AdsViewModel from the view model store of the given owner
 */
@OptIn(KoinInternalApi::class)
internal class AdsViewModelProvider(
	private val fragment: Fragment,
	private val qualifier: Qualifier?,
	private val ownerProducer: () -> ViewModelStoreOwner,
	private val extrasProducer: (() -> CreationExtras)?,
	private val parameters: ParametersDefinition?
): () -> ViewModel {

	override fun invoke(): ViewModel {
		// The owner is produced anew on each call, so every invoke uses whichever store the
		// producer returns at that moment.
		val owner = ownerProducer()
		// Creation extras come from the explicit producer if one is given, else from the owner
		// when it is a ComponentActivity, else from the fragment.
		return resolveViewModel(
			AdsViewModel::class,
			owner.viewModelStore,
			null,
			extrasProducer?.invoke()
				?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras
				?: fragment.defaultViewModelCreationExtras,
			qualifier,
			fragment.getKoinScope(),
			parameters
		)
	}
}
