package com.evremex.xsi.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evremex.xsi.R;

import kotlin.jvm.internal.Intrinsics;

import app.coroutines.BaseLocalizedActivity;
import app.coroutines.ChartWebChromeClient;
import app.coroutines.ChartWebViewClient;

/**
 * The warning is suppressed because the settings below turn JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class ChartActivity extends BaseLocalizedActivity {
    public static final int INITIAL_VALUE = 0;
    public WebView webView;
    public ProgressBar progressBar;
    public TextView titleView;
    public ImageView backButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        View findViewById = findViewById(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.webView)");
        this.webView = (WebView) findViewById;
        View findViewById2 = findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.progressBar)");
        this.progressBar = (ProgressBar) findViewById2;
        View findViewById3 = findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.tvTitle)");
        this.titleView = (TextView) findViewById3;
        View findViewById4 = findViewById(R.id.btnBack);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.btnBack)");
        this.backButton = (ImageView) findViewById4;
        // A missing name falls back to "Chart", which makes the title "Chart Panel Chart".
        String gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) {
            gameName = "Chart";
        }
        // A missing URL becomes empty, and then nothing is loaded at all.
        String chartUrl = getIntent().getStringExtra("chart_url");
        if (chartUrl == null) {
            chartUrl = "";
        }
        TextView textView = this.titleView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
            throw null;
        }
        textView.setText(gameName.concat(" Panel Chart"));
        ImageView imageView = this.backButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBack");
            throw null;
        }
        imageView.setOnClickListener(v -> onBackPressed());
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // 4 is View.INVISIBLE, so the view keeps its layout space while hidden. The page is
        // revealed once loaded (ChartWebViewClient, then ActionRunnable case 10).
        webView.setVisibility(4);
        WebView webView2 = this.webView;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        WebView webView3 = this.webView;
        if (webView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebSettings settings = webView3.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Overview mode with a wide viewport fits the page width to the screen. The zoom lines
        // below allow pinch zoom with no on-screen buttons.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        WebView webView4 = this.webView;
        if (webView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Both clients are set before loadUrl so the first load already goes through them.
        webView4.setWebViewClient(new ChartWebViewClient(this));
        WebView webView5 = this.webView;
        if (webView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView5.setWebChromeClient(new ChartWebChromeClient());
        // An empty URL skips loading and leaves the WebView blank and invisible.
        boolean hasUrl = chartUrl.length() > 0;
        if (hasUrl) {
            WebView webView6 = this.webView;
            if (webView6 != null) {
                webView6.loadUrl(chartUrl);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        }
    }

    /**
     * Back first steps through the WebView's page history. Only when there is none left does the
     * activity close.
     */
    @Override
    public final void onBackPressed() {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        if (webView.canGoBack()) {
            WebView webView2 = this.webView;
            if (webView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            webView2.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The WebView is destroyed before super.onDestroy to release it. It must not be used after
     * this point.
     */
    @Override
    public final void onDestroy() {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
