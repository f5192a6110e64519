/*
 * Draws a bitmap into an ImageView, cropped to fill a view whose height follows a ratio of its
 * width. The constructor switches the view to matrix scaling and sizes its height. Draw then
 * builds a scale-and-translate matrix, cached per bitmap width, clips to the padded area and keeps
 * resizing the view until a draw-time resize succeeds. A zero ratio or a collected view falls back
 * to plain drawing.
 */
package view.scale;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ScaledBitmapDrawable extends BitmapDrawable {
    /**
     * Height-to-width ratio for the view; Float.MAX_VALUE uses the bitmap's own ratio.
     */
    private float ratio;
    /**
     * Vertical crop offset fraction; Float.MAX_VALUE derives one from the bitmap's proportions.
     */
    private float fitRatio;
    private Matrix matrix;
    private int cachedWidth;
    private boolean heightApplied;

    private WeakReference<ImageView> viewRef;

    public ScaledBitmapDrawable(Resources res, Bitmap bitmap, ImageView view, float ratio, float fitRatio) {
        super(res, bitmap);
        this.viewRef = new WeakReference<>(view);
        this.ratio = ratio;
        this.fitRatio = fitRatio;

        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(new Matrix());

        // we want to update height of the view
        updateViewHeight(view, bitmap, false);
    }

    private float getOffsetFactor(int width, int height) {
        if (fitRatio != Float.MAX_VALUE) {
            return (1 - fitRatio) / 2f;
        }

        // E.g. a 300x600 bitmap gives 2.0, which is clamped to 1.5, so the factor is 0.25; a
        // square bitmap gives 0.5.
        float maxFitRatio = 1.5f;
        float imgFitRatio = ((float)height) / width;
        float r = Math.max(1.0f, Math.min(maxFitRatio, imgFitRatio));
        return 0.25f + (maxFitRatio - r) / 2;
    }

    private int getScaledSize(int width, int height, int size) {
        // E.g. a 400x300 bitmap with ratio MAX_VALUE and size 1000 gives 750; the cast truncates.
        float r = (ratio == Float.MAX_VALUE ? height / (float)width : ratio);
        return (int)(size * r);
    }

    private int getViewWidth(ImageView view) {
        int width = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            width = params.width;
        }
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to the measured width.
        if (width <= 0) {
            width = view.getWidth();
        }
        if (width > 0) {
            width -= view.getPaddingLeft() + view.getPaddingRight();
        }
        return width;
    }

    private Matrix getDrawMatrix(ImageView view, Bitmap bitmap) {
        int width = bitmap.getWidth();
        // Only a change in bitmap width rebuilds the matrix; a change in view width alone does
        // not.
        if (matrix != null && width == cachedWidth) {
            return matrix;
        }

        int height = bitmap.getHeight();
        int viewWidth = getViewWidth(view);
        int viewHeight = getScaledSize(width, height, viewWidth);

        // Null makes drawScaled skip the bitmap until all sizes are known.
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }


        // calculate matrix if this is the first iteration or width is changed
        if (matrix == null || width != cachedWidth) {
            matrix = new Matrix();

            float scale, dx = 0, dy = 0;

            // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to
            // the view height and centered; e.g. 800x400 into 400x300 gives scale 0.75 and dx
            // -100. Otherwise it fills the width and shifts vertically.
            if (width * viewHeight >= viewWidth * height) {
                scale = viewHeight / (float) height;
                dx = (viewWidth - width * scale) * 0.5f;
            } else {
                scale = viewWidth / (float) width;
                dy = (viewHeight - height * scale) * getOffsetFactor(width, height);
            }

            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);

            cachedWidth = width;
        }

        return matrix;
    }

    private void drawScaled(Canvas canvas, ImageView view, Bitmap bitmap) {
        Matrix m = getDrawMatrix(view, bitmap);
        if (m != null) {
            // get view paddings, add them to clip-rect.
            // this is done in order to ensure that
            // our scaled content will not draw over padding
            int vpadding = view.getPaddingTop() + view.getPaddingBottom();
            int hpadding = view.getPaddingLeft() + view.getPaddingRight();
            if (vpadding > 0 || hpadding > 0) {
                canvas.clipRect(0, 0, view.getWidth() - hpadding, view.getHeight() - vpadding);
            }
            canvas.drawBitmap(bitmap, m, getPaint());
        }

        if (!heightApplied) {
            // when drawn, we want to update height again, but this
            // time applying it to layout params
            updateViewHeight(view, bitmap, true);
        }
    }

    private void updateViewHeight(ImageView view, Bitmap bitmap, boolean apply) {
        int viewWidth = getViewWidth(view);
        if (viewWidth <= 0) {
            // width is not defined yet, we cannot calculate height
            return;
        }

        // get scaled height
        int viewHeight = getScaledSize(bitmap.getWidth(), bitmap.getHeight(), viewWidth);

        // add padding
        viewHeight += view.getPaddingTop() + view.getPaddingBottom();

        // set height
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params heightApplied stays false, so each draw tries again.
        if (params == null) {
            return;
        }
        // setLayoutParams requests a new layout, so it is called only when the height differs.
        if (viewHeight != params.height) {
            params.height = viewHeight;
            view.setLayoutParams(params);
        }
        // The constructor's pass omits apply, so draws keep resizing until one succeeds.
        if (apply) {
            heightApplied = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        ImageView view = viewRef != null ? viewRef.get() : null;
        if (ratio == 0 || view == null) {
            // nothing to do about it, draw using
            // standard scale while view exists
            super.draw(canvas);
            return;
        }

        // draw scaled
        drawScaled(canvas, view, getBitmap());
    }
}
