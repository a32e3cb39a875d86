/*
 * Loads the navigation menu entries off the main thread: inbox folders in their stored order,
 * followed by the account's labels, each wrapped as a HamburgerMenuItem. The finished list goes to
 * the callback on the main thread, unless pause() has been called, in which case it is held in
 * cachedResult until resume() hands it over. start() must run first to begin the load, while pause
 * and resume only control when the result is delivered.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.helper.HamburgerMenuItem
import com.valdelix.economiaemail.iface.IOnMenuItemsLoadedFromDb
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class GetMenuItemsRequest(
    var callback: IOnMenuItemsLoadedFromDb?,
    val account: Account,
) : CoreRequest() {

    private var isPaused = false
    /**
     * Holds at most one list that arrived while paused, and null means nothing is waiting.
     */
    private var cachedResult: MutableList<HamburgerMenuItem>? = null

    override fun start() {
        getMenuItems()
    }

    override fun pause() {
        isPaused = true
    }

    /**
     * A result held during pause is delivered once and then cleared, and the pause flag is cleared
     * so the next result goes straight to the callback.
     */
    override fun resume() {
        isPaused = false
        if (cachedResult != null) {
            callback?.onItemsAreLoaded(cachedResult!!)
            cachedResult = null
        }
    }

    private fun getMenuItems() {

        disposable = Single.create<MutableList<HamburgerMenuItem>> {
            // Folders are added first, so they appear above the labels in the menu.
            var menuItems = InboxFolder.getByOrder().map { HamburgerMenuItem(it) }.toMutableList()
            menuItems.addAll(Label.getAllForAccount(account).map { HamburgerMenuItem(it) })
            it.onSuccess(menuItems)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // while paused the result is kept until resume()
                if (isPaused)
                    cachedResult = it
                else
                    callback?.onItemsAreLoaded(it)
            }, { Timber.e(it) })
    }
}
