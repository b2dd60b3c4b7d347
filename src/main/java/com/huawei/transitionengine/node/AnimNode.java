package com.huawei.transitionengine.node;

import com.huawei.transitionengine.anim.AnimCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of views that a transition animates with the same creators.
 *
 * @param <T> the concrete node, returned by the setters so that calls can be chained
 */
public abstract class AnimNode<T extends AnimNode<T>> {
    /**
     * Overlay snapshots larger than this many pixels are drawn at a reduced resolution.
     */
    private static final int DEFAULT_IMAGE_VIEW_SIZE = 1920 * 1080;

    @SuppressWarnings("rawtypes")
    private final List<AnimCreator> animCreatorList = new ArrayList<>();

    private int imageViewSize = DEFAULT_IMAGE_VIEW_SIZE;

    public T addAnimCreator(AnimCreator<?> animCreator) {
        animCreatorList.add(animCreator);
        return self();
    }

    /**
     * Sets the largest overlay snapshot of this node's views, in pixels (width times height).
     */
    public T setImageViewSize(int imageViewSize) {
        this.imageViewSize = imageViewSize;
        return self();
    }

    @SuppressWarnings("rawtypes")
    public List<AnimCreator> getAnimCreatorList() {
        return animCreatorList;
    }

    public boolean isAnimEmpty() {
        return animCreatorList.isEmpty();
    }

    /**
     * The anim type bits of all creators together, with the snapshot size.
     */
    public AnimTypeInfo getAnimTypeInfo() {
        int animType = 0;
        for (AnimCreator<?> creator : getAnimCreatorList()) {
            animType |= creator.getAnimType();
        }
        return new AnimTypeInfo(animType, imageViewSize);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
