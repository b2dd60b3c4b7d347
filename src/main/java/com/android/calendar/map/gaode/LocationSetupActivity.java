/*
 * Lets the user pick an event location by typing a query, choosing a recent or nearby address,
 * taking the device's current position, or dragging a map marker. The choice is handed back
 * through GaoDeMapUtils.saveAddressAndCloseActivity, or as a RESULT_OK intent for typed text.
 * onCreate builds arguments from the saved state or the intent, creates the map wrapper and views,
 * restores the search text, then calls switchView. switchView shows one screen per integer mode
 * kept in mArguments: 0 history, 1 suggestions, 2 no suggestions, 3 map, 4 map only, 5 suggestions
 * over the map. Text changes start asynchronous POI searches that fill mSuggestionListAdapter,
 * while camera moves start reverse geocoding that fills the nearby list, and every path reads and
 * writes the shared selection in mAddressMapInfo.
 */
package com.android.calendar.map.gaode;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.event.EditEventView;
import com.android.calendar.map.CompatManager;
import com.android.calendar.map.EncryptUtil;
import com.android.calendar.map.LocationArguments;
import com.android.calendar.map.MapInfo;
import com.android.calendar.privacy.PrivacySignManager;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MapUtils;
import com.android.calendar.util.PermissionUtils;
import com.android.calendar.util.ResourceUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.leak.LeakOptimizeThread;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.ToastHelper;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.featurelayer.sharedfeature.map.HwLocationSource2;
import com.huawei.featurelayer.sharedfeature.map.HwMap;
import com.huawei.featurelayer.sharedfeature.map.HwOnCameraChangeListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnGeocodeSearchListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnLocationChangedListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnMapLoadedListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnPoiSearchListener;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocation;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClient;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClientOption;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationListener;
import com.huawei.featurelayer.sharedfeature.map.model.HwCameraPosition;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.services.HwGeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwGeocodeSearch;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;
import com.huawei.featurelayer.sharedfeature.map.services.HwPoiItem;
import com.huawei.featurelayer.sharedfeature.map.services.HwPoiResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwPoiSearch;
import com.huawei.featurelayer.sharedfeature.map.services.HwQuery;
import com.huawei.featurelayer.sharedfeature.map.services.HwRegeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwSearchBound;
import com.huawei.featurelayer.sharedfeature.map.services.core.HwServiceSettings;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the map's location source and the listener for geocode, POI search, map
 * load, camera, location-client and view-click events. Every asynchronous result therefore lands
 * in one of these methods and updates the shared fields directly, on the thread the callback is
 * delivered on.
 */
public class LocationSetupActivity extends CalendarActivity implements DialogInterface.OnCancelListener,
        HwOnGeocodeSearchListener, HwOnPoiSearchListener, HwOnMapLoadedListener, HwOnCameraChangeListener,
        HwLocationSource2, HwMapLocationListener, View.OnClickListener {
    /**
     * Zoom used by putTipsOnMap when animating to a point, and the fallback initGaoDeManager reads
     * from a saved bundle that has no EXTRA_KEY_ZOOM entry.
     */
    public static final float DEFAULT_ZOOM = 15.0f;
    /**
     * Preference key under which safetyStatementDialogClickAgree stores the consent moment, as a
     * decimal string of System.currentTimeMillis().
     */
    public static final String USER_ALLOW_LOCATION_SERVICE_TIME = "user_allow_location_service_time";
    private static final String TAG = "LocationSetupActivity";
    /**
     * Preference flag that handleLocationRequest sets after a permanent denial. The go-to-settings
     * dialog appears only when a later permanent denial finds the flag already true, so the first
     * such denial shows nothing.
     */
    private static final String NEED_TO_SHOW_OPEN_PERMISSION_PAGE_DILOG =
            "need_to_show_open_permission_page_dilog";
    /**
     * These message codes are handled by mHandler. They are also passed as the request code to
     * createSafetyStatementDialog and gotoGaoDeMap, which posts the code back to mHandler after
     * consent so the interrupted action resumes.
     */
    private static final int SEARCH_VIEW_CLICKED = 1205;
    private static final int SEARCH_VIEW_QUERY_CHANGED = 1206;
    /**
     * Delay used both between location retries in onLocationChanged and before finish() in
     * inputLayoutClick.
     */
    private static final int DEFAULT_DELAY_MILLIS = 500;

    private static final int MAP_BUTTON_CLICKED = 1204;
    /**
     * Result code that onRegeocodeSearched, onGeocodeSearched and the nearby POI callback treat as
     * success; onPoiSearched compares against the same literal 1000.
     */
    private static final int NEW_PARAMS = 1000;
    private static final String UNKNOWN_CITY_NAME = "unknown_city";
    /**
     * ERROR_CODE_UNKNOWN_HOST and ERROR_CODE_INVALID_KEY only choose which message handleErrorCode
     * logs; no other branch reacts to them.
     */
    private static final int ERROR_CODE_UNKNOWN_HOST = 27;
    private static final int ERROR_CODE_INVALID_KEY = 32;
    /**
     * getZoom returns this when there is no map or camera position, and onSaveInstanceState skips
     * storing the zoom in that case.
     */
    private static final float DEFAULT_INVALID_ZOOM = -1;
    private static final String EXTRA_KEY_ZOOM = "extra_key_zoom";
    private static final String EXTRA_KEY_ARGUMENTS = "location_arguments";
    private static final String SEARCH_TEXT = "search_text";
    /**
     * Preference key that defaults to true and is set to false each time
     * createSafetyStatementDialog runs. As a result, the search box click offers the consent
     * dialog only once, and switchView shows the network prompt only after that dialog has
     * appeared.
     */
    private static final String IS_FIRST_TIME_TO_SHOW_LOCATION_SERVICE =
            "is_first_time_to_show_new_location_service";
    /**
     * DEFAULT_RADIUS is the reverse-geocode radius around mDestPoint in notifyDestinationChange.
     * DEFAULT_PAGE_SIZE caps each POI query page at 30 results.
     */
    private static final int DEFAULT_RADIUS = 2000;
    private static final int DEFAULT_PAGE_SIZE = 30;
    private static final String BIG_CLEAR = "CLEAR";
    /**
     * setViewTextSize applies SUIT_TEXT_SIZE when the no-network prompt is ellipsized at line
     * index TEXT_VIEW_HAS_THREE_LINES, that is, on its third line.
     */
    private static final float SUIT_TEXT_SIZE = 12.0f;
    /**
     * An intent address that splits into more than this many lines carries a summary after its
     * first line; see buildArguments.
     */
    private static final int DEFAULT_HAS_SUMMARY_LENGTH = 1;
    private static final int TEXT_VIEW_HAS_THREE_LINES = 2;
    private static final int NUM_TWO = 2;
    /**
     * Point that the marker, the reverse geocoding and onMapLoaded all refer to; it is mutated in
     * place and never replaced. While it is still (0, 0), onMapLoaded moves the camera to the last
     * stored position.
     */
    private final HwLatLonPoint mDestPoint = new HwLatLonPoint(0, 0);
    /**
     * Retry counter for failed location fixes, starting at 1. Each retry's message to
     * mRequestTimerHandler increments it. onLocationChanged resets it to 1 on success, and also
     * once a failure finds it above 3, which ends the retry chain.
     */
    private int mRequestGaodeTime = 1;
    private Handler mRequestTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.error(TAG, "the request location time is " + mRequestGaodeTime);
            mRequestGaodeTime++;
        }
    };
    /**
     * Hides the soft keyboard on any touch-down in the suggestion lists. It returns false so the
     * list still receives the touch for scrolling and item clicks.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View scrollView, MotionEvent event) {
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                InputMethodManager inputMethodManager = LocationSetupActivity.this
                        .getSystemService(InputMethodManager.class);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
            }
            return false;
        }
    };
    /**
     * Holds the current screen mode. buildArguments replaces it from the saved bundle, and
     * onSaveInstanceState writes it back as a parcelable.
     */
    private LocationArguments mArguments = new LocationArguments();
    /**
     * On every insets dispatch this recomputes the curved-edge padding and reapplies notch padding
     * to mNotchViews. initViewAndAdapter fills that list right after registering the listener.
     */
    private final View.OnApplyWindowInsetsListener mGroupApplyWindowListener =
            new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    CurvedScreenInternal.initCurvedPadding(insets);
                    adaptNotchViews();
                    return insets;
                }
            };
    private ImageView mAddressIcon;
    /**
     * Ensures the edit-address report in queryTextChange fires once per activity instance.
     */
    private boolean mIsReportEditLocation = false;
    /**
     * True while the pending consent-gated action came from the current-location row;
     * safetyStatementDialogClickAgree reads it to pick its next step.
     */
    private boolean mIsCurrentLocation = false;
    /**
     * Set by currentLocationClick when no fix is available yet. The next successful
     * onLocationChanged then saves that fix, closes the activity and clears the flag.
     */
    private boolean mIsCurrentMapSuccess = false;
    /**
     * When false, checkMapLocationPermission and dealLocationRequest call gotoGaoDeMap before
     * opening the map.
     */
    private boolean mIsSelectMap = true;
    /**
     * Working selection shared by every path: list clicks copy into it, camera moves overwrite its
     * coordinates, and onSaveInstanceState persists it. A latitude or longitude of -10000.0 marks
     * a missing coordinate.
     */
    private MapInfo mAddressMapInfo = new MapInfo();
    private TextView mAddressTitle;
    private AlertDialog mLocationDialog;
    private TextView mMapText;
    private AlertDialog mPermissionDialog;
    private Button mNetworkAgreeTitle;
    private View mLocationServiceBar;
    private View mSearchBar;
    private SearchView mSearchView;
    private String mSearchText;
    private LinearLayout mContainer;
    private LinearLayout mNetworkErrorContainer;
    private HwButton mSetNetWorkBtn;
    private HwMapLocationClientOption mLocationOption;
    private HwMapLocationClient mLocationClient;
    private ListView mHistoryListView;
    private HwScrollbarView mHistoryListScrollbarView;
    private ListView mSuggestListView;
    private HwScrollbarView mSuggestListScrollbarView;
    private HwGeocodeSearch mGeocodeSearch;
    private ListView mMapSuggestListView;
    private HwScrollbarView mMapSuggestListScrollbarView;
    private HwQuery mPoiQuery;
    private HwPoiResult mPoiResult;
    /**
     * Set by restoreData in mode 3 so that the text-change callback caused by restoring the query
     * keeps the map screen instead of switching to mode 5.
     */
    private boolean mIsRestoreData;
    private View mMapFrameLayout;
    private View mRootView;
    private ViewGroup mMapContainer;
    private AddressAdapter mSuggestionListAdapter;
    private AddressAdapter mNearbyLocationListAdapter;
    private View mMapLocationRow;
    private View mRealCurrentLocationRow;
    private TextView mInputTextView;
    private View mInputDivider;
    private HwOnLocationChangedListener mListener;
    private LinearLayout mListAddressContainer;
    private AddressAdapter mHistoryAdapter;
    private AlertDialog mSafetyDialog;
    private View mNoSuggestNotifyView;
    private Bundle mSavedInstanceState;
    private View mLocationListTitleContainer;
    private TextView mLocationListTitle;
    private TextView mLocationClearTitle;
    private View mLocationListSpeartor;
    private AlertDialog mRemindDialog;
    /**
     * Null until initMapView inflates the wrapper layout; most map-related methods return early
     * while it is null.
     */
    private MapViewWrapper mMapViewWrapper = null;
    /**
     * City used to scope POI searches whenever it is non-empty. It is loaded from preferences by
     * initLocationInfo and updated from each location fix through setCurrentCity.
     */
    private String mCurrentCity = "";
    /**
     * Counts the fallback search in onPoiSearched, so an empty result is retried at most once per
     * query.
     */
    private int mTrySearchedTimes = 0;
    /**
     * mParent, mPosition and mIsRecentLocation remember a history or nearby click made before
     * consent; gotoGaoDeMap replays it through recentLocationAndCloseActivity.
     */
    private AdapterView<?> mParent;
    private int mPosition;
    private boolean mIsRecentLocation = false;
    /**
     * mRealCurrentInfo comes from the last successful location fix; mMapCurrentInfo comes from
     * reverse geocoding of the map's camera target.
     */
    private MapInfo mRealCurrentInfo;
    private MapInfo mMapCurrentInfo;
    /**
     * While false, beginSearchInterestedPoint only records the text and starts no search. Code
     * that sets the query programmatically clears it around setQuery.
     */
    private boolean mIsEnableTextWatcher = true;
    private View mNetWorkingPromptTipLayout;
    private int mClickFlag = 0;
    /**
     * Copy of an incoming address that has coordinates. queryTextChange resets its coordinates
     * when the typed text no longer matches it, and inputLayoutClick returns its values.
     */
    private MapInfo mLastAddressInfo;
    private AsynTask mLoadTask;
    private HwToolbar mHwToolbar;
    private View mToolbarContainer;
    private ViewTreeObserver.OnGlobalLayoutListener mPromptLayoutListener;
    /**
     * Suggestion list item click event.
     */
    private final AdapterView.OnItemClickListener mSuggestItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.info(TAG, "SuggestItemClick");
            CalendarReporter.reportNewEventLocationSelectSearchOne();
            Adapter adapter = adapterView.getAdapter();
            Object item = adapter.getItem(position);
            MapInfo mapInfo = null;
            if (item instanceof MapInfo) {
                mapInfo = (MapInfo) item;
            }
            if (mapInfo == null) {
                return;
            } else {
                mAddressMapInfo.copyMapInfo(mapInfo);
                GaoDeMapUtils.saveAddressAndCloseActivity(LocationSetupActivity.this, mapInfo);
            }
        }
    };
    private View mNetworkUnavailablePromptContainer;
    private ArrayList<View> mNotchViews;

    /**
     * Unlike the plain suggestion list, a click here does not close the activity. It writes the
     * address into the search box with the text watcher off, so no new search starts, then returns
     * to map mode 3 and moves the marker and camera to the point.
     */
    private final AdapterView.OnItemClickListener mOnMapSuggestItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.info(TAG, "OnMapSuggestItemClick");
            Adapter adapter = parent.getAdapter();
            Object item = adapter.getItem(position);
            MapInfo mapInfo = null;
            if (item instanceof MapInfo) {
                mapInfo = (MapInfo) item;
            }
            if (mapInfo == null) {
                return;
            }
            mAddressMapInfo.copyMapInfo(mapInfo);
            mIsEnableTextWatcher = false;
            mSearchView.setQuery(mapInfo.getFormattedAddress(), false);
            mIsEnableTextWatcher = true;
            mArguments.setMode(3);
            switchView();
            HwLatLonPoint latLonPoint = new HwLatLonPoint(mapInfo.getLatitude(), mapInfo.getLongitude());
            putTipsOnMap(latLonPoint);
            CalendarReporter.reportNewProLocaMapLocaSelectResult();
        }
    };
    /**
     * Resumes actions that were interrupted by consent. A map-button message opens the map through
     * the permission checks. For a query change, if GaoDeMapUtils.hasPermissionOrDialog returns
     * true only the permission request is shown; otherwise the current query is searched and the
     * suggestion screen, mode 1, is shown.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAP_BUTTON_CLICKED:
                    mClickFlag = 1;
                    checkMapLocationPermission();
                    break;
                case SEARCH_VIEW_CLICKED:
                    if (GaoDeMapUtils.hasPermissionOrDialog(LocationSetupActivity.this)) {
                        showLocationPermission();
                    }
                    break;
                case SEARCH_VIEW_QUERY_CHANGED:
                    if (GaoDeMapUtils.hasPermissionOrDialog(LocationSetupActivity.this)) {
                        showLocationPermission();
                        break;
                    }
                    mSuggestionListAdapter.setSearchText(mSearchView.getQuery().toString());
                    beginSearchInterestedPoint(mSearchView.getQuery());
                    mArguments.setMode(1);
                    switchView();
                    break;
                default:
                    Log.debug(TAG, "mHandler, the message is unknown." + msg.what);
                    break;
            }
        }
    };
    private View mInputLocationLayout;
    /**
     * Shared by the history list and the map's nearby list. Without consent it stores the clicked
     * row and opens the consent dialog, and agreeing replays the click through gotoGaoDeMap. With
     * consent it saves and closes immediately. Non-MapInfo items return before the report is sent.
     */
    private final AdapterView.OnItemClickListener mOnNearByOrHistoryItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            Object item = adapter.getItem(position);
            MapInfo mapInfo = null;
            if (item instanceof MapInfo) {
                mapInfo = (MapInfo) item;
            }
            if (mapInfo == null) {
                return;
            } else {
                mAddressMapInfo.copyMapInfo(mapInfo);
                if (!GaoDeMapUtils.hasAllowNetAndService(LocationSetupActivity.this)) {
                    mParent = parent;
                    mPosition = position;
                    mIsRecentLocation = true;
                    mIsCurrentLocation = false;
                    createSafetyStatementDialog(SEARCH_VIEW_CLICKED);
                } else {
                    GaoDeMapUtils.saveAddressAndCloseActivity(LocationSetupActivity.this, mapInfo);
                }
            }
            CalendarReporter.reportNearByOrHistoryItem();
        }
    };

    /**
     * Setup order matters. buildArguments runs before initGaoDeManager, which reads the mode. The
     * map wrapper exists before initView attaches it. setupActionBar creates mSearchView, which
     * restoreData and switchView then use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), false, R.color.app_theme_color);
        if (savedInstanceState != null) {
            // Bundle.size() unparcels the saved state, so a corrupt bundle surfaces here.
            // super.onCreate(null) must still run before finish(), because an activity must call
            // through to super.onCreate.
            try {
                Log.info(TAG, "savedInstanceState size:\t" + savedInstanceState.size());
            } catch (BadParcelableException badParcelableException) {
                Log.error(TAG, "onCreate: BadParcelableException ");
                super.onCreate(null);
                finish();
                return;
            }
        }

        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        buildArguments(savedInstanceState);
        initGaoDeManager(mSavedInstanceState, false);
        initViewAndAdapter();
        setupActionBar();
        restoreData();
        switchView();
        beginLoadHistory();
        UiUtils.updateStatusBar(this);
        adapterCurvedAndThaScreen();
        CalendarNotchUtils.setNotchEnable(this);
    }

    /**
     * These two containers receive notch padding in adaptNotchViews on every insets dispatch.
     */
    private void initNotchViews() {
        mNotchViews = new ArrayList<>();
        mNotchViews.add(mToolbarContainer);
        mNotchViews.add(mContainer);
    }

    /*
     * 适配刘海屏
     */
    private void adaptNotchViews() {
        for (View view : mNotchViews) {
            CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(this, view);
        }
    }

    /**
     * Runs both from onCreate and from onConfigurationChanged, so curved-edge padding follows
     * rotation and fold changes.
     */
    private void adapterCurvedAndThaScreen() {
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mRootView);
    }

    /**
     * Request code 18 comes from showLocationPermission and 21 from showCurrentLocationPermission.
     * Only the 18 path refreshes the screen afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 18:
                handleLocationRequest(permissions, grantResults, 18);
                switchView();
                break;
            case 21:
                handleLocationRequest(permissions, grantResults, 21);
                break;
            default:
                Log.debug(TAG, "onRequestPermissionsResult, the permission is unknown.");
                break;
        }
    }

    /**
     * For code 21 with the permission granted, the checks run in order: consent dialog, then
     * system location switch dialog, then dealLocationRequest. The loop then stops at the first
     * denied entry. On a permanent denial, where no rationale can be shown, the settings dialog
     * appears only if the flag is already set, and then the flag is set. For code 18, each granted
     * entry before any denial starts the location client.
     */
    private void handleLocationRequest(String[] permissions, int[] grantResults, int requestCode) {
        if (requestCode == 21) {
            if (CompatUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (!GaoDeMapUtils.hasAllowNetAndService(this)) {
                    createSafetyStatementDialog(MAP_BUTTON_CLICKED);
                } else if (!EditEventView.isOrientateServiceOn(this)) { //未打开地理位置信息开关（系统应用）
                    createCurrentLocationDialog();
                } else {
                    Log.debug(TAG, "onRequestPermissionsResult, to locate the current location");
                    dealLocationRequest();
                }

            }
        }
        int grantResultsLength = grantResults.length;
        for (int i = 0; i < grantResultsLength; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    Log.debug(TAG, "permission is showing.");
                } else {
                    if (Utils.getSharedPreference(this, NEED_TO_SHOW_OPEN_PERMISSION_PAGE_DILOG,
                            false)) {
                        createLocationPermissionDiag();
                    }
                    Utils.setSharedPreference(this, NEED_TO_SHOW_OPEN_PERMISSION_PAGE_DILOG, true);
                }
                break;
            } else {
                if (requestCode == 18) {
                    initLocationClient(true);
                }
            }
        }
    }

    /**
     * mClickFlag is 1 once a map-button message has been handled, so the granted permission opens
     * the map; otherwise it resolves the current-location tap.
     */
    private void dealLocationRequest() {
        if (mClickFlag == 1) {
            if (!mIsSelectMap) {
                gotoGaoDeMap(LocationSetupActivity.MAP_BUTTON_CLICKED);
            }
            clickForMapButton();
        } else {
            currentLocationClick();
        }
    }

    // 共享打开权限弹窗
    private void createLocationPermissionDiag() {
        // Offers to open this app's info page in system settings after location was denied
        // permanently. The negative button only dismisses.
        mPermissionDialog = new AlertDialog.Builder(this)
                .setTitle(ResourceUtils.getString(getApplicationContext(),
                    "event_location_search_agree_pop_title"))
                .setMessage(ResourceUtils.getString(getApplicationContext(),
                    "event_location_search_agree_pop_content"))
                .setPositiveButton(getString(R.string.permission_dialog_go_to_settings),
                                   new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.startToAppInfoActivity(LocationSetupActivity.this);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.discard_label),
                                     new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        HwDialogUtils.safeDialogShow(this, mPermissionDialog);
    }

    /**
     * initView must run before initListView, which needs mListAddressContainer and the adapters
     * created there. The insets listener is registered before mNotchViews is built, and both
     * happen before the first layout.
     */
    private void initViewAndAdapter() {
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.location_setup_activity, null);
        setContentView(viewGroup);
        initView(viewGroup);
        initListView();
        initLocationMapContainer(viewGroup);
        mNoSuggestNotifyView = findViewById(R.id.no_suggest_location_container);
        viewGroup.setOnApplyWindowInsetsListener(mGroupApplyWindowListener);
        initNotchViews();
    }

    /**
     * Under the extra-large text setting, the row titles are enlarged by setting pixel sizes on
     * their paints directly; otherwise the layout sizes stay.
     */
    private void initLocationMapContainer(ViewGroup viewGroup) {
        TextView setting = (TextView) viewGroup.findViewById(R.id.network_setting);
        if (Utils.isExtralTextSize(getResources())) {
            mAddressTitle.getPaint().setTextSize(getResources().
                getDimensionPixelSize(R.dimen.dimen_22dp));
            mMapText.getPaint().setTextSize(getResources().
                getDimensionPixelSize(R.dimen.dimen_22dp));
            mInputTextView.getPaint().setTextSize(getResources().
                getDimensionPixelSize(R.dimen.dimen_22dp));
            mLocationListTitle.getPaint().setTextSize(getResources().
                getDimensionPixelSize(R.dimen.dimen_20dp));
            mLocationClearTitle.getPaint().setTextSize(getResources().
                getDimensionPixelSize(R.dimen.dimen_20dp));
            mNetworkAgreeTitle.getPaint().setTextSize(getResources().
                getDimensionPixelSize(R.dimen.dimen_20dp));
            setting.getPaint().setTextSize(getResources().
                getDimensionPixelSize(R.dimen.dimen_16dp));
        }
    }

    /**
     * Gives a row a pressed background on touch-down and clears it on touch-up. It returns false
     * so the row's click listener still fires.
     */
    private void setOnTouchListener(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.lcation_press_background);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(0);
                }
                return false;
            }
        });
    }

    /**
     * Find view.
     */
    private void initView(ViewGroup viewGroup) {
        // The map wrapper is attached to map_container only when it already exists; onCreate
        // creates it in initGaoDeManager before this runs.
        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        setActionBar(mHwToolbar);
        mRootView = findViewById(R.id.location_setup_activity);
        mHistoryAdapter = new AddressAdapter(this);
        mSuggestionListAdapter = new AddressAdapter(this);
        mNetworkUnavailablePromptContainer =
                viewGroup.findViewById(R.id.network_unavailable_prompt_container);
        mNetworkUnavailablePromptContainer.setOnClickListener(this);
        mMapContainer = (ViewGroup) viewGroup.findViewById(R.id.map_tools_container);
        if (mMapContainer.findViewById(R.id.map_container) instanceof FrameLayout) {
            if (mMapViewWrapper != null) {
                ((FrameLayout) mMapContainer.findViewById(R.id.map_container))
                        .addView(mMapViewWrapper);
                mMapViewWrapper.setMapViewWrapperHeight(true, this);
            }
        }
        mListAddressContainer = (LinearLayout) viewGroup.findViewById(R.id.list_address_container);
        mNetWorkingPromptTipLayout = viewGroup.findViewById(R.id.net_working_prompt_tips);
        mNetworkAgreeTitle = (Button) mNetWorkingPromptTipLayout.
                findViewById(R.id.network_agree_title);
        mNetworkAgreeTitle.setText(ResourceUtils.getNetworkAgreeTitle(getApplicationContext()));
        mNetworkAgreeTitle.setOnClickListener(this);
        mMapLocationRow = viewGroup.findViewById(R.id.map_select_location);
        mMapLocationRow.setOnClickListener(this);
        setOnTouchListener(mMapLocationRow);
        mLocationServiceBar = viewGroup.findViewById(R.id.location_service_bar);
        mRealCurrentLocationRow = viewGroup.findViewById(R.id.real_current_location_row);
        mRealCurrentLocationRow.setOnClickListener(this);
        setOnTouchListener(mRealCurrentLocationRow);
        mAddressIcon = (ImageView) viewGroup.findViewById(R.id.map_current_location_imageview);
        mAddressTitle = (TextView) viewGroup.findViewById(R.id.map_current_location_textview);
        mMapText = (TextView) viewGroup.findViewById(R.id.map_select_location_textview);
        mInputLocationLayout = viewGroup.findViewById(R.id.searchview_input_location_row);
        mInputTextView = (TextView) viewGroup.findViewById(R.id.searchview_input_location_text);
        mInputLocationLayout.setOnClickListener(this);
        mInputDivider = viewGroup.findViewById(R.id.searchview_input_location_divider);
        // Sets the input-location icon background from the given system resource id through
        // HwUtils.
        HwUtils.setViewBackgroundUseSystemRes(
                viewGroup, R.id.searchview_input_location_icon, 33751112);
        mSuggestListView = (ListView) viewGroup.findViewById(R.id.suggest_address_list);
        mSuggestListScrollbarView = (HwScrollbarView)
                viewGroup.findViewById(R.id.suggest_address_list_scrollbar);
        mContainer = (LinearLayout) viewGroup.findViewById(R.id.location_layout);
        mNetworkErrorContainer = (LinearLayout) viewGroup.findViewById(R.id.network_error_layout);
        mSetNetWorkBtn = (HwButton) viewGroup.findViewById(R.id.settings_btn);
        mSetNetWorkBtn.setOnClickListener(this);
        mMapSuggestListView = (ListView) viewGroup.findViewById(R.id.map_suggest_address_list);
        mMapSuggestListScrollbarView = (HwScrollbarView)
                viewGroup.findViewById(R.id.map_suggest_address_list_scrollbar);
        mToolbarContainer = viewGroup.findViewById(R.id.toolbar_view);
    }

    private void initListView() {
        mHistoryListView = (ListView)
                mListAddressContainer.findViewById(R.id.history_addresseslist);
        mHistoryListScrollbarView = (HwScrollbarView)
                mListAddressContainer.findViewById(R.id.history_addresseslist_scrollbar);
        mHistoryListView.setAdapter(mHistoryAdapter);
        mHistoryListView.setOnItemClickListener(mOnNearByOrHistoryItemClickListener);
        mHistoryListView.setFocusableInTouchMode(false);
        HwScrollbarHelper.bindListView(mHistoryListView, mHistoryListScrollbarView);
        mSuggestListView.setAdapter(mSuggestionListAdapter);
        mSuggestListView.setOnItemClickListener(mSuggestItemClickListener);
        mSuggestListView.setFocusable(false);
        mSuggestListView.setFocusableInTouchMode(false);
        mSuggestListView.setOnTouchListener(mTouchListener);
        HwScrollbarHelper.bindListView(mSuggestListView, mSuggestListScrollbarView);
        mMapSuggestListView.setAdapter(mSuggestionListAdapter);
        mMapSuggestListView.setOnItemClickListener(mOnMapSuggestItemClickListener);
        mMapSuggestListView.setFocusable(false);
        mMapSuggestListView.setFocusableInTouchMode(false);
        mMapSuggestListView.setOnTouchListener(mTouchListener);
        HwScrollbarHelper.bindListView(mMapSuggestListView, mMapSuggestListScrollbarView);
        mLocationListTitleContainer = findViewById(R.id.location_list_title_container);
        mLocationListTitle = (TextView) findViewById(R.id.loctaion_list_title);
        mLocationClearTitle = (TextView) findViewById(R.id.clear_text);
        // For English the clear action text is replaced with the uppercase constant; other
        // languages keep the layout string.
        if ("en".equals(Locale.getDefault().getLanguage())) {
            mLocationClearTitle.setText(BIG_CLEAR);
            Log.debug(TAG, "Clear to uppercase");
        }
        mLocationClearTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRemindDialog();
            }
        });
        mLocationListSpeartor = findViewById(R.id.location_list_speartor);
    }

    /**
     * Records that the permission prompt was shown, which clickForMapButton checks, and requests
     * fine location with code 18 when it is missing. Independently of the permission result, it
     * shows the location service bar while the system location switch is off.
     */
    private void showLocationPermission() {
        Utils.setSharedPreference(this, "has_show_permission_dilog", true);
        if (!CompatUtils.hasPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            CompatManager.getInstance().doRequestPermission(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                18);
        }

        if (!EditEventView.isOrientateServiceOn(this)) {
            mLocationServiceBar.setVisibility(View.VISIBLE);
        } else {
            mLocationServiceBar.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the platform SearchView's inner EditText by its framework id name, removes its
     * leading drawable and sets the hint. The field is measured unconstrained to get its natural
     * height. After layout, under jumbo text, the toolbar height is set to twice that: a measured
     * height of 60 px gives a 120 px toolbar.
     */
    private void initDisplayNameTextView(View viewGroup) {
        mSearchView = (SearchView) viewGroup.findViewById(R.id.searchview);
        int mSearchSrcTextId = getResources().getIdentifier("search_src_text", "id", "android");
        EditText mDisplayNameView = ((EditText) mSearchView.findViewById(mSearchSrcTextId));
        if (mDisplayNameView.getCompoundDrawables()[0] != null) {
            mDisplayNameView.setCompoundDrawables(null, null, null, null);
        }
        mDisplayNameView.setHint(getResources().getString(R.string.calendar_search_location_hint));
        mDisplayNameView.measure(0, 0);
        final int realSearchViewHeight = mDisplayNameView.getMeasuredHeight();
        mHwToolbar.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mHwToolbar.getLayoutParams();
                if (params != null && Utils.isJumboTextSize(getResources())) {
                    params.height = realSearchViewHeight * NUM_TWO;
                    mHwToolbar.setLayoutParams(params);
                }
            }
        });
        mDisplayNameView.clearFocus();
        if (ActivityManager.isUserAMonkey()) {
            mDisplayNameView.setLongClickable(false);
        }
        setSearchViewActionListener(mDisplayNameView);
        setSearchBoxPadding();
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.onActionViewExpanded();
        // Every text change is stored in mSearchText and routed to queryTextChange. Emptying the
        // box refocuses it and asks for the keyboard. Both callbacks return false, so SearchView
        // keeps its default handling.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (query != null) {
                    mSearchText = query;
                }
                if (TextUtils.isEmpty(query)) {
                    mSearchView.requestFocus();
                    InputMethodManager imm = LocationSetupActivity
                            .this.getSystemService(InputMethodManager.class);
                    imm.showSoftInput(mSearchView, 2);
                }
                queryTextChange(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /**
     * A click on the text field offers the consent dialog only while the network is available and
     * the first-time flag is still true. Pressing search with empty text shows a toast and
     * consumes the action.
     */
    private void setSearchViewActionListener(EditText mSearchView) {
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LocationSetupActivity.this)) {
                    if (Utils.getSharedPreference(LocationSetupActivity.this,
                            IS_FIRST_TIME_TO_SHOW_LOCATION_SERVICE, true)) {
                        createSafetyStatementDialog(SEARCH_VIEW_CLICKED);
                    }
                }
            }
        });

        mSearchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                    TextUtils.isEmpty(mSearchText)) {
                ToastHelper.showToastShort(this, R.string.search_input_content_empty);
                return true;
            }
            return false;
        });
    }

    /**
     * Removes the padding of the search box's edit frame.
     */
    private void setSearchBoxPadding() {
        if (mSearchView == null) {
            return;
        }
        int editFrameId = getResources().getIdentifier("search_edit_frame", "id", "android");
        final View editFrame = mSearchView.findViewById(editFrameId);
        if (editFrame != null) {
            editFrame.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (v == null) {
                        return insets;
                    }
                    editFrame.setPadding(0, 0, 0, 0);
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    /**
     * Runs for every text change, including programmatic setQuery calls. It updates the input row,
     * invalidates stale coordinates, and then either prompts for consent or starts a POI search.
     */
    private void queryTextChange(String query) {
        int currentMode = mArguments.getMode();
        // The "use typed text" row appears only for non-empty text in modes 0 to 2; map-related
        // modes 3 and above hide it.
        if (!TextUtils.isEmpty(query) && currentMode < 3) {
            mInputLocationLayout.setVisibility(View.VISIBLE);
            mInputTextView.setText(query);
        } else {
            mInputTextView.setText(query);
            mInputLocationLayout.setVisibility(View.GONE);
        }
        // When the text diverges from the stored address, the typed text becomes the address, the
        // summary is cleared and both coordinates drop to -10000.0. For example, an incoming
        // "Cafe" edited to "Cafe 2" is returned by inputLayoutClick as "Cafe 2" with no
        // coordinates.
        if (mLastAddressInfo != null) {
            String formatAddress = mLastAddressInfo.getFormattedAddress();
            if (formatAddress != null && !formatAddress.equals(query)) {
                mLastAddressInfo.setFormattedAddress(query);
                mLastAddressInfo.setLocationSummary("");
                mLastAddressInfo.setLatitude(-10000.0);
                mLastAddressInfo.setLongitude(-10000.0);
            }
        }
        // Without consent no search runs; only the network prompt is toggled, shown for non-empty
        // text while online.
        if (!GaoDeMapUtils.hasAllowNetAndService(this)) {
            if (!TextUtils.isEmpty(query) && Utils.isNetworkAvailable(this)) {
                mNetWorkingPromptTipLayout.setVisibility(View.VISIBLE);
            } else {
                mNetWorkingPromptTipLayout.setVisibility(View.GONE);
            }
            showDivider();
            return;
        }
        if (!mIsReportEditLocation) {
            CalendarReporter.reportNewEventLocationEditAddress();
            mIsReportEditLocation = true;
        }
        if (currentMode == 1) {
            mIsEnableTextWatcher = true;
        }
        // On the map screen, typing normally moves to map suggestion mode 5. The first change
        // after restoreData only consumes mIsRestoreData and turns the watcher off, so the
        // restored text starts no search.
        if (currentMode == 3 && !TextUtils.isEmpty(query)) {
            if (mIsRestoreData) {
                mIsEnableTextWatcher = false;
                mIsRestoreData = false;
            } else {
                mIsEnableTextWatcher = true;
                mArguments.setMode(5);
                switchView();
            }
        }
        mSuggestionListAdapter.setSearchText(query);
        beginSearchInterestedPoint(query);
        showDivider();
    }

    /**
     * Acts only while the map row is visible. Location permission is requested at most once
     * through has_show_permission_dilog; otherwise a fix is started. A selection without
     * coordinates borrows the last fix, or else the stored last position. The map is centered on
     * the first suggestion when mode 1 has results, otherwise on the selection.
     */
    private void clickForMapButton() {
        if (mMapLocationRow.getVisibility() == View.VISIBLE) {
            if ((!GaoDeMapUtils.hasLocationPermission(LocationSetupActivity.this))
                    && !Utils.getSharedPreference(this, "has_show_permission_dilog", false)) {
                showLocationPermission();
            } else {
                initLocationClient(true);   //map启动定位
            }
            CalendarReporter.reportNewEventLocationMapViewButton();
            hideKeyboard();
            // 定位地点优先
            if (mAddressMapInfo.getLatitude() == -10000.0
                    || mAddressMapInfo.getLongitude() == -10000.0) {
                if (mRealCurrentInfo != null) {
                    mAddressMapInfo.setLatitude(mRealCurrentInfo.getLatitude());
                    mAddressMapInfo.setLongitude(mRealCurrentInfo.getLongitude());
                } else {
                    mAddressMapInfo.setLatitude(GaoDeMapUtils.getLastPosition(this).latitude);
                    mAddressMapInfo.setLongitude(GaoDeMapUtils.getLastPosition(this).longitude);
                }
            }
            HwLatLonPoint latLonPoint;
            if (mArguments.getMode() == 1
                    && mSuggestionListAdapter.getAddressesList().size() > 0) {
                latLonPoint = new HwLatLonPoint(mSuggestionListAdapter.getAddressesList()
                        .get(0).getLatitude(), mSuggestionListAdapter.getAddressesList()
                        .get(0).getLongitude());
            } else {
                latLonPoint = new HwLatLonPoint(mAddressMapInfo.getLatitude(),
                        mAddressMapInfo.getLongitude());
            }
            mIsEnableTextWatcher = true;
            mArguments.setMode(3);
            switchView();
            putTipsOnMap(latLonPoint);
        } else {
            if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                mArguments.setMode(1);
                mInputLocationLayout.setVisibility(View.VISIBLE);
                mIsEnableTextWatcher = true;
                beginSearchInterestedPoint(mSearchView.getQuery());
            } else {
                mArguments.setMode(0);
            }
            switchView();
        }
    }

    /**
     * The map registers its location listener here through setLocationSource2; onLocationChanged
     * forwards every fix to it while it is set.
     */
    @Override
    public void activate(HwOnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * When a drag ends, the camera target becomes both the marker point and the selection's
     * coordinates, and is then reverse-geocoded. The wrapper receives flag 256 first; these steps
     * are skipped without a wrapper.
     */
    @Override
    public void onCameraChangeFinish(HwCameraPosition position) {
        if (mMapViewWrapper == null) {
            return;
        }
        mMapViewWrapper.addMapShowingFlags(256);
        HwLatLng newPoint = position.getTarget();
        mDestPoint.setLatitude(newPoint.latitude);
        mDestPoint.setLongitude(newPoint.longitude);
        mAddressMapInfo.setLatitude(newPoint.latitude);
        mAddressMapInfo.setLongitude(newPoint.longitude);
        mMapViewWrapper.setMarkerPosition(newPoint.latitude, newPoint.longitude);
        notifyDestinationChange();
    }

    /**
     * Creates the geocode search lazily with the wrapper's context, which is why it needs the
     * wrapper. It then requests an asynchronous reverse geocode of mDestPoint within
     * DEFAULT_RADIUS metres.
     */
    private void notifyDestinationChange() {
        if (mGeocodeSearch == null) {
            if (mMapViewWrapper == null) {
                return;
            }
            mGeocodeSearch = new HwGeocodeSearch(mMapViewWrapper.getContext());
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        }
        mGeocodeSearch.getFromLocationAsyn(mDestPoint, DEFAULT_RADIUS, 1);
    }

    /**
     * During a drag only the marker follows the camera; geocoding waits for onCameraChangeFinish.
     */
    @Override
    public void onCameraChange(HwCameraPosition cameraPosition) {
        HwLatLng latLng = cameraPosition.getTarget();
        if (mMapViewWrapper != null) {
            mMapViewWrapper.setMarkerPosition(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Non-success codes are dropped without logging. The summary is province, city and district
     * joined without separators, so "P", "C" and "D" give "PCD". That summary becomes
     * mMapCurrentInfo and the wrapper's current-location text, before the nearby list is filled.
     */
    @Override
    public void onRegeocodeSearched(HwRegeocodeResult result, int rCode) {
        if (rCode != NEW_PARAMS) {
            return;
        }
        String address = result.getProvince() + result.getCity() + result.getDistrict();

        mMapCurrentInfo = new MapInfo(result.getLatitude(), result.getLongitude(),
                result.getFormatAddress(), address);
        if (mMapViewWrapper == null) {
            return;
        }
        mMapViewWrapper.setCurrentLocationTitle(mMapCurrentInfo.getFormattedAddress());
        mMapViewWrapper.setCurrentLocationSummary(mMapCurrentInfo.getLocationSummary());
        List<HwPoiItem> list = result.getPoiItems();
        // With no POIs in the result, a search for the summary text runs within 1000 metres of the
        // result. Its callback rebuilds the nearby list from the hits, or shows a single entry
        // holding only the summary.
        if (list.size() == 0) {
            doSearchQuery(address, "", result, new HwOnPoiSearchListener() {
                @Override
                public void onPoiSearched(HwPoiResult result, int rCode) {
                    List<MapInfo> nearbyLocationList = null;
                    if (rCode == NEW_PARAMS && result != null && result.getPois() != null
                            && result.getPois().size() > 0) {
                        List<HwPoiItem> poiItems = result.getPois();
                        nearbyLocationList = addListAdapterOfMapInfo(poiItems);
                    }
                    mNearbyLocationListAdapter.getAddressesList().clear();
                    mNearbyLocationListAdapter.notifyDataSetChanged();
                    if (nearbyLocationList != null && nearbyLocationList.size() > 0) {
                        mNearbyLocationListAdapter.getAddressesList().addAll(nearbyLocationList);
                    } else {
                        MapInfo info = new MapInfo();
                        info.setFormattedAddress(address);
                        mNearbyLocationListAdapter.getAddressesList().add(info);
                    }
                    mNearbyLocationListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPoiItemSearched(HwPoiItem poiItem, int rCode) {
                }
            });
        } else {
            // When every returned POI has an empty title the conversion is empty, and the previous
            // nearby entries are kept.
            List<MapInfo> nearbyLocationList = addListAdapterOfMapInfo(list);
            if (nearbyLocationList.size() > 0) {
                mNearbyLocationListAdapter.getAddressesList().clear();
                mNearbyLocationListAdapter.getAddressesList().addAll(nearbyLocationList);
            }
            mNearbyLocationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forward-geocode results move mDestPoint and the marker; failures only reach handleErrorCode.
     */
    @Override
    public void onGeocodeSearched(HwGeocodeResult result, int rCode) {
        if (rCode == NEW_PARAMS) {
            if (result == null) {
                return;
            }
            if (mMapViewWrapper == null) {
                return;
            }
            double lat = result.getLatitude();
            double lon = result.getLongitude();
            mDestPoint.setLatitude(lat);
            mDestPoint.setLongitude(lon);
            mMapViewWrapper.setMarkerPosition(lat, lon);
        } else {
            handleErrorCode(rCode);
        }
    }

    /*
     * 处理错误码
     */
    private void handleErrorCode(int errorCode) {
        if (errorCode == ERROR_CODE_UNKNOWN_HOST) {
            Log.info(TAG, "GaoDeException with code: " + errorCode + "unknown host");
        } else if (errorCode == ERROR_CODE_INVALID_KEY) {
            Log.info(TAG, "GaoDeException with code: " + errorCode + "invalidate key");
        } else {
            Log.info(TAG, "GaoDeException with code: " + errorCode);
        }

    }

    /**
     * The camera jumps to the last stored position only when no point has been placed yet, meaning
     * mDestPoint is still (0, 0).
     */
    @Override
    public void onMapLoaded() {
        HwLatLng lastPositon = GaoDeMapUtils.getLastPosition(this);
        if (mMapViewWrapper != null && mMapViewWrapper.getMap() != null) {
            if (mDestPoint.getLatitude() == 0 && mDestPoint.getLongitude() == 0) {
                mMapViewWrapper.getMap().moveCamera(lastPositon);
            }
        }
    }

    /**
     * When a city is known it replaces the given city as the third HwQuery argument; the middle
     * argument is always empty.
     */
    private void searchInterestingPoint(String key, String city) {
        if (!TextUtils.isEmpty(mCurrentCity)) {
            doSearchQuery(key, "", mCurrentCity);
        } else {
            doSearchQuery(key, "", city);
        }
    }

    /**
     * Resetting mTrySearchedTimes and replacing mPoiQuery lets onPoiSearched discard results of
     * older queries by comparing query strings. Results arrive sorted by distance, 30 per page,
     * starting at page 0, in onPoiSearched.
     */
    private void doSearchQuery(String key, String city, String address) {
        mTrySearchedTimes = 0;
        mPoiQuery = new HwQuery(key, city, address);
        mPoiQuery.setPageSize(DEFAULT_PAGE_SIZE);
        mPoiQuery.setDistanceSort(true);// sort by distance
        mPoiQuery.setPageNum(0);
        HwPoiSearch poiSearch = new HwPoiSearch(this);
        poiSearch.setQuery(mPoiQuery);
        poiSearch.setOnPoiSearchListener2(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Nearby variant: it scopes the query to the geocoded result's city and a 1000-metre bound
     * around it, and reports to the given listener instead of this activity. It still replaces
     * mPoiQuery, which onPoiSearched compares against.
     */
    private void doSearchQuery(String key, String city, HwRegeocodeResult res,
                               HwOnPoiSearchListener listener) {
        mTrySearchedTimes = 0;
        mPoiQuery = new HwQuery(key, city, res.getCity());
        mPoiQuery.setPageSize(DEFAULT_PAGE_SIZE);
        mPoiQuery.setDistanceSort(true);// sort by distance
        mPoiQuery.setPageNum(0);
        HwPoiSearch poiSearch = new HwPoiSearch(this);
        poiSearch.setQuery(mPoiQuery);
        HwSearchBound bound =
                new HwSearchBound(res.getLatitude(), res.getLongitude(), 1000);
        poiSearch.setBound(bound);
        poiSearch.setOnPoiSearchListener2(listener);
        poiSearch.searchPOIAsyn();
    }

    /**
     * A non-empty result for the current query is kept and shown. An empty result for the current
     * query, with a known city, is searched once more; doSearchQuery zeroes the counter, so the
     * increment must follow the call. For example, "cafe" returning nothing re-runs within
     * mCurrentCity with the counter at 1, and a second empty answer clears the list.
     */
    @Override
    public void onPoiSearched(HwPoiResult result, int rCode) {
        if (rCode != 1000) {
            handleErrorCode(rCode);
            return;
        }
        if (checkParams(result)) {
            if (result.getQuery().getQueryString().equals(mPoiQuery.getQueryString())) {
                mPoiResult = result;
                addSearchPoiItem();
            }
        } else {
            if (checkNotNull(result) && !TextUtils.isEmpty(mCurrentCity) && mTrySearchedTimes == 0) {
                if (result.getQuery().getQueryString().equals(mPoiQuery.getQueryString())) {
                    doSearchQuery(result.getQuery().getQueryString(), "", mCurrentCity);
                    mTrySearchedTimes++;
                }
            } else {
                mSuggestionListAdapter.getAddressesList().clear();
                mSuggestionListAdapter.notifyDataSetChanged();
                switchView();
            }
        }
    }

    /**
     * Results are dropped when the search box text has changed since the query was sent. Otherwise
     * the list is cleared even for an empty result, and the screen switches to mode 1 unless it is
     * already 1 or 5.
     */
    private void addSearchPoiItem() {
        List<HwPoiItem> poiItems = mPoiResult.getPois();
        if (!mPoiQuery.getQueryString().equals(mSearchView.getQuery().toString())) {
            Log.info(TAG, "addSearchPoiItem, the query text is changed.");
            return;
        }
        mSuggestionListAdapter.getAddressesList().clear();
        if (poiItems != null && poiItems.size() != 0) {
            int currentMode = mArguments.getMode();
            if (currentMode != 5 && currentMode != 1) {
                mArguments.setMode(1);
            }
            List<MapInfo> searchPoiList = addListAdapterOfMapInfo(poiItems);
            if (searchPoiList.size() > 0) {
                mSuggestionListAdapter.getAddressesList().addAll(searchPoiList);
            }
            mSuggestionListAdapter.notifyDataSetChanged();
            switchView();
        } else {
            mSuggestionListAdapter.notifyDataSetChanged();
            switchView();
        }
    }

    /**
     * Converts POIs to list entries, skipping empty titles and keeping the first item of each
     * title in order. Titles "A", "B", "A" and "" give "A", "B". A null snippet becomes an empty
     * summary, and the icon is chosen by HwUtils.isSetSystemXmlDrawable.
     */
    private ArrayList<MapInfo> addListAdapterOfMapInfo(List<HwPoiItem> poiItems) {
        int size = poiItems.size();
        ArrayList<String> addressedList = new ArrayList<String>(size);
        ArrayList<MapInfo> stringAddresses = new ArrayList<MapInfo>(size);
        for (HwPoiItem poiItem : poiItems) {
            // if the address is duplicated, remove it.
            String address = poiItem.getTitle();
            if (!TextUtils.isEmpty(address) && !addressedList.contains(address)) {
                addressedList.add(address);
                String simpleAddress = (poiItem.getSnippet() == null) ? "" : poiItem.getSnippet();
                MapInfo addressInfo =
                        new MapInfo(poiItem.getLatitude(), poiItem.getLongitude(),
                                address, simpleAddress);
                int imageResouceId = HwUtils.isSetSystemXmlDrawable() ? 33751112 :
                        R.drawable.ic_calendar_new_event_location;
                addressInfo.setImageResource(imageResouceId);
                stringAddresses.add(addressInfo);
            }
        }
        return stringAddresses;
    }

    /**
     * checkParams additionally requires a non-empty POI list; checkNotNull requires only the
     * result and its query.
     */
    private boolean checkParams(HwPoiResult result) {
        return checkNotNull(result) && result.getPois() != null && result.getPois().size() > 0;
    }

    private boolean checkNotNull(HwPoiResult result) {
        return result != null && result.getQuery() != null;
    }


    @Override
    public void onPoiItemSearched(HwPoiItem poiItem, int rCode) {
    }

    /**
     * mDestPoint is updated even without a wrapper, so a later onMapLoaded keeps this point
     * instead of jumping to the stored one. With a map, the camera animates to the point at
     * DEFAULT_ZOOM.
     */
    private void putTipsOnMap(HwLatLonPoint latLonPoint) {
        if (latLonPoint == null) {
            Log.warning(TAG, "putTipsOnMap, point is null.");
            return;
        }
        mDestPoint.setLatitude(latLonPoint.getLatitude());
        mDestPoint.setLongitude(latLonPoint.getLongitude());
        if (mMapViewWrapper == null) {
            return;
        }
        mMapViewWrapper.setMarkerPosition(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        if (mMapViewWrapper.getMap() != null) {
            mMapViewWrapper.getMap()
                    .animateCamera(new HwLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()),
                            DEFAULT_ZOOM);
        }
    }

    /**
     * Each call clears the first-time flag and inflates a fresh dialog. Declining stores consent
     * as false. Agreeing hands requestCode to safetyStatementDialogClickAgree. The dialog is shown
     * only while the activity is not finishing, and its text is sized after it is shown.
     */
    private void createSafetyStatementDialog(final int requestCode) {
        hideKeyboard();
        Utils.setSharedPreference(this, IS_FIRST_TIME_TO_SHOW_LOCATION_SERVICE, false);
        View view = getLayoutInflater()
            .inflate(R.layout.location_service_dialog_for_first, null);
        TextView textView = GaoDeMapUtils.setPrivacyAndServiceTextValues(view, this).get();
        mSafetyDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(R.string.calendar_location_serve_title)
                .setNegativeButton(getText(R.string.discard_label),
                                   new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setSharedPreference(
                                LocationSetupActivity.this,
                                "has_allow_new_location_and_network_service", false);
                        CalendarReporter.reportInternetAccess(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getText(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        safetyStatementDialogClickAgree(dialog, requestCode);
                    }
                })
                .create();
        HwUtils.repaintDialogInLandScreen(mSafetyDialog);
        if (!isFinishing()) {
            HwDialogUtils.safeDialogShow(this, mSafetyDialog);
            UiUtils.getTextLinesAndSetSize(textView);
        }
    }

    /**
     * Stores consent, its time and the privacy record, then picks one next step. A
     * current-location request with the system switch off shows the switch dialog. Any other
     * request resumes through gotoGaoDeMap with requestCode. A current-location request without
     * permission asks for code 21. Otherwise a fix is started.
     */
    private void safetyStatementDialogClickAgree(
            DialogInterface dialog, final int requestCode) {
        Utils.setSharedPreference(LocationSetupActivity.this,
                "has_allow_new_location_and_network_service", true);
        Utils.setSharedPreference(this, USER_ALLOW_LOCATION_SERVICE_TIME,
                String.valueOf(System.currentTimeMillis()));
        PrivacySignManager.setSignedRecord(this);
        PrivacySignManager.saveAndroidId(this);//跟进签署隐私协议，存储id号
        boolean isCurrentLocationOn = EditEventView.
                isOrientateServiceOn(LocationSetupActivity.this);
        boolean hasCurPermission = CompatUtils.
                hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (mIsCurrentLocation && !isCurrentLocationOn) {
            mIsCurrentLocation = false;
            mIsSelectMap = false;
            createCurrentLocationDialog();
        } else if (!mIsCurrentLocation) {
            mIsSelectMap = true;
            gotoGaoDeMap(requestCode);
        } else if (!hasCurPermission) {
            mIsSelectMap = false;
            showCurrentLocationPermission();
        } else {
            initLocationClient(true);
            mIsSelectMap = false;
        }
        if (!isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Replays a list click deferred by the consent dialog; a missing adapter or a non-MapInfo item
     * does nothing.
     */
    private void recentLocationAndCloseActivity(final AdapterView<?> parent, final int position) {
        final Adapter adapter = parent.getAdapter();
        MapInfo mapInfo = null;
        if (adapter != null) {
            Object item = adapter.getItem(position);
            if (item instanceof MapInfo) {
                mapInfo = (MapInfo) item;
            }
            if (mapInfo == null) {
                return;
            }
            mAddressMapInfo.copyMapInfo(mapInfo);
            GaoDeMapUtils.saveAddressAndCloseActivity(LocationSetupActivity.this, mapInfo);
        }
    }

    /**
     * Puts the saved address back into the search box. In mode 1, submit=true, so the restored
     * text triggers a new search. In modes 0 and 3 the watcher is off and focus is blocked during
     * setQuery, so the text is only displayed. Mode 2 restores the raw search text instead.
     */
    private void restoreData() {
        if (mArguments == null) {
            Log.warning(TAG, "restoreData, arguments is null.");
            return;
        }
        String searchText = mAddressMapInfo != null ? mAddressMapInfo.getSearchText() : "";
        int currentMode = mArguments.getMode();
        String formattedAddress =
                mAddressMapInfo != null ? mAddressMapInfo.getFormattedAddress() : "";
        if (currentMode == 1) {
            if (TextUtils.isEmpty(formattedAddress)) {
                // no address to switch to give address title, nothing to do
            } else {
                mSearchView.setQuery(formattedAddress, true);
            }
        } else if (currentMode == 3 || currentMode == 0) {
            if (TextUtils.isEmpty(formattedAddress)) {
                // no address to show, nothing to do
            } else {
                if (currentMode == 3) {
                    mIsRestoreData = true;
                }
                mIsEnableTextWatcher = false;
                mSearchView.setFocusable(false);
                mSearchView.setQuery(formattedAddress, false);
                mSearchView.setFocusable(true);
                mIsEnableTextWatcher = true;
            }
        } else if (currentMode == 2) {
            if (!TextUtils.isEmpty(searchText)) {
                mIsEnableTextWatcher = false;
                mSearchView.setQuery(searchText, false);
                mIsEnableTextWatcher = true;
            }
        } else {
            Log.debug(TAG, "restoreData, the mode is not any one that we wanted.");
        }
    }

    /**
     * Without consent it returns before the map's lifecycle onCreate. gotoGaoDeMap calls it again
     * with startLocation true after agreement. A restored zoom is applied before the listeners and
     * the location client are set up.
     */
    private void initGaoDeManager(Bundle savedInstanceState, boolean startLocation) {
        if (mMapViewWrapper == null) {
            initMapView();
        }
        if (!GaoDeMapUtils.hasAllowNetAndService(this) || mMapViewWrapper == null) {
            Log.info(TAG, "initGaoDeManager, not allow service or MapViewWrapper is null.");
            return;
        }
        mMapViewWrapper.onCreate(savedInstanceState);
        float zoom = -1.0f;
        if (null != savedInstanceState) {
            zoom = BundleUtils.getFloat(savedInstanceState, EXTRA_KEY_ZOOM, DEFAULT_ZOOM);
            setZoom(zoom);
        }
        initMapAndSignLocation(startLocation);
        // Tapping the current-location card saves the reverse-geocoded camera target when
        // available, otherwise the working selection.
        mMapViewWrapper.getCurrentLocationContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapCurrentInfo != null) {
                    GaoDeMapUtils.saveAddressAndCloseActivity(LocationSetupActivity.this, mMapCurrentInfo);
                } else {
                    GaoDeMapUtils.saveAddressAndCloseActivity(LocationSetupActivity.this, mAddressMapInfo);
                }
                CalendarReporter.reportNewProgrLocaMapLocaMapSelectPoint();
            }
        });
        // The locate button centers the map on the real current position, and requests permission
        // when it is missing.
        mMapViewWrapper.getLocationButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationSetupActivity.this.putTipsOnMap(GaoDeMapUtils
                                .getRealCurrentPosition(LocationSetupActivity.this));
                        if (!GaoDeMapUtils.hasLocationPermission(LocationSetupActivity.this)) {
                            showLocationPermission();
                        }
                    }
                });
    }

    /**
     * Registers the activity on the map, prepares the location client and loads the stored city.
     * It centers on the selection in mode 3 when both coordinates are set, otherwise on the real
     * current position. A failed native library load is logged, not rethrown.
     */
    private void initMapAndSignLocation(boolean startLocation) {
        try {
            if (mMapViewWrapper != null && mMapViewWrapper.getMap() != null) {
                mMapViewWrapper.getMap().setOnMapLoadedListener(this);
                mMapViewWrapper.getMap().setOnCameraChangeListener(this);
                mMapViewWrapper.getMap().setLocationSource2(this);
            } else {
                Log.info(TAG, "mMap is null");
            }
            initLocationClient(startLocation);
            initLocationInfo();
            double searchViewLatitude = mAddressMapInfo.getLatitude();
            double searchViewLongtitude = mAddressMapInfo.getLongitude();
            boolean isNoLatLong = searchViewLatitude == -10000.0
                    || searchViewLongtitude == -10000.0;
            if (mArguments.getMode() == 3 &&
                    !isNoLatLong) {
                putTipsOnMap(new HwLatLonPoint(searchViewLatitude, searchViewLongtitude));
            } else {
                putTipsOnMap(GaoDeMapUtils.getRealCurrentPosition(this));
            }
        } catch (UnsatisfiedLinkError error) {
            Log.warning(TAG, "catch UnsatisfiedLinkError.");
        }
    }

    /**
     * Needs both consent and location permission. The client is created once, with location mode 2
     * and single-fix option, so each startLocation yields one callback. onResume passes false to
     * create the client without locating.
     */
    private void initLocationClient(boolean isBtnClicked) {
        if (!GaoDeMapUtils.hasAllowNetAndService(this)) {
            return;
        }
        if (!GaoDeMapUtils.hasLocationPermission((LocationSetupActivity.this))) {
            return;
        }
        long initClientBeginTime = System.currentTimeMillis();
        if (mLocationClient == null) {
            Log.info(TAG, "initLocationClient");
            mLocationClient = new HwMapLocationClient(this);
            mLocationOption = new HwMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(2);
            mLocationOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mLocationOption);
        }
        if (isBtnClicked) {
            Log.info(TAG, "initLocationClient startLocation");
            mLocationClient.startLocation();
        }
        long initClientEndTime = System.currentTimeMillis();
        Log.info(TAG, "initLocationClient begin time: " + initClientBeginTime
                + " , end time: " + initClientEndTime);
    }

    //始终处理定位回调
    @Override
    public void onLocationChanged(HwMapLocation hwMapLocation) {
        if (hwMapLocation == null) {
            Log.error(TAG, "hwMapLocation is null");
            return;
        }
        if (mListener != null) {
            mListener.onLocationChanged(hwMapLocation);
        }
        if (hwMapLocation.getErrorCode() != hwMapLocation.getSuccessCode()) {
            Log.warning(TAG, "onLocationChanged ErrorCode =" + hwMapLocation.getErrorCode());
            int maxTries = 3;
            if (mRequestGaodeTime > maxTries) {
                mRequestGaodeTime = 1;
                return;
            } else {
                mRequestTimerHandler.postDelayed(() -> {
                    if (mLocationClient != null) {
                        mLocationClient.startLocation();
                    }
                    mRequestTimerHandler.sendEmptyMessage(0);
                }, DEFAULT_DELAY_MILLIS);
                return;
            }
        } else {
            // On success, the city falls back to the stored one when the fix has none. The fix is
            // stored and shown, and mDestPoint, the marker point rather than the fix, is
            // re-geocoded. A pending current-location tap then closes the activity with this fix.
            mRequestGaodeTime = 1;
            String city;
            if (hwMapLocation.getCity() == null && mCurrentCity != null) {
                city = mCurrentCity;
            } else {
                city = hwMapLocation.getCity();
            }
            mRealCurrentInfo = new MapInfo(hwMapLocation.getLatitude(),
                    hwMapLocation.getLongitude(), hwMapLocation.getAddress(),
                    hwMapLocation.getDescription());
            mRealCurrentInfo.setCity(city);
            writeLocationToPreference(mRealCurrentInfo);
            showCurrentPosition(new HwLatLonPoint(mRealCurrentInfo.getLatitude(),
                mRealCurrentInfo.getLongitude()));
            notifyDestinationChange();

            if (mIsCurrentMapSuccess) {
                mAddressMapInfo.copyMapInfo(mRealCurrentInfo);
                GaoDeMapUtils.saveAddressAndCloseActivity(LocationSetupActivity.this,
                        mRealCurrentInfo);
                mIsCurrentMapSuccess = false;
            }
            switchView();
        }
    }

    /**
     * The wrapper is kept only when the inflated root is a MapViewWrapper. The nearby adapter is
     * created in any case, and map services are set to HTTPS.
     */
    private void initMapView() {
        View view = LayoutInflater.from(this).inflate(R.layout.mapview_wrapper, null);
        if (view instanceof MapViewWrapper) {
            mMapViewWrapper = (MapViewWrapper) view;
        }
        mNearbyLocationListAdapter = new AddressAdapter(this);
        if (mMapViewWrapper != null) {
            ListView nearbyLocationList = mMapViewWrapper.getNearbyLocationList();
            nearbyLocationList.setOnItemClickListener(mOnNearByOrHistoryItemClickListener);
            nearbyLocationList.setAdapter(mNearbyLocationListAdapter);
            nearbyLocationList.setFocusable(false); //焦点不放在控件，只消费结果
            nearbyLocationList.setFocusableInTouchMode(false); //触摸焦点也不消费
        }
        HwServiceSettings hwServiceSettings = new HwServiceSettings();
        hwServiceSettings.setProtocol(hwServiceSettings.getHTTPS());
    }


    /**
     * The wrapper's flag is true only when the stored last position is exactly (0, 0).
     */
    private void showCurrentPosition(HwLatLonPoint point) {
        if (mMapViewWrapper == null) {
            return;
        }
        if (GaoDeMapUtils.getLastPosition(this).latitude == 0 &&
                GaoDeMapUtils.getLastPosition(this).longitude == 0) {
            mMapViewWrapper.showingCurrentLocation(point, true);
        } else {
            mMapViewWrapper.showingCurrentLocation(point, false);
        }
    }

    /**
     * The unknown-city name is ignored. An empty or null city still replaces the field but is not
     * written. A real city is stored encrypted through EncryptUtil and applied asynchronously.
     */
    private void setCurrentCity(String currentCity) {
        if (UNKNOWN_CITY_NAME.equals(currentCity)) {
            Log.info(TAG, "city is unknown.");
            return;
        }
        mCurrentCity = currentCity;
        SharedPreferences preferences = GeneralPreferences.getLocationInfoPreference(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(currentCity)) {
            editor.putString("last_city", EncryptUtil.encryptAES(currentCity));
        }
        editor.apply();
    }

    private float getZoom() {
        if (mMapViewWrapper == null) {
            return DEFAULT_INVALID_ZOOM;
        }
        HwMap map = mMapViewWrapper.getMap();
        if (map == null || map.getCameraPosition() == null) {
            Log.warning(TAG, "map or cameraPosition is null");
            return DEFAULT_INVALID_ZOOM;
        }
        return map.getCameraPosition().getZoom();
    }

    private void setZoom(float zoom) {
        if (mMapViewWrapper != null && mMapViewWrapper.getMap() != null) {
            mMapViewWrapper.getMap().moveCamera(zoom);
        }
    }

    /**
     * Coordinates are stored as encrypted decimal strings. The city goes through setCurrentCity,
     * which applies its own separate editor first.
     */
    private void writeLocationToPreference(MapInfo mapInfo) {
        if (mapInfo == null) {
            return;
        }
        SharedPreferences preferences = GeneralPreferences.getLocationInfoPreference(this);
        SharedPreferences.Editor editor = preferences.edit();
        setCurrentCity(mapInfo.getCity());
        editor.putString("last_lat",
                EncryptUtil.encryptAES(String.valueOf(mapInfo.getLatitude())));
        editor.putString("last_lng",
                EncryptUtil.encryptAES(String.valueOf(mapInfo.getLongitude())));
        editor.apply();
    }

    /**
     * Decrypts the stored city; mCurrentCity keeps its value when nothing is stored.
     */
    private void initLocationInfo() {
        SharedPreferences preferences = GeneralPreferences.getLocationInfoPreference(this);
        String city = preferences.getString("last_city", "");
        if (!TextUtils.isEmpty(city)) {
            mCurrentCity = EncryptUtil.decryptAES(city);
        }
    }

    /**
     * A saved bundle overrides the intent. Its missing coordinates default to 0.0, while missing
     * intent coordinates default to -10000.0. Both paths end in copyMapInfo, which needs a
     * latitude other than -10000.0.
     */
    private void buildArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mArguments = savedInstanceState.getParcelable(EXTRA_KEY_ARGUMENTS);
            if (mArguments == null) {
                mArguments = new LocationArguments();
            }
            if (mAddressMapInfo == null) {
                mAddressMapInfo = new MapInfo();
            }
            mAddressMapInfo.setLatitude(BundleUtils.getDouble(savedInstanceState,
                    "Latitude", 0.0));
            mAddressMapInfo.setLongitude(BundleUtils.getDouble(savedInstanceState,
                    "Longitude", 0.0));
            mAddressMapInfo.setFormattedAddress(BundleUtils.getString(savedInstanceState,
                    "location_address"));
            mAddressMapInfo.setLocationSummary(BundleUtils.getString(savedInstanceState,
                    "location_summary"));
            mAddressMapInfo.setSearchText(BundleUtils.getString(savedInstanceState,
                    SEARCH_TEXT));
            copyMapInfo();
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                Log.info(TAG, "intent is null.");
                return;
            }
            if (mArguments == null) {
                mArguments = new LocationArguments();
            }
            if (mAddressMapInfo == null) {
                mAddressMapInfo = new MapInfo();
            }
            mAddressMapInfo.setLatitude(IntentUtils.getDoubleExtra(intent,
                    "Latitude", -10000.0));
            mAddressMapInfo.setLongitude(IntentUtils.getDoubleExtra(intent,
                    "Longitude", -10000.0));
            // The address splits at line separators: "Cafe" followed by a line with "Main St 5"
            // gives the address "Cafe" and the summary "Main St 5", everything after the first
            // separator. A one-line address sets no summary.
            String address = IntentUtils.getStringExtra(intent, "location_address");
            // first line is address description, following is the address detail
            if (address != null) {
                int firstLineEnd = address.indexOf(System.lineSeparator());
                String[] lines = address.trim().split(System.lineSeparator());
                if (lines.length > 0) {
                    mAddressMapInfo.setFormattedAddress(lines[0]);
                }

                // the text after the first line is the summary
                if (lines.length > DEFAULT_HAS_SUMMARY_LENGTH) {
                    mAddressMapInfo.setLocationSummary
                        (address.substring(firstLineEnd + 1, address.length()));
                }

            }
            // get show mode
            mArguments.setMode(IntentUtils.getIntExtra(intent, "show_mode", 0));
            copyMapInfo();
        }
    }

    /**
     * Seeds mLastAddressInfo only for an incoming address with a latitude, so inputLayoutClick can
     * return its coordinates.
     */
    private void copyMapInfo() {
        if (mAddressMapInfo != null && mAddressMapInfo.getLatitude() != -10000.0) {
            if (mLastAddressInfo == null) {
                mLastAddressInfo = new MapInfo();
            }
            mLastAddressInfo.copyMapInfo(mAddressMapInfo);
        }
    }

    /**
     * Drives the map view's lifecycle. If consent was withdrawn while a client existed, the client
     * is torn down and the activity finishes; with consent, the client is only created, not
     * started. The screen is then refreshed, and the network error view appears when offline.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMapViewWrapper != null && mMapViewWrapper.getMapView() != null) {
            mMapViewWrapper.getMapView().onResume();
        } else {
            Log.info(TAG, "onResume, map view is null.");
        }

        boolean isAllowNetAndLocation = Utils.getSharedPreference(getApplicationContext(),
                "has_allow_new_location_and_network_service", false);
        if (!isAllowNetAndLocation) {
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.unRegisterLocationListener(this);
                mLocationClient.onDestroy();
                finish();
                mLocationClient = null;
            }
        } else {
            initLocationClient(false);
        }
        switchView();
        if (!Utils.isNetworkAvailable(this)) {
            showNetworkErrorView();
        }
    }

    /**
     * Stops location updates so no fix arrives while paused; the logged times measure the map
     * pause and the client stop separately.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        long mapViewPauseBeginTime = System.currentTimeMillis();
        if (mMapViewWrapper != null && mMapViewWrapper.getMapView() != null) {
            mMapViewWrapper.getMapView().onPause();
        }
        long mapViewPauseEndTime = System.currentTimeMillis();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        long clientPauseEndTime = System.currentTimeMillis();
        Log.info(TAG, "onPause, begin time : " + mapViewPauseBeginTime
                + ", end time: " + clientPauseEndTime
                + "map view pause time cost: "
                + (mapViewPauseEndTime - mapViewPauseBeginTime)
                + " , client time cost:"
                + (clientPauseEndTime - mapViewPauseEndTime));
    }

    /**
     * The keys mirror those read in buildArguments. The map view saves its own state into the same
     * bundle, and the zoom is stored only when getZoom reports a real camera.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_ARGUMENTS, mArguments);
        outState.putDouble("Latitude", mAddressMapInfo.getLatitude());
        outState.putDouble("Longitude", mAddressMapInfo.getLongitude());
        outState.putString("location_address",
                mAddressMapInfo.getFormattedAddress());
        outState.putString("location_summary", mAddressMapInfo.getLocationSummary());
        outState.putString(SEARCH_TEXT, mAddressMapInfo.getSearchText());
        if (mMapViewWrapper == null) {
            Log.warning(TAG, "mMapViewWrapper is null");
            return;
        }
        if (mMapViewWrapper.getMapView() != null) {
            mMapViewWrapper.getMapView().onSaveInstanceState(outState);
            if (getZoom() != DEFAULT_INVALID_ZOOM) {
                outState.putFloat(EXTRA_KEY_ZOOM, getZoom());
            }
        }
    }

    /**
     * Releases the map view and location client, cancels history loading and dismisses open
     * dialogs. Removing all handler messages also drops pending location retries and the delayed
     * finish posted by inputLayoutClick.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapViewWrapper != null && mMapViewWrapper.getMapView() != null) {
            mMapViewWrapper.getMapView().onDestroy();
        }
        if (mNotchViews != null) {
            mNotchViews.clear();
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            mLoadTask.cancel(true);
        }
        disMissDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mRequestTimerHandler != null) {
            mRequestTimerHandler.removeCallbacksAndMessages(null);
        }
        long mapViewDestoryEndTime = System.currentTimeMillis();
        long mapViewDestroyBeginTime = System.currentTimeMillis();
        long destroyClientEndTime = System.currentTimeMillis();
        Log.info(TAG, "onDestroy, begin time: " + mapViewDestroyBeginTime
                + ", end time: " + destroyClientEndTime
                + "map view time cost: "
                + (mapViewDestoryEndTime - mapViewDestroyBeginTime)
                + " , client time cost:"
                + (destroyClientEndTime - mapViewDestoryEndTime));
    }

    /**
     * Each dialog field is nulled after dismissal, so a later create call builds a new dialog.
     */
    private void disMissDialog() {
        if (mSafetyDialog != null) {
            mSafetyDialog.dismiss();
            mSafetyDialog = null;
        }
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        if (mRemindDialog != null) {
            mRemindDialog.dismiss();
            mRemindDialog = null;
        }
        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }
    }

    /**
     * Central screen refresh, called after every mode or state change. The custom search bar is
     * re-enabled first, then the mode's views are set. The consent prompt and the current-location
     * row are adjusted next, and the divider last, because it reads the visibilities set before
     * it.
     */
    private void switchView() {
        if (mArguments == null) {
            Log.info(TAG, "switchView, Arguments is null.");
            return;
        }
        // when switch mode, adjust the action bar, whether to display custom view.
        showCustomView(true);
        showViewsAccordingToMode();

        // Without consent, the network prompt shows only after the consent dialog has appeared
        // once, for a non-empty query, while online.
        if (!GaoDeMapUtils.hasAllowNetAndService(this)) {
            if (!Utils.getSharedPreference(this, IS_FIRST_TIME_TO_SHOW_LOCATION_SERVICE,
                    true) && !TextUtils.isEmpty(mSearchView.getQuery())
                    && Utils.isNetworkAvailable(this)) {
                mNetWorkingPromptTipLayout.setVisibility(View.VISIBLE);
            } else {
                mNetWorkingPromptTipLayout.setVisibility(View.GONE);
            }
        }
        // This method only ever sets the current-location row visible, and only while online with
        // consent and permission.
        if (Utils.isNetworkAvailable(this)) {
            if (GaoDeMapUtils.hasAllowNetAndService(this)
                    && GaoDeMapUtils.hasLocationPermission((LocationSetupActivity.this))) {
                mRealCurrentLocationRow.setVisibility(View.VISIBLE);
            }
        }
        showDivider();
    }

    /**
     * The search view's margins are reset on every switch; only mode 5 adds an end margin. An
     * unknown mode leaves all views as they are.
     */
    private void showViewsAccordingToMode() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mSearchView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mSearchView.setLayoutParams(params);
        int currentMode = mArguments.getMode();
        switch (currentMode) {
            case 0:
                showListHistoryMode();
                break;
            case 3:
                showMapMode();
                break;
            case 1:
                showListSuggestMode();
                break;
            case 2:
                showNoSuggestMode();
                break;
            case 4:
                showNeverTouchMode();
                break;
            case 5:
                params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_l), 0);
                mSearchView.setLayoutParams(params);
                showMapSuggestMode();
                break;
            default:
                Log.debug(TAG, "showViewsAccordingToMode, the mode is unKnown." + currentMode);
                break;
        }
    }

    /*
     * Show search-history address
     */
    private void showListHistoryMode() {
        mNetworkUnavailablePromptContainer.setVisibility(View.GONE);
        mMapContainer.setVisibility(View.GONE);
        mSuggestListView.setVisibility(View.GONE);
        mSuggestListScrollbarView.setVisibility(View.GONE);
        mListAddressContainer.setVisibility(View.VISIBLE);

        if (mHistoryAdapter != null && mHistoryAdapter.getAddressesList().size() > 0) {
            mLocationListTitleContainer.setVisibility(View.VISIBLE);
            mLocationListTitle.setText(getString(R.string.calendar_recent_location));
            mLocationClearTitle.setVisibility(View.VISIBLE);
        } else {
            mLocationListTitleContainer.setVisibility(View.GONE);
        }
        mHistoryListView.setVisibility(View.VISIBLE);
        mHistoryListScrollbarView.setVisibility(View.VISIBLE);
        mMapSuggestListView.setVisibility(View.GONE);
        mMapSuggestListScrollbarView.setVisibility(View.GONE);
        mNoSuggestNotifyView.setVisibility(View.GONE);
    }

    /*
     * Show search-suggestion address list
     */
    private void showListSuggestMode() {
        mMapContainer.setVisibility(View.GONE);
        mListAddressContainer.setVisibility(View.VISIBLE);
        mRealCurrentLocationRow.setVisibility(View.VISIBLE);
        if (mSuggestionListAdapter != null && mSuggestionListAdapter.getAddressesList()
                .size() > 0) {
            mLocationListTitleContainer.setVisibility(View.VISIBLE);
            mSuggestListView.setVisibility(View.VISIBLE);
            mSuggestListScrollbarView.setVisibility(View.VISIBLE);
        } else {
            mLocationListTitleContainer.setVisibility(View.GONE);
            mSuggestListView.setVisibility(View.GONE);
            mSuggestListScrollbarView.setVisibility(View.GONE);
        }
        mLocationListTitle.setText(R.string.calendar_more_location);
        mLocationClearTitle.setVisibility(View.GONE);
        mHistoryListView.setVisibility(View.GONE);
        mHistoryListScrollbarView.setVisibility(View.GONE);
        mMapSuggestListView.setVisibility(View.GONE);
        mMapSuggestListScrollbarView.setVisibility(View.GONE);
        mNoSuggestNotifyView.setVisibility(View.GONE);
        mNetworkUnavailablePromptContainer.setVisibility(View.GONE);
    }

    /*
     * Show map view, containing current/nearby address.
     */
    private void showMapMode() {
        if (Utils.isNetworkAvailable(this)) {
            mMapContainer.setVisibility(View.VISIBLE);
            mListAddressContainer.setVisibility(View.GONE);
            mInputLocationLayout.setVisibility(View.GONE);
            mSuggestListView.setVisibility(View.GONE);
            mSuggestListScrollbarView.setVisibility(View.GONE);
            mNoSuggestNotifyView.setVisibility(View.GONE);
            mNetworkUnavailablePromptContainer.setVisibility(View.GONE);
        } else {
            showCustomView(false);
            mMapContainer.setVisibility(View.VISIBLE);
            mInputLocationLayout.setVisibility(View.GONE);
            mListAddressContainer.setVisibility(View.GONE);
            mNetworkUnavailablePromptContainer.setVisibility(View.VISIBLE);
            if (mMapViewWrapper == null) {
                return;
            }
            mMapViewWrapper.getCurrentLocationContainer().setVisibility(View.GONE);
            mMapViewWrapper.getNearbyLocationContainer().setVisibility(View.GONE);
            // resize the map FrameLayout to fill all view's space
            mMapFrameLayout = mMapViewWrapper.findViewById(R.id.map_frame_layout);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMapFrameLayout.setLayoutParams(layoutParams);
            suitNoNetWorkTextSize();
        }
    }

    /*
     * Search suggested address on map
     */
    private void showMapSuggestMode() {
        mMapContainer.setVisibility(View.GONE);
        mListAddressContainer.setVisibility(View.GONE);
        mInputLocationLayout.setVisibility(View.GONE);
        mMapSuggestListView.setVisibility(View.VISIBLE);
        mMapSuggestListScrollbarView.setVisibility(View.VISIBLE);
        mLocationListTitleContainer.setVisibility(View.GONE);
        mNoSuggestNotifyView.setVisibility(View.GONE);
        mNetworkUnavailablePromptContainer.setVisibility(View.GONE);
    }

    /*
     * Search result is empty
     */
    private void showNoSuggestMode() {
        mMapContainer.setVisibility(View.GONE);
        mListAddressContainer.setVisibility(View.GONE);
        mInputDivider.setVisibility(View.GONE);
        mSuggestListView.setVisibility(View.GONE);
        mSuggestListScrollbarView.setVisibility(View.GONE);
        mNoSuggestNotifyView.setVisibility(View.GONE);
        mNetworkUnavailablePromptContainer.setVisibility(View.GONE);

    }

    /*
     * Show the map container and hide the address lists.
     */
    private void showNeverTouchMode() {
        mMapContainer.setVisibility(View.VISIBLE);
        mListAddressContainer.setVisibility(View.GONE);
        mInputLocationLayout.setVisibility(View.GONE);
        mSuggestListView.setVisibility(View.GONE);
        mSuggestListScrollbarView.setVisibility(View.GONE);
        mNoSuggestNotifyView.setVisibility(View.GONE);
        mNetworkUnavailablePromptContainer.setVisibility(View.GONE);
    }

    /**
     * The input divider is shown only when the query has text and both the list container and the
     * current-location row are visible; the separator follows the list title's visibility.
     */
    private void showDivider() {
        boolean hasCurrentLocationRow = mListAddressContainer.getVisibility() == View.VISIBLE
                && mRealCurrentLocationRow.getVisibility() == View.VISIBLE;
        if (isSearchViewEmpty() && hasCurrentLocationRow) {
            mInputDivider.setVisibility(View.VISIBLE);
        } else {
            mInputDivider.setVisibility(View.GONE);
        }
        if (mLocationListTitleContainer.getVisibility() == View.VISIBLE) {
            mLocationListSpeartor.setVisibility(View.VISIBLE);
        } else {
            mLocationListSpeartor.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the search view exists and its query is non-empty.
     */
    private boolean isSearchViewEmpty() {
        return mSearchView != null &&
                !TextUtils.isEmpty(mSearchView.getQuery());
    }

    /**
     * The layout listener is created once and re-checks the prompt's size after every layout pass.
     * The visibility change is posted to the main looper, so it runs after the current message.
     */
    private void suitNoNetWorkTextSize() {
        final TextView view = (TextView) mNetworkUnavailablePromptContainer
                .findViewById(R.id.network_unavailable_prompt);
        // The listener is registered once and never removed, so the size is checked again after
        // every layout pass.
        if (mPromptLayoutListener == null) {
            mPromptLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setViewTextSize(view);
                    }
                };
            view.getViewTreeObserver().addOnGlobalLayoutListener(mPromptLayoutListener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mNetworkUnavailablePromptContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Text truncated at its third line shrinks to 12 sp; otherwise extra-large text gets the 16dp
     * pixel size. The catch covers a line index the layout cannot report on.
     */
    private void setViewTextSize(TextView view) {
        Layout layout = view.getLayout();
        try {
            if (layout != null && layout.getEllipsisCount(TEXT_VIEW_HAS_THREE_LINES) > 0) {
                view.setTextSize(SUIT_TEXT_SIZE);
            } else if (Utils.isExtralTextSize(getResources())) {
                view.getPaint().setTextSize(getResources().
                    getDimensionPixelSize(R.dimen.dimen_16dp));
            } else {
                Log.info(TAG, "setViewTextSize: others ");
            }
        } catch (IndexOutOfBoundsException e) {
            Log.warning(TAG, "static layout get ellipsis has exception");
        }
    }

    /**
     * The text is always recorded in the selection for state saving. Searching happens only while
     * the watcher is on. Emptied text keeps map mode 3, clears the suggestions in mode 5 without a
     * screen refresh, and returns to history otherwise.
     */
    private void beginSearchInterestedPoint(CharSequence query) {
        mAddressMapInfo.setSearchText((!TextUtils.isEmpty(query)) ? query.toString() : "");
        if (mIsEnableTextWatcher) {
            if (!TextUtils.isEmpty(query)) {
                searchInterestingPoint(query.toString(), "");
            } else {
                int currentMode = mArguments.getMode();
                if (currentMode == 3) {
                    mArguments.setMode(3);
                } else if (currentMode == 5) {
                    mSuggestionListAdapter.getAddressesList().clear();
                    mSuggestionListAdapter.notifyDataSetChanged();
                    return;
                } else {
                    mArguments.setMode(0);
                }
                switchView();
            }
        }
    }

    /**
     * The custom search bar is installed only when the action bar has no custom view. mSearchView
     * is resolved here, so this must run before restoreData and switchView.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null && actionBar.getCustomView() == null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (mSearchBar == null) {
                mSearchBar = getLayoutInflater().
                        inflate(R.layout.location_actionbar_custom_searchview, null);
            }
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
            );
            actionBar.setCustomView(mSearchBar, layoutParams);
            mHwToolbar.setBackgroundColor(getColor(R.color.app_theme_color));
            mSearchView = (SearchView) mSearchBar.findViewById(R.id.searchview);
            initDisplayNameTextView(mSearchBar);
            showCustomView(true);
        } else {
            Log.info(TAG, "setupActionBar, actionBar is null.");
        }
    }

    /**
     * @param isShow when set true, display the custom view with the home icon;
     *               when set false, remove the custom view and show the title.
     */

    private void showCustomView(boolean isShow) {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null && mSearchView != null) {
            if (isShow) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                mSearchView.requestFocus();
            } else {
                mSearchView.clearFocus();
                actionBar.setCustomView(null);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
    }

    /**
     * Action bar home event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                CalendarReporter.reportNewEventLocationActionBarBack();
                // if the action type is search suggestion on map, go back to the map.
                int currentMode = mArguments.getMode();
                if (currentMode == 5) {
                    mArguments.setMode(3);
                    switchView();
                    break;
                } else {
                    hideKeyboard();
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                Log.debug(TAG, "onOptionsItemSelected, the menu item is unknown.");
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Needs mSearchView, since the keyboard is hidden from its window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                getApplicationContext().getSystemService(InputMethodManager.class);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 2);
        }
    }

    /**
     * Mirrors the home button: map suggestion mode returns to the map, and anything else finishes
     * with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        // if the action type is search suggestion on map, go back to the map.
        int currentMode = mArguments.getMode();
        if (currentMode == 5) {
            mArguments.setMode(3);
            switchView();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    // Restoring the state may set the SearchView text, so the text watcher is
    // disabled while super.onRestoreInstanceState() runs.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsEnableTextWatcher = false;
        super.onRestoreInstanceState(savedInstanceState);
        mIsEnableTextWatcher = true;
    }

    /**
     * called when the dialog is canceled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * An AsyncTask runs only once, so this relies on being called once, from onCreate.
     */
    private void beginLoadHistory() {
        if (mLoadTask == null) {
            mLoadTask = new AsynTask();
        }
        mLoadTask.execute();
    }

    /**
     * The map wrapper is re-measured with false here, where initView passes true at attach time.
     * On a fully unfolded fold screen the fullscreen flag is cleared, and curved padding is
     * recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMapViewWrapper != null) {
            mMapViewWrapper.setMapViewWrapperHeight(false, this);
        }
        UiUtils.updateStatusBar(this);
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        adapterCurvedAndThaScreen();
    }

    /**
     * Checks consent first, then fine location (requested with code 21), and only then opens the
     * map, calling gotoGaoDeMap first when mIsSelectMap is false.
     */
    private void checkMapLocationPermission() {
        boolean hasLocationPermission = CompatUtils.
                hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!GaoDeMapUtils.hasAllowNetAndService(this)) {
            createSafetyStatementDialog(MAP_BUTTON_CLICKED);
        } else if (!hasLocationPermission) {
            showCurrentLocationPermission();
        } else {
            if (!mIsSelectMap) {
                gotoGaoDeMap(MAP_BUTTON_CLICKED);
            }
            clickForMapButton();
        }
    }

    /**
     * Same gate as the map button plus the system location switch; only when all pass does
     * currentLocationClick run.
     */
    private void checkCurrentLocationPermission() {
        boolean hasLocationPermission = CompatUtils.
                hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!GaoDeMapUtils.hasAllowNetAndService(this)) {
            createSafetyStatementDialog(MAP_BUTTON_CLICKED);
        } else if (!hasLocationPermission) {
            showCurrentLocationPermission();
        } else if (!EditEventView.isOrientateServiceOn(this)) {
            createCurrentLocationDialog();
        } else {
            currentLocationClick();
        }
    }

    /**
     * Marks the prompt as shown and requests fine location with code 21, which
     * handleLocationRequest resolves into the next location step.
     */
    private void showCurrentLocationPermission() {
        Utils.setSharedPreference(this, "has_show_permission_dilog", true);
        if (!CompatUtils.hasPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            CompatManager.getInstance().doRequestPermission(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    21);
        }
    }

    /**
     * Starts a fix and closes at once if a valid earlier fix exists. Otherwise the row turns gray
     * with the map-position text, and mIsCurrentMapSuccess makes the next successful fix close the
     * activity.
     */
    private void currentLocationClick() {
        CalendarReporter.reportNewEventLocationGetCurrent();
        initLocationClient(true); // 权限可用，启动定位
        // 当前已定位成功，防止编辑地点列表页重复定位
        boolean geoSuccess = mRealCurrentInfo != null &&
                mRealCurrentInfo.getLatitude() != -10000.0 &&
                mRealCurrentInfo.getLongitude() != -10000.0;
        if (geoSuccess) {
            mAddressMapInfo.copyMapInfo(mRealCurrentInfo);
            GaoDeMapUtils.saveAddressAndCloseActivity(LocationSetupActivity.this, mRealCurrentInfo);
        } else {
            if (mRealCurrentInfo == null) {
                Log.error(TAG, "The mapInfo is null, please check hwMapLocation.getErrorCode");
            }
            mAddressIcon.setImageResource(R.drawable.ic_calendar_map_current_gray);
            mAddressTitle.setText(R.string.calendar_current_map_position);
            mAddressTitle.setTextColor(getResources().getColor(R.color.new_event_noti_switch_up_down));
            mIsCurrentMapSuccess = true;
        }

    }

    /**
     * The dialog is built once and re-shown afterwards. Clearing hides the title and separator,
     * empties and detaches the history adapter, and deletes the stored rows on the shared thread
     * pool.
     */
    private void createRemindDialog() {
        if (mRemindDialog != null) {
            HwDialogUtils.safeDialogShow(this, mRemindDialog);
            return;
        }
        mRemindDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.calendar_dialog_location_clear)
                .setNegativeButton(getText(R.string.discard_label),
                                   new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getText(R.string.calendar_dialog_clear),
                                   (DialogInterface dialog, int which) -> {
                    CalendarReporter.reportClearRecentHistory();
                    mLocationListTitleContainer.setVisibility(View.GONE);
                    mLocationListSpeartor.setVisibility(View.GONE);
                    mHistoryAdapter.removeAllDate();
                    mHistoryAdapter.notifyDataSetChanged();
                    mHistoryListView.setAdapter(null);
                    CalendarThreadPool.getInstance().execute(
                        new DeleteMapAddressHistoryThread(LocationSetupActivity.this));
                    dialog.dismiss();
                })
                .create();
        HwDialogUtils.safeDialogShow(this, mRemindDialog);
    }

    /**
     * The request code is posted to mHandler, so the interrupted action resumes after this method
     * has initialised the map and started locating. A list click deferred by consent is replayed
     * last and closes the activity.
     */
    private void gotoGaoDeMap(int requestCode) {
        mNetWorkingPromptTipLayout.setVisibility(View.GONE);
        mHandler.sendEmptyMessage(requestCode);
        initGaoDeManager(mSavedInstanceState, true);
        CalendarReporter.reportInternetAccess(true);
        if (mIsRecentLocation) {
            if (mParent != null) {
                recentLocationAndCloseActivity(mParent, mPosition);
                mIsRecentLocation = false;
            }
        }
    }

    /**
     * Declining records that the user refused to open the system location switch. Accepting starts
     * a fix and opens the system location settings, limited to the settings package and launched
     * through Utils.safeStartActivity.
     */
    private void createCurrentLocationDialog() {

        mLocationDialog = new AlertDialog.Builder(LocationSetupActivity.this)
                .setTitle(ResourceUtils.getString(getApplicationContext(),
                        "lcoation_service_setting_bar_title"))
                .setMessage(getString(R.string.lcoation_service_setting_bar_content2))
                .setNegativeButton(getText(R.string.float_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.setSharedPreference(getApplicationContext(),
                                        "user_agree_open_system_location_service_button", false);
                            }
                        })
                .setPositiveButton(getText(R.string.network_remind_bar_access),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initLocationClient(true);
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.settings");
                                Utils.safeStartActivity(LocationSetupActivity.this,
                                        intent, "LocationSetupActivity");
                            }
                        }).create();
        HwDialogUtils.safeDialogShow(this, mLocationDialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_select_location:
                locationRowClick();
                break;
            case R.id.network_agree_title:
                networkAgreeClick();
                break;
            case R.id.network_unavailable_prompt_container:
                networkUnavailableClick();
                break;
            case R.id.real_current_location_row:
                realCurLocatRowClick();
                break;
            case R.id.searchview_input_location_row:
                inputLayoutClick();
                break;
            case R.id.settings_btn:
                Utils.jumpToSettingsActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Opens airplane-mode settings; a missing settings screen is only logged.
     */
    private void networkUnavailableClick() {
        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.warning(TAG, "ActivityNotFoundException when enter setting to set network");
        }
    }

    /**
     * After consent the message SEARCH_VIEW_QUERY_CHANGED reaches mHandler, which searches the
     * current query.
     */
    private void networkAgreeClick() {
        mIsCurrentLocation = false;
        if (!GaoDeMapUtils.hasAllowNetAndService(this)) {
            createSafetyStatementDialog(SEARCH_VIEW_QUERY_CHANGED);
        } else {
            mIsSelectMap = true;
            gotoGaoDeMap(SEARCH_VIEW_QUERY_CHANGED);
        }
    }

    /**
     * mIsCurrentLocation is set before the checks so the consent dialog's agree path knows which
     * action started it.
     */
    private void locationRowClick() {
        mIsCurrentLocation = false;
        if (Utils.isNetworkAvailable(this)) {
            showMapView();
            checkMapLocationPermission();
        } else {
            showNetworkErrorView();
            ToastHelper.showToastShort(this, R.string.connect_network_to_use);
        }
    }

    /**
     * Current-location counterpart of locationRowClick. Offline, both rows show the network error
     * view and a toast instead.
     */
    private void realCurLocatRowClick() {
        mIsCurrentLocation = true;
        if (Utils.isNetworkAvailable(this)) {
            showMapView();
            checkCurrentLocationPermission();
        } else {
            showNetworkErrorView();
            ToastHelper.showToastShort(this, R.string.connect_network_to_use);
        }
    }

    /**
     * Restores the main layout and hides the network error layout.
     */
    private void showMapView() {
        if (mContainer == null || mNetworkErrorContainer == null) {
            Log.info(TAG, "showNetworkErrorView : mContainer or " +
                    "mNetworkErrorContainer is null");
            return;
        }

        mContainer.setVisibility(View.VISIBLE);
        mNetworkErrorContainer.setVisibility(View.GONE);
    }


    /**
     * Shows the network error layout over the main one without hiding it, and drops search focus.
     */
    private void showNetworkErrorView() {
        if (mContainer == null || mSearchView == null
                || mNetworkErrorContainer == null) {
            Log.info(TAG, "showNetworkErrorView : mContainer or " +
                    "mNetworkErrorContainer is null");
            return;
        }

        mSearchView.clearFocus();
        mNetworkErrorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the typed text without coordinates (-10000.0) unless mLastAddressInfo exists, whose
     * address queryTextChange keeps equal to the typed text. finish() is delayed 500 ms through
     * mHandler, which onDestroy clears.
     */
    private void inputLayoutClick() { //从搜索列表点击 <确定> item,带回选择的地点位置等信息
        CalendarReporter.reportNewEventLocationActionBarOK();
        //Update from input text OK button.
        Intent intent = new Intent();
        double latitude = -10000.0;
        double longtitude = -10000.0;

        String summary = "";
        String address = mSearchView.getQuery().toString();
        //用户未回退搜索信息，未点击地址列表的项，而直接点的 <确定>，location latitude和longtitude为-10000
        if (mLastAddressInfo != null) { //update from search or user click, mLastAddressInfo has been refreshed as lastit clicked by user
            latitude = mLastAddressInfo.getLatitude();
            longtitude = mLastAddressInfo.getLongitude();
            address = mLastAddressInfo.getFormattedAddress();
            summary = mLastAddressInfo.getLocationSummary();
        }

        intent.putExtra("Latitude", latitude);
        intent.putExtra("Longitude", longtitude);
        intent.putExtra("location_address", address);
        intent.putExtra("location_summary", summary);
        setResult(RESULT_OK, intent);
        Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        mHandler.postDelayed(finishTask, DEFAULT_DELAY_MILLIS);
    }

    /**
     * Loads the address history off the main thread. A null result leaves the current entries in
     * place, and the title and separator follow whether entries remain.
     */
    class AsynTask extends AsyncTask<Void, Void, ArrayList<MapInfo>> {

        @Override
        protected ArrayList<MapInfo> doInBackground(Void... params) {
            Log.info(TAG, "begin load history at time: " + System.currentTimeMillis());
            return GaoDeMapUtils.queryHistoryList(LocationSetupActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<MapInfo> lists) {
            Log.info(TAG, "end load history at time: " + System.currentTimeMillis());
            if (lists != null) {
                mHistoryAdapter.getAddressesList().clear();
                mHistoryAdapter.getAddressesList().addAll(lists);
                mHistoryAdapter.notifyDataSetChanged();
            }

            if (mHistoryAdapter.getAddressesList().size() > 0) {
                mLocationListTitleContainer.setVisibility(View.VISIBLE);
                mLocationListSpeartor.setVisibility(View.VISIBLE);
            } else {
                mLocationListTitleContainer.setVisibility(View.GONE);
                mLocationListSpeartor.setVisibility(View.GONE);
            }
            super.onPostExecute(lists);
        }
    }

    /**
     * Deletes every history row, using a null selection, on a pool thread. The activity is passed
     * to runOptimize only to reach its content resolver, and a null history URI is skipped.
     */
    private static class DeleteMapAddressHistoryThread extends LeakOptimizeThread<LocationSetupActivity> {

        public DeleteMapAddressHistoryThread(LocationSetupActivity object) {
            super(object);
        }

        @Override
        public void runOptimize(LocationSetupActivity clearLocationSetupActivity) {
            if (MapUtils.MAP_ADDRESS_HISTORY_URI != null) {
                clearLocationSetupActivity.getContentResolver()
                    .delete(MapUtils.MAP_ADDRESS_HISTORY_URI, null, null);
            }
        }
    }
}
