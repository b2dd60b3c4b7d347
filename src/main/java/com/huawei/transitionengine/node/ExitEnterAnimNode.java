package com.huawei.transitionengine.node;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.utils.Utils;

import java.util.Optional;

/**
 * The views that leave or enter the scene in a transition, given as a view or by id, with the
 * creators that animate them.
 */
public class ExitEnterAnimNode extends AnimNode<ExitEnterAnimNode> {
    private int id = View.NO_ID;

    private View view;

    private int groupId = View.NO_ID;

    private int groupChildIndex = View.NO_ID;

    public static ExitEnterAnimNode create() {
        return new ExitEnterAnimNode();
    }

    public ExitEnterAnimNode id(int id) {
        this.id = id;
        return this;
    }

    public int id() {
        return id;
    }

    /**
     * Sets the view directly; it is used in place of the id. Null clears it.
     */
    public ExitEnterAnimNode view(View view) {
        this.view = view;
        return this;
    }

    public View view() {
        return view;
    }

    public int groupId() {
        return groupId;
    }

    public int groupChildIndex() {
        return groupChildIndex;
    }

    public boolean isGroupValid() {
        return Utils.isIdValid(groupId);
    }

    public Optional<View> getGroupView(ViewGroup sceneRoot) {
        return Optional.ofNullable(sceneRoot.findViewById(groupId));
    }

    /**
     * True for the node's own view and for a view with the node's id.
     */
    public boolean isViewMatched(View target) {
        if (target == null) {
            return false;
        }
        return target == view || (Utils.isIdValid(id) && target.getId() == id);
    }
}
