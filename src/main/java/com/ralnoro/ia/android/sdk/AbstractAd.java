/*
 * Hosts an MRAID ad inside a RelativeLayout. The constructor builds an MRAIDWebView that fills the
 * layout and gives it a private callback adapter. The public methods forward to that web view, and
 * the adapter forwards the web view's events to the caller's delegate. load() clears the loaded
 * state, and the adapter's onLoaded sets it again from the returned HTML. It then calls
 * processAdHTML so subclasses can inspect the markup, and only after that tells the delegate.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public abstract class AbstractAd extends RelativeLayout {
    private final String TAG = AbstractAd.class.getSimpleName();

    /**
     * Held weakly, so a delegate that the caller does not reference elsewhere can be collected;
     * getDelegate then falls back to benignDelegate.
     */
    protected WeakReference<AdDelegate> delegate;
    protected AdDelegate benignDelegate;
    /**
     * Every method that touches the web view checks it for null first.
     */
    protected MRAIDWebView mraidView;

    private AdMRAIDWebViewDelegate mraidViewDelegate;
    /**
     * loaded and defaultLoaded are never both true: onLoaded sets one as the negation of the
     * other, and load clears both.
     */
    private boolean loaded;
    private boolean defaultLoaded;
    /**
     * Null until the first onLoaded after a load. It is then 0 for a default ad, the parsed number
     * for a normal one, or -1 when no number could be read.
     */
    private Integer fcid;

    /**
     * Called from onLoaded with the HTML after loaded, defaultLoaded and fcid are set but before
     * the delegate is told, so an override sees the final state.
     */
    protected void processAdHTML(String adHTML)
    {
        // Meant to be overridden in sub-classes
    }

    /**
     * Receives the flag that the web view reports through the adapter's useCustomClose; the base
     * class ignores it.
     */
    protected void useCustomClose(boolean flag)
    {
        // Meant to be overridden in sub-classes
    }

    protected void closeView()
    {
        // Meant to be overridden in sub-classes
    }

    /**
     * All three constructors set the same starting state before initView, so getDelegate has a
     * non-null fallback even when no web view is built.
     */
    public AbstractAd(Context context) {
        super(context);
        this.delegate = new WeakReference<AdDelegate>(null);
        this.benignDelegate = new AdDelegate();
        this.loaded = false;
        this.defaultLoaded = false;
        this.fcid = null;
        initView(context);
    }

    public AbstractAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.delegate = new WeakReference<AdDelegate>(null);
        this.benignDelegate = new AdDelegate();
        this.loaded = false;
        this.defaultLoaded = false;
        this.fcid = null;
        initView(context);
    }

    public AbstractAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.delegate = new WeakReference<AdDelegate>(null);
        this.benignDelegate = new AdDelegate();
        this.loaded = false;
        this.defaultLoaded = false;
        this.fcid = null;
        initView(context);
    }

    private void initView(Context context) {
        // Below API 23 this only logs; no web view is created or added, so the methods that
        // forward to it do nothing and return null or false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "Mobile spots not supported on Android OS Version: " + Build.VERSION.SDK_INT);
        } else {
            Log.d(TAG, "Initializing AbstractAd");
            // This is used in place of the "delegate" member in case the user of the SDK
            // doesn't set a delegate, so that callbacks always have a no-op target
            this.benignDelegate = new AdDelegate();

            this.mraidViewDelegate = new AdMRAIDWebViewDelegate();
            //
            // The ad fills the entire area of this view
            //
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(layoutParams);

            //
            // Add the MRAIDWebView to this view
            //
            this.mraidView = new MRAIDWebView(context, this.mraidViewDelegate);
            this.addView(this.mraidView);
        }
    }

    /**
     * Never returns null: an unset or collected weak delegate yields benignDelegate, so callbacks
     * can be invoked without checks.
     */
    public AdDelegate getDelegate() {
        AdDelegate current = this.delegate.get();
        if (current == null) {
            current = this.benignDelegate;
        }
        return current;
    }

    /**
     * Passing null is allowed and restores the fallback delegate. The caller must keep its own
     * strong reference, or the delegate may stop receiving callbacks without any error.
     */
    public void setDelegate(AdDelegate newDelegate) {
        this.delegate = new WeakReference<AdDelegate>(newDelegate);
    }

    public Activity getParentActivity() {
        return this.mraidView != null ? this.mraidView.getActivity() : null;
    }

    /**
     * Called to notify that the visibility has changed.
     *
     * @param isViewVisible True if the view is visible, false if not.
     */
    public void onVisibilityChange(boolean isViewVisible) {
        if (this.mraidView != null) this.mraidView.onVisibilityChange(isViewVisible);
    }

    public WebView getWebView()
    {
        return this.mraidView != null ? this.mraidView.webView : null;
    }

    /**
     * WebView.setInitialScale takes a percentage, so 100 means unscaled and 0 restores the
     * default.
     */
    public void setScale(int newScale)
    {
        if (this.mraidView != null) this.mraidView.webView.setInitialScale(newScale);
    }
    
    public String executeJavaScript(String viewById, String javaScript)
    {
        return this.mraidView != null ? this.mraidView.executeJavaScript(viewById,javaScript) : null;
    }

    public Integer fcid() {
        return this.fcid;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isDefaultLoaded() {
        return this.defaultLoaded;
    }

    /**
     * Clears the previous result first, so isLoaded, isDefaultLoaded and fcid reflect only this
     * request until onLoaded runs. The request is turned into a string only when a web view
     * exists, so a null request fails only on API 23 and above.
     */
    public void load(AdRequest request) {
        this.defaultLoaded = this.loaded = false;
        this.fcid = null;
        if (this.mraidView != null) this.mraidView.load(request.toString());
    }

    public void close() {
        if (this.mraidView != null) this.mraidView.close();
    }

    public boolean isActionInBrowser() {
        return this.mraidView != null && this.mraidView.isActionInBrowser();
    }

    public void setActionInBrowser(boolean flag) {
        if (this.mraidView != null) this.mraidView.setActionInBrowser(flag);
    }

    public boolean isActionInProgress() {
        return this.mraidView != null && this.mraidView.isActionInProgress();
    }

    public Activity getActionActivity() {
        return this.mraidView != null ? this.mraidView.getActionActivity() : null;
    }
    public void cancelAction() {
        if (this.mraidView != null) this.mraidView.cancelAction();
    }

    /**
     * Bridges MRAIDWebView callbacks to the current delegate, passing this ad in place of the web
     * view. The boolean answers from the will* methods are returned to the web view unchanged.
     */
    private class AdMRAIDWebViewDelegate  implements MRAIDWebView.Delegate {

        @Override
        public void onLoaded(MRAIDWebView mraidWebView) {
            String html = mraidWebView.htmlContent();

            // A tag of /FCID=- or /FCID=0 anywhere in the HTML marks a default ad, which sets fcid
            // to 0 and leaves isLoaded false.
            AbstractAd.this.defaultLoaded = html.contains("/FCID=-") || html.contains("/FCID=0");
            AbstractAd.this.loaded = !AbstractAd.this.defaultLoaded;
            if (AbstractAd.this.defaultLoaded) {
                AbstractAd.this.fcid = 0;
            } else {
                final String fcidStr = "/FCID=";
                int fcidTagIndex = html.indexOf(fcidStr);
                if (fcidTagIndex >= 0) {
                    try {
                        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                        // NumberFormat.parse reads only the leading number and ignores what
                        // follows, so HTML containing /FCID=123/x yields 123. Text with no leading
                        // digits throws ParseException, and fcid becomes -1.
                        Number parsedNumber = numberFormat.parse(html.substring(fcidTagIndex + fcidStr.length()));
                        AbstractAd.this.fcid = parsedNumber.intValue();
                    } catch (Exception e) {
                        AbstractAd.this.fcid = -1;
                    }
                } else AbstractAd.this.fcid = -1;
            }

            processAdHTML(html);

            // Exactly one of onDefaultLoaded or onLoaded is called each time a load completes,
            // chosen by the same flag that set fcid.
            if (AbstractAd.this.defaultLoaded) {
                getDelegate().onDefaultLoaded(AbstractAd.this);
            } else {
                getDelegate().onLoaded(AbstractAd.this);
            }
        }

        @Override
        public void onLoadFailed(MRAIDWebView mraidWebView, int errorCode, String description, String failingURL) {
            getDelegate().onLoadFailed(AbstractAd.this, errorCode, description, failingURL);
        }

        @Override
        public void useCustomClose(MRAIDWebView mraidWebView, boolean flag) {
            AbstractAd.this.useCustomClose(flag);
        }

        @Override
        public boolean willClose(MRAIDWebView mraidWebView) {
            return getDelegate().willClose(AbstractAd.this);
        }

        @Override
        public void onClosed(MRAIDWebView mraidWebView) {
            getDelegate().onClosed(AbstractAd.this);
        }

        @Override
        public boolean willBeginAction(MRAIDWebView mraidWebView, String action) {
            return getDelegate().willBeginAction(AbstractAd.this, action);
        }

        @Override
        public void onActionFinished(MRAIDWebView mraidWebView) {
            getDelegate().onActionFinished(AbstractAd.this);
        }

        @Override
        public boolean willExpand(MRAIDWebView mraidWebView, String action) {
            return getDelegate().willExpand(AbstractAd.this, action);
        }

        @Override
        public void onExpandFinished(MRAIDWebView mraidWebView) {
            getDelegate().onExpandFinished(AbstractAd.this);
        }

        @Override
        public boolean willResize(MRAIDWebView mraidWebView, Rect frame) {
            return getDelegate().willResize(AbstractAd.this, frame);
        }

        @Override
        public void onResizeFinished(MRAIDWebView mraidWebView) {
            getDelegate().onResizeFinished(AbstractAd.this);
        }
    }
}
