/*
 * Scrolls its text from right to left for a set number of passes. startScrollShow only resets the
 * state; motion happens each time run executes, and run re-posts itself every STEP_MS milliseconds
 * until the passes are done. When scrolling stops, the listener gets false.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动公告: 文字从右向左滚动指定圈数
 */
public class MarqueeTextView extends TextView implements Runnable {
    private static final int STEP_MS = 20;
    private MarqueeScrollListener mListener;
    /**
     * Number of passes before stopping. A value of 0 or 1 stops after the first pass.
     */
    private int mCircleTimes = 1;
    private int mSpeed = 50;  // 像素/秒
    private int mCircle;
    /**
     * Distance travelled in the current pass, in pixels.
     */
    private float mOffset;
    private boolean mScrolling;

    public interface MarqueeScrollListener {
        void onScrollStatus(boolean isShow);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        mListener = listener;
    }

    public void setCircleTimes(int circleTimes) {
        mCircleTimes = circleTimes;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void startScrollShow() {
        mCircle = 0;
        mOffset = 0;
        mScrolling = true;
    }

    @Override
    public void run() {
        if (!mScrolling) {
            return;
        }
        // 偏移从0(文字在右边外)到 宽度+文字宽度(文字移出左边)
        mOffset += Math.max(1f, mSpeed * STEP_MS / 1000f);
        // One pass ends once the offset exceeds the view width plus the text width, which is when
        // the text has fully left on the left.
        if (mOffset > getWidth() + getPaint().measureText(getText().toString())) {
            mOffset = 0;
            // The pass is counted before the comparison, so with mCircleTimes 2 the scrolling
            // stops after the second pass.
            if (++mCircle >= mCircleTimes) {
                mScrolling = false;
                if (mListener != null) {
                    mListener.onScrollStatus(false);
                }
                return;
            }
        }
        // Offset 0 gives scrollX equal to minus the width, which puts the text just beyond the
        // right edge.
        scrollTo((int) mOffset - getWidth(), 0);
        // Removed before posting again so that only one pending step exists.
        removeCallbacks(this);
        postDelayed(this, STEP_MS);
    }
}
