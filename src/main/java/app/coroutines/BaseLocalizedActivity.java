/*
 * Base activity that applies the stored app language to every subclass and draws the layout edge
 * to edge under a transparent status bar, then pads a header view so its content starts below that
 * bar. attachBaseContext runs first and swaps in a context whose configuration carries the chosen
 * locale. onCreate then turns off system-window fitting before super.onCreate. Each setContentView
 * overload calls applyHeaderInsets after inflating, since the header view only exists once a
 * layout is set. SplashActivity is skipped by both the window setup and the header padding.
 */
package app.coroutines;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evremex.xsi.R;
import com.evremex.xsi.ui.SplashActivity;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.locale.LocaleHelper;

import kotlin.jvm.internal.Intrinsics;

public class BaseLocalizedActivity extends AppCompatActivity {
    public static final int defaultFlag = 0;

    @Override
    public final void attachBaseContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "newBase");
        Locale locale = new Locale(LocaleHelper.getLanguage(context));
        // Also replaces the process-wide default locale, so Locale-based formatting elsewhere
        // follows the chosen language, not only resource lookups.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the current configuration so only the locale changes; the resulting context goes
        // to super, so every resource lookup in the activity resolves through it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(configuration);
        Intrinsics.checkNotNullExpressionValue(localizedContext, "{\n            config.set…Context(config)\n        }");
        super.attachBaseContext(localizedContext);
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (!(this instanceof SplashActivity)) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // With fitting turned off the layout draws behind the status bar, which is why
                // applyHeaderInsets has to push the header down.
                WindowCompat.setDecorFitsSystemWindows(window, false);
            } else {
                WindowCompat.setDecorFitsSystemWindows(window, false);
            }
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(bundle);
    }

    // Pads the header region by the status bar inset.
    public final void applyHeaderInsets() {
        if (!(this instanceof SplashActivity)) {
            View header = findViewById(R.id.headerRegion);
            if (header != null) {
                // The original start, end and bottom padding are captured once here, so each later
                // insets dispatch rebuilds the padding from them and only the top value changes.
                int paddingStart = header.getPaddingStart();
                int paddingEnd = header.getPaddingEnd();
                int paddingBottom = header.getPaddingBottom();
                OnApplyWindowInsetsListener insetsListener = new PaddingInsetsListener(paddingStart, paddingEnd, paddingBottom);
                ViewCompat.setOnApplyWindowInsetsListener(header, insetsListener);
                ViewCompat.requestApplyInsets(header);
                // getRootWindowInsets gives null while the view is not yet attached to a window;
                // in that case the insets request is posted to the view's message queue to run
                // again later.
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(header);
                if (insets != null) {
                    int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                    // A zero inset leaves the padding as it is; the listener installed above still
                    // applies the inset when insets are dispatched.
                    if (top > 0) {
                        header.setPadding(paddingStart, top, paddingEnd, paddingBottom);
                        return;
                    }
                    return;
                }
                header.post(() -> ViewCompat.requestApplyInsets(header));
            }
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyHeaderInsets();
    }

    @Override
    public void setContentView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.setContentView(view);
        applyHeaderInsets();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(layoutParams, "params");
        super.setContentView(view, layoutParams);
        applyHeaderInsets();
    }
}
