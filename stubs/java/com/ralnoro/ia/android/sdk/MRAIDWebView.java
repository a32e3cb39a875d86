// Stand-in for the ad SDK's MRAIDWebView (com.ralnoro.ia.android.sdk), which is not served.
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-size web view that shows the ad for a request and reports to its Delegate. The page
 * reaches the host through a "mraid" JavaScript object (close, open, expand, resize,
 * useCustomClose).
 */
public class MRAIDWebView extends FrameLayout {

    public interface Delegate {
        void onLoaded(MRAIDWebView mraidWebView);

        void onLoadFailed(MRAIDWebView mraidWebView, int errorCode, String description, String failingURL);

        void useCustomClose(MRAIDWebView mraidWebView, boolean flag);

        boolean willClose(MRAIDWebView mraidWebView);

        void onClosed(MRAIDWebView mraidWebView);

        boolean willBeginAction(MRAIDWebView mraidWebView, String action);

        void onActionFinished(MRAIDWebView mraidWebView);

        boolean willExpand(MRAIDWebView mraidWebView, String action);

        void onExpandFinished(MRAIDWebView mraidWebView);

        boolean willResize(MRAIDWebView mraidWebView, Rect frame);

        void onResizeFinished(MRAIDWebView mraidWebView);
    }

    public final WebView webView;

    private final Delegate delegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Scripts handed over while no ad page is shown; they run once the next page has loaded. */
    private final List<String> pendingScripts = new ArrayList<>();
    private String htmlContent = "";
    private boolean pageLoading;
    private boolean pageLoaded;
    private boolean actionInBrowser = true;
    private boolean actionInProgress;
    private boolean actionInPlace;
    private Activity actionActivity;

    public MRAIDWebView(Context context, Delegate delegate) {
        super(context);
        this.delegate = delegate;
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new Bridge(), "mraid");
        this.webView.setWebViewClient(new AdClient());
        addView(this.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the ad markup for a request (a URL query of targeting attributes) and loads it.
     * Without a campaign to serve, the markup is the default ad, marked "/FCID=0".
     */
    public void load(String request) {
        this.htmlContent = "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "</head><body style=\"margin:0\">"
                + "<div id=\"ad\" data-request=\"" + TextUtils.htmlEncode(request) + "\"></div>"
                + "<!-- /FCID=0 --></body></html>";
        this.pageLoaded = false;
        this.pageLoading = true;
        setVisibility(VISIBLE);
        this.webView.loadDataWithBaseURL(null, this.htmlContent, "text/html", "UTF-8", null);
    }

    /** The markup of the current ad; empty before the first load and after close. */
    public String htmlContent() {
        return this.htmlContent;
    }

    /**
     * Runs javaScript in the ad page, with the element viewById (if given) as "this". Until a page
     * has loaded the script waits and runs before the delegate hears onLoaded. Returns the script
     * as it is run.
     */
    public String executeJavaScript(String viewById, String javaScript) {
        if (javaScript == null) {
            return null;
        }
        String script = viewById == null ? javaScript
                : "(function(){" + javaScript + "}).call(document.getElementById(" + JSONObject.quote(viewById) + "));";
        if (this.pageLoaded) {
            this.webView.evaluateJavascript(script, null);
        } else {
            this.pendingScripts.add(script);
        }
        return script;
    }

    /** Empties and hides the ad if the delegate agrees. */
    public void close() {
        if (!this.delegate.willClose(this)) {
            return;
        }
        cancelAction();
        this.pageLoading = this.pageLoaded = false;
        this.htmlContent = "";
        this.webView.stopLoading();
        this.webView.loadUrl("about:blank");
        setVisibility(GONE);
        this.delegate.onClosed(this);
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Coming back into view ends an action that went out to the browser. */
    public void onVisibilityChange(boolean isViewVisible) {
        if (isViewVisible && this.actionInProgress && !this.actionInPlace) {
            cancelAction();
        }
    }

    public boolean isActionInBrowser() {
        return this.actionInBrowser;
    }

    /** True: a tapped link opens in the browser. False: it opens in place of the ad. */
    public void setActionInBrowser(boolean flag) {
        this.actionInBrowser = flag;
    }

    public boolean isActionInProgress() {
        return this.actionInProgress;
    }

    /** The activity the running action was started from, or null. */
    public Activity getActionActivity() {
        return this.actionActivity;
    }

    /** Ends the running action; one shown in place gives way to the ad again. */
    public void cancelAction() {
        if (!this.actionInProgress) {
            return;
        }
        if (this.actionInPlace) {
            this.webView.loadDataWithBaseURL(null, this.htmlContent, "text/html", "UTF-8", null);
        }
        this.actionInProgress = false;
        this.actionActivity = null;
        this.delegate.onActionFinished(this);
    }

    private void beginAction(String url) {
        if (this.actionInProgress || !this.delegate.willBeginAction(this, url)) {
            return;
        }
        this.actionInProgress = true;
        this.actionInPlace = !this.actionInBrowser;
        this.actionActivity = getActivity();
        if (this.actionInPlace) {
            this.webView.loadUrl(url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            if (this.actionActivity != null) {
                this.actionActivity.startActivity(intent);
            } else {
                getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            cancelAction();
        }
    }

    private void expand(String url) {
        if (!this.delegate.willExpand(this, url)) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        if (url != null && !url.isEmpty()) {
            this.webView.loadUrl(url);
        }
        this.delegate.onExpandFinished(this);
    }

    /** The frame is in dp, relative to the ad's place. */
    private void resize(int width, int height, int offsetX, int offsetY) {
        float density = getResources().getDisplayMetrics().density;
        Rect frame = new Rect(Math.round(offsetX * density), Math.round(offsetY * density),
                Math.round((offsetX + width) * density), Math.round((offsetY + height) * density));
        if (!this.delegate.willResize(this, frame)) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = frame.width();
        params.height = frame.height();
        setLayoutParams(params);
        setTranslationX(frame.left);
        setTranslationY(frame.top);
        this.delegate.onResizeFinished(this);
    }

    private class AdClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!MRAIDWebView.this.pageLoading) {
                return;
            }
            MRAIDWebView.this.pageLoading = false;
            MRAIDWebView.this.pageLoaded = true;
            for (String script : MRAIDWebView.this.pendingScripts) {
                view.evaluateJavascript(script, null);
            }
            MRAIDWebView.this.pendingScripts.clear();
            MRAIDWebView.this.delegate.onLoaded(MRAIDWebView.this);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!MRAIDWebView.this.pageLoading || !request.isForMainFrame()) {
                return;
            }
            MRAIDWebView.this.pageLoading = false;
            MRAIDWebView.this.delegate.onLoadFailed(MRAIDWebView.this, error.getErrorCode(),
                    String.valueOf(error.getDescription()), String.valueOf(request.getUrl()));
        }

        /** A link tapped in the ad starts an action. */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (MRAIDWebView.this.actionInProgress && MRAIDWebView.this.actionInPlace) {
                return false;
            }
            beginAction(request.getUrl().toString());
            return true;
        }
    }

    /** The page's "mraid" object. Its calls arrive off the main thread and are posted to it. */
    private class Bridge {
        @JavascriptInterface
        public void close() {
            mainHandler.post(MRAIDWebView.this::close);
        }

        @JavascriptInterface
        public void open(String url) {
            mainHandler.post(() -> beginAction(url));
        }

        @JavascriptInterface
        public void expand(String url) {
            mainHandler.post(() -> MRAIDWebView.this.expand(url));
        }

        @JavascriptInterface
        public void resize(int width, int height, int offsetX, int offsetY) {
            mainHandler.post(() -> MRAIDWebView.this.resize(width, height, offsetX, offsetY));
        }

        @JavascriptInterface
        public void useCustomClose(boolean flag) {
            mainHandler.post(() -> delegate.useCustomClose(MRAIDWebView.this, flag));
        }
    }
}
