/*
 * Receives files that other apps share or open with this app, and hands them on to the app's main
 * screen through a custom-scheme route link. onCreate tries each kind of incoming intent in turn,
 * and the first handler that accepts it does the work. For content that is shared on Android R and
 * later, or that arrives as a content URI, a background thread copies the bytes into
 * cache/file_picker under a cleaned display name. The link then points at that copy. For content
 * shared on older versions, the link carries the file path read from the MediaStore DATA column
 * instead.
 */
package com.galnetra.magic.app

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import kotlin.concurrent.thread

class ShareActivity : AppCompatActivity() {

    /**
     * Prefers the provider's DISPLAY_NAME. When there is no row or the name is null, it falls back
     * to the URI path with everything up to and including the first slash removed.
     */
    fun getFileName(context: Context, uri: Uri): String? {
        val contentResolver: ContentResolver = getContentResolver()

        var fileName: String? = null
        val cursor = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)

        try {
            if (cursor != null && cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                fileName = cursor.getString(nameIndex)
            }
            if (fileName == null) {
                fileName = uri.path
                // A null path gives a cut of 0, and the substring call on null keeps the name
                // null. The path "/document/42" gives a cut of 0 and the name "document/42".
                val cut = fileName?.indexOf('/') ?: 0
                if (cut != -1) {
                    fileName = fileName?.substring(cut + 1)
                }
            }
        } finally {
            cursor?.close()
        }
        return fileName
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns null when the query gives no
     * row. A null argument throws at the !! before any query runs.
     */
    private fun getRealPathFromUri(contentUri: Uri?): String? {
        val cursor = contentResolver.query(contentUri!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        cursor?.apply {
            if (moveToFirst()) {
                val columnIndex = this.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val fileName = this.getString(columnIndex)
                close()
                return fileName
            }
            close()
        }
        return null
    }

    /**
     * Keeps only the text after the last slash, so "document/42" becomes "42". An empty, "." or
     * ".." name, or a null one, is replaced by a random number from 0 to 99999, which gives a path
     * such as cacheDir/file_picker/42.
     */
    private fun cachePathFor(fileName: String?): String {
        val name = fileName?.substringAfterLast('/')
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: Random().nextInt(100000).toString()
        return "${cacheDir.absolutePath}/file_picker/$name"
    }

    /**
     * Matches intents whose scheme is the same custom scheme that the route links built below use.
     */
    private fun isSchemeCall(intent: Intent?) = intent?.scheme == "xinjinrongmei"


    /**
     * Accepts only ACTION_SEND with a MIME type and an EXTRA_STREAM URI, and returns false
     * otherwise so that onCreate can try viewCall next.
     */
    private fun sharedCall(intent: Intent?): Boolean {
        val action: String? = intent?.action
        val type: String? = intent?.type
        if (Intent.ACTION_SEND == action && type != null) {
            val uri = intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: return false
            // On R and later the bytes are copied into the cache. On older versions the path is
            // read from the DATA column instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Copy the shared content into the cache directory off the main thread
                thread {
                    val fileName = getFileName(this, uri)
                    val path = cachePathFor(fileName)
                    val file = File(path)
                    // An existing file with the same name is deleted and written again, so a source
                    // never gets the copy of an earlier one with the same display name.
                    if (!file.exists() || file.delete()) {
                        file.parentFile?.mkdirs()
                        // The output stream is closed in the finally block, so it is released even
                        // when opening or reading the input throws.
                        val outputStream = FileOutputStream(path)
                        try {
                            val input = contentResolver.openInputStream(uri)!!
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            var bytesRead = input.read(buffer)
                            while (bytesRead >= 0) {
                                outputStream.write(buffer, 0, bytesRead)
                                bytesRead = input.read(buffer)
                            }
                            outputStream.flush()
                            input.close()
                        } finally {
                            outputStream.close()
                        }
                    }

                    // Navigation is posted only after the copy loop ends, so the route receives
                    // the path of a file that has been fully written.
                    runOnUiThread {
                        startActivity(Intent(this, MainActivity::class.java))
                        val url = "xinjinrongmei://route/materialUploadLocallySharedPage?file=${Uri.encode(path)}"
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                val path = getRealPathFromUri(uri)
                val url = "xinjinrongmei://route/materialUploadLocallySharedPage?file=${Uri.encode(path)}"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                finish()
            }
            // Returns true as soon as the copy thread starts, before the copy or navigation has
            // happened.
            return true
        }
        return false
    }


    /**
     * Handles any intent whose scheme is content and whose data URI is present. It copies the
     * content the same way the share path does and then opens the same route.
     */
    private fun viewCall(intent: Intent?): Boolean {
        if (intent?.scheme == ContentResolver.SCHEME_CONTENT) {
            // Copy the viewed content into the cache directory off the main thread
            thread {
                val uri = intent?.data!!
                val fileName = getFileName(this, uri)
                val path = cachePathFor(fileName)
                val file = File(path)
                if (!file.exists() || file.delete()) {
                    file.parentFile?.mkdirs()
                    val outputStream = FileOutputStream(path)
                    try {
                        val input = contentResolver.openInputStream(uri)!!
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var bytesRead = input.read(buffer)
                        while (bytesRead >= 0) {
                            outputStream.write(buffer, 0, bytesRead)
                            bytesRead = input.read(buffer)
                        }
                        outputStream.flush()
                        input.close()
                    } finally {
                        outputStream.close()
                    }
                }

                runOnUiThread {
                    startActivity(Intent(this, MainActivity::class.java))
                    val url = "xinjinrongmei://route/materialUploadLocallySharedPage?file=${Uri.encode(path)}"
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    finish()
                }
            }
            return true
        }
        return false
    }


    /**
     * Each condition in the when block does its handler's work as a side effect. The order
     * matters: a custom-scheme intent is left untouched, share intents are tried before content
     * URIs, and the first true result stops the checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bare View is set as the content, since the activity only forwards the intent and then
        // finishes.
        setContentView(View(this))

        when {
            isSchemeCall(intent) -> {

            }

            sharedCall(intent) -> {

            }

            viewCall(intent) -> {

            }

            else -> println("--------")
        }
    }


}
