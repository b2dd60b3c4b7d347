// Stand-in for the vendor UI's ProgressBar: a plain android.widget.ProgressBar.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain ProgressBar, made from layouts.
 */
public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
