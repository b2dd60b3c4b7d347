// Stand-in for the fast view engine SDK's FastView: a FrameLayout that hosts an instance's card.
package com.huawei.fastengine.fastview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container a card instance renders into.
 */
public class FastView extends FrameLayout {
    public FastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Render the instance's card with the data
     *
     * @param instance card instance
     * @param data card data (JSON)
     */
    public void render(FastViewInstance instance, String data) {
        if (instance != null) {
            instance.render(this, data);
        }
    }
}
