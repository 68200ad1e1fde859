/*
 * Created by BaseLocalizedActivity.applyHeaderInsets with the header's own paddings, so each
 * dispatch rebuilds the padding from those fixed values rather than from whatever the view holds
 * at the time.
 */
package app.coroutines;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

// Applies the status bar inset as top padding while keeping the other paddings.
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingBottom;

    public PaddingInsetsListener(int paddingLeft, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(view, "v");
        // Any earlier top padding is replaced, not added to; the insets are returned unconsumed,
        // so child views still receive them.
        view.setPadding(this.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, this.paddingRight, this.paddingBottom);
        return insets;
    }
}
