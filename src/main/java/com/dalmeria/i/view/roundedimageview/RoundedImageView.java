package com.dalmeria.i.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {

    // x and y radius of each corner, indexed by Corner: top-left, top-right, bottom-right, bottom-left.
    private final float[] mRadii = new float[8];
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public void setCornerRadius(int corner, float radius) {
        mRadii[corner * 2] = radius;
        mRadii[corner * 2 + 1] = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
