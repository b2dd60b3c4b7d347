/*
 * Inflates a layout holding a BollView and turns horizontal drags on this frame into a
 * slide-to-dismiss gesture. Each touch event is first forwarded to the ball, then the signed drag
 * distance from the down point moves the ball through its X translation. On release, a distance of
 * at least a quarter of the cover width sends message 2 to the handler from setMainHandler and
 * hides the ball. A shorter release, or a cancel, snaps the ball back and restarts its animation
 * after 200 ms.
 */
package com.huawei.calendar.fullscreenalert;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.calendar.Log;
import com.huawei.calendar.R;

/**
 * 滑动解屏控件
 *
 */

public class BallFrameView extends FrameLayout {
    private static final String TAG = BallFrameView.class.getSimpleName();
    private static final long TIME_DELAY = 200;
    private static final float M_WSCALE = 0.25f;
    private float mStartX = 0;
    private int mOffsetX = 0;
    /**
     * Kept as a quarter of the given width, so the default finish distance is 1080 * 0.25 = 270
     * pixels.
     */
    private int mAnimationWidth = 1080;
    private BollView mBooView = null;
    /**
     * Receives message 2 when a slide completes; while it is null, ACTION_UP does nothing and the
     * ball stays where it was dragged.
     */
    private Handler mMainHandler;

    public BallFrameView(Context context) {
        this(context, null);
    }

    public BallFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.boll_animation, this, true);
        mBooView = (BollView) view.findViewById(R.id.boll_ani);
        // Replaces the raw width with the finish distance, 270 until setCoverViewWidth supplies
        // the real width.
        mAnimationWidth = (int) (mAnimationWidth * M_WSCALE);
    }

    public void startTextViewAnimal() {
        if (mBooView != null) {
            Log.info(TAG, "startTextViewAnimal");
            mBooView.startAnim();
        }
    }

    public void stopTextViewAnimal() {
        if (mBooView != null) {
            Log.info(TAG, "stopTextViewAnimal");
            mBooView.endAnim();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Screen coordinates, so the offset does not depend on where this frame sits.
        float px = event.getRawX();
        if (mBooView != null) {
            // The ball sees every action before this frame applies its own translation.
            mBooView.handleTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = px;
                // Idle animation stays off while dragging; only a short release or a cancel restarts it.
                stopTextViewAnimal();
                break;
            case MotionEvent.ACTION_MOVE:
                // Signed offset: a press at 100 that moves to 400 shifts the ball 300 pixels
                // right, and a leftward drag gives a negative shift.
                mOffsetX = (int) (px - mStartX);
                if (mBooView != null) {
                    updateStart(mOffsetX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mBooView != null && mMainHandler != null) {
                    handleUpEvent(px);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.info(TAG, "receiver touch event = ACTION_CANCEL");
                if (mBooView != null) {
                    updateStart(0);
                    restoreAnimal();
                }
                break;
            default:
                break;
        }
        // Returning true for every action, including down, keeps the later move and up events
        // coming to this view.
        return true;
    }

    /**
     * 抬起处理
     */
    private void handleUpEvent(float px) {
        mOffsetX = (int) (px - mStartX);
        // Either direction counts; with the 270 default, a release 300 pixels left of the press
        // finishes, while 200 pixels snaps back.
        if (Math.abs(mOffsetX) >= mAnimationWidth) {
            // message 2: slide finished
            mMainHandler.obtainMessage(2)
                    .sendToTarget();
            mBooView.setVisibility(View.INVISIBLE);
        } else {
            Log.info(TAG, "the distance of moving is too short");
            updateStart(0);
            restoreAnimal();
        }
    }

    /**
     * 恢复动画
     *
     */
    private void restoreAnimal() {
        Log.info(TAG, "restoreAnimal");
        // The idle animation resumes only after the ball is back at its start.
        postDelayed(() -> startTextViewAnimal(),
            TIME_DELAY);
    }

    private void updateStart(int x) {
        mBooView.setTranslationX(x);
    }

    /**
     * 设置滑动条宽度
     */
    void setCoverViewWidth(int width) {
        // For example, a width of 720 gives a finish distance of 180 pixels.
        mAnimationWidth = width;
        mAnimationWidth = (int) (mAnimationWidth * M_WSCALE);
    }

    void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }
}
