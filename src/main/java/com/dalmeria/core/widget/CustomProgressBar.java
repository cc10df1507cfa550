/*
 * A horizontal progress bar drawn as two rounded rectangles: a light gray track across the whole
 * view and a red bar whose width is the progress percentage of the view width. setProgress and
 * onSizeChanged both recompute the bar rectangle from mCurrentProgress. A value set before layout,
 * while the width is still 0, is therefore applied once the size is known.
 */
package com.dalmeria.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CustomProgressBar extends View {

    private Paint mProgressPaint;
    private Paint mBackgroundPaint;
    private float mCurrentProgress = 0;
    private int mWidth;
    private int mHeight;
    private float mRadius = 0;
    private RectF mBgRectF = new RectF();
    private RectF mProgressRectF = new RectF();

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    private void init(){
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#EA4C43"));

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackgroundPaint.setColor(Color.parseColor("#EFEFEF"));
    }


    public void setProgress(int value){
        // Equal values skip the recompute and the redraw.
        if(mCurrentProgress == value){
            return;
        }
        mCurrentProgress = value;
        this.mProgressRectF.left = 0;
        this.mProgressRectF.top = 0;
        // With a width of 400 px, progress 25 gives right = 25 / 100 * 400 = 100 px. The value is
        // not clamped: 150 would give 600 px, and a negative value puts the right edge left of 0.
        this.mProgressRectF.right = mCurrentProgress * 1.0f / 100 * mWidth;
        this.mProgressRectF.bottom = mHeight;

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mHeight = getHeight();
        // A corner radius of half the height makes both ends fully round.
        mRadius = h / 2.0f;

        this.mBgRectF.left = 0;
        this.mBgRectF.right = mBgRectF.left + getMeasuredWidth();
        this.mBgRectF.top = 0;
        this.mBgRectF.bottom = mBgRectF.top + getMeasuredHeight();
        this.mProgressRectF.left = 0;
        this.mProgressRectF.top = 0;
        this.mProgressRectF.right = mCurrentProgress * 1.0f / 100 * mWidth;
        this.mProgressRectF.bottom = mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is drawn first and then the bar, so the bar covers it.
        drawBackground(canvas);
        drawForeground(canvas);
    }

    protected void drawForeground(Canvas canvas) {
        canvas.drawRoundRect(mProgressRectF, mRadius, mRadius, mProgressPaint);
    }

    protected void drawBackground(Canvas canvas) {
        canvas.drawRoundRect(mBgRectF, mRadius, mRadius, mBackgroundPaint);
    }


}
