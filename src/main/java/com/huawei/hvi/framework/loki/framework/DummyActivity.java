/*
 * Activity that finishes itself as soon as onCreate runs, so launching it leaves no screen.
 */
package com.huawei.hvi.framework.loki.framework;

import android.app.Activity;
import android.os.Bundle;

/**
 * 虚拟Activity，创建后立即结束
 *
 */
public class DummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
