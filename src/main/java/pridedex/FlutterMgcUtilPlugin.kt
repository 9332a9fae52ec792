/*
 * Connects a Flutter app to Android services through one method channel and one event channel.
 * Calls can install an APK, open a registered native page, write a log line, add or remove a live
 * subscription, read media size and rotation, show or hide the keyboard, list music, or copy a
 * file into MediaStore. onAttachedToEngine must run first, because it stores the application
 * context in the shared companion field that most handlers use. The activity binding and the
 * InstallApk helper exist only after onAttachedToActivity. The music list comes back through the
 * event sink, and that sink is set only after the Dart side starts listening.
 */
package pridedex

import android.app.Activity.RESULT_OK
import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.annotation.NonNull
import androidx.annotation.RequiresApi
import com.google.gson.Gson
import com.galnetra.pridedex.model.MusicInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap

/** FlutterMgcUtilPlugin */
class FlutterMgcUtilPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {

    val TAG: String = "MAGIC_APP";
    /**
     * Kept so that onDetachedFromEngine can remove this object as the channel's handler.
     */
    private var mChannel: MethodChannel? = null
    private var activityBinding: ActivityPluginBinding? = null


    /**
     * Set by onListen in setupChannels. Until Dart listens it stays null, and the music-list JSON
     * posted by handlerGetMusicList is then dropped through the safe call.
     */
    private var eventSink: EventSink? = null

    /**
     * Created only in onAttachedToActivity. An "installApk" call that comes earlier throws
     * UninitializedPropertyAccessException, and the catch in onMethodCall turns it into an error
     * reply whose code is that class name.
     */
    private lateinit var installApk: InstallApk

    companion object {
        /**
         * Shared by every instance. It is set in setupChannels and nulled in onDetachedFromEngine.
         * Handlers that use it with !! throw NullPointerException if they are called after detach.
         */
        var appContext: Context? = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Uses the application context, not an activity, so it stays valid for as long as the
        // engine is attached.
        val context = binding.applicationContext
        val messenger = binding.binaryMessenger
        setupChannels(context, messenger)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The binding is kept for the keyboard and install handlers, which read the current
        // activity from it.
        this.activityBinding = binding
        installApk = InstallApk()
        // With request code 1234 and RESULT_OK, the install is run again using the filePath and
        // appId read back from the same InstallApk instance. Returning true marks the result as
        // consumed. Returning false leaves it to other listeners.
        binding.addActivityResultListener { requestCode, resultCode, intent ->
            if (resultCode == RESULT_OK && requestCode == 1234) {
                installApk.install(binding.activity, installApk.filePath, installApk.appId)
                return@addActivityResultListener true
            }
            return@addActivityResultListener false
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        TODO("Not yet implemented")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        TODO("Not yet implemented")
    }

    override fun onDetachedFromActivity() {
        // After this, the keyboard and install handlers see a null activity.
        this.activityBinding = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clears the static context first, so any later handler that uses appContext!! fails fast.
        appContext = null
        mChannel?.setMethodCallHandler(null)
        mChannel = null
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        // Dispatches on the method name. Names that are not listed get notImplemented. The two
        // notify cases reply with nothing at all.
        when (call.method) {
            "installApk" -> {
                val filePath = call.argument<String>("filePath")
                val appId = call.argument<String>("appId")
                try {
                    // The activity may be null here. Any Throwable becomes result.error, with the
                    // exception's simple class name as the code and its message as the text.
                    installApk.install(activityBinding?.activity, filePath, appId)
                    result.success("Success")
                } catch (e: Throwable) {
                    result.error(e::class.java.simpleName, e.message, null)
                }
            }

            "pushToNativePage" -> {
                // Only a non-empty pageUrl is routed; without one the reply is null. A url with no
                // registered route still replies "success", and "args" must be present or the !! throws.
                if (!call.hasArgument("pageUrl")) {
                    result.success(null)
                    return;
                }
                val pageUrl = call.argument<String>("pageUrl")
                if (TextUtils.isEmpty(pageUrl)) {
                    result.success(null)
                    return
                }
                // Each route maps a url to a function that takes the application context and the
                // raw args object.
                NativePageRegistry.Routes.routes[pageUrl]?.invoke(
                    appContext!!,
                    call.argument<Any>("args")!!
                )
                result.success("success")
            }

            "flutterLog" -> {
                // The key is read exactly as "levle", so the Dart side must send that spelling. If
                // level or msg is missing, nothing is written, but the reply is still true.
                val level = call.argument<String>("levle")
                val msg = call.argument<String>("msg")
                if (msg != null && level != null) {
                    writeLog(level, msg)
                }
                result.success(true)
            }


            "notifyCookieChanged" -> {

            }

            "notifyHostChanged" -> {

            }

            "subscribeLive" -> {
                handlerSubscribeLive(call, result)
            }

            "deleteSubscribeLive" -> {
                handlerDeleteSubscribeLive(call, result)
            }

            "getMediaInfo" -> {
                val mediaPath = call.argument<String>("mediaPath")
                val isVideo = call.argument<Boolean>("isVideo")
                // A missing isVideo counts as video. Only an explicit false takes the image
                // branch.
                if (isVideo != false) {
                    val mediaExtractor = MediaExtractor()
                    var height = 0
                    var width = 0
                    var rotation = 0
                    var duration = 0.0
                    var fps = 0
                    try {
                        // A missing mediaPath throws NullPointerException. A setDataSource failure
                        // propagates out of onMethodCall after the finally block releases the
                        // extractor.
                        mediaExtractor.setDataSource(mediaPath!!)
                        val trackCount = mediaExtractor.trackCount
                        // Every track is scanned. If there are several video tracks, the last
                        // one's values win. With no video track, every field is reported as 0.
                        for (i in 0 until trackCount) {
                            val format = mediaExtractor.getTrackFormat(i)
                            val mime = format.getString(MediaFormat.KEY_MIME)
                            if (mime != null && mime.startsWith("video/")) {
                                // KEY_DURATION is in microseconds, so dividing by 1000.0 gives
                                // milliseconds. For example, 5,000,000 µs becomes 5000.0 ms.
                                duration = format.getLong(MediaFormat.KEY_DURATION) / 1000.0
                                width = format.getInteger(MediaFormat.KEY_WIDTH)
                                height = format.getInteger(MediaFormat.KEY_HEIGHT)
                                // A track without rotation or frame rate reports 0 for it.
                                rotation = if (format.containsKey(MediaFormat.KEY_ROTATION))
                                    format.getInteger(MediaFormat.KEY_ROTATION) else 0
                                fps = if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
                                    format.getInteger(MediaFormat.KEY_FRAME_RATE) else 0
                            }
                        }
                    } finally {
                        mediaExtractor.release()
                    }

                    val map = HashMap<String, Any?>().apply {
                        put("height", height)
                        put("width", width)
                        put("rotation", rotation)
                        // toInt truncates the fractional milliseconds, so 5000.7 is reported as
                        // 5000.
                        put("duration", duration.toInt())
                        put("fps", fps)
                    }
                    result.success(map)
                } else {
                    val exifInterface = ExifInterface(mediaPath!!)
                    val rotationDegrees = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    // Only the three pure rotations map to degrees. Flipped, transposed and
                    // unknown orientations all report 0.
                    val angle = when (rotationDegrees) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                    val options = BitmapFactory.Options()
                    // Only the header is decoded, so no pixel memory is allocated. decodeFile
                    // returns null but fills in outWidth and outHeight. If the file cannot be
                    // decoded, both are -1.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(mediaPath, options)
                    val map = HashMap<String, Any?>().apply {
                        put("width", options.outWidth)
                        put("height", options.outHeight)
                        put("rotation", angle)
                    }
                    result.success(map)
                }


            }

            "hideKeyboard" -> {
                val imm =
                    appContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // peekDecorView returns null instead of creating the decor view. Without an
                // activity or a decor view nothing is hidden, but the reply is still sent.
                val rootView = activityBinding?.activity?.window?.peekDecorView();
                if (rootView != null) {
                    imm.hideSoftInputFromWindow(rootView.windowToken, 0)
                }
                result.success(null)
            }

            "showKeyboard" -> {
                val imm =
                    appContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm != null) {
                    val rootView = activityBinding?.activity?.window?.peekDecorView();
                    // Asks for the keyboard on the activity's decor view. The reply is null
                    // whether or not it appears.
                    imm.showSoftInput(rootView, 0)
                }
                result.success(null)
            }

            "getMusicList" -> {
                handlerGetMusicList(call, result)
            }

            "saveToPhotoAlbumWithPath" -> {
                saveToPhotoAlbumWithPath(call, result)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    // 按级别写日志
    private fun writeLog(level: String, msg: String) {
        // A level string not listed here drops the message without any error.
        when (level) {
            "verbose" -> {
                AppLog.verbose(TAG, msg)
            }

            "debug" -> {
                AppLog.debug(TAG, msg)
            }

            "info" -> {
                AppLog.info(TAG, msg)
            }

            "warn" -> {
                AppLog.warn(TAG, msg)
            }

            "error" -> {
                AppLog.error(TAG, msg)
            }
        }
    }

    /**
     * Replies true at once, then builds the list on a new thread so the platform thread is not
     * blocked. The JSON is posted back to the main looper because the event sink is used from
     * there.
     */
    private fun handlerGetMusicList(call: MethodCall, result: Result) {
        //返回给flutter消息
        result.success(true)
        // 音乐列表通过eventSink异步返回
        Thread {
            var json: String = ""
            // This reads the static context on the worker thread. If the util returns null, the
            // initial value of json is sent unchanged.
            val music: List<MusicInfo>? = NativeMusicUtil.getMusicList(appContext!!)
            if (music != null) {
                val gson = Gson()
                json = gson.toJson(music)
            }
            Handler(Looper.getMainLooper()).post {
                eventSink?.success(json)
            }
        }.start()
    }

    fun handlerSubscribeLive(call: MethodCall, result: Result) {
        // The start time is read as Number and widened with toLong, so it works whether Dart sends
        // a small int (Integer) or a large one (Long).
        val liveStartTime = call.argument<Number>("liveStartTime")?.toLong()
        val liveEndTime = call.argument<Long>("liveEndTime")
        val liveTitle = call.argument<String>("liveTitle")
        val liveDescription = call.argument<String>("liveDescription")
        val previousMinutes = call.argument<Int>("previousMinutes")

        // A missing, zero or negative start time is refused with false, and nothing is subscribed.
        if (liveStartTime == null || liveStartTime <= 0) {
            result.success(false)
            return
        }

        // liveEndTime and previousMinutes use !!, so a call without them throws once the start
        // time has passed its check.
        val eventId = LiveSubscribeUtil.subscribe(
            appContext,
            liveTitle,
            liveDescription,
            liveStartTime,
            liveEndTime!!,
            previousMinutes!!
        )
        // The id is returned as a string. handlerDeleteSubscribeLive parses it back with toLong.
        result.success(eventId.toString())
    }

    private fun handlerDeleteSubscribeLive(call: MethodCall, result: Result) {
        val eventId = call.argument<String>("eventId")
        if (eventId != null) {
            // A string that is not a number throws NumberFormatException out of the handler, and
            // no reply is sent. A missing id replies false.
            val longValue: Long = eventId.toLong()
            LiveSubscribeUtil.deleteSubscribe(appContext, longValue)
            result.success(true)
            return
        }
        result.success(false)

    }

    private fun setupChannels(context: Context, messenger: BinaryMessenger) {
        // Stored before the handler is registered, so no method call can run while the context is
        // still unset.
        appContext = context
        /// 使用MethodChannel通道
        mChannel = MethodChannel(messenger, "com.galnetra.magic/pridedex")
        mChannel?.setMethodCallHandler(this)

        //        用来返回长时间方法的
        val eventChannel = EventChannel(messenger, "com.galnetra.magic/pridedex/eventChannel")
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(listener: Any?, sink: EventSink?) {
                // Replaces any earlier sink, so only the latest listener receives music-list
                // events.
                eventSink = sink

            }

            override fun onCancel(listener: Any?) {
            }
        })
    }

    //按文件类型保存到相册
    private fun saveToPhotoAlbumWithPath(call: MethodCall, result: Result) {
        val fileType = call.argument<String>("fileType")
        // Picks the copy routine by fileType. A missing or unknown type gets notImplemented.
        when (fileType) {
            "image" -> {
                saveImageToAlbumWithPath(call, result)
            }

            "video" -> {
                saveVideoToAlbumWithPath(call, result)
            }

            "audio" -> {
                saveAudioToAlbumWithPath(call, result)
            }

            else -> result.notImplemented()
        }
    }

    /// 保存图片到相册
    private fun saveImageToAlbumWithPath(call: MethodCall, result: Result) {
        // filePath is required, and a missing value throws. If the file does not exist, nothing is
        // saved, but the reply is still 1.
        val filePath: String = call.argument("filePath")!!
        val file = File(filePath)
        if (file.exists()) {//文件存在
            // Only above API 30 (API 31 and later) is the pending insert-and-copy path used. API
            // 30 and below go through insertImage.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                val values = ContentValues()
                // 设置文件名
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name) // 设置pic的type，必须跟图片类型一致
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*")
                // MediaStore date columns are in seconds, hence the division by 1000.
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                // A pending row is hidden from other apps until IS_PENDING is set back to 0 after
                // the copy.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                val uri: Uri? = appContext?.getContentResolver()?.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )
                try {
                    val os =
                        appContext?.getContentResolver()?.openOutputStream(uri!!)!!
                    val ins: InputStream = FileInputStream(file)
                    // Copies in 8 KB chunks until read returns -1 at end of file; both streams are
                    // closed even when the copy throws.
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    var len: Int
                    os.use { ins.use {
                        while (ins.read(buf).also { len = it } > 0) {
                            os.write(buf, 0, len)
                        }
                    } }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The values are cleared so that the update changes only IS_PENDING and leaves the
                // other columns as inserted.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                appContext?.getContentResolver()?.update(uri!!, values, null, null);
            } else {
                try {
                    // Failures to open the source file are caught and printed. The reply that
                    // follows is the same either way.
                    MediaStore.Images.Media.insertImage(
                        appContext?.getContentResolver(), file.absolutePath, file.name, null
                    )
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        // Always 1, whether or not the file existed or the copy succeeded.
        result.success(1)
    }

    /// 保存视频到相册
    private fun saveVideoToAlbumWithPath(call: MethodCall, result: Result) {
        val videoPath: String = call.argument("filePath")!!
        // Width, height and duration come from the caller. A duration that is missing or 0
        // triggers the MediaPlayer probe below.
        var videoWidth: Int = call.argument("videoWidth") ?: 0
        var videoHeight: Int = call.argument("videoHeight") ?: 0
        var duration: Long = call.argument<Number>("duration")?.toLong() ?: 0L
        val file = File(videoPath)
        if (file.exists()) { //文件存在
            val values = ContentValues()
            val date = System.currentTimeMillis()
            values.put(MediaStore.Video.Media.TITLE, file.name)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            // DATE_ADDED and DATE_MODIFIED are in seconds, DATE_TAKEN in milliseconds.
            values.put(MediaStore.Video.Media.DATE_MODIFIED, date / 1000)
            values.put(MediaStore.Video.Media.DATE_ADDED, date / 1000)
            // DATA stores the absolute path of the source file.
            values.put(MediaStore.Video.Media.DATA, file.absolutePath)
            values.put(MediaStore.Video.Media.SIZE, file.length())
            values.put(MediaStore.Video.Media.DATE_TAKEN, date)

            if (duration == 0L) {
                val mediaPlayer = MediaPlayer()
                // The probe overwrites the caller's width and height as well as the duration. An
                // IOException is ignored, so the passed-in values are kept.
                try {
                    mediaPlayer.setDataSource(videoPath)
                    mediaPlayer.prepare()
                    duration = mediaPlayer.duration.toLong() //获取时长
                    videoWidth = mediaPlayer.videoWidth //获取宽度
                    videoHeight = mediaPlayer.videoHeight //获取高度
                } catch (e: IOException) {
                } finally {
                    mediaPlayer.release() //释放
                }
            }
            // Only a positive duration is written. The column stays unset when neither the caller
            // nor the probe found one.
            if (duration > 0) {
                values.put(MediaStore.Video.Media.DURATION, duration)
            }
            values.put(MediaStore.Video.Media.WIDTH, videoWidth)
            values.put(MediaStore.Video.Media.HEIGHT, videoHeight)
            // From API 30 (R) the row goes, pending, to the primary external volume under
            // Movies/Folder. Earlier versions use the default external video table.
            val mediaContentUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Folder")
                values.put(MediaStore.Video.Media.IS_PENDING, 1)
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            values.put(
                MediaStore.Video.Media.MIME_TYPE,
                "video/mp4"
            )
            // The same values, including the pending flag on R and later, are inserted into
            // whichever table was chosen above.
            val uri: Uri? = appContext?.contentResolver?.insert(mediaContentUri, values)
            // Below R nothing is copied. The inserted row only points to the original file through
            // DATA.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                try {
                    val fd = appContext?.contentResolver?.openFileDescriptor(uri!!, "w")
                    val os = FileOutputStream(fd!!.fileDescriptor)
                    val ins: InputStream = FileInputStream(file)
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    var len: Int
                    // The nested use calls close the descriptor, the output stream and the input
                    // stream in reverse order, even when a write throws.
                    fd.use { os.use { ins.use {
                        while (ins.read(buf).also { len = it } > 0) {
                            os.write(buf, 0, len)
                        }
                    } } }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // Only IS_PENDING is updated, which publishes the finished row.
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                appContext?.contentResolver?.update(uri!!, values, null, null)
            }
        }
        // Always 1, as in the image save.
        result.success(1)
    }

    /// 保存音频到相册
    private fun saveAudioToAlbumWithPath(call: MethodCall, result: Result) {

        // Follows the same steps as the video save: fill in metadata, probe the duration if
        // needed, insert, and on R and later copy and unpend. Width and height are not stored for
        // audio.
        val audioPath: String = call.argument("filePath")!!
        val file = File(audioPath)
        if (file.exists()) {
            val values = ContentValues()
            val date = System.currentTimeMillis()
            values.put(MediaStore.Audio.Media.TITLE, file.name)
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, date / 1000)
            values.put(MediaStore.Audio.Media.DATE_ADDED, date / 1000)
            values.put(MediaStore.Audio.Media.DATA, file.absolutePath)
            values.put(MediaStore.Audio.Media.SIZE, file.length())
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*")
            // The caller passes the duration in milliseconds, matching MediaPlayer.duration. A
            // value of 0 or a missing one triggers the probe.
            var duration: Long = call.argument<Number>("duration")?.toLong() ?: 0L
            if (duration == 0L) {
                val mediaPlayer = MediaPlayer()
                try {
                    mediaPlayer.setDataSource(audioPath)
                    mediaPlayer.prepare()
                    // An IOException from the probe is ignored, so the duration stays 0 and the
                    // column is skipped.
                    duration = mediaPlayer.duration.toLong() //获取时长
                } catch (e: IOException) {
                } finally {
                    mediaPlayer.release() //释放
                }
            }
            if (duration > 0) {
                values.put(MediaStore.Audio.Media.DURATION, duration)
            }

            // From R onward the row is inserted pending and the bytes are copied into it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis())
                values.put(MediaStore.Audio.Media.IS_PENDING, 1)
            }
            // This always targets the default external audio table. No RELATIVE_PATH is set,
            // unlike the video save.
            val uri: Uri? = appContext?.contentResolver?.insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values
            )
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                try {
                    val fd = appContext?.contentResolver?.openFileDescriptor(uri!!, "w")
                    val os = FileOutputStream(fd!!.fileDescriptor)
                    val ins: InputStream = FileInputStream(file)
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    var len: Int
                    // The descriptor and both streams are closed by the nested use calls, even on
                    // failure.
                    fd.use { os.use { ins.use {
                        while (ins.read(buf).also { len = it } > 0) {
                            os.write(buf, 0, len)
                        }
                    } } }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // Publishes the row by clearing only the pending flag.
                values.clear()
                values.put(MediaStore.Audio.Media.IS_PENDING, 0)
                appContext?.contentResolver?.update(uri!!, values, null, null)
            }
        }
        //通知相册更新
        notifyMediaScan(file)
        result.success(1)
    }

    // 通知相册更新
    private fun notifyMediaScan(file: File) {
        // Passing null MIME types lets the scanner work out the type itself. MediaScanListener
        // receives the completion callback.
        MediaScannerConnection.scanFile(
            appContext, arrayOf(file.absolutePath), null, MediaScanListener(file)
        )
    }

}
