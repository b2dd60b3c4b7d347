/*
 * Binds a SimpleIndiaEvent to a month-view row and opens an external India calendar activity when
 * the row is tapped. The constructor resolves the theme's primary text color and finds the six
 * child views. bindViewHolder then copies the event's strings and image into those views and keeps
 * the event's date and calendar type in fields. processItemClick reads those kept fields rather
 * than the event passed to it, so a bind must come before the click for the launched activity to
 * get the right date.
 */
package com.android.calendar.month.india;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventtype.SubEvent;

public class SimpleIndiaEventHolder extends BaseHolder {
    private static final String TAG = "SimpleIndiaEventHolder";

    private Context mContext;
    private Resources mResources;
    private int mAllDayHinduEventTimeTextColor;
    private TextView mMuhuratNameAndTapto;
    private TextView mMasaAndPrayer;
    private TextView mChoghadiya;
    private TextView mMuhuratKaalNameUpcoming;
    private TextView mPanchangTextView;
    private ImageView mMoonImage;
    private int mPresentMonth;
    private int mPresentDay;
    private int mPresentYear;
    private int mCalendarType;

    /**
     * If context or view is null, the constructor returns right after the base call, so every view
     * field stays null.
     */
    public SimpleIndiaEventHolder(Context context, View view) {
        // sub type of the simple India event
        super(context, view, SubEvent.TYPE_INDIA_EVENT);

        if (context == null || view == null) {
            return;
        }

        this.mContext = context;
        this.mResources = mContext.getResources();
        int[] attrs = {
                android.R.attr.textColorPrimary
        };
        // Index 0 of the typed array is textColorPrimary from the current theme; if the theme
        // lacks it, the color_foreground resource is used. recycle hands the array back, so it has
        // to come after the read.
        TypedArray a = this.mContext.getTheme().obtainStyledAttributes(attrs);
        mAllDayHinduEventTimeTextColor = a.getColor(0,
                mResources.getColor(R.color.color_foreground, this.mContext.getTheme()));
        a.recycle();

        mMuhuratNameAndTapto = (TextView) view.findViewById(R.id.tv_MuhuratNameAndTapto);
        mMasaAndPrayer = (TextView) view.findViewById(R.id.tv_lMasaAndPrayer);
        mChoghadiya = (TextView) view.findViewById(R.id.tv_lChoghadiya);
        mMuhuratKaalNameUpcoming = (TextView) view.findViewById(R.id.tv_lMuhuratKaalNameUpcoming);
        mPanchangTextView = (TextView) view.findViewById(R.id.text_panchang);
        mMoonImage = (ImageView) view.findViewById(R.id.iv_moon);
    }

    @Override
    public void bindViewHolder(SubEvent event, int position, String timeZone, AdapterInterface callback) {
        // Any other SubEvent kind is ignored, leaving the views, the kept date and the click
        // listener as they were.
        if (!(event instanceof SimpleIndiaEvent)) {
            return;
        }

        SimpleIndiaEvent simpleIndiaEvent = (SimpleIndiaEvent) event;
        setEventText(simpleIndiaEvent);

        // A new listener is built on every bind so that it holds the event that was just bound.
        EventOnClickListener clickListener = new EventOnClickListener(simpleIndiaEvent);
        setItemViewClickListener(clickListener);
    }

    private void setEventText(SimpleIndiaEvent indiaEvent) {
        // Each label constant is joined to its value, and the constant's length then marks where
        // the medium typeface stops. For example, "Abc:" and "xyz" give "Abc:xyz", with the span
        // over characters 0 to 4.
        String choghadiyaText = indiaEvent.getChoghadiyaConstant() + indiaEvent.getChoghadiya();
        String upcomingMuhuratText =
                indiaEvent.getMuhuratConstant() + indiaEvent.getMuhuratNameAndUncomingPrayer();
        setTextDefaultStyle(mMuhuratNameAndTapto, indiaEvent.getMuhuratAndTapto());
        setTextDefaultStyle(mMasaAndPrayer, indiaEvent.getMasaAndPrayer());
        setMediumTextStyle(this.mChoghadiya, choghadiyaText, indiaEvent.getChoghadiyaConstant().length());
        setMediumTextStyle(mMuhuratKaalNameUpcoming, upcomingMuhuratText,
                indiaEvent.getMuhuratConstant().length());
        setTextDefaultStyle(mPanchangTextView, indiaEvent.getTextPanchang());
        mMoonImage.setImageDrawable(indiaEvent.getDrawable());
        // Date and type are stored because the click path reads them after bind has returned. Each
        // bind overwrites the values from the previous one.
        mPresentMonth = indiaEvent.getPresentMonth();
        mPresentDay = indiaEvent.getPresentDay();
        mPresentYear = indiaEvent.getPresentYear();
        mCalendarType = indiaEvent.getCalendarType();
    }

    private void setMediumTextStyle(TextView textView, String text, int textSpanLength) {
        Spannable spannable = new SpannableString(text);
        // The span covers only characters 0 up to textSpanLength. A length of zero, from an empty
        // constant, leaves the whole text in the default face.
        spannable.setSpan(new TypefaceSpan("HwChinese-medium"), 0, textSpanLength,
               Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setTextColor(mAllDayHinduEventTimeTextColor);
        textView.setText(spannable);
    }

    private void setTextDefaultStyle(TextView textView, String text) {
        textView.setTextColor(mAllDayHinduEventTimeTextColor);
        textView.setText(text);
    }
    @Override
    public void processItemClick(View view, int type, SubEvent subEvent) {
        if (!(subEvent instanceof SimpleIndiaEvent)) {
            return;
        }

        // Types 1 and 2 each open a different activity class in the same external package. Any
        // other type only logs.
        if (mCalendarType == 1) {
            launchIndiaCalendar(mContext,
                    "com.huawei.indiacalendar.hindu.HinduCalendar");
        } else if (mCalendarType == 2) {
            launchIndiaCalendar(mContext,
                    "com.huawei.indiacalendar.muslim.MuslimCalendar");
        } else {
            Log.i(TAG, "type is none");
        }
    }

    private void launchIndiaCalendar(final Context context, String className) {
        if (context == null || className == null) {
            Log.i(TAG, "context or calendarname is null");
            return;
        }
        // An explicit component names the target activity directly. The three date extras come
        // from the most recent bind.
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.huawei.indiacalendar", className));
        Bundle bundle = new Bundle();
        bundle.putInt("DAY", mPresentDay);
        bundle.putInt("MONTH", mPresentMonth);
        bundle.putInt("YEAR", mPresentYear);
        i.putExtras(bundle);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity occur ActivityNotFoundException");
        }
    }
}
