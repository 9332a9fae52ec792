/*
 * Bridges analytics calls from Flutter to two trackers: the app's own Analytics library and the
 * MobclickAgent/UMConfigure SDK. Dart calls arrive on one method channel, and onMethodCall
 * dispatches them by method name. Each branch reads its arguments, reports to Analytics, mirrors
 * page and event calls to MobclickAgent, and answers with "ok" or an error code. The stored
 * application context is shared by every branch, and "init" is expected to run before the record
 * calls.
 */
package flutter.analytics

import android.app.Application
import android.content.Context
import androidx.annotation.NonNull
import androidx.collection.ArrayMap
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import lib.channel.reader.helper.ChannelUtil
import lib.tracker.analytics.Analytics
import lib.tracker.analytics.AnalyticsConfig
import lib.tracker.analytics.util.DeviceUtils
import lib.tracker.analytics.util.Records

class FlutterAnalyticsPlugin : FlutterPlugin, MethodCallHandler {

    companion object {

        /**
         * The Dart side must open a MethodChannel with exactly this name, or its calls never reach
         * this handler.
         */
        const val CHANNEL_NAME = "mix.galnetra.com/analytics"
        /**
         * Returned when a required argument is missing or empty; EXCEPTION_ERROR_CODE is returned
         * when a branch throws.
         */
        const val ARGUMENT_ERROR_CODE = "-1"
        const val EXCEPTION_ERROR_CODE = "-2"

        /**
         * Registration path for the v1 embedding; like onAttachedToEngine, it sets a fresh
         * instance as the handler and gives that instance the application context.
         */
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), CHANNEL_NAME)
            val instance = FlutterAnalyticsPlugin()
            instance.context = registrar.context().applicationContext
            channel.setMethodCallHandler(instance)
        }
    }

    /**
     * Must be assigned before any call reaches onMethodCall; reading an unset lateinit property
     * throws. Both registration paths assign it.
     */
    lateinit var context: Context

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_NAME)
        // The handler is this new instance, so the context is written to it and not to the
        // instance the engine attached.
        val instance = FlutterAnalyticsPlugin()
        instance.context = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(instance)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when (call.method) {
            "getUUID" -> try {
                result.success(DeviceUtils.getUuid(context))
            } catch (e: Exception) {
                result.error(EXCEPTION_ERROR_CODE, e.message, null)
            }
            "init" -> {
                try {
                    // printLog is optional and defaults to false; if the key is present with a
                    // null value, the !! throws and the catch returns EXCEPTION_ERROR_CODE.
                    val printLog = if (call.hasArgument("printLog")) {
                        call.argument<Boolean>("printLog")!!
                    } else {
                        false
                    }
                    val config = AnalyticsConfig.Builder()
                            .logServer(call.argument<String>("logServer"))
                            .printLog(printLog)
                            .build()
                    // The cast needs an Application; a ClassCastException here is caught and
                    // reported as EXCEPTION_ERROR_CODE.
                    Analytics.init(context as Application, config)

                    // A channel read from the installed package wins; the Dart "channel" argument
                    // is used only when that read gives null or an empty string.
                    var channel = ChannelUtil.getChannel(context)
                    if (channel.isNullOrEmpty()) {
                        channel = call.argument<String>("channel")
                    }
                    UMConfigure.init(context as Application, call.argument("umAppKey"),
                            channel,
                            UMConfigure.DEVICE_TYPE_PHONE, null)

                    val initMessage = "init  channel:   " + ChannelUtil.getChannel(context) + "    appkey " + call.argument<Any>("umAppKey")
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                    //禁用日志
                    UMConfigure.setLogEnabled(false);
                    UMConfigure.setProcessEvent(true); //支持多进程打点


                    result.success("ok")
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error(EXCEPTION_ERROR_CODE, e.message, null)
                }
            }
            "recordPageStart" -> try {
                // checkArgument has already sent the error reply when it returns true, so
                // returning here keeps the Result from being answered twice.
                if (result.checkArgument(call, "pageName")) {
                    return
                }
                val pageName = call.argument<String>("pageName")!!
                val prePageName = call.argument<String>("prePageName")
                val uid = call.argument<String>("uid")
                Analytics.recordPageStart(pageName, Records.PageStart(prePageName, uid))

                MobclickAgent.onPageStart(pageName);

                result.success("ok")
            } catch (e: Exception) {
                e.printStackTrace()
                result.error(EXCEPTION_ERROR_CODE, e.message, null)
            }
            "recordPageStop" -> {
                try {
                    if (result.checkArgument(call, "pageName")) {
                        return
                    }

                    // duration is checked separately because checkArgument only accepts text
                    // values.
                    if (call.argument<Any>("duration") == null) {
                        result.error(ARGUMENT_ERROR_CODE, "duration must not null", null)
                        return
                    }
                    val pageName = call.argument<String>("pageName")!!
                    // Dart integers can arrive as Integer or Long, so the value is read as Number
                    // and widened; for example, 1500 arriving as Integer becomes 1500L.
                    val duration = call.argument<Number>("duration")!!.toLong()
                    val uid = call.argument<String>("uid")
                    Analytics.recordPageStop(pageName, Records.PageStop(duration, uid))

                    MobclickAgent.onPageEnd(pageName);

                    result.success("ok")
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error(EXCEPTION_ERROR_CODE, e.message, null)
                }
            }
            "recordProfileSignedIn" -> try {
                if (result.checkArgument(call, "uid")) {
                    return
                }
                val provider = call.argument<String>("provider")
                val uid = call.argument<String>("uid")
                // The !! cannot fail here, because checkArgument has already rejected a null or
                // empty uid.
                Analytics.recordProfileSignedIn(provider, uid!!)
                result.success("ok")
            } catch (e: Exception) {
                e.printStackTrace()
                result.error(EXCEPTION_ERROR_CODE, e.message, null)
            }
            "recordProfileSignedOff" -> try {
                if (result.checkArgument(call, "uid")) {
                    return
                }
                val provider = call.argument<String>("provider")
                val uid = call.argument<String>("uid")
                Analytics.recordProfileSignedOff(provider, uid!!)
                result.success("ok")
            } catch (e: Exception) {
                e.printStackTrace()
                result.error(EXCEPTION_ERROR_CODE, e.message, null)
            }
            "recordEvent" -> {
                try {
                    if (result.checkArgument(call, "key")) {
                        return
                    }

                    //友盟统计事件 updata

                    val map = ArrayMap<String, String>()
                    // Two copies of the properties are kept. map goes unchanged to Analytics, and
                    // dataMap loses the category and action keys before it goes to MobclickAgent.
                    val dataMap = ArrayMap<String, Any>()

                    if (call.hasArgument("properties")) {
                        val properties = call.argument<Map<String, String>>("properties")
                        for ((key, value) in properties!!) {
                            map[key] = value
                            dataMap[key] = value
                        }
                    }
                    // An absent value gives -1, and an absent duration gives -1L. A Long value is
                    // truncated by toInt.
                    val value = if (call.hasArgument("value")) {
                        call.argument<Number>("value")!!.toInt()
                    } else {
                        -1
                    }
                    val duration = if (call.hasArgument("duration")) {
                        call.argument<Number>("duration")!!.toLong()
                    } else {
                        -1L
                    }
                    val isImmediateReport = if (call.hasArgument("isImmediateReport")) {
                        call.argument<Boolean>("isImmediateReport")!!
                    } else {
                        false
                    }
                    Analytics.recordEvent(call.argument<String>("key")!!, map, value, duration, isImmediateReport)

                    dataMap.remove("category")
                    dataMap.remove("action")

                    // The MobclickAgent event id joins category and action with an underscore:
                    // category "video" and action "play" give "video_play". A missing key appears
                    // as the text "null", because String? concatenation turns null into "null".
                    MobclickAgent.onEventObject(context, map["category"] + "_" + map["action"], dataMap)

                    result.success("ok")
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error(EXCEPTION_ERROR_CODE, e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Returns true after replying with ARGUMENT_ERROR_CODE when the named argument is null or an
     * empty string, and returns false without replying otherwise. When it returns true, callers
     * must stop at once.
     */
    private fun MethodChannel.Result.checkArgument(call: MethodCall, argumentName: String): Boolean {
        if (call.argument<CharSequence>(argumentName).isNullOrEmpty()) {
            this.error(ARGUMENT_ERROR_CODE, "$argumentName must not empty", null)
            return true
        }
        return false
    }
}
