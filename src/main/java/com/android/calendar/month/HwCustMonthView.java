package com.android.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.view.View;

import com.android.calendar.util.CustTime;

import java.util.ArrayList;

/**
 * Hw customization class for MonthView class/calendar feature
 */
public class HwCustMonthView {
    /**
     * Base implementation where every hook does nothing. Height and position methods hand back one
     * of their arguments unchanged. The monthView constructor argument is not kept.
     */
    private Context mContext;

    public HwCustMonthView(Context context, View monthView) {
        this.mContext = context;
    }

    /**
     * Gets context
     *
     * @return context
     */
    public Context getContext() {
        return this.mContext;
    }

    /**
     * bind service
     *
     * @param context context
     */
    public void bindService(Context context) {
        // No-op; nothing is bound, so the release methods below have nothing to undo.
        return;
    }

    /**
     * release Cricket Calendar Service
     *
     * @param appContext app context
     */
    public void releaseCricketCalendarService(Context appContext) {
        return;
    }

    /**
     * release India Calendar Service
     *
     * @param appContext app context
     */
    public void releaseIndiaCalendarService(Context appContext) {
        return;
    }

    /**
     * start Cricket Callbacks
     */
    public void startCricketCallbacks() {
        return;
    }

    /**
     * stop Cricket Callbacks
     */
    public void stopCricketCallbacks() {
        return;
    }

    /**
     * update EventArea Cricket All Event Height
     *
     * @param appContext app context
     * @param daMainHeight computed height
     *
     * @return daMainHeight
     */
    public float updateEventAreaCricketAllEventHeight(Context appContext, float daMainHeight) {
        // Returns the input, so the caller's height is left as it was.
        return daMainHeight;
    }

    /**
     * update EventArea All Event Height
     *
     * @param appContext app context
     * @param curDaMainHeight daMainHeight
     * @param daMainHeight computed height
     *
     * @return daMainHeight
     */
    public float updateEventAreaAllEventHeight(Context appContext, float curDaMainHeight, float daMainHeight) {
        // Returns the current height and drops the computed one. For example, (100, 140) gives
        // 100.
        return curDaMainHeight;
    }

    /**
     * set Cust Month Number Paint
     *
     * @param allHolidays the holiday names of each grid day
     * @param isInMonthHolidays whether each grid day is in the shown month
     * @param index index
     * @param column column
     * @param weekStart first day of the week
     * @param dayPaint paint for day number
     */
    public void setCustMonthNumberPaint(ArrayList<ArrayList<String>> allHolidays,
                                        boolean[] isInMonthHolidays,
                                        int index,
                                        int column,
                                        int weekStart,
                                        Paint dayPaint) {

    }

    /**
     * update IndiaEventView
     *
     * @param context
     * @param timeInstance
     * @param listener
     */
    public void updateIndiaEventView(Context context, CustTime timeInstance, MonthAllView.OnEventChangeListener listener) {
    }

    /**
     * drawNoAgendaViewOverlap
     *
     * @param context
     * @param daMainHeight
     * @return
     */
    public float drawNoAgendaViewOverlap(Context context, float daMainHeight) {
        // Pass-through, so the caller's height is unchanged.
        return daMainHeight;
    }

    /**
     * drawNoAgendaCricketViewOverlap
     *
     * @param context
     * @param daMainHeight
     * @return
     */
    public float drawNoAgendaCricketViewOverlap(Context context, float daMainHeight) {
        // Pass-through, so the caller's height is unchanged.
        return daMainHeight;
    }

    /**
     * drawIndiaCalendarCanvas
     *
     * @param cxt
     * @param canvas
     * @param selectedX
     * @param p
     * @param eventSquarePaint
     * @param r
     * @param time
     * @param numCols
     * @param isCellPressed
     * @param cellPressedX
     * @param cellPressedY
     * @param cellWidth
     * @param cellHeight
     * @param col
     * @return
     */
    public float drawIndiaCalendarCanvas(Context cxt, Canvas canvas, float selectedX, Paint p, Paint eventSquarePaint,
                                         Rect r, CustTime time, int numCols, boolean isCellPressed, float cellPressedX,
                                         int cellPressedY, float cellWidth, float cellHeight, int col) {
        // Nothing is drawn; selectedX comes back as given.
        return selectedX;
    }

    /**
     * drawIndiaCalendarCanvas
     *
     * @param cxt
     * @param canvas
     * @param selectedX
     * @param p
     * @param eventSquarePaint
     * @param r
     * @param time
     * @param numCols
     * @param isCellPressed
     * @param cellPressedX
     * @param cellPressedY
     * @param cellWidth
     * @param cellHeight
     * @param col
     * @return
     */
    public float drawIndiaCalendarCanvas(Context cxt, Canvas canvas, float selectedX, Paint p, Paint eventSquarePaint,
                                         Rect r, Time time, int numCols, boolean isCellPressed, float cellPressedX,
                                         int cellPressedY, float cellWidth, float cellHeight, int col) {
        // Same as the CustTime overload: nothing is drawn and selectedX comes back as given.
        return selectedX;
    }

    /**
     * drawCricketCanvas
     *
     * @param cxt
     * @param canvas
     * @param selectedX
     * @param p
     * @param eventSquarePaint
     * @param r
     * @param time
     * @param numCols
     * @param isCellPressed
     * @param cellPressedX
     * @param cellPressedY
     * @param cellWidth
     * @param cellHeight
     * @param col
     * @return
     */
    public float drawCricketCanvas(Context cxt, Canvas canvas, float selectedX, Paint p,
                                   Paint eventSquarePaint, Rect r, Time time, int numCols, boolean isCellPressed, float cellPressedX,
                                   int cellPressedY, float cellWidth, float cellHeight, int col) {
        // Nothing is drawn; selectedX comes back as given.
        return selectedX;
    }

    /**
     * launchSpecificCalendar
     *
     * @param c
     * @param dayNumber
     * @param x
     * @param y
     */
    public void launchSpecificCalendar(Context c, int dayNumber, float x, float y) {
        // No-op; a tap on a day launches nothing here.
        return ;
    }
}
