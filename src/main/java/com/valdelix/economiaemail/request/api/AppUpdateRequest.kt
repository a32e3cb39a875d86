/*
 * Asks mailService for the server's published version and tells the listener on the main thread
 * whether an update exists, or that the check failed.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.iface.IOnAppUpdateRequestResult
import com.valdelix.economiaemail.model.Version
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * This basically asks a server to check if there has been a
 * update of this application.
 */
class AppUpdateRequest(var onUpdateRequestResult: IOnAppUpdateRequestResult?) : CoreRequest() {
    override fun start() {
        checkUpdate()
    }


    override fun pause() {
        // The listener is cleared before disposing, so no result or error reaches it after pause
        // unless the public property is set again.
        onUpdateRequestResult = null
        disposable?.dispose()
    }


    private fun checkUpdate() {

        disposable = mailService.getVersion()
            .map { version: Version ->
                val buildNumber = version.buildNumber
                // A server build number of 339 gives true, while 338 or a null build number gives
                // false.
                buildNumber != null && buildNumber > 338
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateAvailable: Boolean? ->
                onUpdateRequestResult?.onAppUpdateRequestResult(updateAvailable!!)
            }) { throwable ->
                Timber.e(throwable)
                onUpdateRequestResult?.onError()
            }
    }
}
