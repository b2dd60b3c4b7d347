/*
 * Lists events produced by a loader, lets the user toggle which ones are selected, and then either
 * deletes the selected events on a background thread or hands their ids to an export service for
 * sharing. The host sets the tapped event id, search text and tap position before the view is
 * created; onCreateView starts the loader and onLoadFinished fills the adapter, seeds the
 * selection with the tapped id and scrolls that row under the tap. The set of selected event ids
 * is the shared state that drives the action bar title, the menu item states, the confirmation
 * dialog, deletion and export. Across recreation, the adapter list goes into a cache singleton and
 * only a marker bundle is saved; onCreate takes the list back once. Deleting goes menu, then
 * MyDialog, then startDelete, then DeleteEvents, which removes ids in batches of 100 and finishes
 * the activity.
 */
package com.android.calendar.agenda;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.util.CacheDataHelper;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScreenUtils;
import com.huawei.calendar.onelink.ExtendEventHelper;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.EventLogInfo;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.LanguageUtils;
import com.huawei.calendar.utils.LogCollectHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/*
 * Fragment for selecting multiple events in a list to delete or share them.
 */
public class DeleteMultipleFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<ArrayList<SelectEventInfo>>,
        AdapterView.OnItemClickListener, ShareUtils.OnExportCompleteListener {
    private static final String TAG = "DeleteMultipleFragment";

    /**
     * Dialog id of the delete confirmation; Integer.toString of it is also the fragment tag used
     * to find and remove that dialog.
     */
    private static final int DELETE_EVENTS_WARNING_PROMPT = 0;

    /**
     * Dialog id of the progress dialog; removing a dialog with this id through removeMyDialog also
     * schedules the activity to finish.
     */
    private static final int DELETING_EVENTS = 1;

    /**
     * Loader id; the loader is started in onCreateView and destroyed in both onDetach and
     * onDestroy.
     */
    private static final int DELETE_LOADER_ID = 0;

    private static final int ARRAY_LIST_INIT_SIZE = 10;

    private static final String BUNDLE_KEY_SAVE_DATA = "saveAgentData";

    /**
     * Batch size used in DeleteEvents.run: ids are buffered and flushed whenever 100 accumulate,
     * so 250 ids flush after the 100th and 200th, then the last 50 flush after the loop.
     */
    private static final int MAX_EVENT_TO_DELETE = 100;

    /**
     * Delay in milliseconds before delayFinishActivity finishes the host activity.
     */
    private static final int DEFAULT_DELAY_MILLS = 200;

    private static final int DEFAULT_ARRAY_LIST_SIZE = 10;

    /**
     * Passed unchanged to the list view's setChoiceMode in onCreateView.
     */
    private static final int LISTVIEW_CHOICE_MODE_MUTIPLE_MODAL_SCROLL = 8;

    private static final int DEFAULT_HASH_MAP_SIZE = 16;

    private HwScrollbarView mListHwScrollbarView = null;

    private LinearLayout mContainer = null;

    /**
     * Count shown in the title and used for the menu states; it is only written through
     * setSelectCount, apart from a reset in onLoadFinished and increments in
     * reshowDeleteStatusList, and starts at 1 for the initially selected event.
     */
    private int mSelectCount = 0;

    private DeleteMultipleListView mListView;

    private SelectEventAdapter mAdapter;

    /**
     * Ids of the selected events; this set supplies the count for the dialog, the ids to delete
     * and the ids to export.
     */
    private HashSet<Long> mSelectedEventIdSet;

    /**
     * Adapter position of the selected event, scrolled into view after each load.
     */
    private int mSelectedPosition = 0;

    private DeleteEvents mDeleteHelper;

    /**
     * Id of the event the screen was opened for; it is placed in the selection set in onCreate and
     * again at the start of every load. Stays -1 until setSelectedId is called.
     */
    private long mId = -1;

    /**
     * Screen y position of the tapped row; setListSelection uses it to place the same event at the
     * same height in this list.
     */
    private int mLocationY = 0;

    private String mSearchText = null;

    /**
     * Number of loaded rows with a nonzero id; select-all state is decided by comparing the
     * selection against it.
     */
    private int mEventCount = 0;

    /**
     * List restored from the cache singleton after recreation; when non-empty, onLoadFinished
     * shows it instead of the fresh loader result so earlier selection flags survive.
     */
    private ArrayList<SelectEventInfo> mCacheAgendEvent;

    private Activity mActivity;

    /**
     * Read from the activity in onAttach; together with orientation it picks which menu resource
     * is inflated.
     */
    private boolean mIsActionbarTextColorDark;

    /**
     * Menu kept after inflation so selection changes can update its items; it is null until
     * onCreateOptionsMenu, and the menu helpers return early while it is null.
     */
    private Menu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.info(TAG, "DeleteMultipleFragment onCreate");
        // The set is created before super.onCreate, so it exists before any loader callback; mId
        // must already be set through setSelectedId, otherwise -1 is placed in the set.
        mSelectedEventIdSet = new HashSet<Long>(DEFAULT_HASH_MAP_SIZE);
        mSelectedEventIdSet.add(mId);
        mSelectCount = 1;
        // restore saved data
        if (BundleUtils.containsKey(savedInstanceState, BUNDLE_KEY_SAVE_DATA)) {
            // The marker key is present only when onSaveInstanceState cached a list; the cache is
            // cleared right away so the list is consumed once.
            mCacheAgendEvent = CacheDataHelper.getInstance().getCachedEvents();
            CacheDataHelper.getInstance().setCachedEvents(null);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info(TAG, "DeleteMultipleFragment onCreateView begin");
        View view = inflater.inflate(R.layout.agenda_select_event_fragment, container, false);
        mContainer = (LinearLayout) view.findViewById(R.id.container);
        mListView = (DeleteMultipleListView) view.findViewById(R.id.listholder);
        mListHwScrollbarView = (HwScrollbarView) view.findViewById(R.id.scrollbar);
        // The choice mode is set before the adapter so list check states follow the rows toggled
        // in onItemClick.
        mListView.setChoiceMode(LISTVIEW_CHOICE_MODE_MUTIPLE_MODAL_SCROLL);
        // add a hidden blank footer view below the last item
        View lastView = inflater.inflate(R.layout.blank_footer_view, mListView, false);
        lastView.setBackgroundResource(R.color.transparent);
        lastView.setVisibility(View.GONE);
        // The footer is added as not selectable, so clicks on it never reach onItemClick.
        mListView.addFooterView(lastView, null, false);
        // The adapter is only built while attached to an activity; mActivity is assigned in
        // onAttach.
        if (mActivity != null) {
            mAdapter = new SelectEventAdapter(mActivity);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
        // Starts or reconnects the loader; its result arrives in onLoadFinished, which fills the
        // adapter.
        getLoaderManager().initLoader(DELETE_LOADER_ID, null, this);
        if (CalendarApplication.isInPCScreen(mActivity)) {
            Utils.setPaddingInLand(
                    mListView, ScreenUtils.getLandScreenWidthPadding(mActivity));
        }
        // Applies the orientation-specific bottom margin; onConfigurationChanged repeats this on
        // rotation.
        refreshCardViewMarginBottom(getResources().getConfiguration());
        HwScrollbarHelper.bindListView(mListView, mListHwScrollbarView);
        Log.info(TAG, "DeleteMultipleFragment onCreateView end");
        return view;
    }

    /**
     * Replaces the container layout params each call: bottom margin 80dp in portrait, 24dp in
     * landscape, and no margin for any other orientation.
     */
    private void refreshCardViewMarginBottom(final Configuration configuration) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(
                    R.dimen.dimen_80dp));
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(
                    R.dimen.dimen_24dp));
        } else {
            Log.info(TAG, "Neither landscape nor portrait");
        }
        mContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the adapter is still empty, for example when recreated before the loader delivered,
        // the cached list is saved again so restored selection is not lost.
        if (outState != null && mAdapter != null && mAdapter.getAgendaEvents() != null) {
            ArrayList<SelectEventInfo> lists = mAdapter.getAgendaEvents().size() == 0 ?
                    mCacheAgendEvent : mAdapter.getAgendaEvents();
            // The bundle holds only an empty marker; the events themselves go to the cache
            // singleton that onCreate reads back.
            outState.putBundle(BUNDLE_KEY_SAVE_DATA, new Bundle());
            CacheDataHelper.getInstance().setCachedEvents(lists);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.info(TAG, "DeleteMultipleFragment onResume");
        mAdapter.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroying the loader here stops callbacks from reaching a fragment that no longer has
        // an activity.
        getLoaderManager().destroyLoader(DELETE_LOADER_ID);
        Log.info(TAG, "DeleteMultipleFragment onDetach to activity");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.info(TAG, "DeleteMultipleFragment onAttach to activity");
        mActivity = activity;
        // The immersion style is read once per attach and later chooses the menu variant in
        // landscape.
        mIsActionbarTextColorDark = Utils.getImmsersionStyle(mActivity);
    }

    /**
     * Read when the loader is created, so it must be set before onCreateView runs.
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    /**
     * @param locationY Select item y axis position
     */
    public void setLocationY(int locationY) {
        // Must be set before the load finishes, since setListSelection reads it when positioning
        // the row.
        mLocationY = locationY;
    }

    /**
     * Must be called before onCreate and before the loader is created, because both read mId.
     */
    public void setSelectedId(long id) {
        mId = id;
    }

    @Override
    public Loader<ArrayList<SelectEventInfo>> onCreateLoader(final int id, final Bundle args) {
        Log.info(TAG, "onCreateLoader, id = " + id);
        if (id == DELETE_LOADER_ID) {
            SelectEventsLoader loader = new SelectEventsLoader(mActivity);
            // The loader receives the tapped event id, the search text and a fixed numeric
            // argument passed as given.
            loader.setDeleteLoaderInfo(mId, mSearchText, 65538);
            return loader;
        }
        Log.info(TAG, "onCreateLoader, the id is unknown.");
        // Any id other than DELETE_LOADER_ID yields no loader.
        return null;
    }

    private boolean isAllSelected() {
        // This compares against mEventCount, so rows with id 0 do not count here.
        return mSelectedEventIdSet.size() == mEventCount;
    }

    /**
     * The old prompt is removed first so repeated taps on delete never stack two confirmation
     * dialogs.
     */
    private void doClickDeleteButton() {
        // Remove old dialog
        removeMyDialog(DELETE_EVENTS_WARNING_PROMPT);
        // Show new dialog
        showMyDialog(DELETE_EVENTS_WARNING_PROMPT);
    }

    private void showMyDialog(int id) {
        // The selected count and the all-selected flag are taken now, when the dialog is built,
        // not when it is confirmed.
        DialogFragment fr = MyDialog.init(this, id, mSelectedEventIdSet.size(), isAllSelected());
        String tag = Integer.toString(id);
        // The dialog is not shown when the activity is gone or finishing, because committing a
        // fragment then could fail.
        if (getActivity() == null || getActivity().isFinishing()) {
           Log.error(TAG, "Activity is null or finishing or dialog is not attached to activity.");
        } else {
            fr.show(getFragmentManager(), tag);
        }
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SelectEventInfo>> loader,
            ArrayList<SelectEventInfo> elist) {
        Log.info(TAG, "onLoadFinished: finish load data");
        // A missing or empty result finishes the activity because there is nothing to select; a
        // finishing activity just returns without touching views.
        if (loader == null || elist == null || elist.size() == 0 || mActivity == null
                || mActivity.isFinishing()) {
            if (loader == null || elist == null || elist.size() == 0) {
                Log.info(TAG, "onLoadFinished: finish load data size 0");
                HwUtils.safeFinishActivity(getActivity(), TAG);
            } else {
                Log.error(TAG, "load finished but activity is abnormal, returning.");
            }
            return;
        }
        if (!isAdded()) {
            Log.error(TAG, "load finished but fragment is not added, returning.");
            return;
        }
        // Counts and selection are reset on every load so a reloaded list does not add to old
        // totals; the selection falls back to the tapped event.
        mEventCount = 0;
        if (mSelectedEventIdSet != null) {
            mSelectedEventIdSet.clear();
            mSelectedEventIdSet.add(mId);
        }
        // A non-empty cached list takes precedence over the fresh loader result, keeping the
        // selection restored after recreation.
        if (mCacheAgendEvent != null && mCacheAgendEvent.size() > 0) {
            // re show delete status list
            reshowDeleteStatusList();
        } else {
            // default status in list
            mSelectCount = 1;
            // Rows with id 0 are left out of the event count, so select-all can only reach the
            // rows with real ids.
            int listSize = elist.size();
            for (int index = 0; index < listSize; index++) {
                if (elist.get(index).getId() != 0) {
                    mEventCount++;
                }
            }
            mAdapter.setAgendaEvents(elist);
        }

        if (mSelectedEventIdSet != null) {
            // The title and menus are derived from the set size, which overrides whatever
            // mSelectCount held before.
            setSelectCount(mSelectedEventIdSet.size());
        }
        mSelectedPosition = mAdapter.getSelectedPosition();
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // On a PC screen the row is simply scrolled to; otherwise it is placed at the height where
        // it was tapped.
        if (CalendarApplication.isInPCScreen(activity)) {
            mListView.setSelection(mSelectedPosition);
            return;
        }
        setListSelection(activity);
    }

    private void setListSelection(final Activity activity) {
        // Posted so the toolbar and the list have been laid out and report real heights.
        mListView.post(() -> {
            View toolbar = activity.findViewById(R.id.hwtoolbar);
            int toolbarHeight = toolbar.getHeight();
            // Converts the tap's screen y into list coordinates by subtracting the toolbar height.
            int topPos = mLocationY - toolbarHeight;
            int listHeight = mListView.getHeight();
            int itemHeight = 0;
            int itemCount = mAdapter.getCount();
            if (itemCount > 0) {
                // The last row is measured as the sample row height; without any row, the list
                // height is used instead.
                View contentView = mAdapter.getView(itemCount - 1, null, mListView);
                if (contentView != null) {
                    contentView.measure(0, 0);
                    itemHeight = contentView.getMeasuredHeight();
                } else {
                    Log.warning(TAG, "setListSelection: contentView is null");
                    itemHeight = listHeight;
                }
            } else {
                Log.warning(TAG, "setListSelection: adapter count = 0");
                itemHeight = listHeight;
            }
            // Get the top of item
            int offset = (listHeight <= (topPos + itemHeight)) ? (listHeight - itemHeight) :
                    (Math.max(topPos, 0));
            // set select item to list
            mListView.setSelectionFromTop(mSelectedPosition, offset);
        });
    }

    /**
     * Rebuilds the selection only from the cached flags; the set is cleared again, so the tapped
     * id stays only if its cached row is flagged.
     */
    private void reshowDeleteStatusList() {
        if (mSelectedEventIdSet == null) {
            return;
        }
        mSelectedEventIdSet.clear();
        int listSize = mCacheAgendEvent.size();
        for (int index = 0; index < listSize; index++) {
            if (mCacheAgendEvent.get(index).getId() != 0) {
                // mEventCount was reset to 0 by onLoadFinished just before this call, so it counts
                // only cached rows with a nonzero id.
                mEventCount++;
            }
            if (mCacheAgendEvent.get(index).getSelected()) {
                // mSelectCount is not reset here, but onLoadFinished overwrites it with the set
                // size right after this returns.
                mSelectCount++;
                mSelectedEventIdSet.add(mCacheAgendEvent.get(index).getId());
            }
        }
        mAdapter.setAgendaEvents(mCacheAgendEvent);
    }

    private void removeMyDialog(int id) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String tag = Integer.toString(id);
        // Remove any previous dialog
        Fragment prev  = getFragmentManager().findFragmentByTag(tag);
        // Only acts when a dialog with this tag exists and the activity is not finishing;
        // otherwise nothing is committed and no finish is scheduled.
        if (prev != null && !mActivity.isFinishing()) {
            ft.remove(prev);
            if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                Log.warning(TAG, "It's fast execute on monkey testing in removeMyDialog");
            }
            Log.info(TAG, "in removeMyDialog DeleteMultipleFragment");
            ft.commit();
            // Removing the progress dialog ends the screen after a short delay.
            if (id == DELETING_EVENTS) {
                delayFinishActivity();
            }
        }
    }

    private void delayFinishActivity() {
        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HwUtils.safeFinishActivity(mActivity, "DeleteMultipleFragment");
            }
        }, DEFAULT_DELAY_MILLS);
    }

    /**
     * set all of the event item in the listview is selected.
     */
    private void setAllAgendaSelected() {
        // Only rows with a nonzero id are flagged; the count comes from the set size, so repeated
        // ids count once.
        ArrayList<SelectEventInfo> elist = mAdapter.getAgendaEvents();
        mSelectedEventIdSet.clear();
        int listSize = elist.size();
        for (int index = 0; index < listSize; index++) {
            SelectEventInfo info = elist.get(index);
            if (info.getId() != 0) {
                info.setSelected(true);
                mSelectedEventIdSet.add(info.getId());
            }
        }
        setSelectCount(mSelectedEventIdSet.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Single place that stores the count and refreshes the title and both menu states; call it
     * after every change to the selection.
     */
    private void setSelectCount(int count) {
        mSelectCount = count;
        setTitleView();
        setSelectedAllMenuState();
        setDeleteMenuState();
    }

    /**
     * clear all item selected state in the listview
     */
    private void clearSelectedState() {
        // Clears every row's flag, including rows with id 0, then empties the set and shows a zero
        // count.
        ArrayList<SelectEventInfo> eventList = mAdapter.getAgendaEvents();
        int listSize = eventList.size();
        for (int index = 0; index < listSize; index++) {
            SelectEventInfo info = eventList.get(index);
            info.setSelected(false);
        }
        mSelectedEventIdSet.clear();
        setSelectCount(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * set the ActionBarTitle to "selected number"
     */
    private void setTitleView() {
        // The title changes only when the host is DeleteMultipleActivity; zero uses its own
        // string, any other count uses the plural string with the number formatted in locale
        // thousands.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            Log.warning(TAG, "setTitleView actionBar is null!");
            return;
        }
        if (mActivity instanceof DeleteMultipleActivity) {
            if (mSelectCount == 0) {
                actionBar.setTitle(getString(R.string.count_zero_selected));
            } else {
                String count = LanguageUtils.int2Thousands(mSelectCount, Locale.getDefault());
                actionBar.setTitle(getResources().getQuantityString(
                        R.plurals.events_selected_item_string, mSelectCount, count));
            }
        }
    }

    private void setSelectedAllMenuState() {
        if (mMenu == null) {
            Log.error(TAG, "setSelectedAllMenuState, menu is null.");
            return;
        }
        MenuItem menuItem = mMenu.findItem(R.id.menu_action_selectall);
        // Compares mSelectCount, not the set size, with mEventCount. When they match, the item is
        // checked, tinted with the theme's accent color and relabelled as deselect all.
        if (mSelectCount == mEventCount) {
            menuItem.setChecked(true);
            // When the system drawable flag is set, the numeric icon ids are used as given;
            // otherwise the app drawables are used.
            menuItem.setIcon(HwUtils.isSetSystemXmlDrawable() ?
                    33751158 : R.drawable.ic_select_all_filled);
            TypedValue accent = new TypedValue();
            mActivity.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
            menuItem.setIconTintList(ColorStateList.valueOf(accent.data));
            menuItem.setTitle(R.string.str_deselect_all);
        } else {
            menuItem.setChecked(false);
            menuItem.setIcon(HwUtils.isSetSystemXmlDrawable() ?
                    33751141 : R.drawable.ic_select_all);
            menuItem.setTitle(R.string.str_agenda_select_all);
        }
    }

    private void setDeleteMenuState() {
        if (mMenu == null) {
            Log.error(TAG, "setDeleteMenuState, menu is null.");
            return;
        }
        MenuItem menuDone = mMenu.findItem(R.id.menu_action_done);
        MenuItem menuShare = mMenu.findItem(R.id.menu_action_share);
        // With nothing selected, both delete and share are disabled; their icons switch to match
        // the enabled state.
        if (mSelectCount == 0) {
            menuDone.setEnabled(false);
            menuDone.setIcon(HwUtils.isSetSystemXmlDrawable() ?
                    33751100 : R.drawable.ic_public_delete_selector);

            menuShare.setEnabled(false);
            menuShare.setIcon(HwUtils.isSetSystemXmlDrawable() ?
                    33751145 : R.drawable.ic_public_share_land);
        } else {
            menuDone.setEnabled(true);
            menuDone.setIcon(HwUtils.isSetSystemXmlDrawable() ?
                    33751100 : R.drawable.ic_public_delete_check_selector);
            menuShare.setEnabled(true);
            // Arabic uses a separate share icon.
            if (Utils.isArabicLanguage()) {
                 menuShare.setIcon(R.drawable.ic_public_share_section_arabic);
            } else {
                 menuShare.setIcon(R.drawable.ic_public_share);
            }
        }
    }

    /**
     * Nothing is released here, so the adapter keeps its last list.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<SelectEventInfo>> arg0) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove any previous dialog
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Log.info(TAG, "onPause begin");
        String tag = Integer.toString(DELETE_EVENTS_WARNING_PROMPT);
        Fragment prevFragment  = getFragmentManager().findFragmentByTag(tag);
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment);
            if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                Log.warning(TAG, "It's fast execute on monkey testing in onPause");
            }
            Log.info(TAG, "in onPause DeleteMultipleFragment");
            fragmentTransaction.commit();
        }
        Log.info(TAG, "onPause end");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        int res;
        boolean isLandScape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // The light menu is used only in landscape when the immersion style is not dark; every
        // other case uses the default menu.
        if (isLandScape && !mIsActionbarTextColorDark) {
            res = R.menu.delete_events_menu_light;
        } else {
            res = R.menu.delete_events_menu;
        }
        menuInflater.inflate(res, menu);
        mMenu = menu;
        // Reapplies the current count so a newly inflated menu shows the current selection state.
        setSelectCount(mSelectCount);
    }

    /**
     * start delete events
     */
    public void startDelete() {
        // Disabling the list stops the selection from changing while the ids are copied and
        // deleted.
        mListView.setEnabled(false);
        // Deletion runs on a background-priority HandlerThread, off the UI thread.
        HandlerThread thread = new HandlerThread("MultiDeleteworkerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Long[] idsToDelete = new Long[mSelectedEventIdSet.size()];
        idsToDelete = mSelectedEventIdSet.toArray(idsToDelete);
        // With nothing to delete, the thread's looper is stopped and no work is posted.
        if (idsToDelete == null || idsToDelete.length == 0) {
            thread.getLooper().quit();
            return;
        }
        // DeleteEvents binds to the worker looper, so its run method executes on that thread.
        mDeleteHelper = new DeleteEvents(this, thread.getLooper(), idsToDelete);
        mDeleteHelper.start();
    }

    private void updateOnUiThread() {
        // Finishes the activity on the UI thread with no transition animation; DeleteEvents calls
        // this both when deletion starts and after it completes.
        Runnable runnable = () -> {
            HwUtils.safeFinishActivity(mActivity, "DeleteMultipleFragment");
            mActivity.overridePendingTransition(0, 0);
        };
        mActivity.runOnUiThread(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is destroyed again here in case onDetach has not run yet.
        getLoaderManager().destroyLoader(DELETE_LOADER_ID);
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Keeps the bottom margin and the PC-screen padding in line with the new configuration.
        refreshCardViewMarginBottom(configuration);
        if (CalendarApplication.isInPCScreen(mActivity)) {
            Utils.setPaddingInLand(
                    mListView, ScreenUtils.getLandScreenWidthPadding(mActivity));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows of view type 0 toggle; clicks on any other row type are ignored.
        if (mAdapter != null && mAdapter.getItemViewType(position) == 0) {
            CalendarReporter.reportLongPressMultiSelect();
            SelectEventInfo info = mAdapter.getItem(position);
            info.setSelected(!info.getSelected());
            boolean isSelected = info.getSelected();
            if (isSelected) {
                mSelectedEventIdSet.add(info.getId());
                // The count moves by one instead of being recomputed, so it stays equal to the set
                // size only while the set and the row flags agree.
                setSelectCount(mSelectCount + 1);
            } else {
                mSelectedEventIdSet.remove(info.getId());
                setSelectCount(mSelectCount - 1);
            }
            // Keeps the list view's check state in step with the row flag.
            mListView.setItemChecked(position, isSelected);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_action_done:
                CalendarReporter.reportLongPressDelete();
                doClickDeleteButton();
                break;
            case R.id.menu_action_selectall:
                // Select-all toggles: if the set size differs from the event count everything
                // selectable is selected; otherwise everything is cleared.
                if (mSelectedEventIdSet.size() != mEventCount) {
                    setAllAgendaSelected();
                    CalendarReporter.reportLongPressSelectAll(true);
                } else {
                    clearSelectedState();
                    CalendarReporter.reportLongPressSelectAll(false);
                }
                break;
            case R.id.menu_action_share:
                startEventsExport();
                break;
            default:
                Log.info(TAG, "onOptionsItemSelected, item is unknown");
        }
        // Each handled item still falls through to the superclass result.
        return super.onOptionsItemSelected(menuItem);
    }

    private void startEventsExport() {
        Log.info(TAG, "startEventsExport mSelectedEventIdSet");
        if (mSelectedEventIdSet == null || mActivity == null) {
            Log.error(TAG, "startEventsExport error");
            return;
        }
        // More than 10000 selected events are refused with a toast dialog; more than 150 show a
        // progress dialog before the export starts.
        if (mSelectedEventIdSet.size() > 10000) {
            ShareUtils.showToastDialog(mActivity);
            return;
        }
        if (mSelectedEventIdSet.size() > 150) {
            ShareUtils.showExportingDialog(mActivity);
        }
        CalendarReporter.reportUserShareEvents(false, mSelectedEventIdSet.size());

        Intent serviceIntent = new Intent();
        // The request type and a copy of the selected ids go to the export service; completion
        // comes back through onFinish.
        serviceIntent.putExtra("requestType", 10001);
        serviceIntent.putExtra("shareEvents",
                new ArrayList<Long>(mSelectedEventIdSet));
        ShareUtils.startExport(mActivity, serviceIntent, this);
    }

    @Override
    public void onFinish(String filePath) {
        // The share activity is started on the UI thread with the file path produced by the
        // export.
        mActivity.runOnUiThread(() -> {
            Log.info(TAG, "startShareActivity is in onFinish()");
            ShareUtils.startShareActivity(mActivity, filePath);
        });
    }

    /**
     * Handler bound to the worker looper that also serves as its own Runnable, so posting this
     * object runs the deletion on that thread.
     */
    private static class DeleteEvents extends Handler implements Runnable {

        private Long[] mIdsToDelete;

        /**
         * Holds the fragment so run can reach its activity and ask it to finish.
         */
        private DeleteMultipleFragment mActivityContext;

        DeleteEvents(DeleteMultipleFragment context, Looper looper, Long[] idsToDelete) {
            super(looper);
            mIdsToDelete = idsToDelete;
            mActivityContext = context;
        }

        /**
         * Starts the activity finish on the UI thread, posts the deletion, then quits safely:
         * quitSafely lets the already posted run finish before the thread stops.
         */
        public void start() {
            mActivityContext.updateOnUiThread();
            post(this);
            getLooper().quitSafely();
        }

        @Override
        public void run() {
            ArrayList<String> idList = new ArrayList<String>(ARRAY_LIST_INIT_SIZE);
            int count = 0;
            // Without WRITE_CALENDAR permission, run returns before deleting anything and before
            // the second finish request.
            int result = ActivityCompat.checkSelfPermission(mActivityContext.mActivity,
                    Manifest.permission.WRITE_CALENDAR);
            if (result != PackageManager.PERMISSION_GRANTED) {
                Log.error(TAG, "not have WRITE_CALENDAR permission.");
                return;
            }
            ExtendEventHelper eventHelper = new ExtendEventHelper(mActivityContext.mActivity);
            LogCollectHelper helper = LogCollectHelper.getInstance();
            // Ids are buffered as strings; each full batch of 100 is deleted and logged, then the
            // buffer and the counter reset.
            for (Long item : mIdsToDelete) {
                idList.add(String.valueOf(item));
                count++;
                // once the deletion reach MAX_EVENT_TO_DELETE number, it will be really deleted
                if (count >= MAX_EVENT_TO_DELETE) {
                    eventHelper.deleteEventsByBatch(idList);
                    eventHelper.deleteEvents(Arrays.asList(mIdsToDelete));
                    // The log entry lists the ids of the current batch only.
                    String[] args = getSelectionArgs(idList);
                    helper.printLogEvent(LogCollectHelper.ActionType.DELET_EVENT,
                            new EventLogInfo(args));
                    idList.clear();
                    count = 0;
                }
            }
            // Deletes and logs whatever partial batch is left after the loop.
            if (count > 0) {
                // delete events less than MAX_EVENT_TO_DELETE rest
                eventHelper.deleteEventsByBatch(idList);
                eventHelper.deleteEvents(Arrays.asList(mIdsToDelete));
                String[] args = getSelectionArgs(idList);
                helper.printLogEvent(LogCollectHelper.ActionType.DELET_EVENT,
                        new EventLogInfo(args));
            }
            // Requests the activity finish again once deletion has completed.
            mActivityContext.updateOnUiThread();
        }
    }

    /**
     * Copies the batch of ids into an array for the log entry; an empty list gives an empty array.
     */
    private static String[] getSelectionArgs(final ArrayList<String> selectionArgs) {
        String[] args = new String[selectionArgs.size()];
        int len = selectionArgs.size();
        for (int i = 0; i < len; ++i) {
            args[i] = selectionArgs.get(i);
        }
        return args;
    }

    /**
     * Dialog that shows either the delete confirmation or the deleting progress, depending on the
     * id stored in its arguments.
     */
    public static class MyDialog extends DialogFragment {

        private DeleteMultipleFragment mDeleteMultipleFragment;

        /**
         * Static, so it holds whatever the latest init call set; it is not kept in the arguments
         * bundle.
         */
        private static int mEventCount;

        private static boolean mIsAllSelected;

        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);
            // The fragment reference is dropped on dismiss, so a later confirm click cannot start
            // a deletion.
            if (mDeleteMultipleFragment != null) {
                mDeleteMultipleFragment = null;
            }
        }

        /**
         * Stores the dialog id in the arguments, but puts the selected count and the all-selected
         * flag in static fields.
         */
        public static MyDialog init(final DeleteMultipleFragment Fragment,
                final int id, final int mSelectCount, final boolean isAllSelected) {
            MyDialog frag = new MyDialog();
            Bundle args = new Bundle();
            args.putInt("ID", id);
            mEventCount = mSelectCount;
            frag.setArguments(args);
            frag.mDeleteMultipleFragment = Fragment;
            mIsAllSelected = isAllSelected;
            return frag;
        }

        private static String getDeleteTitle(final Resources res) {
            // When everything is selected, the delete-all message is used; otherwise the plural
            // message shows the count, for example 3 events.
            return mIsAllSelected ? res.getString(R.string.delete_all) : res.getQuantityString(
                    R.plurals.delete_multiple_selected_count_msg,
                    mEventCount, mEventCount);
        }

        @Override
        public Dialog onCreateDialog(final Bundle icicle) {
            String delTitle = getDeleteTitle(getResources());
            // The dialog kind is read from the arguments.
            int id = getArguments().getInt("ID");
            if (id == DELETING_EVENTS) {
                // The progress variant returns a spinner dialog built by createDeleteEventDialog.
                ProgressDialog progress = new ProgressDialog(getActivity());
                createDeleteEventDialog(progress);
                return progress;
            } else if (id == DELETE_EVENTS_WARNING_PROMPT) {
                Dialog warningDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(delTitle)
                        .setNegativeButton(R.string.discard_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                CalendarReporter.reportLongPressDeleteCancel();
                                HwDialogUtils.safeDialogDismiss(getActivity(), arg0);
                            }
                        })
                        .setPositiveButton(R.string.delete_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                CalendarReporter.reportLongPressDeleteOK();
                                // Deletion starts only while the fragment reference is still held;
                                // the dialog is dismissed either way.
                                if (mDeleteMultipleFragment != null) {
                                    mDeleteMultipleFragment.startDelete();
                                }
                                HwDialogUtils.safeDialogDismiss(getActivity(), arg0);
                            }
                        }).create();
                warningDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // The positive button is recolored only while the dialog is attached to a
                        // live activity.
                        if (getActivity() != null && !getActivity().isFinishing()
                                && isAdded()) {
                            if (arg0 instanceof AlertDialog) {
                                ((AlertDialog) arg0).getButton(DialogInterface.BUTTON_POSITIVE).
                                        setTextColor(getResources().getColor(
                                                R.color.multi_select_color));
                            }
                        } else {
                            Log.warning(TAG,
                                    "activity is null or finishing or dialog is not attached to activity");
                        }
                    }
                });
                return warningDialog;
            }
            Log.info(TAG, "onCreateDialog unknown id");
            return null;
        }

        /**
         * Sets the spinner style and message, and makes the window not touch modal with no dim, so
         * touches outside it pass to the windows behind.
         */
        private void createDeleteEventDialog(AlertDialog dialog) {
            dialog.setTitle(getResources().getString(R.string.delete_muliple));
            if (dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            dialog.setMessage(getString(R.string.str_deleting_prompt));
            Window win = dialog.getWindow();
            win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        @Override
        public void onDestroy() {
            // Dismisses while allowing state loss, so destroying the dialog after its state was
            // saved does not throw.
            dismissAllowingStateLoss();
            super.onDestroy();
        }
    }
}
