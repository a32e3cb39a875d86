/*
 * Inflates a new ActivityMainBinding from the activity's layout inflater on each call and returns
 * it typed only as ViewBinding.
 */
package com.valdelix.economiaemail.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.valdelix.economiaemail.databinding.ActivityMainBinding

class MainActivityBindingProvider(
    private val activity: AppCompatActivity
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        return ActivityMainBinding.inflate(activity.layoutInflater)
    }
}
