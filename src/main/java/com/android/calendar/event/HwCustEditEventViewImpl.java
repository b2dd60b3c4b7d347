/*
 * Adds contact picking, optional guests and a guest-availability check to the event edit screen.
 * initCustView finds the views in the parent layout. When a system setting is 1, it also inserts
 * an availability row and binds a remote recipient-resolution service, which finalizeCustView
 * later unbinds. An add button starts a multi-pick contacts activity; its request code comes back
 * through onActivityResultCust, where the chosen contact URIs become one id query whose addresses
 * are appended to the matching field. Tapping the availability row gathers validated addresses
 * from both fields and asks the service for their status over a UTC time window; a ResultReceiver
 * sends the reply through resultHandler to an expandable-list dialog.
 */
package com.android.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.EmailAddressAdapter;
import com.android.calendar.R;
import com.android.calendar.RecipientAdapter;
import com.android.calendar.aidlclient.RecipientsExpandableListAdapter;
import com.android.calendar.chips.AccountSpecifier;
import com.android.calendar.chips.BaseRecipientAdapter;
import com.android.calendar.chips.ChipsUtil;
import com.android.calendar.chips.RecipientEditTextView;
import com.android.calendar.util.CustTime;
import com.android.common.Rfc822Validator;
import com.android.exchange.service.IResolveRecipientService;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HwCustEditEventViewImpl extends HwCustEditEventView implements View.OnClickListener {
    private static final String CONTACT_INTENT_EXTRA = "com.huawei.community.action.MULTIPLE_PICK";
    private static final String CONTACT_INTENT_TYPE = "vnd.android.cursor.dir/email_v2";
    /**
     * These request codes go to startActivityForResult and come back in onActivityResultCust,
     * where setEmailAddressFromContacts compares them to choose the required-guest field (50) or
     * the optional-guest field (51).
     */
    public static final int LAUNCH_CONTACT_FOR_GUESTS = 50;
    public static final int LAUNCH_CONTACT_FOR_OPTIONAL_GUESTS = 51;
    private static final String SERVICE_CLASS_NAME = "com.android.exchange.service.ResolveRecipientService";
    private static final String SERVICE_NAME = "com.android.exchange";
    private static final String SERVICE_RECEIVER = "receiver";
    /**
     * The literal 'Z' suffix is only correct because convertToUtc sets the formatter's time zone
     * to UTC before formatting.
     */
    private static final String UTC_Y_M_D_T_H_M_S_SSS_Z = "yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'";
    /**
     * Read once when the class loads, so a change to the property is not seen until the process
     * restarts; every optional-guest hook below is a no-op while this is false.
     */
    private static final boolean IS_SUPPORT_OPTIONAL_GUEST = SystemPropertiesEx.getBoolean("ro.config.enable_optnl_gst", false);
    private static final String TAG = "HwCustEditEventViewImpl";
    private View addGuest;
    private View addOptional;
    private EditEventFragment editFragment;
    private Activity mActivity;
    private MultiAutoCompleteTextView mAttendeesList;
    private View mGuestsAvailableView = null;
    private IResolveRecipientService mService = null;
    private ResolveRecipientConnection mResolveRecipientConnection = null;
    /**
     * mRecipients holds the required guests first and the optional guests after them, and
     * mGuestsCounts is the index where the optional part begins; saveRequestStatus splits the
     * status rows at that index.
     */
    private String[] mRecipients = null;
    private int mGuestsCounts = 0;
    private ExpandableListView mRecipientStatusListview = null;
    private RecipientsExpandableListAdapter mRecipientsExpandableListAdapter = null;
    private AlertDialog mRecipientsStatusDialog = null;
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    private View mRecipientStatusView = null;
    /**
     * mGroupList holds the dialog's group headers, and mChildrenMap maps each header text to its
     * rows. Being a LinkedHashMap, it keeps the required-guest group ahead of the optional one.
     */
    private List<String> mGroupList = new ArrayList();
    private List<Map<String, String>> mGuestsList = new ArrayList();
    private List<Map<String, String>> mOptionalGuestsList = new ArrayList();
    private Map<String, List<Map<String, String>>> mChildrenMap = new LinkedHashMap();
    private MultiAutoCompleteTextView mOptionalAttendeesList;
    private AccountSpecifier mOptionalAddressAdapter;
    private View mOptionalAttendeesGroup;
    private EditEventView mView;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs this object. Only
     * message 0, sent by RecipientStatusReceiver after the status has been stored, opens the
     * dialog.
     */
    private Handler resultHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                HwCustEditEventViewImpl.this.showRecipientsStatusDialog();
            }
        }
    };

    @Override
    public void initCustView(Activity activity, View parent) {
        // Without both arguments nothing is wired, so every later click, service and dialog path
        // stays inactive for this instance.
        if (activity == null || parent == null) {
            Log.e(TAG, "activity = " + activity + ", view = " + parent);
            return;
        }
        if (IS_SUPPORT_OPTIONAL_GUEST) {
            this.mOptionalAttendeesGroup = parent.findViewById(R.id.add_optionalattendees_row);
        }
        // This must run first because it sets mActivity, which initService reads when
        // inflateCheckRecipientsView binds the service a few lines below.
        initEditEventFragment(activity);
        // Both fields must be looked up before inflateAddRecipientsButton, which reads and narrows
        // their layout params.
        this.mAttendeesList = (MultiAutoCompleteTextView) parent.findViewById(R.id.attendees);
        this.mOptionalAttendeesList = (MultiAutoCompleteTextView) parent.findViewById(R.id.optionalattendees);
        inflateAddRecipientsButton(activity, parent);
        // The buttons are looked up only after inflateAddRecipientsButton, so a button it has just
        // inflated into the row can be found. A view that is missing stays null and is skipped by
        // setOnClickListener.
        this.addGuest = parent.findViewById(R.id.addGuest);
        this.addOptional = parent.findViewById(R.id.addOptional);
        // The availability feature runs only when the setting is exactly 1. The default of 0
        // leaves the row uninflated, the service unbound and mGuestsAvailableView null.
        if (1 == SettingsEx.Systemex.getInt(activity.getContentResolver(), "hw_show_recipient_status", 0)) {
            inflateCheckRecipientsView(activity, parent);
            this.mGuestsAvailableView = parent.findViewById(R.id.guests_availability_row);
        }
        setOnClickListener();
    }

    protected void inflateAddRecipientsButton(Activity activity, View parent) {
        if (activity != null && parent != null) {
            // Any exception here, such as a missing dimension, a missing row, or a field that is
            // null, is only logged. Widths applied before the failure stay in place.
            try {
                int width = activity.getResources().getDimensionPixelSize(R.dimen.edit_event_add_recipients_width);
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Both attendee fields get the same fixed pixel width, which leaves room in the
                // row for the add button.
                ViewGroup.LayoutParams param = this.mAttendeesList.getLayoutParams();
                param.width = width;
                this.mAttendeesList.setLayoutParams(param);
                if (IS_SUPPORT_OPTIONAL_GUEST) {
                    RelativeLayout row = (RelativeLayout) parent.findViewById(R.id.add_optional_attendees_row);
                    ViewGroup.LayoutParams optionalParam = this.mOptionalAttendeesList.getLayoutParams();
                    optionalParam.width = width;
                    this.mOptionalAttendeesList.setLayoutParams(optionalParam);
                    // The button is inflated with attachToRoot false and then added explicitly, so
                    // the row's LayoutParams are used without attaching it twice.
                    row.addView(inflater.inflate(R.layout.cust_addoptional_button, row, false));
                }
            } catch (Exception e) {
                Log.e(TAG, "inflate need resources not found");
            }
        }
    }

    protected void initEditEventFragment(Activity activity) {
        this.mActivity = activity;
        // If the main_frame fragment is not an EditEventFragment, editFragment keeps whatever
        // value it had before, which may be null.
        Fragment fragment = this.mActivity.getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment instanceof EditEventFragment) {
            this.editFragment = (EditEventFragment) fragment;
        }
    }

    @Override
    public void onActivityResultCust(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity != null) {
            // The fragment is looked up again here because this path can run without initCustView
            // having found it.
            if (this.editFragment == null) {
                initEditEventFragment(activity);
            }
            // The field references fall back to the fragment's view when initCustView did not set
            // them.
            if (resultCode == Activity.RESULT_OK && this.editFragment != null) {
                // mView is refreshed from the fragment on every successful result; cancelled
                // results and unknown request codes leave the fields untouched.
                this.mView = this.editFragment.mView;
                if (this.mAttendeesList == null) {
                    this.mAttendeesList = this.mView.mAttendeesList;
                }
                if (this.mOptionalAttendeesList == null) {
                    this.mOptionalAttendeesList = this.mView.mOptionalAttendeesList;
                }
                setEmailAddressFromContacts(requestCode, data);
            }
        }
    }

    protected void setOnClickListener() {
        View view = this.addGuest;
        if (view != null) {
            view.setOnClickListener(this);
        }
        View view2 = this.addOptional;
        if (view2 != null) {
            view2.setOnClickListener(this);
        }
        if (this.mGuestsAvailableView != null) {
            this.mGuestsAvailableView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so only the three views registered in setOnClickListener lead
        // anywhere; any other id falls through to the default branch.
        switch (v.getId()) {
            case R.id.addGuest:
                // The request code returns in onActivityResultCust and picks the field to fill.
                onAddRecipientFromContacts(LAUNCH_CONTACT_FOR_GUESTS);
                return;
            case R.id.addOptional:
                onAddRecipientFromContacts(LAUNCH_CONTACT_FOR_OPTIONAL_GUESTS);
                return;
            case R.id.guests_availability_row:
                // This starts the availability request; the dialog appears later, once the service
                // reports back through RecipientStatusReceiver.
                invokeService();
                return;
            default:
                return;
        }
    }

    protected void onAddRecipientFromContacts(int type) {
        Intent intent = new Intent();
        // A PICK action with the email directory type plus the multiple-pick extra asks the
        // contacts picker to return several email data URIs at once.
        intent.setAction("android.intent.action.PICK");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType(CONTACT_INTENT_TYPE);
        intent.putExtra(CONTACT_INTENT_EXTRA, true);
        if (this.editFragment != null) {
            // The fragment's flag is cleared before the picker starts, while the edit screen is
            // still in front.
            this.editFragment.mSaveOnDetach = false;
        }
        try {
            // If no activity can handle the intent, the exception is logged and the tap has no
            // visible effect.
            this.mActivity.startActivityForResult(intent, type);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Email address not found!");
            Log.e(TAG, "e.getMessage(): ");
        }
    }

    /**
     * Request codes other than the two launch codes are ignored. A field that is still null also
     * makes this a no-op.
     */
    protected void setEmailAddressFromContacts(int result, Intent data) {
        if (result == LAUNCH_CONTACT_FOR_GUESTS) {
            if (this.mAttendeesList != null) {
                String[] emailAddresses = getEmailAddressFromContacts(data);
                addAddresses(this.mAttendeesList, emailAddresses);
                // Focus moves to the field that was just filled, so the appended addresses are
                // shown to the user.
                this.mAttendeesList.setFocusable(true);
                this.mAttendeesList.requestFocus();
            }
        } else if (result == LAUNCH_CONTACT_FOR_OPTIONAL_GUESTS && this.mOptionalAttendeesList != null) {
            String[] emailAddresses = getEmailAddressFromContacts(data);
            addAddresses(this.mOptionalAttendeesList, emailAddresses);
            this.mOptionalAttendeesList.setFocusable(true);
            this.mOptionalAttendeesList.requestFocus();
        }
    }

    /**
     * Resolves the picker result to display strings. It reads the URI list extra, falls back to
     * the single data URI, drops nulls, and builds one _id IN query under the first URI's base
     * path. Any empty step returns an empty array, never null.
     */
    private String[] getEmailAddressFromContacts(Intent data) {
        ArrayList<Uri> uriList = null;
        try {
            // Unparcelling the extra can throw this; the catch leaves uriList null, so the
            // single-URI fallback below is used.
            uriList = data.getParcelableArrayListExtra("SelItemData_KeyValue");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "uriList ArrayIndexOutOfBoundsException");
        }
        if (uriList == null) {
            uriList = new ArrayList<>();
            uriList.add(data.getData());
        }
        // remove(Object) drops only one match per call, so it loops until every null entry is
        // gone, including a null from getData().
        while (uriList.contains(null)) {
            uriList.remove((Object) null);
        }
        if (uriList.size() == 0) {
            return new String[0];
        }
        // The base path comes from the first URI alone. getIdsFromUriList skips any later URI
        // whose string does not contain that path.
        String path = getUriWithoutId(uriList.get(0));
        String queryIds = getIdsFromUriList(path, uriList);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(queryIds)) {
            return new String[0];
        }
        return collectContactsAddresses(Uri.parse(path), queryIds);
    }

    public static String getUriWithoutId(Uri originUri) {
        if (originUri == null) {
            return null;
        }
        String uri = originUri.toString();
        String idString = getValidateIdFromUri(originUri);
        if (TextUtils.isEmpty(idString)) {
            return originUri.toString();
        }
        int index = uri.lastIndexOf("/" + idString);
        if (index != -1) {
            return uri.substring(0, index);
        }
        return originUri.toString();
    }

    /**
     * Returns the last path segment only when Long.parseLong accepts it; otherwise it returns
     * null. A null segment also makes parseLong throw NumberFormatException, so it returns null as
     * well.
     */
    private static String getValidateIdFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String idString = uri.getLastPathSegment();
        try {
            Long.parseLong(idString);
            return idString;
        } catch (NumberFormatException e) {
            Log.e(TAG, "getValidateIdFromUri catches a NumberFormatException");
            return null;
        } catch (RuntimeException e2) {
            Log.e(TAG, "getValidateIdFromUri catches a RuntimeException");
            return null;
        }
    }

    public static String getIdsFromUriList(String path, ArrayList<Uri> uriList) {
        if (path == null || uriList == null || uriList.size() == 0) {
            return null;
        }
        // Only the first null is removed here; callers that may pass several nulls have to strip
        // them beforehand, as getEmailAddressFromContacts does.
        uriList.remove((Object) null);
        if (uriList.size() == 0) {
            return null;
        }
        StringBuilder queryIds = new StringBuilder("(");
        boolean hasId = false;
        int iSize = uriList.size();
        for (int i = 0; i < iSize; i++) {
            Uri uri = uriList.get(i);
            // The match is a substring test on the whole URI string, not a comparison of path
            // prefixes.
            if (!uri.toString().contains(path)) {
                Log.e(TAG, "getPathWithoutId->has different path ");
                continue;
            }
            String id = getValidateIdFromUri(uri);
            if (!TextUtils.isEmpty(id)) {
                queryIds.append(id).append(",");
                hasId = true;
            }
        }
        if (!hasId) {
            return null;
        }
        // This drops the trailing comma. hasId guarantees that at least one id and comma follow
        // the opening parenthesis.
        queryIds.deleteCharAt(queryIds.length() - 1);
        queryIds.append(")");
        return queryIds.toString();
    }

    private String[] collectContactsAddresses(Uri uri, String ids) {
        List<String> emails = new ArrayList<>();
        Cursor recipientsCursor = null;
        try {
            // Column 0 (data1) is read as the email and column 1 as the display name. ids is
            // joined straight into the selection, for example "_id in (3,17)".
            recipientsCursor = this.mActivity.getContentResolver().query(uri, new String[]{"data1", "display_name"}, "_id in " + ids, null, null);
            if (recipientsCursor == null || recipientsCursor.getCount() == 0) {
                return new String[0];
            }
            recipientsCursor.moveToFirst();
            while (!recipientsCursor.isAfterLast()) {
                String email = recipientsCursor.getString(0);
                String name = recipientsCursor.getString(1);
                // A name containing a comma or semicolon is wrapped in quotes so the tokenizer
                // does not split it: the name Smith, Ann with a@b becomes "Smith, Ann"<a@b>. A
                // null name yields the bare address.
                if (!(name == null || (!name.contains(",") && !name.contains(";")))) {
                    name = "\"" + name + "\"";
                }
                emails.add(name == null ? email : name + "<" + email + ">");
                recipientsCursor.moveToNext();
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "getEmailAddressFromContacts->ex:", ex);
            return new String[0];
        } finally {
            if (recipientsCursor != null) {
                recipientsCursor.close();
            }
        }
        return (String[]) emails.toArray(new String[emails.size()]);
    }

    /**
     * With more than 50 addresses, one bulk append is tried first. If it fails, or there are 50 or
     * fewer, each address is appended separately, so the text ends up the same either way.
     */
    private static void addAddresses(MultiAutoCompleteTextView to, String[] addresses) {
        if (addresses != null) {
            if (addresses.length > 50) {
                StringBuilder addressBuffer = new StringBuilder();
                for (String address : addresses) {
                    addressBuffer.append(address).append(", ");
                }
                if (appendAddresses(to, addressBuffer.toString())) {
                    return;
                }
            }
            for (String address : addresses) {
                addAddress(to, address);
            }
        }
    }

    private static boolean appendAddresses(MultiAutoCompleteTextView view, CharSequence addresses) {
        try {
            // The method is looked up by name through reflection. A view that is not a
            // RecipientEditTextView throws ClassCastException, which the catch turns into false so
            // the caller falls back to per-address appends.
            RecipientEditTextView.class.getMethod("appendAddresses", CharSequence.class).invoke((RecipientEditTextView) view, addresses);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "appendAdd occur Exception");
            return false;
        }
    }

    private static void addAddress(MultiAutoCompleteTextView to, String address) {
        StringBuilder builder = new StringBuilder();
        // Each address ends with ", " so the field's tokenizer sees it as a finished token before
        // the next one is appended.
        builder.append(address).append(", ");
        to.append(builder.toString());
    }

    @Override
    public void checkTimeValid(Activity activity, CustTime startTime, CustTime endTime, boolean allday) {
        // The activity is stored first because both isShowDialog and showAlert read mActivity
        // rather than taking it as an argument.
        this.mActivity = activity;
        if (isShowDialog(startTime, endTime, allday)) {
            showAlert(R.string.endtime_before_starttime_dialog, android.R.string.ok);
        }
    }

    private boolean isShowDialog(CustTime startTime, CustTime endTime, boolean allday) {
        if (this.mActivity == null || startTime == null || endTime == null) {
            Log.e(TAG, "get flag error, this.mActivity == " + this.mActivity + " :: startTime == " + startTime + " :: endTime == " + endTime);
            return false;
        }
        // The dialog is shown only when the setting is exactly 1 and endTime.before(startTime) is
        // true. A null activity or time logs and returns false.
        if (1 != SettingsEx.Systemex.getInt(this.mActivity.getContentResolver(), "hw_show_dialog_set_time", 0) || !endTime.before(startTime)) {
            return false;
        }
        return true;
    }

    @Override
    public void checkTimeValid(Activity activity, Time startTime, Time endTime, boolean allday) {
        this.mActivity = activity;
        if (isShowDialog(startTime, endTime, allday)) {
            showAlert(R.string.endtime_before_starttime_dialog, android.R.string.ok);
        }
    }

    private void showAlert(int messageId, int positiveButtonTextID) {
        if (this.mActivity == null) {
            Log.e(TAG, "show Alert error, this.mActivity == null");
        } else {
            // A null click listener still closes the dialog, because AlertDialog dismisses itself
            // after a button press.
            new AlertDialog.Builder(this.mActivity).setMessage(messageId).setPositiveButton(positiveButtonTextID, (DialogInterface.OnClickListener) null).create().show();
        }
    }

    private boolean isShowDialog(Time startTime, Time endTime, boolean allday) {
        if (this.mActivity == null || startTime == null || endTime == null) {
            Log.e(TAG, "get flag error, this.mActivity == " + this.mActivity + " :: startTime == " + startTime + " :: endTime == " + endTime);
            return false;
        }
        // Time.before is strict, so equal start and end times do not show the alert.
        if (1 != SettingsEx.Systemex.getInt(this.mActivity.getContentResolver(), "hw_show_dialog_set_time", 0) || !endTime.before(startTime)) {
            return false;
        }
        return true;
    }

    /**
     * The status view is inserted just after the last attendee row's container. If that container
     * is not a child of the layout, indexOfChild returns -1 and the view goes in at index 0.
     */
    protected void inflateCheckRecipientsView(Activity activity, View parent) {
        if (activity != null && parent != null) {
            View recipientStatusView = View.inflate(activity, R.layout.check_recipients_status, null);
            if (IS_SUPPORT_OPTIONAL_GUEST) {
                LinearLayout recipientLayout = (LinearLayout) parent.findViewById(R.id.add_optionalattendees_row);
                recipientLayout.addView(recipientStatusView, recipientLayout.indexOfChild(parent.findViewById(R.id.add_optional_attendees_row)) + 1);
            } else {
                LinearLayout recipientLayout = (LinearLayout) parent.findViewById(R.id.add_attendees_row);
                recipientLayout.addView(recipientStatusView, recipientLayout.indexOfChild(parent.findViewById(R.id.add_attendees_container)) + 1);
            }
            // Binding is started only on this path, so when the setting is off
            // mResolveRecipientConnection stays null and releaseService just logs.
            initService();
        }
    }

    /**
     * mService stays null until onServiceConnected runs, and until then a tap on the availability
     * row only logs.
     */
    private void initService() {
        // The same connection instance must be passed to unbindService later, so it is kept in a
        // field.
        this.mResolveRecipientConnection = new ResolveRecipientConnection();
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName(SERVICE_NAME, SERVICE_CLASS_NAME);
        // The service is addressed by an explicit package and class, with the class name also used
        // as the action string.
        serviceIntent.setAction(SERVICE_CLASS_NAME);
        // The receiver is given resultHandler, so onReceiveResult runs on that handler's thread
        // and showing the dialog is posted through resultHandler.
        serviceIntent.putExtra(SERVICE_RECEIVER, getReceiver(new RecipientStatusReceiver(this.resultHandler)));
        Activity activity = this.mActivity;
        if (activity == null) {
            Log.e(TAG, "mActivity = null");
        } else {
            // BIND_AUTO_CREATE starts the service if it is not already running. mService is filled
            // in asynchronously by ResolveRecipientConnection.
            activity.bindService(serviceIntent, this.mResolveRecipientConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The binding is released whether or not onServiceConnected has set mService. It logs only when
     * mActivity or the connection is null.
     */
    private void releaseService() {
        Activity activity = this.mActivity;
        if (activity != null) {
            ResolveRecipientConnection resolveRecipientConnection = this.mResolveRecipientConnection;
            if (resolveRecipientConnection != null) {
                activity.unbindService(resolveRecipientConnection);
                this.mResolveRecipientConnection = null;
                this.mService = null;
                return;
            }
        }
        Log.e(TAG, "releaseService, mActivity = " + this.mActivity + ", mResolveRecipientConnection = " + this.mResolveRecipientConnection);
    }

    // Round-trips the receiver through a Parcel so that only a plain ResultReceiver proxy is handed to the service.
    private ResultReceiver getReceiver(ResultReceiver resultReceiver) {
        Parcel parcel = Parcel.obtain();
        resultReceiver.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 after writing so that createFromParcel reads from
        // the start; the parcel is then recycled.
        parcel.setDataPosition(0);
        ResultReceiver newReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return newReceiver;
    }

    /**
     * The order here is collect recipients, check the service, show the progress dialog, then call
     * the service. No recipients gives a toast, and a missing service or view only logs, so no
     * progress dialog is left open in those cases.
     */
    private void invokeService() {
        if (this.mActivity == null) {
            Log.e(TAG, "invokeService, mActivity = null");
            return;
        }
        initEditEventView();
        String[] recipients = getAvailableRecipients();
        if (recipients.length == 0) {
            showToast(R.string.check_status_remind);
        } else if (this.mService == null || this.mView == null) {
            Log.e(TAG, "invokeService, mService = null or mView = null");
        } else {
            showProgressDialog();
            try {
                // If the model has no owner account, the text on the calendar selector button is
                // sent as the account instead.
                String account = this.mView.getModel().mOwnerAccount;
                if (account == null) {
                    account = this.mView.mCalendarsButton.getText().toString();
                }
                Time startTime = this.mView.getStartTime();
                Time endTime = this.mView.getEndTime();
                String startTimeString = convertToUtc(startTime);
                String endTimeString = convertToUtc(endTime);
                // The call returns no status itself. The answer arrives later through the
                // ResultReceiver that was put into the bind intent.
                this.mService.getRecipientStatus(account, recipients, startTimeString, endTimeString);
            } catch (RemoteException e) {
                Log.e(TAG, "getRecipientStatus RemoteException");
            }
        }
    }

    private String convertToUtc(Time time) {
        // toMillis(true) ignores the Time's daylight-saving flag when converting, and the instant
        // is then written in UTC with millisecond precision.
        long millis = time.toMillis(true);
        SimpleDateFormat sdf = new SimpleDateFormat(UTC_Y_M_D_T_H_M_S_SSS_Z);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(millis));
    }

    /**
     * mView is filled lazily and looked up only while null. If the fragment is missing, it stays
     * null and callers return early.
     */
    private void initEditEventView() {
        if (this.mView == null) {
            if (this.editFragment == null) {
                initEditEventFragment(this.mActivity);
            }
            EditEventFragment editEventFragment = this.editFragment;
            if (editEventFragment != null) {
                this.mView = editEventFragment.mView;
            }
        }
    }

    /**
     * The typed text in both fields is parsed into the model again, invalid addresses are dropped,
     * and the map keys are flattened into mRecipients with the required guests first. Any missing
     * view, validator, model or map gives an empty array.
     */
    private String[] getAvailableRecipients() {
        initEditEventView();
        EditEventView editEventView = this.mView;
        if (editEventView == null || this.mAttendeesList == null || this.mOptionalAttendeesList == null) {
            Log.e(TAG, "getAvailableRecipients, mView = null or mAttendeesList = " + this.mAttendeesList + ", mOptionalAttendeesList = " + this.mOptionalAttendeesList);
            return new String[0];
        }
        Rfc822Validator validator = editEventView.getEmailValidator();
        CalendarEventModel model = this.mView.getModel();
        if (validator == null || model == null) {
            Log.e(TAG, "getAvailableRecipients, emailValidator = null or model = null");
            return new String[0];
        }
        LinkedHashMap<String, CalendarEventModel.Attendee> attendeesList = model.mAttendeesList;
        LinkedHashMap<String, CalendarEventModel.Attendee> optionalAttendeesList = model.mOptionalAttendeesList;
        if (attendeesList == null || optionalAttendeesList == null) {
            Log.e(TAG, "getAvailableRecipients, attendeesList = " + attendeesList + ", optionalAttendeesList = " + optionalAttendeesList);
            return new String[0];
        }
        // Invalid-entry removal is on only while the two fields are validated and re-parsed, and
        // is switched off again so other users of the validator are unaffected.
        validator.setRemoveInvalid(true);
        this.mAttendeesList.performValidation();
        // Each map is cleared before being re-parsed, so addresses deleted from a field since the
        // last parse do not stay in the model.
        attendeesList.clear();
        model.addAttendees(this.mAttendeesList.getText().toString(), validator);
        this.mOptionalAttendeesList.performValidation();
        optionalAttendeesList.clear();
        model.addOptionalAttendees(this.mOptionalAttendeesList.getText().toString(), validator);
        validator.setRemoveInvalid(false);
        // With two required guests and one optional guest, mGuestsCounts is 2 and mRecipients has
        // length 3: indices 0 and 1 are required and index 2 is optional.
        this.mGuestsCounts = attendeesList.size();
        this.mRecipients = new String[(this.mGuestsCounts + optionalAttendeesList.size())];
        int i = 0;
        // keySet follows the LinkedHashMap's insertion order, and an address typed twice in one
        // field is a single key, so it appears only once.
        for (String addr : attendeesList.keySet()) {
            this.mRecipients[i] = addr;
            i++;
        }
        for (String addr : optionalAttendeesList.keySet()) {
            this.mRecipients[i] = addr;
            i++;
        }
        return this.mRecipients;
    }

    /**
     * Rebuilds the dialog data from the service's address-to-status map. A null or empty map shows
     * a failure toast and leaves the previous rows unchanged.
     */
    private void saveRequestStatus(HashMap<String, String> status) {
        if (status == null || status.size() == 0) {
            showToast(R.string.loading_failed);
            return;
        }
        if (this.mGroupList == null) {
            this.mGroupList = new ArrayList();
        }
        if (this.mGuestsList == null) {
            this.mGuestsList = new ArrayList();
        }
        if (this.mOptionalGuestsList == null) {
            this.mOptionalGuestsList = new ArrayList();
        }
        this.mGroupList.clear();
        this.mGuestsList.clear();
        this.mOptionalGuestsList.clear();
        String hint_guests = "";
        String hint_optional_guests = "";
        // The group headers come from the fields' hints. If a field is missing, string resources
        // are used instead.
        if (this.mAttendeesList == null || this.mOptionalAttendeesList == null) {
            Activity activity = this.mActivity;
            if (activity == null) {
                Log.e(TAG, "saveRequestStatus, mActivity = null");
                return;
            } else {
                hint_guests = activity.getResources().getString(R.string.hint_attendees);
                hint_optional_guests = this.mActivity.getResources().getString(R.string.optionalattendees_label);
            }
        } else {
            hint_guests = this.mAttendeesList.getHint().toString();
            hint_optional_guests = this.mOptionalAttendeesList.getHint().toString();
        }
        this.mGroupList.add(hint_guests);
        // The optional-guest header appears only when the feature is on, but both header keys are
        // still put into mChildrenMap below.
        if (IS_SUPPORT_OPTIONAL_GUEST) {
            this.mGroupList.add(hint_optional_guests);
        }
        String[] recipients = this.mRecipients;
        int counts = recipients == null ? 0 : recipients.length;
        for (int i = 0; i < counts; i++) {
            Map<String, String> map = new HashMap<>();
            // Rows are split at mGuestsCounts. An address the service did not report gets a null
            // status value.
            if (i < this.mGuestsCounts) {
                map.put("address", this.mRecipients[i]);
                map.put("status", status.get(this.mRecipients[i]));
                this.mGuestsList.add(map);
            } else {
                map.put("address", this.mRecipients[i]);
                map.put("status", status.get(this.mRecipients[i]));
                this.mOptionalGuestsList.add(map);
            }
        }
        this.mChildrenMap.put(hint_guests, this.mGuestsList);
        this.mChildrenMap.put(hint_optional_guests, this.mOptionalGuestsList);
        // The adapter is created once and holds these same list and map objects. Later calls
        // refill them in place, and showRecipientsStatusDialog calls notifyDataSetChanged to show
        // the new rows.
        if (this.mRecipientsExpandableListAdapter == null) {
            this.mRecipientsExpandableListAdapter = new RecipientsExpandableListAdapter(this.mGroupList, this.mChildrenMap, this.mActivity);
        }
    }

    private void showRecipientsStatusDialog() {
        Activity activity = this.mActivity;
        if (activity == null || this.mRecipientsExpandableListAdapter == null) {
            Log.e(TAG, "showRecipientsStatusDialog, mActivity = " + this.mActivity + "mRecipientsExpandableListAdapter = " + this.mRecipientsExpandableListAdapter);
            return;
        }
        // The content view, list and dialog are each created once and reused on later checks.
        if (this.mRecipientStatusView == null) {
            this.mRecipientStatusView = View.inflate(activity, R.layout.recipients_status_dialog, null);
        }
        if (this.mRecipientStatusListview == null) {
            this.mRecipientStatusListview = (ExpandableListView) this.mRecipientStatusView.findViewById(R.id.recipients_status_dialog_list);
            this.mRecipientStatusListview.setGroupIndicator(null);
            this.mRecipientStatusListview.setAdapter(this.mRecipientsExpandableListAdapter);
            // Right after setAdapter every group is collapsed, so getCount equals the number of
            // groups and each group is expanded once.
            int groupCount = this.mRecipientStatusListview.getCount();
            for (int i = 0; i < groupCount; i++) {
                this.mRecipientStatusListview.expandGroup(i);
            }
        } else {
            // On later calls the list already exists, so the refilled data only needs a refresh;
            // expanded groups stay as they were.
            this.mRecipientsExpandableListAdapter.notifyDataSetChanged();
        }
        if (this.mRecipientsStatusDialog == null) {
            this.mRecipientsStatusDialog = new AlertDialog.Builder(this.mActivity).setView(this.mRecipientStatusView).setTitle(R.string.guests_availability_title).setPositiveButton(android.R.string.ok, new DialogOnClickListener()).create();
        }
        this.mRecipientsStatusDialog.show();
    }

    private void showProgressDialog() {
        if (this.mActivity == null) {
            Log.e(TAG, "showProgressDialog, mActivity = null");
            return;
        }
        // A single progress dialog is created lazily and reused; dismissProgressDialog hides it
        // only while it is showing.
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(this.mActivity);
            this.mProgressDialog.setMessage(this.mActivity.getString(R.string.loading));
        }
        this.mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        ProgressDialog progressDialog = this.mProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

    private void showToast(int resId) {
        Toast toast = this.mToast;
        if (toast != null) {
            toast.cancel();
        }
        // The previous toast is cancelled first so repeated messages do not queue up.
        this.mToast = Toast.makeText(this.mActivity, resId, Toast.LENGTH_SHORT);
        this.mToast.show();
    }

    @Override
    public void finalizeCustView() {
        // Unbinds the recipient service when the custom view is torn down, if it was bound.
        releaseService();
    }

    @Override
    public void custFillModelFromUiForOptionalGuest(Rfc822Validator validator, MultiAutoCompleteTextView optionalAttendees,
            CalendarEventModel model) {
        // Same sequence as getAvailableRecipients: remove invalid entries while validating, clear
        // the optional map, re-parse the field, then switch removal off.
        if (IS_SUPPORT_OPTIONAL_GUEST && validator != null && optionalAttendees != null && model != null) {
            validator.setRemoveInvalid(true);
            optionalAttendees.performValidation();
            model.mOptionalAttendeesList.clear();
            model.addOptionalAttendees(optionalAttendees.getText().toString(), validator);
            validator.setRemoveInvalid(false);
        }
    }

    @Override
    public void custAddAttendeesList(ArrayList<View> views, MultiAutoCompleteTextView optionalAttendees) {
        if (IS_SUPPORT_OPTIONAL_GUEST && views != null && optionalAttendees != null) {
            // Adds the optional-guest field to the caller's list only when the feature is on.
            views.add(optionalAttendees);
        }
    }

    @Override
    public void initMultiAutoCompleteOptionalTextView(Activity activity, RecipientEditTextView optionalAttendees,
            Rfc822Validator validator, InputFilter[] filters) {
        if (IS_SUPPORT_OPTIONAL_GUEST && optionalAttendees != null && activity != null && validator != null && filters != null) {
            // With chips support, a RecipientAdapter is used; otherwise an EmailAddressAdapter.
            // Both are stored as AccountSpecifier so custCloseOptionalAddressAdapter can find the
            // adapter later.
            if (ChipsUtil.supportsChipsUi()) {
                this.mOptionalAddressAdapter = new RecipientAdapter(activity);
                optionalAttendees.setAdapter((BaseRecipientAdapter) this.mOptionalAddressAdapter);
                optionalAttendees.setOnFocusListShrinkRecipients(false);
            } else {
                this.mOptionalAddressAdapter = new EmailAddressAdapter(activity);
                optionalAttendees.setAdapter((EmailAddressAdapter) this.mOptionalAddressAdapter);
            }
            optionalAttendees.setTokenizer(new Rfc822Tokenizer());
            optionalAttendees.setValidator(validator);
            optionalAttendees.setFilters(filters);
        }
    }

    @Override
    public void custCloseOptionalAddressAdapter() {
        if (IS_SUPPORT_OPTIONAL_GUEST) {
            AccountSpecifier adapter = this.mOptionalAddressAdapter;
            // Only an EmailAddressAdapter is closed and cleared; a RecipientAdapter stays in the
            // field.
            if (adapter != null && adapter instanceof EmailAddressAdapter) {
                ((EmailAddressAdapter) adapter).close();
                this.mOptionalAddressAdapter = null;
            }
        }
    }

    @Override
    public void custChangeOptionalAttendeeVisibility(int visibility) {
        if (IS_SUPPORT_OPTIONAL_GUEST) {
            View group = this.mOptionalAttendeesGroup;
            if (group != null) {
                group.setVisibility(visibility);
            }
        }
    }

    @Override
    public void updateOptionalAttendees(HashMap<String, CalendarEventModel.Attendee> attendees) {
        if (IS_SUPPORT_OPTIONAL_GUEST && attendees != null && !attendees.isEmpty()) {
            // The field is cleared and refilled with one ", "-terminated address per non-null
            // attendee. A null or empty map leaves the existing text unchanged.
            this.mOptionalAttendeesList.setText(null);
            for (CalendarEventModel.Attendee attendee : attendees.values()) {
                if (attendee != null) {
                    addAddress(this.mOptionalAttendeesList, attendee.getEmail());
                }
            }
        }
    }

    private static class DialogOnClickListener implements DialogInterface.OnClickListener {
        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int which) {
            // Dismissing is all the OK button does; the dialog object is kept in
            // mRecipientsStatusDialog and shown again on the next check.
            dialog.dismiss();
        }
    }

    private class RecipientStatusReceiver extends ResultReceiver {
        private static final String RECIPIENT_STATUS = "status";

        public RecipientStatusReceiver(Handler handler) {
            super(handler);
        }

        @Override // android.os.ResultReceiver
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            HwCustEditEventViewImpl.this.dismissProgressDialog();
            if (resultCode != 0) {
                HwCustEditEventViewImpl.this.showToast(R.string.loading_failed);
                return;
            }
            // The bundle's "status" entry is read as a map from address to status text. A missing
            // bundle is treated as a null map.
            HashMap status = resultData == null ? null : (HashMap) resultData.getSerializable(RECIPIENT_STATUS);
            HwCustEditEventViewImpl.this.saveRequestStatus(status);
            // saveRequestStatus has already toasted for a null or empty map, so the dialog is
            // requested only when there is data to show.
            if (status == null || status.isEmpty()) {
                return;
            }
            // Message 0 is queued on resultHandler, so the dialog opens in a later pass of that
            // handler's looper.
            HwCustEditEventViewImpl.this.resultHandler.sendEmptyMessage(0);
        }
    }

    class ResolveRecipientConnection implements ServiceConnection {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(HwCustEditEventViewImpl.TAG, "Service for getting recipients status was bound");
            // The raw binder is wrapped in the AIDL proxy. Until this runs, invokeService finds
            // mService null and only logs.
            HwCustEditEventViewImpl.this.mService = IResolveRecipientService.Stub.asInterface(service);
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName className) {
            Log.i(HwCustEditEventViewImpl.TAG, "Service for getting recipients status was unbound");
            // After a disconnect, availability requests only log until the system reconnects the
            // service and onServiceConnected sets mService again.
            HwCustEditEventViewImpl.this.mService = null;
        }
    }
}
