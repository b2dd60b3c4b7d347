// Stand-in for the vendor UI kit's phone HwSubTabWidget: a row of text tabs.
package com.huawei.uikit.phone.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of sub tabs, one text view each, sharing the width. Clicking a tab selects it; the
 * listeners get a fragment transaction of the host activity when it is a FragmentActivity.
 */
public class HwSubTabWidget extends LinearLayout {
    private final List<HwSubTab> subTabs = new ArrayList<>();

    private HwSubTab selectedSubTab;

    public HwSubTabWidget(Context context) {
        super(context);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new tab; the tag is the caller's own and not used by the bar.
     */
    public HwSubTab newSubTab(CharSequence text, HwSubTabListener listener, Object tag) {
        return new HwSubTab(text, listener);
    }

    /**
     * Adds the tab at the position; with setSelected it becomes the selected tab and its listener
     * is told.
     */
    public void addSubTab(HwSubTab subTab, int position, boolean setSelected) {
        subTabs.add(position, subTab);
        for (int i = 0; i < subTabs.size(); i++) {
            subTabs.get(i).setPosition(i);
        }
        TextView tabView = new TextView(getContext());
        tabView.setText(subTab.getText());
        tabView.setGravity(Gravity.CENTER);
        tabView.setOnClickListener(view -> selectSubTab(subTab));
        addView(tabView, position, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) {
            selectSubTab(subTab);
        }
    }

    public void removeAllSubTabs() {
        subTabs.clear();
        selectedSubTab = null;
        removeAllViews();
    }

    private void selectSubTab(HwSubTab subTab) {
        FragmentTransaction transaction = null;
        if (getContext() instanceof FragmentActivity) {
            transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        }
        if (subTab == selectedSubTab) {
            notifyListener(subTab, transaction, true);
        } else {
            HwSubTab oldSubTab = selectedSubTab;
            selectedSubTab = subTab;
            for (int i = 0; i < getChildCount(); i++) {
                View tabView = getChildAt(i);
                tabView.setSelected(i == subTab.getPosition());
            }
            if (oldSubTab != null && oldSubTab.getListener() != null) {
                oldSubTab.getListener().onSubTabUnselected(oldSubTab, transaction);
            }
            notifyListener(subTab, transaction, false);
        }
        if (transaction != null && !transaction.isEmpty()) {
            transaction.commit();
        }
    }

    private static void notifyListener(HwSubTab subTab, FragmentTransaction transaction, boolean isReselected) {
        HwSubTabListener listener = subTab.getListener();
        if (listener == null) {
            return;
        }
        if (isReselected) {
            listener.onSubTabReselected(subTab, transaction);
        } else {
            listener.onSubTabSelected(subTab, transaction);
        }
    }
}
