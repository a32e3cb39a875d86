package com.valdelix.economiaemail.fragment.core

import android.os.Bundle

/**
 * A request-running screen built with arguments; see ArgumentedCoreFragment for when
 * extractArguments runs.
 */
abstract class ArgumentRequestCoreFragment : CoreRequestFragment() {

    abstract fun extractArguments(arguments: Bundle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { extractArguments(it) }
    }
}
