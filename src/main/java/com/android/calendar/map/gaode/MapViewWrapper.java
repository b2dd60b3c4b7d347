/*
 * Hosts a map view above a sliding list of nearby locations and keeps the map's markers and the
 * list container's position in step. After inflation, onFinishInflate looks up the child views and
 * picks the animation distances. The host then calls onCreate with the saved state to create the
 * map and its center marker, and calls setMapViewWrapperHeight to size the map frame and the list
 * container's top padding. startMapAnimation moves the list container, the map frame and the
 * location button together, then records the new list mode. The marker options, the marker
 * references and mMapFlags are shared state: invalidate rebuilds the map overlays from them.
 */
package com.android.calendar.map.gaode;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.map.MapLocationLinearLayout;
import com.android.calendar.util.AnimUtils;
import com.android.calendar.util.MapUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.featurelayer.sharedfeature.map.HwMap;
import com.huawei.featurelayer.sharedfeature.map.HwTextureMapView;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.model.HwMarker;
import com.huawei.featurelayer.sharedfeature.map.model.HwMarkerOptions;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

/**
 * Relies on the layout it inflates from to contain the map, list, scrollbar, text and button
 * children looked up in onFinishInflate.
 */
public class MapViewWrapper extends RelativeLayout {
    private static final String TAG = "MapViewWrapper";

    public static final int FLAG_SHOW_POSITION_TAG = 256;
    private static final int FLAG_SHOW_LOCATION_TOOL = 4096;
    private static final int DEFAULT_FLAGS = FLAG_SHOW_LOCATION_TOOL;
    private static final int FLAG_SHOW_MASK = 286331153;
    /**
     * Duration in milliseconds shared by all three animators that startMapAnimation starts
     * together.
     */
    private static final int ANIMATION_TIME = 300;
    private static final int FLAG_SHOW_CURRENT_LOCATION = 4096;
    private static final int LIST_ANIMATION_LENGTH = 350;
    private static final int LOCATION_ANIMATION_LENGTH = -230;
    /**
     * Values kept by MapLocationLinearLayout: MORE means the list has been slid up over the map,
     * and LESS means it sits just below the full map height.
     */
    public static final int MAP_LOCATION_LIST_MORE_MODE = 2;
    public static final int MAP_LOCATION_LIST_LESS_MODE = 3;
    private static final int MAP_ANIMATION_LENGTH = 200;
    private static final int PC_LIST_ANIMATION_LENGTH = 250;
    private static final int PC_LOCATION_ANIMATION_LENGTH = -130;
    private static final int PC_MAP_ANIMATION_LENGTH = 100;

    private MapLocationLinearLayout mLocationContainer;
    private TextView mCurrentLocationTitle;
    private TextView mCurrentLocationSummary;
    private View mCurrentLocationContainer;

    private View mNearbyLocationContainer;
    private ListView mMapNearbyLocationList;
    private HwScrollbarView mListHwScrollbarView;
    /**
     * Bit flags read by invalidate to decide which overlays to redraw; addMapShowingFlags only
     * ever adds bits.
     */
    private int mMapFlags = DEFAULT_FLAGS;
    private HwMap mMap = null;
    private HwTextureMapView mMapView = null;

    /**
     * Landscape map height in pixels, filled in by setMapLandHeight before setViewPaddingTop reads
     * it.
     */
    private int mMapLandHeight;

    /**
     * Drives the list container's top padding from the animated value, so the list slides by
     * changing padding rather than by moving the view.
     */
    private final AnimatorUpdateListener mAnimatorUpdateListener = new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation.getAnimatedValue() instanceof Integer) {
                int value = (Integer) animation.getAnimatedValue();
                if (mLocationContainer != null) {
                    mLocationContainer.setPadding(0, value, 0, 0);
                }
            }
        }
    };

    private HwMarkerOptions mMarkerOptions = null;
    private HwMarkerOptions mCurrentLocationMarkerOptions = null;
    private HwMarker mLocaleMarker = null;
    private HwMarker mMapCenterMarker = null;

    private ImageButton mLocationButton = null;
    /**
     * Moves the location button vertically by translation, so its layout position stays fixed
     * while it follows the map.
     */
    private final AnimatorUpdateListener mLocationAnimatorListener = new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation.getAnimatedValue() instanceof Integer) {
                int value = (Integer) animation.getAnimatedValue();
                if (mLocationButton != null) {
                    mLocationButton.setTranslationY(value);
                }
            }
        }
    };
    /**
     * Starts at (0, 0) and is used by onCreate, so a setMarkerPosition call made before onCreate
     * decides where the first center marker appears.
     */
    private HwLatLng mMarkerPosition = new HwLatLng(0, 0);
    /**
     * Set when the list animator starts and cleared when it ends; it blocks a second
     * startMapAnimation while one is running.
     */
    private boolean mIsAnimating = false;
    private int mListAnimationLength = LIST_ANIMATION_LENGTH;
    private int mMapAnimationLength = MAP_ANIMATION_LENGTH;
    /**
     * Overwritten in onFinishInflate as list length minus map length, which gives 350 - 200 = 150
     * normally and 250 - 100 = 150 on a PC screen.
     */
    private int mLocationAnimationLength = 150;
    /**
     * Chooses between moving existing markers in place and rebuilding them through the map.
     */
    private boolean mIsMarkerCanSetPosition = false;

    public MapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        if (context == null) {
            Log.warning(TAG, "onFinishInflate, context is null.");
            return;
        }
        mMapView = (HwTextureMapView) findViewById(R.id.map);

        mLocationContainer = (MapLocationLinearLayout) findViewById(R.id.location_container);
        // Gives the container a back reference to this view and the list it manages, so it can
        // work with the list and its mode.
        mLocationContainer.setMapViewWrapper(this);
        mCurrentLocationContainer = findViewById(R.id.current_location_container);
        mNearbyLocationContainer = findViewById(R.id.nearby_location_container);

        mCurrentLocationTitle = (TextView) findViewById(R.id.address_title);
        mCurrentLocationSummary = (TextView) findViewById(R.id.address_summary);

        mMapNearbyLocationList = (ListView) findViewById(R.id.map_nearby_location_list);

        mListHwScrollbarView = (HwScrollbarView) findViewById(R.id.map_scrollbar);
        HwScrollbarHelper.bindListView(mMapNearbyLocationList, mListHwScrollbarView);
        mLocationContainer.setMapList(mMapNearbyLocationList);

        mLocationButton = findViewById(R.id.location_button);

        // PC场景动画适配变量初始化
        mListAnimationLength = CalendarApplication.isInPCScreen(context) ? PC_LIST_ANIMATION_LENGTH : LIST_ANIMATION_LENGTH;
        mMapAnimationLength = CalendarApplication.isInPCScreen(context) ? PC_MAP_ANIMATION_LENGTH : MAP_ANIMATION_LENGTH;
        // The button moves by the part of the list slide the map frame does not cover, so the two
        // animations stay aligned.
        mLocationAnimationLength = mListAnimationLength - mMapAnimationLength;
    }

    /**
     * Must run after onFinishInflate. It sets the map frame height from orientation and window
     * mode, then puts the list container's top edge at that height, or higher by the list length
     * in MORE mode.
     */
    public void setMapViewWrapperHeight(boolean isLandScreen, Activity activity) {
        setMapLandHeight(activity);
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.map_frame_layout);
        ViewGroup.LayoutParams parm = frameLayout.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            parm.height = mMapLandHeight;
            setViewPaddingTop(true, isLandScreen, activity);
        } else {
            if (MultiWindowUtil.isInMultiWindowOrSplit(activity)) {
                parm.height = getResources().getDimensionPixelSize(R.dimen.location_map_height_in_multi_window);
            } else {
                parm.height = getResources().getDimensionPixelSize(R.dimen.location_map_height);
            }
            setViewPaddingTop(false, isLandScreen, activity);
        }
        frameLayout.setLayoutParams(parm);
    }

    /**
     * Multi-window takes priority over big mode when choosing the landscape height.
     */
    private void setMapLandHeight(Activity activity) {
        if (MultiWindowUtil.isInMultiWindowOrSplit(activity)) {
            mMapLandHeight = getResources().getDimensionPixelSize(R.dimen.location_map_height_land_in_multi_window);
        } else if (Utils.isBigMode()) {
            mMapLandHeight = getResources().getDimensionPixelSize(R.dimen.location_map_height_land_in_big);
        } else {
            mMapLandHeight = getResources().getDimensionPixelSize(R.dimen.location_map_height_land);
        }
    }

    /**
     * Example: portrait, not multi-window, map height H, MORE mode on a phone, gives top padding H
     * - 350; LESS mode gives exactly H. startMapAnimation later compares this padding with the
     * frame height.
     */
    private void setViewPaddingTop(boolean isLand, boolean isLandScreen, Activity activity) {
        int heightPortNormal;
        if (MultiWindowUtil.isInMultiWindowOrSplit(activity)) {
            heightPortNormal = getResources().getDimensionPixelSize(R.dimen.location_map_height_in_multi_window);
        } else {
            heightPortNormal = getResources().getDimensionPixelSize(R.dimen.location_map_height);
        }
        // Keeping the current mode means a rotation or resize keeps the list expanded or collapsed
        // as it was.
        int mode = mLocationContainer.getMode();
        if (isLand) {
            if (mode == MAP_LOCATION_LIST_MORE_MODE) {
                mLocationContainer.setPadding(0, mMapLandHeight - mListAnimationLength, 0, 0);
            } else {
                mLocationContainer.setPadding(0, mMapLandHeight, 0, 0);
            }
        } else {
            if (mode == MAP_LOCATION_LIST_MORE_MODE) {
                mLocationContainer.setPadding(0, heightPortNormal - mListAnimationLength, 0, 0);
            } else {
                mLocationContainer.setPadding(0, heightPortNormal, 0, 0);
            }
        }
    }

    /**
     * Toggles between LESS and MORE. From LESS the list slides up by mListAnimationLength while
     * the map frame and button shift up. From MORE all three return to their rest positions.
     */
    public void startMapAnimation() {
        if (mIsAnimating) {
            Log.warning(TAG, "view is animating ");
            return;
        }
        RelativeLayout mapFrameLayout = (RelativeLayout) findViewById(R.id.map_frame_layout);

        ValueAnimator downValueAnimator = getDownAnimator();
        downValueAnimator.addUpdateListener(mAnimatorUpdateListener);

        // The map frame moves through its top margin, from 0 to -200 on a phone or -100 on a PC
        // screen.
        ValueAnimator downValueMapAnimator = ValueAnimator.ofInt(0, -(mMapAnimationLength));
        downValueMapAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mapFrameLayout.setLayoutParams(getLayoutParams(mapFrameLayout, animation));
            }
        });

        // The location button goes from 0 to -150 translation.
        ValueAnimator locationValueAnimator = ValueAnimator.ofInt(0, -(mLocationAnimationLength));
        locationValueAnimator.addUpdateListener(mLocationAnimatorListener);

        // When padding equals the frame height the list is collapsed, so the up-sliding animators
        // built above are kept. Otherwise they are replaced with reversed ones that run back to
        // the rest values.
        if (mLocationContainer.getPaddingTop() != mapFrameLayout.getHeight()) {
            downValueAnimator = getUpAnimator();
            downValueAnimator.addUpdateListener(mAnimatorUpdateListener);
            downValueMapAnimator = ValueAnimator.ofInt(-(mMapAnimationLength), 0);
            downValueMapAnimator.addUpdateListener(new AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    mapFrameLayout.setLayoutParams(getLayoutParams(mapFrameLayout, animation));
                }
            });
            locationValueAnimator = ValueAnimator.ofInt(-(mLocationAnimationLength), 0);
            locationValueAnimator.addUpdateListener(mLocationAnimatorListener);
        }

        downValueAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
                // Don't need the implement.
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mIsAnimating = false;
                // Mode is worked out from the final padding: after sliding back, padding equals
                // the frame height again, giving LESS, and anything else gives MORE.
                mLocationContainer.setMode(getLocationContainerMode(mapFrameLayout.getHeight()));
                CalendarReporter.reportNearbyLocationScroll();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Don't need the implement.
            }
        });

        // The end listener is on the list animator only, so mIsAnimating and the mode follow that
        // animator.
        setAnimatorParameters(downValueAnimator, downValueMapAnimator, locationValueAnimator);
    }

    /**
     * Although named down, the padding shrinks from P to P - mListAnimationLength, which moves the
     * list upward on screen.
     */
    private ValueAnimator getDownAnimator() {
        return ValueAnimator.ofInt(mLocationContainer.getPaddingTop(),
                mLocationContainer.getPaddingTop() - (mListAnimationLength));
    }

    /**
     * Returns padding from P to P + mListAnimationLength; starting from H - 350 on a phone, it
     * ends at H.
     */
    private ValueAnimator getUpAnimator() {
        return ValueAnimator.ofInt(mLocationContainer.getPaddingTop(),
                mLocationContainer.getPaddingTop() + (mListAnimationLength));
    }

    /**
     * New params keep only the source width and height, so the topMargin set here is the one
     * margin carried into each frame.
     */
    private FrameLayout.LayoutParams getLayoutParams(RelativeLayout parentLayout,
            ValueAnimator animation) {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(parentLayout.getLayoutParams());
        if (animation.getAnimatedValue() instanceof Integer) {
            layoutParam.topMargin = (Integer) (animation.getAnimatedValue());
        }
        return layoutParam;
    }

    /**
     * With no container it falls back to LESS.
     */
    private int getLocationContainerMode(int height) {
        if (mLocationContainer == null) {
            return MAP_LOCATION_LIST_LESS_MODE;
        }
        return mLocationContainer.getPaddingTop() == height ? MAP_LOCATION_LIST_LESS_MODE
                        : MAP_LOCATION_LIST_MORE_MODE;
    }

    /**
     * Starts the three animators back to back with the same duration, so they run side by side.
     */
    private void setAnimatorParameters(ValueAnimator downValueAnimator,
            ValueAnimator downValueMapAnimator, ValueAnimator locationValueAnimator) {
        downValueAnimator.setDuration(ANIMATION_TIME);
        downValueAnimator.start();

        downValueMapAnimator.setDuration(ANIMATION_TIME);
        downValueMapAnimator.start();

        locationValueAnimator.setDuration(ANIMATION_TIME);
        locationValueAnimator.start();

        Context context = getContext();
        if (context == null) {
            Log.warning(TAG, "setAnimatorParameters, context is null.");
            return;
        }
        downValueAnimator.setInterpolator(AnimUtils.getInterpolator20And90(context));
        downValueMapAnimator.setInterpolator(AnimUtils.getInterpolator20And90(context));
        locationValueAnimator.setInterpolator(AnimUtils.getInterpolator20And90(context));
    }

    /**
     * Must follow onFinishInflate, since it needs mMapView. It forwards the saved state to the map
     * view, then creates the center marker and turns off most built-in map controls.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mMapView == null) {
            Log.warning(TAG, "onCreate, mMapView is null.");
            return;
        }
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        if (mMap == null) {
            Log.warning(TAG, "onCreate, mMap is null.");
            return;
        }
        mMarkerOptions = new HwMarkerOptions();
        Bitmap bd =
                MapUtils.drawableToBitmap(getContext().getDrawable(
                        R.drawable.ic_calendar_new_location_checked));
        // Uses the stored position, so an earlier setMarkerPosition call is honored here.
        mMarkerOptions.position(mMarkerPosition);
        mMarkerOptions.icon(bd);
        mMapCenterMarker = mMap.addMarker(mMarkerOptions);
        // Read once here; setMarkerPosition and showingCurrentLocation branch on it afterwards.
        mIsMarkerCanSetPosition = Utils.isMarkerCanSetPosition();

        mMap.setMyLocationEnabled(false);
        mMap.setRotateGesturesEnabled(false);
        mMap.setScaleControlsEnabled(false);
        // Zoom gestures stay on while rotation, scale, zoom buttons and the built-in location
        // display are off, leaving mLocationButton as this view's own location control.
        mMap.setZoomGesturesEnabled(true);
        mMap.setZoomControlsEnabled(false);
        mMap.setMyLocationButtonEnabled(false);
    }

    /**
     * Always stores the position. If markers can be moved, the live marker is moved. Otherwise
     * only the options change and invalidate rebuilds the map overlays from them.
     */
    public void setMarkerPosition(double latitude, double longitude) {
        HwLatLng latLng = new HwLatLng(latitude, longitude);
        mMarkerPosition = latLng;
        // set position
        if (mMapCenterMarker != null && mIsMarkerCanSetPosition) {
            mMapCenterMarker.setPosition(latLng);
            mMarkerOptions.position(latLng);
        } else {
            if (mMarkerOptions != null) {
                mMarkerOptions.position(latLng);
            }
            invalidate();
        }
    }

    /**
     * Bits outside FLAG_SHOW_MASK are dropped before they are merged in.
     */
    public void addMapShowingFlags(int flags) {
        mMapFlags |= (FLAG_SHOW_MASK & flags);
    }

    /**
     * Clearing the map removes every marker, so markers are re-added from their stored options
     * according to mMapFlags; the button visibility is refreshed from the same flags.
     */
    @Override
    public void invalidate() {
        if (mMap != null) {
            mMap.clear();
            if ((mMapFlags & FLAG_SHOW_LOCATION_TOOL) == FLAG_SHOW_LOCATION_TOOL) {
                mLocationButton.setVisibility(View.VISIBLE);
            } else {
                mLocationButton.setVisibility(View.GONE);
            }
            // The current-location marker can be re-added only after showingCurrentLocation has
            // created its options.
            if ((mMapFlags & FLAG_SHOW_CURRENT_LOCATION) == FLAG_SHOW_CURRENT_LOCATION
                    && mCurrentLocationMarkerOptions != null) {
                mLocaleMarker = mMap.addMarker(mCurrentLocationMarkerOptions);
            }
            if ((mMapFlags & FLAG_SHOW_POSITION_TAG) == FLAG_SHOW_POSITION_TAG) {
                mMapCenterMarker = mMap.addMarker(mMarkerOptions);
            }
        }
        super.invalidate();
    }

    /**
     * A null point re-centers the camera on the last known current location at the present zoom,
     * and does nothing if none is known yet.
     */
    public void showingCurrentLocation(HwLatLonPoint locationLatLng, boolean movingOfCamera) {
        if (locationLatLng == null) {
            HwLatLng latlng = mCurrentLocationMarkerOptions != null
                    ? mCurrentLocationMarkerOptions.getPosition() : null;
            if (latlng != null && mMap != null) {
                mMap.animateCamera(latlng, mMap.getCameraPosition().getZoom());
            }
            return;
        }
        Context context = getContext();
        // Options are made once and reused, so later calls change only the position; the icon is
        // skipped if there is no context.
        if (mCurrentLocationMarkerOptions == null) {
            mCurrentLocationMarkerOptions = new HwMarkerOptions();
            if (context != null) {
                Bitmap bd =
                        MapUtils.drawableToBitmap(context.getDrawable(R.drawable.ic_calendar_new_current_location_2));
                mCurrentLocationMarkerOptions.icon(bd);
            }
        }
        mCurrentLocationMarkerOptions.position(new HwLatLng(locationLatLng.getLatitude(),
                locationLatLng.getLongitude()));
        // The position is stored before this check, so a later invalidate can still draw the
        // marker once the map exists.
        if (mMap == null) {
            Log.warning(TAG, "showingCurrentLocation, mMap is null.");
            return;
        }
        // An existing marker is moved, or is removed and added again with the new options,
        // depending on mIsMarkerCanSetPosition.
        if (mLocaleMarker != null) {
            if (mIsMarkerCanSetPosition) {
                mLocaleMarker.setPosition(mCurrentLocationMarkerOptions.getPosition());
            } else {
                mLocaleMarker.remove();
                mLocaleMarker = mMap.addMarker(mCurrentLocationMarkerOptions);
            }
        } else {
            mLocaleMarker = mMap.addMarker(mCurrentLocationMarkerOptions);
            // After the first current-location marker is added, the center marker is removed and
            // added again from mMarkerOptions.
            if (mMapCenterMarker != null) {
                mMapCenterMarker.remove();
                mMapCenterMarker = mMap.addMarker(mMarkerOptions);
            }
        }
        // Moves the camera to the new point at a fixed zoom of 15 instead of keeping the present
        // zoom.
        if (movingOfCamera) {
            mMap.animateCamera(
                    new HwLatLng(locationLatLng.getLatitude(), locationLatLng.getLongitude()), 15.0F);
        }
    }

    public HwMap getMap() {
        return mMap;
    }

    public HwTextureMapView getMapView() {
        return mMapView;
    }

    public View getCurrentLocationContainer() {
        return mCurrentLocationContainer;
    }

    public View getNearbyLocationContainer() {
        return mNearbyLocationContainer;
    }

    public ListView getNearbyLocationList() {
        return mMapNearbyLocationList;
    }

    public View getLocationButton() {
        return mLocationButton;
    }

    /**
     * The setters do nothing if the text views were not found during inflation.
     */
    public void setCurrentLocationSummary(String text) {
        if (mCurrentLocationSummary != null) {
            mCurrentLocationSummary.setText(text);
        }
    }

    public void setCurrentLocationTitle(String text) {
        if (mCurrentLocationTitle != null) {
            mCurrentLocationTitle.setText(text);
        }
    }
}
