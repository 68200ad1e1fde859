/*
 * Shows a game's panel chart web page in a WebView with its own title bar. onCreate binds the
 * WebView, progress bar, title and back button from the chart layout and titles the screen from
 * the "game_name" extra. It then sets up JavaScript, DOM storage and pinch zoom, attaches the
 * chart clients, and loads the "chart_url" extra when it is non-empty. Back presses step through
 * the WebView's history before leaving the activity, and onDestroy destroys the WebView before the
 * activity itself.
 */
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
 * Suppressing this lint warning at class level covers the setJavaScriptEnabled call in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class ChartActivity extends BaseLocalizedActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public TextView titleView;
    public ImageView backButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        View chartView = findViewById(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(chartView, "findViewById(R.id.webView)");
        this.webView = (WebView) chartView;
        View progressView = findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(R.id.progressBar)");
        this.progressBar = (ProgressBar) progressView;
        View titleText = findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(titleText, "findViewById(R.id.tvTitle)");
        this.titleView = (TextView) titleText;
        View backView = findViewById(R.id.btnBack);
        Intrinsics.checkNotNullExpressionValue(backView, "findViewById(R.id.btnBack)");
        this.backButton = (ImageView) backView;
        String gameName = getIntent().getStringExtra("game_name");
        // A missing name falls back to "Chart", which gives the title "Chart Panel Chart".
        if (gameName == null) {
            gameName = "Chart";
        }
        String chartUrl = getIntent().getStringExtra("chart_url");
        if (chartUrl == null) {
            // An empty URL skips loadUrl below, so no page loads and the WebView keeps its
            // invisible state.
            chartUrl = "";
        }
        TextView titleView = this.titleView;
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
            throw null;
        }
        // For example, a game_name of "Star" shows "Star Panel Chart".
        titleView.setText(gameName.concat(" Panel Chart"));
        ImageView backButton = this.backButton;
        if (backButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBack");
            throw null;
        }
        // Sending the toolbar arrow through onBackPressed makes it step back through chart pages
        // before it closes the screen.
        backButton.setOnClickListener(v -> onBackPressed());
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // INVISIBLE keeps the view's layout space while hidden. The page is
        // revealed once loaded (ChartWebViewClient, then ActionRunnable case 10).
        webView.setVisibility(View.INVISIBLE);
        webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Overview mode plus a wide viewport opens the page zoomed out to fit its width. Built-in
        // zoom with hidden on-screen controls leaves pinch as the only way to zoom.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView.setWebViewClient(new ChartWebViewClient(this));
        webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView.setWebChromeClient(new ChartWebChromeClient());
        // Only a non-empty URL is loaded; loadUrl is never called with an empty string.
        boolean hasUrl = chartUrl.length() > 0;
        if (hasUrl) {
            webView = this.webView;
            if (webView != null) {
                webView.loadUrl(chartUrl);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // canGoBack is true once the user has moved to another page inside the WebView; back then
        // returns there instead of closing the activity.
        if (webView.canGoBack()) {
            webView = this.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // destroy releases the WebView's resources, so the view must not be used afterwards; it
        // runs before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
