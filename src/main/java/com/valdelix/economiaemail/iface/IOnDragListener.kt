/*
 * Lets a label row ask for a drag to start, and reports when the drag ends.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.adapter.LabelsAdapter

interface IOnDragListener {
    fun requestDrag(viewHolder: LabelsAdapter.ViewHolderLabels)
    fun onDragFinished()
}
