/*
 * Shows an event's attendees, read from the intent extra "attendees", as a sectioned RecyclerView:
 * the first entry is the organizer and the rest are grouped under headers by response status. Each
 * onStart rebuilds the flat item list mAttendeeAllItems. Once READ_CONTACTS is held,
 * PresenceQueryHandler looks up every attendee email in Contacts, fills in name, lookup URI and
 * photo, and rebuilds the view after each result. The action-bar search filters that list by
 * substring into mAttendeeSearchListItems. mAttendeeShowListItems is what the adapter displays,
 * swapped between full and filtered content, and tapping an attendee opens its contact detail.
 */
package com.android.calendar.event;

import android.Manifest;
import android.app.ActionBar;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Attendees;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.calendar.BaseActivity;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarEventModel.Attendee;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.ContactsAsyncHelper;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.event.EditEventHelper.AttendeeItem;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import huawei.android.view.HwSearchAnimationUtils;
import huawei.android.widget.HwToolbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendeesActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    private static final int ATTENDEES_RESPONSZ_TYPES = 4;
    private static final int CHAR_SEQ_INDEX_NUM_TWO = 2;
    private static final int CHAR_SEQ_INDEX_NUM_THREE = 3;
    private static final int DATA_QUERY_TOKEN = 0;
    private static final int DEFAULT_ARRAY_LIST_SIZE = 10;
    private static final double JUMBO_SECOND_VALUE = 1.75;
    private static final double JUMBO_THIRD_VALUE = 1.55;
    private static final int REFRESH_ALL = 100;
    private static final int SPAN_COUNT = 1;

    private static final String TAG = "AttendeesActivity";

    /**
     * Column positions in PROJECTIONS; each constant must match the order of the array below or
     * onQueryComplete reads the wrong column.
     */
    private static final int EMAIL_PROJECTION_CONTACT_ID_INDEX = 0;
    private static final int EMAIL_PROJECTION_CONTACT_LOOKUP_INDEX = 1;
    private static final int EMAIL_PROJECTION_PHOTO_ID_INDEX = 2;
    private static final int EMAIL_PROJECTION_CONTACT_NAME_INDEX = 3;

    private static final String[] PROJECTIONS = {
        Data.CONTACT_ID,                // 0
        Contacts.LOOKUP_KEY,            // 1
        Contacts.PHOTO_ID,               // 2
        Contacts.DISPLAY_NAME,          // 3
        Data.DATA1
    };

    private HwRecyclerView mRecyclerView;

    private HwScrollbarView mRecyclerScrollbarView;

    private Drawable mDefaultBadge;
    private View mSearchBar;
    private HwToolbar mHwToolbar;
    private View mToolbarContainer;
    private View mCoverView;
    private SearchView mSearchView;
    private View mListLayout;
    private View mNoResultLayout;
    private String mSearchText;
    private Menu mMenu;

    /**
     * Raw attendees from the intent; index 0 is treated as the organizer. Stays null when the
     * extra is not an ArrayList, and then initData builds nothing.
     */
    List<CalendarEventModel.Attendee> mAttendees;
    /**
     * Flat display list: header items (type 1, no attendee) interleaved with attendee items. Query
     * cookies and photo callbacks use indexes into this list.
     */
    List<AttendeeItem> mAttendeeAllItems = new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE); // attends show items
    List<AttendeeItem> mAttendeeSearchListItems = new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE); // search items
    /**
     * The list the adapter shows: a copy of either the full list or the filtered search result
     * with a count header. Its size equals mAttendeeAllItems only when the full list is shown.
     */
    List<AttendeeItem> mAttendeeShowListItems = new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE);
    /**
     * Per-status buckets filled by attendeesItemize from every attendee after the organizer;
     * cleared on each initData.
     */
    List<CalendarEventModel.Attendee> mAcceptedAttendees = new ArrayList(DEFAULT_ARRAY_LIST_SIZE);
    List<CalendarEventModel.Attendee> mDeclinedAttendees = new ArrayList(DEFAULT_ARRAY_LIST_SIZE);
    List<CalendarEventModel.Attendee> mTentativeAttendees = new ArrayList(DEFAULT_ARRAY_LIST_SIZE);
    List<CalendarEventModel.Attendee> mNoResponseAttendees = new ArrayList(DEFAULT_ARRAY_LIST_SIZE);
    private AttendeesAdapter mAttendeesAdapter;
    private PresenceQueryHandler mPresenceQueryHandler;
    private boolean mIsSearchMode = false;
    private Attendee mEventOrganizerAttendees;
    /**
     * Response labels from R.array.response_labels5. Index 1 heads accepted, 2 tentative, 3
     * declined and 0 no response, as used in attendeesItemAdd.
     */
    private CharSequence[] mEntries = new CharSequence[ATTENDEES_RESPONSZ_TYPES];
    // whether the contacts permission should still be requested
    private boolean mIsShouldCheckPermission = true;
    private RelativeLayout mAttendeesLayout;
    /**
     * Item tapped while READ_CONTACTS was missing, kept so the request-code 5 result can open its
     * contact once permission is granted.
     */
    private AttendeeItem mClickAttendees;
    private ActionBar mActionBar;
    /**
     * End-side padding of the search field, resolved once in onCreate from a theme attribute, or
     * margin_xl when the attribute has no resource.
     */
    private int mSearchBarPadding;
    private int mItemPosition;

    /**
     * onCreate function.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and navigation color are set before super.onCreate and setContentView,
        // so they apply before the decor is built.
        Utils.setActivityFeature(this, this.getWindow());
        Utils.setNavigationColor(this,this.getWindow(),false, R.color.app_theme_color);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendees_activity);
        CalendarReporter.reportOpenAffiliatedPerson();
        mToolbarContainer = findViewById(R.id.toolbar_view);
        mHwToolbar = findViewById(R.id.hwtoolbar);
        mHwToolbar.setTitle(getResources().getString(R.string.attendee_participant));
        setActionBar(mHwToolbar);
        mActionBar = getActionBar();
        // The toolbar is installed as the action bar just above, so this normally succeeds.
        // mActionBar, captured here, is used unchecked by displaySearchBar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mNoResultLayout = findViewById(R.id.layout_no_result);
        mAttendeesLayout = findViewById(R.id.attendees_activity_layout);
        mListLayout = findViewById(R.id.layout_list);
        mRecyclerView = findViewById(R.id.attendees_activity_list);
        CalendarNotchUtils.setNotchEnable(this);
        mRecyclerScrollbarView = findViewById(R.id.attendees_activity_list_scrollbar);
        mDefaultBadge = getDrawable(R.drawable.ic_attend_default_photo);
        // The handler is bound to this activity's ContentResolver. Its callbacks run on the main
        // thread and write into the item lists.
        mPresenceQueryHandler = new PresenceQueryHandler(this.getContentResolver());
        mEntries = getResources().getTextArray(R.array.response_labels5);
        // A non-zero resourceId means the theme defines the attribute, and its dimension is used;
        // otherwise the code falls back to the same margin_xl used on this branch.
        if (HwUtils.isEmeui9()) {
            mSearchBarPadding = getResources().getDimensionPixelSize(R.dimen.margin_xl);
        } else {
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(33620170, value, true);
            mSearchBarPadding = value.resourceId != 0 ? getResources().getDimensionPixelSize(value.resourceId)
                    : getResources().getDimensionPixelSize(R.dimen.margin_xl);
        }

        // Only an ArrayList payload is accepted; any other Serializable leaves mAttendees null.
        // The list is built in onStart, not here.
        Serializable se = IntentUtils.getSerializableExtra(getIntent(), "attendees");
        if (se instanceof ArrayList) {
            mAttendees = (ArrayList) se;
        }

        UiUtils.updateStatusBar(this);
        adaptNotchAndCurved();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.attendees_activity_app_bar, menu);
        // Arabic gets a mirrored search icon; other locales swap the icon only when HwUtils allows
        // a system drawable.
        MenuItem actionSearch = menu.findItem(R.id.search_btn);
        if (actionSearch != null) {
            if (Utils.isArabicLanguage()) {
                actionSearch.setIcon(getDrawable(R.drawable.ic_public_search_mirror));
            } else {
                if (HwUtils.isSetSystemXmlDrawable()) {
                    actionSearch.setIcon(33751140);
                }
            }
        }
        // Kept so displaySearchBar can hide or show the search action; it stays unset until the
        // menu is created.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    private void adaptNotchAndCurved() {
        // The listener re-applies notch and curved-edge padding to toolbar, list and scrollbar on
        // every insets dispatch, such as rotation or a split-window change. The two calls after it
        // apply the curved setup once right away.
        mAttendeesLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                CurvedScreenInternal.initCurvedPadding(insets);
                CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(AttendeesActivity.this,
                        mToolbarContainer);
                CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(AttendeesActivity.this,
                        mRecyclerView);
                CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(AttendeesActivity.this,
                        mRecyclerScrollbarView);
                CurvedScreenInternal.setSinglePaddingOnCurved(AttendeesActivity.this, mAttendeesLayout);
                return insets;
            }
        });
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mAttendeesLayout);
    }

    private void concealSearchView() {
        //hide Enhancemen Search Widget
        displaySearchBar(false);
        if (mSearchView == null) {
            return;
        }

        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    /**
     * Called from displayAttendeeList on every rebuild: it resets the shown list to all items and
     * makes a new adapter, so any filtered view must be re-applied afterwards.
     */
    private void initView() {
        if (null != mAttendeeAllItems) {
            mAttendeeShowListItems.clear();
            mAttendeeShowListItems.addAll(mAttendeeAllItems);
        }

        mAttendeesAdapter = new AttendeesAdapter(this, mAttendeeShowListItems);
        // E-ink screens get no click listener, so items there are not tappable.
        if (!Utils.isEinkScreen()) {
            mAttendeesAdapter.setOnItemClickListener(new AttendeesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AttendeeItem attendeeItem) {
                    if (null == view) {
                        return;
                    }

                    if (null == attendeeItem) {
                        return;
                    }

                    // Without READ_CONTACTS the tap only asks for permission, and the contact
                    // opens later from onRequestPermissionsResult with request code 5.
                    if (!CompatUtils.hasPermission(AttendeesActivity.this, Manifest.permission.READ_CONTACTS)) {
                        // join click attendees item to global variable
                        mClickAttendees = (AttendeeItem) attendeeItem;

                        // get tips that can permission Permission show again
                        boolean isShowExplain = Utils.getSharedPreference(AttendeesActivity.this,
                                "isShowContactPermisionDefinedDialog", false);
                        // The preference records that a system request was already made. If the
                        // rationale check then returns false, the app's own contact-permission
                        // dialog is shown instead of another system prompt.
                        if (!CompatUtils.localShouldShowRequestPermissionRationale(
                                AttendeesActivity.this, Manifest.permission.READ_CONTACTS) && isShowExplain) {
                            PermissionUtils.showContactPermissionDialog(getFragmentManager(), null);
                        } else {
                            CompatUtils.getPermissionsBySystem(AttendeesActivity.this,
                                    new String[] {Manifest.permission.READ_CONTACTS},
                                    5);
                            Utils.setSharedPreference(AttendeesActivity.this,
                                    "isShowContactPermisionDefinedDialog", true);
                        }
                    } else {
                        // Type 3 is the organizer item built in initData; every other tapped type
                        // is reported as a participant click.
                        if (((AttendeeItem) attendeeItem).getAttendeeType() == 3) {
                            CalendarReporter.reportOpenOrganizerPersonClickOne();
                        } else {
                            CalendarReporter.reportOpenAffiliatedPersonClickOne();
                        }
                        Utils.jumpToContactDetail(AttendeesActivity.this,
                                ((AttendeeItem) attendeeItem).getContactLookupUri(),
                                ((AttendeeItem) attendeeItem).getAttendeeEmail());
                    }

                }
            });
        }

        // Span count 1 with vertical orientation makes the grid a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAttendeesAdapter);
        HwScrollbarHelper.bindRecyclerView(mRecyclerView, mRecyclerScrollbarView);
    }

    /**
     * Used both to open (true) and close (false) the search. The search bar view is inflated once
     * and reused, and it is set as the action bar's custom view on each call, even when closing;
     * the else branch removes it again.
     */
    private void displaySearchBar(boolean bShowSearch) {
        hideAndShowMenu(mMenu, bShowSearch);
        mIsSearchMode = bShowSearch;
        if (mSearchBar == null) {
            mSearchBar = this.getLayoutInflater().inflate(R.layout.action_bar_custom_search_bar, null);
        }
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mSearchBar, params);
        // Looks up the platform SearchView's internal edit frame by name. When found, end padding
        // goes on the right, or on the left for Arabic, and a notch listener keeps it adjusted.
        final int searchId = getResources().getIdentifier("search_edit_frame", "id", "android");
        final View searchView =  mSearchBar.findViewById(searchId);
        if (searchView != null) {
            if (Utils.isArabicLanguage()) {
                searchView.setPadding(mSearchBarPadding, 0, 0, 0);
            } else {
                searchView.setPadding(0, 0, mSearchBarPadding, 0);
            }
            CalendarNotchUtils.setSearchBarNotchListener(this, searchView, mSearchBarPadding);
        }
        mSearchView = mSearchBar.findViewById(R.id.search_view);
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setQueryHint(getResources().getString(R.string.search_for_participants));
            // The SearchView is measured unconstrained to get its natural height. That height
            // sizes the toolbar and its container, and only takes effect for jumbo text sizes (see
            // setViewHeight).
            mSearchView.measure(0, 0);
            int searchViewHeight = mSearchView.getMeasuredHeight();
            setViewHeight(mHwToolbar, searchViewHeight);
            setViewHeight(mToolbarContainer, searchViewHeight);
        }
        // Opening with a SearchView resets the last query, focuses the field and toggles the soft
        // keyboard.
        if (bShowSearch && mSearchView != null) {
                mSearchText = null;
                mSearchView.requestFocus();
                if (getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                        instanceof InputMethodManager) {
                    ((InputMethodManager) getApplicationContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInputFromWindow(mSearchView.getWindowToken(), 0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
        } else {
            // Closing hides the cover, removes the custom view and drops the query. The else
            // branch below is the case of opening without a SearchView: the bar is removed again
            // and an error is logged.
            if (!bShowSearch) {
                showCoverView(false);
                mActionBar.setDisplayShowCustomEnabled(false);
                mActionBar.setCustomView(null);
                mSearchText = null;
            } else {
                mActionBar.setDisplayShowCustomEnabled(false);
                mActionBar.setCustomView(null);
                mSearchText = null;
                Log.error(TAG, "mSearchView hasn't get focus");
            }
        }
    }

    /**
     * The change is posted so it runs after layout, when the view has LayoutParams. Heights change
     * only at jumbo text sizes: the first two scale the height by 1.75 and any larger one by 1.55.
     * For example, a 56 px search view gives 98 px, or 86 px after int truncation of 86.8.
     */
    private void setViewHeight(final View view, final int searchViewHeight) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams param = view.getLayoutParams();
                if (param != null && Utils.isJumboTextSize(getResources())) {
                    if (Utils.isJumboFirstTextSize(getResources())
                            || Utils.isJumboSecondTextSize(getResources())) {
                        param.height = (int) (searchViewHeight * JUMBO_SECOND_VALUE);
                    } else {
                        param.height = (int) (searchViewHeight * JUMBO_THIRD_VALUE);
                    }
                    view.setLayoutParams(param);
                }
            }
        });
    }

    /**
     * bHide true hides the search action while the search bar is open; false shows it again.
     */
    private void hideAndShowMenu(Menu menu, boolean bHide) {
        MenuItem actionSearch = menu.findItem(R.id.search_btn);
        if (actionSearch == null) {
            return ;
        }
        if (bHide) {
            actionSearch.setVisible(false);
        } else {
            actionSearch.setVisible(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt on every start, so it is recomputed and contacts are queried again
        // after the activity returns to the foreground, for example from contact details.
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.search_btn:
                CalendarReporter.reportOpenAffiliatedPersonClickSearch();
                displaySearchBar(true);
                // The cover view is looked up on the first search only. Its translucent child
                // routes clicks to onClick, which closes the search. Until then showCoverView does
                // nothing.
                if (mCoverView == null) {
                    mCoverView = findViewById(R.id.attendees_activity_curtain);
                    mCoverView.findViewById(R.id.cover_translucence).setOnClickListener(this);
                }
                showCoverView(true);
                return true;
            case android.R.id.home:
                // Up navigation inside search leaves search and restores the full list instead of
                // closing the activity.
                if (mIsSearchMode) {
                    concealSearchView();
                    showParticipantList();
                } else {
                    finish();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds mAttendeeAllItems in display order: convener header, organizer (type 3), then each
     * non-empty status group with its header. For example, [org, A accepted, B declined] yields 5
     * items: header, org, header(entries[1]), A (type 4), header(entries[3]), B (type 6, marked
     * last). Contact lookups start only when READ_CONTACTS is held or on E-ink screens; otherwise
     * permission is requested with code 8.
     */
    private void initData() {
        mAttendeeAllItems.clear();
        mAcceptedAttendees.clear();
        mDeclinedAttendees.clear();
        mTentativeAttendees.clear();
        mNoResponseAttendees.clear();
        if (mAttendees == null || mAttendees.size() == 0) {
            return ;
        }
        // The organizer is taken by position, not by any field, and is left out of the status
        // buckets because attendeesItemize starts at index 1.
        mEventOrganizerAttendees = mAttendees.get(0);
        attendeesItemize();
        mItemPosition = 0;

        String organizerTxt = getResources().getString(R.string.attendee_convener);
        addAttendeeItem(new AttendeeItem(null, null, 1, organizerTxt), null);
        addAttendeeItem(new AttendeeItem(mEventOrganizerAttendees, mDefaultBadge,
                3, ""), mEventOrganizerAttendees.getEmail());

        attendeesItemAdd();

        displayAttendeeList();
        if (!CompatUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)
                && !Utils.isEinkScreen()) {
            // Set to false after a denial for code 8, so later onStart calls show the list without
            // asking again in this activity instance.
            if (mIsShouldCheckPermission) {
                boolean isShowExplain = Utils.getSharedPreference(this,
                        "isShowContactPermisionDefinedDialog", false);
                if (!CompatUtils.localShouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS) && isShowExplain) {
                    PermissionUtils.showContactPermissionDialog(getFragmentManager(), null);
                } else {
                    CompatUtils.getPermissionsBySystem(this,
                            new String[] {Manifest.permission.READ_CONTACTS},
                            8);
                    Utils.setSharedPreference(this,
                            "isShowContactPermisionDefinedDialog", true);
                }
            }
        } else {
            refreshAttendees(REFRESH_ALL);
        }
    }

    /**
     * Sorts attendees after index 0 by mStatus. Any status other than accepted, tentative or
     * declined goes into no response. A null entry ends the scan, so attendees after it are not
     * sorted into any group.
     */
    private void attendeesItemize() {
        int count = mAttendees.size();
        for (int i = 1; i < count; i++) {
            CalendarEventModel.Attendee attendee = mAttendees.get(i);
            if (null == attendee) {
                return;
            }
            switch (attendee.mStatus) {
                case Attendees.ATTENDEE_STATUS_ACCEPTED:
                    mAcceptedAttendees.add(attendee);
                    break;
                case Attendees.ATTENDEE_STATUS_TENTATIVE:
                    mTentativeAttendees.add(attendee);
                    break;
                case Attendees.ATTENDEE_STATUS_DECLINED:
                    mDeclinedAttendees.add(attendee);
                    break;
                default:
                    mNoResponseAttendees.add(attendee);
                    break;
            }
        }
    }

    /**
     * Sections are added in a fixed order (accepted, tentative, declined, no response), each as a
     * type 1 header followed by its attendees with types 4 to 7. Empty groups get no header.
     */
    private void attendeesItemAdd() {
        if (mAcceptedAttendees.size() > 0) {
            addAttendeeItem(new AttendeeItem(null, null,
                    1, mEntries[1].toString()), null);
            addDataToAll(mAcceptedAttendees, 4);
        }

        if (mTentativeAttendees.size() > 0) {
            addAttendeeItem(new AttendeeItem(null, null,
                    1, mEntries[CHAR_SEQ_INDEX_NUM_TWO].toString()), null);
            addDataToAll(mTentativeAttendees, 5);
        }

        if (mDeclinedAttendees.size() > 0) {
            addAttendeeItem(new AttendeeItem(null, null,
                    1, mEntries[CHAR_SEQ_INDEX_NUM_THREE].toString()), null);
            addDataToAll(mDeclinedAttendees, 6);
        }
        Log.info(TAG, "the noresponse item size:" + mNoResponseAttendees.size());
        if (mNoResponseAttendees.size() > 0) {
            addAttendeeItem(new AttendeeItem(null, null,
                    1, mEntries[0].toString()), null);
            addDataToAll(mNoResponseAttendees, 7);
        }
    }

    /**
     * Wraps each attendee with the default badge and the group type. Corners are set by position:
     * 0 for a lone item, 1 for the first and 2 for the last of a group. Middle items keep the
     * constructor's default.
     */
    private void addDataToAll(List<CalendarEventModel.Attendee> attendees, int type) {
        Log.info(TAG, "add participants to the list");
        int count = attendees.size();
        for (int i = 0; i < count; i++) {
            AttendeeItem temp = new AttendeeItem(attendees.get(i), mDefaultBadge, type, "");
            if (count == 1) {
                temp.setCorner(0);
            } else {
                if (i == 0) {
                    temp.setCorner(1);
                }
                if (i == count - 1) {
                    temp.setCorner(2);
                }
            }
            setLastItem(type, i, count, temp);
            addAttendeeItem(temp, attendees.get(i).getEmail());
        }

    }

    /**
     * Flags only the final attendee of the last non-empty group in section order. For example,
     * with no-response empty, declined holding 2 and tentative holding 3, only the second declined
     * item is marked. The conditions are exclusive, so at most one item per build is flagged.
     */
    private void setLastItem(int type, int position, int count, AttendeeItem temp) {
        if (mNoResponseAttendees.size() > 0
                && type == 7
                && position == ((count - 1))) {
            temp.setLastItem(true);
        }
        if (mNoResponseAttendees.size() == 0
                && mDeclinedAttendees.size() > 0
                && type == 6
                && position == ((count - 1))) {
            temp.setLastItem(true);
        }
        if (mNoResponseAttendees.size() == 0
                && mDeclinedAttendees.size() == 0
                && mTentativeAttendees.size() > 0
                && type == 5
                && position == ((count - 1))) {
            temp.setLastItem(true);
        }
        if (mNoResponseAttendees.size() == 0
                && mDeclinedAttendees.size() == 0
                && mTentativeAttendees.size() == 0
                && mAcceptedAttendees.size() > 0
                && type == 4
                && position == ((count - 1))) {
            temp.setLastItem(true);
        }
    }

    /**
     * Starts one async Contacts email lookup per attendee item, with the list index as cookie so
     * the result can be matched back. Header items have no attendee and are skipped. The email is
     * appended as a path segment of Email.CONTENT_LOOKUP_URI.
     */
    public void refreshAttendees(int triggerType) {
        int count = mAttendeeAllItems.size();
        for (int i = 0; i < count; i++) {
            if (null != mAttendeeAllItems.get(i).getAttendee()) {
                String email = mAttendeeAllItems.get(i).getAttendeeEmail();
                Uri dataUri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, email);
                if (dataUri != null) {
                    mPresenceQueryHandler.startQuery(DATA_QUERY_TOKEN, i, dataUri, PROJECTIONS, null, null, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Only the cover's translucent layer is registered with this listener (see
        // onOptionsItemSelected); tapping it closes the search.
        if (id == R.id.cover_translucence) {
            concealSearchView();
        } else {
            Log.info(TAG, "onClick : do nothing!");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Ignores changes while search is closed, including the clearing done by
        // concealSearchView.
        if (!mIsSearchMode) {
            return false;
        }
        mSearchText = newText;

        if (mAttendeesAdapter != null) {
            mAttendeesAdapter.setSearchText(newText);
        } else {
            Log.warning(TAG, "onQueryTextChange -> adapter is not init");
        }

        mAttendeeSearchListItems.clear();

        // An empty query restores the cover, the full list and the keyboard. A non-empty one drops
        // the cover and scans every item.
        if (TextUtils.isEmpty(newText)) {
            showCoverView(true);
            showParticipantList();
            showInputMethodWindow(mSearchView);
        } else {
            showCoverView(false);
            int count = mAttendeeAllItems.size();
            for (int i = 0; i < count; i++) {
                Attendee attendee = mAttendeeAllItems.get(i).getAttendee();
                if (null == attendee) {
                    continue;
                }
                // Matching is a case-sensitive substring test on email or display name; header
                // items are skipped above because they have no attendee.
                if (attendee.getEmail().contains(newText) || attendee.getDisplayName().contains(newText)) {
                    mAttendeeSearchListItems.add(mAttendeeAllItems.get(i));
                }
            }
            if (mAttendeeSearchListItems.size() > 0) {
                showSearchList();
            } else {
                showNoResultView();
            }
        }

        return false;
    }

    /**
     * Builds fresh items from the matches with corners renumbered for the result set and puts a
     * plural count header at index 0. For example, 3 matches give header, then items with corners
     * 1, default and 2, and the third is flagged last. A single match gets corner 0 only.
     */
    private void showSearchList() {
        mListLayout.setVisibility(View.VISIBLE);
        mNoResultLayout.setVisibility(View.GONE);
        int count = mAttendeeSearchListItems.size();
        List<AttendeeItem> searchList = new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE);
        for (int i = 0; i < count; i++) {
            Attendee attendee = mAttendeeSearchListItems.get(i).getAttendee();
            AttendeeItem temp = new AttendeeItem(attendee, mDefaultBadge);
            if (count == 1) {
                temp.setCorner(0);
            } else {
                if (i == 0) {
                    temp.setCorner(1);
                }
                if (i == count - 1) {
                    temp.setCorner(2);
                    temp.setLastItem(true);
                }
            }
            searchList.add(temp);
        }

        String search = getResources().getQuantityString(R.plurals.attendee_participant_search_count,
                count, new Object[] {count});
        mAttendeeShowListItems.clear();
        mAttendeeShowListItems.addAll(searchList);
        mAttendeeShowListItems.add(0, new AttendeeItem(null, null,
                1, search));

        refreshList();
    }

    /**
     * Shows a copy of the full list; header and group items keep the corners and last flags set in
     * initData.
     */
    private void showParticipantList() {
        mListLayout.setVisibility(View.VISIBLE);
        mNoResultLayout.setVisibility(View.GONE);
        mAttendeeShowListItems.clear();
        mAttendeeShowListItems.addAll(mAttendeeAllItems);
        refreshList();
    }

    private void showNoResultView() {
        mListLayout.setVisibility(View.GONE);
        mNoResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter receives the same list object each time, and a full notify redraws it after
     * content changes.
     */
    private void refreshList() {
        if (mAttendeesAdapter != null) {
            mAttendeesAdapter.setData(mAttendeeShowListItems);
            mAttendeesAdapter.notifyDataSetChanged();
        } else {
            Log.warning(TAG, "refreshList -> adapter is not init");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending lookups with DATA_QUERY_TOKEN are cancelled so no result arrives after destroy;
        // the handler is then dropped.
        if (mPresenceQueryHandler != null) {
            mPresenceQueryHandler.cancelOperation(DATA_QUERY_TOKEN);
            mPresenceQueryHandler = null;
        }
    }

    /**
     * Receives Contacts email lookups started by refreshAttendees, one per attendee item. The
     * cookie is that item's index in mAttendeeAllItems.
     */
    private class PresenceQueryHandler extends AsyncQueryHandler {

        PresenceQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                Log.debug(TAG, "onQueryComplete: cursor = null");
                return;
            }

            try {
                if (null == mAttendeeAllItems || !(cookie instanceof Integer)) {
                    return;
                }
                // Only the first matching contact row is used; an email with no contact leaves the
                // item unchanged.
                if (!cursor.moveToNext()) {
                    return;
                }
                // The index is bounds-checked because the list may have been rebuilt by a later
                // onStart while the query was running.
                int position = (Integer) cookie;
                if (position >= 0 && position < mAttendeeAllItems.size()) {
                    AttendeeItem attendeeItem = mAttendeeAllItems.get(position);
                    long contactId = cursor.getLong(EMAIL_PROJECTION_CONTACT_ID_INDEX);
                    Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                    attendeeItem.setContactLookupUri(Contacts.getLookupUri(contactId,
                            cursor.getString(EMAIL_PROJECTION_CONTACT_LOOKUP_INDEX)));
                    // Overwrites the attendee's name with the contact's display name. The lookup
                    // URI set just above is what a later tap passes to jumpToContactDetail.
                    attendeeItem.getAttendee().mName = cursor.getString(EMAIL_PROJECTION_CONTACT_NAME_INDEX);
                    long photoId = cursor.getLong(EMAIL_PROJECTION_PHOTO_ID_INDEX);
                    // A photo is fetched only when the contact has one; otherwise the default
                    // badge stays.
                    if (photoId > 0) {
                        queryContactPicture(position, attendeeItem, contactUri);
                    }
                }
            } finally {
                // Runs in finally so the list is rebuilt even when the cookie, row or index is
                // rejected, and the cursor is always closed after use.
                displayAttendeeList();
                cursor.close();
            }
        }
    }

    /**
     * Loads the contact photo into the item asynchronously. The callback refreshes the row at that
     * index only while the shown list is the same size as mAttendeeAllItems, that is, while the
     * full list is displayed; in a search view the index would point at a different row.
     */
    private void queryContactPicture(final int position,
            final AttendeeItem attendeeItem, final Uri contactUri) {
        ContactsAsyncHelper.retrieveContactPhotoAsync(this,
                attendeeItem,
                () -> {
                    if (null == mAttendeesAdapter) {
                        return;
                    }

                    if (null == mAttendeeShowListItems || null == mAttendeeAllItems
                            || mAttendeeShowListItems.size() != mAttendeeAllItems.size()) {
                        return;
                    }

                    mAttendeesAdapter.notifyItemChanged(position);
                }, contactUri);
    }

    /**
     * Does nothing until initData has produced items. Because initView resets to the full list, an
     * active query's last result is re-applied here: the filtered list, or the no-result view when
     * nothing matched.
     */
    private void displayAttendeeList() {
        if (mAttendeeAllItems.size() == 0) {
            return;
        }
        initView();
        if (!TextUtils.isEmpty(mSearchText)) {
            if (mAttendeeSearchListItems != null) {
                if (mAttendeeSearchListItems.size() > 0) {
                    showSearchList();
                } else {
                    showNoResultView();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 5 comes from tapping an item without permission; code 8 comes from initData's
        // request for the contact lookups.
        switch (requestCode) {
            case 5:
                if (grantResults != null && grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Opens the item remembered at tap time; the lookup URI may still be unset,
                    // because contact queries had not run without permission.
                    if (mClickAttendees != null) {
                        Utils.jumpToContactDetail(this,
                                mClickAttendees.getContactLookupUri(),
                                mClickAttendees.getAttendeeEmail());
                    }
                } else {
                    Log.error(TAG, "onRequestPermissionsResult() no granted permissions "
                            + "PERMISSIONS_REQUEST_CONTACTS.");
                }
                break;
            case 8:
                if (grantResults != null && grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The permission is now held, so the lookups that initData skipped can start.
                    refreshAttendees(REFRESH_ALL);
                } else {
                    // Close the permission for multiple times, no longer let permissions pop-up
                    mIsShouldCheckPermission = false;
                    displayAttendeeList();
                    Log.error(TAG, "onRequestPermissionsResult() no granted permissions "
                            + "PERMISSIONS_REQUEST_EVENTINFO_UPDATE_ATTENDEES_LIST.");
                }
                break;
            default:
                Log.info(TAG, "onRequestPermissionsResult(): default case");
                break;
        }
    }

    private void showCoverView(boolean isShow) {
        // Null until the search button is first pressed, so early calls, for example from
        // displaySearchBar(false), do nothing.
        if (mCoverView == null) {
            return;
        }
        Log.info(TAG, "showCoverView:" + isShow);
        final View view = mCoverView.findViewById(R.id.cover_translucence);
        // On open the view is made visible before the open animation starts. On close the
        // animation is started and the view hidden right after.
        if (isShow) {
            mCoverView.setVisibility(View.VISIBLE);
            Log.info(TAG, "showCoverView addView");
            HwSearchAnimationUtils.getSearchFixedOpenAnimator(this, view).start();
        } else {
            HwSearchAnimationUtils.getSearchFixedCloseAnimator(this, view).start();
            mCoverView.setVisibility(View.GONE);
            Log.info(TAG, "removeView addView");
        }
    }

    @Override
    protected boolean isEnableHideKeyboardOnTouch() {
        // Touches outside an input hide the keyboard, as handled by the BaseActivity hook.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Status bar and curved-edge window settings are reapplied because configuration changes
        // are handled here without recreating the activity.
        UiUtils.updateStatusBar(this);
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mAttendeesLayout);
    }

    /**
     * Appends an item to the full list and counts it. Organizer items (type 3) are forced to
     * corner 0, as they always stand alone in their section.
     */
    private void addAttendeeItem(AttendeeItem addItem, String email) {
        if (addItem.getAttendeeType() == 3) {
            addItem.setCorner(0);
        }
        mAttendeeAllItems.add(addItem);
        mItemPosition++;
    }
}
