// Stand-in for the vendor UI kit's HwSubTabListener: the callbacks of a sub-tab bar.
package com.huawei.uikit.hwsubtab.widget;

import androidx.fragment.app.FragmentTransaction;

/**
 * Told when a sub tab is selected, left, or selected again. The transaction, when there is one,
 * is committed after the callbacks if they queued anything on it.
 */
public interface HwSubTabListener {
    void onSubTabSelected(HwSubTab subTab, FragmentTransaction fragmentTransaction);

    void onSubTabUnselected(HwSubTab subTab, FragmentTransaction fragmentTransaction);

    void onSubTabReselected(HwSubTab subTab, FragmentTransaction fragmentTransaction);
}
