package app.coroutines;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the chart WebView. The chart pages' scripts run under it; loading state is
 * shown by ChartWebViewClient.
 */
public final class ChartWebChromeClient extends WebChromeClient {
}
