// Stand-in for the vendor UI's SearchView: a plain android.widget.SearchView.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain SearchView.
 */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
