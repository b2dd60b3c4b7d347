/*
 * Builds and runs the animated switches between the calendar's year, month, week/day and agenda
 * fragments, using the transition engine's fragment transitions. The constructor builds one
 * FragmentCompatTransition per view pair once, with exit and enter nodes whose zoom and
 * displacement creators are kept in fields. Each public ...ViewAnimation method first fills the
 * source-side values from the outgoing fragment: exit node views, from rects and offsets. It then
 * attaches the prepared transition to the given FragmentTransaction for the source and destination
 * fragments. Every transition except week-to-agenda has a lifecycle observer. On
 * ON_CAPTURE_END_ENTER the observer reads destination views from the activity, sets target rects
 * or offsets, and detaches exit-node views via clearView. The creators are shared fields reused on
 * every switch, so each run overwrites the values left by the previous run, and onDestroy
 * unregisters several observers and drops the activity.
 */
package com.huawei.calendar.animation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ViewSwitcher;

import com.android.calendar.CalendarApplication;
import com.android.calendar.DayFragment;
import com.android.calendar.HeaderLabelView;
import com.android.calendar.Log;
import com.android.calendar.agenda.AgendaFragment;
import com.android.calendar.month.MonthAllView;
import com.android.calendar.month.MonthFragment;
import com.android.calendar.month.MonthView;
import com.android.calendar.year.YearByMonthFragment;
import com.android.calendar.year.YearView;
import com.huawei.calendar.R;
import com.huawei.transitionengine.AnimValues;
import com.huawei.transitionengine.anim.DisplacementAnimCreator;
import com.huawei.transitionengine.anim.FadeAnimCreator;
import com.huawei.transitionengine.anim.RectZoomAnimCreator;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.transition.FragmentCompatTransition;
import com.huawei.transitionengine.transition.HwTransition;
import com.huawei.transitionengine.transition.SceneTransitionBase;
import com.huawei.transitionengine.utils.Utils;

/**
 * Holds the activity it was built with, reading views from it inside the observers, until
 * onDestroy clears that reference.
 */
public class CalendarAnimUtils {
    /**
     * Each mode code joins a source digit and a destination digit, both taken from the names: 1
     * agenda, 2 day, 3 week, 4 month, 6 year. So MODE_AGENDA_TO_DAY is 12 and MODE_DAY_TO_AGENDA
     * is 21.
     */
    public static final int MODE_AGENDA_TO_DAY = 12;
    public static final int MODE_AGENDA_TO_MONTH = 14;
    public static final int MODE_AGENDA_TO_WEEK = 13;
    public static final int MODE_AGENDA_TO_YEAR = 16;
    public static final int MODE_DAY_TO_AGENDA = 21;
    public static final int MODE_DAY_TO_MONTH = 24;
    public static final int MODE_DAY_TO_WEEK = 23;
    public static final int MODE_DAY_TO_YEAR = 26;
    public static final int MODE_MONTH_TO_AGENDA = 41;
    public static final int MODE_MONTH_TO_DAY = 42;
    public static final int MODE_MONTH_TO_WEEK = 43;
    public static final int MODE_MONTH_TO_YEAR = 46;
    public static final int MODE_WEEK_TO_AGENDA = 31;
    public static final int MODE_WEEK_TO_DAY = 32;
    public static final int MODE_WEEK_TO_MONTH = 34;
    public static final int MODE_WEEK_TO_YEAR = 36;
    public static final int MODE_YEAR_TO_AGENDA = 61;
    public static final int MODE_YEAR_TO_DAY = 62;
    public static final int MODE_YEAR_TO_MONTH = 64;
    public static final int MODE_YEAR_TO_WEEK = 63;
    /**
     * Fraction of a rect's width pushed out on each side when widening the clicked-month and
     * week-number rects in the month/week/agenda-to-year observers. The right edge is computed
     * from the width measured after the left edge has already moved. So left 100 and right 200
     * become left 80 (100 - 0.2 * 100) and right 224 (200 + 0.2 * 120).
     */
    private static final float MONTH_TO_YEAR_EXPAND_SCALE = 0.2f;
    public static final int MULTIPLE_10 = 10;
    private static final int PIXEL_VALUE_4K = 16777216;
    private static final String TAG = "CalendarAnimUtils";
    /**
     * Base names passed to createFragmentCompatTransition; every public method then calls setName
     * with aliasName.first, so the name used for a run comes from the caller.
     */
    private static final String TRANSITION_NAME_AGENDA_TO_MONTH = "agendaToMonth";
    private static final String TRANSITION_NAME_AGENDA_TO_WEEK = "agendaToWeek";
    private static final String TRANSITION_NAME_AGENDA_TO_YEAR = "agendaToYear";
    private static final String TRANSITION_NAME_DAY_TO_MONTH = "dayToMonth";
    private static final String TRANSITION_NAME_DAY_WEEK = "dayWeek";
    private static final String TRANSITION_NAME_MONTH_TO_AGENDA = "monthToAgenda";
    private static final String TRANSITION_NAME_MONTH_TO_DAY = "monthToDay";
    private static final String TRANSITION_NAME_MONTH_TO_YEAR = "monthToYear";
    public static final String TRANSITION_NAME_NORMAL = "normal";
    private static final String TRANSITION_NAME_WEEK_TO_AGENDA = "weekToAgenda";
    private static final String TRANSITION_NAME_WEEK_TO_YEAR = "weekToYear";
    private static final String TRANSITION_NAME_YEAR_TO_AGENDA = "yearToAgenda";
    private static final String TRANSITION_NAME_YEAR_TO_MONTH = "yearToMonth";
    private static final String TRANSITION_NAME_YEAR_TO_WEEK = "yearToWeek";
    public static final String TRANSITION_SHARE_NAME_AGENDA = "agenda";
    public static final String TRANSITION_SHARE_NAME_AGENDA_CONTAINER = "agenda_container";
    public static final String TRANSITION_SHARE_NAME_DAY_CONTAINER = "day_container";
    public static final String TRANSITION_SHARE_NAME_DAY_OR_WEEK = "day_week";
    public static final String TRANSITION_SHARE_NAME_MONTH = "month";
    public static final String TRANSITION_SHARE_NAME_OLD_DAY_OR_WEEK = "old_day_week";
    public static final String TRANSITION_SHARE_NAME_YEAR = "year";
    /**
     * DURATION_TIME_400 is the length of every transition here, and 520 replaces it on pad devices
     * for year-to-month and month-to-year. The 50, 100 and 150 values serve only as fade durations
     * and fade delays.
     */
    public static final long DURATION_TIME_350 = 350;
    private static final long DURATION_TIME_400 = 400;
    private static final long DURATION_TIME_50 = 50;
    private static final long DURATION_TIME_520 = 520;
    private static final long DURATION_TIME_100 = 100;
    private static final long DURATION_TIME_150 = 150;
    /**
     * Observers look up destination views through this activity, while mContext, its application
     * context, serves resources and interpolators.
     */
    private Activity mActivity;
    /**
     * The creators and nodes below are kept as fields, not locals, because a public
     * ...ViewAnimation method writes the source-side values and the matching observer later writes
     * the destination-side values into the same objects.
     */
    private DisplacementAnimCreator mAtmExitAnimDis;
    private DisplacementAnimCreator mAtmEnterAnimDis;
    private SceneTransitionBase.LifecycleObserver mAtmObserver;
    private DisplacementAnimCreator mAtwEnterAnimDis;
    private DisplacementAnimCreator mAtwExitAnimDis;
    private RectZoomAnimCreator mAtyAgendaRectZoomAnimCreator;
    private ExitEnterAnimNode mAtyExitAgendaAnimNode;
    private RectZoomAnimCreator mAtyYearRectZoomAnimCreator;
    private Context mContext;
    private ExitEnterAnimNode mDayWeekExitAnimNode;
    private SceneTransitionBase.LifecycleObserver mDayWeekObserver;
    private DisplacementAnimCreator mDtmDayExitAnimDis;
    private DisplacementAnimCreator mDtmEventEnterAnimDis;
    private ExitEnterAnimNode mDtmExitHeaderAnimNode;
    private DisplacementAnimCreator mDtmHeaderExitAnimDis;
    private DisplacementAnimCreator mDtmMonthEnterAnimDis;
    private SceneTransitionBase.LifecycleObserver mDtmObserver;
    private ExitEnterAnimNode mExitYearAnimNode;
    private SceneTransitionBase.LifecycleObserver mMonthToAgendaObserver;
    private DisplacementAnimCreator mMtaEnterAnimDis;
    private DisplacementAnimCreator mMtaExitAnimDis;
    private ExitEnterAnimNode mMtaExitEventAnimNode;
    private ExitEnterAnimNode mMtaExitLabelAnimNode;
    private ExitEnterAnimNode mMtaExitMonthAnimNode;
    private DisplacementAnimCreator mMtdDayEnterAnimDis;
    private DisplacementAnimCreator mMtdEventExitAnimDis;
    private ExitEnterAnimNode mMtdExitEventAnimNode;
    private ExitEnterAnimNode mMtdExitMonthAnimNode;
    private DisplacementAnimCreator mMtdHeaderEnterAnimDis;
    private ClipDisplacementAnimCreater mMtdMonthExitAnimDis;
    private SceneTransitionBase.LifecycleObserver mMtdObserver;
    private DisplacementAnimCreator mMtyExitEventAnimDis;
    private ExitEnterAnimNode mMtyExitEventAnimNode;
    private ExitEnterAnimNode mMtyExitMonthAnimNode;
    private RectZoomAnimCreator mMtyLabelRectZoomAnimCreator;
    private RectZoomAnimCreator mMtyMonthRectZoomAnimCreator;
    private SceneTransitionBase.LifecycleObserver mMtyObserver;
    private RectZoomAnimCreator mMtyYearRectZoomAnimCreator;
    private DisplacementAnimCreator mWtaEnterAnimDis;
    private DisplacementAnimCreator mWtaExitAnimDis;
    private DisplacementAnimCreator mWtyExitGridAnimDis;
    private ExitEnterAnimNode mWtyExitWeekAnimNode;
    private RectZoomAnimCreator mWtyLabelRectZoomAnimCreator;
    private RectZoomAnimCreator mWtyWeekRectZoomAnimCreator;
    private RectZoomAnimCreator mWtyYearRectZoomAnimCreator;
    private RectZoomAnimCreator mYtaMonthRectZoomAnimCreator;
    private ExitEnterAnimNode mYtaExitYearAnimNode;
    private RectZoomAnimCreator mYtaYearRectZoomAnimCreator;
    private DisplacementAnimCreator mYtmEnterEventAnimDis;
    private RectZoomAnimCreator mYtmLabelRectZoomAnimCreator;
    private RectZoomAnimCreator mYtmMonthRectZoomAnimCreator;
    private SceneTransitionBase.LifecycleObserver mYtmObserver;
    private RectZoomAnimCreator mYtmYearRectZoomAnimCreator;
    private DisplacementAnimCreator mYtwEnterGridAnimDis;
    private RectZoomAnimCreator mYtwLabelRectZoomAnimCreator;
    private RectZoomAnimCreator mYtwWeekRectZoomAnimCreator;
    private RectZoomAnimCreator mYtwYearRectZoomAnimCreator;
    /**
     * Each transition is built once in the constructor and reused; a run only renames it and binds
     * it to the new transaction and fragments.
     */
    private FragmentCompatTransition mAgendaToMonthTransition;
    private FragmentCompatTransition mAgendaToWeekTransition;
    private FragmentCompatTransition mAgendaToYearTransition;
    private FragmentCompatTransition mDayToMonthTransition;
    private ExitEnterAnimNode mYtwExitYearAnimNode;
    private FragmentCompatTransition mDayWeekTransition;
    private FragmentCompatTransition mMonthToAgendaTransition;
    private FragmentCompatTransition mMonthToDayTransition;
    private FragmentCompatTransition mMonthToYearTransition;
    private FragmentCompatTransition mWeekToAgendaTransition;
    private FragmentCompatTransition mWeekToYearTransition;
    private FragmentCompatTransition mYearToAgendaTransition;
    private FragmentCompatTransition mYearToMonthTransition;
    private FragmentCompatTransition mYearToWeekTransition;

    /**
     * All transitions are built eagerly here, so every public method can use its transition
     * without a null check; the init methods are independent of one another and can run in any
     * order.
     */
    public CalendarAnimUtils(Activity activity) {
        this.mActivity = activity;
        // Must be set before the init calls, since the interpolator loaders, getFadeAnim,
        // getDisplacementAnim and the dimension lookups all read mContext.
        this.mContext = this.mActivity.getApplicationContext();
        initYearToMonthAnimation();
        initMonthToYearAnimation();
        initMonthToAgendaAnimation();
        initAgendaToMonthAnimation();
        initDayWeekAnimation();
        initMonthToDayAnimation();
        initDayToMonthAnimation();
        initYearToWeekAnimation();
        initWeekToYearAnimation();
        initWeekToAgendaAnimation();
        initAgendaToWeekAnimation();
        initYearToAgendaAnimation();
        initAgendaToYearAnimation();
    }

    /**
     * Returns a fresh node on every call, so callers do not share state with the prebuilt
     * transitions: a 100ms fade that starts after a 100ms delay, plus a vertical displacement from
     * 0 to the tab-switch enter distance.
     */
    public ExitEnterAnimNode getNormalEnterAnimation() {
        float endValue = this.mContext.getResources().getDimension(R.dimen.tab_switch_enter_vertical_distance);
        return ExitEnterAnimNode.create().addAnimCreator(getFadeAnim(DURATION_TIME_100).setDelay(DURATION_TIME_100))
                .addAnimCreator(getDisplacementAnim(0.0f, endValue));
    }

    /**
     * Fresh exit node per call: a 150ms fade with no delay, a displacement from 0 to the
     * tab-switch exit distance, and setImageViewSize with PIXEL_VALUE_4K like the other large exit
     * nodes.
     */
    public ExitEnterAnimNode getNormalExitAnimation() {
        float endValue = this.mContext.getResources().getDimension(R.dimen.tab_switch_exit_vertical_distance);
        return ExitEnterAnimNode.create().addAnimCreator(getFadeAnim(DURATION_TIME_150))
                .addAnimCreator(getDisplacementAnim(0.0f, endValue)).setImageViewSize(PIXEL_VALUE_4K);
    }

    /**
     * Each call loads the interpolator again from the application context by resource id; every
     * displacement and rect-zoom creator in this class uses this curve.
     */
    private Interpolator getFrictionCurve() {
        return AnimationUtils.loadInterpolator(this.mContext, 34078893);
    }

    /**
     * Interpolator for all fades built by getFadeAnim, loaded per call by resource id from the
     * application context.
     */
    private Interpolator getSharpCurve() {
        return AnimationUtils.loadInterpolator(this.mContext, 34078724);
    }

    /**
     * New fade creator per call with the given duration; callers chain setDelay on the result to
     * stagger the fade inside the transition.
     */
    public FadeAnimCreator getFadeAnim(long duration) {
        return new FadeAnimCreator().setDuration(duration).setInterpolator(getSharpCurve());
    }

    /**
     * Many callers pass (0, 0) and give the creator its real offset later through setTransitionX
     * or setTransitionY, once the view sizes are known.
     */
    public DisplacementAnimCreator getDisplacementAnim(float from, float to) {
        return new DisplacementAnimCreator(from, to).setInterpolator(getFrictionCurve());
    }

    /**
     * Year-to-month: the exit node has no id, so it gets its view (the clicked YearView) in
     * yearToMonthViewAnimation, while the enter nodes are found by id in the month layout. The
     * year and month rect zooms start at the clicked rect in the year view and end at the month
     * grid rect computed by the observer.
     */
    private void initYearToMonthAnimation() {
        // Created with null rects; the from rect is set per run in yearToMonthViewAnimation and
        // the to rect by the observer at capture end.
        this.mYtmYearRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mExitYearAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mYtmYearRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        // Starts with the tab-switch distance, but the observer replaces the Y offset with the
        // month view height minus its day-area height whenever the month view is a MonthAllView.
        this.mYtmEnterEventAnimDis = getDisplacementAnim(0.0f,
                this.mContext.getResources().getDimension(R.dimen.tab_switch_enter_vertical_distance));
        this.mYtmMonthRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        ExitEnterAnimNode enterMonthAnimNode = ExitEnterAnimNode.create().id(R.id.month_month_view)
                .addAnimCreator(this.mYtmMonthRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        this.mYtmLabelRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        ExitEnterAnimNode enterLabelAnimNode = ExitEnterAnimNode.create().id(R.id.month_headerLabelView)
                .addAnimCreator(this.mYtmLabelRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        // Must run before the transition is built below, otherwise mYtmObserver would still be
        // null when handed to addListener.
        initYtmObserver();
        ExitEnterAnimNode enterEventAnimNode = ExitEnterAnimNode.create().id(R.id.month_local_and_event_layout)
                .addAnimCreator(getFadeAnim(DURATION_TIME_100))
                .addAnimCreator(this.mYtmEnterEventAnimDis);
        this.mYearToMonthTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_YEAR_TO_MONTH).duration(DURATION_TIME_400)
                .addExitAnimNode(this.mExitYearAnimNode)
                .addEnterAnimNode(enterEventAnimNode).addEnterAnimNode(enterMonthAnimNode)
                .addEnterAnimNode(enterLabelAnimNode)
                .addListener(this.mYtmObserver);
        // Pad devices stretch this transition from 400ms to 520ms; the nodes' own fade timings
        // stay the same.
        if (CalendarApplication.isPadDevice()) {
            this.mYearToMonthTransition.duration(DURATION_TIME_520);
        }
    }

    /**
     * Fills the destination side of year-to-month once the transition reports ON_CAPTURE_END_ENTER
     * and ignores every other status.
     */
    private void initYtmObserver() {
        this.mYtmObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    View viewSwitcher = CalendarAnimUtils.this.mActivity.findViewById(R.id.month_all_view);
                    if (viewSwitcher != null) {
                        // Defaults to the full view height; for a MonthAllView it is cut to the
                        // day-area height, and the event layout starts displaced by what is left.
                        // Example: height 1800 and day area 1200 give an event offset of 600 and
                        // target rects 1200 tall.
                        float viewHeight = (float) viewSwitcher.getHeight();
                        if (viewSwitcher instanceof MonthAllView) {
                            viewHeight = ((MonthAllView) viewSwitcher).getMonthView().getMonthDayAreaHeight();
                            CalendarAnimUtils.this.mYtmEnterEventAnimDis.setTransitionY(((float) viewSwitcher.getHeight()) - viewHeight);
                        } else {
                            Log.info(CalendarAnimUtils.TAG, "this view is not month view");
                        }
                        // The month view's screen rect, cut to viewHeight, is the common target of
                        // the year and month zooms; each creator gets its own Rect copy, so later
                        // scaling of one leaves the other unchanged.
                        Rect screenRect = Utils.getScreenRect(viewSwitcher);
                        screenRect.bottom = screenRect.top + ((int) viewHeight);
                        CalendarAnimUtils.this.mYtmYearRectZoomAnimCreator.setToRect(new Rect(screenRect));
                        // With scaleTo true only the year zoom's to rect is resized; this relies
                        // on yearToMonthViewAnimation having set the from rect earlier in the same
                        // run.
                        CalendarAnimUtils.this.setProportionalScaling(CalendarAnimUtils.this.mYtmYearRectZoomAnimCreator, true);
                        CalendarAnimUtils.this.mYtmMonthRectZoomAnimCreator.setToRect(new Rect(screenRect));
                        CalendarAnimUtils.this.mYtmMonthRectZoomAnimCreator.setScreenRect(new Rect(screenRect));
                        // The label zooms from the year view's week-number rect, set in
                        // yearToMonthViewAnimation, to the month header label's screen rect.
                        CalendarAnimUtils.this.mYtmLabelRectZoomAnimCreator.setToRect(Utils.getScreenRect(CalendarAnimUtils.this.mActivity.findViewById(R.id.month_headerLabelView)));
                    }
                    // Runs even when month_all_view was not found, so the exit node gives up the
                    // clicked YearView once capture has ended.
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mExitYearAnimNode);
                }
            }
        };
    }

    /**
     * Month-to-year: the month grid and event layout exit through nodes whose views are set in
     * monthToYearViewAnimation, while the header label and the entering year view are matched by
     * id. Rect zooms run from the month grid rect toward the clicked month inside the year view.
     */
    private void initMonthToYearAnimation() {
        this.mMtyYearRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mMtyMonthRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mMtyLabelRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        // Its Y offset is replaced in each run by monthToYearViewAnimation with the month view
        // height minus the day-area height.
        this.mMtyExitEventAnimDis = getDisplacementAnim(0.0f,
                this.mContext.getResources().getDimension(R.dimen.tab_switch_enter_vertical_distance));
        this.mMtyExitEventAnimNode = ExitEnterAnimNode.create().addAnimCreator(getFadeAnim(DURATION_TIME_100))
                .addAnimCreator(this.mMtyExitEventAnimDis);
        this.mMtyExitMonthAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mMtyMonthRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100))
                .setImageViewSize(PIXEL_VALUE_4K);
        ExitEnterAnimNode exitLabelAnimNode = ExitEnterAnimNode.create().id(R.id.month_headerLabelView)
                .addAnimCreator(this.mMtyLabelRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100));
        // At capture end the year view exists, so the observer computes all target rects from its
        // clicked-month and week-number rects and then releases the exit views.
        this.mMtyObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    // Takes whatever view the year view switcher currently shows and treats it as
                    // the YearView.
                    YearView yearView = (YearView) ((ViewSwitcher) CalendarAnimUtils.this.mActivity.findViewById(R.id.year_view_viewSwitcher)).getCurrentView();
                    CalendarAnimUtils.this.mMtyYearRectZoomAnimCreator.setToRect(new Rect(yearView.getClickMonthRectForYear()));
                    // scaleTo false resizes the from rect instead: the month grid rect keeps its
                    // vertical centre and gets a height matching the clicked month's aspect ratio.
                    CalendarAnimUtils.this.setProportionalScaling(CalendarAnimUtils.this.mMtyYearRectZoomAnimCreator, false);
                    CalendarAnimUtils.this.mMtyYearRectZoomAnimCreator.setScreenRect(Utils.getScreenRect(yearView));
                    // Worked example of the widening: clicked month left 100, right 200 gives 80
                    // and 224, so the exiting month grid shrinks into a rect slightly wider than
                    // the month cell.
                    Rect expandedMonthRect = new Rect(yearView.getClickMonthRectForYear());
                    expandedMonthRect.left = (int) (((float) expandedMonthRect.left) - (((float) (expandedMonthRect.right - expandedMonthRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    expandedMonthRect.right = (int) (((float) expandedMonthRect.right) + (((float) (expandedMonthRect.right - expandedMonthRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    CalendarAnimUtils.this.mMtyMonthRectZoomAnimCreator.setToRect(expandedMonthRect);
                    // The month exit zoom keeps the widened target's width, and its height is
                    // rescaled about the target's vertical centre to match the from rect's aspect
                    // ratio.
                    CalendarAnimUtils.this.setProportionalScaling(CalendarAnimUtils.this.mMtyMonthRectZoomAnimCreator, true);
                    // The week-number rect is widened the same way and then moved so its bottom
                    // sits at the month zoom target's top while keeping its height. Example:
                    // height 30 and target top 500 give top 470, bottom 500.
                    Rect expandWeekRect = new Rect(yearView.getWeekNumberRect());
                    expandWeekRect.left = (int) (((float) expandWeekRect.left) - (((float) (expandWeekRect.right - expandWeekRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    expandWeekRect.right = (int) (((float) expandWeekRect.right) + (((float) (expandWeekRect.right - expandWeekRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    // Reads the to rect after setProportionalScaling has resized it, so the label
                    // lines up with the scaled month target and not the raw widened rect.
                    float bottom = (float) CalendarAnimUtils.this.mMtyMonthRectZoomAnimCreator.getToRect().top;
                    expandWeekRect.top = (int) (bottom - ((float) (expandWeekRect.bottom - expandWeekRect.top)));
                    expandWeekRect.bottom = (int) bottom;
                    CalendarAnimUtils.this.mMtyLabelRectZoomAnimCreator.setToRect(expandWeekRect);
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mMtyExitMonthAnimNode);
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mMtyExitEventAnimNode);
                }
            }
        };
        // The entering year_view node shares mMtyYearRectZoomAnimCreator, whose from rect is the
        // source month grid set in monthToYearViewAnimation.
        this.mMonthToYearTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_MONTH_TO_YEAR).duration(DURATION_TIME_400)
                .addEnterAnimNode(ExitEnterAnimNode.create().id(R.id.year_view).addAnimCreator(this.mMtyYearRectZoomAnimCreator).addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100)))
                .addExitAnimNode(this.mMtyExitEventAnimNode)
                .addExitAnimNode(this.mMtyExitMonthAnimNode)
                .addExitAnimNode(exitLabelAnimNode).addListener(this.mMtyObserver);
        if (CalendarApplication.isPadDevice()) {
            this.mMonthToYearTransition.duration(DURATION_TIME_520);
        }
    }

    /**
     * Does nothing, and adds no transition to the transaction, unless the source is a
     * YearByMonthFragment with a current year view.
     */
    public void yearToMonthViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof YearByMonthFragment) {
            YearByMonthFragment yearFragment = (YearByMonthFragment) srcFragment;
            YearView clickYearView = yearFragment.getCurrentYearView();
            if (clickYearView != null) {
                this.mExitYearAnimNode.view(clickYearView);
                // The same Rect copy becomes the from rect of both the year and month zooms; the
                // observer only resizes their to rects, because both calls use scaleTo true or no
                // scaling at all.
                Rect clickWeekRect = new Rect(yearFragment.getClickRect());
                this.mYtmYearRectZoomAnimCreator.setFromRect(clickWeekRect);
                this.mYtmMonthRectZoomAnimCreator.setFromRect(clickWeekRect);
                this.mYtmLabelRectZoomAnimCreator.setFromRect(new Rect(clickYearView.getWeekNumberRect()));
                // Names the run after aliasName.first, registers the exit side on the source
                // fragment and the enter side on the destination fragment.
                this.mYearToMonthTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
            }
        }
    }

    /**
     * Only acts for a MonthFragment; everything it sets is source-side, and the observer completes
     * the targets after capture.
     */
    public void monthToYearViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof MonthFragment) {
            MonthFragment monthFragment = (MonthFragment) srcFragment;
            MonthAllView monthAllView = monthFragment.getCurrentView();
            MonthView monthView = monthAllView.getMonthView();
            this.mMtyExitEventAnimNode.view(monthAllView.findViewById(R.id.month_local_and_event_layout));
            this.mMtyExitMonthAnimNode.view(monthView);
            // The event layout is displaced by the area below the day grid, e.g. 1800 - 1200 =
            // 600, and the from rect is the month view's screen rect cut to the same 1200 height.
            float monthDayAreaHeight = monthAllView.getMonthView().getMonthDayAreaHeight();
            this.mMtyExitEventAnimDis.setTransitionY((((float) monthAllView.getHeight()) - monthDayAreaHeight));
            Rect destMonthRect = Utils.getScreenRect(monthView);
            destMonthRect.bottom = destMonthRect.top + ((int) monthDayAreaHeight);
            this.mMtyYearRectZoomAnimCreator.setFromRect(new Rect(destMonthRect));
            this.mMtyMonthRectZoomAnimCreator.setFromRect(new Rect(destMonthRect));
            // The label zooms from the month fragment's label view toward the widened week-number
            // rect computed in the observer.
            this.mMtyLabelRectZoomAnimCreator.setFromRect(Utils.getScreenRect(monthFragment.getLableView()));
            this.mMonthToYearTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Month-to-agenda: three exit nodes share mMtaExitAnimDis and the entering agenda layout uses
     * mMtaEnterAnimDis; both start at (0, 0) and get opposite Y offsets per run in
     * monthToAgendaViewAnimation.
     */
    private void initMonthToAgendaAnimation() {
        this.mMtaExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mMtaEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        // Only clears the three exit views at capture end; it reads the node fields when it fires,
        // so building it before the nodes is harmless.
        this.mMonthToAgendaObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mMtaExitMonthAnimNode);
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mMtaExitEventAnimNode);
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mMtaExitLabelAnimNode);
                }
            }
        };
        // One displacement instance drives all three exit nodes, so one setTransitionY moves the
        // grid, events and label together.
        this.mMtaExitMonthAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mMtaExitAnimDis).setImageViewSize(PIXEL_VALUE_4K);
        this.mMtaExitLabelAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mMtaExitAnimDis);
        this.mMtaExitEventAnimNode = ExitEnterAnimNode.create()
                .addAnimCreator(this.mMtaExitAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_100).setDelay(DURATION_TIME_50));
        ExitEnterAnimNode enterAgendaAnimNode = ExitEnterAnimNode.create().id(R.id.agenda_layout)
                .addAnimCreator(this.mMtaEnterAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_100).setDelay(DURATION_TIME_50));
        this.mMonthToAgendaTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_MONTH_TO_AGENDA)
                .duration(DURATION_TIME_400)
                .addExitAnimNode(this.mMtaExitMonthAnimNode).addExitAnimNode(this.mMtaExitEventAnimNode)
                .addExitAnimNode(this.mMtaExitLabelAnimNode)
                .addEnterAnimNode(enterAgendaAnimNode).addListener(this.mMonthToAgendaObserver);
    }

    /**
     * Agenda-to-month: no source views are needed, so both Y offsets are set only by the observer
     * from the destination month layout.
     */
    private void initAgendaToMonthAnimation() {
        this.mAtmExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mAtmExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mAtmEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        ExitEnterAnimNode enterMonthAnimNode = ExitEnterAnimNode.create().id(R.id.month_month_view).addAnimCreator(this.mAtmEnterAnimDis);
        ExitEnterAnimNode enterLabelAnimNode = ExitEnterAnimNode.create().id(R.id.month_headerLabelView).addAnimCreator(this.mAtmEnterAnimDis);
        ExitEnterAnimNode enterEventAnimNode = ExitEnterAnimNode.create().id(R.id.month_local_and_event_layout).addAnimCreator(this.mAtmEnterAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_100).setDelay(DURATION_TIME_50));
        ExitEnterAnimNode exitAgendaLayoutAnimNode = ExitEnterAnimNode.create().id(R.id.agenda_layout).addAnimCreator(this.mAtmExitAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_100).setDelay(DURATION_TIME_50));
        this.mAtmObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                // The offset is the day-area height plus the header label height, e.g. 1200 + 150
                // = 1350, so the agenda exits with +1350 and the month parts enter with -1350, the
                // reverse of monthToAgendaViewAnimation.
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    MonthAllView monthAllView = (MonthAllView) CalendarAnimUtils.this.mActivity.findViewById(R.id.month_all_view);
                    View headerView = CalendarAnimUtils.this.mActivity.findViewById(R.id.month_headerLabelView);
                    // Without a month_all_view both offsets keep whatever an earlier run set, or 0
                    // on the first run.
                    if (monthAllView != null) {
                        float animValue = monthAllView.getMonthView().getMonthDayAreaHeight() + headerView.getHeight();
                        CalendarAnimUtils.this.mAtmExitAnimDis.setTransitionY(animValue);
                        CalendarAnimUtils.this.mAtmEnterAnimDis.setTransitionY(-animValue);
                    }
                }
            }
        };
        this.mAgendaToMonthTransition = HwTransition
                .createFragmentCompatTransition(TRANSITION_NAME_AGENDA_TO_MONTH)
                .duration(DURATION_TIME_400)
                .addEnterAnimNode(enterEventAnimNode)
                .addEnterAnimNode(enterMonthAnimNode).addEnterAnimNode(enterLabelAnimNode)
                .addExitAnimNode(exitAgendaLayoutAnimNode)
                .addListener(this.mAtmObserver);
    }

    /**
     * Exit views come from the current MonthAllView and the label view; the offset is the day-area
     * height plus the label height, e.g. 1200 + 150 = 1350, giving exit -1350 and enter +1350.
     */
    public void monthToAgendaViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof MonthFragment) {
            MonthFragment monthFragment = (MonthFragment) srcFragment;
            MonthAllView monthAllView = monthFragment.getCurrentView();
            View labelView = monthFragment.getLableView();
            this.mMtaExitMonthAnimNode.view(monthAllView.getMonthView());
            this.mMtaExitLabelAnimNode.view(labelView);
            this.mMtaExitEventAnimNode.view(monthAllView.findViewById(R.id.month_local_and_event_layout));
            float value = monthAllView.getMonthView().getMonthDayAreaHeight() + labelView.getHeight();
            this.mMtaExitAnimDis.setTransitionY(-value);
            this.mMtaEnterAnimDis.setTransitionY(value);
            this.mMonthToAgendaTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Attaches without checking the fragment type; all offsets come from the observer.
     */
    public void agendaToMonthViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        this.mAgendaToMonthTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
    }

    /**
     * Day/week switch: the entering switcher fades in after 100ms while moving by the week-day
     * enter distance, and the outgoing switcher fades with a clipping displacement by the exit
     * distance.
     */
    private void initDayWeekAnimation() {
        float endValue = this.mContext.getResources().getDimension(R.dimen.week_day_enter_vertical_distance);
        ExitEnterAnimNode enterGridAnimNode = ExitEnterAnimNode.create().id(R.id.switcher).addAnimCreator(getFadeAnim(DURATION_TIME_100).setDelay(DURATION_TIME_100)).addAnimCreator(getDisplacementAnim(0.0f, endValue));
        this.mDayWeekExitAnimNode = ExitEnterAnimNode.create().addAnimCreator(getFadeAnim(DURATION_TIME_100).setDelay(DURATION_TIME_100))
                .addAnimCreator(new ClipDisplacementAnimCreater(0.0f, this.mContext.getResources().getDimension(R.dimen.week_day_exit_vertical_distance))
                        .setInterpolator(getFrictionCurve()));
        this.mDayWeekObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mDayWeekExitAnimNode);
                }
            }
        };
        this.mDayWeekTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_DAY_WEEK).duration(DURATION_TIME_400)
                .addEnterAnimNode(enterGridAnimNode).addExitAnimNode(this.mDayWeekExitAnimNode)
                .addListener(this.mDayWeekObserver);
    }

    /**
     * Only for a DayFragment source; the exit view is whatever R.id.switcher the activity holds
     * when this is called, and the observer releases it at capture end.
     */
    public void weekDayViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof DayFragment) {
            this.mDayWeekExitAnimNode.view(this.mActivity.findViewById(R.id.switcher));
            this.mDayWeekTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Month-to-day: Y offsets come from the month view's selected-line distance in
     * monthToDayViewAnimation, X offsets from the destination header label in the observer, so
     * both must run for a full setup.
     */
    private void initMonthToDayAnimation() {
        this.mMtdEventExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mMtdMonthExitAnimDis = new ClipDisplacementAnimCreater(0.0f, 0.0f);
        this.mMtdMonthExitAnimDis.setInterpolator(getFrictionCurve());
        this.mMtdDayEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mMtdHeaderEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mMtdExitMonthAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mMtdMonthExitAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50)).setImageViewSize(PIXEL_VALUE_4K);
        this.mMtdExitEventAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mMtdEventExitAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        // The day header label animates for the full 400ms with the custom label creator in its
        // true mode; day-to-month uses the same creator in false mode.
        ExitEnterAnimNode headerLabelAnimNode = ExitEnterAnimNode.create().id(R.id.header_label)
                .addAnimCreator(new CalendarLabelAnimaCreator(true)
                        .setDuration(DURATION_TIME_400).setInterpolator(getFrictionCurve()));
        // Added as an enter node: the day switcher layout moves by mMtdDayEnterAnimDis and fades
        // over 100ms.
        ExitEnterAnimNode exitDaySwitchLayoutAnimNode = ExitEnterAnimNode.create().id(R.id.day_switcher_layout)
                .addAnimCreator(this.mMtdDayEnterAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_100));
        ExitEnterAnimNode dayHeaderViewAnimNode = ExitEnterAnimNode.create().id(R.id.day_header_view)
                .addAnimCreator(this.mMtdHeaderEnterAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        this.mMtdObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    // Turns off focus on the header label, then uses its X offset: month and
                    // events exit with +offset and the day header enters with -offset. Without a
                    // header label the X values keep their earlier state.
                    HeaderLabelView headerLabelView = (HeaderLabelView) CalendarAnimUtils.this.mActivity.findViewById(R.id.header_label);
                    if (headerLabelView != null) {
                        headerLabelView.setFocusable(false);
                        float streamWidth = headerLabelView.getOffsetX();
                        CalendarAnimUtils.this.mMtdMonthExitAnimDis.setTransitionX(streamWidth);
                        CalendarAnimUtils.this.mMtdEventExitAnimDis.setTransitionX(streamWidth);
                        CalendarAnimUtils.this.mMtdHeaderEnterAnimDis.setTransitionX(-streamWidth);
                    }
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mMtdExitEventAnimNode);
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mMtdExitMonthAnimNode);
                }
            }
        };
        this.mMonthToDayTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_MONTH_TO_DAY)
                .duration(DURATION_TIME_400)
                .addExitAnimNode(this.mMtdExitMonthAnimNode).addExitAnimNode(this.mMtdExitEventAnimNode)
                .addEnterAnimNode(headerLabelAnimNode).addEnterAnimNode(exitDaySwitchLayoutAnimNode)
                .addEnterAnimNode(dayHeaderViewAnimNode).addListener(this.mMtdObserver);
    }

    /**
     * Example with a selected-line distance of 420: the month grid and events exit by -420 in Y,
     * and the day layout and day header enter by +420.
     */
    public void monthToDayViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof MonthFragment) {
            MonthAllView monthAllView = ((MonthFragment) srcFragment).getCurrentView();
            this.mMtdExitMonthAnimNode.view(monthAllView.getMonthView());
            this.mMtdExitEventAnimNode.view(monthAllView.findViewById(R.id.month_local_and_event_layout));
            float selectLineToTopDistance = monthAllView.getMonthView().getSelectLineToTopDistance();
            this.mMtdEventExitAnimDis.setTransitionY(-selectLineToTopDistance);
            this.mMtdMonthExitAnimDis.setTransitionY(-selectLineToTopDistance);
            this.mMtdDayEnterAnimDis.setTransitionY(selectLineToTopDistance);
            this.mMtdHeaderEnterAnimDis.setTransitionY(selectLineToTopDistance);
            this.mMonthToDayTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Day-to-month mirrors month-to-day: here the public method supplies the X offsets from the
     * outgoing header label and the observer supplies the Y offsets from the incoming month view.
     */
    private void initDayToMonthAnimation() {
        this.mDtmMonthEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mDtmEventEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mDtmDayExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mDtmHeaderExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        ExitEnterAnimNode headerLabelAnimNode = ExitEnterAnimNode.create().id(R.id.month_headerLabelView)
                .addAnimCreator(new CalendarLabelAnimaCreator(false)
                        .setDuration(DURATION_TIME_400).setInterpolator(getFrictionCurve()));
        ExitEnterAnimNode monthViewAnimNode = ExitEnterAnimNode.create().id(R.id.month_month_view)
                .addAnimCreator(this.mDtmMonthEnterAnimDis)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        ExitEnterAnimNode enterEventAnimNode = ExitEnterAnimNode.create().id(R.id.month_local_and_event_layout)
                .addAnimCreator(this.mDtmEventEnterAnimDis)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        ExitEnterAnimNode exitDayAnimNode = ExitEnterAnimNode.create().id(R.id.day_switcher_layout)
                .addAnimCreator(this.mDtmDayExitAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_100));
        this.mDtmExitHeaderAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mDtmHeaderExitAnimDis).
                addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        this.mDtmObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    MonthView monthView = (MonthView) CalendarAnimUtils.this.mActivity.findViewById(R.id.month_month_view);
                    // Turns child clipping on for the month view switcher before the month content
                    // slides in.
                    View animationLayout = CalendarAnimUtils.this.mActivity.findViewById(R.id.month_viewSwitcher);
                    if (animationLayout instanceof ViewGroup) {
                        ((ViewGroup) animationLayout).setClipChildren(true);
                    }
                    // With a selected-line distance of 420 the month grid and events enter at -420
                    // and the day layout and header exit by +420, the reverse of
                    // monthToDayViewAnimation.
                    float monthTransY = -monthView.getSelectLineToTopDistance();
                    CalendarAnimUtils.this.mDtmEventEnterAnimDis.setTransitionY(monthTransY);
                    CalendarAnimUtils.this.mDtmMonthEnterAnimDis.setTransitionY(monthTransY);
                    CalendarAnimUtils.this.mDtmDayExitAnimDis.setTransitionY(-monthTransY);
                    CalendarAnimUtils.this.mDtmHeaderExitAnimDis.setTransitionY(-monthTransY);
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mDtmExitHeaderAnimNode);
                }
            }
        };
        this.mDayToMonthTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_DAY_TO_MONTH)
                .duration(DURATION_TIME_400)
                .addEnterAnimNode(monthViewAnimNode).addEnterAnimNode(enterEventAnimNode)
                .addEnterAnimNode(headerLabelAnimNode)
                .addExitAnimNode(exitDayAnimNode)
                .addExitAnimNode(this.mDtmExitHeaderAnimNode).addListener(this.mDtmObserver);
    }

    /**
     * The header exit node gets the day header switcher found at call time; the header label's X
     * offset gives +offset to the month enter creators and -offset to the header exit creator.
     */
    public void dayToMonthViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof DayFragment) {
            this.mDtmExitHeaderAnimNode.view(this.mActivity.findViewById(R.id.day_header_switcher));
            HeaderLabelView headerLabelView = (HeaderLabelView) this.mActivity.findViewById(R.id.header_label);
            if (headerLabelView != null) {
                headerLabelView.setFocusable(false);
                float streamWidth = headerLabelView.getOffsetX();
                this.mDtmMonthEnterAnimDis.setTransitionX(streamWidth);
                this.mDtmEventEnterAnimDis.setTransitionX(streamWidth);
                this.mDtmHeaderExitAnimDis.setTransitionX(-streamWidth);
            }
            this.mDayToMonthTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Year-to-week mirrors year-to-month, with the day_week_view header switcher in place of the
     * month grid and the header height in place of the day-area height.
     */
    private void initYearToWeekAnimation() {
        this.mYtwYearRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mYtwExitYearAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mYtwYearRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        this.mYtwEnterGridAnimDis = getDisplacementAnim(0.0f, this.mContext.getResources().getDimension(R.dimen.tab_switch_enter_vertical_distance));
        ExitEnterAnimNode enterGridAnimNode = ExitEnterAnimNode.create().id(R.id.day_switcher_layout)
                .addAnimCreator(getFadeAnim(DURATION_TIME_100))
                .addAnimCreator(this.mYtwEnterGridAnimDis);
        this.mYtwWeekRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        ExitEnterAnimNode dayHeaderAnimNode = ExitEnterAnimNode.create().id(R.id.day_header_switcher)
                .addAnimCreator(this.mYtwWeekRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        this.mYtwLabelRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        ExitEnterAnimNode headerLabelAnimNode = ExitEnterAnimNode.create().id(R.id.header_label)
                .addAnimCreator(this.mYtwLabelRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        SceneTransitionBase.LifecycleObserver ytwObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    View dayView = CalendarAnimUtils.this.mActivity.findViewById(R.id.day_week_view);
                    if (dayView != null) {
                        // Example: view height 1600 and header height 200 put the grid 1400 below,
                        // and the year and week zoom targets are the top 200 pixels of the day
                        // view's screen rect.
                        float headerHeight = (float) dayView.findViewById(R.id.day_header_switcher).getHeight();
                        CalendarAnimUtils.this.mYtwEnterGridAnimDis.setTransitionY(((float) dayView.getHeight()) - headerHeight);
                        Rect screenRect = Utils.getScreenRect(dayView);
                        screenRect.bottom = screenRect.top + ((int) headerHeight);
                        CalendarAnimUtils.this.mYtwYearRectZoomAnimCreator.setToRect(new Rect(screenRect));
                        CalendarAnimUtils.this.setProportionalScaling(CalendarAnimUtils.this.mYtwYearRectZoomAnimCreator, true);
                        CalendarAnimUtils.this.mYtwWeekRectZoomAnimCreator.setToRect(new Rect(screenRect));
                        CalendarAnimUtils.this.mYtwWeekRectZoomAnimCreator.setScreenRect(new Rect(screenRect));
                        CalendarAnimUtils.this.mYtwLabelRectZoomAnimCreator.setToRect(Utils.getScreenRect(dayView.findViewById(R.id.header_label)));
                        // Here the clicked YearView is released only when day_week_view is found;
                        // otherwise the exit node keeps it.
                        CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mYtwExitYearAnimNode);
                    }
                }
            }
        };
        this.mYearToWeekTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_YEAR_TO_WEEK)
                .duration(DURATION_TIME_400)
                .addExitAnimNode(this.mYtwExitYearAnimNode)
                .addEnterAnimNode(enterGridAnimNode).addEnterAnimNode(dayHeaderAnimNode).addEnterAnimNode(headerLabelAnimNode)
                .addListener(ytwObserver);
    }

    /**
     * Same flow as yearToMonthViewAnimation, but the from rect is the clicked week rect, not the
     * clicked month rect.
     */
    public void yearToWeekViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof YearByMonthFragment) {
            YearByMonthFragment yearFragment = (YearByMonthFragment) srcFragment;
            YearView clickYearView = yearFragment.getCurrentYearView();
            if (clickYearView != null) {
                this.mYtwExitYearAnimNode.view(clickYearView);
                Rect clickWeekRect = new Rect(yearFragment.getClickWeekRect());
                this.mYtwYearRectZoomAnimCreator.setFromRect(clickWeekRect);
                this.mYtwWeekRectZoomAnimCreator.setFromRect(clickWeekRect);
                this.mYtwLabelRectZoomAnimCreator.setFromRect(new Rect(clickYearView.getWeekNumberRect()));
                this.mYearToWeekTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
            }
        }
    }

    /**
     * Week-to-year mirrors month-to-year: the day header switcher shrinks into the widened
     * clicked-month rect of the year view, and the week label moves to sit on top of it.
     */
    private void initWeekToYearAnimation() {
        this.mWtyYearRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mWtyWeekRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mWtyLabelRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        ExitEnterAnimNode enterYearAnimNode = ExitEnterAnimNode.create().id(R.id.year_view)
                .addAnimCreator(this.mWtyYearRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100));
        // Its Y offset is replaced per run by weekToYearViewAnimation with the day view height
        // minus the header height.
        this.mWtyExitGridAnimDis = getDisplacementAnim(0.0f, this.mContext.getResources().getDimension(R.dimen.tab_switch_enter_vertical_distance));
        ExitEnterAnimNode exitGridAnimNode = ExitEnterAnimNode.create().id(R.id.day_switcher_layout)
                .addAnimCreator(getFadeAnim(DURATION_TIME_100))
                .addAnimCreator(this.mWtyExitGridAnimDis);
        this.mWtyExitWeekAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mWtyWeekRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100))
                .setImageViewSize(PIXEL_VALUE_4K);
        ExitEnterAnimNode exitLabelAnimNode = ExitEnterAnimNode.create().id(R.id.header_label)
                .addAnimCreator(this.mWtyLabelRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100));
        SceneTransitionBase.LifecycleObserver wtyObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    // Same rect maths as the month-to-year observer, including the widening and
                    // the label placed above the scaled week target; only the week exit view is
                    // cleared.
                    YearView clickYearView = (YearView) ((ViewSwitcher) CalendarAnimUtils.this.mActivity.findViewById(R.id.year_view_viewSwitcher)).getCurrentView();
                    CalendarAnimUtils.this.mWtyYearRectZoomAnimCreator.setToRect(new Rect(clickYearView.getClickMonthRectForYear()));
                    CalendarAnimUtils.this.setProportionalScaling(CalendarAnimUtils.this.mWtyYearRectZoomAnimCreator, false);
                    CalendarAnimUtils.this.mWtyYearRectZoomAnimCreator.setScreenRect(Utils.getScreenRect(clickYearView));
                    Rect expandedMonthRect = new Rect(clickYearView.getClickMonthRectForYear());
                    expandedMonthRect.left = (int) (((float) expandedMonthRect.left) - (((float) (expandedMonthRect.right - expandedMonthRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    expandedMonthRect.right = (int) (((float) expandedMonthRect.right) + (((float) (expandedMonthRect.right - expandedMonthRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    CalendarAnimUtils.this.mWtyWeekRectZoomAnimCreator.setToRect(expandedMonthRect);
                    CalendarAnimUtils.this.setProportionalScaling(CalendarAnimUtils.this.mWtyWeekRectZoomAnimCreator, true);
                    Rect expandWeekRect = new Rect(clickYearView.getWeekNumberRect());
                    expandWeekRect.left = (int) (((float) expandWeekRect.left) - (((float) (expandWeekRect.right - expandWeekRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    expandWeekRect.right = (int) (((float) expandWeekRect.right) + (((float) (expandWeekRect.right - expandWeekRect.left)) * CalendarAnimUtils.MONTH_TO_YEAR_EXPAND_SCALE));
                    float bottom = (float) CalendarAnimUtils.this.mWtyWeekRectZoomAnimCreator.getToRect().top;
                    expandWeekRect.top = (int) (bottom - ((float) (expandWeekRect.bottom - expandWeekRect.top)));
                    expandWeekRect.bottom = (int) bottom;
                    CalendarAnimUtils.this.mWtyLabelRectZoomAnimCreator.setToRect(expandWeekRect);
                    CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mWtyExitWeekAnimNode);
                }
            }
        };
        this.mWeekToYearTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_WEEK_TO_YEAR).duration(DURATION_TIME_400)
                .addEnterAnimNode(enterYearAnimNode).addExitAnimNode(exitGridAnimNode)
                .addExitAnimNode(this.mWtyExitWeekAnimNode).addExitAnimNode(exitLabelAnimNode)
                .addListener(wtyObserver);
    }

    /**
     * If the fragment has no view, the from rects and grid offset keep their previous values but
     * the transition is still attached.
     */
    public void weekToYearViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof DayFragment) {
            View dayView = ((DayFragment) srcFragment).getView();
            if (dayView != null) {
                View headerView = dayView.findViewById(R.id.day_header_switcher);
                this.mWtyExitWeekAnimNode.view(headerView);
                float headerHeight = (float) headerView.getHeight();
                // Example: day view 1600 and header 200 give a grid offset of 1400, and the from
                // rect is the header switcher's screen rect 200 tall.
                this.mWtyExitGridAnimDis.setTransitionY(((float) dayView.getHeight()) - headerHeight);
                Rect srcMonthRect = Utils.getScreenRect(headerView);
                srcMonthRect.bottom = srcMonthRect.top + ((int) headerHeight);
                this.mWtyYearRectZoomAnimCreator.setFromRect(new Rect(srcMonthRect));
                this.mWtyWeekRectZoomAnimCreator.setFromRect(new Rect(srcMonthRect));
                this.mWtyLabelRectZoomAnimCreator.setFromRect(Utils.getScreenRect(dayView.findViewById(R.id.header_label)));
            }
            this.mWeekToYearTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Week-to-agenda has no observer: all three exit nodes share mWtaExitAnimDis, and both offsets
     * are known from the source fragment alone.
     */
    private void initWeekToAgendaAnimation() {
        this.mWtaExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mWtaEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        ExitEnterAnimNode exitHeaderAnimNode = ExitEnterAnimNode.create().id(R.id.header_label)
                .addAnimCreator(this.mWtaExitAnimDis)
                .setImageViewSize(PIXEL_VALUE_4K);
        ExitEnterAnimNode exitDayHeaderAnimNode = ExitEnterAnimNode.create().id(R.id.day_header_switcher)
                .addAnimCreator(this.mWtaExitAnimDis).setImageViewSize(PIXEL_VALUE_4K);
        ExitEnterAnimNode exitDaySwitcherLayoutAnimNode = ExitEnterAnimNode.create().id(R.id.day_switcher_layout)
                .addAnimCreator(this.mWtaExitAnimDis).setImageViewSize(PIXEL_VALUE_4K)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        ExitEnterAnimNode enterAgendaAnimNode = ExitEnterAnimNode.create().id(R.id.agenda_layout)
                .addAnimCreator(this.mWtaEnterAnimDis)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        this.mWeekToAgendaTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_WEEK_TO_AGENDA)
                .duration(DURATION_TIME_400)
                .addExitAnimNode(exitHeaderAnimNode).addExitAnimNode(exitDayHeaderAnimNode).addExitAnimNode(exitDaySwitcherLayoutAnimNode).
                addEnterAnimNode(enterAgendaAnimNode);
    }

    /**
     * The header height h gives exit -h and enter +h, e.g. 180 moves the week parts up 180 while
     * the agenda starts 180 lower.
     */
    public void weekToAgendaViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof DayFragment) {
            float headerHeight = (float) ((DayFragment) srcFragment).getHeaderHeight();
            this.mWtaExitAnimDis.setTransitionY(-headerHeight);
            this.mWtaEnterAnimDis.setTransitionY(headerHeight);
            this.mWeekToAgendaTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Agenda-to-week: exit and enter offsets are set only at capture end from the destination week
     * header sizes.
     */
    private void initAgendaToWeekAnimation() {
        this.mAtwExitAnimDis = getDisplacementAnim(0.0f, 0.0f);
        this.mAtwEnterAnimDis = getDisplacementAnim(0.0f, 0.0f);
        ExitEnterAnimNode exitAgendaLayoutAnimNode = ExitEnterAnimNode.create().id(R.id.agenda_layout)
                .addAnimCreator(this.mAtwExitAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        ExitEnterAnimNode headerLabelAnimNode = ExitEnterAnimNode.create().id(R.id.header_label)
                .addAnimCreator(this.mAtwEnterAnimDis);
        ExitEnterAnimNode dayHeaderAnimNode = ExitEnterAnimNode.create().id(R.id.day_header_switcher)
                .addAnimCreator(this.mAtwEnterAnimDis);
        ExitEnterAnimNode dayEnterLayoutAnimNode = ExitEnterAnimNode.create().id(R.id.day_switcher_layout)
                .addAnimCreator(this.mAtwEnterAnimDis).addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        SceneTransitionBase.LifecycleObserver atwObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    View headerView = CalendarAnimUtils.this.mActivity.findViewById(R.id.header_label);
                    View dayHeaderView = CalendarAnimUtils.this.mActivity.findViewById(R.id.day_header_switcher);
                    if (headerView != null && dayHeaderView != null) {
                        // Sum of the header label and day header heights, e.g. 150 + 200 = 350:
                        // the agenda exits with +350 and the week parts enter with -350. If either
                        // view is missing, the earlier values remain.
                        float animValue = (float) (headerView.getHeight() + dayHeaderView.getHeight());
                        CalendarAnimUtils.this.mAtwExitAnimDis.setTransitionY(animValue);
                        CalendarAnimUtils.this.mAtwEnterAnimDis.setTransitionY(-animValue);
                    }
                }
            }
        };
        this.mAgendaToWeekTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_AGENDA_TO_WEEK)
                .duration(DURATION_TIME_400)
                .addEnterAnimNode(headerLabelAnimNode).addEnterAnimNode(dayHeaderAnimNode)
                .addEnterAnimNode(dayEnterLayoutAnimNode)
                .addExitAnimNode(exitAgendaLayoutAnimNode).addListener(atwObserver);
    }

    public void agendaToWeekViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        this.mAgendaToWeekTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
    }

    /**
     * Year-to-agenda: the clicked rect in the year view zooms up to the full agenda layout rect.
     */
    private void initYearToAgendaAnimation() {
        this.mYtaYearRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mYtaExitYearAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mYtaYearRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        this.mYtaMonthRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        ExitEnterAnimNode enterAgendaLayoutAnimNode = ExitEnterAnimNode.create().id(R.id.agenda_layout)
                .addAnimCreator(this.mYtaMonthRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_50));
        SceneTransitionBase.LifecycleObserver ytaObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    View agendaView = CalendarAnimUtils.this.mActivity.findViewById(R.id.agenda_layout);
                    if (agendaView != null) {
                        // The target is the agenda layout's screen rect with its bottom reset to
                        // top plus its height; the year zoom's to rect is then rescaled to the
                        // clicked rect's aspect ratio.
                        Rect screenRect = Utils.getScreenRect(agendaView);
                        screenRect.bottom = screenRect.top + agendaView.getHeight();
                        CalendarAnimUtils.this.mYtaYearRectZoomAnimCreator.setToRect(new Rect(screenRect));
                        CalendarAnimUtils.this.setProportionalScaling(CalendarAnimUtils.this.mYtaYearRectZoomAnimCreator, true);
                        CalendarAnimUtils.this.mYtaMonthRectZoomAnimCreator.setToRect(new Rect(screenRect));
                        CalendarAnimUtils.this.mYtaMonthRectZoomAnimCreator.setScreenRect(new Rect(screenRect));
                        CalendarAnimUtils.this.clearView(CalendarAnimUtils.this.mYtaExitYearAnimNode);
                    }
                }
            }
        };
        this.mYearToAgendaTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_YEAR_TO_AGENDA)
                .duration(DURATION_TIME_400)
                .addExitAnimNode(this.mYtaExitYearAnimNode).addEnterAnimNode(enterAgendaLayoutAnimNode).addListener(ytaObserver);
    }

    /**
     * Only for a YearByMonthFragment with a current year view; both zooms start from the clicked
     * rect.
     */
    public void yearToAgendaViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof YearByMonthFragment) {
            YearByMonthFragment yearFragment = (YearByMonthFragment) srcFragment;
            YearView clickYearView = yearFragment.getCurrentYearView();
            if (clickYearView != null) {
                this.mYtaExitYearAnimNode.view(clickYearView);
                Rect clickWeekRect = new Rect(yearFragment.getClickRect());
                this.mYtaYearRectZoomAnimCreator.setFromRect(clickWeekRect);
                this.mYtaMonthRectZoomAnimCreator.setFromRect(clickWeekRect);
                this.mYearToAgendaTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
            }
        }
    }

    /**
     * Agenda-to-year: the whole agenda layout shrinks into the widened clicked-month rect while
     * the year view grows from the agenda rect to the clicked month.
     */
    private void initAgendaToYearAnimation() {
        this.mAtyYearRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        this.mAtyAgendaRectZoomAnimCreator = new RectZoomAnimCreator(null, null).setInterpolator(getFrictionCurve());
        ExitEnterAnimNode enterYearAnimNode = ExitEnterAnimNode.create().id(R.id.year_view)
                .addAnimCreator(this.mAtyYearRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100));
        this.mAtyExitAgendaAnimNode = ExitEnterAnimNode.create().addAnimCreator(this.mAtyAgendaRectZoomAnimCreator)
                .addAnimCreator(getFadeAnim(DURATION_TIME_50).setDelay(DURATION_TIME_100)).setImageViewSize(PIXEL_VALUE_4K);
        SceneTransitionBase.LifecycleObserver atyObserver = new SceneTransitionBase.LifecycleObserver() {
            @Override
            public void onStatusChanged(SceneTransitionBase.Status status, AnimValues from, AnimValues to) {
                if (status == SceneTransitionBase.Status.ON_CAPTURE_END_ENTER) {
                    CalendarAnimUtils.this.doAgendaToYearAnimCalculate();
                }
            }
        };
        this.mAgendaToYearTransition = HwTransition.createFragmentCompatTransition(TRANSITION_NAME_AGENDA_TO_YEAR).duration(DURATION_TIME_400)
                .addEnterAnimNode(enterYearAnimNode).addExitAnimNode(this.mAtyExitAgendaAnimNode).addListener(atyObserver);
    }

    /**
     * Computes the agenda-to-year targets at capture end; if the switcher's current view is not a
     * YearView it returns early and the agenda view stays on the exit node.
     */
    private void doAgendaToYearAnimCalculate() {
        View yearSwitcherLayout = ((ViewSwitcher) this.mActivity.findViewById(R.id.year_view_viewSwitcher)).getCurrentView();
        if (!(yearSwitcherLayout instanceof YearView)) {
            return;
        }
        YearView yearView = (YearView) yearSwitcherLayout;
        this.mAtyYearRectZoomAnimCreator.setToRect(new Rect(yearView.getClickMonthRectForYear()));
        // scaleTo false rescales the agenda from rect's height about its centre to match the
        // clicked month's aspect ratio.
        setProportionalScaling(this.mAtyYearRectZoomAnimCreator, false);
        this.mAtyYearRectZoomAnimCreator.setScreenRect(Utils.getScreenRect(yearView));
        Rect destMonthRect = new Rect(yearView.getClickMonthRectForYear());
        destMonthRect.left = (int) (((float) destMonthRect.left) - (((float) (destMonthRect.right - destMonthRect.left)) * MONTH_TO_YEAR_EXPAND_SCALE));
        destMonthRect.right = (int) (((float) destMonthRect.right) + (((float) (destMonthRect.right - destMonthRect.left)) * MONTH_TO_YEAR_EXPAND_SCALE));
        // Widened as in the other to-year observers, e.g. 100..200 becomes 80..224, then its
        // height is rescaled to the agenda rect's aspect ratio.
        this.mAtyAgendaRectZoomAnimCreator.setToRect(destMonthRect);
        setProportionalScaling(this.mAtyAgendaRectZoomAnimCreator, true);
        Rect expandWeekRect = new Rect(yearView.getWeekNumberRect());
        expandWeekRect.left = (int) (((float) expandWeekRect.left) - (((float) (expandWeekRect.right - expandWeekRect.left)) * MONTH_TO_YEAR_EXPAND_SCALE));
        expandWeekRect.right = (int) (((float) expandWeekRect.right) + (((float) (expandWeekRect.right - expandWeekRect.left)) * MONTH_TO_YEAR_EXPAND_SCALE));
        clearView(this.mAtyExitAgendaAnimNode);
    }

    /**
     * If the fragment has no view the from rects keep their previous values, but the transition is
     * still attached.
     */
    public void agendaToYearViewAnimation(Fragment srcFragment, Fragment destFragment, FragmentTransaction transaction, Pair<String, Integer> aliasName) {
        if (srcFragment instanceof AgendaFragment) {
            View agendaLayout = ((AgendaFragment) srcFragment).getView();
            if (agendaLayout != null) {
                this.mAtyExitAgendaAnimNode.view(agendaLayout);
                int agendaHeight = agendaLayout.getHeight();
                Rect srcMonthRect = Utils.getScreenRect(agendaLayout);
                srcMonthRect.bottom = srcMonthRect.top + agendaHeight;
                this.mAtyYearRectZoomAnimCreator.setFromRect(new Rect(srcMonthRect));
                this.mAtyAgendaRectZoomAnimCreator.setFromRect(new Rect(srcMonthRect));
            }
            this.mAgendaToYearTransition.setName(aliasName.first).addTransition(transaction, srcFragment).setTransition(destFragment);
        }
    }

    /**
     * Matches the aspect ratio of one rect to the other by changing only top and bottom about the
     * vertical centre; it does nothing if either rect is null. The ratio is from width over to
     * width, computed in float, so a zero-width to rect yields an infinite ratio rather than an
     * exception.
     */
    private void setProportionalScaling(RectZoomAnimCreator zoomAnim, boolean scaleTo) {
        Rect fromRect = zoomAnim.getFromRect();
        Rect toRect = zoomAnim.getToRect();
        if (fromRect != null && toRect != null) {
            float mDeviationScale = ((float) (fromRect.right - fromRect.left)) / ((float) (toRect.right - toRect.left));
            // scaleTo adjusts the to rect. Example: from 100x50, to 400 wide with top 0 and bottom
            // 600 gives ratio 0.25, new height 200 and centre 300, so the to rect becomes top 200
            // and bottom 400.
            if (scaleTo) {
                float toMonthModRectHeight = ((float) (fromRect.bottom - fromRect.top)) / mDeviationScale;
                float toMonthModRectCenterY = ((float) toRect.top) + (((float) (toRect.bottom - toRect.top)) / 2.0f);
                toRect.top = (int) (toMonthModRectCenterY - (toMonthModRectHeight / 2.0f));
                toRect.bottom = (int) (toMonthModRectCenterY + (toMonthModRectHeight / 2.0f));
                return;
            }
            // Otherwise the from rect is adjusted. Example: ratio 0.25 and to height 200 give 50,
            // so a from rect centred at 100 becomes top 75 and bottom 125.
            float fromDayModRectHeight = ((float) (toRect.bottom - toRect.top)) * mDeviationScale;
            float fromDayModRectCenterY = ((float) fromRect.top) + (((float) (fromRect.bottom - fromRect.top)) / 2.0f);
            fromRect.top = (int) (fromDayModRectCenterY - (fromDayModRectHeight / 2.0f));
            fromRect.bottom = (int) (fromDayModRectCenterY + (fromDayModRectHeight / 2.0f));
        }
    }

    /**
     * Detaches the exit node's view by setting it to null; a null node is ignored.
     */
    private void clearView(ExitEnterAnimNode node) {
        if (node != null) {
            node.view(null);
        }
    }

    /**
     * Removes the five unconditionally stored observers first, before the two null-checked ones,
     * and drops the activity so the observers can no longer resolve views through it.
     */
    public void onDestroy() {
        this.mYearToMonthTransition.removeListener(this.mYtmObserver);
        this.mMonthToYearTransition.removeListener(this.mMtyObserver);
        this.mAgendaToMonthTransition.removeListener(this.mAtmObserver);
        this.mMonthToDayTransition.removeListener(this.mMtdObserver);
        this.mDayToMonthTransition.removeListener(this.mDtmObserver);
        this.mActivity = null;
        if (this.mDayWeekTransition != null) {
            this.mDayWeekTransition.removeListener(this.mDayWeekObserver);
        }
        if (this.mMonthToAgendaTransition != null) {
            this.mMonthToAgendaTransition.removeListener(this.mMonthToAgendaObserver);
        }
    }
}
