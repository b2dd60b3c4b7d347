/*
 * Fills the simple UI's today panel each time it is attached to a window: the day of month as
 * digit images, the lunar month and day for Chinese, the weekday name and a formatted date.
 * initToday reads the current time on every attach. It calls initTodayPortrait for the digits and
 * initTodayOrientation for pad sizing, then sets the texts and the click listeners. Clicks on the
 * today panel or on the month grid reach onClick, which opens AllInOneActivity in month view at
 * the current time.
 */
package com.android.calendar.simpleui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * This is simple ui today's cell view.
 */
@RemoteViews.RemoteView
public class SimpleUiInitLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "SimpleUiInitLayout";

    /**
     * Base for splitting the day of month into its tens and ones digits.
     */
    private static final int DECIMAL_NUM = 10;

    private static final float DIVIDE_EQUALLY = 2.0f;

    private static final float INIT_ALPHA = 255.0f;

    public SimpleUiInitLayout(Context context) {
        super(context);
    }

    public SimpleUiInitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleUiInitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.info("CalendarSimpleUiPRovider", "init layout");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
         // Removes the padding of the containing view so the panel reaches its edges.
         if (getParent() instanceof View) {
             ((View) getParent()).setPadding(0, 0, 0, 0);
         }

        // Runs on every attach, so the panel shows the date that is current at that moment.
        initToday();
    }

    private void initToday() {
        final CustTime now = new CustTime();
        now.setToNow();

        int day = now.getMonthDay();
        // Day 27 gives 2 and 7; day 5 gives 0 and 5, so a leading zero digit is always shown.
        int tenDigit = day / DECIMAL_NUM;
        int bitDigit = day % DECIMAL_NUM;

        initTodayPortrait(tenDigit, bitDigit);
        initTodayOrientation();

        String sChinese;
        String sChineseDay;
        LunarCalendar lunar = new LunarCalendar(getContext());
        lunar.setLunarDate(now.getYear(), now.getMonth() + 1, now.getMonthDay(), 0);
        sChinese = lunar.getChineseMonth();
        sChineseDay = lunar.getChineseDay();
        String lunarText = sChinese + sChineseDay;

        TextView tv = (TextView) findViewById(R.id.tv_today_chinese_day);
        // Lunar text is shown only when the default locale's language is Chinese; otherwise the
        // view is set to GONE and takes no space in layout.
        if (lunarText != null && "zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(lunarText);
        } else {
            tv.setVisibility(View.GONE);
        }

        // DateUtils takes Calendar day constants, which start at 1, so the weekday value is
        // shifted by one before the long name is looked up.
        String week = DateUtils.getDayOfWeekString(now.getWeekDay() + 1, DateUtils.LENGTH_LONG);
        TextView weekText = (TextView) findViewById(R.id.tv_today_week);
        weekText.setText(week);

        // Format today according to pattern.
        Formatter f = new Formatter(new StringBuilder(), Locale.getDefault());
        // Start and end are the same instant, so a single date is formatted with the given flags
        // through a Formatter for the default locale.
        String todayDate = CustomDateUtils.formatDateRange(getContext(), f, now.toMillis(false),
                now.toMillis(false), 52, null).toString();

        TextView todayDateText = (TextView) findViewById(R.id.tv_today_month);
        todayDateText.setText(todayDate);

        // The today panel and the month grid share this listener.
        findViewById(R.id.simple_today).setOnClickListener(this);
        findViewById(R.id.linearLayout_monthview).setOnClickListener(this);

        // Asks for a new layout pass, because the texts and images set above can change measured
        // sizes.
        requestLayout();
    }

    /**
     * Runs only on pads that support orientation. Each Utils.setSimpleUI call applies to one child
     * of layout_simple_ui a dimension chosen from a base, small, medium and large resource,
     * together with an integer selector. Several views get more than one call with different
     * selectors.
     */
    private void initTodayOrientation() {
        View view = findViewById(R.id.layout_simple_ui);
        if (CalendarApplication.isPadSupportOrientation()) {
            Utils.setSimpleUI(getContext(), view, R.id.simple_left,
                    1, R.dimen.simple_ui_left_width,
                    R.dimen.simple_ui_left_width_small, R.dimen.simple_ui_left_width_medium,
                    R.dimen.simple_ui_left_width_large);
            Utils.setSimpleUI(getContext(), view, R.id.simple_today,
                    1, R.dimen.simple_ui_today,
                    R.dimen.simple_ui_today_small, R.dimen.simple_ui_today_medium,
                    R.dimen.simple_ui_today_large);
            // The same dimension set is applied to simple_today a second time, this time with
            // selector 0.
            Utils.setSimpleUI(getContext(), view, R.id.simple_today,
                    0, R.dimen.simple_ui_today,
                    R.dimen.simple_ui_today_small, R.dimen.simple_ui_today_medium,
                    R.dimen.simple_ui_today_large);
            Utils.setSimpleUI(getContext(), view, R.id.iv_today_day,
                    2, R.dimen.simple_ui_today_margin,
                    R.dimen.simple_ui_today_margin_small, R.dimen.simple_ui_today_margin_medium,
                    R.dimen.simple_ui_today_margin_large);
            Utils.setSimpleUI(getContext(), view, R.id.tv_today_week,
                    1, R.dimen.simple_ui_text_max_width,
                    R.dimen.simple_ui_text_max_width_small, R.dimen.simple_ui_text_max_width_medium,
                    R.dimen.simple_ui_text_max_width_large);
            Utils.setSimpleUI(getContext(), view, R.id.tv_today_week,
                    2, R.dimen.simple_today_week_margtop,
                    R.dimen.simple_today_week_margtop_small,
                    R.dimen.simple_today_week_margtop_medium,
                    R.dimen.simple_today_week_margtop_large);
            Utils.setSimpleUI(getContext(), view, R.id.tv_today_chinese_day,
                    1, R.dimen.simple_ui_text_max_width,
                    R.dimen.simple_ui_text_max_width_small, R.dimen.simple_ui_text_max_width_medium,
                    R.dimen.simple_ui_text_max_width_large);

            Utils.setSimpleUI(getContext(), view, R.id.linearLayout_event,
                    1, R.dimen.simple_ui_right_width,
                    R.dimen.simple_ui_right_width_small, R.dimen.simple_ui_right_width_medium,
                    R.dimen.simple_ui_right_width_large);
            Utils.setSimpleUI(getContext(), view, R.id.linearLayout_event,
                    2, R.dimen.simple_month_event_margtop,
                    R.dimen.simple_month_event_margtop_small,
                    R.dimen.simple_month_event_margtop_medium,
                    R.dimen.simple_month_event_margtop_large);
            Utils.setSimpleUI(getContext(), view, R.id.linearLayout_event,
                    3, R.dimen.simple_month_text_marginleft,
                    R.dimen.simple_month_text_marginleft_small,
                    R.dimen.simple_month_text_marginleft_medium,
                    R.dimen.simple_month_text_marginleft_large);

            Utils.setSimpleUI(getContext(), view, R.id.linearLayout_monthview,
                    3, R.dimen.simple_month_view_text_marginleft,
                    R.dimen.simple_month_view_text_marginleft_small,
                    R.dimen.simple_month_view_text_marginleft_medium,
                    R.dimen.simple_month_view_text_marginleft_large);
        }

        // Set outside the pad branch, so the layout and the month grid become visible on every
        // device.
        view.setVisibility(View.VISIBLE);
        findViewById(R.id.linearLayout_monthview).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the two day digits as images. When the locale writes zero as an ASCII '0', they are
     * drawable resources named calendar_number_ plus the digit. Otherwise they are bitmaps with
     * the localized digit drawn in bold white.
     */
    private void initTodayPortrait(int tenDigit, int bitDigit) {
        ImageView tvTenDigit = (ImageView) findViewById(R.id.iv_today_day_01);
        ImageView tvBitDigit = (ImageView) findViewById(R.id.iv_today_day_02);
        
        // Locales with ASCII digits use the bundled number drawables; others draw localized digits.
        String zeroDigit = String.format(Locale.getDefault(), "%d", 0);
        // Formats zero with the default locale and checks its first character; locales that use
        // other digit characters make this false.
        boolean isDefault = zeroDigit.charAt(0) == '0';
        if (isDefault) {
            String tenDigitName = "calendar_number_" + tenDigit;
            String bitDigitName = "calendar_number_" + bitDigit;
            // getIdentifier looks the drawable up by name in this package and returns 0 when no
            // such resource exists.
            int tenId = getResources().getIdentifier(tenDigitName, "drawable",
                    getContext().getPackageName());
            int bitId = getResources().getIdentifier(bitDigitName, "drawable",
                    getContext().getPackageName());
    
            tvTenDigit.setImageResource(tenId);
            tvBitDigit.setImageResource(bitId);
        } else {
            Drawable bg = getContext().getDrawable(R.drawable.calendar_number_0);
            float density = getResources().getDisplayMetrics().density;
            
            // The bitmap size is the intrinsic size of calendar_number_0 multiplied by density, so
            // 40 by 60 at density 2 gives 80 by 120 pixels.
            int width = (int) (bg.getIntrinsicWidth() * density);
            int height = (int) (bg.getIntrinsicHeight() * density);
            
            Bitmap tenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
            Paint paint = new Paint();
            paint.setTextSize(getResources().getDimension(R.dimen.simple_ui_local_number_text_size));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.rgb(255, 255, 255));
            
            // The ones bitmap is created from tenBitmap before the tens digit is drawn, so it does
            // not carry that digit.
            Bitmap bitDigitBitmap = Bitmap.createBitmap(tenBitmap);
            
            Canvas canvas = new Canvas(tenBitmap);
            String text = Utils.formatNumberWithLocale(tenDigit);
            // The text is centred at half the width, and Utils.calculateTextBaseline turns the
            // vertical centre into a baseline for this paint.
            canvas.drawText(text, width / 2f, Utils.calculateTextBaseline(paint, height / 2f, 2), paint);
            
            Canvas newCanvas = new Canvas(bitDigitBitmap);
            newCanvas.drawText(Utils.formatNumberWithLocale(bitDigit), width / 2f, Utils.calculateTextBaseline(paint, height / 2f, 2), paint);
            
            tvTenDigit.setImageBitmap(tenBitmap);
            tvBitDigit.setImageBitmap(bitDigitBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only the today panel and month grid ids react; null and other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.linearLayout_monthview || id == R.id.simple_today) {
            CustTime time = new CustTime();
            time.setToNow();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(getContext(), AllInOneActivity.class);
            // The calendar time URI carries the current time in milliseconds so the activity opens
            // on today, and the VIEW extra asks for month view.
            intent.setData(Uri.parse("content://com.android.calendar/time/" + time.toMillis(false)));
            intent.putExtra("com.android.calendar.widget", true);
            intent.putExtra("VIEW", "MONTH");
            // NEW_TASK is needed because this view's context is not necessarily an activity;
            // SINGLE_TOP and REORDER_TO_FRONT bring an existing instance forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            try {
            	getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            	Log.error(TAG, "ERROR ,startActivity has an Exception.");
            }
        }
    }
}
