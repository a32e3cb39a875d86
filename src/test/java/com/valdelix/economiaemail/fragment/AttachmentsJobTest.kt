/*
 * Runs the attachment jobs in the message detail against the test server. The first test lists a
 * message's two attachments, saves one through the create-document picker, opens the image in the
 * picture screen, and saves all of them into a folder picked with the open-document-tree picker.
 * TreeProvider serves that folder from a temporary directory. The second test leaves and resumes
 * the app during a download, then hands the save a closed output stream and expects an error
 * snackbar. Saved files are compared byte for byte with the attachment data held by the server
 * store.
 */
package com.valdelix.economiaemail.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.PictureDetailActivity
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.fragment.folder.row
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AttachmentsJobTest : MessageJobBase() {

    @Test
    fun downloadSaveOneSaveAllAndOpenAnImage() {
        val activity = logIn()
        // Attachments download on Wi-Fi only, so opening the message fetches none.
        Account.getActiveAccount()!!.apply { attachamentDownloadType = Account.ATTACHMENT_DOWNLOAD_WIFI }.save()
        // The message comes from the server store so its attachment bytes can be compared later.
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Zpráva z porady" }
        val detail = openMessage(activity, message.subject)
        val list = detail.requireView().findViewById<RecyclerView>(R.id.attachment)!!
        waitUntil("attachments listed") { rowTexts(list, R.id.attachmentLabel) == listOf("zapis.txt", "tabule.png") }

        // Saving fetches the file from the server first, then asks where to save it.
        list.row(R.id.attachmentLabel, "zapis.txt").findViewById<View>(R.id.attachmentSave)!!.performClick()
        waitUntil("save dialog") { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_CREATE_DOCUMENT }
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The create-document request suggests the attachment's own file name.
        assertEquals("zapis.txt", request.getStringExtra(Intent.EXTRA_TITLE))
        val target = File.createTempFile("saved", ".txt")
        val uri = Uri.fromFile(target)
        // A temporary file is registered as the stream behind its URI, so the app's write through
        // the content resolver lands in it.
        shadowOf(activity.contentResolver).registerOutputStream(uri, FileOutputStream(target))
        // The picker result hands the target URI back as if the user had chosen it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil("file saved") { snackbarText(activity) == activity.getString(R.string.file_saved) }
        assertArrayEquals(message.attachments.first { it.filename == "zapis.txt" }.data, target.readBytes())

        // An image opens in the picture screen once fetched.
        list.row(R.id.attachmentLabel, "tabule.png").performClick()
        waitUntil("picture screen") { shadowOf(activity).peekNextStartedActivity()?.component?.className == PictureDetailActivity::class.java.name }
        val picture = shadowOf(activity).nextStartedActivity
        assertArrayEquals(message.attachments.first { it.filename == "tabule.png" }.data,
            File(picture.getStringExtra(PictureDetailActivity.EXTRA_PATH)!!).readBytes())

        // Saving all writes each attachment into the picked folder, once the download button has fetched them.
        // The snackbar of the first save has gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        detail.requireView().findViewById<View>(R.id.downloadAttachmentsBtn)!!.performClick()
        // A tree URI for the provider's root, which the picker result below hands to the app.
        val tree = DocumentsContract.buildTreeDocumentUri(TreeProvider.AUTHORITY, "root")
        // Creates and registers the provider under its authority, with MANAGE_DOCUMENTS as both
        // read and write permission and URI grants allowed, so the app's document calls on the
        // tree reach it. Its dir is where the saved files land.
        val folder = Robolectric.buildContentProvider(TreeProvider::class.java).create(ProviderInfo().apply {
            authority = TreeProvider.AUTHORITY; exported = true; grantUriPermissions = true
            readPermission = android.Manifest.permission.MANAGE_DOCUMENTS; writePermission = readPermission
        }).get().dir
        waitUntil("save all shown") { detail.requireView().findViewById<View>(R.id.saveAttachmentsBtn)!!.visibility == View.VISIBLE }
        // The button shows after the stored email's answer; the files are fetched again for the server's.
        waitForBackgroundWork()
        detail.requireView().findViewById<View>(R.id.saveAttachmentsBtn)!!.performClick()
        // Save all starts the tree picker, which the result below answers with the provider's
        // root.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.action)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(tree))
        waitUntil("files saved") { snackbarText(activity) == activity.getString(R.string.files_saved) }
        // Each attachment must appear in the tree's directory under its file name, holding the
        // server's bytes.
        for (attachment in message.attachments) assertArrayEquals(attachment.data, File(folder, attachment.filename).readBytes())
    }

    @Test
    fun aDownloadCutByLeavingTheAppStartsAgainAndAFailedSaveSaysSo() {
        val activity = logIn()
        Account.getActiveAccount()!!.apply { attachamentDownloadType = Account.ATTACHMENT_DOWNLOAD_WIFI }.save()
        val detail = openMessage(activity, "Zpráva z porady")
        val list = detail.requireView().findViewById<RecyclerView>(R.id.attachment)!!
        waitUntil("attachments listed") { rowTexts(list, R.id.attachmentLabel) == listOf("zapis.txt", "tabule.png") }

        // The user leaves the app as the download starts, and comes back.
        detail.requireView().findViewById<View>(R.id.downloadAttachmentsBtn)!!.performClick()
        // Pausing and resuming right after the tap cuts into the download, and the wait below
        // expects it to finish all the same.
        controller.pause().resume()
        waitUntil("downloaded") { detail.requireView().findViewById<View>(R.id.saveAttachmentsBtn)!!.visibility == View.VISIBLE }

        // The picked file can't be written.
        list.row(R.id.attachmentLabel, "zapis.txt").findViewById<View>(R.id.attachmentSave)!!.performClick()
        waitUntil("save dialog") { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_CREATE_DOCUMENT }
        val target = File.createTempFile("saved", ".txt")
        // The stream is closed before it is registered, so the app's write to it fails.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.fromFile(target), FileOutputStream(target).apply { close() })
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(target)))
        // Gives the failed write a second of main looper time to report before the snackbar is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(activity.getString(R.string.error_saving_file), snackbarText(activity))
    }
}

/** Stands in for the system's document folder the user picks: files go into a temporary directory. */
class TreeProvider : DocumentsProvider() {
    /**
     * Made when the provider is created; every document id is a file name inside it.
     */
    val dir: File = createTempDir("tree")
    override fun onCreate() = true
    /**
     * Root and child queries return one-column cursors with no rows. Only queryDocument returns a
     * row, and that row echoes the id it was asked for.
     */
    override fun queryRoots(projection: Array<String>?) = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))
    override fun queryDocument(documentId: String, projection: Array<String>?) =
        MatrixCursor(arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID)).apply { addRow(arrayOf(documentId)) }
    override fun queryChildDocuments(parentDocumentId: String, projection: Array<String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID))
    /**
     * Opens the file named by the document id inside dir, converting the mode string into the
     * descriptor's flags.
     */
    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, documentId), ParcelFileDescriptor.parseMode(mode))
    /**
     * Creates an empty file under the display name and returns that name as the new document id,
     * so a later openDocument writes to the same file.
     */
    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        File(dir, displayName).createNewFile()
        return displayName
    }
    /**
     * Every document counts as a child of every parent, so any document id under the tree is
     * accepted.
     */
    override fun isChildDocument(parentDocumentId: String, documentId: String) = true

    /**
     * Has to match the authority the provider is created under and the one the tree URI is built
     * with.
     */
    companion object { const val AUTHORITY = "com.valdelix.economiaemail.test.tree" }
}
