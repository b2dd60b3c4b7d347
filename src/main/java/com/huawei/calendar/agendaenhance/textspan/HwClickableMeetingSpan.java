/*
 * Makes a meeting link inside text clickable. The constructor resolves which activity would view
 * the link and stores it in the inherited mResolveInfo. A click opens the meeting in WeLink only
 * when that app is installed, the link is non-empty and the current time falls within the span's
 * meeting window; otherwise it does nothing.
 */
package com.huawei.calendar.agendaenhance.textspan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.Utils;
import com.android.calendar.map.HwClickableSpan;
import com.android.calendar.util.HwUtils;
import com.huawei.android.content.IntentExEx;

public class HwClickableMeetingSpan extends HwClickableSpan {

    private static final String TAG = "HwClickableMeetingSpan";

    private Context mContext;

    private MeetingSpan mSpan;

    public HwClickableMeetingSpan(Context context, MeetingSpan span) {
        super(context, span.getUrl());
        mContext = context;
        mSpan = span;

        // resolve the activity that handles the meeting link into the base class's mResolveInfo
        Uri uri = Uri.parse(span.getLink());
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            IntentExEx.addHwFlags(intent, 16);
            mResolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        }
    }

    @Override
    public void onClick(View widget) {
        // All three checks must pass. Start and end come from MeetingSpan.setMeetingTime, so a
        // span whose time was never set keeps zero for both.
        if (Utils.isWelinkAppExist(mContext)
                && !TextUtils.isEmpty(mSpan.getLink())
                && HwUtils.isInMeetingTime(mSpan.getStartMillis(), mSpan.getEndMillis())) {
            HwUtils.gotoWeLink(mContext, mSpan.getLink(), TAG);
        }
    }
}
