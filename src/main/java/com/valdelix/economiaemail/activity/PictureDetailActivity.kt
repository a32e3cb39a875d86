/*
 * Shows one picture full screen in a zoomable view and lets the user save a copy of it. The file
 * path and name arrive as intent extras. onCreate loads the image and wires the close and download
 * buttons. Below Android Q without write-storage permission, download requests that permission
 * first, and onRequestPermissionsResult starts the copy once it is granted. Otherwise copyFile
 * runs at once. FILE_PERMISSION is the request code that ties the request to its result.
 */
package com.valdelix.economiaemail.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.PictureDetailActivityBinding
import com.valdelix.economiaemail.extensions.contentView
import com.valdelix.economiaemail.service.FileService
import com.valdelix.economiaemail.util.ViewUtil
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class PictureDetailActivity : AppCompatActivity(), KoinComponent {
    companion object {
        const val EXTRA_PATH = "picturePath"
        const val EXTRA_NAME = "pictureName"
        const val FILE_PERMISSION = 43
    }

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        PictureDetailActivityBinding.inflate(layoutInflater)
    }

    private val fileService by inject<FileService>()
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        firebaseAnalytics = Firebase.analytics

        // A missing extra becomes an empty string, so the loads below get an empty path rather
        // than null.
        val filePath = intent.getStringExtra(EXTRA_PATH) ?: ""

        // Tries to decode the path as a local image file. Glide only falls back to the path parsed
        // as a Uri when that decode yields no drawable.
        val drawable = Drawable.createFromPath(filePath)
        if (drawable == null
            || Glide.with(this).load(drawable).into(binding.myZoomageView) == null
        ) {
            Glide.with(this).load(Uri.parse(filePath)).into(binding.myZoomageView)
        }

        binding.icClose.setOnClickListener { finish() }

        binding.icDownload.setOnClickListener {
            // From Android Q on, the copy runs without asking for permission.
            @Suppress("KotlinConstantConditions")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                //ask for permission
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    FILE_PERMISSION
                )
            } else copyFile()
        }
    }

    private fun copyFile() {
        // Reads the extras again instead of keeping them from onCreate, so the method behaves the
        // same when it is called from the permission callback.
        val filePath = intent.getStringExtra(EXTRA_PATH)
        val fileName = intent.getStringExtra(EXTRA_NAME)
        try {
            // A null path only logs an error. Any exception from the copy shows an error snackbar,
            // and the blue success snackbar appears only after the copy returns.
            if (filePath != null) {
                fileService.copyImageFile(filePath, fileName)
                ViewUtil.showSnackBar(this.contentView, R.string.image_saved, R.color.blue, R.drawable.snackbar_background)
            } else Timber.e("Original file not found")
        } catch (t: Throwable) {
            ViewUtil.showSnackBar(this.contentView, R.string.error_image_saving)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == FILE_PERMISSION) {
            // Only a grant starts the copy. An empty result array gives null and matches no
            // branch, so it does nothing, the same as a denial.
            when (grantResults.firstOrNull()) {
                PackageManager.PERMISSION_GRANTED -> {
                    copyFile()
                }
                PackageManager.PERMISSION_DENIED -> {

                }
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
