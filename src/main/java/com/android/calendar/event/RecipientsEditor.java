package com.android.calendar.event;

import com.android.calendar.chips.ChipsUtil;

/**
 * A duplicate-chip watcher of a recipients field that also decides whether the field keeps the
 * focus after a chip is committed.
 */
public interface RecipientsEditor extends ChipsUtil.DuplicateChipWatcher {
    /**
     * Whether the field keeps the focus instead of passing it on.
     *
     * @return true to keep the focus
     */
    boolean isFocusNext();
}
