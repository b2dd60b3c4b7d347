package com.huawei.transitionengine.node;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Optional;

/**
 * A shared element of an activity transition: the view it starts from and the view, group child
 * or id it ends at, with the creators that animate it.
 */
public class ShareAnimNode extends AnimNode<ShareAnimNode> {
    private View fromView;

    private View toView;

    private ViewGroup toGroupView;

    private int toGroupId = View.NO_ID;

    private int toGroupChildIndex = View.NO_ID;

    private int toId = View.NO_ID;

    public ShareAnimNode fromView(View fromView) {
        this.fromView = fromView;
        return this;
    }

    /**
     * The start view in the given activity, empty when none is set.
     */
    public Optional<View> getFromView(Activity activity) {
        return Optional.ofNullable(fromView);
    }

    public View toView() {
        return toView;
    }

    public ViewGroup toGroupView() {
        return toGroupView;
    }

    public int toGroupId() {
        return toGroupId;
    }

    public int toGroupChildIndex() {
        return toGroupChildIndex;
    }

    public int toId() {
        return toId;
    }
}
