/*
 * A two-button confirm dialog built entirely in code. The Builder gathers text, colors and click
 * listeners, build copies them into the dialog, and the views are only created in onCreate. The
 * layout is a white rounded card 300 dp wide holding a title, a content text and a row of two
 * equal-width buttons, with cancel added first and then sure. Each button dismisses the dialog
 * before it calls its listener.
 */
package com.dalmeria.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeria.core.utils.DisplayUtils;

public class CustomDialog extends AlertDialog {
    private TextView mTitleTV;
    private TextView mContentTV;
    private CustomButton mCancelBtn;
    private CustomButton mSureBtn;
    private String mTitle;
    private String mContent;
    private String mCancelBtnText;
    private String mSureBtnText;
    /**
     * Text colors stay 0 when the builder never sets them, and 0 as an ARGB int is fully
     * transparent.
     */
    int mCancelBtnTextColor;
    int mSureBtnTextColor;

    private GradientDrawable mGradientDrawable;
    /**
     * Listeners for the two buttons. They are read at click time, so the setters below take effect
     * even after the dialog is built.
     */
    private View.OnClickListener mOnCancelListener;
    private View.OnClickListener mOnSureListener;


    /**
     * Copies values only; no views exist until onCreate runs.
     */
    public CustomDialog(Builder builder) {
        super(builder.mContext);
        mTitle = builder.mTitle;
        mContent = builder.mContent;
        mCancelBtnText = builder.mCancelBtnText;
        mSureBtnText = builder.mSureBtnText;
        mCancelBtnTextColor = builder.mCancelBtnTextColor;
        mSureBtnTextColor = builder.mSureBtnTextColor;
        mOnSureListener = builder.mOnSureListener;
        mOnCancelListener = builder.mOnCancelListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Widgets are built here rather than in the constructor, so they are made once, when the
        // dialog is first created.
        initView(getContext());
    }

    private void initView(Context context) {

        mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        mGradientDrawable.setCornerRadius(DisplayUtils.dip2px(context, 13.0f));

        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setOrientation(LinearLayout.VERTICAL);
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backLayout.setBackground(mGradientDrawable);
        } else {
            backLayout.setBackgroundDrawable(mGradientDrawable);
        }

        // The content view gets a fixed 300 dp width, and its height wraps its children.
        setContentView(backLayout, new FrameLayout.LayoutParams(DisplayUtils.dip2px(context, 300.0f), FrameLayout.LayoutParams.WRAP_CONTENT));

        mTitleTV = new TextView(context);
        mTitleTV.setTextSize(16);
        mTitleTV.setTextColor(Color.parseColor("#333333"));
        mTitleTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        params2.topMargin = DisplayUtils.dip2px(context, 20.0f);
        backLayout.addView(mTitleTV, params2);
        mTitleTV.setText(mTitle);

        mContentTV = new TextView(context);
        mContentTV.setTextSize(14);
        mContentTV.setTextColor(Color.parseColor("#333333"));
        mContentTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        params1.topMargin = DisplayUtils.dip2px(context, 20.0f);
        params1.leftMargin = DisplayUtils.dip2px(context, 18.0f);
        params1.rightMargin = DisplayUtils.dip2px(context, 18.0f);
        backLayout.addView(mContentTV, params1);
        mContentTV.setText(mContent);


        // The buttons below each have a width of 0 and a weight of 1.0, so this row is split
        // evenly between them.
        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_params.topMargin = DisplayUtils.dip2px(context, 20.0f);
        backLayout.addView(btnLayout, layout_params);

        mCancelBtn = new CustomButton(context);
        mCancelBtn.setTextSize(15);
        mCancelBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mCancelBtn.setTextColor(mCancelBtnTextColor);
        mCancelBtn.setGravity(Gravity.CENTER);

        mCancelBtn.setTextColori(mCancelBtnTextColor);
        mCancelBtn.setFillet(true);
        // Both buttons use an 11 dp corner radius. The cancel array sets it only in the last pair
        // of values and the sure array only in the third pair, so the two mirror each other across
        // the row. The card itself is rounded at 13 dp.
        float rids = DisplayUtils.dip2px(context, 11f);
        mCancelBtn.setCornerRadii(new float[]{0,0,0,0,0,0,rids,rids});
        // Transparent normally, with a faint translucent black as the selected color.
        mCancelBtn.setBackColor(Color.parseColor("#00000000"));
        mCancelBtn.setBackColorSelected(Color.parseColor("#0F000000"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(context, 48.0f), 1.0f);
        layoutParams.gravity = Gravity.CENTER;
        btnLayout.addView(mCancelBtn, layoutParams);
        mCancelBtn.setText(mCancelBtnText);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the View passed on is the
                // button that was clicked.
                dismiss();
                if (null != mOnCancelListener)
                    mOnCancelListener.onClick(v);

            }
        });

        mSureBtn = new CustomButton(context);
        mSureBtn.setTextSize(15);
        mSureBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mSureBtn.setTextColor(mSureBtnTextColor);
        mSureBtn.setGravity(Gravity.CENTER);

        mSureBtn.setTextColori(mSureBtnTextColor);
        mSureBtn.setFillet(true);
        mSureBtn.setCornerRadii(new float[]{0,0,0,0,rids,rids,0,0});
        mSureBtn.setBackColor(Color.parseColor("#00000000"));
        mSureBtn.setBackColorSelected(Color.parseColor("#0F000000"));

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(context, 48.0f), 1.0f);
        layoutParams2.gravity = Gravity.CENTER;
        btnLayout.addView(mSureBtn, layoutParams2);
        mSureBtn.setText(mSureBtnText);
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mOnSureListener)
                    mOnSureListener.onClick(v);
            }
        });


    }

    /**
     * This overload takes a View.OnClickListener and serves only the cancel button. It is separate
     * from Dialog's own setOnCancelListener, so cancelling with the back button does not call it.
     */
    public CustomDialog setOnCancelListener(View.OnClickListener listener){
        this.mOnCancelListener = listener;
        return this;
    }

    /**
     * Replaces any sure listener given to the Builder and returns the dialog for chaining.
     */
    public CustomDialog setOnSureListener(View.OnClickListener listener){
        this.mOnSureListener = listener;
        return this;
    }


    /**
     * Collects the dialog settings, and every setter returns the builder for chaining. build can
     * be called more than once, and each call makes a new dialog from the current values.
     */
    public static class Builder{
        public String mTitle;
        public String mContent;
        public String mCancelBtnText;
        public String mSureBtnText;
        int mCancelBtnTextColor;
        int mSureBtnTextColor;
        private View.OnClickListener mOnCancelListener;
        private View.OnClickListener mOnSureListener;

        /**
         * The context is passed to the AlertDialog constructor. It and the text fields are public,
         * so they can also be set directly.
         */
        public Context mContext;
        public Builder(Context context){
            this.mContext = context;
        }

        public Builder setTitle(String title){
            this.mTitle = title;
            return this;
        }
        public Builder setContent(String content){
            this.mContent = content;
            return this;
        }

        public Builder setCancelBtnText(String cancelBtn){
            this.mCancelBtnText = cancelBtn;
            return this;
        }


        public Builder setSureBtnText(String sureBtn){
            this.mSureBtnText = sureBtn;
            return this;
        }

        public Builder setCancelBtnTextColor(int color){
            this.mCancelBtnTextColor = color;
            return this;
        }

        public Builder setSureBtnTextColor(int color){
            this.mSureBtnTextColor = color;
            return this;
        }

        public Builder setOnCancelListener(View.OnClickListener listener){
            this.mOnCancelListener = listener;
            return this;
        }

        public Builder setOnSureListener(View.OnClickListener listener){
            this.mOnSureListener = listener;
            return this;
        }


        public CustomDialog build(){
            return new CustomDialog(this);
        }

    }


}
