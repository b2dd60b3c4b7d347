/*
 * Turns the first occurrence of a phrase inside a string into a tappable link on a TextView, which
 * either opens a web URL or starts an email. addClickableContent finds the phrase and picks a span
 * builder by click type. addClickableContentSettings then sets a medium typeface over the same
 * range, sets the text and installs the link movement method so taps reach the span. Both link
 * kinds draw in the theme's link color with no underline. Every intent is launched through the
 * Context given at construction, and without it no span is built.
 */
package com.android.calendar.weather;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.Log;
import com.android.calendar.util.MyLinkMovementMethod;
import com.huawei.android.content.IntentExEx;
import com.huawei.calendar.utils.UiUtils;

import java.util.List;

public class PermissionUtils {
    public static final int CLICK_TYPE_EMAIL = 2;
    public static final int CLICK_TYPE_WEB = 1;
    /**
     * Default value when a query failed.
     */
    private static final int FAILURE_DEFAULT = -1;
    private static final String HWMEDIUM = "HwChinese-medium";
    private static final String TAGURL = "URLSpan";
    private Context mContext;

    public PermissionUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns early if any of the three strings is empty or the phrase is not found. For example,
     * text "Read the policy" with phrase "policy" gives index 9 and a span over 9 to 15. An
     * unknown click type logs a warning and leaves the TextView untouched.
     */
    public void addClickableContent(final TextView textView, final String textString,
            String clickableText, String clickableURL, int clickType) {
        if (TextUtils.isEmpty(textString) || TextUtils.isEmpty(clickableText)
                || TextUtils.isEmpty(clickableURL)) {
            return;
        }

        final int index = textString.indexOf(clickableText);
        if (index == -1) {
            return;
        }

        final SpannableString ss = new SpannableString(textString);

        if (mContext != null) {
            if (clickType == CLICK_TYPE_WEB) {
                clickTypeWebSetSpan(clickableText, clickableURL, index, ss);
            } else if (clickType == CLICK_TYPE_EMAIL) {
                clickTypeEmailSetSpan(clickableText, clickableURL, index, ss);
            } else {
                Log.warning(TAGURL, "The click type is wrong");
                return;
            }

            // This runs for both click types even when the email builder added no span, so the
            // phrase still gets the medium typeface and the text is still set.
            addClickableContentSettings(textView, clickableText, index, ss);
        } else {
            Log.warning(TAGURL, "addClickableContent mContext is null");
        }
    }

    private void clickTypeEmailSetSpan(String clickableText, String clickableURL, final int index,
            SpannableString ss) {
        if ((null == clickableText) || (null == ss)) {
            return;
        }

        // Prefixing the mailto scheme makes ACTION_SENDTO match mail composers.
        Uri uri = Uri.parse("mailto:" + clickableURL);
        if (null == uri) {
            Log.warning("PermissionDetailView", "uri is null.");
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        IntentExEx.addHwFlags(intent, 16);
        // Resolving the intent first leaves the phrase as plain text when no activity handles
        // mailto, rather than making a link that fails on tap.
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.size() <= 0) {
            Log.warning("PermissionDetailView", "email app is not exist");
            return;
        }

        if (index != FAILURE_DEFAULT) {
            // Overrides both handlers of the base span: taps launch the prepared intent, and
            // drawing uses the theme link color instead of the accent color.
            ClickableSpan span = new NewColorClickableSpan() {
                @Override
                public void onClick(View view) {
                    PermissionUtils.this.clickSpanEmail(intent);
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    PermissionUtils.this.setLinkHighLight(textPaint);
                }
            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link range.
            ss.setSpan(span, index, index + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            Log.warning("PermissionUtils", "index is -1");
        }
    }

    /**
     * Colors text with the app accent color and removes the underline; its tap handler does
     * nothing, so subclasses supply the action.
     */
    private class NewColorClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (null == textPaint) {
                return;
            }
            textPaint.setColor(UiUtils.getColorAccent(mContext));

            textPaint.setUnderlineText(false);
        }
    }

    private void clickTypeWebSetSpan(String clickableText, final String clickableURL,
            final int index, SpannableString ss) {
        // The Uri and intent are built fresh on each tap, tagged with this app's package name as
        // the browser application id.
        ClickableSpan urlSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Uri uri = Uri.parse(clickableURL);
                if (null == uri) {
                    Log.warning(TAGURL, "uri is null.");
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
                try {
                    // A missing handler is logged instead of crashing the tap.
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.warning(TAGURL, "Activity was not found for intent .");
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                setLinkHighLight(textPaint);
            }
        };
        ss.setSpan(urlSpan, index, index + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void addClickableContentSettings(TextView textView, String clickableText,
            final int index, SpannableString ss) {
        TypefaceSpan span = new TypefaceSpan(HWMEDIUM);
        ss.setSpan(span, index, index + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // Without a link movement method the TextView does not deliver taps to ClickableSpan
        // objects.
        textView.setMovementMethod(MyLinkMovementMethod.getInstance(mContext));
    }

    private void setLinkHighLight(TextPaint textPaint) {
        // Use the theme's link color without underline.
        if (mContext == null || mContext.getResources() == null) {
            return;
        }
        TypedValue linkColor = new TypedValue();
        // Passing true follows references, so resourceId names the color resource the theme points
        // at.
        mContext.getTheme().resolveAttribute(android.R.attr.textColorLink, linkColor, true);
        Resources resources = mContext.getResources();
        int id = linkColor.resourceId;
        int color = resources.getColor(id);
        textPaint.setColor(color);
        textPaint.setUnderlineText(false);
    }

    /**
     * Used by email spans; a missing handler is logged and swallowed.
     */
    private void clickSpanEmail(Intent intent) {
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.warning(TAGURL, "Actvity was not found for intent.");
        }
    }

}
