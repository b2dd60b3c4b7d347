/*
 * Binds one fixed set of shared-element transition arguments so that each ShareAnimNode passed to
 * accept is forwarded to the adapter's onShareAnimNode together with them. Every field is set once
 * in the constructor and only read afterwards, so one consumer can be applied to many nodes, each
 * producing one adapter call with identical start and end values, views and rectangles.
 */
package com.huawei.transitionengine.transition;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.node.ShareAnimNode;

import java.util.List;
import java.util.function.Consumer;

public final class ActivityShareAnimConsumer implements Consumer<ShareAnimNode> {
    public final AnimValue startValue;
    public final AnimValue endValue;
    public final ViewGroup group;
    public final View startView;
    public final View endView;
    public final Rect startRect;
    public final Rect endRect;
    public final List views;
    public final ActivityTransition.ActivityShareTransitionAdapter adapter;

    public ActivityShareAnimConsumer(ActivityTransition.ActivityShareTransitionAdapter adapter,
                              AnimValue startValue, ViewGroup group,
                              View startView, Rect startRect, AnimValue endValue,
                              View endView, Rect endRect, List views) {
        this.adapter = adapter;
        this.startValue = startValue;
        this.group = group;
        this.startView = startView;
        this.startRect = startRect;
        this.endValue = endValue;
        this.endView = endView;
        this.endRect = endRect;
        this.views = views;
    }

    @Override
    public final void accept(ShareAnimNode node) {
        // The argument order must match the parameter list of onShareAnimNode, with the incoming
        // node appended last.
        adapter.onShareAnimNode(startValue, group, startView, startRect, endValue,
                endView, endRect, views, node);
    }
}
