package app.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\u00006\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\u0018\0 \u001b2\u00020\u0001:\u0002\u001b\u001cB\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J&\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u00142\f\u0010\u0015\u001a\b\u0012\u0004\u0012\u00020\u00140\u0016H\u0007J\u001e\u0010\u0017\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0018\u001a\u00020\u00142\u0006\u0010\u0019\u001a\u00020\u0004J\u001e\u0010\u001a\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0018\u001a\u00020\u00142\u0006\u0010\u0019\u001a\u00020\u0004R\u001c\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001c\u0010\t\u001a\u0004\u0018\u00010\nX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000e\u00a8\u0006\u001d", d2 = {"Lcom/galnetra/mix/videoplayer/GeneratorSvg;", "", "()V", "mInitFinishListener", "Lcom/galnetra/mix/videoplayer/GeneratorSvg$InitFinishListener;", "getMInitFinishListener", "()Lcom/galnetra/mix/videoplayer/GeneratorSvg$InitFinishListener;", "setMInitFinishListener", "(Lcom/galnetra/mix/videoplayer/GeneratorSvg$InitFinishListener;)V", "webview", "Landroid/webkit/WebView;", "getWebview", "()Landroid/webkit/WebView;", "setWebview", "(Landroid/webkit/WebView;)V", "generator", "", "context", "Landroid/content/Context;", "js", "", "resultCallback", "Landroid/webkit/ValueCallback;", "initSvgRender", "renderUrl", "initFinishListener", "reloadRender", "Companion", "InitFinishListener", "flutter_mix_player_release"}, k = 1, mv = {1, 4, 2})
public final class SvgGenerator {
  @NotNull
  public static final Companion Companion = new Companion(null);

  public static SvgGenerator instance;

  public static final Object lock = new Object();

  @Nullable
  public SvgGenerator.InitFinishListener mInitFinishListener;

  @Nullable
  public WebView webview;

  public SvgGenerator() {}

  public SvgGenerator(DefaultConstructorMarker marker) {
    this();
  }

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

  public final void setMInitFinishListener(@Nullable SvgGenerator.InitFinishListener paramInitFinishListener) {
    this.mInitFinishListener = paramInitFinishListener;
  }

  public final void setWebview(@Nullable WebView paramWebView) {
    this.webview = paramWebView;
  }

  public final synchronized void reloadRender(@NotNull Context context, @NotNull String renderUrl,
      @NotNull SvgGenerator.InitFinishListener initFinishListener) {
    this.mInitFinishListener = initFinishListener;
    String message = "reloadRender:" + renderUrl;
    WebView current = this.webview;
    if (current != null) {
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
      settings.setCacheMode(2);
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      this.webview.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(@Nullable WebView view, @Nullable String url) {
          super.onPageFinished(view, url);
          String message = "onPageFinished:" + url;
          SvgGenerator.InitFinishListener listener = SvgGenerator.this.getMInitFinishListener();
          if (listener != null) {
            listener.onInitFinish();
          }
        }
      });
      this.webview.loadUrl(renderUrl);
    } else if (initFinishListener != null) {
      initFinishListener.onInitFinish();
    }
  }

  // Evaluates the script in the render WebView; reports null when it was never created.
  @TargetApi(19)
  public final synchronized void generator(@NotNull Context context, @NotNull String js,
      @NotNull ValueCallback<String> resultCallback) {
    String message = "GeneratorSvg generator:js=  " + js;
    if (this.webview == null) {
      resultCallback.onReceiveValue(null);
    } else {
      this.webview.evaluateJavascript(js, resultCallback);
    }
  }

  public interface InitFinishListener {
    void onInitFinish();
  }

  public static final class Companion {
    public Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    // Lazily creates the shared instance with double-checked locking.
    @NotNull
    public final synchronized SvgGenerator getInstance() {
      if (SvgGenerator.getInstance() == null) {
        synchronized (SvgGenerator.getLock()) {
          if (SvgGenerator.getInstance() == null) {
            SvgGenerator.setInstance(new SvgGenerator(null));
          }
        }
      }
      return SvgGenerator.getInstance();
    }
  }
}
