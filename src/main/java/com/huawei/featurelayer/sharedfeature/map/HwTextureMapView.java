/*
 * A FrameLayout that hosts a map view supplied by a loaded feature. Each constructor loads the
 * feature and adds the View returned by the matching init overload as a child. The lifecycle
 * callbacks, getMap and one addView overload then forward to the feature, so the host must call
 * them from its own lifecycle. onDestroy also releases the feature through FeatureLoader. If
 * loading fails, the layout stays empty and every forwarded call only logs an error.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.featurelayer.featureframework.IFeature;

public class HwTextureMapView extends FrameLayout {
    private static final String TAG = "HwTextureMapView";

    /**
     * Set once in the constructor, where null means the feature could not be loaded; every method
     * checks it before use.
     */
    private ITextureMapView mTextureMapView;

    public HwTextureMapView(Context context) {
        super(context);
        mTextureMapView = getTextureMapView();
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, init first mTextureMapView is null");
            return;
        }

        // The feature's view is the child this constructor adds; when the load fails nothing is
        // added.
        addView(mTextureMapView.init());
    }

    public HwTextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureMapView = getTextureMapView();
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, init second mTextureMapView is null");
            return;
        }
        // The XML attributes go both to the FrameLayout superclass and to the feature's init
        // overload.
        addView(mTextureMapView.init(attrs));
    }

    public HwTextureMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextureMapView = getTextureMapView();
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, init third mTextureMapView is null");
            return;
        }
        addView(mTextureMapView.init(attrs, defStyle));
    }

    /**
     * Map interface.
     *
     * @return HwMap
     */
    public HwMap getMap() {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, getMap mTextureMapView is null");
            return null;
        }

        return mTextureMapView.getMap();
    }

    /**
     * set onCreate.
     *
     * @param savedInstanceState savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, onCreate mTextureMapView is null");
            return;
        }

        mTextureMapView.onCreate(savedInstanceState);
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, onCreate mTextureMapView is null");
            return;
        }

        mTextureMapView.onCreate(context, savedInstanceState);
    }

    /**
     * set onResume.
     */
    public void onResume() {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, onResume mTextureMapView is null");
            return;
        }

        mTextureMapView.onResume();
    }

    /**
     * set onPause.
     */
    public void onPause() {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, onPause mTextureMapView is null");
            return;
        }

        mTextureMapView.onPause();
    }

    /**
     * set onLowMemory.
     */
    public void onLowMemory() {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, onLowMemory mTextureMapView is null");
            return;
        }

        mTextureMapView.onLowMemory();
    }

    /**
     * Pass the summary of the state executed by the interface.
     *
     * @param bundle bundle to save the state into
     */
    public final void onSaveInstanceState(Bundle bundle) {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, onSaveInstanceState mTextureMapView is null");
            return;
        }

        mTextureMapView.onSaveInstanceState(bundle);
    }

    /**
     * set onDestroy.
     */
    public void onDestroy() {
        // Release happens before the null check and before onDestroy is forwarded, so the feature
        // is released first and only then told to destroy.
        if (mTextureMapView instanceof IFeature) {
            FeatureLoader.releaseFeature((IFeature) mTextureMapView);
        }
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, onDestroy mTextureMapView is null");
            return;
        }

        mTextureMapView.onDestroy();
    }

    /**
     * This overload sends the child to the feature instead of this FrameLayout. It is chosen only
     * when the params are statically FrameLayout.LayoutParams; other addView calls, including the
     * one in the constructors, still add to the FrameLayout itself.
     */
    public void addView(View child, FrameLayout.LayoutParams params) {
        if (mTextureMapView == null) {
            HwLog.e(TAG, "error, addView mTextureMapView is null");
            return;
        }

        mTextureMapView.addView(child, params);
    }

    private ITextureMapView getTextureMapView() {
        // The feature is loaded by the map package name and the interface's canonical name. Any
        // result that does not implement ITextureMapView, null included, yields null.
        IFeature feature = FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map",
                ITextureMapView.class.getCanonicalName());
        if (feature instanceof ITextureMapView) {
            return (ITextureMapView) feature;
        }
        return null;
    }
}
