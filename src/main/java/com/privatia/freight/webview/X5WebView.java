/*
 * A WebView for MainActivity that loads the app's H5 pages with fixed settings, a progress bar
 * overlay and two inner clients sharing this view's fields. The chrome client handles fullscreen
 * views and file choosing through the WebFileChooser singleton. It also handles location and
 * microphone requests, allowing them only for the scheme and host of MainActivity.HOME_URL. The
 * view client routes URLs, toggles the title bar, fires a delayed pay callback in the page and
 * shows a native offline panel when a load fails with no network. Microphone access is two-step: a
 * request waits in pendingAudioRequest until MainActivity reports the runtime result through
 * onAudioPermissionResult.
 */
package com.privatia.freight.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.privatia.freight.R;
import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.constans.FileChooseTypeEnum;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.util.WebFileChooser;

import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class X5WebView extends WebView {

    /**
     * Title bar from the host layout. setTitleBar must be called before a page matching the
     * title-bar rules in onPageFinished finishes, since those branches use it without a null
     * check.
     */
    private RelativeLayout titleBar;
    private ImageView errorImage;

    /**
     * Fullscreen view supplied by the page, with its callback below; both are set together in
     * onShowCustomView and cleared in onHideCustomView.
     */
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Offline panel, non-null exactly while it is shown. onReceivedError relies on this to avoid
     * adding a second panel, and onPageFinished relies on it to remove the panel.
     */
    LinearLayout networkErrorView;
    /**
     * Host activity, taken by casting the constructor's context, used to check and request the
     * microphone permission.
     */
    private MainActivity activity;

    ProgressBar progressBar;
    /**
     * Set when a finished URL equals the stored "key_pay_url", and kept across later loads until a
     * finished "insurancePayPage" URL consumes it.
     */
    private boolean payUrlMatched = false;
    /**
     * At most one page microphone request awaiting the runtime result; a newer request replaces
     * it.
     */
    private PermissionRequest pendingAudioRequest;

    private WebChromeClient chromeClient = new WebChromeClient() {
        // Shows the page's fullscreen view by hiding this view's grandparent container and adding
        // the view full-size to that container's parent. If a callback is already held, it is told
        // the view is hidden and cleared instead, and the new view is not added.
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            Log.e("TAG", "onShowCustomView");
            if (X5WebView.this.customViewCallback != null) {
                X5WebView.this.customViewCallback.onCustomViewHidden();
                X5WebView.this.customViewCallback = null;
            } else {
                // Assumes the chain container, then intermediate parent, then this view; the
                // fullscreen view becomes a sibling of the container so it can take its place.
                ViewGroup webContainer = (ViewGroup) getParent().getParent();
                webContainer.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) webContainer.getParent();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                parent.addView(view, layoutParams);
                X5WebView.this.customView = view;
                X5WebView.this.customViewCallback = customViewCallback;
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            Log.e("TAG", "onHideCustomView");

            // Undoes onShowCustomView by notifying the page, detaching the fullscreen view and
            // making the grandparent container visible again; nothing happens when no custom view
            // is held.
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                if (customView != null && customView.getParent() != null) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                    if (getParent().getParent() != null) {
                        ((ViewGroup) getParent().getParent()).setVisibility(View.VISIBLE);
                    }
                }
                customView = null;
            }
        }

        // Passes appOrigin as both allow and retain, so an app page is allowed and remembered,
        // while any other origin is refused and not remembered.
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
            // 只有APP自己的H5页面可以定位
            boolean appOrigin = isAppOrigin(Uri.parse(origin));
            // super 会对任何来源都允许并记住，所以不再调用
            callback.invoke(origin, appOrigin, appOrigin);
        }

        // newProgress runs from 0 to 100, matching the bar's max. For example, 40 shows the bar at
        // 40 percent and 100 hides it.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (ObjectUtils.isNotEmpty(progressBar) && newProgress != 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (ObjectUtils.isNotEmpty(progressBar)) {
                progressBar.setVisibility(View.GONE);
            }
        }

        // Hands file choosing to WebFileChooser, storing the multi-file callback in the singleton,
        // which then owns invoking it. Returning true tells the engine the app has taken the
        // callback.
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallbacks, FileChooserParams params) {
            Log.d("X5WebChromeClient", "onShowFileChooser---");
            Log.d("X5WebChromeClient", "onShowFileChooser----- fileChooserParams:" + cn.hutool.core.util.ArrayUtil.toString(params.getAcceptTypes()));
            String acceptTypeStr = cn.hutool.core.util.ArrayUtil.toString(params.getAcceptTypes());
            Log.d("X5WebChromeClient", "AcceptTypes --" + acceptTypeStr);
            Log.d("X5WebChromeClient", "filenameHint --" + params.getFilenameHint());
            Log.d("X5WebChromeClient", "mode --" + params.getMode());
            Log.d("X5WebChromeClient", "title --" + params.getTitle());
            WebFileChooser.getInstance().filePathCallbacks = filePathCallbacks;
            String[] acceptTypes = params.getAcceptTypes();
            // The accept types are joined into one string and matched by substring. Because
            // "video" is tested first, a request listing a video type and "image/camera" opens the
            // video album; anything else opens the generic dialog.
            boolean cameraOnly = acceptTypeStr.contains("image/camera"); // 是否只能摄像头获取
            if (acceptTypeStr.contains("video")) {
                WebFileChooser.getInstance().openChooser((Activity) getContext(), FileChooseTypeEnum.VIDEO_ALBUM.getCode());
            } else if (cameraOnly) {
                WebFileChooser.getInstance().openChooser((Activity) getContext(), FileChooseTypeEnum.IMAGE_CAMERA.getCode());
            } else {
                WebFileChooser.getInstance().showChooseDialog((Activity) getContext());
            }
            return true;
        }

        // Older single-file entry point. It stores its callback in the singleton's separate
        // filePathCallback field and always opens the generic dialog, whatever acceptType or
        // capture say.
        @Override
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            super.openFileChooser(filePathCallback, acceptType, capture);
            Log.d("X5WebChromeClient", "openFileChooser---");
            Log.d("X5WebChromeClient", "openFileChooser----- acceptType:" + acceptType);
            Log.d("X5WebChromeClient", "openFileChooser----- capture:" + capture);
            WebFileChooser.getInstance().filePathCallback = filePathCallback;
            WebFileChooser.getInstance().showChooseDialog((Activity) getContext());
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }

        // Delegates to handlePermissionRequest, which applies the app-origin and audio-only rule.
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            handlePermissionRequest(request);
        }

    };

    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancels on every SSL error, so a page with any certificate problem never loads.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.e("TAG", "onPageFinished url:" + url);
            // Shows the title bar for the login and pay-code pages and hides it for app H5 pages;
            // any other URL leaves its visibility unchanged.
            if (url.contains("https://portal.example/login?")) {
                titleBar.setVisibility(View.VISIBLE);
            } else if (url.contains("http://203.0.113.10:7779/xsffmobile/polyCodePayPC?")) {
                titleBar.setVisibility(View.VISIBLE);
            } else if (url.startsWith("https://app.example/h5/")){
                titleBar.setVisibility(View.GONE);
            }

            // The token store is opened on each finish under "SP_TOKEN" and also holds the stored
            // pay URL.
            TokenStore tk = new TokenStore(getContext(), "SP_TOKEN");

            if(url.equals(tk.getString("key_pay_url", ""))){
                payUrlMatched = true;
            }

            // For example, the stored pay URL finishes and sets the flag. When a later page
            // containing "insurancePayPage" finishes, gotoPayCallback runs in the page 500 ms
            // later, and the flag and stored URL are cleared so it fires once.
            if (url.contains("insurancePayPage") && payUrlMatched) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:gotoPayCallback()", result -> logResult(result));
                    }
                    private static void logResult(String result) {
                        Log.e("TAG", "result: "+result);
                    }
                }, 500);

                // Cleared immediately rather than in the delayed task, so another finish of the
                // pay page within the 500 ms schedules no second call.
                payUrlMatched = false;
                tk.putString("key_pay_url","");
            }

            // The panel is removed only once a page finishes while a network is present, and that
            // removal also calls clear(false) on the token store.
            if (ObjectUtils.isNotEmpty(networkErrorView) && isNetworkConnected(getContext())) {
                networkErrorView.setVisibility(View.GONE);
                networkErrorView = null;
                tk.clear(false);
            }
            // Hidden here as well as in onProgressChanged, so the bar goes away even if 100 is
            // never reported.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            Log.e("TAG", webResourceError.getDescription().toString() + " error_code:" + webResourceError.getErrorCode());
            // The panel is added only with no active network and none already showing; errors
            // while online just go to the log and super.
            if (!isNetworkConnected(getContext())) {
                if (ObjectUtils.isEmpty(networkErrorView)) {
                    showNetworkErrorView(webView);
                }
            }
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        // Below API 26, http and https URLs are loaded in this view and consumed; from 26 on they
        // fall through to false so the engine loads them itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e("TAG", "shouldOverrideUrlLoading:" + url);
            try {
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        webView.loadUrl(url);
                        return true;
                    }
                }
                // The amapuri, weixin pay and alipays schemes go to the system with ACTION_VIEW
                // and are consumed.
                if (url.startsWith("amapuri") || url.startsWith("weixin://wap/pay?")
                    || url.startsWith("alipays://")
                ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception exception) {
                Log.e("TAG", " Exception is ==== >>> " + exception);
                // A failure here, such as no activity for the scheme, is logged and the URL is
                // still consumed so the view doesn't try to load it.
                return true;
            }
            return false;
        }

        // Builds the offline panel in code: an error image, a message and a retry button stacked
        // vertically. All margins are raw pixels, not dp.
        public void showNetworkErrorView(WebView finalWebView) {
            Context context = getContext();
            networkErrorView = new LinearLayout(context);
            networkErrorView.setBackgroundColor(Color.WHITE);
            networkErrorView.setFitsSystemWindows(true);
            networkErrorView.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.mipmap.net_error);
            LayoutParams layoutParamsIV = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParamsIV.setMargins(300, 250, 0, 0);
            networkErrorView.addView(imageView, layoutParamsIV);

            TextView textView = new TextView(context);
            textView.setText(R.string.connect_error_msg);
            textView.setTextColor(Color.GRAY);
            textView.setTextSize(19);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 150;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            networkErrorView.addView(textView, layoutParams);

            Button button = new Button(context);
            button.setText(R.string.connect_reset_msg);
            button.setTextSize(20f);
            button.setTextColor(Color.DKGRAY);
            button.setTypeface(Typeface.DEFAULT);
            button.setStateListAnimator(null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String originalUrl = finalWebView.getOriginalUrl();
                    String url = finalWebView.getUrl();
                    // The original URL, or the current one if blank, is URL-encoded for saving as
                    // "ROLLBACK_URL".
                    String unicode = URLEncoder.encode(StringUtils.defaultIfBlank(originalUrl, url));
                    TokenStore tk = new TokenStore(getContext(), "SP_TOKEN");
                    Log.i("app", "断网处理回调URL unicode:" + unicode);
                    // Saved only when nothing is stored, so repeated retries keep the first failed
                    // page.
                    if (StringUtils.isEmpty(tk.getString("ROLLBACK_URL", ""))) {
                        tk.putString("ROLLBACK_URL", unicode);
                    }
                    // Reloads the app's H5 home with TokenStore's token query appended.
                    String resetUrl = "https://app.example/h5/" + tk.buildTokenQuery();
                    Log.i("app", "断网处理 重新访问 url:" + resetUrl);
                    finalWebView.loadUrl(resetUrl);
                }
            });

            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(150,80,150,0);
            networkErrorView.addView(button,layoutParams1);

            // Added as a full-size child of this view, covering the page until onPageFinished
            // removes it.
            X5WebView.this.addView(networkErrorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

    };


    /**
     * Casts the context to MainActivity, so any other context throws ClassCastException.
     */
    public X5WebView(Context context) {
        super(context);
        activity = (MainActivity) context;
        this.initSettings();
        this.initProgressBar();
    }

    /**
     * Layout-inflation constructor that also makes the engine's inner view clickable. It applies
     * settings after the progress bar, the reverse of the one-argument constructor.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (MainActivity) context;
        this.initProgressBar();
        this.initSettings();
        this.getView().setClickable(true);
    }

    private void initProgressBar() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // A full-width bar 6 pixels tall, with max 100 matching the engine's progress values.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 6);
        addView(progressBar, layoutParams);
    }

    private void initSettings() {
        // Installs both inner clients before the page settings.
        setWebViewClient(viewClient);
        setWebChromeClient(chromeClient);

        WebSettings setting = getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setSupportZoom(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(true);
        setting.setAppCacheEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setAppCacheMaxSize(Long.MAX_VALUE);
        // LOAD_NO_CACHE makes each load skip the cache, even though app cache is enabled with an
        // unbounded size.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        setting.setTextSize(WebSettings.TextSize.NORMAL);

        // Pages from file URLs cannot read other files or origins, while file and content access
        // for normal loads stays on.
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setAllowFileAccess(true);
        setting.setAllowContentAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        // Remote debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 控制纵向滚动条
        IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();
        // Both extension objects are null-checked, so these tweaks are skipped when either is
        // absent.
        if (ObjectUtils.isNotEmpty(x5WebViewExtension)) {
            x5WebViewExtension.setVerticalTrackDrawable(null);
            x5WebViewExtension.setVerticalScrollBarEnabled(false);
        }

        IX5WebSettingsExtension settingsExtension = getSettingsExtension();
        if (ObjectUtils.isNotEmpty(settingsExtension)) {
            // The cutout call is wrapped so a failure is printed and initialisation continues.
            try {
                settingsExtension.setDisplayCutoutEnable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void handlePermissionRequest(PermissionRequest request) {
        // Denies unless the origin passes isAppOrigin and audio capture is among the resources.
        // When allowed, only audio capture is granted, so an app page asking for audio and video
        // gets audio alone.
        if (!isAppOrigin(request.getOrigin()) || !Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            // 只有APP自己的H5页面可以录音
            request.deny();
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // 已经有录音权限
            grantAudioPermission(request);
        } else {
            // 请求录音权限，结果回来后再答复页面
            pendingAudioRequest = request;
            // Asks with request code 2001; the page gets its answer only when
            // onAudioPermissionResult is called with the outcome.
            requestAudioPermission();
        }
    }

    /**
     * MainActivity 收到录音权限的结果后答复页面等待中的请求
     */
    public void onAudioPermissionResult(boolean granted) {
        // Clearing the field afterwards makes duplicate or unrelated results a no-op.
        if (pendingAudioRequest != null) {
            if (granted) {
                grantAudioPermission(pendingAudioRequest);
            } else {
                pendingAudioRequest.deny();
            }
            pendingAudioRequest = null;
        }
    }

    private static boolean isAppOrigin(Uri origin) {
        Uri home = Uri.parse(MainActivity.HOME_URL);
        // Compares only scheme and host with MainActivity.HOME_URL, ignoring port and path, so the
        // same host on another port still counts. An origin without a scheme fails.
        return home.getScheme().equals(origin.getScheme()) && home.getHost().equals(origin.getHost());
    }

    private void requestAudioPermission() {
        // Runtime requests exist only from API 23; below that nothing is asked and the pending
        // request stays waiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2001);
        }
    }

    private void grantAudioPermission(PermissionRequest request) {
        // Below API 21 the request is neither granted nor denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        }
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports connected whenever an active network exists, without checking that it
            // reaches the internet. A null context gives false.
            Network network = cm.getActiveNetwork();
            if (network != null) {
                return true;
            }
        }
        return false;
    }

    public void setTitleBar(RelativeLayout relativeLayout) {
        this.titleBar = relativeLayout;
    }
}
