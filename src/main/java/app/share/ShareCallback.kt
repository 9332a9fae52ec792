package app.share

import android.app.Activity

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import io.flutter.plugin.common.MethodChannel.Result

/** Answers the Flutter result of one share, once, with how the share ended: success, error or cancel. */
class ShareCallback(val activity: Activity, val media: SHARE_MEDIA, val result: Result) : UMShareListener {
    private var replied = false

    override fun onStart(platform: SHARE_MEDIA) {
    }

    override fun onResult(platform: SHARE_MEDIA) {
        reply("success")
    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
        reply("error")
    }

    override fun onCancel(platform: SHARE_MEDIA) {
        reply("cancel")
    }

    // The SDK may call back off the main thread; the Flutter result is answered on it.
    private fun reply(outcome: String) {
        activity.runOnUiThread {
            if (!replied) {
                replied = true
                result.success(outcome)
            }
        }
    }
}
