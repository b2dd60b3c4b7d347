/*
 * Hosts the screen for creating or modifying a custom calendar account, choosing between a create
 * fragment and a modify fragment from a boolean extra written by the two static launchers.
 * onCreate reads the extras, builds the toolbar, attaches the fragment, adapts the layout to notch
 * and curved screens, then checks calendar permissions. Toolbar cancel and save, and the back key,
 * are passed to the fragment through its ActionBarSelectView interface, and the fragment reports
 * back whether saving is allowed, which enables or disables the toolbar save icon. The share menu
 * exports the account's events through ShareUtils, and onFinish opens the share screen with the
 * exported file path.
 */
package com.huawei.calendar.customaccount;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Constants;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.editaccount.EditAccountAdapter;
import com.android.calendar.hap.importexport.ProcessorBase;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.leak.LeakOptimizeHandler;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

/**
 * Common calendar account settings activity.
 */
public class CustomAccountActivity extends CalendarActivity implements ShareUtils.OnExportCompleteListener {
    private static final String TAG = "CreateAccountActivity";

    /**
     * Request code that startMeForCreate passes to startActivityForResult, so the launching
     * activity can recognise the result of a create.
     */
    public static final int REQUEST_CREATE = 10;

    /**
     * Boolean extra that selects create (true) or modify (false); initData defaults it to true, so
     * an intent without it opens the create screen.
     */
    private static final String KEY_CREATE = "key_create";

    /**
     * Package given to getIdentifier so the framework toolbar ids "icon1" (cancel) and "icon2"
     * (save) can be resolved.
     */
    private static final String DEFAULT_PACKAGE = "android";

    private static final String[] PERMISSIONS_CALENDAR = { Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR, };

    /**
     * Given to the calendar permission dialog in requestPermission; the dialog's button messages
     * arrive in PermissionDialogHandler.
     */
    private final Handler mDialogHandler = new PermissionDialogHandler(this);

    private boolean mIsCreate;

    /**
     * Holds the same object as mActionBarSelectView, seen as a Fragment so it can be placed in the
     * container.
     */
    private Fragment mFragment;

    private ImageView mToolBarSaveView;

    private ActionBarSelectView mActionBarSelectView;

    /**
     * The mCalendar fields are filled only in modify mode; in create mode they keep 0 or null.
     */
    private long mCalendarId;

    private String mCalendarName;

    private int mCalendarColor;

    private String mCalendarType;

    private int mCalendarReminderStatus;

    private View mAccountLayout;

    private View mFragmentContainer;

    /**
     * Start CustomAccountActivity for create account.
     *
     * @param activity Activity start account activity
     */
    public static void startMeForCreate(Activity activity) {
        if (activity == null) {
            Log.error(TAG, "startMeForCreate, activity is null");
            return;
        }
        Intent intent = new Intent(activity, CustomAccountActivity.class);
        intent.putExtra(KEY_CREATE, true);
        // Started for a result so the caller receives REQUEST_CREATE back.
        activity.startActivityForResult(intent, REQUEST_CREATE);
    }

    /**
     * Start CustomAccountActivity for modify account.
     *
     * @param context context that start CustomAccountActivity
     * @param row     row data for display
     */
    public static void startMeForModify(Context context, EditAccountAdapter.CalendarRow row) {
        if (context == null || row == null) {
            Log.error(TAG, "startMeForModify, activity or row is null");
            return;
        }

        Intent intent = new Intent(context, CustomAccountActivity.class);
        // These extra keys must match the ones initData reads; the reminder status falls back to
        // enabled there when missing.
        intent.putExtra(KEY_CREATE, false);
        intent.putExtra("calendar_id", row.getId());
        intent.putExtra("calendar_displayName", row.getDisplayName());
        intent.putExtra("calendar_color", row.getColor());
        intent.putExtra("account_type", row.getAccountType());
        intent.putExtra(CustomUtils.CALENDAR_CAN_REMINDER, row.getReminderStatus());
        // Started without a result request, unlike the create path.
        Utils.safeStartActivity(context, intent, TAG);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features are set before super.onCreate and setContentView, using the jumbo-text
        // variant when the system text size is jumbo.
        if (Utils.isJumboTextSize(getResources())) {
            Utils.setActivityFeatureForJumboText(this, getWindow());
        } else {
            Utils.setActivityFeature(this, getWindow());
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_create);
        Constants.setExitCount(1);
        CalendarNotchUtils.setNotchEnable(this);
        // Order matters: initActionbar reads mIsCreate for the title, showFragment's save listener
        // uses mToolBarSaveView from initViews, and adaptNotch and adaptCurved need
        // mAccountLayout.
        initData();
        initViews();
        showFragment();
        adaptNotch();
        adaptCurved();
        checkPermission();
    }

    @Override
    public void onBackPressed() {
        // Once showFragment has run, back is handled by the fragment's cancel action rather than
        // closing the activity directly.
        if (mActionBarSelectView == null) {
            super.onBackPressed();
        } else {
            mActionBarSelectView.onCancelActionSelect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // only modify custom account display menu
        if (!mIsCreate && TextUtils.equals(mCalendarType, CustomUtils.CUSTOM_ACCOUNT_TYPE)) {
            getMenuInflater().inflate(R.menu.menu_account_edit, menu);
            // system drawable resources for share and delete icons
            setMenuItemIconUseSystemRes(menu, R.id.info_action_share, 33751145);
            setMenuItemIconUseSystemRes(menu, R.id.info_action_delete, 33751100);
            // The result of super is ignored and true is returned, so the inflated share and
            // delete items are always shown.
            super.onCreateOptionsMenu(menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    private void setMenuItemIconUseSystemRes(Menu menu, int id, int drawable) {
        if (menu == null) {
            return;
        }
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null) {
            // The system icon is applied only when HwUtils.isSetSystemXmlDrawable allows it;
            // otherwise the icon from the menu XML stays.
            if (HwUtils.isSetSystemXmlDrawable()) {
                menuItem.setIcon(drawable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }
        switch (menuItem.getItemId()) {
            case R.id.info_action_share: {
                startAccountExport();
                break;
            }
            case R.id.info_action_delete: {
                // Delete is handled only by the modify fragment; with any other fragment the item
                // falls through to the default handling.
                if (mFragment instanceof ModifyAccountFragment) {
                    ModifyAccountFragment fragment = (ModifyAccountFragment) mFragment;
                    fragment.deleteAccount();
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void startAccountExport() {
        // Event count picks the path: above 10000 only a toast dialog is shown and no export runs;
        // from 151 to 10000 an exporting dialog is shown before the export; 150 or fewer exports
        // with no dialog. For example, 500 events shows the dialog and then exports.
        int eventCount = ShareUtils.getCalendarCount(mCalendarId);
        if (eventCount > 10000) {
            ShareUtils.showToastDialog(this);
            return;
        } else if (eventCount > 150) {
            ShareUtils.showExportingDialog(this);
        }
        Intent exportIntent = new Intent();
        exportIntent.putExtra("requestType", ProcessorBase.ACCOUNT_EXPORT);
        exportIntent.putExtra("accountId", mCalendarId);
        // This activity is passed as the completion listener, so onFinish receives the exported
        // file path.
        ShareUtils.startExport(this, exportIntent, this);
        // Reached only when the export actually started, so the over-10000 case is never reported.
        CalendarReporter.reportUserShareEvents(true, eventCount);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            Log.error(TAG, "initData intent is null");
            return;
        }
        mIsCreate = intent.getBooleanExtra(KEY_CREATE, true);
        if (!mIsCreate) {
            // A missing id gives 0, which CustomUtils.isValidCalendarId treats as invalid.
            mCalendarId = intent.getLongExtra("calendar_id", 0);
            mCalendarName = intent.getStringExtra("calendar_displayName");
            mCalendarColor = intent.getIntExtra("calendar_color", 0);
            mCalendarType = intent.getStringExtra("account_type");
            mCalendarReminderStatus = intent.getIntExtra(CustomUtils.CALENDAR_CAN_REMINDER,
                    CustomUtils.CALENDER_REMINDER_ENABLE);
        }
    }

    private void initViews() {
        initActionbar();
        mAccountLayout = findViewById(R.id.account_create_layout);
        mFragmentContainer = findViewById(R.id.fl_container);
    }

    private void showFragment() {
        if (mIsCreate) {
            CreateAccountFragment createFragment = new CreateAccountFragment();
            mActionBarSelectView = createFragment;
            mFragment = createFragment;
        } else {
            ModifyAccountFragment fragment = ModifyAccountFragment.newInstance(mCalendarId, mCalendarName, mCalendarColor,
                    mCalendarType, mCalendarReminderStatus);
            mActionBarSelectView = fragment;
            mFragment = fragment;
        }
        // Listen to the save button status change
        mActionBarSelectView.setOnSaveStatusChangeListener(saveEnable -> mToolBarSaveView.setEnabled(saveEnable));

        // replace swaps out any fragment already in the container; commitAllowingStateLoss lets
        // the commit go through even if state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment).commitAllowingStateLoss();
    }

    private void initActionbar() {
        HwToolbar toolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        if (Utils.isJumboTextSize(getResources())) {
            toolbar.setPadding(0, 0, 0, 0);
        }
        if (mIsCreate) {
            toolbar.setTitle(R.string.custom_account_create);
        } else {
            toolbar.setTitle(R.string.custom_account_modify);
        }
        setActionBar(toolbar);
        ActionBarEx.setStartIcon(getActionBar(), toolbar, true, null, mActionBarListener);
        ActionBarEx.setEndIcon(getActionBar(), toolbar, true, null, mActionBarListener);
        // The save icon is the toolbar's end icon, found through the framework id "icon2".
        int actionSaveId = getResources().getIdentifier("icon2", "id", DEFAULT_PACKAGE);
        toolbar.setBackgroundColor(getColor(R.color.colorWindowsBg));
        ActionBarEx.setSplitBackgroundDrawable(toolbar, new ColorDrawable(getColor(R.color.colorWindowsBg)));
        mToolBarSaveView = (ImageView) toolbar.findViewById(actionSaveId);
        // Save starts disabled; only the fragment's save-status listener can enable it.
        mToolBarSaveView.setEnabled(false);
    }

    private final View.OnClickListener mActionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onActionBarItemClick(view.getId());
        }

        // Ids are resolved from the framework on every click and compared with the clicked view's
        // id.
        private void onActionBarItemClick(int itemId) {
            Resources res = CustomAccountActivity.this.getResources();
            int actionCancelId = res.getIdentifier("icon1", "id", DEFAULT_PACKAGE);
            int actionSaveId = res.getIdentifier("icon2", "id", DEFAULT_PACKAGE);
            if (itemId == actionCancelId) {
                Log.info(TAG, "onActionBarItemClick : cancel!");
                if (null != mActionBarSelectView) {
                    mActionBarSelectView.onCancelActionSelect();
                }
            } else if (itemId == actionSaveId) {
                Log.info(TAG, "onActionBarItemClick : save!");
                if (null != mActionBarSelectView) {
                    // The save icon is disabled before the fragment saves, so a second tap cannot
                    // start another save; the fragment can re-enable it through its status
                    // listener.
                    mToolBarSaveView.setEnabled(false);
                    mActionBarSelectView.onSaveActionSelect();
                }
            } else {
                Log.info(TAG, "onActionBarItemClick : no such case!");
            }
        }
    };

    private void adaptNotch() {
        // Runs on every inset dispatch, refreshing the curved padding before positioning the
        // fragment container for the notch; the insets are returned unconsumed.
        mAccountLayout.setOnApplyWindowInsetsListener(((view, windowInsets) -> {
            CurvedScreenInternal.initCurvedPadding(windowInsets);
            CalendarNotchUtils.setCardViewOnNotch(this, mFragmentContainer);
            return windowInsets;
        }));
    }

    private void adaptCurved() {
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mAccountLayout);
    }

    private void checkPermission() {
        boolean hasPermissionGranted = false;
        boolean writePermisson = false;
        boolean readPermission = false;
        // Below API 26 all three flags stay false, so the request path always runs and CompatUtils
        // decides which permissions are still missing.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            boolean hasPermissionInApi26 = PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && PermissionChecker
                    .checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            writePermisson = checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            readPermission = checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            boolean hasPermissionInApi23 = writePermisson && readPermission;
            hasPermissionGranted = hasPermissionInApi23 && hasPermissionInApi26;
        }
        // A request is made if either the PermissionChecker check or the Activity check reports a
        // permission as not granted.
        if (!hasPermissionGranted || !writePermisson || !readPermission) {
            showCalendarRwPermission();
        }
    }

    private void showCalendarRwPermission() {
        // Only permissions not yet granted are returned; an empty result means no request is made.
        String[] neededPermissions = CompatUtils.getNeedPermissions(this, PERMISSIONS_CALENDAR);
        if (neededPermissions.length > 0) {
            // Request code 20 is matched in onRequestPermissionsResult.
            CompatUtils.doRequestPermission(this, neededPermissions, 20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20) {
            // After the system prompt returns, the permissions are checked again, and the
            // explanation dialog is shown if any is still missing.
            requestPermission();
        }
    }

    private void requestPermission() {
        String[] needPermissions = CompatUtils.getNeedPermissions(this, PERMISSIONS_CALENDAR);
        if (needPermissions.length > 0) {
            PermissionUtils.showCalendarPermissionDialog(getFragmentManager(), mDialogHandler);
        }
    }

    @Override
    public void onFinish(String path) {
        // The share activity is started on the UI thread, whichever thread the export reports
        // completion on.
        runOnUiThread(() -> {
            Log.info(TAG, "acount startShareActivity onFinish()");
            ShareUtils.startShareActivity(this, path);
        });
    }

    private static class PermissionDialogHandler extends LeakOptimizeHandler<CustomAccountActivity> {
        public PermissionDialogHandler(CustomAccountActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessageOptimize(CustomAccountActivity activity, Message msg) {
            // Pressing the dialog's negative button closes the screen, since it cannot work
            // without calendar access; other messages are ignored.
            if (msg.what == CustomPermissionDialog.FLAG_NEGATIVE_BUTTON) {
                activity.finish();
            }
        }
    }
}
