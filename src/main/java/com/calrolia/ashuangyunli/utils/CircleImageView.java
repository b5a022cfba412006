/*
 * Draws the view's drawable as a circle. The drawable is rendered into a bitmap the size of the
 * view, and that bitmap becomes a clamped shader on the paint. A circle with half the shorter side
 * as its radius is then filled at the centre.
 */
package com.calrolia.ashuangyunli.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cropped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The drawable and size the paint's shader was last made from. */
    private Drawable shaded;
    private int shadedWidth, shadedHeight;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn without a drawable or before layout gives the view a size; a zero size
        // would be rejected by createBitmap.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        // The shader is rebuilt only when the drawable or the size changes, so plain redraws
        // allocate nothing.
        if (drawable != shaded || width != shadedWidth || height != shadedHeight) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The drawable is stretched to the full view bounds before the circle is cut from it.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            shaded = drawable;
            shadedWidth = width;
            shadedHeight = height;
        }
        // For a 200x100 view, the circle is centred at (100, 50) with radius 50.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
