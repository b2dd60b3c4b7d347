/*
 * Forwards the owner's start, resume, pause, stop and destroy events to one SubCardView, so the
 * card follows its host's lifecycle once this observer is added to that owner.
 */
package com.huawei.calendarsubscription.view.helper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.huawei.calendarsubscription.view.fastview.SubCardView;

/**
 * all sub card view lifecycle observer
 *
 */
public class SubCardViewLifecycleObserver implements LifecycleObserver {

    /**
     * Cleared on destroy; every handler checks it, so events arriving after destroy do nothing.
     */
    private SubCardView mSubCardView;

    public SubCardViewLifecycleObserver(SubCardView subCardView) {
        mSubCardView = subCardView;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        // Unregisters itself first so no further events arrive, then destroys the card and drops
        // the reference so the view can be released.
        owner.getLifecycle().removeObserver(this);
        if (mSubCardView != null) {
            mSubCardView.destroy();
            mSubCardView = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner owner) {
        if (mSubCardView != null) {
            mSubCardView.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner owner) {
        if (mSubCardView != null) {
            mSubCardView.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner owner) {
        if (mSubCardView != null) {
            mSubCardView.onStop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner owner) {
        if (mSubCardView != null) {
            mSubCardView.onStart();
        }
    }
}
