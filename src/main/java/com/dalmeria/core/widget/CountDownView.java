/*
 * A small round countdown badge: a TextView drawn over a light gray circle. It counts whole
 * seconds down from the index set in addLayout and then finishes the hosting activity, or finishes
 * it at once when tapped. The context must be an Activity, because both paths cast it. Ticking
 * only runs between the host's calls to onResume and onPause, and mIndex is kept across a pause,
 * so resuming carries on with the count.
 */
package com.dalmeria.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeria.core.utils.DisplayUtils;

public class CountDownView extends TextView implements Runnable {

    private Handler mHandler = new Handler();
    private int mIndex;
    private Paint mPaint;

    public CountDownView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(getResources().getColor(android.R.color.white));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending ticks are dropped first, so no later run calls finish a second time.
                mHandler.removeCallbacksAndMessages(null);
                ((Activity) getContext()).finish();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The radius is half the width, so the circle fills a square view such as the 35 by 35 dp
        // one made by addLayout. It is drawn before super.onDraw so the text sits on top.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    public final static CountDownView addLayout(Context context, ViewGroup vg) {
        CountDownView cdv = new CountDownView(context);
        cdv.mIndex = 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(context, 35), DisplayUtils.dip2px(context, 35));
        params.rightMargin = DisplayUtils.dip2px(context, 25);
        params.topMargin = DisplayUtils.dip2px(context, 25);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vg.addView(cdv, params);
        return cdv;
    }

    private void start(long dis) {
        if (mHandler != null)
            mHandler.postDelayed(this, dis);
    }

    public void onResume() {
        start(0);
    }

    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        // Starting from 3, the runs at 0, 1000, 2000 and 3000 ms show "3s", "2s", "1s" and "0s".
        // The run that shows "0s" finishes the activity.
        setText((mIndex) + "s");
        if (mIndex > 0) {
            start(1000);
            mIndex--;
        } else {
            ((Activity) getContext()).finish();
        }
    }
}
