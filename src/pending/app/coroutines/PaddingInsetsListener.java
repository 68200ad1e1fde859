package app.coroutines;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

// Applies the status bar inset as top padding while keeping the other paddings.
public final class PaddingInsetsListener implements m0.p {
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingBottom;

    /**
     * Paddings are captured once here. Each inset pass writes them back, overwriting any later
     * change to the view's left, right or bottom padding.
     */
    public PaddingInsetsListener(int i, int i2, int i3) {
        this.paddingLeft = i;
        this.paddingRight = i2;
        this.paddingBottom = i3;
    }

    @Override
    public final m0.p0_2 a(View view, m0.p0_2 insets) {
        Intrinsics.checkNotNullParameter(view, "v");
        view.setPadding(this.paddingLeft, insets.a(1).b, this.paddingRight, this.paddingBottom);
        return insets;
    }
}
