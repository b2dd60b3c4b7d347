package com.android.calendar.privacy;

import android.os.Bundle;

/**
 * Location privacy statement page shown in the OOBE flow.
 *
 */
public class LocationOobePrivacyActivity extends PrivacyStatementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPrivacyOobeStatementPageIndex =
                PrivacyConstants.CALENDAR_PRIVACY_STATEMENT_PAGE_INDEX;
        super.onCreate(savedInstanceState);
    }
}
