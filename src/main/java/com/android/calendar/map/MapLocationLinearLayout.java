/*
 * Watches vertical drags before the child views get them. When a drag passes the touch slop in the
 * direction that fits the current mode, it asks MapViewWrapper to start its animation and takes
 * the gesture from the children. The mode is only stored here: this class never changes mMode
 * itself, so callers must keep it in step through setMode. With no wrapper set, every gesture goes
 * to the default handling.
 */
package com.android.calendar.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.calendar.map.gaode.MapViewWrapper;

/**
 * The list of nearby places under the map. A swipe up over it expands the list over the map, a
 * swipe down while the list is at its top collapses it again; MapViewWrapper runs the animation.
 */
public class MapLocationLinearLayout extends LinearLayout {
    /**
     * How far in pixels a finger must move before the drag counts as a swipe, scaled for the
     * screen density.
     */
    private final int mTouchSlop;

    private ListView mMapList;

    private MapViewWrapper mMapViewWrapper;

    private int mMode = MapViewWrapper.MAP_LOCATION_LIST_LESS_MODE;

    private float mDownY;

    public MapLocationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMapList(ListView mapList) {
        mMapList = mapList;
    }

    public void setMapViewWrapper(MapViewWrapper mapViewWrapper) {
        mMapViewWrapper = mapViewWrapper;
    }

    /**
     * @return MapViewWrapper.MAP_LOCATION_LIST_MORE_MODE when expanded, else MAP_LOCATION_LIST_LESS_MODE
     */
    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMapViewWrapper == null) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the reference that each later move is measured from.
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - mDownY;
                // With no list set, the list counts as being at its top, so a downward swipe in
                // the expanded mode still starts the animation.
                boolean isListAtTop = mMapList == null || !mMapList.canScrollVertically(-1);
                // Example with a slop of 8: dragging from y=300 to y=290 gives a distance of -10,
                // which is below -8, so in the collapsed mode the animation starts. The same drag
                // while expanded is left to the children.
                if ((distance < -mTouchSlop && mMode == MapViewWrapper.MAP_LOCATION_LIST_LESS_MODE)
                        || (distance > mTouchSlop && mMode == MapViewWrapper.MAP_LOCATION_LIST_MORE_MODE
                        && isListAtTop)) {
                    mMapViewWrapper.startMapAnimation();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
