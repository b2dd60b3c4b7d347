/*
 * Resolves string resources by name at runtime through getIdentifier in the app's own package,
 * returning an empty string for a null context or a missing resource. These lookups fill the
 * location network title and the location-service dialog text. setKeyWordsBold styles the first
 * match of a keyword inside an address with the theme's primary text color, fake bold and a medium
 * typeface.
 */
package com.android.calendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.Log;
import com.android.calendar.R;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    private ResourceUtils() {
    }

    private static int getResourceId(Resources resources, String resName, String defType, String defPackage) {
        // getIdentifier returns 0 when the name does not exist; getString(0) then throws the
        // NotFoundException caught by the callers.
        return resources.getIdentifier(resName, defType, defPackage);
    }
    /**
     * get the string value by resource name
     *
     * @param context context instance
     * @param idName  idName
     * @return result
     */
    public static String getString(Context context, String idName) {
        // A null context gives an empty string, never null.
        if (context == null) {
            return "";
        }
        String result = "";
        Resources res = context.getResources();
        int resId = getResourceId(res, idName, "string", context.getPackageName());
        try {
            result = res.getString(resId);
        } catch (Resources.NotFoundException exception) {
            Log.warning(TAG, "getString id name " + idName + " exception");
        }
        return result;
    }

    /**
     * get the string value by resource name
     *
     * @param context  context instance
     * @param idName   idName
     * @param formatArgs extra
     * @return result
     */
    public static String getString(Context context, String idName, Object... formatArgs) {
        if (context == null) {
            return "";
        }
        String result = "";
        Resources res = context.getResources();
        int resId = getResourceId(res, idName, "string", context.getPackageName());
        try {
            // The format arguments are applied to the looked-up format string, as with
            // String.format.
            result = res.getString(resId, formatArgs);
        } catch (Resources.NotFoundException exception) {
            Log.warning(TAG, "getString formatArgs id name " + idName + " exception");
        }
        return result;
    }

    public static String getNetworkAgreeTitle(Context context) {
        // The result is empty if no string with this name exists in the package.
        return getString(context, "network_required_for_search_location");
    }

    public static void setLocationServiceDialog(Context context, View dialog) {
        if (context == null || dialog == null) {
            Log.warning(TAG, "setLocationServiceDialog context or view is null");
            return;
        }
        // Only the view with id text1 gets text; a dialog without it is left unchanged.
        TextView text1 = (TextView) dialog.findViewById(R.id.text1);
        if (text1 != null) {
            text1.setText(getString(context, "calendar_location_notice_text_1_new"));
        }
    }

    public static void setKeyWordsBold(final Context context, String keyWords, String address, SpannableString ss) {
        // The keyword, the address and the span target must all be present; otherwise nothing is
        // styled.
        if (TextUtils.isEmpty(keyWords) || TextUtils.isEmpty(address) || ss == null) {
            Log.info(TAG, "setKeyWordsBold : input parameter is null");
            return;
        }
        // Only the first case-sensitive match is styled. Example: "Park" in "Central Park Park"
        // gives index 8, spanning 8 to 12.
        int index = address.indexOf(keyWords);
        if (index < 0) {
            Log.info(TAG, "setKeyWordsBold : index is illegality");
            return;
        }
        CharacterStyle styleColor = new CharacterStyle() {

            @Override
            public void updateDrawState(TextPaint characterStyle) {
                // The color is resolved from the current theme each time the span is drawn, so it
                // follows theme changes.
                int colorId = 0;
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.textColorPrimary,
                        tv, true);
                colorId = tv.resourceId;
                characterStyle.setColor(context.getResources().getColor(colorId, context.getTheme()));
                characterStyle.setFakeBoldText(true);
                characterStyle.setUnderlineText(false);
            }
        };
        // ss must hold the same text as address, because the range comes from address; setSpan
        // throws if the range falls outside ss.
        ss.setSpan(styleColor, index, index + keyWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String fontMedium = "HwChinese-medium";
        // A second span over the same range sets the typeface family by name.
        ss.setSpan(new TypefaceSpan(fontMedium), index, index + keyWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
