// Stand-in for the vendor UI's ScrollView: a plain android.widget.ScrollView.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain ScrollView.
 */
public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
