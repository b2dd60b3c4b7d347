package com.huawei.calendar.share.bean;

import com.android.calendar.editaccount.EditAccountAdapter;

/**
 * A calendar that shared events can be saved into. It is a row of the accounts list, so it has
 * the same accessors; only the id comes first when it is made.
 */
public class AccountBean extends EditAccountAdapter.CalendarRow {
    /**
     * @param id the calendar's id
     * @param color the calendar's colour
     * @param isSelected whether the row is checked
     * @param accountType the account type
     * @param accountName the account name
     */
    public AccountBean(long id, int color, boolean isSelected, String accountType, String accountName) {
        super(color, isSelected, true, accountType, accountName);
        setId(id);
    }
}
