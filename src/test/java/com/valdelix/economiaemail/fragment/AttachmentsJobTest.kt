package com.valdelix.economiaemail.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.PictureDetailActivity
import com.valdelix.economiaemail.db.Account
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

class AttachmentsJobTest : MessageJobBase() {

    @Test
    fun downloadSaveOneSaveAllAndOpenAnImage() {
        val activity = logIn()
        // Attachments download on Wi-Fi only, so opening the message fetches none.
        Account.getActiveAccount()!!.apply { attachamentDownloadType = Account.ATTACHMENT_DOWNLOAD_WIFI }.save()
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Zpráva z porady" }
        val detail = openMessage(activity, message.subject)
        val list = detail.requireView().findViewById<RecyclerView>(R.id.attachment)!!
        waitUntil("attachments listed") { rowTexts(list, R.id.attachmentLabel) == listOf("zapis.txt", "tabule.png") }
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.attachmentLabel)!!.text.toString() == name }

        // Saving fetches the file from the server first, then asks where to save it.
        row("zapis.txt").findViewById<View>(R.id.attachmentSave)!!.performClick()
        waitUntil("save dialog") { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_CREATE_DOCUMENT }
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("zapis.txt", request.getStringExtra(Intent.EXTRA_TITLE))
        val target = File.createTempFile("saved", ".txt")
        val uri = Uri.fromFile(target)
        shadowOf(activity.contentResolver).registerOutputStream(uri, FileOutputStream(target))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil("file saved") { snackbarText(activity) == activity.getString(R.string.file_saved) }
        assertArrayEquals(message.attachments.first { it.filename == "zapis.txt" }.data, target.readBytes())

        // An image opens in the picture screen once fetched.
        row("tabule.png").performClick()
        waitUntil("picture screen") { shadowOf(activity).peekNextStartedActivity()?.component?.className == PictureDetailActivity::class.java.name }
        val picture = shadowOf(activity).nextStartedActivity
        assertArrayEquals(message.attachments.first { it.filename == "tabule.png" }.data,
            File(picture.getStringExtra(PictureDetailActivity.EXTRA_PATH)!!).readBytes())
    }
}
