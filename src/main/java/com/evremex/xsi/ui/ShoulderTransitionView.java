/*
 * Draws a filled band whose top corners curve down into its sides, with a drop shadow under the
 * shape. The constructor reads the fill color and corner radius from XML attributes, falling back
 * to the app background color and 24dp. onSizeChanged rebuilds the path and shadow for each new
 * nonzero size, and onDraw only fills that stored path, so nothing is drawn before the first
 * layout.
 */
package com.evremex.xsi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evremex.xsi.R;

import androidx.core.content.ContextCompat;

public final class ShoulderTransitionView extends View {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final float radius;

    public ShoulderTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.fillPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        // A software layer, because the shadow set on fillPaint for this filled path
        // relies on software rendering.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float density = getResources().getDisplayMetrics().density;
        // The radius is in pixels, for example 24dp at density 3 gives 72px.
        float defaultRadius = 24.0f * density;
        int defaultColor = ContextCompat.getColor(context, R.color.app_background);
        float shoulderRadius = defaultRadius;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShoulderTransitionView);
            try {
                defaultColor = a.getColor(R.styleable.ShoulderTransitionView_shoulderColor, defaultColor);
                shoulderRadius = a.getDimension(R.styleable.ShoulderTransitionView_shoulderRadius, defaultRadius);
            } finally {
                // Recycling inside finally releases the TypedArray even if reading an attribute
                // throws.
                a.recycle();
            }
        }
        this.fillPaint.setColor(defaultColor);
        this.radius = shoulderRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(this.path, this.fillPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height keeps the previous path and shadow unchanged.
        if (w > 0 && h > 0) {
            float width = (float) w;
            float height = (float) h;
            float r = this.radius;
            float density = getResources().getDisplayMetrics().density;
            // Blur and vertical offset scale with density so the shadow looks the same size on
            // every screen.
            this.fillPaint.setShadowLayer(10.3f * density, 0.0f, 3.39f * density, 1174405120);
            this.path.reset();
            this.path.moveTo(0.0f, height);
            // The left shoulder runs from the bottom-left corner to (r, 0); with h=100 and r=24
            // the control points are (0,72) and (13.2,14).
            this.path.cubicTo(0.0f, height * 0.72f, r * 0.55f, height * 0.14f, r, 0.0f);
            this.path.lineTo(width - r, 0.0f);
            // Mirrors the left shoulder, ending at the bottom-right corner, so the shape is
            // symmetric.
            this.path.cubicTo(width - (0.55f * r), 0.14f * height, width, 0.72f * height, width, height);
            this.path.lineTo(0.0f, height);
            this.path.close();
        }
    }
}
