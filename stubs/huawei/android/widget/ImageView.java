// Stand-in for the vendor UI's ImageView: a plain android.widget.ImageView.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain ImageView.
 */
public class ImageView extends android.widget.ImageView {
    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
