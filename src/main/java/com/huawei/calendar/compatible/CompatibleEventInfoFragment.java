/*
 * Shows one calendar event's title, time, time zone, location, repeat rule and meeting entry as an
 * embedded pane, a dialog or an activity's content, and shows imported holidays (event id 0) with
 * their own layout. onCreateView hides the content and starts the event query on the nested
 * QueryHandler. Each finished query ORs its token into mCurrentQuery, and when all three bits are
 * set the accessibility summary is sent and the content fades in. updateEvent renders the copied
 * cursor, posting text to the main thread through setTextCommon. onResume checks permission and
 * deletion, and DeleteRunnable is deferred while paused.
 */
package com.huawei.calendar.compatible;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TimeFormatException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.AsyncQueryService;
import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.CalendarUtils;
import com.android.calendarcommon2.Duration;
import com.android.calendar.Event;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.EventRecurrenceFormatter;
import com.android.calendar.ExpandableTextView;
import com.android.calendar.HwCustEventInfoFragment;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.day.DayContainerFragment;
import com.android.calendar.event.EventViewUtils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.account.HwIdManager;
import com.android.calendar.map.EncryptUtil;
import com.android.calendar.map.HwCalendarMapUtils;
import com.android.calendar.map.SpandTextView;
import com.android.calendar.map.TextSpan;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.NoUnderlineSpan;
import com.android.calendar.util.PermissionUtils;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.EventRecurrence;
import com.huawei.android.content.IntentExEx;
import com.huawei.calendar.R;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.map.MapSpandTextView;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.onelink.ExtendEventHelper;
import com.huawei.calendar.onelink.ExtendEventInfo;
import com.huawei.calendar.onelink.OneLinkHAGHelper;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.cust.HwCustUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.HwToolbar;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

public class CompatibleEventInfoFragment extends BaseEventInfoFragment
        implements CalendarController.EventHandler, HwIdManager.HwIdAccountListener,
        CalendarController.EventDragHandler {
    private static final String TAG = "CompatibleEventInfoFragment";

    /**
     * bundle Key.
     */
    private static final String BUNDLE_KEY_EVENT_ID = "key_event_id";

    private static final String BUNDLE_KEY_START_MILLIS = "key_start_millis";

    private static final String BUNDLE_KEY_END_MILLIS = "key_end_millis";

    private static final String BUNDLE_KEY_ATTENDEE_RESPONSE = "key_attendee_response";

    private static final String BUNDLE_KEY_IS_DIALOG = "key_fragment_is_dialog";

    private static final String BUNDLE_KEY_DELETE_DIALOG_VISIBLE = "key_delete_dialog_visible";

    private static final String BUNDLE_KEY_WINDOW_STYLE = "key_window_style";

    /**
     * Token for QueryHandler.
     */
    private static final int TOKEN_QUERY_EVENT = 1 << 0;

    private static final int TOKEN_QUERY_EXTENDED_PROPERTIES = 1 << 6;

    private static final int TOKEN_QUERY_REPEAT_EVENTS = 1 << 7;

    private static final int TOKEN_QUERY_ALL = TOKEN_QUERY_EVENT | TOKEN_QUERY_EXTENDED_PROPERTIES
            | TOKEN_QUERY_REPEAT_EVENTS;

    /**
     * dimAmount for the window behind the dialog, on the platform's scale from 0 (no dimming) to 1
     * (fully dark).
     */
    private static final float ZERO_POINT_FOUR_VALUE = 0.4f;

    /**
     * Fallback dialog size in pixels, used until setDialogSize replaces it with the
     * event_info_dialog_width and event_info_dialog_height dimensions.
     */
    private static final int DIALOG_WIDTH = 500;

    private static final int DIALOG_HEIGHT = 600;

    /**
     * Query constant.
     */
    private static final String SELECTION = "_id=?";

    /**
     * Selects the extended-property rows named categories for one event; their value column
     * carries the source marker parsed in updateEventSource.
     */
    private static final String EXTENDED_WHERE = "name = 'categories' and event_id =?";

    /**
     * The column order here puts the value column at position 3, which is what
     * EXTENDED_INDEX_VALUE reads.
     */
    private static final String[] EXTENDED_PROJECTIONS = {"_id", "event_id", "name", "value"};

    private static final int HOLIDAY_LENGTH = 50;

    /**
     * Intent action that sendCreateEvent compares against to recognise a launch from the global
     * search suggestions.
     */
    private static final String FROM_GOLABLE_SEARCH =
            "com.android.calendar.CalendarRecentSuggestionsProvider";

    /**
     * Package name compared against the source parsed from the categories property; a match
     * enables the end-time-zone display. EVENT_INDEX_EVENT_TIMEZONE, declared on the same line, is
     * column 7 of the event cursor.
     */
    private static final String INTELLIGENT_PACKAGENAME = "com.huawei.intelligent";    private static final int EVENT_INDEX_EVENT_TIMEZONE = 7;

    /**
     * Minute boundary used by creatEvent to round a new event's start up to the next half hour.
     */
    private static final int THIRTY_MINUTES = 30;

    /**
     * Fade-in duration of the content in milliseconds.
     */
    private static final int FADE_IN_TIME = 300;

    /**
     * The loading message appears only if loading is still running 600 ms after the view is
     * created. Once visible, it stays at least 600 ms so it does not flash.
     */
    private static final int LOADING_MSG_DELAY = 600;

    private static final int LOADING_MSG_MIN_DISPLAY_TIME = 600;

    /**
     * Column positions in the event cursor. They must match the projection passed to startQuery in
     * setStartQueryByAlertType. The alert-type and important-type positions 28 and 29 are only
     * meaningful when those columns exist, and the important type is read only after that check.
     */
    private static final int EVENT_INDEX_ID = 0;

    private static final int EVENT_INDEX_TITLE = 1;

    private static final int EVENT_INDEX_RRULE = 2;

    private static final int EVENT_INDEX_ALL_DAY = 3;

    private static final int EVENT_INDEX_CALENDAR_ID = 4;

    private static final int EVENT_INDEX_DTSTART = 5;

    private static final int EVENT_INDEX_DESCRIPTION = 8;

    private static final int EVENT_INDEX_EVENT_LOCATION = 9;

    private static final int EVENT_INDEX_DTEND = 20;

    private static final int EVENT_INDEX_DURATION = 21;

    private static final int EVENT_INDEX_CALENDAR_TYPE = 22;

    private static final int EVENT_INDEX_EVENT_END_TIMEZONE = 26;

    /**
     * Both coordinate columns hold encrypted text decoded in setLocationView; latitude is column
     * 25 and longitude column 24.
     */
    private static final int EVENT_INDEX_LOCATION_LATITUDE = 25;

    private static final int EVENT_INDEX_LOCATION_LONGITUDE = 24;

    private static final int EVENT_INDEX_COMPATIBLE_DATA = 27;

    private static final int HWEXT_ALERT_TYPE_INDEX = 28;

    private static final int IMPORTANT_EVENT_TYPE_INDEX = 29;

    private static final String PERIOD_SPACE = ". ";

    /**
     * Twelve hours in milliseconds (43,200,000). Doubled, it is one day, which setAllDayTimeArea
     * subtracts from an all-day event's end.
     */
    private static final long HALF_OF_DAY = 43200000;

    private static final int CONSTANT_TWO = 2;

    private static final int CONSTANT_SIX = 6;

    private static final int CONSTANT_SEVEN = 7;

    private static final int CONSTANT_EIGHT = 8;

    /**
     * Added to CustTime.getMonth() before calling LunarCalendar.setLunarDate; for example,
     * getMonth() 0 is passed as 1.
     */
    private static final int INDEX_OFFSET = 1;

    private static final int DEFAULT_VALUE = -1;

    private static final int EXTENDED_INDEX_VALUE = 3;

    /**
     * Minimum number of slash-separated parts the global-search extra data key must have before
     * sendCreateEvent acts.
     */
    private static final int DATAKEY_SIZE = 4;

    /**
     * Set from Utils.getIsChinaVersion in onCreate. When it is false and no coordinates are
     * stored, setWhereSpan keeps the location text as one block.
     */
    private boolean mIsInchina = true;

    private String mLocation;
    private String mStartString;
    private String mEndString;
    private String mAllDayString;
    private boolean mIsAllDay;
    /**
     * Controller view type. It comes from the arguments in pad-dialog mode or from each handled
     * controller event. handleDialogDisplay dismisses the dialog when this is the day view in
     * separated-screen mode.
     */
    private int mViewType;
    private int  mPrimaryColor;
    private Formatter mFormatStart;
    private Formatter mFormatEnd;
    private Cursor mEventCursor;
    private Cursor mExtendedCursor;
    private View mView;
    private SpandTextView mTitle;
    private HwCustEventInfoFragment mCustEventInfoFragment;
    private QueryHandler mQueryHandler;
    private View mEventInfoView;
    private ScrollView mScrollView;
    /**
     * Bit set of finished query tokens, compared against TOKEN_QUERY_ALL by
     * sendAccessibilityEventIfQueryDone and QueryHandler.doQueryAll.
     */
    private int mCurrentQuery = 0;
    private TextView mWhenDateTime;
    private TextView mSameDayTime;
    // View that shows the pandant secondTimeZone Or EndTimezone of DTEND time
    private TextView mTimeZoneTextView;
    private MapSpandTextView mWhere;
    private ObjectAnimator mAnimateAlpha;
    /**
     * Set once the fade-in ends, so later completions, such as after a reload, show the content at
     * once instead of fading again.
     */
    private boolean mIsWithoutCrossFade = false;
    // When launches Dialog, set if the pad supports or not
    private boolean mIsPadSupportDialogDisplay = false;
    /**
     * When true, updateEvent rereads the times from the cursor, and setEditStartAndEndMills may
     * substitute mResultStartTime and mResultEndTime for a repeating event. updateEvent clears it
     * afterwards.
     */
    private boolean mIsEditFlag = false;
    private String mImportantTitle;
    /**
     * A nonzero value marks an important-day event. It changes the toolbar title, the title text
     * and the time rows, and value 1 also hides the repeat card.
     */
    private int mImportantEventType;
    private long mImportantStartMillis;
    /**
     * Calendar type column of the event. Value 1 selects the lunar repeat description in
     * getRepeatEventCount, and the value is passed to CardUtils when counting anniversary years.
     */
    private int mEventCalendar = 0;
    private int mWindowStyle = 1;

    /**
     * Touch position on screen. While both are -1, applyDialogParams leaves the dialog at its
     * default gravity; otherwise it centres the dialog on this point.
     */
    private int mX = -1;
    private int mY = -1;

    /**
     * Top offset in pixels used when a centred dialog would start above the screen; the
     * constructor scales it by screen density in dialog mode.
     */
    private int dialogTopMargin = 8;

    private int dialogWidth = DIALOG_WIDTH;

    private int dialogHeight = DIALOG_HEIGHT;

    private LinearLayout mMeetingLayout;

    private List<String> mMeetingLinks;
    private Activity mActivity;
    private boolean mIsShowEndTimeZone = false;
    private long mResultStartTime = 0;
    private long mResultEndTime = 0;
    /**
     * The sentinel -10000 lies outside any valid latitude or longitude and means the event has no
     * stored coordinates; setWhereSpan tests for it.
     */
    private double mLongitude = -10000;
    private double mLatitude = -10000;
    // Whether Intelligent calendar comes from
    private boolean mIsIntelligentFromFlag = false;
    /**
     * Starts true and follows onResume and onPause. DeleteRunnable checks it to decide whether to
     * act now or to defer through mIsMissOnResume.
     */
    private boolean mIsPaused = true;
    private boolean mIsMissOnResume = false;
    /**
     * Read from the tablet_config boolean. On such devices an event that cannot be loaded notifies
     * the controller instead of finishing the activity, and a widget launch is finished in
     * onDestroyView.
     */
    private boolean mIsTabletConfig;
    // Controls whether EventInfoActivity displays the event detail interface
    private boolean mIsPadShowEventDetailInActivity = true;
    private boolean mIsDialog = false;
    /**
     * True only for the activity layouts chosen in showDetailForPad. It selects the full begin and
     * end time rows instead of the compact date text of the pad dialog layout.
     */
    private boolean mIsShowTime;
    /**
     * Time at which the loading message became visible; doQueryAll uses it to keep the message on
     * screen for the minimum display time.
     */
    private long mLoadingMsgStartTime;
    private View mLoadingMsgView;
    /**
     * Main-thread handler that setTextCommon posts text updates to. onDestroy nulls it, and
     * setTextCommon recreates it on demand.
     */
    private Handler mHandlerUpdateUi = new Handler(Looper.getMainLooper());
    /**
     * Recreated in onAttach. It is posted on the query handler, so it runs only while that handler
     * exists.
     */
    private DeleteRunnable mOnDeleteRunnable = new DeleteRunnable(this);

    /**
     * A null context marks the fragment as an empty placeholder and skips all setup. Otherwise, in
     * dialog mode the top margin is scaled by the screen density (8 at density 3 gives 24 pixels)
     * and the dialog size is read from resources. The event id, its content URI, the instance
     * times and any important-day title are taken from the bean when one is given.
     */
    public CompatibleEventInfoFragment(Context context, EventInfoViewBean eventInfoViewBean,
            boolean isDialog, int windowStyle, boolean isPadShowEventDetailInActivity) {
        super();
        if (context == null) {
            mIsEmptyInfo = true;
            mIsPadShowEventDetailInActivity = false;
            return;
        }
        Resources res = context.getResources();
        float density = context.getResources().getDisplayMetrics().density;
        if (density != 1.0f && isDialog) {
            dialogTopMargin = (int) (dialogTopMargin * density);
        }
        if (isDialog) {
            setDialogSize(res);
        }
        mIsDialog = isDialog;
        setStyle(STYLE_NO_TITLE, 0);
        if (eventInfoViewBean != null) {
            mEventId = eventInfoViewBean.getEventId();
            mUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventInfoViewBean.getEventId());
            mStartMillis = eventInfoViewBean.getStartMillis();
            mEndMillis = eventInfoViewBean.getEndMillis();
            mImportantTitle = eventInfoViewBean.getImportantEventTitle();
        }
        mWindowStyle = windowStyle;
        mIsEmptyInfo = false;
        mIsPadShowEventDetailInActivity = isPadShowEventDetailInActivity;
    }

    /**
     * No-argument constructor, which the platform needs when it recreates a fragment. It goes
     * through the context-less path, so it builds an empty placeholder, and saved state later
     * restores the event in onCreateView because mUri is still null.
     */
    public CompatibleEventInfoFragment() {
        this(true);
    }

    public CompatibleEventInfoFragment(boolean usedByTablet) {
        this(null, null, false, 0);
    }

    /**
     * Delegates with isPadShowEventDetailInActivity set to true, so the full activity layout is
     * used.
     */
    public CompatibleEventInfoFragment(
            Context context, EventInfoViewBean eventInfoViewBean,
            boolean isDialog, int windowStyle) {
        this(context, eventInfoViewBean, isDialog, windowStyle, true);
    }

    /**
     * Exposes the handler created in onAttach; it is null before attach and after onDestroy.
     */
    @Override
    protected AsyncQueryService getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * Keeps the customisation object only if HwCustUtils returns an instance of the expected type.
     * Binds a new QueryHandler and DeleteRunnable to this fragment, and registers an options menu
     * only for the non-dialog form.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Object obj = HwCustUtils.createObj(HwCustEventInfoFragment.class, new Object[]{});
        if (obj instanceof HwCustEventInfoFragment) {
            mCustEventInfoFragment = (HwCustEventInfoFragment) obj;
        }
        mQueryHandler = new QueryHandler(activity, this);
        mOnDeleteRunnable = new DeleteRunnable(this);
        if (!mIsDialog) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Restores the dialog flag and window style from saved state first, so a recreated dialog gets
     * its window parameters reapplied here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mIsDialog = BundleUtils.getBoolean(savedInstanceState, BUNDLE_KEY_IS_DIALOG, false);
            mWindowStyle = BundleUtils.getInt(savedInstanceState, BUNDLE_KEY_WINDOW_STYLE, 1);
        }

        if (mIsDialog) {
            applyDialogParams();
        }
    }

    /**
     * Makes the dialog close on an outside touch, dims what lies behind it and sizes it to
     * dialogWidth by dialogHeight. When a touch position is known, the dialog is centred on it
     * with top-start gravity. For example, with a 500 by 600 dialog and a touch at (600, 200), x
     * is 600 - 250 = 350 and y is 200 - 300 = -100; y is negative, so it is replaced by
     * dialogTopMargin. Only the top edge is clamped.
     */
    private void applyDialogParams() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = ZERO_POINT_FOUR_VALUE;
        params.width = dialogWidth;
        params.height = dialogHeight;

        if (mX != -1 || mY != -1) {
            params.x = mX - dialogWidth / 2;
            params.y = mY - dialogHeight / 2;
            if (params.y < 0) {
                params.y = dialogTopMargin;
            }
            params.gravity = Gravity.TOP | Gravity.START;
        }
        window.setAttributes(params);
    }

    /**
     * In pad dialog mode, the controller view type comes from the key_view_type argument, so
     * handleDialogDisplay can use it before any controller event has been handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsPadSupportDialogDisplay = CalendarApplication.isPadSupportDialogDisplay();
        if (mIsPadSupportDialogDisplay) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mViewType = bundle.getInt("key_view_type");
            }
        }
        mIsInchina = Utils.getIsChinaVersion();
    }

    /**
     * Order matters here. An empty placeholder wins first. Saved state is then restored so
     * mEventId is known, and event id 0 takes the holiday layout and returns early without any
     * query. The normal path inflates the detail layout, wires the scroll bar, sets content and
     * loading message to alpha 0, schedules the loading message, and only then starts the event
     * query whose results fill the views found here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mEmpty = getEmptyInfoView(inflater, container);
        if (mEmpty != null) {
            return mEmpty;
        }
        if (savedInstanceState != null) {
            getValuesFromSavedInstance(savedInstanceState);
        }

        // Event id 0 identifies an imported holiday; its layout is filled from arguments or pad
        // fields, and no provider query is started.
        if (mEventId == 0) { // imported holiday event
            mView = inflater.inflate(R.layout.holiday_info, container, false);
            showHolidayEvent(mView);
            return mView;
        }

        // Inflate the view and set the fields.
        showDetailForPad(inflater, container);
        HwUtils.setOnDragListenerToView(mView, getActivity(), this);
        if (mCustEventInfoFragment != null) {
            mCustEventInfoFragment.initCustView(getActivity(), mView, mEventId);
        }
        // mContext must be set before the colour lookup below, which uses its theme, and before
        // the query starts; the later null check falls back to getContext().
        mContext = getActivity();
        mPrimaryColor = getContext().getResources()
            .getColor(R.color.color_foreground, mContext.getTheme());
        mScrollView = (ScrollView) mView.findViewById(R.id.event_info_scroll_view);
        mEventInfoView = mView.findViewById(R.id.event_info_frame_layout);
        HwScrollbarView mScrollbarView = (HwScrollbarView) mView.findViewById(R.id.hw_scroll_bar);
        HwScrollbarHelper.bindScrollView(mScrollView, mScrollbarView, true);
        setScrollViewBottomMargin();
        if (CalendarApplication.isInPCScreen(getContext())) {
            mScrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        }
        mLoadingMsgView = mView.findViewById(R.id.event_info_loading_msg);
        initDisplayElements();
        mIsTabletConfig = Utils.getConfigBool(mActivity, R.bool.tablet_config);
        initScrollViewAnimation();
        // Both views start invisible. The content waits for the fade in doQueryAll, and
        // mLoadingMsgAlphaUpdater makes the loading message visible only if loading outlasts the
        // delay.
        mLoadingMsgView.setAlpha(0);
        mScrollView.setAlpha(0);
        mLoadingMsgView.postDelayed(mLoadingMsgAlphaUpdater, LOADING_MSG_DELAY);

        if (mContext == null) {
            mContext = getContext();
        }
        setStartQueryByAlertType();
        setViewInsetsListener();
        initWeLinkMeetingLayout();

        return mView;
    }

    /**
     * In dialog mode the dialog may dismiss itself first. On a pad whose customisation hides
     * controls, the notch padding, menu refresh and margin reset are skipped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.info(TAG, "onConfigurationChanged mIsDialog:" + mIsDialog);
        if (mIsDialog) {
            handleDialogDisplay();
        }
        if (CalendarApplication.isPadDevice() && mCustEventInfoFragment != null && mCustEventInfoFragment.hiddenControl()) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPaddingInNotch();
        }
        invalidateOptionsMenue();
        setScrollViewBottomMargin();
    }

    private void invalidateOptionsMenue() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * In separated-screen pad mode with the day view, the dialog is dismissed rather than kept
     * across the configuration change.
     */
    private void handleDialogDisplay() {
        if (CalendarApplication.isPadSupportSepScreen() && mViewType == CalendarController.ViewType.DAY) {
            dismiss();
        }
    }

    /**
     * Reapplies the notch padding whenever insets are dispatched on a notch screen or an unfolded
     * fold screen. The insets are returned unchanged so child views still receive them.
     */
    private void setViewInsetsListener() {
        mView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (CalendarNotchUtils.isShouldAdaptNotchScreen(mActivity)) {
                    setPaddingInNotch();
                } else if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
                    setPaddingInNotch();
                }
                return insets;
            }
        });
    }

    /**
     * The default click handler opens the link HwUtils selects from mMeetingLinks, which
     * getDescription fills. dealMeetingInfo may later replace this listener with one for the
     * event's extended service link.
     */
    private void initWeLinkMeetingLayout() {
        mMeetingLayout = (LinearLayout) mView.findViewById(R.id.meeting_button_layout);
        if (mMeetingLayout != null) {
            mMeetingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMeetingLinks != null && mMeetingLinks.size() > 0) {
                        Optional<String> link = HwUtils.getWeLinkUrl(mMeetingLinks);
                        if (link.isPresent()) {
                            HwUtils.gotoWeLink(mContext, link.get(), TAG);
                        }
                    }
                }
            });
        }
    }

    /**
     * When the alert-type column exists, the query uses the projection from getProjections,
     * otherwise getEventProjections. The EVENT_INDEX constants are read from whichever cursor
     * results, so their shared positions must agree in both projections.
     */
    private void setStartQueryByAlertType() {
        if (ExtendCalendarEvent.isHwExtAlertTypeExists(mContext)) {
            mQueryHandler.startQuery(TOKEN_QUERY_EVENT, null, mUri, getProjections(), null, null,
                    null);
        } else {
            mQueryHandler.startQuery(TOKEN_QUERY_EVENT, null, mUri, getEventProjections(),
                    null, null, null);
        }
    }

    /**
     * The link from mWhere to a fragment is cleared here and again in onDestroy. Title and
     * location text stay selectable, and the title is kept out of focus traversal.
     */
    private void initDisplayElements() {
        mTitle = (SpandTextView) mView.findViewById(R.id.title);
        mWhenDateTime = (TextView) mView.findViewById(R.id.when_datetime);
        mWhere = (MapSpandTextView) mView.findViewById(R.id.where);
        if (mWhere != null) {
            mWhere.setEventInfoFragment(null);
            mWhere.setTextIsSelectable(true);
        }
        if (mTitle != null) {
            mTitle.setTextIsSelectable(true);
            mTitle.setFocusable(false);
        }
    }

    /**
     * Fades the scroll view from 0 to 1 over FADE_IN_TIME, using a hardware layer during the fade
     * and restoring the original layer type on end or cancel. Starting the fade removes the
     * pending loading-message runnable and hides the message, so it can no longer appear over the
     * content. Finishing sets mIsWithoutCrossFade.
     */
    private void initScrollViewAnimation() {
        mAnimateAlpha = ObjectAnimator.ofFloat(mScrollView, "Alpha", 0.0f, 1.0f);
        mAnimateAlpha.setDuration(FADE_IN_TIME);
        mAnimateAlpha.addListener(new AnimatorListenerAdapter() {
            int defLayerType;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                defLayerType = mScrollView.getLayerType();
                mScrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mLoadingMsgView.removeCallbacks(mLoadingMsgAlphaUpdater);
                mLoadingMsgView.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mScrollView.setLayerType(defLayerType, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mScrollView.setLayerType(defLayerType, null);
                mIsWithoutCrossFade = true;
            }
        });
    }

    /**
     * Reports the instance start time as the selected time.
     */
    @Override
    public long getSelectTime() {
        return mStartMillis;
    }

    /**
     * Only FrameLayout parameters are adjusted; with any other parent layout, the inflated margin
     * is kept.
     */
    private void setScrollViewBottomMargin() {
        if (mScrollView != null && getActivity() != null && getResources() != null) {
            if (!(mScrollView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                return;
            }
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
            params.bottomMargin = 0;
            mScrollView.setLayoutParams(params);
        }
    }

    /**
     * Activity mode uses the full layout, or its large-text variant for jumbo font sizes, and
     * enables the detailed time rows. Otherwise the pad dialog layout is used and mIsShowTime
     * stays false, so displayTimeArea falls back to setTextDiffColorDateTime.
     */
    private void showDetailForPad(LayoutInflater inflater, ViewGroup container) {
        Log.info(TAG, "showDetailForPad mIsPadShowEventDetailInActivity:"
            + mIsPadShowEventDetailInActivity);
        if (mIsPadShowEventDetailInActivity) {
            if (Utils.isJumboTextSize(getResources())) {
                mView = inflater.inflate(R.layout.compatible_event_info_for_large_text,
                    container, false);
            } else {
                mView = inflater.inflate(R.layout.compatible_event_info, container, false);
            }
            mIsShowTime = true;
        } else {
            mView = inflater.inflate(R.layout.compatible_pad_event_info_dialog, container, false);
        }
    }

    /**
     * Arguments give the holiday name and Julian day, defaulting to 0. If the parent is a
     * DayContainerFragment, the name and day stored by setEventToInfoInPad are written afterwards;
     * since setTextCommon posts in order, the later text wins on screen.
     */
    private void showHolidayEvent(View mView) {
        Bundle createBundle = getArguments();
        StringBuilder sb = new StringBuilder(HOLIDAY_LENGTH);
        Formatter f = new Formatter(sb, Locale.getDefault());
        if (createBundle != null) {
            sb.setLength(0);
            final String title = BundleUtils.getString(createBundle, "key_holiday_name");
            int holidayJulianDay = BundleUtils.getInt(createBundle, "key_holiday_time", 0);
            long julianMillis = getMillsFromJulianDay(holidayJulianDay);
            final String timeText = getHolidayTime(f, julianMillis);
            setTextCommon(mView, R.id.holiday_info_name, title);
            mHolidayTitle = title;
            setTextCommon(mView, R.id.holiday_info_when, timeText);
        }
        if (getParentFragment() instanceof DayContainerFragment) {
            sb.setLength(0);
            mHolidayTitle = mHolidayName;
            setTextCommon(mView, R.id.holiday_info_name, mHolidayTitle);
            String timeText = getHolidayTime(f, getMillsFromJulianDay(mHolidayTime));
            setTextCommon(mView, R.id.holiday_info_when, timeText);
        }
    }

    /**
     * Formats a single day, with start equal to end, showing date and weekday but no year.
     */
    private String getHolidayTime(Formatter f, long julianMillis) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_NO_YEAR;
        return DateUtils.formatDateRange(mContext, f,
                julianMillis, julianMillis, flags).toString();
    }

    /**
     * Converts a Julian day number into the millisecond value CustTime yields after setJulianDay
     * and normalize(true).
     */
    private long getMillsFromJulianDay(int julianDay) {
        CustTime time = new CustTime();
        time.setJulianDay(julianDay);
        return time.normalize(true);
    }

    /**
     * Defers the text change to the main looper, so callers on any thread can use it. The view and
     * target id are looked up when the runnable runs, and a null view or a missing id silently
     * drops the update. Title updates then get the link styling.
     */
    private void setTextCommon(final View v, final int id, final CharSequence text) {
        if (mHandlerUpdateUi == null) {
            mHandlerUpdateUi = new Handler(Looper.getMainLooper());
        }
        mHandlerUpdateUi.post(new Runnable() {
            @Override
            public void run() {
                if (v == null) {
                    return;
                }
                TextView textView = (TextView) v.findViewById(id);
                if (textView == null) {
                    return;
                }
                textView.setText(text);
                if (R.id.title == id) {
                    updateLinkifyStyle(text, textView);
                }
            }
        });
    }

    /**
     * Runs only when the view holds a SpannableString. Every URL span is overlaid with an
     * underline-free span in the link colour. If at least one link resolves to an installed
     * activity, a touch listener forwards taps to the view; otherwise auto-linking is switched off
     * and the text is reset in the primary colour, dropping the link look.
     */
    private void updateLinkifyStyle(CharSequence text, TextView tView) {
        if (tView.getText() instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) tView.getText();
            URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
            boolean hasLinkedApk = false;
            for (URLSpan urlSpan : urlSpans) {
                NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
                int linkColor = getContext().getResources().getColor(R.color.header_num_circle_color);
                noUnderlineSpan.setColor(linkColor);
                spannableString.setSpan(noUnderlineSpan,
                    spannableString.getSpanStart(urlSpan),
                    spannableString.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (URLSpan span : urlSpans) {
                if (linkedApkExist(span)) {
                    hasLinkedApk = true;
                    break;
                }
            }

            if (hasLinkedApk) {
                tView.setOnTouchListener(new ViewTouchListener());
            } else {
                tView.setAutoLinkMask(0);
                tView.setTextColor(mPrimaryColor);
                tView.setText(text);
            }
        }
    }

    /**
     * Resolves the link as an ACTION_VIEW intent carrying this app's package as
     * Browser.EXTRA_APPLICATION_ID, plus an extra platform flag. Returns true when at least one
     * activity can handle it.
     */
    private boolean linkedApkExist(URLSpan span) {
        boolean flag = false;
        Uri link = Uri.parse(span.getURL());
        if (link == null) {
            return flag;
        }
        Context context = getActivity().getApplicationContext();
        Intent testIntent = new Intent(Intent.ACTION_VIEW, link);
        testIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        IntentExEx.addHwFlags(testIntent, 16);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, 0);
        if (list.size() > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * The dialog flag and style are always restored. The event id and times are restored only when
     * neither the constructor nor setEventToInfoInPad set a URI, so explicit arguments win over
     * saved state. A missing id defaults to 0, which later selects the holiday layout.
     */
    private void getValuesFromSavedInstance(Bundle savedInstanceState) {
        mIsDialog = BundleUtils.getBoolean(savedInstanceState, BUNDLE_KEY_IS_DIALOG, false);
        mWindowStyle = BundleUtils.getInt(savedInstanceState, BUNDLE_KEY_WINDOW_STYLE, 1);
        if (mUri == null) {
            mEventId = BundleUtils.getLong(savedInstanceState, BUNDLE_KEY_EVENT_ID, 0);
            mUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEventId);
            mStartMillis = BundleUtils.getLong(savedInstanceState, BUNDLE_KEY_START_MILLIS, 0);
            mEndMillis = BundleUtils.getLong(savedInstanceState, BUNDLE_KEY_END_MILLIS, 0);
        }
    }

    /**
     * Logs the empty and holiday flags. It returns the placeholder layout only for an empty
     * fragment inside a pad day container; a null result tells onCreateView to continue normally.
     */
    private View getEmptyInfoView(LayoutInflater inflater, ViewGroup container) {
        StringBuilder msg = new StringBuilder("on create view empty is");
        msg.append(mIsEmptyInfo).append(" is holiday").append(mIsHolidayInfo);
        showMessage(msg.toString());
        if (mIsEmptyInfo && isPadDayViewContainer()) {
            View emptyView = inflater.inflate(R.layout.pad_empty_event_info, container, false);
            ViewStub viewStub = (ViewStub) emptyView.findViewById(R.id.agenda_empty_viewstub);
            if (viewStub != null) {
                View inflatedView = viewStub.inflate();
                if (inflatedView instanceof LinearLayout) {
                    ((LinearLayout) inflatedView).setVisibility(View.VISIBLE);
                    ImageView image = (ImageView) emptyView.findViewById(R.id.agenda_empty_icon);
                    TextView text = (TextView) emptyView.findViewById(R.id.agenda_empty_textview);
                    EventViewUtils.adaptEmptyForEink(mActivity, text, image);
                }
            }
            return emptyView;
        }
        return null;
    }

    private void showMessage(String msg) {
        if (isPadDayViewContainer()) {
            Log.info(TAG, msg);
        }
    }

    /**
     * Applies only inside a pad day container. Event id 0 marks a holiday, whose title and start
     * Julian day are kept for showHolidayEvent.
     */
    @Override
    public void setEventToInfoInPad(Event eventResult) {
        if (isPadDayViewContainer()) {
            mUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventResult.id);
            mStartMillis = eventResult.startMillis;
            mEndMillis = eventResult.endMillis;
            mEventId = eventResult.id;
            if (mEventId == 0) { //holiday event
                mHolidayName = eventResult.title.toString();
                mHolidayTime = eventResult.startDay;
            }
        }
    }

    /**
     * Saves exactly the keys read back by getValuesFromSavedInstance and onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_KEY_EVENT_ID, mEventId);
        outState.putLong(BUNDLE_KEY_START_MILLIS, mStartMillis);
        outState.putLong(BUNDLE_KEY_END_MILLIS, mEndMillis);
        outState.putBoolean(BUNDLE_KEY_IS_DIALOG, mIsDialog);
        outState.putInt(BUNDLE_KEY_WINDOW_STYLE, mWindowStyle);
    }

    /**
     * The view type is recorded for every event. A reload runs only for EVENTS_CHANGED and only
     * while the query handler exists, that is, between onAttach and onDestroy.
     */
    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event == null) {
            return;
        }
        mViewType = event.getViewType();
        if (event.eventTypeEquals(CalendarController.EventType.EVENTS_CHANGED) && mQueryHandler != null) {
            reloadEvents();
        }
    }

    @Override
    public void onAccountChanged() {
        reloadEvents();
    }

    /**
     * Records a finished token. For example, after the event query (1) and extended properties
     * (64), mCurrentQuery is 65; only when the repeat bit (128) also arrives does it reach 193 and
     * send the event.
     */
    private void sendAccessibilityEventIfQueryDone(int token) {
        mCurrentQuery |= token;
        if (mCurrentQuery == TOKEN_QUERY_ALL) {
            sendAccessibilityEvent();
        }
    }

    /**
     * Sends nothing when accessibility is off or the view is gone. The event text lists title,
     * time and location, each trimmed and followed by a period and a space. The three views get
     * delegates that strip their click and long-click actions.
     */
    private void sendAccessibilityEvent() {
        AccessibilityManager accessibilityManager =
                getActivity().getSystemService(AccessibilityManager.class);
        if (!accessibilityManager.isEnabled() || getView() == null) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        event.setClassName(getClass().getName());
        event.setPackageName(getActivity().getPackageName());
        List<CharSequence> text = event.getText();
        addFieldToAccessibilityEvent(text, mTitle, null);
        addFieldToAccessibilityEvent(text, mWhenDateTime, null);
        addFieldToAccessibilityEvent(text, mWhere, null);
        setViewAccessibilityDelegate(mTitle);
        setViewAccessibilityDelegate(mWhenDateTime);
        setViewAccessibilityDelegate(mWhere);
        accessibilityManager.sendAccessibilityEvent(event);
    }

    private void setViewAccessibilityDelegate(View view) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    // The fields are read-only for accessibility services.
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                    info.setLongClickable(false);
                    info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                }
            }
        });
    }

    /**
     * Prefers the TextView over the expandable view. Empty or whitespace-only text adds nothing;
     * for example, "  Lunch " adds "Lunch" and then ". ".
     */
    private void addFieldToAccessibilityEvent(List<CharSequence> text, TextView tv,
            ExpandableTextView etv) {
        CharSequence cs;
        if (tv != null) {
            cs = tv.getText();
        } else if (etv != null) {
            cs = etv.getText();
        } else {
            return;
        }
        if (!TextUtils.isEmpty(cs)) {
            cs = cs.toString().trim();
            if (cs.length() > 0) {
                text.add(cs);
                text.add(PERIOD_SPACE);
            }
        }
    }

    /**
     * Only EVENTS_CHANGED is delivered to handleEvent.
     */
    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EventType.EVENTS_CHANGED;
    }

    @Override
    public void showContactsInfo() {
    }

    /**
     * Holds the fragment weakly, so pending queries do not keep a destroyed fragment alive.
     * mFragment is refreshed from the reference at the start of every callback, and the helper
     * methods rely on that.
     */
    private static class QueryHandler extends AsyncQueryService {
        private CompatibleEventInfoFragment mFragment;
        private WeakReference<CompatibleEventInfoFragment> mWeakReference;

        QueryHandler(Context context, CompatibleEventInfoFragment fragment) {
            super(context);
            mWeakReference = new WeakReference<>(fragment);
        }

        /**
         * When the fragment is gone, nothing is done. When its activity is missing or finishing,
         * the cursor is closed and the token is not recorded. Otherwise the token-specific step
         * runs, the cursor is closed, the token is ORed in, and doQueryAll may start the fade. An
         * event that cannot be read returns early from the event case, so its token is never
         * recorded and the content stays hidden.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            mFragment = mWeakReference.get();
            if (mFragment == null) {
                Log.warning(TAG, "fragment is null");
                return;
            }

            final Activity activity = mFragment.getActivity();
            if (activity == null || activity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            switch (token) {
                case TOKEN_QUERY_EVENT: {
                    if (doQueryEvent(cursor, activity)) {
                        return;
                    }
                    break;
                }
                case TOKEN_QUERY_EXTENDED_PROPERTIES: {
                    doQueryExtendProperties(cursor);
                    break;
                }
                case TOKEN_QUERY_REPEAT_EVENTS: {
                    doQueryRepeatEvents(activity);
                    break;
                }
                default: {
                    break;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
            mFragment.sendAccessibilityEventIfQueryDone(token);
            doQueryAll();
        }

        /**
         * Stores a copy of the extended-properties result before the caller closes the original;
         * updateEventSource closes that copy when it finishes.
         */
        private void doQueryExtendProperties(Cursor cursor) {
            mFragment.mExtendedCursor = Utils.matrixCursorFromCursor(cursor);
            mFragment.updateEventSource(mFragment.mExtendedCursor, mFragment.mView);
        }

        /**
         * Acts only when all three tokens are in. If the loading message is fully shown, the fade
         * waits out the rest of its minimum time: a message shown 250 ms ago gives 600 - 250 = 350
         * ms of start delay, while one shown 700 ms ago gives a negative value and no delay. A
         * fade that is running, started or already finished is not restarted; the content is
         * simply made opaque and the loading message hidden.
         */
        private void doQueryAll() {
            if (mFragment.mCurrentQuery == TOKEN_QUERY_ALL) {
                long remaining;
                if (mFragment.mLoadingMsgView.getAlpha() == 1) {
                    remaining = LOADING_MSG_MIN_DISPLAY_TIME -
                            (CustTime.getCurrentMillis() - mFragment.mLoadingMsgStartTime);
                    if (remaining > 0) {
                        mFragment.mAnimateAlpha.setStartDelay(remaining);
                    }
                }
                if (!mFragment.mAnimateAlpha.isRunning() &&
                        !mFragment.mAnimateAlpha.isStarted() &&
                        !mFragment.mIsWithoutCrossFade) {
                    mFragment.mAnimateAlpha.start();
                } else {
                    mFragment.mScrollView.setAlpha(1);
                    mFragment.mLoadingMsgView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Does not read the instances cursor itself. It rebuilds the repeat text from the stored
         * event cursor's rule and then marks the repeat token.
         */
        private void doQueryRepeatEvents(Activity activity) {
            if (mFragment.mEventCursor != null) {
                final String rRule = mFragment.mEventCursor.getString(EVENT_INDEX_RRULE);
                String repeatString = mFragment.getRepeatEventCount(rRule, activity);
                mFragment.updateRepeatRow(mFragment.mView, repeatString);
                mFragment.mCurrentQuery |= TOKEN_QUERY_REPEAT_EVENTS;
            }
        }

        /**
         * Returns true when the event could not be read. In that case a global-search launch opens
         * a new-event editor, a tablet layout notifies the last controller, and a standalone
         * non-dialog activity is finished; the cursor is closed here and the caller returns at
         * once. Otherwise the views are filled, the repeat-instances query starts if needed, and
         * the extended-properties query is issued for the same event id.
         */
        private boolean doQueryEvent(Cursor cursor, Activity activity) {
            // Make a copy of the event when its query complete.
            // Without this copy, the original cursor would be closed
            // when the query handling finishes.
            mFragment.mEventCursor = Utils.matrixCursorFromCursor(cursor);
            if (mFragment.initEventCursor()) {
                if (mFragment.mActivity != null) {
                    mFragment.sendCreateEvent(mFragment.mActivity.getIntent());
                }
                if (mFragment.mIsTabletConfig) {
                    final CalendarController controller = CalendarController.getLastController();
                    if (controller != null) {
                        controller.sendEvent(this,
                                128L, null, null, -1, 0);
                    }
                } else if (mFragment.mIsPadShowEventDetailInActivity && !mFragment.mIsDialog) {
                    HwUtils.safeFinishActivity(activity, TAG);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
            mFragment.updateEvent(mFragment.mView);

            getSameEventIdEvents(mFragment.mEventId);

            // start extended loading
            this.startQuery(TOKEN_QUERY_EXTENDED_PROPERTIES, null,
                    CalendarContract.ExtendedProperties.CONTENT_URI,
                    EXTENDED_PROJECTIONS, EXTENDED_WHERE,
                    new String[] { Long.toString(mFragment.mEventId) }, null);
            return false;
        }

        /**
         * A non-repeating event issues no instances query, so its repeat bit is set here; without
         * this, TOKEN_QUERY_ALL could never be reached. A repeating event queries the by-day
         * instances URI, across the fixed Julian-day range, for rows with this event id.
         */
        private void getSameEventIdEvents(long selectEventId) {
            if (TextUtils.isEmpty(mFragment.mEventCursor.getString(EVENT_INDEX_RRULE))) {
                mFragment.mCurrentQuery |= TOKEN_QUERY_REPEAT_EVENTS;
                return;
            }
            if (mFragment.mQueryHandler != null) {
                Uri eventUri = buildQueryUri(1721424, 3547272);
                String sameEventIdWhere = "event_id=?";
                String[] sameEventIdWhereArgs = new String[] {Long.toString(selectEventId)};
                mFragment.mQueryHandler.startQuery(TOKEN_QUERY_REPEAT_EVENTS,
                        null, eventUri, null, sameEventIdWhere, sameEventIdWhereArgs, null);
            }
        }

        /**
         * Appends the start and end Julian days, in that order, as two path segments to the by-day
         * instances URI.
         */
        private Uri buildQueryUri(int start, int end) {
            Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
            ContentUris.appendId(builder, start);
            ContentUris.appendId(builder, end);
            return builder.build();
        }

        /**
         * Update and batch results are only logged.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            Log.info(TAG, "update complete");
        }

        @Override
        protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            Log.info(TAG, "batch complete");
        }
    }

    /**
     * Applies only to an edited, repeating event with both result times set. The result times
     * replace the cursor times once and are then reset to 0, so a later render uses the cursor
     * times again.
     */
    private void setEditStartAndEndMills(String rRule) {
        if (!mIsEditFlag) {
            return;
        }
        if (TextUtils.isEmpty(rRule)) {
            return;
        }
        if (mResultStartTime != 0 && mResultEndTime != 0) {
            mStartMillis = mResultStartTime;
            mEndMillis = mResultEndTime;
            mResultStartTime = 0;
            mResultEndTime = 0;
        }
    }

    /**
     * Acts only for the global-search action with an extra data key of at least four
     * slash-separated parts, such as "a/b/c/d". A shorter key, a missing key or any other action
     * does nothing.
     */
    private void sendCreateEvent(Intent intent) {
        if (intent == null || !FROM_GOLABLE_SEARCH.equals(intent.getAction())) {
            Log.debug(TAG, "data or intent is null");
            return;
        }
        Log.info(TAG, "EditEvent come from calendar global search");
        String intentExtraDataKey = IntentUtils.getStringExtra(intent, "intent_extra_data_key");
        if (intentExtraDataKey == null) {
            return;
        }
        String[] keys = intentExtraDataKey.split("/");
        if (keys.length < DATAKEY_SIZE) {
            return;
        }
        creatEvent();
    }

    /**
     * Starts a new event at the controller's time, rounded up to a half-hour boundary with seconds
     * cleared: 10:45 becomes 11:00, 10:10 becomes 10:30, and 10:00 or 10:30 stays as it is.
     * normalize(true) carries an hour of 24 into the next day. The event gets id -1, is sent
     * through the controller, and the entry is reported.
     */
    private void creatEvent() {
        CalendarController mController = CalendarController.getInstance(getActivity());
        CustTime t = new CustTime(Utils.getTimeZone(mContext, null));
        t.set(mController.getTime());
        if (t.getMinute() > THIRTY_MINUTES) {
            t.setHour(t.getHour() + 1);
            t.setMinute(0);
        } else if (t.getMinute() > 0 && t.getMinute() < THIRTY_MINUTES) {
            t.setMinute(THIRTY_MINUTES);
        } else {
            Log.debug(TAG, "t.getMinute() == -1");
        }
        t.setSecond(0);
        t.normalize(true);
        SimpleEvent event = new SimpleEvent();
        event.setId(-1L);
        event.setSelectMillis(-1L);
        long time = t.toMillis(false);
        long endDate = 0L;
        CalendarController.EventInfo eventInfo = mController.handleInfo(1L, event, time, endDate);
        mController.sendEventRelatedEvent(this, eventInfo, 0, 0);
        CalendarReporter.reportEnterInNewEvent();
    }

    /**
     * Returns true when the event is missing, meaning a null or empty cursor. Otherwise it moves
     * to the first row, takes the id from it, reads the important type and its start only when
     * that column exists, and updates the toolbar title.
     */
    private boolean initEventCursor() {
        boolean flag = false;
        if ((mEventCursor == null) || (mEventCursor.getCount() == 0)) {
            flag = true;
            return flag;
        }
        mEventCursor.moveToFirst();
        mEventId = mEventCursor.getLong(EVENT_INDEX_ID);
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(mActivity)) {
            mImportantEventType = mEventCursor.getInt(IMPORTANT_EVENT_TYPE_INDEX);
            mImportantStartMillis = mEventCursor.getLong(EVENT_INDEX_DTSTART);
        }
        updateTitle();
        return flag;
    }

    /**
     * Only an EventInfoActivity toolbar is changed: important-day events get the important_day
     * title and all others the agenda_view_new title.
     */
    private void updateTitle() {
        Activity activity = mActivity;
        HwToolbar toolbar = null;
        if (activity instanceof EventInfoActivity) {
            toolbar = ((EventInfoActivity) activity).getToolbar();
        }
        if (toolbar != null) {
            if (mImportantEventType > 0) {
                toolbar.setTitle(mActivity.getResources().getString(R.string.important_day));
            } else {
                toolbar.setTitle(mActivity.getResources().getString(R.string.agenda_view_new));
            }
        }
    }

    /**
     * Starts a login check with argument true on every start; onResume repeats it with false once
     * permission is granted.
     */
    @Override
    public void onStart() {
        super.onStart();
        HwIdManager.getInstance(getContext()).checkLogin(true);
    }

    @Override
    public void onLoginStatusChanged() {
    }

    /**
     * Without read permission, the rest of the resume is skipped. If no rationale should be shown,
     * the app's permission dialog appears; otherwise read and write access are requested from the
     * system with request code 1. With permission, the dialog is resized, the fragment counts as
     * resumed, a deleted event finishes an EventInfoActivity host, and a delete request that
     * arrived while paused is reposted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!CompatUtils.hasPermission(mActivity, "android.permission.READ_CALENDAR")) {
            if (!CompatUtils.localShouldShowRequestPermissionRationale(mActivity,
                    "android.permission.READ_CALENDAR")) {
                PermissionUtils.showCalendarPermissionDialog(getFragmentManager(), null);
            } else {
                // had instruction the permission before
                String[] permissions = new String[] {
                    "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR" };
                CompatUtils.getPermissionsBySystem(mActivity, permissions, 1);
            }
            return;
        }
        HwIdManager.getInstance(getContext()).checkLogin(false);
        if (mIsDialog) {
            setDialogSize(getActivity().getResources());
            applyDialogParams();
        }
        mIsPaused = false;
        // A deleted event closes only an EventInfoActivity host; other hosts keep the fragment.
        if (isDeleted()) {
            if (getActivity() instanceof EventInfoActivity) {
                HwUtils.safeFinishActivity(getActivity(), TAG);
            }
        }
        if (mIsMissOnResume) {
            mQueryHandler.post(mOnDeleteRunnable);
        }
        setPaddingInNotch();
    }

    /**
     * Marks the fragment as paused and drops any queued delete runnable. While paused,
     * DeleteRunnable records a miss instead, so onResume can repost it.
     */
    @Override
    public void onPause() {
        Log.info(TAG, "onPause");
        mIsPaused = true;
        mQueryHandler.removeCallbacks(mOnDeleteRunnable);
        super.onPause();
    }

    /**
     * Queries the event table synchronously for this id, and a count of 0 means deleted. A
     * SQLException or a null cursor also leaves the count at 0, so both are reported as deleted. A
     * null activity reports not deleted.
     */
    private boolean isDeleted() {
        if (mActivity == null) {
            Log.error(TAG, "Current activity is null");
            return false;
        }
        int mcount = 0;
        try {
            Cursor cursor = mActivity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[] { "_id" }, SELECTION,
                    new String[] { Long.toString(mEventId) }, null);
            if (cursor != null) {
                mcount = cursor.getCount();
                cursor.close();
            }
        } catch (SQLException ex) {
            Log.error(TAG, "Get event by id fail");
        }
        return mcount == 0;
    }

    /**
     * Replaces the default dialog size with the dimension resources, truncated to whole pixels.
     */
    private void setDialogSize(Resources r) {
        dialogWidth = (int) r.getDimension(R.dimen.event_info_dialog_width);
        dialogHeight = (int) r.getDimension(R.dimen.event_info_dialog_height);
    }

    /**
     * A tablet widget launch finishes the host activity along with the view. On pads, a
     * DayContainerFragment parent is asked to reattach its event info.
     */
    @Override
    public void onDestroyView() {
        if (getWidgetLaunch() && mIsTabletConfig) {
            HwUtils.safeFinishActivity(getActivity(), TAG);
        }
        if (CalendarApplication.isPadDevice()) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof DayContainerFragment) {
                ((DayContainerFragment)fragment).reAttachEventInfo();
            }
        }
        super.onDestroyView();
    }

    /**
     * Tears down in this order: the account listener, the per-activity controller when this
     * fragment runs in its own activity other than the main one, the location view's fragment
     * link, both cursor copies, input-method references and the dialog. Then the time-zone
     * callback and all handler messages are dropped and both handlers are nulled, so no queued
     * query result or text update runs against this fragment; setTextCommon would recreate its
     * handler if called later.
     */
    @Override
    public void onDestroy() {
        HwIdManager.getInstance(getContext()).removeHwIdAccountListener(this);
        if (!mIsTabletConfig && mIsPadShowEventDetailInActivity && !(getActivity() instanceof AllInOneActivity)) {
            CalendarController.removeInstance(getActivity());
        }
        if (mWhere != null) {
            mWhere.setEventInfoFragment(null);
        }
        closeAllCursor();
        Utils.cleanInputMethodManagerLeak(mActivity);
        dimissAllDialog();
        CalendarUtils.TimeZoneUtils.removeTZCallback(mTZUpdater);
        if (mQueryHandler != null) {
            mQueryHandler.removeCallbacksAndMessages(null);
            mQueryHandler = null;
        }
        if (mHandlerUpdateUi != null) {
            mHandlerUpdateUi.removeCallbacksAndMessages(null);
            mHandlerUpdateUi = null;
        }
        if (mTZUpdater != null) {
            mTZUpdater = null;
        }
        dismissAllowingStateLoss();
        super.onDestroy();
        Log.info(TAG, "onDestroy, destroy this view");
    }

    private void dimissAllDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            HwDialogUtils.safeDialogDismiss(mActivity, dialog);
        }
    }

    /**
     * Closes the stored copies; the cursors delivered by the provider are closed in
     * onQueryComplete.
     */
    private void closeAllCursor() {
        if (mEventCursor != null) {
            mEventCursor.close();
        }
        if (mExtendedCursor != null) {
            mExtendedCursor.close();
        }
    }

    /**
     * Callback passed to Utils.getTimeZone and removed in onDestroy through removeTZCallback; when
     * run, it re-renders the event from the stored cursor.
     */
    private Runnable mTZUpdater = new Runnable() {
        @Override
        public void run() {
            updateEvent(mView);
        }
    };

    /**
     * Posted LOADING_MSG_DELAY after view creation. It shows the loading message only while the
     * content is still hidden and no fade is running, and records when the message appeared.
     */
    private final Runnable mLoadingMsgAlphaUpdater = new Runnable() {
        @Override
        public void run() {
            if (!mAnimateAlpha.isRunning() && mScrollView.getAlpha() == 0) {
                mLoadingMsgStartTime = CustTime.getCurrentMillis();
                mLoadingMsgView.setAlpha(1);
            }
        }
    };

    /**
     * Renders from the first row of the stored event cursor, and does nothing without a cursor,
     * view or context. It is reached from the event query, the time-zone callback and
     * updateEventSource. Fields are read in a fixed order because later steps depend on earlier
     * ones: the all-day flag before the time rows, location and coordinates before the location
     * card, and the calendar type before the title and repeat text.
     */
    private void updateEvent(View view) {
        if ((mEventCursor != null) && (view != null)) {
            Context context = view.getContext();
            if (context == null) {
                return;
            }

            String title = mEventCursor.getString(EVENT_INDEX_TITLE);
            if ((title == null) || (title.length() == 0)) {
                title = getActivity().getString(R.string.no_title_label);
            }

            final String rRule = mEventCursor.getString(EVENT_INDEX_RRULE);
            // Take the times from the cursor when they are not known yet or the event was edited.
            if (mStartMillis == 0 || mEndMillis == 0 || mIsEditFlag) {
                mStartMillis = mEventCursor.getLong(EVENT_INDEX_DTSTART);
                mEndMillis = mEventCursor.getLong(EVENT_INDEX_DTEND);
                setEditStartAndEndMills(rRule);
                // A missing start is derived backwards from the end and the duration: an end of
                // 10,800,000 with duration PT1H (3,600,000) gives 7,200,000. A result below zero
                // or after the end is discarded, and a start still at 0 falls back to the end,
                // giving a zero-length event.
                if (mStartMillis == 0) {
                    final String duration = mEventCursor.getString(EVENT_INDEX_DURATION);
                    if (!TextUtils.isEmpty(duration)) {
                        try {
                            Duration d = new Duration();
                            d.parse(duration);
                            mStartMillis = mEndMillis - d.getMillis();
                            if ((mStartMillis < 0) || (mStartMillis > mEndMillis)) {
                                mStartMillis = 0;
                                Log.debug(TAG, "Invalid duration string: " + duration);
                            }
                        } catch (DateException exception) {
                            Log.error(TAG, "mStartMillis DateException Error parsing duration string " + duration);
                        }
                    }
                    if (mStartMillis == 0) {
                        mStartMillis = mEndMillis;
                    }
                }
                // A missing end is derived forward: a start of 7,200,000 plus PT1H gives
                // 10,800,000. A negative duration would put the end before the start, so the end
                // is reset to 0 and then falls back to the start.
                if (mEndMillis == 0) {
                    final String duration = mEventCursor.getString(EVENT_INDEX_DURATION);
                    if (!TextUtils.isEmpty(duration)) {
                        try {
                            Duration d = new Duration();
                            d.parse(duration);
                            mEndMillis = mStartMillis + d.getMillis();
                            if (mEndMillis >= mStartMillis) {
                                Log.debug(TAG, "endMillis >= mStartMillis ");
                            } else {
                                mEndMillis = 0;
                            }
                        } catch (DateException exception) {
                            Log.error(TAG, "mEndMillis DateException Error parsing duration string " + duration);
                        }
                    }
                    if (mEndMillis == 0) {
                        mEndMillis = mStartMillis;
                    }
                }
                mIsEditFlag = false;
            }

            // Any nonzero all-day value counts as all-day; setTimeViewVisibility depends on it and
            // on the final times.
            mIsAllDay = mEventCursor.getInt(EVENT_INDEX_ALL_DAY) != 0;
            setTimeViewVisibility();

            mLocation = mEventCursor.getString(EVENT_INDEX_EVENT_LOCATION);
            setLocationView();
            setPaddingInNotchLand();

            String displayedTimezone;
            String displayedEndtimezone = null;

            displayedTimezone = mEventCursor.getString(EVENT_INDEX_EVENT_TIMEZONE);
            displayedEndtimezone = mEventCursor.getString(EVENT_INDEX_EVENT_END_TIMEZONE);

            mEventCalendar = mEventCursor.getInt(EVENT_INDEX_CALENDAR_TYPE);

            setTitleText(title, rRule);

            displayTimeArea(view, displayedTimezone, displayedEndtimezone);

            String repeatString = getRepeatEventCount(rRule, context);
            updateRepeatRow(view, repeatString);

            Log.info(TAG, "updateEvent mImportantEventType:" + mImportantEventType);
            Log.info(TAG, "updateEvent mLocation:" + mLocation);
            // Important-day type 1 hides the repeat card and its separator, even when
            // updateRepeatRow has just shown a repeat text.
            if (mImportantEventType == 1) {
                setVisibilityCommon(view, R.id.separator_above_repeat, View.GONE);
                setVisibilityCommon(view, R.id.event_info_repeat_card_view, View.GONE);
            } else {
                setVisibilityCommon(view, R.id.event_info_repeat_card_view, View.VISIBLE);
            }
            setWhereCardData(view);
        }
    }

    /**
     * A blank or whitespace-only location hides the whole location card; otherwise the location
     * text and its margins are set.
     */
    private void setWhereCardData(View view) {
        if (mLocation == null || mLocation.trim().length() == 0) {
            setWhereCardViewVisibility(View.GONE);
        } else {
            setWhereSpan(view);
            setWhereTopAndBottomMargin();
        }
    }

    /**
     * For timed events, computes the displayed name of the event's zone at the start and, when an
     * end zone is stored, that zone's name at the end time; all-day events keep both null. The end
     * zone is shown only for events whose parsed source matched INTELLIGENT_PACKAGENAME. The full
     * layouts use the detailed rows, and the pad dialog layout gets a compact date and weekday
     * text.
     */
    private void displayTimeArea(View view, String eventTimezone, String displayedEndtimezone) {
        String tzId = Utils.getTimeZone(mActivity, mTZUpdater);
        String displayedTimezone = null;
        String secondTimezone = null;
        if (mIsAllDay == false) {
            displayedTimezone = Utils.getDisplayedTimezone(mStartMillis, tzId, eventTimezone);
            if (!TextUtils.isEmpty(displayedEndtimezone)) {
                TimeZone endTimeZone = TimeZone.getTimeZone(displayedEndtimezone);
                if (endTimeZone != null) {
                    secondTimezone = Utils.getStrName(endTimeZone, mEndMillis);
                }
            }
        }
        mIsShowEndTimeZone = mIsIntelligentFromFlag && displayedEndtimezone != null && secondTimezone != null;
        if (mIsShowTime) {
            showTimeArea(view, tzId, displayedTimezone, secondTimezone, eventTimezone);
        } else {
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
            setTextDiffColorDateTime(view, tzId, flags);
        }
    }

    /**
     * Time phrases and addresses found in the trimmed title become clickable spans. Ordinary
     * events show the trimmed title. An important day shows the bean's title when one was given;
     * otherwise a yearly rule with a positive anniversary count gives the years_anniversary text
     * built from the title and that count, and anything else falls back to the trimmed title.
     */
    private void setTitleText(String title, String rRule) {
        int[] position = HwCalendarMapUtils.getTimePosition(title.trim());
        Set<String> addrSet = HwCalendarMapUtils.getAddrFromTMRManager(title.trim());
        List<TextSpan> textSpans =
                HwCalendarMapUtils.getTextSpans(addrSet, position, title.trim(), mContext, mStartMillis,
                        mEndMillis);
        // set text change to link
        mTitle.setSpands(textSpans);
        if (mImportantEventType == 0) {
            mTitle.setText(title.trim(), TextView.BufferType.SPANNABLE);
        } else {
            if (!TextUtils.isEmpty(mImportantTitle)) {
                mTitle.setText("" + mImportantTitle, TextView.BufferType.SPANNABLE);
            } else {
                String importantRrule = mEventCursor.getString(EVENT_INDEX_RRULE);
                int anniversaryYears = CardUtils.getAnniversaryYears(mContext, mImportantStartMillis, mEventCalendar, rRule);
                if (!TextUtils.isEmpty(importantRrule) && importantRrule.contains("FREQ=YEARLY") && anniversaryYears > 0) {
                    String importantTtitle = mContext.getString(R.string.years_anniversary, title.trim(), anniversaryYears);
                    mTitle.setText(importantTtitle, TextView.BufferType.SPANNABLE);
                } else {
                    mTitle.setText(title.trim(), TextView.BufferType.SPANNABLE);
                }
            }
        }
    }

    /**
     * Coordinates are read only when both columns are non-null, and each one is AES-decrypted and
     * parsed. A parse failure leaves any coordinate not yet assigned at its previous value,
     * initially the -10000 sentinel.
     */
    private void setLocationView() {
        String location;
        location = mEventCursor.getString(EVENT_INDEX_LOCATION_LATITUDE);
        if (location != null) {
            location = mEventCursor.getString(EVENT_INDEX_LOCATION_LONGITUDE);
            if (location != null) {
                try {
                    mLongitude = Double.parseDouble(EncryptUtil.decryptAES(
                            mEventCursor.getString(EVENT_INDEX_LOCATION_LONGITUDE)));
                    mLatitude = Double.parseDouble(EncryptUtil.decryptAES(
                            mEventCursor.getString(EVENT_INDEX_LOCATION_LATITUDE)));
                } catch (NumberFormatException e) {
                    Log.warning(TAG, "decryptAES mLongitude occur NumberFormatException");
                }
            }
        }
    }

    /**
     * Applies only to the full layouts. A timed event that starts and ends on the same day in the
     * user's zone shows the same-day row. Every other event shows the all-day row if it is
     * ordinary, or the important-event row if it is an important day.
     */
    private void setTimeViewVisibility() {
        if (mIsShowTime) {
            LinearLayout mLLAllday = (LinearLayout) mView.findViewById(R.id.ll_all_day);
            LinearLayout mLLsameday = (LinearLayout) mView.findViewById(R.id.ll_same_day);
            LinearLayout mLLImportant = (LinearLayout) mView.findViewById(R.id.ll_important_event);
            String tzId = Utils.getTimeZone(mContext, null);
            if (mIsAllDay == false && Utils.isSameDay(mStartMillis, mEndMillis, tzId)) {
                mLLsameday.setVisibility(View.VISIBLE);
                mLLAllday.setVisibility(View.GONE);
                mLLImportant.setVisibility(View.GONE);
            } else {
                mLLsameday.setVisibility(View.GONE);
                if (mImportantEventType == 0) {
                    mLLAllday.setVisibility(View.VISIBLE);
                    mLLImportant.setVisibility(View.GONE);
                } else {
                    mLLAllday.setVisibility(View.GONE);
                    mLLImportant.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows or hides every view of the location card together, so no separator or empty container
     * is left behind.
     */
    private void setWhereCardViewVisibility(int visibility) {
        setVisibilityCommon(mView, R.id.separator_above_where, visibility);
        setVisibilityCommon(mView, R.id.card_view_where_container, visibility);
        setVisibilityCommon(mView, R.id.where_container, visibility);
        setVisibilityCommon(mView, R.id.event_location, visibility);
        setVisibilityCommon(mView, R.id.where, visibility);
    }

    /**
     * Sets 12 dp margins above and below the location text, but only when it sits in a
     * RelativeLayout.
     */
    private void setWhereTopAndBottomMargin() {
        if (mWhere == null) {
            return;
        }
        if ((mWhere.getLayoutParams()) instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWhere.getLayoutParams();
            int height = getResources().getDimensionPixelOffset(R.dimen.padding_12dp);
            params.setMargins(0, height, 0, height);
        }
    }

    /**
     * Detects time phrases and addresses in the trimmed location for clickable spans, shows the
     * card and applies its background. The first line separator splits the location into a
     * highlighted name and a grey detail. The exception is a non-China version with no stored
     * coordinates, where markIndex stays -1 and the text is shown as one block.
     */
    private void setWhereSpan(View view) {
        if (mWhere != null) {
            int[] position = HwCalendarMapUtils.getTimePosition(mLocation.trim());
            Set<String> addrSet = HwCalendarMapUtils.getAddrFromTMRManager(mLocation.trim());
            List<TextSpan> textSpans =
                    HwCalendarMapUtils.getTextSpans(addrSet, position, mLocation.trim(), mContext,
                            mStartMillis, mEndMillis);
            mWhere.setSpands(textSpans);
            setWhereCardViewVisibility(View.VISIBLE);
            HwUtils.setViewBackgroundUseSystemRes(view, R.id.event_location, 33751112);

            int markIndex = -1;
            if (!mIsInchina && (mLatitude == -10000 || mLongitude == -10000)) {
                Log.info(TAG, "Line separator comes from user input.");
            } else {
                markIndex = mLocation.indexOf(System.lineSeparator());
            }
            setWhereSpanText(markIndex);
            mWhere.setTextIsSelectable(true);
        } else {
            Log.info(TAG, "mWhere is null");
        }
    }

    /**
     * For "Cafe\nMain St" with a one-character separator, markIndex is 4: characters 0 to 3 get
     * the primary colour and the larger size, and characters from 5 onward get grey and the
     * smaller size, skipping the separator. Sizes come from dimension resources when
     * HwUtils.isEmeui9() is true, and from resolved theme attributes otherwise. Without a split,
     * the trimmed location is set as spannable text.
     */
    private void setWhereSpanText(int markIndex) {
        SpannableString spanText = new SpannableString(mLocation);
        if (markIndex > -1) {
            TypedValue outValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(33620200, outValue, true);
            int highlightTextSize;
            int resId;
            if (HwUtils.isEmeui9()) {
                highlightTextSize = getResources().getDimensionPixelSize(
                        R.dimen.emui_text_size_body1);
            } else {
                resId = outValue.resourceId;
                highlightTextSize = getResources().getDimensionPixelSize(resId);
            }
            ForegroundColorSpan fc = new ForegroundColorSpan(mPrimaryColor);
            spanText.setSpan(fc, 0, markIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(highlightTextSize);
            spanText.setSpan(ass, 0, markIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fc1 = new ForegroundColorSpan(Color.GRAY);
            spanText.setSpan(fc1, markIndex + 1,
                    spanText.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int detailTextSize;
            if (HwUtils.isEmeui9()) {
                detailTextSize = getResources().getDimensionPixelSize(
                        R.dimen.emui_text_size_body2);
            } else {
                mActivity.getTheme().
                        resolveAttribute(33620201, outValue, true);
                resId = outValue.resourceId;
                detailTextSize = getResources().getDimensionPixelSize(resId);
            }
            AbsoluteSizeSpan detailSpan =
                new AbsoluteSizeSpan(detailTextSize);
            spanText.setSpan(detailSpan, markIndex + 1,
                    spanText.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mWhere.setText(spanText);
        } else {
            mWhere.setText(mLocation.trim(), TextView.BufferType.SPANNABLE);
            mWhere.setTextKeepState(mLocation);
        }
    }

    /**
     * A null repeat text hides the repeat row and its separator; otherwise both are shown and the
     * text is posted.
     */
    private void updateRepeatRow(View view, String repeatString) {
        Log.info(TAG, "updateRepeatRow repeatString:" + repeatString);
        if (repeatString == null) {
            setVisibilityCommon(view, R.id.separator_above_repeat, View.GONE);
            setVisibilityCommon(view, R.id.repeat_container, View.GONE);
        } else {
            setVisibilityCommon(view, R.id.separator_above_repeat, View.VISIBLE);
            setVisibilityCommon(view, R.id.repeat_container, View.VISIBLE);
            setTextCommon(view, R.id.when_repeat, repeatString);
        }
    }

    /**
     * Returns null for a non-repeating event. A rule that fails to parse is only logged, so the
     * recurrence keeps whatever fields were parsed. Type-1 calendars describe the repeat by the
     * lunar month and day of the start, using the important start when it is set; other calendars
     * use EventRecurrenceFormatter with the start in the app's zone.
     */
    private String getRepeatEventCount(String rRule, Context context) {
        String timeZone = Utils.getTimeZone(mActivity, mTZUpdater);
        String repeatString;
        if (TextUtils.isEmpty(rRule)) {
            repeatString = null;
        } else {
            EventRecurrence eRecurrence = new EventRecurrence();
            try {
                eRecurrence.parse(rRule);
            } catch (EventRecurrence.InvalidFormatException e) {
                Log.warning(TAG, "parse time exception.");
            }
            if (mEventCalendar == 1) {
                CustTime time1 = new CustTime();
                long startTime = mImportantStartMillis == 0 ?
                        mStartMillis : mImportantStartMillis;
                time1.set(startTime);
                // All-day times are read in UTC because calendar providers store all-day events at
                // UTC midnight; reading such a time in a zone west of UTC would land on the
                // previous evening and so on the previous day.
                if (mIsAllDay) {
                    time1.switchTimezone(CustTime.TIMEZONE_UTC);
                } else {
                    time1.switchTimezone(Utils.getTimeZone(mContext, null));
                }
                time1.normalize(true);
                LunarCalendar lunar = new LunarCalendar(mContext);
                lunar.setLunarDate(time1.getYear(), time1.getMonth() + INDEX_OFFSET,
                        time1.getMonthDay());
                StringBuffer buffer = new StringBuffer();
                buffer.append(getResources().getString(R.string.eu3_calendar_other_lunaryearlyrepeat))
                        .append("  ").append(lunar.getChineseMonthDay());
                try {
                    // An UNTIL value is converted to its lunar date and appended as the end date.
                    // An UNTIL that cannot be parsed is only logged, and the text then has no end.
                    if (eRecurrence.until != null) {
                        CustTime time2 = new CustTime();
                        time2.parse(eRecurrence.until);
                        lunar.setLunarDate(time2.getYear(), time2.getMonth() + INDEX_OFFSET,
                                time2.getMonthDay());
                        String endDate = lunar.getChineseSimpleInfo();
                        buffer.append(getResources().getString(R.string.endByDate, endDate));
                    }
                } catch (TimeFormatException e) {
                    Log.debug(TAG, "parse time exception.");
                }
                repeatString = buffer.toString();
            } else {
                CustTime time = new CustTime(timeZone);
                time.set(mStartMillis);
                // For all-day events, the start handed to the formatter is marked as UTC, matching
                // how such events are stored.
                if (mIsAllDay) {
                    time.setTimeZone(CustTime.TIMEZONE_UTC);
                }
                eRecurrence.setStartDate(time.toTime());
                Resources res = context.getResources();
                repeatString = EventRecurrenceFormatter.getRepeatString(mActivity, res, eRecurrence);
            }
        }
        return repeatString;
    }

    /**
     * Timed events spanning several days get one date-time string. All-day and same-day events get
     * a two-part result, shown as a main line and a grey line; a result with fewer than two parts
     * leaves the views unchanged.
     */
    private void setTextDiffColorDateTime(View view,
                                          String tzId, int flags) {
        if (mIsAllDay == false && Utils.isSameDay(mStartMillis, mEndMillis,
                Utils.getTimeZone(mContext, null)) == false) {
            long currentTime = CustTime.getCurrentMillis();
            String text = Utils.getDisplayedDatetime(mStartMillis, mEndMillis,
                    currentTime, tzId, mIsAllDay, mContext, flags);
            setTextCommon(view, R.id.when_datetime, text);
        } else {
            long[] time = new long[CONSTANT_TWO];
            time[0] = mStartMillis;
            time[1] = mEndMillis;
            String[] displayedDatetime = HwUtils.getDisplayedDatetime(time,
                    tzId, mIsAllDay, mContext, flags);
            if (displayedDatetime.length < CONSTANT_TWO) {
                return;
            }
            setVisibilityCommon(mView, R.id.when_datetime_grey, View.VISIBLE);
            setTextCommon(mView, R.id.when_datetime, displayedDatetime[0]);
            setTextCommon(mView, R.id.when_datetime_grey, displayedDatetime[1]);
        }
    }

    /**
     * initView must run first, because it loads the labels, formatters and time views used below.
     * All-day events pass the event's own zone for formatting. Timed events that end on a
     * different day in the user's zone get separate begin and end rows, and same-day events get a
     * date line plus a time-range line.
     */
    private void showTimeArea(View view, String tzId,
                              String displayedTimezone, String secondTimeZoneName, String eventTimezone) {
        initView();

        if (mIsAllDay) {
            setAllDayTimeArea(view, eventTimezone, eventTimezone);
        } else {
            String tz = Utils.getTimeZone(mContext, null);
            if (!Utils.isSameDay(mStartMillis, mEndMillis, tz)) {
                setSameDayTimeArea(view, tzId, displayedTimezone, secondTimeZoneName);
            } else {
                TimeZone timeZone = TimeZone.getTimeZone(Utils
                        .getTimeZone(getContext(), null));
                GregorianCalendar calendar = new GregorianCalendar();
                TimeZone secondTimeZone;
                if (mIsShowEndTimeZone) {
                    secondTimeZone = TimeZone.getTimeZone(secondTimeZoneName);
                    calendar.setTimeZone(secondTimeZone);
                } else {
                    calendar.setTimeZone(timeZone);
                }
                GregorianCalendar calendar2 = new GregorianCalendar();
                calendar2.setTimeZone(timeZone);
                calendar2.setTimeInMillis(mStartMillis);
                calendar.setTimeInMillis(mEndMillis);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm");
                simpleDateFormat.setTimeZone(timeZone);
                TimeZone timeZone2;
                if (mIsShowEndTimeZone) {
                    timeZone2 = TimeZone.getTimeZone(secondTimeZoneName);
                    simpleDateFormat.setTimeZone(timeZone2);
                } else {
                    simpleDateFormat.setTimeZone(timeZone);
                }
                // Date line with weekday for the same-day case; setCrossDayTimeArea writes the
                // time range into mSameDayTime.
                setTextCommon(view, R.id.when_datetime,
                            Utils.formatDateRange(mContext,
                                mStartMillis, mEndMillis,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
                setVisibilityCommon(view, R.id.when_datetime, View.VISIBLE);
                setCrossDayTimeArea(displayedTimezone, secondTimeZoneName);
            }
        }
    }

    /**
     * Formats only the clock times, in the end zone when that zone is shown, and adds the zone
     * suffix through getFormatString. The text is set directly on mSameDayTime rather than posted.
     */
    private void setCrossDayTimeArea(String displayedTimezone, String secondTimeZoneName) {
        StringBuilder b = new StringBuilder(100);
        int flags = DateUtils.FORMAT_SHOW_TIME;
        String timeRange = mIsShowEndTimeZone ?
                Utils.formatDateRangeIntelligent(mContext, mStartMillis, mEndMillis, flags, secondTimeZoneName) :
                Utils.formatDateRange(mContext, mStartMillis, mEndMillis, flags);
        mSameDayTime.setVisibility(View.VISIBLE);
        String mTextSecondTimeZone = getFormatString(timeRange, b, secondTimeZoneName, displayedTimezone);
        mSameDayTime.setText(mTextSecondTimeZone);
    }

    /**
     * Adds a zone suffix: the end zone when it is shown and named, otherwise the displayed event
     * zone, otherwise none. Left-to-right text gives the range and then the suffix, so "9:00 –
     * 10:00" with zone Z becomes "9:00 – 10:00 (Z)". Right-to-left text is handled by
     * setTimeZoneTextView.
     */
    private String getFormatString(String timeRange, StringBuilder b,
                                   String secondTimeZoneName, String displayedTimezone) {
        String mTextSecondTimeZone;
        boolean isInAnotherTimezone;
        // display the second time zone or time zone
        if (mIsShowEndTimeZone && !TextUtils.isEmpty(secondTimeZoneName)) {
            b.append(" (").append(secondTimeZoneName).append(")");
            isInAnotherTimezone = true;
        } else if (!TextUtils.isEmpty(displayedTimezone)) {
            b.append(" (").append(displayedTimezone).append(")");
            isInAnotherTimezone = true;
        } else {
            isInAnotherTimezone = false;
        }
        if (!Utils.isRtl()) {
            b.insert(0, timeRange);
            mTextSecondTimeZone = b.toString();
        } else {
            setTimeZoneTextView(isInAnotherTimezone, b, timeRange);
            mTextSecondTimeZone = b.toString();
        }
        return mTextSecondTimeZone;
    }

    /**
     * Show time zone for RTL if isInAnotherTimezone is true
     *
     * @param isInAnotherTimezone
     *            whether display another time zone
     * @param b
     *            the StringBuilder
     * @param timeRange
     *            the time range string
     */
    private void setTimeZoneTextView(boolean isInAnotherTimezone,
            StringBuilder b, String timeRange) {
        // With a zone suffix in big mode, the suffix moves to its own view and the builder keeps
        // only the range. Otherwise the view is hidden and the text becomes suffix, space, range,
        // as in " (Z) 9:00 – 10:00".
        if (isInAnotherTimezone && Utils.isBigMode()) {
            mTimeZoneTextView.setText(b.toString());
            mTimeZoneTextView.setVisibility(View.VISIBLE);
            b.setLength(0);
            b.append(timeRange);
        } else {
            mTimeZoneTextView.setVisibility(View.GONE);
            b.append(" ").append(timeRange);
        }
    }

    /**
     * Builds begin and end rows with date, weekday and time in the user's zone, with the end in
     * the end zone when that zone is shown. The end gets the zone suffix, the important-date row
     * shows the important start (or the instance start) with its year, and the single-line date
     * view is hidden.
     */
    private void setSameDayTimeArea(View view,
            String tzId, String displayedTimezone, String secondTimeZoneName) {
        String endDate;
        String importantDate;
        String beginDate = Utils.formatDateRange(mContext, mStartMillis,
                mStartMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_TIME, tzId);
        if (mImportantStartMillis != 0) {
            importantDate = Utils.formatDateRange(mContext, mImportantStartMillis,
                    mImportantStartMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, tzId);
        } else {
            importantDate = Utils.formatDateRange(mContext, mStartMillis,
                    mStartMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, tzId);
        }
        if (!mIsShowEndTimeZone) {
            endDate = Utils.formatDateRange(mContext, mEndMillis,
                    mEndMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_TIME, tzId);
        } else {
            endDate = Utils.formatDateRange(mContext, mEndMillis,
                    mEndMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_TIME, secondTimeZoneName);
        }
        if (mIsShowEndTimeZone) {
            if (!TextUtils.isEmpty(secondTimeZoneName)) {
                endDate += " (" + secondTimeZoneName + ")";
            }
        } else {
            if (!TextUtils.isEmpty(displayedTimezone)) {
                endDate += " (" + displayedTimezone + ")";
            }
        }
        setTextCommon(view, R.id.tv_begin, mStartString + ":  " + beginDate);
        setTextCommon(view, R.id.tv_end, mEndString + ":  " + endDate);
        setTextCommon(view, R.id.when_datetime, mAllDayString);
        setTextCommon(view, R.id.tv_important_date, importantDate);
        setVisibilityCommon(view, R.id.when_datetime, View.GONE);
    }

    /**
     * Called on every render of the full layouts, so labels and formatters are rebuilt with the
     * current locale and fresh builders each time.
     */
    private void initView() {
        mStartString = mContext.getResources().getString(R.string.start_date);
        mEndString = mContext.getResources().getString(R.string.end_date);
        mAllDayString = mContext.getResources().getString(R.string.edit_event_all_day_label);
        Locale locale = Locale.getDefault();
        mFormatStart = new Formatter(new StringBuilder(100), locale);
        mFormatEnd = new Formatter(new StringBuilder(100), locale);
        mSameDayTime = (TextView) mView.findViewById(R.id.tv_sameday_begin);
        mTimeZoneTextView = (TextView) mView.findViewById(R.id.time_zone_for_rtl);
    }

    /**
     * All-day end times are exclusive, falling at midnight after the last day, so one day (2 ×
     * HALF_OF_DAY) is subtracted before formatting. A one-day event from day D 00:00 UTC to day
     * D+1 00:00 UTC therefore shows day D as both begin and end. The important-date row shows the
     * year.
     */
    private void setAllDayTimeArea(View view, String tzId, String displayedTimezone) {
        String endDate;
        String startDate;
        String importantDate;
        startDate = DateUtils.formatDateRange(mContext, mFormatStart,
                mStartMillis, mStartMillis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY, tzId).toString();
        if (mImportantStartMillis != 0) {
            importantDate = Utils.formatDateRange(mContext, mImportantStartMillis,
                    mImportantStartMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, tzId);
        } else {
            importantDate = Utils.formatDateRange(mContext, mStartMillis, mStartMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, tzId);
        }
        if (mIsShowEndTimeZone) {
            endDate = DateUtils.formatDateRange(mContext, mFormatEnd,
                    mEndMillis - HALF_OF_DAY * 2, mEndMillis - HALF_OF_DAY * 2,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY,
                    displayedTimezone).toString();
        } else {
            endDate = DateUtils.formatDateRange(mContext, mFormatEnd,
                    mEndMillis - HALF_OF_DAY * 2, mEndMillis - HALF_OF_DAY * 2,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY,
                    tzId).toString();
        }
        setTextCommon(view, R.id.tv_begin, mStartString + ":  " + startDate);
        setTextCommon(view, R.id.tv_end, mEndString + ":  " + endDate);
        setTextCommon(view, R.id.tv_important_date, importantDate);
        setVisibilityCommon(view, R.id.when_datetime, View.GONE);
    }

    /**
     * Ignores a null root or an id missing from the layout, which lets shared code run against
     * layouts that lack some rows.
     */
    private void setVisibilityCommon(View view, int id, int visibility) {
        if (view == null) {
            return;
        }
        View v = view.findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Runs after the extended query, handling meeting entries and description links first. The
     * last categories row's value is reduced to its source: "a,Come From :x\" becomes "Come From
     * :x\", then "x\", then "x". Only a source equal to INTELLIGENT_PACKAGENAME sets the flag and
     * re-renders, so the end zone can show. The copy is closed in every case.
     */
    private void updateEventSource(Cursor dExtendedCursor, View view) {
        try {
            if (mEventCursor.getPosition() < mEventCursor.getCount()) {
                dealMeetingInfo();
                getDescription(view);
                if (dExtendedCursor != null && dExtendedCursor.moveToFirst()) {
                    dExtendedCursor.moveToPosition(-1);
                    String category = null;
                    while (dExtendedCursor.moveToNext()) {
                        category = dExtendedCursor.getString(EXTENDED_INDEX_VALUE);
                    }
                    Log.info(TAG, "updateEventSource categories:" + category);
                    category = getCategoriesString(category);

                    String source = null;

                    if (category != null && category.contains("Come From :")) {
                        String[] cate = category.split(":");
                        if (cate.length > 1) {
                            source = cate[1].trim();
                            if (source.contains("\\")) {
                                // remove "\"
                                source = source.substring(0, source.length() - 1);
                            }
                        }
                    }

                    mIsIntelligentFromFlag = false;
                    if (INTELLIGENT_PACKAGENAME.equals(source)) {
                        mIsIntelligentFromFlag = true;
                        updateEvent(mView);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range cursor read ends the update early; the finally block still closes
            // the copy.
            Log.debug(TAG, "MatriCursor pos min 0");
        } finally {
            if (dExtendedCursor != null) {
                dExtendedCursor.close();
            }
        }
    }

    /**
     * With several comma-separated entries, the last one containing the source marker is kept. A
     * single entry is returned unchanged, whether or not it has the marker.
     */
    private String getCategoriesString(String category) {
        if (!TextUtils.isEmpty(category)) {
            String[] categories = category.split(",");
            if (categories.length > 1) {

                for (int i = 0; i < categories.length; i++) {
                    if (categories[i].contains("Come From :")) {
                        category = categories[i];
                    }
                }
            }
        }
        return category;
    }

    /**
     * Trims the description, caps it at 5000 characters and collects meeting links from it and the
     * title. The meeting button appears only when links exist, its layout exists, the meeting app
     * is installed and the current time falls within the meeting window. A null description leaves
     * mMeetingLinks unchanged.
     */
    private String getDescription(View view) {
        String description = mEventCursor.getString(EVENT_INDEX_DESCRIPTION);
        String eventTitle = mEventCursor.getString(EVENT_INDEX_TITLE);
        if (description != null) {
            description = description.trim();
            description = Utils.substring(description, 5000);
            mMeetingLinks = HwCalendarMapUtils.getMeetingUrlList(description, eventTitle);
            if (mMeetingLinks.size() > 0 && mMeetingLayout != null && Utils.isWelinkAppExist(mContext)
                    && HwUtils.isInMeetingTime(mStartMillis, mEndMillis)) {
                mMeetingLayout.setVisibility(View.VISIBLE);
            }
        }
        return description;
    }

    /**
     * Uses the extended service info stored for this event, only within the meeting window and
     * only for a service type and package that pass the legality check. It labels the button,
     * takes the click type from the event's stored start and end, and replaces the default click
     * listener. Scheme 1 starts an action intent, 2 starts an ability, 3 opens the URI with
     * ACTION_VIEW limited to the package, and any other value does nothing.
     */
    private void dealMeetingInfo() {
        ExtendEventInfo extendEventInfo = new ExtendEventHelper(mContext).getExtendEventInfo(mContext, mEventId);
        if (extendEventInfo != null && mMeetingLayout != null && HwUtils.isInMeetingTime(mStartMillis, mEndMillis)) {
            String packageName = extendEventInfo.getServicePkgName();
            String serviceType = extendEventInfo.getServiceType();
            if (!OneLinkHAGHelper.getInstance(mContext).isTypeLegal(serviceType, packageName)) {
               return;
            }
            mMeetingLayout.setVisibility(View.VISIBLE);
            String url = extendEventInfo.getServiceUri();
            long startMillis = mEventCursor.getLong(EVENT_INDEX_DTSTART);
            long endMillis = mEventCursor.getLong(EVENT_INDEX_DTEND);
            View tv = mMeetingLayout.getChildAt(0);
            if (tv instanceof TextView) {
                ((TextView)tv).setText(ExtendCalendarEvent.getServiceText(mContext, serviceType));
            }
            final int clickType = ExtendCalendarEvent.getClickType(startMillis, endMillis);
            final int uriType = HwCalendarMapUtils.getUriScheme(url);
            mMeetingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uriType == 1) {
                        Intent intent = HwCalendarMapUtils.getActionIntent(url, packageName);
                        HwUtils.safeStartActivity(mContext, intent, TAG, packageName, clickType, serviceType);
                    } else if (uriType == 2) {
                        Intent intent = HwCalendarMapUtils.getAbilityIntent(url, packageName);
                        HwUtils.safeStartAbility(mContext, intent, TAG, packageName, clickType, serviceType);
                    } else if (uriType == 3) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage(packageName);
                        HwUtils.safeStartActivity(mContext, intent, TAG, packageName, clickType, serviceType);
                    } else {
                        Log.info(TAG, "dealMeetingInfo do nothing");
                    }
                }
            });
        }
    }

    /**
     * Landscape notch screens get the padding on each render; in portrait the padding is left to
     * the insets listener and onResume.
     */
    private void setPaddingInNotchLand() {
        if (CalendarNotchUtils.isShouldAdaptNotch(mActivity)
            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPaddingInNotch();
        }
    }

    /**
     * On an unfolded fold screen, the horizontal padding is zeroed and the vertical padding kept;
     * otherwise the notch utility adjusts the card.
     */
    private void setPaddingInNotch() {
        if (mEventInfoView != null && mActivity != null) {
            if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
                mEventInfoView.setPadding(0, mEventInfoView.getPaddingTop(), 0, mEventInfoView.getPaddingBottom());
            } else {
                CalendarNotchUtils.setCardViewOnNotch(mActivity, mEventInfoView);
            }
        }
    }

    /**
     * Reports the click and forwards the tap to the view's own handling, so link spans open. If no
     * activity can open the link, the event is consumed instead of letting the exception escape.
     */
    private static class ViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                CalendarReporter.reportEventDetailClickLocation();
                return view.onTouchEvent(motionEvent);
            } catch (ActivityNotFoundException e) {
                return true;
            }
        }
    }

    @Override
    public void eventsChanged() {
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Closes the detail screen after a deletion. It holds the fragment weakly and does nothing
     * unless the fragment is added, runs in activity mode and has a live activity. While paused,
     * it only sets mIsMissOnResume so onResume reposts it. In pad dialog mode the host activity is
     * finished; otherwise a visible dialog is dismissed.
     */
    private static class DeleteRunnable implements Runnable {
        WeakReference<CompatibleEventInfoFragment> weakReferenceFragment;

        DeleteRunnable(CompatibleEventInfoFragment fragment) {
            weakReferenceFragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // The Optional chain covers both a null reference holder and a reference whose
            // fragment has already been collected.
            CompatibleEventInfoFragment fragment = Optional.ofNullable(weakReferenceFragment)
                    .map(reference -> reference.get())
                    .orElse(null);
            if (fragment == null || !fragment.isAdded() || !fragment.mIsPadShowEventDetailInActivity) {
                Log.warning(TAG, "fragment is abnormal or param is not support here, returning.");
                return;
            }
            if (fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                Log.warning(TAG, "activity is abnormal, returning.");
                return;
            }
            if (fragment.mIsPaused) {
                fragment.mIsMissOnResume = true;
                return;
            }

            if (fragment.mIsPadSupportDialogDisplay) {
                HwUtils.safeFinishActivity(fragment.mActivity, TAG);
            } else {
                if (fragment.mIsDialog && fragment.isVisible()) {
                    fragment.dismiss();
                }
            }
        }
    }
}
