/*
 * Hosts the list of one archived quarter's events. It takes the quarter from the launching intent,
 * puts it in the toolbar title and hands it to the fragment that loads and shows the events. The
 * toolbar has a search icon at its end and a delete menu item. Search runs through an
 * ActionbarSearchControl that calls back into this activity, which passes keywords and visibility
 * changes on to the fragment. Delete visibility is kept in one flag that the fragment sets, and
 * the item is hidden while a search is active. getFragment builds a fragment only after
 * getToolbarTitle has read the quarter.
 */
package com.huawei.calendar.archive;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.ShareEventsStrategy;
import com.huawei.calendar.utils.ActionbarSearchControl;
import com.huawei.calendar.utils.IntentUtils;

import huawei.android.widget.ActionBarEx;

/**
 * ArchiveHistoryItemActivity class.
 *
 */
public class ArchiveHistoryItemActivity extends CalendarCurvedActivity
        implements ActionbarSearchControl.SearchImpl, ShareEventsStrategy {
    /**
     * Extras key used both by the intent that opens this activity and by the fragment's argument
     * bundle.
     */
    static final String KEY_INTENT_MODEL = "key_model_archive";

    private static final String TAG = "ArchiveHistoryItemActivity";

    /**
     * Title format strings indexed by the quarter number 0..3 from ArchiveQuarter.getQuarter();
     * each one takes the year as its format argument.
     */
    private static final int[] TITLE_RES = new int[] { R.string.archive_quarter_first_year,
            R.string.archive_quarter_second_year, R.string.archive_quarter_third_year,
            R.string.archive_quarter_forth_year };

    /**
     * Set only by getToolbarTitle when the intent carries an ArchiveQuarter, and null otherwise.
     */
    private ArchiveQuarter mQuarter;

    private ActionbarSearchControl mSearchControl;

    private MenuItem mDeleteMenuItem;

    /**
     * Last visibility the fragment requested. It starts true, so delete shows before the first
     * load finishes, and it is applied again whenever the menu is created.
     */
    private boolean mIsDeleteMenuVisible = true;

    /**
     * Stays null when no quarter was given; in that case delete, search and visibility forwarding
     * are skipped.
     */
    private ArchiveHistoryItemFragment mFragment;

    @Override
    public void initView() {
        super.initView();
        // The search control calls back into this activity, through showSearchButtonOnActionbar
        // and search, and the null checks elsewhere treat search as inactive until this runs.
        mSearchControl = new ActionbarSearchControl(this, this);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // Installs the search icon first; the title then comes from the intent's quarter.
        ActionBar actionBar = setActionSearch();
        actionBar.setTitle(getToolbarTitle());
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private ActionBar setActionSearch() {
        ActionBar actionBar = getActionBar();
        Drawable searchIcon = getDrawable(R.drawable.ic_public_search_selector);
        // Tapping the end icon hands control to the search control, which enters search mode.
        ActionBarEx.setEndIcon(actionBar, mHwToolbar, true, searchIcon,
                v -> clickSearchButton(v));
        return actionBar;
    }

    @Override
    public String getToolbarTitle() {
        // The quarter is read here, so the title and the later fragment creation use the same
        // object. For example, quarter index 2 picks the third TITLE_RES entry with the quarter's
        // year filled in.
        Object object = IntentUtils.getParcelableExtra(getIntent(), KEY_INTENT_MODEL);
        if (object instanceof ArchiveQuarter) {
            mQuarter = (ArchiveQuarter) object;
            return getString(TITLE_RES[mQuarter.getQuarter()], mQuarter.getYear());
        }
        // Without a quarter the generic archive settings title is shown.
        return getString(R.string.archive_setting_title);
    }

    @Override
    public Fragment getFragment() {
        // Without a quarter this returns the existing mFragment, which is null unless an earlier
        // call created one.
        if (mQuarter != null) {
            mFragment = ArchiveHistoryItemFragment.newInstance(mQuarter);
        }
        return mFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_archive_history, menu);
        mDeleteMenuItem = menu.findItem(R.id.info_action_delete);
        if (mDeleteMenuItem != null) {
            // Hidden when the fragment asked to hide it or when a search is in progress.
            mDeleteMenuItem.setVisible(mIsDeleteMenuVisible
                    && !(mSearchControl != null && mSearchControl.isInSearch()));
            if (HwUtils.isSetSystemXmlDrawable()) {
                // System-provided delete icon resource
                mDeleteMenuItem.setIcon(33751100);
            }
        }
        super.onCreateOptionsMenu(menu);
        if (mSearchControl != null) {
            mSearchControl.updateHwToolbarHeight(0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.info_action_delete:
                // With no fragment the delete action falls through to the base class handling.
                if (mFragment != null) {
                    mFragment.showDeleteDialog();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void clickSearchButton(View v) {
        mSearchControl.onSearchButtonClick();
    }

    @Override
    public void showSearchButtonOnActionbar(boolean visable) {
        // True re-installs the search icon and lets delete show again if the stored flag allows
        // it; false hides delete whatever the flag says.
        if (visable) {
            setActionSearch();
        }
        if (mDeleteMenuItem != null) {
            mDeleteMenuItem.setVisible(visable && mIsDeleteMenuVisible);
        }
        if (mFragment != null) {
            // The fragment matches the list's bottom padding to this state.
            mFragment.showSearchButtonOnActionbar(visable);
        }
    }

    @Override
    public void search(String keyWord) {
        if (mFragment != null) {
            mFragment.search(keyWord);
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back only leaves search mode; a second press closes the activity.
        if (mSearchControl != null && mSearchControl.isInSearch()) {
            mSearchControl.exitSearch();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Delete is always hidden while search is active. The requested value is always kept in
     * mIsDeleteMenuVisible, and the menu item is updated once it exists.
     */
    public void setDeleteMenuVisible(boolean visible) {
        boolean isVisible = visible;
        if (visible && mSearchControl != null && mSearchControl.isInSearch()) {
            isVisible = false;
        }
        if (mDeleteMenuItem != null) {
            mDeleteMenuItem.setVisible(isVisible);
        }
        // The raw request is stored, not the search-adjusted value, so delete can reappear once
        // search ends.
        mIsDeleteMenuVisible = visible;
    }

    @Override
    public int getContentViewId() {
        return R.layout.account_agenda_activity;
    }

    @Override
    public int getFragmentContainId() {
        return R.id.main_frame;
    }
}
