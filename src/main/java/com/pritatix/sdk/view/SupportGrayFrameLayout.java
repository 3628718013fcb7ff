/*
 * A FrameLayout that can draw itself and its children in grayscale. It routes drawing through an
 * offscreen layer whose paint carries a color filter with saturation 0. mNeedGray is set only in
 * init, to false, so with the shown code the layout always draws normally.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 灰色处理的FrameLayout
 */
public class SupportGrayFrameLayout extends FrameLayout {
    /**
     * When true, both drawing paths use the filtered layer; when false, they draw straight to the
     * canvas.
     */
    private boolean mNeedGray;
    private Paint mPaint;

    public SupportGrayFrameLayout(Context context) {
        super(context);
        // The paint is created before init, because setGrayStatus writes its color filter.
        mPaint = new Paint();
        init();
    }

    public SupportGrayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init();
    }

    private void init() {
        mNeedGray = false;
        setGrayStatus();
    }

    /**
     * Rebuilds the filter from mNeedGray, using saturation 0 for gray and 1 for unchanged color.
     * It must run again after the flag changes, because the paint keeps the old filter.
     */
    public void setGrayStatus() {
        ColorMatrix colorMatrix = new ColorMatrix();
        if (mNeedGray){
            colorMatrix.setSaturation(0);
        } else {
            colorMatrix.setSaturation(1);
        }

        mPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mNeedGray) {
            // Everything drawn between saveLayer and restore is composited back through mPaint's
            // filter, so each saveLayer needs its matching restore.
            canvas.saveLayer(null, mPaint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mNeedGray){
            canvas.saveLayer(null, mPaint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
