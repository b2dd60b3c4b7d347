/*
 * Customizes the all-in-one activity from system properties and offers a calendar-style picker
 * whenever the India calendar check passes. The picker is a single-choice dialog seeded from the
 * CALENDAR_STYLE_SELECTED shared preference. It opens either from the menu item or from the
 * three-argument handleCustomCalendarStyle. Choosing position 0 refreshes at once, while positions
 * 1 and 2 first show a disclaimer that must be agreed to. A refresh is posted to the handler,
 * sends a REFRESH event through the controller, stores the new style, and closes the picker held
 * in mCalendarStyleDialog. dismissCalendarStyleDialog also closes that picker.
 */
package com.android.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.huawei.android.os.SystemPropertiesEx;

public class HwCustAllInOneActivityImpl extends HwCustAllInOneActivity {
    /**
     * Evaluated once at class load. When the property is unset, the default "NULL" lacks the
     * substring, so the flag is false.
     */
    private static final boolean CUST_ENABLE = SystemPropertiesEx.get("ro.product.custom", "NULL").contains("docomo");

    private AlertDialog mCalendarStyleDialog;

    /**
     * Only the exact lowercase string "true" enables this, because equals is case-sensitive;
     * "TRUE" leaves it false.
     */
    private boolean mDeleteSubscribe = "true".equals(SystemPropertiesEx.get("ro.config.calendar_del_sub", "false"));

    private boolean mDeleteShowCal = SystemPropertiesEx.getBoolean("ro.config.calendar_del_show_cal", false);

    private boolean mDelFirstSubscribe = SystemPropertiesEx.getBoolean("ro.config.calendar_del_fir_sub", false);

    public boolean isDelSubscribeItem() {
        return mDeleteSubscribe;
    }

    @Override
    public void delCalendarItem(MenuItem item) {
        if (item != null) {
            // The item is only ever hidden here, never made visible, so its visibility otherwise
            // stays as the caller left it.
            if (mDeleteShowCal) {
                item.setVisible(false);
            }
        }
    }

    public boolean delFirstSubscribe() {
        return mDelFirstSubscribe;
    }

    @Override
    public void addCustomCalendarMenu(Context context, Menu menu) {
        if (context == null || menu == null) {
            return;
        }
        // The visible-custom-calendars item is reused as the style entry. It is retitled and shown
        // when the India check passes, and hidden otherwise. A menu without this item is left
        // unchanged.
        MenuItem item = menu.findItem(R.id.action_select_visible_custom_calendars);
        if (item != null) {
            if (HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context)) {
                item.setTitle(R.string.calendar_style);
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public void handleCustomCalendarStyle(Context context, CalendarController controller, Handler autoUpdateHandler) {
        if (context == null || controller == null || autoUpdateHandler == null) {
            return;
        }

        if (HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context)) {
            launchCalendarStyleDialog(context, controller, autoUpdateHandler);
        }
    }

    @Override
    public boolean handleCustomCalendarStyle(Context context, int itemId, CalendarController controller,
            Handler autoUpdateHandler) {
        if (context == null || controller == null || autoUpdateHandler == null) {
            return false;
        }

        if (!HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context)) {
            return false;
        }

        // Only this id opens the picker and returns true. Any other id, or a failed India check,
        // returns false.
        switch (itemId) {
            case R.id.action_select_visible_custom_calendars:
                launchCalendarStyleDialog(context, controller, autoUpdateHandler);
                return true;
            default:
                break;
        }

        return false;
    }

    private void launchCalendarStyleDialog(Context context, CalendarController controller, Handler autoUpdateHandler) {
        if (context == null || controller == null || autoUpdateHandler == null) {
            return;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Create Popup dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.calendar_style);

        // With no stored preference, the value defaults to 0 (ENGLISH_CALENDAR). Writing it back
        // on the next line turns a missing entry into an explicit 0.
        int selectedValue = prefs.getInt(HwCustCalendarUtils.CALENDAR_STYLE_SELECTED, 0);
        HwCustCalendarUtils.getInstance().setCalendarType(context, selectedValue);
        builder.setSingleChoiceItems(context.getResources().getStringArray(R.array.calendar_style_options),
                selectedValue, new CalendarStyleOnClickListener(context, autoUpdateHandler, controller));

        // Each launch replaces the field. Later dismiss calls therefore reach only the most recent
        // picker.
        mCalendarStyleDialog = builder.create();
        mCalendarStyleDialog.show();
    }

    @Override
    public void dismissCalendarStyleDialog(Context context) {
        if (context == null) {
            return;
        }

        if (HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context)) {
            // The picker is closed only while it is showing and while the India check still
            // passes.
            if ((mCalendarStyleDialog != null) && mCalendarStyleDialog.isShowing()) {
                mCalendarStyleDialog.dismiss();
            }
        }
    }

    // refresh view
    private void refreshView(final Context aContext, Handler aAutoUpdateHandler, final CalendarController aController,
            final int aClickPosition) {
        if (aContext == null || aAutoUpdateHandler == null || aController == null) {
            return;
        }
        // The refresh, the preference write and the dismiss run later on the handler's thread, in
        // that order. The REFRESH event is therefore sent before the new type is stored.
        aAutoUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                aController.sendEvent(aContext, CalendarController.EventType.REFRESH, null, null, -1L,
                        CalendarController.ViewType.CURRENT);

                HwCustCalendarUtils.getInstance().setCalendarType(aContext, aClickPosition);
                if ((mCalendarStyleDialog != null) && mCalendarStyleDialog.isShowing()) {
                    mCalendarStyleDialog.dismiss();
                }
            }
        });
    }

    /**
     * Keeps the context, handler and controller given at launch, so a later click can refresh
     * through them.
     */
    private class CalendarStyleOnClickListener implements DialogInterface.OnClickListener {
        private Context mContext;

        private Handler mAutoUpdateHandler;

        private CalendarController mController;

        /**
         * Constructor
         *
         * @param ctx Context Object
         * @param handler Handler Object
         * @param calendarCtrl CalendarController Object
         */
        public CalendarStyleOnClickListener(Context ctx, Handler handler, CalendarController calendarCtrl) {
            this.mContext = ctx;
            this.mAutoUpdateHandler = handler;
            this.mController = calendarCtrl;
        }

        @Override
        public void onClick(DialogInterface dialog, int clickPosition) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            int selectedPosition = prefs.getInt(HwCustCalendarUtils.CALENDAR_STYLE_SELECTED, 0);
            // Clicking the already-selected style only closes the picker; nothing is stored or
            // refreshed.
            if (clickPosition == selectedPosition) {
                if ((mCalendarStyleDialog != null) && mCalendarStyleDialog.isShowing()) {
                    mCalendarStyleDialog.dismiss();
                }
                return;
            }
            // Position 0 needs no disclaimer. For example, with 1 stored, clicking 0 posts a
            // refresh and closes the picker immediately. The posted runnable then finds it no
            // longer showing.
            if (clickPosition == 0) {
                refreshView(mContext, mAutoUpdateHandler, mController, clickPosition);
                if ((mCalendarStyleDialog != null) && mCalendarStyleDialog.isShowing()) {
                    mCalendarStyleDialog.dismiss();
                }
            } else if (clickPosition == 1) {
                // Positions 1 and 2 each show their own disclaimer first. Any other position does
                // nothing and leaves the picker open.
                buildAlertDialog(mContext, R.string.disclaimer_hindu, mAutoUpdateHandler, mController, clickPosition);
            } else if (clickPosition == 2) {
                buildAlertDialog(mContext, R.string.disclaimer_islam, mAutoUpdateHandler, mController, clickPosition);
            }
        }
    }

    // Disclaimer dialog
    private void buildAlertDialog(final Context aContext, int msg, final Handler aAutoUpdateHandler,
            final CalendarController aController, final int aClickPosition) {
        if (aContext == null || aAutoUpdateHandler == null || aController == null) {
            return;
        }

        // create AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        builder.setTitle(R.string.disclaimer_title);
        // setCancelable(false) blocks back-key and outside-touch dismissal, so the user must
        // choose a button. Agree posts the refresh for the clicked position. Disagree only closes
        // the picker, and the stored style stays unchanged.
        builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                refreshView(aContext, aAutoUpdateHandler, aController, aClickPosition);
            }
        }).setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if ((mCalendarStyleDialog != null) && mCalendarStyleDialog.isShowing()) {
                    mCalendarStyleDialog.dismiss();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the class-level CUST_ENABLE flag.
     */
    public boolean refreshAccount() {
        if (CUST_ENABLE) {
            return true;
        }
        return false;
    }

}
