package com.valdelix.economiaemail.fragment.core

import android.os.Bundle

/**
 * A screen built with arguments: they are handed to extractArguments in onCreate, before the
 * subclass's own onCreate code runs. A fragment created without arguments skips the call.
 */
abstract class ArgumentedCoreFragment : CoreFragment() {

    abstract fun extractArguments(arguments: Bundle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { extractArguments(it) }
    }
}
