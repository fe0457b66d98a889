/*
 * Draws a circular progress ring: a full grey circle with a cyan arc drawn over it. The arc's
 * sweep follows the percentage last passed to setProgress, which also triggers a redraw.
 */
package com.renvivex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CustomProgressBar extends View {

    Paint mPaintProgress;
    Paint mPaintBackground;
    /**
     * Fixed pixel bounds with a 40-pixel stroke; the ring does not scale to the view's size.
     */
    RectF mRectF = new RectF( 20, 20, 300, 300);
    int mnCurrentProgress = 0;
    public CustomProgressBar(Context context) {
        super(context);

        mPaintProgress = new Paint();
        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setStyle(Paint.Style.STROKE);
        mPaintProgress.setStrokeWidth(40);
        mPaintProgress.setStrokeCap(Paint.Cap.ROUND);
        mPaintProgress.setColor(Color.parseColor("#63e4ff"));

        mPaintBackground = new Paint();
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setStyle(Paint.Style.STROKE);
        mPaintBackground.setStrokeWidth(40);
        mPaintBackground.setStrokeCap(Paint.Cap.ROUND);
        mPaintBackground.setColor(Color.parseColor("#4b4b4b"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc (mRectF, 0, 360, false, mPaintBackground);
        // Integer arithmetic: 25 gives a 90-degree sweep, and 33 gives 118 degrees. The arc always
        // starts at 0 degrees, the right side of the circle, and setProgress does not clamp its
        // value.
        canvas.drawArc (mRectF, 0, 360*mnCurrentProgress/100, false, mPaintProgress);
        super.onDraw(canvas);
    }
    public void setProgress(int newProgress){
        mnCurrentProgress = newProgress;
        invalidate();
    }
}
