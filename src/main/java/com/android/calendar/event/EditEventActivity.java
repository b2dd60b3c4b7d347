/*
 * Hosts two editors in one frame, one for a normal event and one for an important day, and
 * switches between them with a two-entry sub tab bar. onCreate turns the launching intent into an
 * EventInfo: the data URI's last path segment gives the event id, and extras give the times, the
 * all-day flag and the important flag. It then picks the editor to show and builds the toolbar and
 * tabs. Toolbar icons, Back, key presses, permission results and configuration changes all go to
 * whichever editor mCurrentEventType marks as active. The editors report back through save-status
 * listeners that enable the toolbar save icon, and the active type survives recreation through the
 * saved-state bundle.
 */
package com.android.calendar.event;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.android.calendar.CalendarController;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Constants;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.editevent.FixInputControl;
import com.huawei.calendar.fa.targetpage.BaseFaTargetActivity;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;
import com.huawei.uikit.hwdatepicker.widget.HwDatePickerDialog;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

public class EditEventActivity extends BaseFaTargetActivity {
    private static final String TAG = "EditEventActivity";

    /**
     * Bundle key under which onSaveInstanceState stores mCurrentEventType; onCreate reads it back
     * into mSavedEventType.
     */
    private static final String BUNDLE_KEY_CURRENT_EVENT_TYPE = "bundle_key_current_event_type";

    /**
     * This class only reads this key, and only as a fallback event id when the intent carries no
     * data URI.
     */
    private static final String BUNDLE_KEY_EVENT_ID = "key_event_id";

    /**
     * Value of mCurrentEventType for the normal editor; it also equals the position of the first
     * sub tab, so tab positions map straight onto event types.
     */
    private static final int EDIT_NORMAL_EVENT_TYPE = 0;

    private static final int EDIT_IMPORTANT_EVENT_TYPE = 1;

    // Default package name.
    private static final String DEFAULT_PACKAGE = "android";

    // Default resource type of icon.
    private static final String DEFAULT_TYPE = "id";

    // Default event id.
    private static final long DEFAULT_VALUE = -1;

    /**
     * May be adopted from the FragmentManager by its "editFragment" tag after recreation, when the
     * field itself starts out null.
     */
    private EditEventFragment mEditFragment;

    /**
     * Cached view of the normal editor; it is fetched again on configuration changes and lazily in
     * the key handlers, because it may not exist yet when the fragment is created.
     */
    private EditEventView mEditEventView;

    private EditEventImportantFragment mEditImportantFragment;

    private EditEventImportantView mEditEventImportantView;

    /**
     * Last result intent from onActivityResult, kept so the permission callback for request code
     * 15 can hand it to updateAttendeesList.
     */
    private Intent mResultDataIntent;

    /**
     * Set to true only when the intent's data URI ends in a parseable number; it hides the tab
     * bar, switches titles to their edit form and stops a saved tab type from overriding the
     * intent.
     */
    private boolean mIsEditEvent = false;

    /**
     * Last enabled state reported by the important editor, reapplied to the save icon after
     * multi-window and configuration changes.
     */
    private boolean mIsEventImportantNeedSave = false;

    /**
     * Either EDIT_NORMAL_EVENT_TYPE or EDIT_IMPORTANT_EVENT_TYPE when set from the intent; a tab
     * selection stores the tab position here directly.
     */
    private int mCurrentEventType;

    /**
     * The intent's "importantFlag" extra, 0 when absent; a value above 0 opens the important
     * editor.
     */
    private int mEventImportantType;

    /**
     * Type restored from saved state; -1 means no saved state was read.
     */
    private int mSavedEventType = -1;

    private HwToolbar mHwToolbar;

    private CalendarController.EventInfo mEventInfo;

    /**
     * Announced in accessibility events for a new event; the edit variant below is used when
     * mIsEditEvent is set.
     */
    private String mNewEventForCvaa;

    private String mEditEventForCvaa;

    private HwSubTabWidget mSubTabWidget;

    /**
     * The toolbar's end icon, which acts as the save button.
     */
    private ImageView mToolBarSaveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature choice depends on jumbo text size and is made before super.onCreate.
        if (Utils.isJumboTextSize(getResources())) {
            Utils.setActivityFeatureForJumboText(this, getWindow());
        } else {
            Utils.setActivityFeature(this, getWindow());
        }
        // Reading the restored bundle can throw BadParcelableException while unparcelling; in that
        // case the activity is created without state and closed at once.
        if (savedInstanceState != null) {
            try {
                Log.info(TAG, "savedInstanceState size:\t" + savedInstanceState.size());
                // getInt returns 0 when the key is absent, so a bundle without it restores the
                // normal tab rather than leaving -1.
                mSavedEventType = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_EVENT_TYPE);
            } catch (BadParcelableException e) {
                Log.error(TAG, "onCreate: BadParcelableException ");
                // super.onCreate must still run before finish, since Android requires it in every
                // onCreate.
                super.onCreate(null);
                finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_event_activity);
        getWindow().setBackgroundDrawable(getDrawable(R.color.colorWindowsBg));
        Constants.setExitCount(1);
        Log.verbose(TAG, "AlarmInitReceiver Config.exit_count: " + Constants.getExitCount());
        Log.info(TAG, "onCreate");
        // Must precede initActionbar and initSubTabWidget, which read mIsEditEvent,
        // mEventImportantType and mCurrentEventType as set here.
        getInfoForFragment(savedInstanceState, false);
        UiUtils.updateStatusBar(this);
        initActionbar();
        initSubTabWidget();
    }

    /**
     * calc the type of event and get the info for the fragment
     * @param savedInstanceState bundle instance
     * @param rebuild if rebuild the view
     */
    protected void getInfoForFragment(Bundle savedInstanceState, boolean rebuild) {
        // Also sets mIsEditEvent and mEventImportantType as side effects.
        mEventInfo = getEventInfoFromIntent(savedInstanceState);
        CalendarNotchUtils.setNotchEnable(this);
        mNewEventForCvaa = getResources().getString(R.string.event_create);
        mEditEventForCvaa = getResources().getString(R.string.event_edit);
        // The rebuild path ignores the important flag and any saved type and always starts over
        // with a fresh normal editor.
        if (rebuild) {
            reBuildPage();
            return;
        }
        if (mEventImportantType > 0) {
            mCurrentEventType = EDIT_IMPORTANT_EVENT_TYPE;
        } else {
            mCurrentEventType = EDIT_NORMAL_EVENT_TYPE;
        }
        // The saved type beats the intent only for new events. Example: a new event opened with
        // importantFlag=1 gives type 1, but if the user had switched to the normal tab before
        // rotation, the saved 0 is shown; when editing, the intent's choice stands.
        if (mSavedEventType != -1 && !mIsEditEvent) {
            mCurrentEventType = mSavedEventType;
        }
        showFragment(mCurrentEventType);
    }

    /**
     * Dismisses dialogs and releases both editors, resets both type fields to normal, then
     * rebuilds the tabs so the first is selected, and installs a new normal editor.
     */
    private void reBuildPage() {
        mCurrentEventType = EDIT_NORMAL_EVENT_TYPE;
        mEventImportantType = EDIT_NORMAL_EVENT_TYPE;
        if (mEditFragment != null) {
            mEditFragment.dismissDialog();
            mEditFragment.releaseModel();
            mEditFragment = null;
        }

        if (mEditImportantFragment != null) {
            mEditImportantFragment.dismissSaveEventDialog();
            mEditImportantFragment.releaseMyView();
            mEditImportantFragment = null;
        }

        initSubTabWidget();
        showNewEditFragment();
    }

    /**
     * replace removes every fragment in main_frame, including a discarded important editor, before
     * adding the new normal one.
     */
    private void showNewEditFragment() {
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        initEditNormalFragment();
        ft.replace(R.id.main_frame, mEditFragment, "editFragment");
        mEditEventView = mEditFragment.getEditEventView();
        // commitAllowingStateLoss lets this commit run even after state was saved, at the cost of
        // the change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides both editors, then shows the requested one or creates it, all in one transaction.
     */
    private void showFragment(int position) {
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        hideFragment(ft);
        switch (position) {
            case EDIT_NORMAL_EVENT_TYPE:
                // After recreation the FragmentManager has restored the editors but the fields are
                // null, so they are recovered by tag instead of adding duplicates.
                if (mEditFragment == null) {
                    Fragment fragment = getFragmentManager().findFragmentByTag("editFragment");
                    if (fragment instanceof EditEventFragment) {
                        mEditFragment = (EditEventFragment) fragment;
                    }
                }

                if (mEditFragment == null) {
                    initEditNormalFragment();
                    ft.add(R.id.main_frame, mEditFragment, "editFragment");
                    mEditEventView = mEditFragment.getEditEventView();
                } else {
                    ft.show(mEditFragment);
                }
                // Only the visible editor has input control enabled; the hidden one is switched
                // off.
                toggleInputControl(mEditFragment, true);
                toggleInputControl(mEditImportantFragment, false);
                break;
            case EDIT_IMPORTANT_EVENT_TYPE:
                if (mEditImportantFragment == null) {
                    Fragment fragment = getFragmentManager().findFragmentByTag("editImportantFragment");
                    if (fragment instanceof EditEventImportantFragment) {
                        mEditImportantFragment = (EditEventImportantFragment) fragment;
                    }
                }

                if (mEditImportantFragment == null) {
                    initEditImportantFragment();
                    ft.add(R.id.main_frame, mEditImportantFragment, "editImportantFragment");
                } else {
                    ft.show(mEditImportantFragment);
                }
                toggleInputControl(mEditImportantFragment, true);
                toggleInputControl(mEditFragment, false);
                mEditEventImportantView = mEditImportantFragment.getEditEventImportantView();
                break;
            // An unknown position still commits the transaction, which leaves both editors hidden.
            default:
                Log.error(TAG, "show fragment index is error!");
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Both editor fragments are passed here as FixInputControl.InputControlImpl; a null editor is
     * skipped.
     */
    private void toggleInputControl(FixInputControl.InputControlImpl inputControlImpl, boolean isNeedToControl) {
        if (inputControlImpl != null) {
            inputControlImpl.setIsNeedControl(isNeedToControl);
        }
    }

    private void hideFragment(android.app.FragmentTransaction ft) {
        if (mEditFragment != null) {
            ft.hide(mEditFragment);
        }
        if (mEditImportantFragment != null) {
            ft.hide(mEditImportantFragment);
        }
    }

    private void initEditNormalFragment() {
        Intent intent = null;
        // The intent goes to the fragment only for a new event (id -1), so its extras can seed the
        // form; an existing event is loaded by id instead.
        if (mEventInfo.getId() == DEFAULT_VALUE) {
            intent = getIntent();
        }
        mEditFragment = new EditEventFragment(mEventInfo, false, intent);
        mEditFragment.setOnSaveStatusChangeListener(new EditEventFragment.OnSaveStatusChangeListener() {
            @Override
            public void onSaveStatusChanged(boolean isEnable) {
                // The toolbar save icon follows the normal editor's save status.
                mToolBarSaveView.setEnabled(isEnable);
            }
        });

        Intent intentData = getIntent();
        // Extras from a malformed intent can throw at read time; the catch keeps fragment creation
        // from failing, though the remaining steps in the block are skipped.
        try {
            if (intentData != null) {
                mEditFragment.setIsShowModifyDialogOnLaunch(IntentUtils.getBooleanExtra(intentData,
                        "editMode", false));
                reportWidgetClickAddEvent(intentData);
            }
            if (intentData != null && EditEventHelper.isFromLauncher(intentData)) {
                Utils.saveAgendaSharedPreferences(getApplicationContext(), false);
            }
        } catch (RuntimeException e) {
            Log.error(TAG, "intent get extra has some exception");
        }
    }

    private void initEditImportantFragment() {
        Intent intent = null;
        // Unlike the normal editor, the important editor also gets the intent when editing an
        // existing event.
        if ((mEventInfo.getId() == DEFAULT_VALUE) || (mIsEditEvent)) {
            intent = getIntent();
        }
        mEditImportantFragment = new EditEventImportantFragment(mEventInfo, false, intent);
        mEditImportantFragment.setOnSaveStatusChangeListener(
                new EditEventImportantFragment.OnSaveStatusChangeListener() {
                    @Override
                    public void onSaveStatusChanged(boolean isEnable) {
                        // Stored so setImportantEventSaveStatus can reapply it later.
                        mIsEventImportantNeedSave = isEnable;
                        mToolBarSaveView.setEnabled(isEnable);
                    }
                });
    }

    /**
     * Called on tab switches so the keyboard of one editor does not stay open over the other.
     */
    private void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = getSystemService(InputMethodManager.class);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }

    private void initActionbar() {
        mHwToolbar = findViewById(R.id.hwtoolbar);
        if (Utils.isJumboTextSize(getResources())) {
            mHwToolbar.setPadding(0, 0, 0, 0);
        }
        // A new event gets the create title; an existing one gets the edit title matching its
        // important flag.
        int resourceid = R.string.peek_create_agenda;
        if (mIsEditEvent) {
            resourceid = (mEventImportantType > 0) ? R.string.edit_important_day : R.string.event_edit;
        }
        mHwToolbar.setTitle(resourceid);
        setActionBar(mHwToolbar);
        // Both icons share mActionBarListener, which dispatches on the clicked view's id.
        ActionBarEx.setStartIcon(getActionBar(), mHwToolbar, true, null, mActionBarListener);
        ActionBarEx.setEndIcon(getActionBar(), mHwToolbar, true, null, mActionBarListener);
        // The end icon is found by the resource name "icon2" in the "android" package, the same
        // lookup onActionBarItemSelected uses to recognise a save click.
        int resid = getResources().getIdentifier("icon2", DEFAULT_TYPE, DEFAULT_PACKAGE);
        mHwToolbar.setBackgroundColor(getColor(R.color.colorWindowsBg));
        mToolBarSaveView = (ImageView) mHwToolbar.findViewById(resid);
        // Kept disabled until an editor's listener reports that there is something to save.
        mToolBarSaveView.setEnabled(false);
    }

    private void initSubTabWidget() {
        mSubTabWidget = (HwSubTabWidget) findViewById(R.id.subTab_widget);
        // Clearing first lets reBuildPage call this again without duplicating tabs.
        mSubTabWidget.removeAllSubTabs();
        mSubTabWidget.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        mSubTabWidget.setFocusable(true);
        int subTabId = 0;
        // Tab positions are 0 for normal and 1 for important, matching the event type constants;
        // the selected flag comes from mCurrentEventType.
        mSubTabWidget.addSubTab(mSubTabWidget.newSubTab(getString(R.string.agenda_view_new), mActionBarSubTabListener,null),
                            subTabId++, mCurrentEventType == EDIT_NORMAL_EVENT_TYPE);
        mSubTabWidget.addSubTab(mSubTabWidget.newSubTab(getString(R.string.important_day), mActionBarSubTabListener,null),
                            subTabId++, mCurrentEventType == EDIT_IMPORTANT_EVENT_TYPE);
        // The tab bar is hidden when editing an existing event or when ExtendCalendarEvent reports
        // the important type is unavailable, which locks the page to one editor.
        if (mIsEditEvent || !ExtendCalendarEvent.isHwEventImportantTypeExists(this)) {
            mSubTabWidget.setVisibility(View.GONE);
        }
    }

    private HwSubTabListener mActionBarSubTabListener = new HwSubTabListener() {
        @Override
        public void onSubTabSelected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
            if (subTab == null) {
                return;
            }
            hideKeyboard();
            // The tab position becomes the event type as is, and is also published through
            // HwUtils.setCurrentFragmentType.
            int position = subTab.getPosition();
            // other position is error
            mCurrentEventType = position;
            HwUtils.setCurrentFragmentType(mCurrentEventType);
            showFragment(mCurrentEventType);
            // Titles follow the tab and whether an existing event is being edited.
            if (position == EDIT_NORMAL_EVENT_TYPE) {
                if (mIsEditEvent) {
                    mHwToolbar.setTitle(R.string.event_edit);
                } else {
                    mHwToolbar.setTitle(R.string.peek_create_agenda);
                }
            } else if (position == EDIT_IMPORTANT_EVENT_TYPE) {
                if (mIsEditEvent) {
                    mHwToolbar.setTitle(R.string.edit_important_day);
                } else {
                    mHwToolbar.setTitle(R.string.add_important_day);
                }
            } else {
                Log.error(TAG, "selected position is error!");
            }
        }

        @Override
        public void onSubTabUnselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
        }

        @Override
        public void onSubTabReselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
        }
    };

    /**
     * "icon2" is treated as save and "icon1" as cancel, each sent to the active editor.
     */
    private void onActionBarItemSelected(int id) {
        Resources resources = getResources();
        int resId = resources.getIdentifier("icon2", DEFAULT_TYPE, DEFAULT_PACKAGE);
        int resIdHome = resources.getIdentifier("icon1", DEFAULT_TYPE, DEFAULT_PACKAGE);

        if (id == resId) {
            if (mCurrentEventType == EDIT_NORMAL_EVENT_TYPE) {
                // Before saving, the normal editor may need an account turned on; then the
                // keyboard is hidden and its dialog shown instead of saving.
                if (mEditFragment.isShouldTurnOnAccount()) {
                    mEditFragment.hideKeyboard(0);
                    mEditFragment.refreshViewDialog();
                } else {
                    mEditFragment.onActionSaveItemSelected();
                }
            } else {
                mEditImportantFragment.onActionSaveItemSelected();
            }
        } else if (id == resIdHome) {
            if (mCurrentEventType == EDIT_NORMAL_EVENT_TYPE) {
                mEditFragment.onActionCancelItemSelected();
            } else {
                mEditImportantFragment.onActionCancelItemSelected();
            }
        } else {
            Log.info(TAG, "onActionBarItemSelected : no such case!");
        }
    }

    private void reportWidgetClickAddEvent(Intent intent) {
        // Reports only when the "widget_view_event" extra is true.
        if (IntentUtils.getBooleanExtra(intent, "widget_view_event", false)) {
            CalendarReporter.reportWidgetClickAddEvent();
        }
    }

    private CalendarController.EventInfo getEventInfoFromIntent(Bundle icicle) {
        CalendarController.EventInfo eventInfo = new CalendarController.EventInfo();
        long eventId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    // Example: a data URI ending in "/42" gives id 42 and edit mode; a non-numeric
                    // segment keeps -1 and leaves mIsEditEvent false.
                    eventId = Long.parseLong(data.getLastPathSegment());
                    mIsEditEvent = true;
                } catch (NumberFormatException e) {
                    Log.error(TAG, "parse eventId error!");
                }
            } else if (icicle != null && icicle.containsKey(BUNDLE_KEY_EVENT_ID)) {
                eventId = BundleUtils.getLong(icicle, BUNDLE_KEY_EVENT_ID, -1L);
            } else {
                Log.info(TAG, "onCreate : no such case!");
            }
        }

        // Missing time extras stay -1 and are passed on to updateEventInfoFromIntent as is.
        long begin = -1;
        long end = -1;
        boolean allDay = false;
        if (intent != null) {
            allDay = IntentUtils.getBooleanExtra(intent, "allDay", false);
            begin = IntentUtils.getLongExtra(intent, "beginTime", -1);
            end = IntentUtils.getLongExtra(intent, "endTime", -1);
            mEventImportantType = IntentUtils.getIntExtra(intent, "importantFlag", 0);
        }

        boolean isFromLauncher = EditEventHelper.isFromLauncher(intent);
        eventInfo.setFromLauncher(isFromLauncher);
        eventInfo.updateEventInfoFromIntent(this, eventId, allDay, begin, end);
        return eventInfo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns to the calendar home instead of the default handling.
        if (item.getItemId() == android.R.id.home) {
            Utils.returnToCalendarHome(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        Log.info(TAG, "finish");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the normal editor receives the result; the intent is also kept for a later
        // permission callback.
        mResultDataIntent = intent;
        if (mEditFragment != null) {
            mEditFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        MultiWindowUtil.isUpdateResChangeMultiWindow(this);
        setImportantEventSaveStatus();
    }

    /**
     * Reapplies the important editor's last save state only when that tab is active, because
     * layout changes can reset the icon.
     */
    private void setImportantEventSaveStatus() {
        if (mCurrentEventType == EDIT_IMPORTANT_EVENT_TYPE && mToolBarSaveView != null) {
            mToolBarSaveView.setEnabled(mIsEventImportantNeedSave);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The normal editor reacts first and its view is fetched again, since the change may
        // replace it.
        if (mEditFragment != null) {
            mEditFragment.onConfigurationChanged();
            mEditEventView = mEditFragment.getEditEventView();
        }
        if (mEditEventView != null && HwUtils.isGeorgianOrSinhalese()) {
            mEditEventView.setOnConfigReminderHeight();
        }
        // Open date pickers are refreshed so they redraw for the new configuration.
        if (mEditEventView != null) {
            HwDatePickerDialog dialog = mEditEventView.getGotoDatePickerDialog();
            if (dialog != null) {
                dialog.refreshDialog();
            }
           HwDateAndTimePickerDialog dateDialog = mEditEventView.getNotFullDayDatePickerDialog();
            if (dateDialog != null) {
                dateDialog.refreshDialog();
            }
        }
        setImportantEventSaveStatus();
        UiUtils.updateStatusBar(this);
        // Jumbo-text padding is reapplied, as in initActionbar.
        if (Utils.isJumboTextSize(getResources())) {
            mHwToolbar.setPadding(0, 0, 0, 0);
        }
        // The important view is refreshed only when its fragment has a view.
        if (mEditImportantFragment != null && mEditImportantFragment.getEditEventImportantView() != null) {
            mEditEventImportantView = mEditImportantFragment.getEditEventImportantView();
            mEditEventImportantView.onConfigurationChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The active editor gets the first chance to handle Back; without one, the default runs.
        if (mCurrentEventType == EDIT_NORMAL_EVENT_TYPE) {
            if (mEditFragment == null) {
                super.onBackPressed();
            } else {
                boolean result = mEditFragment.onBackKeyPressed();
                fragmentBackKeyPress(result);
            }
        } else {
            if (mEditImportantFragment == null) {
                super.onBackPressed();
            } else {
                boolean result = mEditImportantFragment.onBackKeyPressed();
                fragmentBackKeyPress(result);
            }
        }
    }

    /**
     * false means the editor did not consume Back. A page launched through isFromFaLaunch then
     * closes every activity in its affinity; otherwise the default Back runs.
     */
    private void fragmentBackKeyPress(boolean result) {
        if (!result) {
            if (isFromFaLaunch()) {
                Log.info(TAG, "onBackPressed invoked finishAffinity.");
                finishAffinity();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.info(TAG, " onRequestPermissionsResult requestCode:" + requestCode);
        // Request codes come from the editors' permission requests. In case 15 the attendees list
        // is rebuilt from the result intent stored in onActivityResult.
        switch (requestCode) {
            case 2:
                // Granted: the editor queries again and will save on detach. Denied: the activity
                // finishes.
                if (isAuthorized(grantResults)) {
                    if (mEditFragment != null){
                        mEditFragment.startQuery();
                        mEditFragment.setSaveOnDetach(true);
                    }
                    CompatUtils.doSendUpdateNotification(getApplicationContext());
                } else {
                    Log.warning(TAG, " deny calendar permission.");
                    finish();
                }
                break;
            case 18:
                if (isAuthorized(grantResults) && mEditFragment != null) {
                    // The map view loads only if fine location is also held.
                    if (CompatUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        mEditFragment.getMapView();
                    }
                }
                break;
            case 6:
            case 10:
                if (isAuthorized(grantResults)) {
                    if (mEditFragment != null) {
                        mEditFragment.refreshAttends(false);
                    }
                }
                // setSaveOnDetach(true) runs whether or not permission was granted, here and in
                // the following cases.
                if (mEditFragment != null) {
                    mEditFragment.setSaveOnDetach(true);
                }
                break;
            case 15:
                if (isAuthorized(grantResults)) {
                    if (mEditFragment != null) {
                        mEditFragment.updateAttendeesList(mResultDataIntent);
                    }
                }
                if (mEditFragment != null) {
                    mEditFragment.setSaveOnDetach(true);
                }
                break;
            case 9:
                processContactMulPickAdd(grantResults);
                break;
            default:
                Log.info(TAG, "onRequestPermissionsResult : default case!");
        }
    }

    /**
     * Starts contact adding only when granted, but enables save on detach either way.
     */
    private void processContactMulPickAdd(int[] grantResults) {
        if (isAuthorized(grantResults)) {
            if (mEditFragment != null) {
                mEditFragment.startAddContactActivity();
            }
        }
        if (mEditFragment != null) {
            mEditFragment.setSaveOnDetach(true);
        }
    }

    /**
     * Only the first result is checked. Example: {GRANTED, DENIED} gives true; null or empty gives
     * false.
     */
    private boolean isAuthorized(int[] grantResults) {
        return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle skips the super call as well as storing the type.
        if (outState == null) {
            return;
        }
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it decides the tab only for new events.
        outState.putInt(BUNDLE_KEY_CURRENT_EVENT_TYPE, mCurrentEventType);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Adds the create or edit string so accessibility services announce which mode the page is
        // in.
        event.getText().add(mIsEditEvent ? mEditEventForCvaa : mNewEventForCvaa);
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Without keyboard support, key-up goes straight to the default handling.
        if (!HwUtils.isSupportKeyBoard(this)) {
            return super.onKeyUp(keyCode, event);
        }

        // Views are fetched lazily because they may not have existed when the fragments were
        // created.
        if (mEditEventView == null && mEditFragment != null) {
            mEditEventView = mEditFragment.getEditEventView();
        }

        if (mEditEventImportantView == null && mEditImportantFragment != null) {
            mEditEventImportantView = mEditImportantFragment.getEditEventImportantView();
        }
        // Only keys other than Escape and Back are forwarded to the normal editor view, with
        // action code 2, and only while the normal tab is active. Every path still ends in the default handling.
        if(keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_BACK) {
            if (mEditEventView != null && mCurrentEventType == EDIT_NORMAL_EVENT_TYPE) {
                mEditEventView.processKeyTouchEvent(2, keyCode, event);
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Views are fetched lazily here too, for the same reason as in onKeyUp.
        if (mEditEventView == null && mEditFragment != null) {
            mEditEventView = mEditFragment.getEditEventView();
        }

        if (mEditEventImportantView == null && mEditImportantFragment != null) {
            mEditEventImportantView = mEditImportantFragment.getEditEventImportantView();
        }

        // A key other than Back or Escape is consumed by the normal editor view when the normal tab
        // is active and that view exists, and the default handling is skipped. Back and Escape
        // always reach super, so Back handling keeps working.
        if (HwUtils.isSupportKeyBoard(this) && (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE)) {
            if (mEditEventView != null && mCurrentEventType == EDIT_NORMAL_EVENT_TYPE) {
                // The view's result becomes the return value, so the default key-down handling is
                // skipped.
                return mEditEventView.processKeyTouchEvent(1, keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One listener serves both toolbar icons and passes the clicked view's id on for dispatch.
     */
    private final View.OnClickListener mActionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionBarItemSelected(v.getId());
        }
    };
}
