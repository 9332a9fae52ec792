package com.galnetra.magic.live.communication

/**
 * The page name under which the Flutter side opens the live push screen (pushToNativePage).
 */
val ACTIVITY_LIVE_PUSH = "livePush"
