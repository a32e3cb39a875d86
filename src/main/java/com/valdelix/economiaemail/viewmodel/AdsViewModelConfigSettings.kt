/*
 * Remote config settings block that sets a zero minimum fetch interval, so fetches bypass the
 * cache.
 */
package com.valdelix.economiaemail.viewmodel

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

internal object AdsViewModelConfigSettings: Function1<FirebaseRemoteConfigSettings.Builder, Unit> {
  override fun invoke(builder: FirebaseRemoteConfigSettings.Builder) {
    builder.setMinimumFetchIntervalInSeconds(0)
  }
}
