package com.huawei.transitionengine.node;

/**
 * How the views of a node are drawn during a transition: the anim type bits of its creators and
 * the largest overlay snapshot, in pixels.
 */
public class AnimTypeInfo {
    private final int animType;

    private final int imageViewSize;

    public AnimTypeInfo(int animType, int imageViewSize) {
        this.animType = animType;
        this.imageViewSize = imageViewSize;
    }

    public int getAnimType() {
        return animType;
    }

    public int getImageViewSize() {
        return imageViewSize;
    }
}
