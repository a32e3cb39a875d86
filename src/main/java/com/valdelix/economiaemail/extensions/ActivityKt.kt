/*
 * Activity helpers for reading the root view of the layout set by setContentView, and for a
 * ViewBinding inflated lazily on first access.
 */
package com.valdelix.economiaemail.extensions

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

import kotlin.LazyThreadSafetyMode

/**
 * android.R.id.content holds the layout set by setContentView. getChildAt(0) gives null until a
 * layout is set.
 */
val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

/**
 * Plain function form, visible to Java callers as contentViewOf.
 */
@JvmName("contentViewOf")
fun getContentView(activity: Activity): View? = activity.contentView

/**
 * LazyThreadSafetyMode.NONE skips locking, so the binding should only be read from one thread.
 */
inline fun <T : ViewBinding> AppCompatActivity.viewBinding(crossinline bindingInflater: (LayoutInflater) -> T)
        = lazy(LazyThreadSafetyMode.NONE) { bindingInflater.invoke(layoutInflater) }
