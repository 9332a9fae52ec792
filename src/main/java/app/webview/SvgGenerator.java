/*
 * Keeps one offscreen WebView that loads a render page and runs JavaScript in it, handing results
 * back through a callback. Callers get the shared object from Companion.getInstance, call
 * initSvgRender or reloadRender, and wait for InitFinishListener before calling generator. The
 * listener field is shared state: the page-finished hook reads whichever listener was set last, so
 * each reload reports to its newest caller.
 */
package app.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvgGenerator {
  @NotNull
  public static final Companion Companion = new Companion();

  public static SvgGenerator instance;

  /**
   * Monitor used only by Companion.getInstance while checking and creating the shared instance.
   */
  public static final Object lock = new Object();

  @Nullable
  public SvgGenerator.InitFinishListener mInitFinishListener;

  @Nullable
  public WebView webview;

  public SvgGenerator() {}

  public static final void setInstance(SvgGenerator newInstance) {
    SvgGenerator.instance = newInstance;
  }

  public static final SvgGenerator getInstance() {
    return SvgGenerator.instance;
  }

  public static final Object getLock() {
    return SvgGenerator.lock;
  }

  @Nullable
  public final SvgGenerator.InitFinishListener getMInitFinishListener() {
    return this.mInitFinishListener;
  }

  @Nullable
  public final WebView getWebview() {
    return this.webview;
  }

  public final void setMInitFinishListener(@Nullable SvgGenerator.InitFinishListener initFinishListener) {
    this.mInitFinishListener = initFinishListener;
  }

  public final void setWebview(@Nullable WebView webview) {
    this.webview = webview;
  }

  public final synchronized void reloadRender(@NotNull Context context, @NotNull String renderUrl,
      @NotNull SvgGenerator.InitFinishListener initFinishListener) {
    // Stored before loading so the existing page-finished hook notifies this caller; with no
    // WebView yet, nothing loads and this listener is not called.
    this.mInitFinishListener = initFinishListener;
    WebView current = this.webview;
    if (current != null) {
      // Passing true also drops disk-cached files, so the reloaded page is fetched fresh.
      current.clearCache(true);
      current.loadUrl(renderUrl);
    }
  }

  // Creates the render WebView once; later calls report completion right away.
  public final void initSvgRender(@NotNull Context context, @NotNull String renderUrl,
      @NotNull SvgGenerator.InitFinishListener initFinishListener) {
    this.mInitFinishListener = initFinishListener;
    if (this.webview == null) {
      WebView view = new WebView(context);
      this.webview = view;
      WebSettings settings = view.getSettings();
      // No-cache mode makes each load fetch the page anew; file access lets renderUrl name a local
      // file.
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      this.webview.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(@Nullable WebView view, @Nullable String url) {
          super.onPageFinished(view, url);
          // Read at callback time rather than captured, so a listener swapped in by a later init
          // or reload call gets the notice.
          SvgGenerator.InitFinishListener listener = SvgGenerator.this.getMInitFinishListener();
          if (listener != null) {
            listener.onInitFinish();
          }
        }
      });
      this.webview.loadUrl(renderUrl);
    } else if (initFinishListener != null) {
      // An existing view is not reloaded, and this fires even if the first page load is still in
      // progress.
      initFinishListener.onInitFinish();
    }
  }

  // Evaluates the script in the render WebView; reports null when it was never created.
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public final synchronized void generator(@NotNull Context context, @NotNull String js,
      @NotNull ValueCallback<String> resultCallback) {
    if (this.webview == null) {
      resultCallback.onReceiveValue(null);
    } else {
      // evaluateJavascript runs asynchronously and passes the script's result to the callback as a
      // JSON-encoded string.
      this.webview.evaluateJavascript(js, resultCallback);
    }
  }

  public interface InitFinishListener {
    void onInitFinish();
  }

  public static final class Companion {
    public Companion() {}

    // Lazily creates the shared instance with double-checked locking.
    @NotNull
    public final synchronized SvgGenerator getInstance() {
      if (SvgGenerator.getInstance() == null) {
        synchronized (SvgGenerator.getLock()) {
          if (SvgGenerator.getInstance() == null) {
            SvgGenerator.setInstance(new SvgGenerator());
          }
        }
      }
      return SvgGenerator.getInstance();
    }
  }
}
