// Stand-in for the vendor UI kit's HwLinearLayoutManager: a plain LinearLayoutManager.
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The linear layout manager of the kit's recycler view.
 */
public class HwLinearLayoutManager extends LinearLayoutManager {
    public HwLinearLayoutManager(Context context) {
        super(context);
    }
}
