/*
 * Drives loading feedback and page cleanup for the chart WebView in ChartActivity. onPageStarted
 * shows the progress bar and makes the WebView invisible. onPageFinished injects a script that
 * hides page clutter and restyles the tables, then hands the result to ChartScriptCallback, which
 * schedules the follow-up step. Both callbacks read lateinit views on the activity and throw if
 * those views were not initialised before loading began.
 */
package app.coroutines;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evremex.xsi.ui.ChartActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ChartWebViewClient extends WebViewClient {

    public final ChartActivity activity;

    public ChartWebViewClient(ChartActivity chartActivity) {
        this.activity = chartActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The super call comes first so the base WebViewClient handling runs before the page is
        // altered.
        super.onPageFinished(webView, url);
        ChartActivity activity = this.activity;
        // The activity's webView is used instead of the webView parameter, so the script always
        // goes to the chart view this client was built for.
        WebView chartView = activity.webView;
        if (chartView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Hides listed selectors, some links outside tables by their text, and paragraphs outside
        // tables that contain footer words. Anything inside a table is always skipped. It then
        // sets white and black colours on the body, tables and th cells, pads td cells, and shades
        // every even row index above 0 (the third, fifth and later rows by position). It leaves td
        // text colour unset so source colours stay, and returns 'done'.
        String script = "(function() {\n    // List of selectors to hide\n    var hideSelectors = [\n        '.logo',\n        '.chart-h1',\n        '.para3',\n        '.chart-result',\n        'footer',\n        '.footer-text-div',\n        '.faq-heading',\n        '.small-heading',\n        '.faq-title',\n        '.faq-ans',\n        '.ftr-icon',\n        'h1',\n        'h2'\n    ];\n    \n    // Hide each selector\n    hideSelectors.forEach(function(selector) {\n        var elements = document.querySelectorAll(selector);\n        elements.forEach(function(el) {\n            el.style.display = 'none';\n        });\n    });\n    \n    // Hide links outside table (but keep Go to Bottom/Top)\n    var links = document.querySelectorAll('a');\n    links.forEach(function(link) {\n        if (link.closest('table')) return;\n        var text = (link.innerText || '').toLowerCase();\n        if (text.includes('refresh') || \n            text.includes('dpboss') ||\n            text.includes('contact') ||\n            text.includes('matka play')) {\n            link.style.display = 'none';\n        }\n    });\n    \n    // Hide any element containing \"Matka Play\" text\n    var allEls = document.querySelectorAll('a, button, div, span, p, input, li, section');\n    allEls.forEach(function(el) {\n        if (el.closest('table')) return;\n        var text = (el.innerText || el.value || '').trim();\n        if (text === 'Matka Play' || text === 'MATKA PLAY' || text.toLowerCase() === 'matka play') {\n            el.style.display = 'none';\n            if (el.parentElement && !el.parentElement.closest('table')) {\n                var parentText = (el.parentElement.innerText || '').trim().toLowerCase();\n                if (parentText === 'matka play') {\n                    el.parentElement.style.display = 'none';\n                }\n            }\n        }\n    });\n    \n    // Hide paragraphs outside table with footer content\n    var footerTexts = ['DPBoss', 'FAQ', 'Frequently', 'All Rights', '1998', 'Astrologer'];\n    var allP = document.querySelectorAll('p');\n    allP.forEach(function(p) {\n        if (p.closest('table')) return;\n        var text = p.innerText || '';\n        for (var i = 0; i < footerTexts.length; i++) {\n            if (text.includes(footerTexts[i])) {\n                p.style.display = 'none';\n                break;\n            }\n        }\n    });\n    \n    // Black / white shell: layout + borders + zebra rows. Do not set color on td/b/strong\n    // so <font color=\"red\">, inline styles, and site CSS reds stay as on the source page.\n    document.body.style.padding = '5px';\n    document.body.style.margin = '0';\n    document.body.style.backgroundColor = '#FFFFFF';\n    document.body.style.color = '#000000';\n    \n    var tables = document.querySelectorAll('table');\n    tables.forEach(function(table) {\n        table.style.borderCollapse = 'collapse';\n        table.style.width = '100%';\n        table.style.fontSize = '12px';\n        table.style.backgroundColor = '#FFFFFF';\n        table.style.borderRadius = '8px';\n        table.style.overflow = 'hidden';\n        table.style.boxShadow = '0 1px 3px rgba(0,0,0,0.08)';\n    });\n    \n    var thCells = document.querySelectorAll('th');\n    thCells.forEach(function(th) {\n        th.style.backgroundColor = '#000000';\n        th.style.color = '#FFFFFF';\n        th.style.padding = '8px 4px';\n        th.style.fontWeight = 'bold';\n        th.style.textAlign = 'center';\n        th.style.borderBottom = '2px solid #000000';\n    });\n    \n    var tdCells = document.querySelectorAll('td');\n    tdCells.forEach(function(td) {\n        td.style.padding = '6px 4px';\n        td.style.textAlign = 'center';\n        td.style.borderBottom = '1px solid #E5E5E5';\n    });\n    \n    var rows = document.querySelectorAll('tr');\n    rows.forEach(function(row, index) {\n        if (index > 0 && index % 2 === 0) {\n            row.style.backgroundColor = '#F5F5F5';\n        }\n    });\n    \n    var boldCells = document.querySelectorAll('td b, td strong');\n    boldCells.forEach(function(b) {\n        b.style.fontWeight = 'bold';\n    });\n    \n    return 'done';\n})()";
        // evaluateJavascript runs asynchronously and reports the script's return value to the
        // callback on the UI thread.
        chartView.evaluateJavascript(script, new ChartScriptCallback(activity));
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Shows loading feedback whenever navigation starts, including reloads in the same
        // WebView.
        super.onPageStarted(webView, url, bitmap);
        ChartActivity activity = this.activity;
        View progressBar = activity.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        // While loading, the progress bar is visible and the WebView is INVISIBLE, not GONE,
        // so the WebView keeps its layout space.
        progressBar.setVisibility(View.VISIBLE);
        // Read again from the activity because the progress bar check above does not guarantee
        // webView is initialised.
        View chartView = activity.webView;
        if (chartView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        chartView.setVisibility(View.INVISIBLE);
    }
}
