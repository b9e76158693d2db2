/*
 * Screen that shows a web page. launchWithHtml or launchWithUrl start it with a title and either
 * raw HTML or a URL as Intent extras. onCreate reads the extras, sets the title bar and configures
 * the WebView. It then loads the HTML if present, otherwise the URL, and with neither the page
 * stays blank. A progress bar follows loading and hides at 100 percent.
 */
package com.mall.yougou.trade.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mall.yougou.trade.R;

public class CommonWebActivity extends BaseActivity {

    private String title, html, url;
    private WebView webView;
    private ProgressBar progress_bar;

    public static void launchWithHtml(Activity activity, String title, String html){
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("html", html);
        activity.startActivity(intent);
    }

    public static void launchWithUrl(Activity activity, String title, String url){
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.activity_common_web);

        // Must run before initTitleBar and the load below, because it fills title, html and url.
        handleIntentData();

        initTitleBar(title);
        // Assigns webView, so it has to come before either load call.
        initView();

        Log.e("webview", " == " + url);
        // HTML takes precedence when both extras are set.
        if(!TextUtils.isEmpty(html)){
            // With a base URL the HTML is taken as is, so a '#' or '%' in it does not end the page.
            webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);

        }else if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    private void handleIntentData(){
        Intent intent = getIntent();
        // Without an Intent, all three fields stay null and nothing is loaded.
        if(null == intent) return;

        title = intent.getStringExtra("title");
        html = intent.getStringExtra("html");
        url = intent.getStringExtra("url");
    }

    private void initView(){
        webView = findViewById(R.id.webView);
        progress_bar = findViewById(R.id.progress_bar);

        // 获取设置
        WebSettings webSettings = webView.getSettings();
        // 设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //  是否禁用以编程方式打开弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        //  文件与内容访问
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // File and content URLs may be loaded, but the two FromFileURLs settings keep scripts in a
        // file page from reading other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        //设置适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //缩放操作
        webSettings.setSupportZoom(false);       //不支持缩放
        webSettings.setBuiltInZoomControls(false);  //设置内置的缩放控件。若为false,则该WebView不可缩放
        //设置自适应屏幕,两者合用
        webSettings.setUseWideViewPort(true);       //将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true);  //自适应屏幕
        //多窗口
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true); //设置可以使用localStorage
        //设置地理位置
        webSettings.setGeolocationEnabled(true);
        //插件按需加载
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //文字大小
        webSettings.setTextSize(WebSettings.TextSize.LARGER);
        //默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //长按事件
        webView.setOnLongClickListener(v -> true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. Once it reaches 100, the bar is hidden.
                progress_bar.setProgress(newProgress);
                if (newProgress >= 100){
                    progress_bar.setVisibility(View.GONE);
                }
            }
        });
    }
}
