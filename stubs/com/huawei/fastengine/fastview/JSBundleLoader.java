// Stand-in for the fast view engine SDK's JSBundleLoader: where an instance takes its widget and script from.
package com.huawei.fastengine.fastview;

/**
 * Loads the widget and its script for an instance, on the loader's own executor.
 */
public abstract class JSBundleLoader {
    public JSBundleLoader(String key) {
    }

    /**
     * Run a loading task
     *
     * @param task task
     */
    public abstract void execute(Runnable task);

    public abstract WidgetInfo loadWidget();

    public abstract String getScript(WidgetInfo widgetInfo);
}
