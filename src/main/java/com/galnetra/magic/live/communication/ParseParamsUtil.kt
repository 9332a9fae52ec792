/*
 * Copies the nested "info" map of call arguments into a LiveVideoModel, setting each known key
 * only when present so absent keys keep the model's defaults.
 */
package com.galnetra.magic.live.communication

import com.galnetra.magic.live.model.LiveVideoModel

fun parseLiveWatch(params: HashMap<String, Any>?): LiveVideoModel? {
    if (params == null || params.isEmpty() || params["info"] == null) {
        return null
    }
    val info = LiveVideoModel()
    val dataMap = params["info"] as HashMap<String, Any>
    if (dataMap["endTime"] != null) {
        info.endTime = dataMap["endTime"].toString()
    }
    if (dataMap["pushUrl"] != null) {
        // Unlike the other fields this value is cast rather than stringified, so a non-string
        // pushUrl throws.
        info.url = dataMap["pushUrl"] as String
    }
    if (dataMap["startTime"] != null) {
        info.startTime = dataMap["startTime"].toString()
    }
    if (dataMap["jobId"] != null) {
        // Both 42 and "42" give 42L, while a non-numeric value such as "4.2" throws
        // NumberFormatException.
        info.jobId = dataMap["jobId"].toString().toLong()
    }
    if (dataMap["name"] != null) {
        info.name = dataMap["name"].toString()
    }
    if (dataMap["jobTag"] != null) {
        info.jobTag = dataMap["jobTag"].toString()
    }
    if (dataMap["showType"] != null) {
        info.showType = dataMap["showType"].toString()
    }
    return info
}
