/*
 * Runs a block on a shared Handler, either now or after a delay, and returns a CSDoLater whose
 * stop() cancels the block if it has not run yet. initializeHandler() must run before any doLater
 * call, because the lateinit handler throws otherwise. The Handler is bound to the looper of the
 * thread that creates it.
 */
package com.valdelix.economiaemail.util

import android.os.Handler
import timber.log.Timber

private lateinit var handler: Handler

internal fun initializeHandler() {
  handler = Handler()
}

fun doLater(delayMilliseconds: Int, function: () -> Unit): CSDoLater {
  return CSDoLater(function, delayMilliseconds)
}

fun doLater(function: () -> Unit): CSDoLater {
  return CSDoLater(function)
}

class CSDoLater {
  private val function: () -> Unit

  // Same Runnable instance is posted and removed, so stop() can cancel it
  private val runnable: Runnable

  constructor(function: () -> Unit, delayMilliseconds: Int) {
    this.function = function
    runnable = Runnable { function() }
    // postDelayed returns false when the looper is quitting; the block then never runs and the
    // failure is only logged.
    if (!handler.postDelayed(runnable, delayMilliseconds.toLong())) {
      Timber.e("Runnable not run")
    }
  }

  constructor(function: () -> Unit) {
    this.function = function
    runnable = Runnable { function() }
    if (!handler.post(runnable)) {
      Timber.e("Runnable not run")
    }
  }

  fun stop() {
    handler.removeCallbacks(runnable)
  }
}
