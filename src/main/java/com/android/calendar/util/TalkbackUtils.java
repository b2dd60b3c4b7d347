/*
 * Builds TalkBack hit areas for the day and week views. Each view starts from a map of empty lists
 * keyed by hour: keys 0..23 for a day, 0..167 for a week. Event rectangles are then filed under
 * the hour nearest their top edge. After that, each hour still empty gets one placeholder model
 * with a null event, spanning that hour's area. The two add-events methods must run before the two
 * add-interval methods, because placeholders go only into lists that are still empty. Small
 * helpers also register a touch-exploration listener and make views announce themselves as
 * buttons.
 */
package com.android.calendar.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.android.calendar.Event;
import com.android.calendar.Log;
import com.huawei.calendar.talkback.DayViewTimeIntervalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkbackUtils {
    private static final String TAG = "TalkbackUtils";

    private static final int FOUR_COORDINATES_OF_RECT = 4;
    private static final int TOTAL_HOURS_OF_WEEK = 24 * 7;
    private static final int HOUR_OF_DAY_COUNT = 24;
    private static final int HALF_OF_HEIGHT = 2;

    /**
     * Context must be non-null. Each call registers the listener again, and the result is true
     * only when accessibility and touch exploration are both on.
     */
    public static boolean initAccessibilityVariables(Context context, AccessibilityManager.TouchExplorationStateChangeListener changeListener) {
        AccessibilityManager am = context.getSystemService(AccessibilityManager.class);
        if (changeListener != null && am != null) {
            am.addTouchExplorationStateChangeListener(changeListener);
        }
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Replaces any existing delegate so that accessibility services describe the view as a Button.
     */
    public static void setAccessibilityDelegateBtn(View btn) {
        btn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Same as setAccessibilityDelegateBtn, but also advertises a click action on the node.
     */
    public static void setAccessibilityDelegateClick(View btn) {
        btn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        });
    }

    /**
     *init talkback datas from 0:00 to 23:00
     *
     *@return an intervaled collection of events
     */
    public static Map<Integer, ArrayList<DayViewTimeIntervalModel>> init24HoursTalkbackDatas(){
        // Every hour key gets its own empty list, so later code can use get(hour) for any hour
        // 0..23 without creating lists.
        Map<Integer, ArrayList<DayViewTimeIntervalModel>> intervalHoursDatas = new HashMap<Integer, ArrayList<DayViewTimeIntervalModel>>();
        ArrayList<DayViewTimeIntervalModel> oneHourOfDay = null;
        for(int i=0; i<HOUR_OF_DAY_COUNT; i++){
            oneHourOfDay = new ArrayList<DayViewTimeIntervalModel>();
            intervalHoursDatas.put(i, oneHourOfDay);
        }
        return intervalHoursDatas;
    }

    /**
     *add events to talkback datas
     *
     * @param exceptHeight the one piece of time cell's height
     * @param event which should be add on current time interval
     * @param mViewFrame the event's rect
     * @param intervalHoursDatas an intervaled collection of events
     */
    public static void addEventsToTalkbackDatas(int exceptHeight, Event event, Rect mViewFrame,
            Map<Integer, ArrayList<DayViewTimeIntervalModel>> intervalHoursDatas) {
        // A zero or negative cell height is rejected before the division and modulo below.
        if (intervalHoursDatas == null || mViewFrame == null || exceptHeight <= 0) {
            return;
        }
        //make rect wider
        mViewFrame.left -= FOUR_COORDINATES_OF_RECT;
        mViewFrame.right += FOUR_COORDINATES_OF_RECT;
        //make rect higher
        mViewFrame.bottom += HALF_OF_HEIGHT;

        // The bucket is top / exceptHeight rounded to the nearest hour, with an exact half
        // rounding down. With height 100, top 250 goes to hour 2 and top 251 to hour 3. A top in
        // the last hour stays in hour 23.
        int rounding = mViewFrame.top / exceptHeight;
        int remaining = mViewFrame.top % exceptHeight;

        Log.info(TAG, "addEventsToTalkbackDatas rounding = " + rounding + " remaining = " + remaining);
        DayViewTimeIntervalModel dayViewTimeIntervalModel = new DayViewTimeIntervalModel(mViewFrame, event);
        ArrayList<DayViewTimeIntervalModel> addEventTimeInterval;
        // The rounding < 23 test stops a near-boundary top from moving past hour 23. A top more
        // than 24 cell heights down, or a negative top, gives a key with no list; get returns null
        // and the event is skipped at the check below.
        if (remaining > (exceptHeight / 2) && rounding < HOUR_OF_DAY_COUNT - 1) {
            ++rounding;
            addEventTimeInterval = intervalHoursDatas.get(rounding);
        } else {
            addEventTimeInterval = intervalHoursDatas.get(rounding);
        }

        if (addEventTimeInterval != null) {
            addEventTimeInterval.add(dayViewTimeIntervalModel);
        }
    }

    /**
     *add intervalHoursDates to talkback datas
     *
     * @param inSituEventBorderY rect coordinates, four values per interval
     * @param intervalHoursDatas an intervaled collection of events
     */
    public static void addIntervalHoursToDatas(ArrayList<Integer> inSituEventBorderY, Map<Integer, ArrayList<DayViewTimeIntervalModel>> intervalHoursDatas) {
        if (inSituEventBorderY == null || intervalHoursDatas == null) {
            return;
        }
        // The list holds groups of four values, one group per interval. Interval i takes left and
        // top from offsets 4i and 4i+1, and right and bottom from 4i+6 and 4i+7, which are the
        // third and fourth values of the next group. With 25 groups (100 values) the loop covers
        // 24 intervals, and the last group only closes the final hour.
        int collectionY2 = 6;
        int collectionY1 = 0;
        int lengthOfInSituEventBorderY = inSituEventBorderY.size() / FOUR_COORDINATES_OF_RECT - 1;
        for(int i=0; i<lengthOfInSituEventBorderY; i++){
            ArrayList<DayViewTimeIntervalModel> intervalEvents = intervalHoursDatas.get(i);
            // Only hours with no event get the placeholder, so an hour that holds an event never
            // also gets an add area.
            if(intervalEvents!=null && intervalEvents.size()==0){
                Rect addBtnRect = new Rect(inSituEventBorderY.get(collectionY1),
                        inSituEventBorderY.get(collectionY1 + 1), inSituEventBorderY.get(collectionY2),
                        inSituEventBorderY.get(collectionY2 + 1));
                DayViewTimeIntervalModel addBtnInfo = new DayViewTimeIntervalModel(addBtnRect, null);
                intervalEvents.add(addBtnInfo);
            }
            collectionY1 += FOUR_COORDINATES_OF_RECT;
            collectionY2 += FOUR_COORDINATES_OF_RECT;
        }
    }

    /**
     *init talkback 24*7 hours datas
     *
     */
    public static Map<Integer, List<DayViewTimeIntervalModel>> initSevenDayTalkbackDatas(){
        // Keys run 0..167 as day*24 + hour, which matches the index that
        // addEventsToWeekTalkbackDatas computes.
        Map<Integer, List<DayViewTimeIntervalModel>> intervalHoursDatas = new HashMap<Integer, List<DayViewTimeIntervalModel>>();
        ArrayList<DayViewTimeIntervalModel> oneHourOfDay = null;
        for(int i=0; i<TOTAL_HOURS_OF_WEEK; i++){
            oneHourOfDay = new ArrayList<DayViewTimeIntervalModel>();
            intervalHoursDatas.put(i, oneHourOfDay);
        }
        return intervalHoursDatas;
    }

    /**
     *add seven day's events to talkback datas
     *
     */
    public static void addEventsToWeekTalkbackDatas(int day, int exceptHeight, Event event, Rect mViewFrame,
            Map<Integer, List<DayViewTimeIntervalModel>> intervalHoursDatas) {
        // Unlike the day version, the Rect is stored as given, with no widening.
        if (intervalHoursDatas == null || mViewFrame == null || exceptHeight <= 0 || day < 0) {
            return;
        }

        int rounding = mViewFrame.top / exceptHeight;
        int remaining = mViewFrame.top % exceptHeight;

        DayViewTimeIntervalModel dayViewTimeIntervalModel = new DayViewTimeIntervalModel(mViewFrame, event);
        List<DayViewTimeIntervalModel> addEventTimeInterval;

        if (remaining > (exceptHeight / 2) && rounding < HOUR_OF_DAY_COUNT - 1) {
            ++rounding;
        }
        // The key is hour + day*24. For example, day 2, height 100 and top 730 give rounding 7 and
        // remainder 30, so the key is 55. Day must be 0..6 and top must be within 24 cell heights,
        // so that the key has a list from initSevenDayTalkbackDatas.
        addEventTimeInterval = intervalHoursDatas.get(rounding + day * HOUR_OF_DAY_COUNT);
        addEventTimeInterval.add(dayViewTimeIntervalModel);
    }

    /**
     *add intervalHoursDates to talkback datas
     *
     */
    public static void addIntervalWeekHoursToDatas(List<Integer> intervalHours, List<Integer> dayDivider,
            Map<Integer, List<DayViewTimeIntervalModel>> intervalHoursDatas) {
        if (intervalHours == null || dayDivider == null || intervalHoursDatas == null) {
            return;
        }
        int collectionY2 = 6;
        int collectionY1 = 0;
        // The number of intervals per day is derived as in addIntervalHoursToDatas. Keys match
        // day*24 + hour only when this is 24, that is, when intervalHours holds 100 values.
        int lengthOfInSituEventBorderY = intervalHours.size() / FOUR_COORDINATES_OF_RECT - 1;
        int number= 0;
        // Each adjacent pair of dayDivider x positions bounds one day column, so 8 dividers give 7
        // days. The y offsets reset for each day, while number keeps counting across days.
        for (int i = 0; i < dayDivider.size() - 1; i++) {
            collectionY1 = 0;
            collectionY2 = 6;
            for (int j = 0; j < lengthOfInSituEventBorderY; j++) {
                List<DayViewTimeIntervalModel> intervalEvents = intervalHoursDatas.get(number);
                if (intervalEvents != null && intervalEvents.size() == 0) {
                    // The horizontal edges come from the day dividers. Top and bottom come from
                    // the second and fourth values of the interval's groups, with the same offset
                    // scheme as the day view.
                    Rect addBtnRect = new Rect(dayDivider.get(i), intervalHours.get(collectionY1 + 1),
                            dayDivider.get(i + 1), intervalHours.get(collectionY2 + 1));
                    DayViewTimeIntervalModel addBtnInfo = new DayViewTimeIntervalModel(addBtnRect, null);
                    intervalEvents.add(addBtnInfo);
                }
                collectionY1 += FOUR_COORDINATES_OF_RECT;
                collectionY2 += FOUR_COORDINATES_OF_RECT;
                number++;
            }
        }
    }


}
