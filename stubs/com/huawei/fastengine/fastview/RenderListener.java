// Stand-in for the fast view engine SDK's RenderListener: render progress of an instance.
package com.huawei.fastengine.fastview;

import android.view.View;

/**
 * Render events of an instance.
 */
public interface RenderListener {
    void onViewCreated(FastViewInstance instance, View view);

    void onRenderSuccess(FastViewInstance instance);

    void onRefreshSuccess(FastViewInstance instance);

    void onException(FastViewInstance instance, String errType, String errMsg);

    void onRoute(FastViewInstance instance, String url);
}
