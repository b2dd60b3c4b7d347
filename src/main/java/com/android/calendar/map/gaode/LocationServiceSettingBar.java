/*
 * A bar view that prompts the user to turn on the system location service. The constructor
 * inflates a portrait or landscape layout into the bar according to the current orientation, and
 * onConfigurationChanged rebuilds it when the orientation changes. initViews fills the texts and
 * binds both buttons to one listener: agree opens the system location settings, cancel stores
 * false under the preference key, and both hide the bar.
 */
package com.android.calendar.map.gaode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ResourceUtils;

/**
 * LocationServiceSettingBar class, display the location service Setting bar.
 */
public class LocationServiceSettingBar extends LinearLayout {

    /**
     * user agree open system location service button pressed or not.
     */
    public static final String USER_AGREE_OPEN_SYSTEM_LOCATION_SERVICE_BUTTON =
            "user_agree_open_system_location_service_button";

    private static final String TAG = "LocationServiceSettingBar";

    /**
     * Orientation the current layout was inflated for; compared against each new configuration.
     */
    private int mOrientation;

    private final Context mContext;

    public LocationServiceSettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Configuration configuration = context.getResources().getConfiguration();
        mOrientation = configuration.orientation;
        // Inflating with the bar itself as root adds the layout's views directly to this
        // LinearLayout.
        View inflateView = getInflateView(context, mOrientation == Configuration.ORIENTATION_LANDSCAPE);
        initViews(inflateView);
    }

    private View getInflateView(Context context, boolean rotation) {
        return LayoutInflater.from(context)
                .inflate(rotation ? R.layout.network_remind_bar_land
                        : R.layout.network_remind_bar, this);
    }

    /**
     * Returns without binding anything when inflation gave no root view, leaving the bar without
     * texts or click handling.
     */
    private void initViews(View inflateView) {
        if (inflateView == null || mContext == null) {
            Log.warning(TAG, " initViews fail! has no inflate root view or context is null");
            return;
        }

        TextView titleView = (TextView) inflateView.findViewById(R.id.reminder_title);
        // The title is looked up by resource name through ResourceUtils.
        titleView.setText(ResourceUtils.getString(mContext,
                "lcoation_service_setting_bar_title"));

        TextView textView1 = (TextView) inflateView.findViewById(R.id.first_network_content);
        textView1.setText(R.string.lcoation_service_setting_bar_content2);

        TextView agreeBtn = (TextView) inflateView.findViewById(R.id.network_agree_btn);
        agreeBtn.setText(R.string.network_remind_bar_access);
        agreeBtn.setOnClickListener(mButtonClickListener);

        TextView canCelBtn = (TextView) inflateView.findViewById(R.id.network_remind_cancel);
        canCelBtn.setText(R.string.float_dialog_cancel);
        canCelBtn.setOnClickListener(mButtonClickListener);

        // With jumbo text size both buttons are set to the 27dp dimension.
        if (Utils.isJumboTextSize(getResources())) {
            int max = getResources().getDimensionPixelSize(R.dimen.dimen_27dp);
            agreeBtn.getPaint().setTextSize(max);
            canCelBtn.getPaint().setTextSize(max);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.info(TAG, " onConfigurationChanged() newConfig:" + newConfig
                + " ,mOrientation:" + mOrientation);
        // Existing children are removed first so the new layout does not stack on the old one; a
        // bar already hidden stays hidden because visibility belongs to this view.
        if (newConfig.orientation != mOrientation && mContext != null) {
            mOrientation = newConfig.orientation;
            removeAllViews();
            View inflateView = getInflateView(mContext, mOrientation == Configuration.ORIENTATION_LANDSCAPE);
            initViews(inflateView);
        } else {
            Log.warning(TAG, "orientation is the same or context is null.");
        }
    }

    /**
     * Both buttons share this listener and are told apart by view id.
     */
    private final OnClickListener mButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.network_agree_btn:
                    handleAgreeBtn();
                    break;
                case R.id.network_remind_cancel:
                    handleCancelBtn();
                    break;
                default:
                    Log.warning(TAG, "unknown id.");
                    break;
            }
        }
    };

    /**
     * collect the info and start the activity to process transaction.
     */
    private void handleAgreeBtn() {
        if (mContext == null) {
            Log.warning(TAG, "handleAgreeBtn, the context is null.");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK allows starting the settings screen from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.settings");
        HwUtils.safeStartActivity(mContext, intent, TAG);
        dismissNetworkBar();
    }

    private void handleCancelBtn() {
        if (mContext == null) {
            Log.warning(TAG, "handleCancelBtn, the context is null.");
            return;
        }
        // Only the cancel path writes this preference, and it writes false; the agree path leaves
        // it untouched.
        Utils.setSharedPreference(mContext.getApplicationContext(),
                USER_AGREE_OPEN_SYSTEM_LOCATION_SERVICE_BUTTON, false);
        dismissNetworkBar();
    }

    /**
     * Hide the network prompt bar.
     */
    private void dismissNetworkBar() {
        // GONE removes the bar from layout; nothing in this class shows it again.
        setVisibility(View.GONE);
    }

}
