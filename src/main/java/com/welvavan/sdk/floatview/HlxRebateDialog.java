package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.Session;

import java.util.Locale;

/**
 * Dialog that shows a rebate page in a WebView, with the session token and apk id appended to its
 * address.
 */
public class HlxRebateDialog extends Dialog {
    private Context mContext;

    private boolean mIsInit = false;
    private WebView mWebView;

    public HlxRebateDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public HlxRebateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected HlxRebateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int hlx_layout_rebate = HResources.layout("hlx_layout_rebate");
        int iv_close = HResources.id("iv_close");
        int wv_rebate_list = HResources.id("wv_rebate_list");

        // The inflated view has no parent, so the layout params of its root are not applied.
        View rebateView = LayoutInflater.from(mContext).inflate(hlx_layout_rebate, null);
        mWebView = (WebView) rebateView.findViewById(wv_rebate_list);
        rebateView.findViewById(iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // initWebView must run after mWebView is found and before any loadUrl call, which has to
        // wait until onCreate has run.
        initWebView();

        setContentView(rebateView);
        mIsInit = true;
    }

    public void loadUrl(@NonNull String url) {
        String token = Session.sharedSession().getToken();
        String apkId = SdkConfig.getInstance().getApkId();
        // Adds the parameters with & when the address already has a query and with ? otherwise.
        // The values are inserted as they are, without URL encoding, and a null token is written
        // as "null".
        if (url.contains("?")) {
            url = String.format(Locale.getDefault(), "%s&token=%s&apk_id=%s", url, token, apkId);
        } else {
            url = String.format(Locale.getDefault(), "%s?token=%s&apk_id=%s", url, token, apkId);
        }
        mWebView.loadUrl(url);
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    public boolean isInit() {
        return mIsInit;
    }
}
