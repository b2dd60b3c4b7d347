/*
 * Hosts the agenda list in the left pane of a two-pane container and shows event details in the
 * right pane. Search, re-query, key and controller events go to the wrapped AgendaFragment, which
 * the three-argument constructor creates. With the no-argument constructor that fragment stays
 * null, so those calls only log or return 0. mIsSavedState is cleared in onCreate,
 * onActivityCreated and onResume and set in onPause, onStop and onSaveInstanceState, and it
 * decides whether the detail fragment is dismissed or shown. The split mode is first chosen from
 * the column setting at view creation and changes again in onActivityCreated and when details
 * open.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.EventInfoFragment;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.container.BaseContainerFragment;
import com.huawei.calendar.compatible.BaseEventInfoFragment;
import com.huawei.calendar.compatible.CompatibleEventInfoFragment;

public class AgendaContainerFragment extends BaseContainerFragment implements CalendarController.EventHandler, ISearchAgenda{

    private static final String TAG = "AgendaContainerFragment";

    /**
     * True from pause, stop or state saving until the next resume. While it is true,
     * showEmptyFragment keeps the detail fragment, and handleEventInfoFragment builds a new one
     * but does not put it on screen.
     */
    private boolean mIsSavedState;

    private AgendaFragment mMainFragment;

    /**
     * The detail fragment in the right pane, or null; it is reused when the same event and time
     * range is requested again.
     */
    private BaseEventInfoFragment mEventInfoFragment;

    public AgendaContainerFragment() {
    }

    public AgendaContainerFragment(long timeMillis, boolean usedByTab, boolean bLoadEvent) {
        mMainFragment = new AgendaFragment(timeMillis, usedByTab, bLoadEvent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(TAG, "onCreate mIsSavedState:" + mIsSavedState);
        mIsSavedState = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.agenda_container_fragment, container, false);
        FrameLayout mLeftContainer = (FrameLayout) root.findViewById(R.id.container);
        // The view from the base class is added into the container frame of this fragment's own
        // layout.
        mLeftContainer.addView(super.onCreateView(inflater, container, savedInstanceState));

        ImageView splitImage = super.getSplitLine();
        if (splitImage != null && getResources() != null && mContext != null) {
            splitImage.setBackgroundColor(getResources().getColor(R.color.color_splitline));
        }

        if (CalendarApplication.agendaInColumnMode()) {
            mFragmentContainer.setSplitMode(3);
        } else {
            mFragmentContainer.setSplitMode(0);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsSavedState = false;
        // The list is opened in the left pane only on a fresh start, where split mode 1 is also
        // set if columns are unsupported; after a restore both steps are skipped.
        if (savedInstanceState == null) {
            openLeftContainer(mMainFragment);
            if (!CalendarApplication.isAgendaSupportColumn()) {
                mFragmentContainer.setSplitMode(1);
            }
        } else {
            Log.debug(TAG, "onActivityCreated, the savedInstanceState is not null.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.info(TAG, "onResume mSavedState:" + mIsSavedState);
        mIsSavedState = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.info(TAG, "onPause mSavedState:" + mIsSavedState);
        mIsSavedState = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void reQueryData() {
        if (mMainFragment != null) {
            mMainFragment.reQueryData();
        } else {
            Log.error(TAG, "reQueryData() mMainFragment is null.");
        }
    }

    @Override
    public void search(String text) {
        if (mMainFragment != null) {
            mMainFragment.search(text);
        } else {
            Log.error(TAG, "search, mMainFragment is null.");
        }
    }

    @Override
    public void eventsChanged() {
    }

    /**
     * Switches to split mode 3 with container 0 selected. The detail fragment is dismissed and
     * dropped only if it is still attached to a fragment manager and state has not been saved;
     * otherwise the reference is kept.
     */
    void showEmptyFragment() {
        mFragmentContainer.setSplitMode(3);
        mFragmentContainer.setSelectedContainer(0);
        if ((mEventInfoFragment != null) && (mEventInfoFragment.getFragmentManager() != null)
                && (!mIsSavedState)) {
            mEventInfoFragment.dismiss();
            mEventInfoFragment = null;
        }
        mFragmentContainer.refreshFragmentLayout();
    }

    /**
     * An event id of 0 is refused and logged as a holiday entry; any other id is passed on.
     */
    void showEventInfoFragment(long eventId, long startMillis, long endMillis,
            boolean isEventOrTask, boolean forceRecreate) {
        if (eventId != 0) {
            handleEventInfoFragment(eventId, startMillis, endMillis, isEventOrTask, forceRecreate);
        } else {
            Log.error(TAG, "agenda not support holiday event.");
        }
    }

    /**
     * Lays out split mode 3, then decides whether a new detail fragment is needed: none exists
     * yet, the event id, start or end differs, or forceRecreate is set. For example, reopening
     * event 42 with the same start and end and forceRecreate false reloads the existing fragment
     * instead.
     */
    private void handleEventInfoFragment(long eventId, long startMillis, long endMillis,
            boolean isEventOrTask, boolean forceRecreate) {
        mFragmentContainer.setSplitMode(3);
        mFragmentContainer.setSelectedContainer(0);
        mFragmentContainer.refreshFragmentLayout();
        boolean needRecreate = false;

        if (((mEventInfoFragment == null)
            || (eventId != mEventInfoFragment.getEventId()
            || (startMillis != mEventInfoFragment.getStartMillis()
            || endMillis != mEventInfoFragment.getEndMillis())))) {
            needRecreate = true;
        }
        needRecreate = needRecreate | forceRecreate;
        Log.info(TAG, " showEventInfoFragment() reCreate:" + needRecreate + ",forceReCreate:"
            + forceRecreate + ", mIsSavedState:" + mIsSavedState);

        // The flag picks the detail class: true builds EventInfoFragment and false builds
        // CompatibleEventInfoFragment, both from the same view bean.
        if (needRecreate) {
            BaseEventInfoFragment.EventInfoViewBean viewBean = new BaseEventInfoFragment.EventInfoViewBean(eventId,
                startMillis, endMillis, 0);
            if (isEventOrTask) {
                mEventInfoFragment = new EventInfoFragment(mContext, viewBean,
                    false, 1, false);
            } else {
                mEventInfoFragment = new CompatibleEventInfoFragment(mContext, viewBean,
                    false, 1, false);
            }
        } else {
            mEventInfoFragment.reloadEvents();
        }
        boolean isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // A new fragment is opened in landscape and initialised in portrait, and neither happens
        // while state is saved; a reused fragment is never added again.
        if (needRecreate && !mIsSavedState) {
            if (isLandscape) {
                openRightContainer(mEventInfoFragment);
            } else {
                initRightContainer(mEventInfoFragment);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.info(TAG, "onStop mSavedState:" + mIsSavedState);
        mIsSavedState = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.info(TAG, "onSaveInstanceState mSavedState:" + mIsSavedState);
        mIsSavedState = true;
    }

    @Override
    public long getSupportedEventTypes() {
        if (mMainFragment == null) {
            Log.error(TAG, "getSupportedEventTypes, mMainFragment is null.");
            return 0;
        }
        return mMainFragment.getSupportedEventTypes();
    }

    /**
     * A null event is logged and dropped before it reaches the list fragment.
     */
    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event == null) {
            Log.error(TAG, " handleEvent() event is null");
            return;
        }
        if (mMainFragment != null) {
            mMainFragment.handleEvent(event);
        }
    }

    public void onAgendaDispatchKeyEvent(KeyEvent event) {
        if (mMainFragment != null) {
            mMainFragment.onAgendaDispatchKeyEvent(event);
        }
    }
}
