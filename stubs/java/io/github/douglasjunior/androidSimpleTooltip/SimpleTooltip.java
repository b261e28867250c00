// Stand-in for the SimpleTooltip library (io.github.douglasjunior.androidSimpleTooltip), written
// from the app's builder calls: the text in a PopupWindow above or below the anchor view.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder mBuilder;
    private PopupWindow mPopup;

    private SimpleTooltip(Builder builder) {
        mBuilder = builder;
    }

    /** Shows once the anchor is laid out; Gravity.TOP puts the tip above it, otherwise below. */
    public void show() {
        mBuilder.mAnchorView.post(new Runnable() {
            @Override
            public void run() {
                View anchor = mBuilder.mAnchorView;
                if (anchor.getWindowToken() == null) {
                    return;
                }
                float density = mBuilder.mContext.getResources().getDisplayMetrics().density;
                int padding = (int) (8 * density);
                // The tip is a plain text box with no arrow, whereas the library draws an arrow
                // pointing at the anchor by default.
                TextView textView = new TextView(mBuilder.mContext);
                textView.setText(mBuilder.mText);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(0xEE333333);
                textView.setPadding(padding, padding, padding, padding);
                textView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(),
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);

                mPopup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopup.setOutsideTouchable(mBuilder.mDismissOnOutsideTouch);
                if (mBuilder.mAnimated) {
                    mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
                }
                mPopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
                        boolean inside = event.getAction() == MotionEvent.ACTION_DOWN;
                        if ((outside && mBuilder.mDismissOnOutsideTouch) || (inside && mBuilder.mDismissOnInsideTouch)) {
                            mPopup.dismiss();
                        }
                        return outside || inside;
                    }
                });
                // Gravity.START, END and CENTER also end up below the anchor in this stub, whereas
                // the library places the tip beside or over the anchor for those.
                int yOffset = mBuilder.mGravity == Gravity.TOP
                        ? -(anchor.getHeight() + textView.getMeasuredHeight()) : 0;
                mPopup.showAsDropDown(anchor, 0, yOffset);
            }
        });
    }

    public static class Builder {

        private final Context mContext;
        private View mAnchorView;
        private CharSequence mText;
        private int mGravity = Gravity.BOTTOM;
        private boolean mAnimated;
        private boolean mDismissOnOutsideTouch = true;
        private boolean mDismissOnInsideTouch = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder anchorView(View anchorView) {
            mAnchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder gravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            mAnimated = animated;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            mDismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            mDismissOnInsideTouch = dismiss;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
