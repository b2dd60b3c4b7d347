// Stand-in for the vendor floating-action-button engine's FloatingActionButtonDrawable: the icon, scaled while pressed.
package com.huawei.hwfabengine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * The image of a floating action button. It draws the icon and plays the press animation of its
 * {@link FloatingActionButtonAnimatorItem}.
 */
public class FloatingActionButtonDrawable extends DrawableWrapper {
    private FloatingActionButtonAnimatorItem animatorItem;

    private ValueAnimator scaleAnimator;

    private float scale = 1f;

    private boolean isPressed = false;

    public FloatingActionButtonDrawable(Context context, Drawable icon) {
        super(icon);
    }

    public void setFloatingActionButtonAnimatorItem(FloatingActionButtonAnimatorItem animatorItem) {
        this.animatorItem = animatorItem;
        scale = animatorItem == null ? 1f : animatorItem.getBackgroundCurrentValue();
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean isChanged = super.onStateChange(state);
        boolean isNowPressed = false;
        for (int value : state) {
            if (value == android.R.attr.state_pressed) {
                isNowPressed = true;
            }
        }
        if (isNowPressed == isPressed || animatorItem == null) {
            return isChanged;
        }
        isPressed = isNowPressed;
        animateScale(isPressed ? animatorItem.getBackgroundToValue() : animatorItem.getBackgroundCurrentValue());
        Drawable icon = animatorItem.getIconDrawable(isPressed);
        if (icon != null) {
            Rect bounds = getBounds();
            setDrawable(icon);
            icon.setBounds(bounds);
            if (icon instanceof Animatable) {
                ((Animatable) icon).start();
            }
        }
        return true;
    }

    private void animateScale(float toScale) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        scaleAnimator = ValueAnimator.ofFloat(scale, toScale);
        scaleAnimator.setDuration(animatorItem.getDuration());
        if (animatorItem.getPathInterpolator() != null) {
            scaleAnimator.setInterpolator(animatorItem.getPathInterpolator());
        }
        scaleAnimator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        scaleAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saveCount = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
