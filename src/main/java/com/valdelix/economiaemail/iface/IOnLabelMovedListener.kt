/*
 * Reports how a batch of label moves ended. Both success and error receive the queue of
 * LABEL_MOTION moves that were involved.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.request.api.PatchLabelsRequest.LABEL_MOTION
import java.util.Queue

interface IOnLabelMovedListener {
    fun onSuccess(labelMoves: Queue<LABEL_MOTION>)
    fun onError(e: Throwable, labelMoves: Queue<LABEL_MOTION>)
}
