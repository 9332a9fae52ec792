/*
 * Lets native code make a blocking request to Flutter: flutterRequest sends a "request" call
 * tagged with a generated id and waits on a per-id lock, and the handler installed by init matches
 * each "response" by id, stores its result and wakes that thread. init must run before
 * flutterRequest, since the channel is set there.
 */
package com.galnetra.magic.live.transfer

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.Collections

object FlutterRequestTransfer {

    private lateinit var mChannel: MethodChannel

    @Volatile
    private var lockMap = Collections.synchronizedMap(mutableMapOf<String, ThreadLock>())

    fun flutterRequest(method: String, map: Map<String, Any>? = null): String {
        val id = "${System.currentTimeMillis()}-${Thread.currentThread().id}";
        val lock = ThreadLock("")
        lockMap[id] = lock
        val resultMap = mutableMapOf<String, Any?>()
        resultMap["method"] = method
        resultMap["id"] = id
        if (map != null) {
            resultMap.putAll(map)
        }
        // invokeMethod runs on the main thread, so calling flutterRequest from the main thread
        // would stall this post until the wait times out.
        Handler(Looper.getMainLooper()).post{
            mChannel.invokeMethod("request", resultMap)
        }
        // Blocks the calling thread until Flutter answers or 15 seconds pass; an answer that came
        // first has already set result.
        synchronized(lock) {
            if (lock.result.isEmpty()) (lock as Object).wait(15000)
        }
        return lock.result
    }

    fun init(binaryMessenger: BinaryMessenger) {
        mChannel = MethodChannel(binaryMessenger, "network.galnetra.com/transfer")
        mChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "response" -> {
                    val resultData = call.argument<String>("result")
                    val id = call.argument<String>("id")
                    result.success(null)
                    // Ids with no pending entry, such as unknown ones, are ignored.
                    lockMap[id]?.apply {
                        this.result = resultData!!
                        synchronized(this) {
                            (this as Object).notify()
                        }
                        lockMap.remove(id)
                    }
                }
            }
        }
    }

    fun release() {
        // Threads still waiting are not woken and return when their 15-second wait ends.
        lockMap.clear()
        mChannel.setMethodCallHandler(null)
    }
}
