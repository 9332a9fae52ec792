/*
 * Bridges a Flutter method channel to the Umeng social-sharing SDK so that Dart code can configure
 * the SDK, share a web link to QQ, WeChat or DingTalk, copy a URL to the clipboard and check
 * whether a platform app is installed. The engine attach step (or the static registerWith path)
 * stores the application context and installs this object as the channel's handler. The activity
 * attach steps store the current Activity and register for activity results. onMethodCall
 * dispatches each call by name, and its share and install branches rely on both the stored context
 * and the stored activity.
 */
package app.share

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener

/** SharePlugin */
class SharePlugin : FlutterPlugin, ActivityResultListener, MethodCallHandler, ActivityAware {
    private val requestCode = 1000

    /**
     * Both of these are set in setupChannel and cleared in onDetachedFromEngine, so they are null
     * only after the engine detaches.
     */
    var channel: MethodChannel? = null
    var context: Context? = null

    /**
     * Must be assigned by onAttachedToActivity, onReattachedToActivityForConfigChanges or
     * registerWith before a share or install call arrives; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val plugin = SharePlugin()
            plugin.activity = registrar.activity()
            val context = registrar.context()
            plugin.setupChannel(context.applicationContext, registrar.messenger())
        }
    }

    private fun setupChannel(context: Context?, messenger: BinaryMessenger?) {
        this.context = context

        val channel = MethodChannel(messenger, "mix.galnetra.com/share")
        this.channel = channel

        channel.setMethodCallHandler(this)
    }

    /**
     * Hands every activity result to the share SDK so that the platform's return to this app
     * reaches its share callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        UMShareAPI.get(this.activity).onActivityResult(requestCode, resultCode, data)
        return true
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(this)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        setupChannel(
                flutterPluginBinding.applicationContext,
                flutterPluginBinding.binaryMessenger
        )
    }

    /**
     * The stored activity is kept after detaching, so later calls still target the last attached
     * activity.
     */
    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    /**
     * The SDK is released before the context is cleared, because release looks the SDK up through
     * that context.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        UMShareAPI.get(context).release()
        context = null
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "shareInit" -> {
                val umengAppkey = call.argument<String>("umengAppkey")
                val wxAppKey = call.argument<String>("wxAppKey")
                val wxAppSecret = call.argument<String>("wxAppSecret")
                val dingAppKey = call.argument<String>("dingAppKey")
                val qqAppKey = call.argument<String>("qqAppKey")
                val qqAppSecret = call.argument<String>("qqAppSecret")

                // Casts the stored context to Application, so this needs the application context
                // that setupChannel received.
                UMConfigure.init(context as Application, umengAppkey, "mix.galnetra.com/share", UMConfigure.DEVICE_TYPE_PHONE, null)
                PlatformConfig.setWeixin(wxAppKey, wxAppSecret)
                PlatformConfig.setDing(dingAppKey)
                PlatformConfig.setQQZone(qqAppKey, qqAppSecret)
                PlatformConfig.setQQFileProvider("com.xhzy.shareflutter.fileprovider")
                UMConfigure.setLogEnabled(false)
                UMConfigure.setProcessEvent(true)
                // The reply is sent immediately, without waiting for any result from the platform
                // configuration calls.
                result.success("shareInitSuccess")
            }
            "shareToPlatform" -> {
                val platform = call.argument<String>("platform")
                val title = call.argument<String>("title")
                val content = call.argument<String>("content")
                val url = call.argument<String>("url")
                val image = call.argument<ByteArray>("image")
                // The three social platforms share one path; shareAction turns the platform name
                // into the SDK's media constant.
                when (call.argument<String>("platform")) {
                    "SharePlatformQQ" -> {
                        shareAction(activity, platform, result, call, url, title, content, image)
                    }
                    "SharePlatformWeChat" -> {
                        shareAction(activity, platform, result, call, url, title, content, image)
                    }
                    "SharePlatformDingDing" -> {
                        shareAction(activity, platform, result, call, url, title, content, image)
                    }
                    "SharePlatformCopyUrl" -> {
                        // Copies only the url argument; title, content and image are ignored in
                        // this branch.
                        copyContent(call.argument("url"))
                        result.success("success")
                    }
                    else -> {
                    }
                }
            }
            "isInstall" -> {
                val platform = call.argument<String>("platform")
                // Maps each known platform name to its SDK constant and asks the SDK. Any other
                // name, including a null one, yields false.
                val install: Boolean = when (platform) {
                    "SharePlatformWeChat" -> {
                        UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN)
                    }
                    "SharePlatformDingDing" -> {
                        UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.DINGTALK)
                    }
                    "SharePlatformQQ" -> {
                        UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.QQ)
                    }
                    else -> {
                        false
                    }
                }
                if (install) {
                    result.success(true)
                } else {
                    result.success(false)
                }

            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * After a configuration change, the new activity is stored and the result listener is
     * registered again with the new binding.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(this)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray?) {
        if (requestCode == this.requestCode) {
            if (grantResults!!.size > 0) {
                var writeExternalStorage = grantResults[0]
            }
        }
    }

    /**
     * Requires a non-null context: if it is null, the cast to ClipboardManager throws. The clip is
     * stored as plain text with an empty label.
     */
    private fun copyContent(url: String?) {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", url))
    }

    /**
     * Builds one web card from url, title and content and shares it through the given activity.
     * The Flutter result is passed to ShareCallback only when both the activity and the mapped
     * media are non-null. Otherwise no callback is set.
     */
    private fun shareAction(activity: Activity?, platform: String?, result: Result, call: MethodCall, url: String?, title: String?, content: String?, image: ByteArray?) {
        var media: SHARE_MEDIA? = null
        when (platform) {
            "SharePlatformQQ" -> {
                media = SHARE_MEDIA.QQ
            }
            "SharePlatformWeChat" -> {
                media = SHARE_MEDIA.WEIXIN
            }
            "SharePlatformDingDing" -> {
                media = SHARE_MEDIA.DINGTALK
            }
            else -> {
            }
        }
        val web = UMWeb(url)
        // Uses the image bytes from Dart as the thumbnail when they are present. When the image
        // argument is absent, the bundled ic_magic drawable is used instead.
        val thumb = if (image != null) UMImage(context, image) else UMImage(context, R.drawable.ic_magic)
        web.title = title //标题
        web.description = content //描述
        web.setThumb(thumb)  //缩略图
        // The share starts right away; any reply to Dart for this call comes only through the
        // callback.
        ShareAction(activity).withMedia(web).setPlatform(media).setCallback(
                if (activity != null && media != null) ShareCallback(activity, media, result) else null)
                .share()
    }
}
