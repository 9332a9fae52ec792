/*
 * Logs, under the tag MAGIC_APP, the Uri that a media scan gave the wrapped file, or null if it
 * gave none.
 */
package pridedex

import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File

/** 媒体扫描完成回调，记下扫描结果 */
class MediaScanListener(private val file: File) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        AppLog.info("MAGIC_APP", "scanned ${file.name}: $uri")
    }
}
