/*
 * Starts the system package installer for an APK file, served through the FileProvider authority
 * built from appId plus ".sharefileprovider". Both arguments are stored before any check.
 */
package pridedex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

/**
 * 安装 APK。应用还不能安装未知来源的应用时，先打开允许安装的设置页（requestCode 1234），
 * 返回 RESULT_OK 后插件用这里记下的 filePath 和 appId 重试。
 */
class InstallApk {
    var filePath: String? = null
    var appId: String? = null

    fun install(activity: Activity?, filePath: String?, appId: String?) {
        this.filePath = filePath
        this.appId = appId
        // The settings check runs only on O and later, where canRequestPackageInstalls exists;
        // older devices go straight to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity!!.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$appId"))
            activity.startActivityForResult(intent, 1234)
            return
        }
        val uri = FileProvider.getUriForFile(activity!!, "$appId.sharefileprovider", File(filePath!!))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK opens the installer in its own task, and the read grant lets it open the
        // content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }
}
