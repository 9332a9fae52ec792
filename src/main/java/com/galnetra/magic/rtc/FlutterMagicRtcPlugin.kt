/*
 * Connects a Flutter app to an AliRtc video-call engine. Dart calls arrive on the
 * "com.galnetra.magic/rtc" channel and onMethodCall dispatches them to a single engine instance.
 * Engine events and phone call-state changes go back to Dart on the separate
 * "com.galnetra.magic/rtc_recall" channel. onAttachedToEngine must run first, because it creates
 * both channels, stores the application context and registers the surface view factory. Before
 * createEngine runs, engine calls are skipped through null-safe calls, yet most methods still
 * answer success. Remote video is drawn on surface views that PreviewRender holds by user id.
 */
package com.galnetra.magic.rtc

import android.content.Context
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.widget.Toast
import com.alivc.rtc.AliRtcAuthInfo
import com.alivc.rtc.AliRtcEngine
import com.alivc.rtc.AliRtcEngine.*
import com.alivc.rtc.AliRtcEngineEventListener
import com.alivc.rtc.AliRtcEngineNotify
import com.alivc.rtc.AliRtcRemoteUserInfo
import com.galnetra.magic.rtc.render.AndroidSurfaceViewFactory
import com.galnetra.magic.rtc.render.PreviewRender
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.webrtc.sdk.SophonSurfaceView
import kotlin.concurrent.thread

/** FlutterMagicRtcPlugin */
class FlutterMagicRtcPlugin : FlutterPlugin, MethodCallHandler{
  private lateinit var phoneStateListener: PhoneStateListener
  /**
   * Volatile because releaseEngine clears it from a background thread, while method calls and
   * runnables posted to the main thread read it.
   */
  @Volatile private  var mAliRtcEngine: AliRtcEngine? = null
  private lateinit var mBinding:FlutterPlugin.FlutterPluginBinding
  private var mContext: Context? = null;
  private lateinit var channel: MethodChannel;
  private lateinit var recallChannel: MethodChannel;
  /**
   * Bound to the main looper. runOnUiThread posts through it, so MethodChannel.invokeMethod, which
   * Flutter requires on the platform main thread, is never called from an engine callback thread.
   */
  val mHandler: Handler = Handler(Looper.getMainLooper())
  /**
   * Keyed by remote user id. The value is true after the engine reports the user online and until
   * that user's first track notice, and false afterwards; a missing key counts as false. The map
   * is cleared whenever an engine is created or released.
   */
  private var remoteUserOnlineMap: MutableMap<String,Boolean>  = mutableMapOf()

  /**
   * Returns the given canvas unchanged when it already has a view. Otherwise it builds a new
   * auto-render canvas whose view is the surface PreviewRender holds for userId, which is null if
   * none is registered. The surface is placed on top as a media overlay so it draws above other
   * surfaces in the window.
   */
  private fun createCanvasIfNull(canvas: AliRtcVideoCanvas?, userId: String): AliRtcVideoCanvas? {
    var vCanvas = canvas;
    if (vCanvas?.view == null) {
      vCanvas = AliRtcVideoCanvas()
      val sophonSurfaceView: SophonSurfaceView? = PreviewRender.getRemotePreviewMap()
          ?.get(userId)
      sophonSurfaceView?.setZOrderOnTop(true)
      sophonSurfaceView?.setZOrderMediaOverlay(true)
      vCanvas.view = sophonSurfaceView
      vCanvas.renderMode = AliRtcRenderMode.AliRtcRenderModeAuto
    }
    return vCanvas;
  }


  /**
   * Synchronized on the plugin instance, the same lock that releaseEngine's background thread
   * takes, so a create and a delayed release cannot interleave. Any existing engine is destroyed
   * first. A fresh one is then fetched for the stored context and both listeners are attached.
   */
  @Synchronized private fun createEngine() {
    if (mAliRtcEngine != null) {
      mAliRtcEngine?.destroy()
    }
    // A stale true left over from the previous engine would otherwise turn a later track change
    // into a second remoteUserOnline event.
    remoteUserOnlineMap.clear()
    mAliRtcEngine = AliRtcEngine.getInstance(mContext)
    mAliRtcEngine?.setRtcEngineEventListener(object : AliRtcEngineEventListener() {

      override fun onJoinChannelResult(result: Int, channel: String, elapsed: Int) {
        runOnUiThread(object : Runnable {
          override fun run() {
            // A result of 0 means the join succeeded. Any other code is reported as
            // joinChannelFailed; only the channel name is sent and the code itself is dropped.
            if(result==0){
              recallChannel.invokeMethod("joinChannelSuccess", mapOf("channel" to channel))
            } else{
              recallChannel.invokeMethod("joinChannelFailed", mapOf("channel" to channel))
            }
          }
        })
      }

      override fun onConnectionStatusChange(newStatus: AliRtcConnectionStatus?, reason: AliRtcConnectionStatusChangeReason?) {
        super.onConnectionStatusChange(newStatus, reason)
      }

      override fun onConnectionLost() {
        runOnUiThread(object : Runnable {
          override fun run() {
            recallChannel.invokeMethod("onConnectionLost",null)
          }
        })
        super.onConnectionLost()
      }

      override fun onConnectionRecovery() {
        runOnUiThread(object : Runnable {
          override fun run() {
            recallChannel.invokeMethod("onConnectionRecovery",null)
          }
        })
        super.onConnectionRecovery()
      }

      // The quality enums are sent as their integer values. uid or either quality may be null,
      // which arrives in Dart as null.
      override fun onNetworkQualityChanged(uid: String?, upQuality: AliRtcNetworkQuality?, downQuality: AliRtcNetworkQuality?) {
        runOnUiThread(object : Runnable {
          override fun run() {
            recallChannel.invokeMethod("networkQualityChange",
              mapOf("userId" to uid, "upQuality" to upQuality?.value, "downQuality" to downQuality?.value))
          }
        })
      }


    })

    // Splits remote notices into first appearance and later changes: onRemoteUserOnLineNotify
    // marks the user, and onRemoteTrackAvailableNotify consumes that mark.
    mAliRtcEngine?.setRtcEngineNotify(object : AliRtcEngineNotify() {
      override fun onRemoteTrackAvailableNotify(uid: String?, audioTrack: AliRtcAudioTrack?, videoTrack: AliRtcVideoTrack?) {
         // Example: user "u1" comes online, so the map holds true. Its first track notice sends
         // remoteUserOnline and resets the flag to false. A later notice, such as the camera being
         // turned off, sends remoteUserTrackChange. A track notice for a user never marked online
         // also goes out as remoteUserTrackChange.
         val isFirst = remoteUserOnlineMap[uid!!]
         if(isFirst?:false){
           runOnUiThread(object : Runnable {
             override fun run() {
               recallChannel.invokeMethod("remoteUserOnline", mapOf("userId" to uid, "videoTrack" to videoTrack?.value, "audioTrack" to audioTrack?.value))
             }
           })
         }else{
           runOnUiThread(object : Runnable {
             override fun run() {
               recallChannel.invokeMethod("remoteUserTrackChange", mapOf("userId" to uid, "videoTrack" to videoTrack?.value, "audioTrack" to audioTrack?.value))
             }
           })
         }
        // Reset after every notice, so each online notification produces at most one
        // remoteUserOnline.
        remoteUserOnlineMap[uid] = false
      }

      // The user's map entry is left in place; a later online notice sets it back to true.
      override fun onRemoteUserOffLineNotify(uid: String?, reason: AliRtcEngine.AliRtcUserOfflineReason) {
        runOnUiThread(object : Runnable {
          override fun run() {
            recallChannel.invokeMethod("remoteUserOffline", mapOf("userId" to uid, "offLineReason" to reason.value))
          }
        })
      }

      override fun onRemoteUserOnLineNotify(uid: String?, elapsed: Int) {
        // Only marks the user. Dart hears nothing until that user's first track notice arrives.
        remoteUserOnlineMap[uid!!] = true
      }

      override fun onBye(code: Int) {
        runOnUiThread(object : Runnable {
          override fun run() {
            recallChannel.invokeMethod("bye", mapOf("reason" to code))
          }
        })

      }

      override fun onFirstRemoteVideoFrameDrawn(uid: String?, videoTrack: AliRtcVideoTrack?, frameType: Int, width: Int, height: Int) {
        runOnUiThread(object : Runnable {
          override fun run() {
            recallChannel.invokeMethod("onFirstRemoteFrameDrawn", mapOf("userId" to uid))
          }
        })
      }
    })
  }

  /**
   * Maps the integer sent from Dart to an audio track. Only the mic enum's own value yields
   * AliRtcAudioTrackMic; every other integer yields AliRtcAudioTrackNo.
   */
  private fun getAliRtcAudioTrack(audioTrack: Int):AliRtcAudioTrack{
    return if(AliRtcAudioTrack.AliRtcAudioTrackMic.value==audioTrack){
      AliRtcAudioTrack.AliRtcAudioTrackMic;
    } else{
      AliRtcAudioTrack.AliRtcAudioTrackNo;
    }
  }

  // ====================================== method call handle ===================================

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // This channel receives calls from Dart. The recall channel on the next line only sends, so
    // its handler lives on the Dart side.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.galnetra.magic/rtc")
    recallChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.galnetra.magic/rtc_recall")
    channel.setMethodCallHandler(this)
    mBinding = flutterPluginBinding;
    mContext = flutterPluginBinding.applicationContext
    // register the platform view
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "rtc_surface_view",
      AndroidSurfaceViewFactory()
    );
    // Forwards phone call state to Dart as callState 1 for ringing, 2 for off-hook and 3 for idle.
    // Dart therefore sees idle as 3, not the platform's 0.
    phoneStateListener = object : PhoneStateListener() {
      override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        // state : 1=铃声响状态；0=静止状态；2=接听或去电状态
        when (state) {
          TelephonyManager.CALL_STATE_IDLE -> recallChannel.invokeMethod("telephoneCall", mapOf("callState" to 3))
          TelephonyManager.CALL_STATE_RINGING -> recallChannel.invokeMethod("telephoneCall", mapOf("callState" to 1))
          TelephonyManager.CALL_STATE_OFFHOOK -> recallChannel.invokeMethod("telephoneCall", mapOf("callState" to 2))
          else ->{}
        }
        super.onCallStateChanged(state, incomingNumber)
      }
    }
    // Call-state delivery starts with this registration. onDetachedFromEngine undoes it with
    // LISTEN_NONE on the same listener object, which is why the listener is kept in a field.
    val telephonyManager = mContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
  }

  /**
   * Stops phone listening, detaches the Dart call handler, destroys any engine and drops the
   * context. The engine is destroyed right here, not on a background thread as in releaseEngine.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val telephonyManager = mContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE)
    channel.setMethodCallHandler(null)
    mAliRtcEngine?.destroy()
    mAliRtcEngine = null
    mContext = null;
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "createEngine" -> {
        // Applied through the class, before createEngine fetches an instance.
        AliRtcEngine.setH5CompatibleMode(1);
        createEngine()
        result.success(null)
      }
      "setCameraAutoFocusFaceModeEnabled" ->{
        val enable = call.argument<Boolean>("enable") ?: false
         mAliRtcEngine?.setCameraAutoFocusFaceModeEnabled(enable)
        result.success(null)
      }
      "publishLocalVideoStream" -> {
        // Defaults to publishing when Dart omits enable, unlike the other toggles, which default
        // to false.
        val enable = call.argument<Boolean>("enable") ?: true
        mAliRtcEngine?.publishLocalVideoStream(enable)
        result.success(null)
      }
      "joinChannel" -> {
        val appid = call.argument<String>("appid")
        val nonce = call.argument<String>("nonce")
        val gslb = call.argument<String>("gslb")
        // Missing values are not checked. A missing timestamp becomes 0, and absent string fields
        // stay null and go into the auth info as they are.
        val timestamp = call.argument<Int>("timestamp") ?: 0
        val token = call.argument<String>("token")
        val conferenceId = call.argument<String>("conferenceId")
        val userId = call.argument<String>("userId")
        val userName = call.argument<String>("userName")
        val authInfo = AliRtcAuthInfo()
        authInfo.appId = appid
        authInfo.nonce = nonce
        // gslb is wrapped as a one-element array; when Dart omits it, the array holds a single
        // null.
        authInfo.gslb = arrayOf(gslb)
        authInfo.timestamp = timestamp
        authInfo.token = token
        authInfo.channelId = conferenceId
        authInfo.userId = userId
        mAliRtcEngine?.joinChannel(authInfo, userName)
        // Success only means the join was requested. The outcome reaches Dart later as
        // joinChannelSuccess or joinChannelFailed, sent from onJoinChannelResult.
        result.success(null)
      }
      "startLocalPreview" -> {
        // The encoder size is fixed at 1024 by 768. It is set before the local view and preview
        // are configured, and only when an engine exists.
        if (mAliRtcEngine != null) {
          val config = AliRtcVideoEncoderConfiguration()
          config.dimensions = AliRtcVideoDimensions(1024, 768)
          mAliRtcEngine?.setVideoEncoderConfiguration(config)
        }
        val vCanvas = AliRtcVideoCanvas()
        vCanvas.view = PreviewRender.getLocalPreview()
        vCanvas.renderMode = AliRtcRenderMode.AliRtcRenderModeAuto
        mAliRtcEngine?.setLocalViewConfig(vCanvas, AliRtcVideoTrack.AliRtcVideoTrackCamera)
        try {
          mAliRtcEngine?.startPreview()
        } catch (e: Exception) {
          e.printStackTrace()
        }
        // Any exception from startPreview is printed and swallowed above, so Dart receives success
        // even when the preview did not start.
        result.success(null)
      }
      "startRemotePreview" -> {
        val userId = call.argument<String>("userId") ?: ""
        val videoTrack = call.argument<Int>("videoTrack") ?: 0
        val audioTrack = call.argument<Int>("audioTrack") ?: 0
        val aliRtcAudioTrack = getAliRtcAudioTrack(audioTrack)
        // Converts Dart's integer to the video-track enum; the when in updateRemoteDisplay then
        // chooses which canvases to configure.
        val aliVideoTrack = AliRtcVideoTrack.getAliRtcVideoTrack(videoTrack) as AliRtcVideoTrack;
        // The view setup is posted to the main thread, so success is returned before any remote
        // view is configured.
        updateRemoteDisplay(userId,aliRtcAudioTrack,aliVideoTrack)
        result.success(null)
      }
      "stopLocalPreview" -> {
        try {
          mAliRtcEngine?.stopPreview()
        } catch (e: Exception) {
          e.printStackTrace()
        }
        result.success(null)
      }
      "muteLocalMic" -> {
        val mute = call.argument<Boolean>("mute") ?: false
        mAliRtcEngine?.muteLocalMic(
          mute,
          AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault
        )
        result.success(null)
      }
      "subscribeRemoteUser" -> {
        val remoteUserId = call.argument<String>("userId") ?: ""
        // Automatic subscription to every remote stream is switched off before the named user's
        // audio and camera streams are subscribed explicitly.
        mAliRtcEngine?.setDefaultSubscribeAllRemoteAudioStreams(false)
        mAliRtcEngine?.setDefaultSubscribeAllRemoteVideoStreams(false)
        mAliRtcEngine?.subscribeRemoteAudioStream(remoteUserId, true)
        mAliRtcEngine?.subscribeRemoteVideoStream(remoteUserId, AliRtcVideoTrack.AliRtcVideoTrackCamera, true)
        result.success(null)
      }
      "switchCamera" -> {
        mAliRtcEngine?.switchCamera()
        result.success(null)
      }
      "setBeautyEffect" -> {
        val effectEnable = call.argument<Boolean>("effectEnable") ?: false;
        val whiteningLevel = call.argument<Double>("whiteningLevel")
        val smoothnessLevel = call.argument<Double>("smoothnessLevel")
        if (mAliRtcEngine != null) {
          val beautyConfig: AliRtcBeautyConfig = AliRtcBeautyConfig()
          // Dart must send both levels as numbers whenever an engine exists; they are narrowed
          // from Double to Float for the config.
          beautyConfig.smoothnessLevel = smoothnessLevel!!.toFloat()
          beautyConfig.whiteningLevel = whiteningLevel!!.toFloat()
          mAliRtcEngine?.setBeautyEffect(effectEnable, beautyConfig)
        }
        result.success(null)
      }
      "onlineRemoteUsers" -> {
        // Returns the engine's online users as a list, or null when no engine exists. isInCall
        // below likewise returns null without an engine.
        val onlineUsers = mAliRtcEngine?.onlineRemoteUsers;
        result.success(onlineUsers?.toList())
      }
      "isInCall" -> {
        val isInCall = mAliRtcEngine?.isInCall;
        result.success(isInCall)
      }
      "leaveChannel" ->{
        mAliRtcEngine?.leaveChannel()
        result.success(null)
      }
      "releaseEngine" -> {
        // Destroy runs off the calling thread, so success is returned before the engine is
        // actually released. An engine that createEngine has made in the meantime is kept.
        val engine = mAliRtcEngine
        thread {
          // `this` here is the plugin instance, so this block shares createEngine's lock.
          synchronized(this) {
            if (mAliRtcEngine === engine) {
              mAliRtcEngine?.destroy()
              mAliRtcEngine = null
              remoteUserOnlineMap.clear()
            }
          }
        }
        result.success(null)
      }
    }
  }

  /**
   * Runs on the main thread and reads the engine there. It returns silently when there is no
   * engine or the engine has no info for userId. For the camera or screen track it keeps the
   * user's existing canvas when that canvas has a view, otherwise it takes a new one from
   * createCanvasIfNull, and passes it to setRemoteViewConfig. Any other track value configures
   * nothing.
   */
  private fun updateRemoteDisplay(userId: String, audioTrack: AliRtcAudioTrack, videoTrack: AliRtcVideoTrack) {
    runOnUiThread(object : Runnable {
      override fun run() {
        if (mAliRtcEngine != null) {
          val userInfo: AliRtcRemoteUserInfo? = mAliRtcEngine?.getUserInfo(userId)
          if (userInfo == null) {
            return
          }
          val canvas: AliRtcEngine.AliRtcVideoCanvas? = userInfo.cameraCanvas
          val screenCanvas: AliRtcEngine.AliRtcVideoCanvas? = userInfo.screenCanvas
          when (videoTrack) {
            AliRtcVideoTrack.AliRtcVideoTrackCamera -> {
              val cameraCanvas=createCanvasIfNull(canvas, userId)
              mAliRtcEngine?.setRemoteViewConfig(cameraCanvas, userId, AliRtcVideoTrack.AliRtcVideoTrackCamera)
            }
            AliRtcVideoTrack.AliRtcVideoTrackScreen -> {
              val screen= createCanvasIfNull(screenCanvas, userId)
              mAliRtcEngine?.setRemoteViewConfig(screen, userId, AliRtcVideoTrack.AliRtcVideoTrackScreen)
            }
            // Camera and screen canvases are configured one after the other. When neither has a
            // view, both new canvases get the same surface registered for userId.
            AliRtcVideoTrack.AliRtcVideoTrackBoth -> {
              val cameraCanvas= createCanvasIfNull(canvas, userId)
              mAliRtcEngine?.setRemoteViewConfig(cameraCanvas, userId, AliRtcVideoTrack.AliRtcVideoTrackCamera)
              val screen=createCanvasIfNull(screenCanvas, userId)
              mAliRtcEngine?.setRemoteViewConfig(screen, userId, AliRtcVideoTrack.AliRtcVideoTrackScreen)
            }
            else -> {
            }
          }
        }
      }
    })
  }

  /**
   * Uses the application context stored at attach time, which is null after detach.
   */
  fun showToast(text: String) {
    Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
  }

  /**
   * Posts action to the main looper and returns at once, so events reach Dart asynchronously and
   * in posting order.
   */
  fun runOnUiThread(action: Runnable) {
    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    mHandler.post(action)
  }

}
