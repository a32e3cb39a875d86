/*
 * Sends one label-move request for each queued motion, one at a time, and polls the next motion
 * only after the previous one succeeds. Motions that succeed build up in successLabelMoves. Once
 * the queue is empty, the local label positions are updated and the list goes to the callback, or
 * is held in cachedResult while paused. On error, the callback gets the throwable and the moves
 * done so far, and the remaining motions are not sent.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.iface.IOnLabelMovedListener
import com.valdelix.economiaemail.model.request.PatchLabelBody
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.util.LinkedList
import java.util.Queue

/**
 *
 * A [CoreRequest] class to manage the update request of the labels.
 *
 *
 */
class PatchLabelsRequest(
  var callback: IOnLabelMovedListener?,
  val account: Account,
  val motions: Queue<LABEL_MOTION>,
  val label: Label
) : CoreRequest() {

  private var successLabelMoves = LinkedList<LABEL_MOTION>()

  /**
   * Flag to indicate whether the request is paused or NOT
   */
  private var isPaused = false

  /**
   * Result delivered to the callback on resume
   */
  private var cachedResult: LinkedList<LABEL_MOTION>? = null

  override fun start() {
    patchLabel()
  }

  private fun createLabelPatch(motion: LABEL_MOTION, label: Label): PatchLabelBody {
    // UP gives moveUp true and moveDown false, DOWN gives the reverse.
    val moveUp = LABEL_MOTION.UP == motion
    val moveDown = LABEL_MOTION.DOWN == motion
    return PatchLabelBody(
      label.name!!,
      label.color!!.toString(),
      moveUp,
      moveDown
    )
  }

  private fun patchLabel() {
    // The queue must not be empty here: poll returns null on an empty queue, so start needs at
    // least one motion.
    val motion: LABEL_MOTION = motions.poll()!!
    disposable = mailService
      .patchLabel(createLabelPatch(motion, label), label, account, false)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        successLabelMoves.add(motion)
        if (!motions.isEmpty()) {
          patchLabel()
        } else {
          // Local positions are changed only after every queued motion has succeeded.
          Label.updateLabelPositions(Account.activeAccount!!, successLabelMoves, label)
          if (isPaused) cachedResult = successLabelMoves else callback?.onSuccess(successLabelMoves)
        }
      }, { throwable ->
        Timber.e(throwable)
        callback?.onError(throwable, successLabelMoves)
      })
  }

  override fun pause() {
    isPaused = true
  }

  override fun resume() {
    // Copied to a local variable so the cached result is delivered once and then cleared.
    val cachedResult = this.cachedResult
    isPaused = false
    if (cachedResult != null) {
      callback?.onSuccess(cachedResult)
      this.cachedResult = null
    }
  }

  enum class LABEL_MOTION {
    UP,
    DOWN
  }

}
