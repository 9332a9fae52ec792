/*
 * Runs a camera live-push screen. onCreate reads orientation, push URL, live id and a meeting flag
 * from the launching intent, then builds a LivePushController and feeds it preview surface events,
 * touches, pusher callbacks, phone-call state and a connectivity receiver. A main-looper Handler
 * starts the push one second after creation. From each onResume it repeats a five-second check
 * that queries the server and calls startPush until the pusher reports PUSHED. Server replies in
 * three callbacks can open the close dialog or call stopLive, which clears the saved job id, stops
 * the controller and finishes with RESULT_OK.
 */
package com.galnetra.magic.live

import android.app.Activity
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum
import com.alivc.live.pusher.AlivcLivePushError
import com.alivc.live.pusher.AlivcLivePushStats
import com.alivc.live.pusher.AlivcLivePusher
import com.alivc.live.pusher.SurfaceStatus
import com.galnetra.magic.live.base.BaseResponseHandleCallback
import com.galnetra.magic.live.data.LivePushRequestHandler
import com.galnetra.magic.live.dialogs.LiveCloseDialog
import com.galnetra.magic.live.manager.ProgressDialogManager
import com.galnetra.magic.live.model.LiveStatusData
import com.galnetra.magic.live.preferences.PreferencesHelper
import com.galnetra.magic.live.statistics.StatisticsUtil.startLiveStatistics
import com.galnetra.magic.live.statistics.StatisticsUtil.stopLiveStatistics
import com.galnetra.magic.live.transfer.network.TransferResponse
import com.galnetra.magic.live.utils.NO_NETWORK
import com.galnetra.magic.live.utils.formatSize
import com.galnetra.magic.live.utils.getAPNType
import com.galnetra.magic.live.utils.showNetworkExceptionToast
import com.galnetra.magic.live.utils.toast
import com.galnetra.magic.live.utils.dip2px
import com.galnetra.magic.live.utils.getWindowHeight
import com.galnetra.magic.live.utils.getWindowWidth

/**
 * Serves as its own listener for clicks, surface lifecycle, preview touches, pusher events,
 * close-dialog buttons and call state. The pusher callbacks that change views post that work
 * through runOnUiThread.
 */
class LivePushActivity:AppCompatActivity(),View.OnClickListener, SurfaceHolder.Callback,View.OnTouchListener,
    LivePushListenerHelper.OnLivePushListener, LiveCloseDialog.OnLiveCloseClickListener,
    PhoneStateChangedListenerHelper.OnAnswerChangedListener {
    /**
     * Read from KEY_ORIENTATION with a default of false, so a missing extra means landscape. It
     * picks the layout and the requested orientation, and decides whether onResume adjusts
     * margins.
     */
    private var isPortrait:Boolean = false
    private var mPushUrl:String? = null
    private var sv_preview: SurfaceView? = null
    //摄像头切换
    private var iv_cameraSwitch: ImageView? = null
    //对焦指示图片，播放状态图片
    private var iv_focusHint: ImageView? = null
    private var iv_autoFocus: ImageView? = null
    private var iv_playState: ImageView? = null
    private var iv_lightSwitch: ImageView? = null
    private var tv_realTimeCodeRate: TextView? = null
    private var tv_flow: TextView? = null
    /**
     * Counts live time. showStartPush sets its base at the first bit-rate report, and
     * startDurationTimer moves the base forward after a pause.
     */
    private var tv_duration: Chronometer? = null
    private var tv_liveState: TextView? = null
    /**
     * Owns the pusher. onDestroy sets it to null, so every use goes through a safe call and does
     * nothing after that.
     */
    private var mLivePushController: LivePushController? = null

    private var mLivePusherListenerHelper: LivePushListenerHelper? = null
    private var mPhoneStateChangedListenerHelper: PhoneStateChangedListenerHelper? = null
    /**
     * Kept across camera switches, so switching back to the rear camera restores the flash
     * button's selected state from it.
     */
    private var isLightOpen = false
    /**
     * Must differ from MSG_CHECK_PUSH_URL_STATE (0), because the handler dispatches only on
     * message.what.
     */
    private val MSG_PUSH_START = 1
    private var isAutoFocusOpen = true
    /**
     * elapsedRealtime taken in onPause. Zero means no pause is pending, so startDurationTimer
     * leaves the chronometer alone.
     */
    private var mPauseTime: Long = 0
    /**
     * 5000 ms between server checks of the push URL state.
     */
    private val INTERVAL_DURATION: Long = (5 * 1000).toLong()
    private val PUSH_DELAY = 1000L
    /**
     * In kbps. A report of 499 shows red and a report of 500 shows white.
     */
    private val LOW_CODE_RATE = 500
    /**
     * Becomes -1 when the intent has no KEY_ID, and that -1 is saved as the job id just as a real
     * id would be.
     */
    private var mLiveId = 0L
    /**
     * Turns true once the pusher status reads PUSHED. After that, checkPushUrlState only queries
     * the server and no longer calls startPush.
     */
    private var mPushInit = false

    private var rl_topBar: RelativeLayout? = null
    /**
     * Set in onCreate to half the height left over after a 16:9 area sized from the window width.
     * It is negative when the window is shorter than that area.
     */
    private var mAverageMargin = 0
    private var mDP20 = 0
    private var mDP10 = 0
    /**
     * When true, confirming close with the network up sends no stop request, so the screen stays
     * open.
     */
    var isMeet = false

    private var mRequestHandler: LivePushRequestHandler? = null
    /**
     * Makes sure showStartPush runs only on the first bit-rate report.
     */
    var isStartPushShowed = false
    private var mConnectivityChangedReceiver: ConnectivityChangedReceiver? = null
    private var mCameraId = 0

    /**
     * Only a forced close dialog sets this. Once it is set, showCloseDialog returns at once, so no
     * other close dialog can open.
     */
    private var mIsCloseDialogShow = false
    private var tv_pauseHint: TextView? = null
    private var mFlError: FrameLayout? = null

    private var MSG_CHECK_PUSH_URL_STATE = 0

    /**
     * Returning false lets Handler's own handleMessage run too; the base Handler does nothing with
     * it.
     */
    private var mHandler: Handler?= Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            when (message.what) {
                // The check re-arms itself after each run, so one sendCheckMsg starts a loop that
                // repeats every five seconds. The loop ends only when removeCallbacksAndMessages
                // runs in onPause or on a forced close.
                MSG_CHECK_PUSH_URL_STATE -> {
                    checkPushUrlState()
                    sendCheckMsg()
                }
                // Posted once from onCreate. It hands control to pushSwitch and starts live
                // statistics under the live id.
                MSG_PUSH_START -> {
                    mLivePushController?.pushSwitch()
                    startLiveStatistics(mLiveId.toString(),this@LivePushActivity)
                }
            }
            return false
        }
    })

    override fun onClick(v: View?) {
        when (v?.id) {
            // Asks for confirmation through the non-forced dialog; nothing stops until the user
            // confirms.
            R.id.tv_close -> {
                showCloseDialog(false,false)
            }
            R.id.iv_light_switch -> {
                // The flag is flipped first, and the new value drives both the flash and the icon.
                isLightOpen = !isLightOpen
                mLivePushController?.setFlash(isLightOpen)
                iv_lightSwitch?.setImageResource(if (isLightOpen) {R.mipmap.icon_light_open} else {R.mipmap.icon_light_close})
            }

            R.id.iv_auto_focus -> {
                isAutoFocusOpen = !isAutoFocusOpen
                mLivePushController?.setAutoFocus(isAutoFocusOpen)
                iv_autoFocus?.setImageResource(if (isAutoFocusOpen) {R.mipmap.icon_focus_open} else {R.mipmap.icon_focus_close})
            }

            R.id.iv_play_state -> {
                // Network is checked before toggling, so a tap with no network leaves push state
                // and icons unchanged.
                val netWorkState = getAPNType(applicationContext)
                if (NO_NETWORK == netWorkState) {
                    toast(applicationContext,R.string.live_module_network_exception_action_hint)
                    return
                }
                mLivePushController?.pushSwitch()
                // Icons follow isSuspend as read after pushSwitch: suspended shows the play icon
                // and the pause hint, otherwise the pause icon and no hint.
                if (mLivePushController != null) {
                    if (mLivePushController!!.isSuspend) {
                        iv_playState?.setImageResource(R.mipmap.icon_live_play)
                        tv_pauseHint?.visibility = View.VISIBLE
                    } else {
                        iv_playState?.setImageResource(R.mipmap.icon_live_pause)
                        tv_pauseHint?.visibility = View.GONE
                    }
                }

            }

            R.id.iv_camera_switch -> {
                cameraSwitch()
            }

        }
    }


    /**
     * Keeps its own record of which camera is active, flips it, then asks the controller to
     * switch. The posted runnable runs after the current message. The front camera makes the flash
     * button unclickable and unselected; the back camera makes it clickable and selected to match
     * isLightOpen.
     */
    private fun cameraSwitch() {
        mCameraId = if (mCameraId ==
            AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId) {
            AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.cameraId
        } else {
            AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId
        }
        mLivePushController?.switchCamera()
        iv_cameraSwitch?.post(object : Runnable {
            override fun run() {
                val isFront = mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId
                iv_lightSwitch?.isClickable = !isFront
                if (isFront) {
                    iv_lightSwitch?.isSelected = false
                } else {
                    iv_lightSwitch?.isSelected = isLightOpen
                }
            }
        })
    }

    /**
     * Back shows the non-forced close dialog and is consumed. Any other key returns false without
     * calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseDialog(false,false)
            return true
        }
        return false
    }

    override fun onBackPressed() {
        showCloseDialog(false,false)
        super.onBackPressed()
    }

    /**
     * The preview starts only once the surface exists; this callback is registered on the
     * SurfaceView in setListener.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        mLivePushController?.previewLive(sv_preview)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mLivePushController?.updateSurfaceState(SurfaceStatus.CHANGED)
    }

    /**
     * Records the pause time so the chronometer can skip it, and stops the chronometer. Clearing
     * every handler message ends the check loop and drops MSG_PUSH_START if it has not fired yet.
     */
    override fun onPause() {
        super.onPause()
        mLivePushController?.onPause()
        mPauseTime = SystemClock.elapsedRealtime()
        tv_duration?.stop()
        mHandler?.removeCallbacksAndMessages(null)
    }


    /**
     * Resumes the timer and the controller and starts a fresh check loop, since onPause removed
     * the old one. In landscape the three views must have ConstraintLayout params: the casts throw
     * if a view is missing or has other params. With mAverageMargin 210, mDP20 60 and mDP10 30,
     * the light and camera buttons get 300 and the top bar gets 240 on each side.
     */
    override fun onResume() {
        super.onResume()
        startDurationTimer()
        mLivePushController?.onResume()
        sendCheckMsg()
        if (!isPortrait) {
            val lp1 = iv_lightSwitch?.layoutParams as ConstraintLayout.LayoutParams
            lp1.marginStart = mAverageMargin + mDP20 + mDP10
            val lp2 = iv_cameraSwitch?.layoutParams as ConstraintLayout.LayoutParams
            lp2.marginEnd = mAverageMargin + mDP20 + mDP10
            val lp3 = rl_topBar?.layoutParams as ConstraintLayout.LayoutParams
            lp3.setMarginStart(mAverageMargin + mDP10)
            lp3.setMarginEnd(mAverageMargin + mDP10)
        }
    }


    /**
     * Works only on ACTION_DOWN with autofocus on. The controller gets the touch, the size of 79
     * dp in pixels, and the preview's screen position. It returns four values used as left, top,
     * right and bottom padding of the focus hint, which is shown, animated and hidden again when
     * the animation ends.
     */
    private fun setFocusArea(e: MotionEvent?) {
        if (!isAutoFocusOpen) {
            return
        }

        if (e?.action == MotionEvent.ACTION_DOWN && sv_preview != null) {
            val location = IntArray(2)
            sv_preview?.getLocationOnScreen(location)
            val area = mLivePushController?.getFocusArea(e, dip2px(applicationContext,79), location)
            area?.let { ints ->
                iv_focusHint?.setPadding(ints[0], ints[1], ints[2], ints[3])
                iv_focusHint?.visibility = View.VISIBLE
                iv_focusHint?.clearAnimation()
                iv_focusHint?.startAnimation(mLivePushController?.getAnimation(object:LivePushController.OnAnimationCompleteListener{
                    override fun onAnimationComplete() {
                        iv_focusHint?.visibility = View.GONE
                    }
                }))
            }
        }
    }

    /**
     * Passes false as the second argument for touches with two or more pointers. Returning false
     * leaves the event unconsumed.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.let {
            val isMultiFinger = event.pointerCount >= 2
            mLivePushController?.handleTouchEvent(event, !isMultiFinger)
            setFocusArea(it)
        }
        return false
    }

    /**
     * Matches messages by their text against string resources, so a message that matches none
     * changes nothing. For the live state the label still shows paused while the controller is
     * suspended.
     */
    override fun onStateChanged(stateMsg: String?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (stateMsg == getString(R.string.live_module_live)) {
                    mFlError?.visibility = View.GONE
                    mLivePushController?.let {
                        tv_liveState?.text = if (it.isSuspend) {
                            getString(R.string.live_module_live_pause)
                        } else {
                            getString(R.string.live_module_live)
                        }
                    }
                } else if (stateMsg == getString(R.string.live_module_live_network_reconnect_fail)) {
                    tv_liveState?.text = stateMsg
                    mFlError?.visibility = View.VISIBLE
                    iv_playState?.setImageResource(R.mipmap.icon_live_play)
                } else if (stateMsg == getString(R.string.live_module_live_network_disconnection)) {
                    tv_liveState?.text = stateMsg
                    mFlError?.visibility = View.VISIBLE
                    iv_playState?.setImageResource(R.mipmap.icon_live_play)
                } else if (stateMsg == getString(R.string.live_module_live_pause)) {
                    tv_liveState?.text = stateMsg
                    mFlError?.visibility = View.GONE
                } else if (stateMsg == getString(R.string.live_module_live_reconnect_success)) {
                    iv_playState?.setImageResource(R.mipmap.icon_live_pause)
                }
            }
        })
    }
    /**
     * Queries the server on every run. Until the push is seen as started, it compares status
     * strings: a null controller gives the string "null", which never equals PUSHED. Exceptions
     * are printed and swallowed, so the caller still re-arms the loop.
     */
    private fun checkPushUrlState() {
        try {
            mRequestHandler?.checkPushUrlState(mLiveId)
            if (mPushInit) {
                return
            }
            val currentStatus = mLivePushController?.livePusher?.currentStatus
            mPushInit = currentStatus.toString() == AlivcLivePushStats.PUSHED.toString()
            if (!mPushInit) {
                mLivePushController?.livePusher?.startPush(mPushUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Only the stopped case changes the view. The label resets to 0kbps in red and stays so until
     * the next bit-rate report.
     */
    override fun onPushStateChanged(isPushing: Boolean) {
        if(!isPushing) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    tv_realTimeCodeRate?.text = "0kbps"
                    tv_realTimeCodeRate?.setTextColor(resources
                        .getColor(R.color.live_module_text_red))
                }
            })
        }
    }

    /**
     * Shows the SDK-exception text; the pusher and error arguments are not read.
     */
    override fun onSDKError(pusher: AlivcLivePusher?, error: AlivcLivePushError?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                tv_liveState?.text = getString(R.string.live_module_sdk_exception)
            }
        })
    }

    /**
     * Same as onSDKError but shows the network-exception text.
     */
    override fun onSystemError(pusher: AlivcLivePusher?, error: AlivcLivePushError?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                tv_liveState?.text = getString(R.string.live_module_network_exception)
            }
        })
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mLivePushController?.updateSurfaceState(SurfaceStatus.DESTROYED)
    }

    /**
     * The controller's flow total is updated at once, before the view update is posted to the UI
     * thread.
     */
    override fun onRealTimeCodeRate(codeRate: Int) {
        mLivePushController?.updateCurrentFlow(codeRate)
        runOnUiThread(object : Runnable {
            override fun run() {
                tv_realTimeCodeRate?.text = "${codeRate}kbps"
                tv_realTimeCodeRate?.setTextColor(resources.getColor(if (codeRate < LOW_CODE_RATE) {R.color.live_module_text_red} else {android.R.color.white}))
                // currentFlow is scaled by 128 before formatting, the number of bytes in 1024
                // bits; for example 800 becomes 102400. onDestroy may clear the controller before
                // this runnable runs.
                tv_flow?.text = "${getString(R.string.live_module_total_flow)}${formatSize(mLivePushController?.currentFlow?.times(128))}"
                // A zero rate leaves the state label as it was.
                if (codeRate > 0) {
                    tv_liveState?.text = getString(R.string.live_module_live)
                }
                // Only the first report starts the chronometer and enables the play button.
                if (!isStartPushShowed) {
                    isStartPushShowed = true
                    showStartPush()
                }
            }
        })
    }

    /**
     * Counting starts from now, so the time before the first report is not included. It also
     * enables the button that findViews disabled.
     */
    private fun showStartPush() {
        tv_duration?.base = SystemClock.elapsedRealtime()
        tv_duration?.start()
        iv_playState?.setImageResource(R.mipmap.icon_live_pause)
        iv_playState?.isEnabled = true
    }

    /**
     * Records that a call rang before stopping. onAnswerChanged reads that flag to decide whether
     * to resume.
     */
    override fun onCallRinging() {
        mLivePushController?.setCallRinging(true)
        mLivePushController?.stop()
    }

    /**
     * Resumes only after a hang-up that follows a ring seen by onCallRinging, and clears the flag
     * first so a second hang-up does nothing.
     */
    override fun onAnswerChanged(isHangUp: Boolean) {
        if (isHangUp && mLivePushController?.isCallRinged == true) {
            mLivePushController?.setCallRinging(false)
            mLivePushController?.pushSwitch()
        }
    }

    /**
     * Order matters: getData must run before inits, which needs the orientation and URL. inits
     * must run before setListener and registerConnection, which attach to the controller's pusher.
     * requestWindowFeature must come before setContentView, and findViews must come after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: a 2340-high, 1080-wide window gives 1080*16/9 = 1920, so (2340 - 1920) / 2 =
        // 210.
        mAverageMargin = (getWindowHeight(this) - getWindowWidth(this) * 16 / 9) / 2
        mDP20 = dip2px(this,20)
        mDP10 = dip2px(this,10)
        getData()
        inits()
        setOrientation(isPortrait)
        if (isPortrait) {
            this.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            setContentView(R.layout.activity_live_push_portrait)
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            setContentView(R.layout.activity_live_push_landscape)
            rl_topBar = findViewById(R.id.rl_top_bar)
        }
        findViews()
        setListener()
        // Starts the push once, one second from now. Only the Handler's main-looper queue holds
        // it.
        mHandler?.sendEmptyMessageDelayed(MSG_PUSH_START, PUSH_DELAY)
        registerConnection()
    }

    /**
     * Hands the receiver the controller's pusher and the push URL, then registers it for
     * connectivity broadcasts. onDestroy detaches and unregisters it.
     */
    private fun registerConnection() {
        mConnectivityChangedReceiver = ConnectivityChangedReceiver()
        mConnectivityChangedReceiver?.attachLivePusher(mLivePushController?.livePusher)
        mConnectivityChangedReceiver?.setPushUrl(mPushUrl)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mConnectivityChangedReceiver, intentFilter)
    }

    private fun setOrientation(isPortrait: Boolean) {
        requestedOrientation = if (isPortrait) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun setListener() {
        sv_preview?.holder?.addCallback(this)
        mLivePusherListenerHelper?.setListener()
        findViewById<View>(R.id.tv_close)?.setOnClickListener(this)
        iv_lightSwitch?.setOnClickListener(this)
        iv_autoFocus?.setOnClickListener(this)
        iv_playState?.setOnClickListener(this)
        iv_cameraSwitch?.setOnClickListener(this)
        sv_preview?.setOnTouchListener(this)
        mLivePusherListenerHelper?.setOnLivePushListener(this)
        mPhoneStateChangedListenerHelper?.setOnAnswerChangedListener(this)
        // A response with data true is a forced end and goes straight to stopLive. A non-null
        // response must carry data, or the !! throws.
        mRequestHandler?.setOnResponseDataCallback(object :
            BaseResponseHandleCallback<TransferResponse<Boolean>>() {

            override fun showLoading() {
                showProgressDialog(true)
            }

            override fun loadSuccess(response: TransferResponse<Boolean>?) {
                showProgressDialog(false)
                if (response != null) {
                    val isForceClose: Boolean = response.data!!
                    if (isForceClose) {
                        stopLive()
                    }
                }
            }

            override fun loadFail(msg: String?) {
                showProgressDialog(false)
                toast(applicationContext,msg)
            }

            override fun loadException(throwable: Throwable?) {
                showProgressDialog(false)
                showNetworkExceptionToast(applicationContext,throwable)
            }
        })

        // Follows the stop request sent from onLiveCloseClick. Only a successful response ends the
        // screen; failures just show a toast.
        mRequestHandler?.setOnStopLiveCallback(object :
            BaseResponseHandleCallback<TransferResponse<Boolean>>() {

            override fun showLoading() {
                showProgressDialog(true)
            }

            override fun loadSuccess(response: TransferResponse<Boolean>?) {
                showProgressDialog(false)
                if (response != null && response.isSuccess) {
                    stopLive()
                }
            }

            override fun loadFail(msg: String?) {
                showProgressDialog(false)
                toast(applicationContext,msg)
            }

            override fun loadException(throwable: Throwable?) {
                showProgressDialog(false)
                showNetworkExceptionToast(applicationContext,throwable)
            }
        })

        // Handles the periodic check. A finished live opens the forced close dialog. On failure,
        // any non-empty message other than "timeout" opens the forced dialog with the delete text,
        // and a null or empty message uses the close text. "timeout" and exceptions are ignored,
        // so the next check tries again.
        mRequestHandler?.setCheckResponseCallback(object :BaseResponseHandleCallback<TransferResponse<LiveStatusData>>(){
            override fun showLoading() = Unit

            override fun loadSuccess(response: TransferResponse<LiveStatusData>?) {
                val data = response!!.data
                if (data!!.isFinish) {
                    showCloseDialog(true,false)
                }
            }

            override fun loadFail(msg: String?) {
                if (msg != null && msg.isNotEmpty()) {
                    if (msg != "timeout") {
                        showCloseDialog(true,true)
                    }
                } else {
                    showCloseDialog(true,false)
                }

            }

            override fun loadException(throwable: Throwable?) = Unit

        })


    }

    /**
     * Uses one shared dialog manager, so showing and dismissing go through the same instance.
     */
    private fun showProgressDialog(isShow: Boolean) {
        if (isShow) {
            ProgressDialogManager.ProgressDialogManagerHandler.sProgressDialogManager.showProgressDialog(supportFragmentManager, getString(R.string.live_module_loading_tip))
        } else {
            ProgressDialogManager.ProgressDialogManagerHandler.sProgressDialogManager.dismiss()
        }
    }


    /**
     * Uses the close text unless isDelete picks the delete text. Only a forced close sets title,
     * message and the OK button. It also stops the push, marks the controller force-closed, clears
     * the handler to end the check loop, and sets the guard flag. A non-forced dialog sets none of
     * these.
     */
    private fun showCloseDialog(isForceClose:Boolean,isDelete:Boolean) {
        if (mIsCloseDialogShow || isFinishing) return
        val closeDialog = LiveCloseDialog()
        var message = getString(R.string.live_module_force_close_msg)
        if (isDelete) {
            message = getString(R.string.live_module_force_delete_msg)
        }
        if (isForceClose) {
            val title = getString(R.string.live_module_force_close_title)
            closeDialog.setTitle(title)
            closeDialog.setMessage(message)
            closeDialog.isOnOkShow = true
            mLivePushController?.stop()
            mLivePushController?.setLiveForceClose()
            mHandler?.removeCallbacksAndMessages(null)
            mIsCloseDialogShow = true
        }
        closeDialog.setOnLiveCloseClickListener(this)
        closeDialog.show(supportFragmentManager,"liveClose")
    }

    /**
     * Saving -1 replaces the id stored by getData.
     */
    private fun stopLive() {
        PreferencesHelper.saveJobId(-1L,this)
        toast(applicationContext,R.string.live_module_live_finish_hint)
        mLivePushController?.stop()
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * The global layout listener is never removed, so the controller gets the preview's measured
     * size after every layout pass.
     */
    private fun findViews() {
        tv_realTimeCodeRate = findViewById(R.id.tv_real_time_code_rate)
        tv_flow = findViewById(R.id.tv_flow)
        tv_duration = findViewById(R.id.tv_duration)
        tv_liveState = findViewById(R.id.tv_live_state)
        iv_lightSwitch = findViewById(R.id.iv_light_switch)
        iv_autoFocus = findViewById(R.id.iv_auto_focus)
        iv_playState = findViewById(R.id.iv_play_state)
        // Disabled until the first bit-rate report (showStartPush); a layout can't say so, as
        // android:enabled is read by TextView only.
        iv_playState?.isEnabled = false
        iv_cameraSwitch = findViewById(R.id.iv_camera_switch)
        sv_preview = findViewById(R.id.sv_preview)
        tv_pauseHint = findViewById(R.id.tv_pause_hint)
        iv_focusHint = findViewById(R.id.iv_focus_hint)
        mFlError = findViewById(R.id.fl_error_bg)
        sv_preview?.let {
            it.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    sv_preview?.let {
                        mLivePushController?.setPreviewSize(it.measuredWidth,it.measuredHeight)
                    }
                }
            })
        }
    }
    /**
     * Saves the live id as the job id right away, before any push starts.
     */
    private fun getData() {
        intent?.let {
            isPortrait = it.getBooleanExtra(KEY_ORIENTATION,false)
            mPushUrl = it.getStringExtra(KEY_PUSH_URL)
            mLiveId = it.getLongExtra(KEY_ID,-1)
            isMeet = it.getBooleanExtra(KEY_MEET_FLAG,false)
        }
        PreferencesHelper.saveJobId(mLiveId,this)
    }

    /**
     * pushUrl must be set before the controller's inits, and the listener helper attaches to the
     * pusher only after inits creates it.
     */
    private fun inits() {
        mLivePushController = LivePushController(applicationContext,isPortrait)
        mLivePushController?.pushUrl = mPushUrl
        mLivePushController?.inits()
        mLivePusherListenerHelper = LivePushListenerHelper(applicationContext)
        mLivePusherListenerHelper?.attachLivePusher(mLivePushController?.livePusher)
        mPhoneStateChangedListenerHelper = PhoneStateChangedListenerHelper()
        mPhoneStateChangedListenerHelper?.register(this)
        mRequestHandler = LivePushRequestHandler()
    }

    /**
     * Statistics end first. A forced close, or a close with no network, finishes locally without
     * asking the server. Otherwise, for a non-meeting live, the stop request's success callback
     * finishes the screen; for a meeting live nothing more happens here.
     */
    override fun onLiveCloseClick() {
        stopLiveStatistics(false,this)
        if (mLivePushController?.isLiveForceClose == true) {
            stopLive()
            return
        }
        val netWorkState = getAPNType(applicationContext)
        if (NO_NETWORK == netWorkState) {
            stopLive()
            return
        }
        if (!isMeet) {
            mRequestHandler?.stopLive(mLiveId)
        }
    }

    /**
     * Records the cancel in statistics; the push keeps running.
     */
    override fun onLiveCloseCancel() {
        stopLiveStatistics(true,this)
    }
    /**
     * Example: base 1000, paused at 5000, resumed at 8000 gives base 4000, so the three paused
     * seconds are not counted. The first onResume after onCreate does nothing, since mPauseTime is
     * still 0.
     */
    private fun startDurationTimer() {
        if (tv_duration != null && mPauseTime > 0) {
            // shift the base forward by the time spent paused
            val base = tv_duration?.base?.plus((SystemClock.elapsedRealtime() - mPauseTime))
            if (base != null) {
                tv_duration?.base = base
            }
            tv_duration?.start()
            mPauseTime = 0
        }
    }

    /**
     * The receiver is detached from the pusher before the controller is released. Afterwards the
     * controller is set to null so that late callbacks do nothing through their safe calls.
     */
    override fun onDestroy() {
        mConnectivityChangedReceiver?.detachLivePusher()
        unregisterReceiver(mConnectivityChangedReceiver)
        mConnectivityChangedReceiver = null
        mLivePushController?.release()
        mLivePushController = null
        super.onDestroy()
    }
    /**
     * Each call queues one check; the handler re-arms it after each run, so calling this again
     * while a loop runs adds a second loop.
     */
    private fun sendCheckMsg() {
        mHandler?.sendEmptyMessageDelayed(MSG_CHECK_PUSH_URL_STATE,INTERVAL_DURATION)
    }
}
