/*
 * Turns telephony call-state changes into calls on a single OnAnswerChangedListener. register
 * subscribes to call-state updates and does nothing for a null context. The listener is read at
 * callback time, so it may be set before or after register.
 */
package com.galnetra.magic.live

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

class PhoneStateChangedListenerHelper : PhoneStateListener() {

  private var mListener: OnAnswerChangedListener? = null

  override fun onCallStateChanged(state: Int, phoneNumber: String?) {
    when (state) {
      // Idle reports true, meaning the call ended, off-hook reports false, and states not listed
      // here are ignored.
      TelephonyManager.CALL_STATE_IDLE -> mListener?.onAnswerChanged(true)

      TelephonyManager.CALL_STATE_RINGING -> mListener?.onCallRinging()
      TelephonyManager.CALL_STATE_OFFHOOK -> mListener?.onAnswerChanged(false)
    }
    super.onCallStateChanged(state, phoneNumber)
  }

  fun register(context: Context?) {
    context?.let {
      (it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(
          this, PhoneStateListener.LISTEN_CALL_STATE)
    }
  }

  fun setOnAnswerChangedListener(listener: OnAnswerChangedListener) {
    mListener = listener
  }

  interface OnAnswerChangedListener {
    fun onCallRinging()
    fun onAnswerChanged(isHangUp: Boolean/* is hang up*/)
  }

}
