/*
 * Keeps an attached live pusher connected across network changes, fed by connectivity broadcasts.
 * A caller attaches the pusher and sets the push URL and starting network type. Each broadcast
 * checks the current network type, and only a change triggers a reconnect of a pusher that is
 * pushing. A toast warns of lost network when no pusher is attached.
 */
package com.galnetra.magic.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.alivc.live.pusher.AlivcLivePusher
import com.galnetra.magic.live.utils.NO_NETWORK
import com.galnetra.magic.live.utils.getAPNType
import com.galnetra.magic.live.utils.toast

class ConnectivityChangedReceiver : BroadcastReceiver() {

  /**
   * Last network type seen; setNetworkState can seed it so the first broadcast matching it is
   * ignored.
   */
  private var mNetWorkState: Int = NO_NETWORK
  private var mLivePusher: AlivcLivePusher? = null
  private var mPushUrl: String? = null

  fun attachLivePusher(livePusher: AlivcLivePusher?) {
    mLivePusher = livePusher
  }

  fun detachLivePusher() {
    mLivePusher = null
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent == null) return
    if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return

    val apnType = getAPNType(context)
    // Repeated broadcasts for an unchanged network type stop here, so reconnects happen only on
    // real transitions.
    if (mNetWorkState == apnType) return
    mNetWorkState = apnType

    mLivePusher?.let {
      if (it.isPushing) {
        try {
          // Reconnects to the URL last given to setPushUrl, which is null until that call; an
          // IllegalStateException is printed and swallowed so the receiver keeps running.
          it.reconnectPushAsync(mPushUrl)
        } catch (e: IllegalStateException) {
          e.printStackTrace()
        }
      }
    }

    if (mNetWorkState == NO_NETWORK && mLivePusher == null) {
      toast(context, R.string.live_module_live_network_disconnection)
    }
  }

  fun setNetworkState(networkState: Int) {
    mNetWorkState = networkState
  }

  fun setPushUrl(pushUrl: String?) {
    mPushUrl = pushUrl
  }

}
