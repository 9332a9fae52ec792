package com.galnetra.magic.live.communication

import android.app.Activity
import android.content.Intent
import com.galnetra.magic.live.KEY_ID
import com.galnetra.magic.live.KEY_MEET_FLAG
import com.galnetra.magic.live.KEY_ORIENTATION
import com.galnetra.magic.live.KEY_PUSH_URL
import com.galnetra.magic.live.LivePushActivity

/**
 * Opens the live push screen with the live that the Flutter side sent ({info: {...}}); args
 * without an info do nothing.
 */
fun openLivePushActivity(activity: Activity, args: HashMap<String, Any>?) {
    val live = parseLiveWatch(args) ?: return
    val intent = Intent(activity, LivePushActivity::class.java)
    intent.putExtra(KEY_ORIENTATION, live.isPortrait)
    intent.putExtra(KEY_PUSH_URL, live.url)
    intent.putExtra(KEY_ID, live.jobId ?: -1L)
    intent.putExtra(KEY_MEET_FLAG, live.isMeeting)
    activity.startActivity(intent)
}
