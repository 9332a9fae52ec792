package com.galnetra.magic.rtc.render

import android.content.Context
import android.view.View
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.webrtc.sdk.SophonSurfaceView

/**
 * Makes the platform view "rtc_surface_view": a SophonSurfaceView, recorded in PreviewRender as the
 * remote preview of the creation params' "userId", or as the local preview when they name none.
 * Disposing the view removes it again unless a newer one took its place.
 */
class AndroidSurfaceViewFactory : PlatformViewFactory() {
  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    val userId = (args as? Map<*, *>)?.get("userId") as String?
    val surfaceView = SophonSurfaceView(context)
    if (userId == null) {
      PreviewRender.setLocalPreview(surfaceView)
    } else {
      PreviewRender.getRemotePreviewMap()?.put(userId, surfaceView)
    }
    return object : PlatformView {
      override fun getView(): View = surfaceView

      override fun dispose() {
        if (userId != null) {
          PreviewRender.getRemotePreviewMap()?.remove(userId, surfaceView)
        } else if (PreviewRender.getLocalPreview() === surfaceView) {
          PreviewRender.setLocalPreview(null)
        }
      }
    }
  }
}
