/*
 * Initialises the push SDK with the application, then registers the device with the cloud push
 * service. The register callback ignores both success and failure, so init returns without knowing
 * the outcome.
 */
package com.galnetra.magic.push

import android.app.Application
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

/**
 * Starts the push service and registers this device with it.
 */
object AppPush {

    fun init(application: Application) {
        PushServiceFactory.init(application)
        PushServiceFactory.getCloudPushService().register(application, object : CommonCallback {
            override fun onSuccess(response: String?) {
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
            }
        })
    }
}
