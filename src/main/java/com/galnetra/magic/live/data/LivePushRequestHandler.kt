/*
 * Routes the live screen's check and stop requests through one generic request method, each with
 * its own callback field and Gson target type. A callback must be set before its request is made,
 * because request reads the field once at call time. A request with no callback still runs, but
 * its answer is dropped.
 */
package com.galnetra.magic.live.data

import android.os.Handler
import android.os.Looper
import com.galnetra.magic.live.base.BaseResponseHandleCallback
import com.galnetra.magic.live.model.LiveStatusData
import com.galnetra.magic.live.transfer.FlutterRequestTransfer
import com.galnetra.magic.live.transfer.network.TransferResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.concurrent.thread

/**
 * The live screen's server requests. Each goes to the Flutter side on its own thread (the transfer
 * blocks until Flutter answers) and its JSON answer comes back on the main thread: loadSuccess,
 * loadFail with the answer's message ("timeout" when Flutter did not answer), or loadException.
 */
class LivePushRequestHandler {

    private val mMainHandler = Handler(Looper.getMainLooper())
    private var mResponseDataCallback: BaseResponseHandleCallback<TransferResponse<Boolean>>? = null
    private var mStopLiveCallback: BaseResponseHandleCallback<TransferResponse<Boolean>>? = null
    private var mCheckResponseCallback: BaseResponseHandleCallback<TransferResponse<LiveStatusData>>? = null

    fun setOnResponseDataCallback(callback: BaseResponseHandleCallback<TransferResponse<Boolean>>) {
        mResponseDataCallback = callback
    }

    fun setOnStopLiveCallback(callback: BaseResponseHandleCallback<TransferResponse<Boolean>>) {
        mStopLiveCallback = callback
    }

    fun setCheckResponseCallback(callback: BaseResponseHandleCallback<TransferResponse<LiveStatusData>>) {
        mCheckResponseCallback = callback
    }

    fun checkPushUrlState(liveId: Long) {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
        // LiveStatusData for data instead of a map.
        request("checkPushUrlState", liveId, mCheckResponseCallback,
            object : TypeToken<TransferResponse<LiveStatusData>>() {}.type)
    }

    fun stopLive(liveId: Long) {
        request("stopLive", liveId, mStopLiveCallback, object : TypeToken<TransferResponse<Boolean>>() {}.type)
    }

    private fun <T> request(method: String, liveId: Long, callback: BaseResponseHandleCallback<TransferResponse<T>>?,
                            type: Type) {
        // showLoading runs on the calling thread, before the worker thread starts.
        callback?.showLoading()
        thread {
            val result = runCatching {
                val json = FlutterRequestTransfer.flutterRequest(method, mapOf("liveId" to liveId))
                // An empty answer means Flutter gave none and becomes null, which is reported
                // below as timeout. Malformed JSON throws, and runCatching catches it.
                if (json.isEmpty()) null else Gson().fromJson<TransferResponse<T>>(json, type)
            }
            mMainHandler.post {
                // A failure from the transfer or from Gson goes to loadException, and the return
                // skips the success and fail branches.
                val response = result.getOrElse { callback?.loadException(it); return@post }
                when {
                    response == null -> callback?.loadFail("timeout")
                    response.isSuccess -> callback?.loadSuccess(response)
                    else -> callback?.loadFail(response.message)
                }
            }
        }
    }
}
