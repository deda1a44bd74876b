package com.welvavan.sdk.pay.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvavan.sdk.pay.PayMgr;
import com.shuyufu.wappay.utils.ResUtils;

import java.util.Map;

/**
 * 显示H5支付的Activity
 */
public class WapPayActivity extends FragmentActivity {
    private Activity   mContext;

    private RelativeLayout mRlyContentContainer;
    private ImageView mBackIv;
    private WebView    mWebView;
    private WebSettings mWebSettings;
    private String     mPayUrl;
    private String mOrderNo;

    private final String WEIXIN = "weixin://";
    private final String ZHIFUBAO = "alipay://";
    private final String ZHIFUBAO_S = "alipays://";
    public static final String PARA_ORDER_URL = "PARA_ORDER_URL";
    public static final String PARA_ORDER_NO = "PARA_ORDER_NO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        this.mContext = this;

        // After recreation the extras are read from the bundle written by onSaveInstanceState, so
        // the same page and order are restored.
        if (null == savedInstanceState) {
            mPayUrl = getIntent().getStringExtra(PARA_ORDER_URL);
            mOrderNo = getIntent().getStringExtra(PARA_ORDER_NO);
        } else {
            mPayUrl = savedInstanceState.getString(PARA_ORDER_URL);
            mOrderNo = savedInstanceState.getString(PARA_ORDER_NO);
        }
        initView();
        initData();
        initClickListener();
    }

    protected int getLayoutId() {
        return ResUtils.layout(this, "wappay_layout");
    }

    protected void initView() {
        mRlyContentContainer = (RelativeLayout) findViewById(ResUtils.id(this, "rly_content_container"));
        mBackIv = (ImageView) findViewById(ResUtils.id(this, "syf_back"));

        mWebView = (WebView) findViewById(ResUtils.id(this, "syf_web"));
        mWebView.setWebViewClient(new CustomViewClient());
        mWebView.setWebChromeClient(new CustomChromeClient());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        // Lets page scripts open windows themselves and keeps network images loading.
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    protected void initData() {
        loadUrl(mWebView, mPayUrl, null);
    }

    protected void initClickListener() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				requestPayCallbackAndFinishActivity();
            }
        });
    }

    /**
     * Makes the WebView visible first; with null headers the plain loadUrl is used, otherwise the
     * headers are sent with the request.
     */
    public void loadUrl(WebView mWebView, String url, Map<String, String> extraHeaders) {
        mWebView.setVisibility(View.VISIBLE);
        if (null != extraHeaders) {
            mWebView.loadUrl(url, extraHeaders);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and only at its start reports the payment and
        // closes.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
			requestPayCallbackAndFinishActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARA_ORDER_URL, mPayUrl);
        outState.putString(PARA_ORDER_NO, mOrderNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container is hidden only after a wallet app was launched, so returning from that app
        // reports the order and closes; on the first resume after onCreate it is still visible and
        // nothing happens.
        if (mRlyContentContainer.getVisibility() == View.INVISIBLE) {
			requestPayCallbackAndFinishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * Detaches the WebView from its parent before stopping and destroying it; exceptions from
     * destroy are caught so teardown does not crash onDestroy.
     */
    public void destroy() {
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();

            try {
                mWebView.destroy();
            } catch (Throwable e) {
            }
        }
    }
    
    private void requestPayCallbackAndFinishActivity(){
    	// Passes 1 and the order number; mOrderNo is null if the extra was never supplied.
    	PayMgr.getInstance().requestOriginWeChatPayCallback(1, mOrderNo);
		finish();
    }

    /**
     * 处理WebView中shouldOverrideUrlLoading的事件。点击页面的具体操作
     */
    public class CustomViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Requests a new layout on every resource load so the page resizes as content arrives.
            view.requestLayout();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("url======>" + url);
            // Wallet schemes go to an ACTION_VIEW intent and return true so the WebView does not
            // load them itself; true is returned even when no app handles the link, in which case
            // the container stays visible. Other URLs load in the WebView.
            if (null != url && (url.startsWith(WEIXIN) || url.startsWith(ZHIFUBAO) || url.startsWith(ZHIFUBAO_S))) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    mContext.startActivity(intent);

                    // Reached only if startActivity did not throw, so onResume closes the screen
                    // only after a wallet app was launched.
                    mRlyContentContainer.setVisibility(View.INVISIBLE);
                } catch (ActivityNotFoundException e) {
                } catch (Exception e) {
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }// CustomViewClient

    /**
     * Every JavaScript dialog hook defers to the default WebChromeClient behaviour.
     */
    public class CustomChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }
}
