/*
 * Shows the agenda of one calendar, chosen by id. The id is restored from saved state, or else
 * read from the launching intent. Through AgendaStrategy it limits the hosted agenda fragment's
 * query to that calendar, adds the id to delete intents and opens tapped events: normal events go
 * to the event detail screen, birthday events to the linked contact. A refresh receiver,
 * registered in initData and removed in onDestroy, re-queries the fragment, and the toolbar search
 * control forwards typed text to it. Birthday handling can pass through a one-time hint dialog and
 * a contacts permission request, with mBirthdayInfo carrying the pending event across those
 * asynchronous steps.
 */
package com.huawei.calendar.customaccount;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuItem;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController.EventInfo;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.agenda.AgendaContainerFragment;
import com.android.calendar.agenda.AgendaFragment;
import com.android.calendar.agenda.ISearchAgenda;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.archive.CalendarCurvedActivity;
import com.huawei.calendar.birthday.BirthdayUtils;
import com.huawei.calendar.birthday.contact.ContactDialogInterImpl;
import com.huawei.calendar.utils.ActionbarSearchControl;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;

import java.lang.ref.WeakReference;
import java.util.Optional;

public class AccountAgendaActivity extends CalendarCurvedActivity
        implements AgendaStrategy, ActionbarSearchControl.SearchImpl {

    private static final String TAG = "AccountAgendaActivity";

    private MenuItem mSearchItem;

    private ActionbarSearchControl mSearchControl;

    private Fragment mAgendaFragment;

    /**
     * Zero means unset: initData reads the intent only while this is still zero, and
     * getQuerySelection filters only when CustomUtils accepts the id.
     */
    private long mCalendarId;

    private String mCalendarDisplayName;

    /**
     * Non-null exactly while registered, so registration happens once and onDestroy unregisters at
     * most once.
     */
    private RefreshViewReceiver mRefreshReceiver;

    private ContactDialogInterImpl mContactDialogInterface;

    /**
     * Pending birthday event, stored before the hint dialog or the permission request. It is read
     * back in the dialog's positive click and in onRequestPermissionsResult.
     */
    private EventInfo mBirthdayInfo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Saved state takes precedence so a recreated activity keeps its calendar; the intent is
        // consulted only when no non-zero id was saved.
        if (savedInstanceState != null) {
            mCalendarId = BundleUtils.getLong(savedInstanceState, "calendar_id", 0L);
            mCalendarDisplayName = BundleUtils.getString(savedInstanceState, "calendar_displayName");
        }
        if (mCalendarId == 0L) {
            Intent intent = getIntent();
            if (intent != null) {
                mCalendarId = IntentUtils.getLongExtra(intent, "calendar_id", 0L);
                mCalendarDisplayName = IntentUtils.getStringExtra(intent, "calendar_displayName");
            }
        }
        registerRefreshBroadcast();
    }

    private void registerRefreshBroadcast() {
        if (mRefreshReceiver == null) {
            mRefreshReceiver = new RefreshViewReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.calendar.view.refresh");
            // Only senders holding the calendar access permission can trigger a refresh, and the
            // null handler delivers onReceive on the main thread.
            registerReceiver(mRefreshReceiver, intentFilter, "com.android.calendar.huawei.permission.CALENDAR_ACCESS",
                    null);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mSearchControl = new ActionbarSearchControl(this, this);
    }

    @Override
    public String getToolbarTitle() {
        return mCalendarDisplayName;
    }

    @Override
    public Fragment getFragment() {
        // Every call builds a new fragment and replaces mAgendaFragment, so refreshView and search
        // always reach the latest one; both variants open at the current time.
        if (CalendarApplication.isAgendaSupportColumn()) {
            mAgendaFragment = new AgendaContainerFragment(new CustTime().toMillis(false), false, false);
        } else {
            mAgendaFragment = new AgendaFragment(new CustTime().toMillis(false), false, false);
        }
        return mAgendaFragment;
    }

    private void refreshView() {
        // Only fragments implementing ISearchAgenda can re-query; any other fragment is left
        // unchanged and a warning is logged.
        if (mAgendaFragment instanceof ISearchAgenda) {
            ISearchAgenda fragment = (ISearchAgenda) mAgendaFragment;
            fragment.reQueryData();
        } else {
            Log.warning(TAG, "AgendaFragment is not instanceof ISearchAgenda");
        }
    }

    private void clickSearchButton() {
        // The control was created in initView with this activity as its SearchImpl, so search and
        // showSearchButtonOnActionbar are its hooks back into this screen.
        mSearchControl.onSearchButtonClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_agenda_toolbar_menu, menu);
        // Stored so showSearchButtonOnActionbar can toggle the item; before the menu exists, that
        // method does nothing.
        mSearchItem = menu.findItem(R.id.search_btn);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in initData.
        outState.putLong("calendar_id", mCalendarId);
        outState.putString("calendar_displayName", mCalendarDisplayName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.search_btn:
                Log.info(TAG, "onOptionsItemSelected search_btn");
                clickSearchButton();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves search mode; only a press outside search closes the screen.
        if (mSearchControl.isInSearch()) {
            mSearchControl.exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getQuerySelection(String selection) {
        String filterToSelection = selection;
        if (CustomUtils.isValidCalendarId(mCalendarId)) {
            // The visibility clause is removed so this calendar's events are listed even if the
            // calendar is hidden. For example, with id 7, "visible=1 AND deleted=0" becomes
            // "calendar_id=7 AND deleted=0".
            String filter = "visible=1 AND ";
            if (selection != null && selection.contains(filter)) {
                filterToSelection = selection.replace(filter, "");
                return "calendar_id=" + mCalendarId + " AND "
                        + filterToSelection;
            }
            // Without the visibility clause, the id condition is simply prefixed to the selection
            // as given.
            return "calendar_id=" + mCalendarId + " AND "
                    + filterToSelection;
        }
        // An id rejected by CustomUtils leaves the fragment's selection untouched.
        return filterToSelection;
    }

    @Override
    public void showEventInfo(EventInfo eventInfo) {
        // Ids of zero or less, or events missing a start or end time, are ignored with a log.
        if (eventInfo != null && eventInfo.getId() > 0) {
            if (eventInfo.getStartTime() == null || eventInfo.getEndTime() == null) {
                Log.info(TAG, "showEventInfo invalid startTime or endTime");
                return;
            }
            if (!eventInfo.isBirthday()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The detail screen receives the event URI plus this instance's start and end
                // millis and the attendee response.
                Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventInfo.getId());
                intent.setData(eventUri);
                intent.setClass(this, EventInfoActivity.class);
                intent.putExtra("EventInfoActivity", "EventInfoActivity");
                intent.putExtra("beginTime", eventInfo.getStartTime().toMillis(false));
                intent.putExtra("endTime", eventInfo.getEndTime().toMillis(false));
                intent.putExtra("attendeeStatus", eventInfo.getResponse());
                HwUtils.safeStartActivity(this, intent, TAG);
            } else {
                checkAndJumpContacts(eventInfo);
            }
        } else {
            Log.info(TAG, "showEventInfo eventInfo is null or invalid eventId");
        }
    }

    private void checkAndJumpContacts(EventInfo eventInfo) {
        // Birthday events open a contact, so without a contacts app the tap is ignored.
        if (!Utils.isContactsAppExist(this)) {
            //if no contacts app, do nothing
            return;
        }
        // The hint dialog is shown until the contact_has_shown preference is true; after that, a
        // tap goes straight to the permission check.
        boolean hasShown = SubscriptionUtils.getBoolean(this, "contact_has_shown", false);
        if (!hasShown) {
            if (mContactDialogInterface == null) {
                // The dialog is created once and reused. Its click reads mBirthdayInfo at click
                // time, which is why that field is set before each showContactDialog.
                mContactDialogInterface = new ContactDialogInterImpl(this,
                        getResources().getString(R.string.dialog_contact_permission_hint)) {
                    @Override
                    public boolean onPositiveClickListener() {
                        EventInfo current = AccountAgendaActivity.this.mBirthdayInfo;
                        if (AccountAgendaActivity.this.checkContactsPermission(current)) {
                            // Either way the click returns false. With the permission missing, the
                            // contact is opened later from onRequestPermissionsResult.
                            return false;
                        }
                        AccountAgendaActivity.this.goToContactsDetail(current);
                        return false;
                    }
                };
            }
            mBirthdayInfo = eventInfo;
            mContactDialogInterface.showContactDialog();
            return;
        }
        if (checkContactsPermission(eventInfo)) {
            return;
        }
        goToContactsDetail(eventInfo);
    }

    private boolean checkContactsPermission(EventInfo eventInfo) {
        // Returns true when the permission is missing and a request or dialog was raised, false
        // when it is granted and the caller may navigate.
        boolean result = CompatUtils.hasPermission(this, Manifest.permission.READ_CONTACTS);
        if (!result) {
            mBirthdayInfo = eventInfo;
            boolean isDefinedDialogShown = Utils.getSharedPreference(this,
                    "isShowContactPermisionDefinedDialog", false);
            // No rationale after an earlier request, as recorded by the preference flag, is
            // treated as a permanent denial, so the app's own permission dialog replaces the
            // system prompt.
            if (!CompatUtils.localShouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS) && isDefinedDialogShown) {
                Log.info(TAG, "checkContactsPermission contacts permission deny no ask again.");
                PermissionUtils.showContactPermissionDialog(getFragmentManager(), null);
            } else {
                // Request code 5 is matched in onRequestPermissionsResult; the flag marks that the
                // system prompt has been shown at least once.
                CompatUtils.getPermissionsBySystem(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, 5);
                Utils.setSharedPreference(this,
                        "isShowContactPermisionDefinedDialog", true);
            }
            return true;
        }
        return false;
    }

    private void goToContactsDetail(EventInfo eventInfo) {
        if (eventInfo == null) {
            return;
        }
        // The contact lookup runs on the thread pool and navigation is posted back to the UI
        // thread; -1 means no contact was found, so nothing opens.
        CalendarThreadPool.getInstance().execute(() -> {
            long contactId = BirthdayUtils.getContactsByEventId(getApplicationContext(), eventInfo.getId());
            if (contactId != -1) {
                runOnUiThread(() -> Utils.gotoContactsDetail(AccountAgendaActivity.this, contactId));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the contacts request, continuing with the event saved in mBirthdayInfo.
        if (requestCode == 5) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mBirthdayInfo != null) {
                    goToContactsDetail(mBirthdayInfo);
                }
            } else {
                Log.info(TAG, "onRequestPermissionsResult no contacts permission");
            }
        }
    }

    @Override
    public Intent setExtraToDeleteIntent(Intent intent) {
        if (intent != null) {
            // Adds this screen's calendar id to the delete intent.
            intent.putExtra("calendar_id", mCalendarId);
        }
        return intent;
    }

    @Override
    public void showSearchButtonOnActionbar(boolean show) {
        if (mSearchItem != null) {
            mSearchItem.setVisible(show);
        }
    }

    @Override
    public void search(String searchText) {
        if (mAgendaFragment instanceof ISearchAgenda) {
            ISearchAgenda iSearchAgenda = (ISearchAgenda) mAgendaFragment;
            iSearchAgenda.search(searchText);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after unregistering so a later registerRefreshBroadcast can
        // register again.
        if (mRefreshReceiver != null) {
            unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.account_agenda_activity;
    }

    @Override
    public int getFragmentContainId() {
        return R.id.main_frame;
    }

    private static class RefreshViewReceiver extends BroadcastReceiver {
        /**
         * Held weakly so the registered receiver does not keep the activity alive.
         */
        private WeakReference<AccountAgendaActivity> weakReference;

        private RefreshViewReceiver(AccountAgendaActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.warning(TAG, "intent is null");
                return;
            }
            AccountAgendaActivity activity = (AccountAgendaActivity) Optional.ofNullable(weakReference)
                    .map(reference -> reference.get()).orElse(null);
            // Ignores broadcasts that arrive after the activity was collected or started
            // finishing.
            if (activity == null || activity.isFinishing()) {
                Log.warning(TAG, "activity is finishing or null");
                return;
            }
            String action = intent.getAction();
            Log.info(TAG, "RefreshViewReceiver->action:" + action);
            // The filter admits only this action, so the other branch only logs.
            if ("com.android.calendar.view.refresh".equals(action)) {
                activity.refreshView();
            } else {
                Log.debug(TAG, "action == null");
            }
        }
    }
}
