package com.galnetra.magic.live

import android.os.Environment

/**
 * Intent extras of LivePushActivity: orientation (true = portrait), push url, live job id and
 * whether the live is a meeting.
 */
const val KEY_ORIENTATION = "orientation"
const val KEY_PUSH_URL = "pushUrl"
const val KEY_ID = "id"
const val KEY_MEET_FLAG = "meetFlag"

/**
 * Where the external audio (441.pcm) and video (capture0.yuv) sources of a push are read from.
 */
val SD_ASSETS_DIR: String = Environment.getExternalStorageDirectory().absolutePath + "/alivc_resource/"
