/*
 * Shows a trash or junk folder and adds three menu actions: emptying the whole folder, moving
 * selected messages back to the inbox, and deleting selected messages for good. The two selection
 * actions each take two taps. The first tap, in default mode, switches the adapter to
 * multi-selection, and the second acts on adapter.selectedItems. Each action shows the refresh
 * spinner and sends a request through runRequest. Its listener then updates the adapter and stops
 * the spinner, or shows a snackbar on error. inboxFolder.isJunk picks the menu resource and
 * decides whether restored messages are also unmarked as spam.
 */
package com.valdelix.economiaemail.fragment.folder

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.enums.AdapterMode
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.iface.IOnMessagesMovedListener
import com.valdelix.economiaemail.request.api.DestroyMessagesRequest
import com.valdelix.economiaemail.request.api.EmptyBinRequest
import com.valdelix.economiaemail.request.api.MarkSpamStatusRequest
import com.valdelix.economiaemail.request.api.MoveMessagesRequest
import com.valdelix.economiaemail.util.ViewUtil
import splitties.alertdialog.appcompat.negativeButton
import splitties.alertdialog.appcompat.positiveButton
import splitties.alertdialog.appcompat.messageResource
import timber.log.Timber

class TrashFolderDetailFragment : BaseFolderDetailFragment() {
  companion object {
    /**
     * The folder travels as a Serializable argument under ARG_FOLDER, so it is restored when the
     * fragment is recreated.
     */
    fun newInstance(inboxFolder: InboxFolder): TrashFolderDetailFragment {
      return TrashFolderDetailFragment().apply {
        arguments = Bundle().apply {
          putSerializable(ARG_FOLDER, inboxFolder)
        }
      }
    }
  }

  override fun getGemiusScreenID(): String = "trash_folder"

  /**
   * Null when no folder is set.
   */
  override fun getGemiusAdditionalInfo(): String? = inboxFolder?.name

  /**
   * Asks for confirmation, then sends EmptyBinRequest for the whole folder. The !! on inboxFolder
   * and its account throws if either is null when Yes is tapped.
   */
  private fun emptyBin() {
    val builder = AlertDialog.Builder(requireContext()).apply {
      messageResource = R.string.trash_delete_warning
      positiveButton(R.string.yes) {
        // Returning early skips both the request and the dismiss call below.
        if (isDetached) {
          return@positiveButton
        }

        binding?.swipeRefreshLayout?.isRefreshing = true
        runRequest(EmptyBinRequest(inboxFolder!!, inboxFolder?.account!!,
            object : IOnMessagesMovedListener {
              override fun onMessagesMoved(emails: List<Email>) {
                // Clears every local item rather than removing only the returned emails, so the
                // list ends up empty whatever the request reports.
                adapter?.mItems?.clear()
                adapter?.notifyDataSetChanged()

                setRefreshing(false)
              }

              override fun onMessageMovedError(error: Throwable) {
                binding?.swipeRefreshLayout?.isRefreshing = false
                ViewUtil.showSnackBar(requireView(), error.localizedMessage
                    ?: getString(R.string.simple_error))
              }
            }, context))

        it.dismiss()
      }
      negativeButton(R.string.no) {
        it.dismiss()
      }
    }

    val dialog = builder.create()
    dialog.show()
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // Both branches look up R.id.emptyBin, so only the inflated menu resource differs between junk
    // and trash folders.
    val menuItem = if (inboxFolder!!.isJunk) {
      inflater.inflate(R.menu.spam_menu, menu)
      menu.findItem(R.id.emptyBin)
    } else {
      inflater.inflate(R.menu.trash_menu, menu)
      menu.findItem(R.id.emptyBin)
    }
    trashMenuItem = menuItem
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.emptyBin -> emptyBin()
      R.id.renewMessages -> {

        // The first tap only enables selection. The move happens on a later tap while in multi
        // mode.
        if (mode == AdapterMode.MODE_DEFAULT) {
          adapter?.activateMultiMode()
        } else {
          if (adapter?.selectedItems?.isEmpty() == true) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.emails_not_selected))
          } else {
            // filterNotNull drops null selections. A size mismatch is only logged, and the move
            // goes on with the non-null emails.
            val emailsCopy = adapter?.selectedItems?.filterNotNull()
            if (emailsCopy?.size != adapter?.selectedItems?.size) {
              Timber.w("Null emails in folder move op")
            }

            setRefreshing(true)

            // The target is InboxFolder.inbox(), and the !! throws if that returns null. On
            // success the adapter drops the emails the request reports as moved, leaves multi mode
            // and resyncs.
            runRequest(
                MoveMessagesRequest(
                    inboxFolder?.account!!,
                    InboxFolder.inbox()!!,
                    emailsCopy!!,
                    object : IOnMessagesMovedListener {
                      override fun onMessagesMoved(emails: List<Email>) {
                        emails.forEach {
                          adapter?.removeEmail(it)
                        }

                        adapter?.clearMultiSelectionMode()
                        synchronizeMessages()
                        setRefreshing(false)
                      }

                      override fun onMessageMovedError(error: Throwable) {
                        setRefreshing(false)
                        ViewUtil.showSnackBar(requireView(), error.localizedMessage
                            ?: getString(R.string.simple_error))
                      }
                    }))

            // For junk folders a second request unmarks the same emails as spam. It is sent right
            // after the move, and neither listener refers to the other. Its failure shows a
            // snackbar only while the view still exists.
            if (inboxFolder?.isJunk == true) {
              runRequest(MarkSpamStatusRequest(inboxFolder?.account!!, emailsCopy,
                  false, object : IOnMessagesChangedListener {
                override fun onSuccess() {
                  Timber.i("Messages unmarked as spam successfully")
                }

                override fun onError() {
                  view?.let { ViewUtil.showSnackBar(it, getString(R.string.simple_error)) }
                }
              }))
            }
          }
        }
        // True is returned in both modes, so the base class never also handles this item.
        return true
      }
      R.id.destroyMessages -> {
        if (mode == AdapterMode.MODE_DEFAULT) {
          adapter?.activateMultiMode()
        } else {
          val builder = AlertDialog.Builder(requireContext()).apply {
            messageResource = R.string.trash_delete_marked_warning
            positiveButton(R.string.yes) {
              if (isDetached) {
                return@positiveButton
              }

              // The empty check runs only after the user has confirmed, so an empty selection
              // still shows the warning dialog first.
              if (adapter?.selectedItems?.isEmpty() == true) {
                ViewUtil.showSnackBar(requireView(), getString(R.string.emails_not_selected))
              } else {
                val emailsCopy = adapter?.selectedItems?.filterNotNull()
                // Null only when the adapter or its selection is null. In that case nothing is
                // sent, but the dialog is still dismissed.
                if (emailsCopy != null) {
                  setRefreshing(true)

                  runRequest(DestroyMessagesRequest(inboxFolder?.account!!, emailsCopy,
                      object : IOnMessagesChangedListener {
                        // The listener receives no emails, so the locally captured list decides
                        // what is removed.
                        override fun onSuccess() {
                          emailsCopy.forEach {
                            adapter?.removeEmail(it)
                          }

                          adapter?.clearMultiSelectionMode()
                          synchronizeMessages()
                          setRefreshing(false)
                        }

                        override fun onError() {
                          setRefreshing(false)
                          ViewUtil.showSnackBar(view!!, getString(R.string.simple_error))
                        }
                      }))
                }
              }

              it.dismiss()
            }
            negativeButton(R.string.no) {
              it.dismiss()
            }
          }

          val dialog = builder.create()
          dialog.show()
        }
        return true
      }
      // Home in multi mode leaves selection: it resets both fragment and adapter mode and restores
      // the folder name as title. In default mode it falls through to the base class.
      android.R.id.home -> {
        if (mode == AdapterMode.MODE_MULTI) {
          mode = AdapterMode.MODE_DEFAULT
          (activity as MainActivity).deactivateSelectionMode()

          activity?.title = inboxFolder?.name
          adapter?.mode = AdapterMode.MODE_DEFAULT
          adapter?.clearMultiSelectionMode()
          return true
        }
      }
    }

    // Reached for Home in default mode and for any item id not matched above.
    return super.onOptionsItemSelected(item)
  }
}
