package com.galnetra.magic.rtc.render

import org.webrtc.sdk.SophonSurfaceView

/**
 * The preview surfaces that the platform view "rtc_surface_view" created: the local one, and one per
 * remote userId.
 */
object PreviewRender {
  private var localPreview: SophonSurfaceView? = null
  private val remotePreviewMap: MutableMap<String, SophonSurfaceView> = mutableMapOf()

  fun getLocalPreview(): SophonSurfaceView? = localPreview

  fun setLocalPreview(view: SophonSurfaceView?) {
    localPreview = view
  }

  fun getRemotePreviewMap(): MutableMap<String, SophonSurfaceView>? = remotePreviewMap
}
