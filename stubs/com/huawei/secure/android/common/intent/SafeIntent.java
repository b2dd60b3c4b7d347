// Stand-in for the vendor security library's SafeIntent: a plain Intent copy.
package com.huawei.secure.android.common.intent;

import android.content.Intent;

/**
 * An Intent copied from another one (an empty one for null).
 */
public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }
}
