/*
 * Privacy statement activity that selects OOBE statement page index 1, set before the parent's
 * onCreate runs.
 */
package com.android.calendar.privacy;

import android.os.Bundle;

/**
 * oobe 界面天气协议的隐私声明页面
 */
public class WeatherOobePrivacyActivity extends PrivacyStatementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPrivacyOobeStatementPageIndex = 1;
        super.onCreate(savedInstanceState);
    }
}
