/*
 * Declares a map view whose three init forms mirror the View constructor arguments and return the
 * View to place in a layout; getMap returns its HwMap, and the on-methods match Activity lifecycle
 * callbacks by name and argument.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The map view behind {@link HwTextureMapView}, provided by the map feature.
 */
public interface ITextureMapView {
    View init();

    View init(AttributeSet attrs);

    View init(AttributeSet attrs, int defStyle);

    HwMap getMap();

    void onCreate(Bundle savedInstanceState);

    void onCreate(Context context, Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onLowMemory();

    void onSaveInstanceState(Bundle bundle);

    void onDestroy();

    void addView(View child, FrameLayout.LayoutParams params);
}
