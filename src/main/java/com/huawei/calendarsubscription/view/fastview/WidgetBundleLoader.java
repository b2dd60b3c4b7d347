/*
 * Gives the fast engine a fixed WidgetInfo and script, supplied at construction, and runs the
 * engine's tasks on one executor shared by every instance of this loader.
 */
package com.huawei.calendarsubscription.view.fastview;

import com.huawei.fastengine.fastview.JSBundleLoader;
import com.huawei.fastengine.fastview.WidgetInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WidgetBundleLoader extends JSBundleLoader {
    /**
     * The queue is unbounded, so ThreadPoolExecutor never grows past its core size of 1, and
     * queued tasks run one at a time.
     */
    private static final Executor executor = new ThreadPoolExecutor(1, 3,
            1000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final WidgetInfo widgetInfo;
    private final String script;

    public WidgetBundleLoader(String key, WidgetInfo widgetInfo, String script) {
        super(key);
        this.widgetInfo = widgetInfo;
        this.script = script;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }

    @Override
    public WidgetInfo loadWidget() {
        return widgetInfo;
    }

    @Override
    public String getScript(WidgetInfo widgetInfo) {
        // The WidgetInfo argument is ignored; the script given to the constructor is always
        // returned.
        return script;
    }
}
