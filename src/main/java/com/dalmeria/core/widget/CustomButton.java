/*
 * Keeps both background colours and the corner settings in fields, and every setter rebuilds the
 * whole background from all of them, so setters can be called in any order. The background is a
 * state list of two solid shapes, picked by the pressed state. Corners are rounded only after
 * fillet has been turned on and radii have been given.
 */
package com.dalmeria.core.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A button drawn on a plain background colour that changes while pressed, with optional rounded
 * corners.
 */
public class CustomButton extends Button {

    /**
     * Both colours default to 0, which is fully transparent, until their setters run.
     */
    private int mBackColor;
    private int mBackColorSelected;
    private boolean mFillet;
    private float[] mCornerRadii;

    public CustomButton(Context context) {
        super(context);
    }

    public void setTextColori(int color) {
        setTextColor(color);
    }

    public void setFillet(boolean fillet) {
        mFillet = fillet;
        updateBackground();
    }

    /**
     * Eight values, an x and a y radius for each corner: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public void setCornerRadii(float[] radii) {
        mCornerRadii = radii;
        updateBackground();
    }

    public void setBackColor(int color) {
        mBackColor = color;
        updateBackground();
    }

    public void setBackColorSelected(int color) {
        mBackColorSelected = color;
        updateBackground();
    }

    private GradientDrawable createShape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Both conditions are needed: with fillet on but no radii, or with radii but fillet off,
        // the corners stay square.
        if (mFillet && mCornerRadii != null) {
            drawable.setCornerRadii(mCornerRadii);
        }
        return drawable;
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed entry must come first, because a StateListDrawable takes the first matching
        // entry and the empty state set below matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, createShape(mBackColorSelected));
        background.addState(new int[]{}, createShape(mBackColor));
        setBackground(background);
    }
}
