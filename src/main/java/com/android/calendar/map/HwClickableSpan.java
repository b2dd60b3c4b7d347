package com.android.calendar.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.calendar.Log;
import com.android.calendar.util.HwUtils;

/**
 * A link in event text (web page, mail address, phone number, place) that opens its URL with the
 * app that handles it.
 */
public class HwClickableSpan extends ClickableSpan {
    private static final String TAG = "HwClickableSpan";

    /**
     * The activity that opens the link, or null when no installed app does.
     */
    protected ResolveInfo mResolveInfo;

    private final Context mContext;

    private final String mUrl;

    public HwClickableSpan(Context context, String url) {
        mContext = context;
        mUrl = url;
        if (context != null && !TextUtils.isEmpty(url)) {
            mResolveInfo = context.getPackageManager().resolveActivity(getViewIntent(), 0);
        }
    }

    @Override
    public void onClick(View widget) {
        if (mResolveInfo == null) {
            Log.warning(TAG, "no app opens this link");
            return;
        }
        Intent intent = getViewIntent();
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        HwUtils.safeStartActivity(mContext, intent, TAG);
    }

    private Intent getViewIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
    }
}
