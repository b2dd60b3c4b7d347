// Stand-in for the fast view engine SDK's FastViewInstance: loads the card script through its loader and reports the render; it runs no script (no JavaScript engine).
package com.huawei.fastengine.fastview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * One card: its script loader, render listener and message receiver.
 */
public class FastViewInstance {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JSBundleLoader loader;

    private RenderListener renderListener;

    private volatile boolean destroyed;

    private FastViewInstance() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Load the script on the loader's executor, then report on the main thread: created and
     * rendered, or an exception when there is no script
     */
    void render(FastView view, String cardData) {
        if (loader == null) {
            notifyException("loader", "no bundle loader");
            return;
        }
        loader.execute(() -> {
            final String script = loader.getScript(loader.loadWidget());
            mainHandler.post(() -> {
                if (destroyed || renderListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(script)) {
                    renderListener.onException(this, "script", "empty script");
                    return;
                }
                renderListener.onViewCreated(this, view);
                renderListener.onRenderSuccess(this);
            });
        });
    }

    private void notifyException(String type, String msg) {
        if (renderListener != null) {
            renderListener.onException(this, type, msg);
        }
    }

    /**
     * Hand new data (or a reply) to the card; with no script engine nothing reads it
     *
     * @param message JSON text
     */
    public void sendMessageToCard(String message) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        renderListener = null;
    }

    /**
     * Builds an instance
     */
    public static class Builder {
        private final FastViewInstance instance = new FastViewInstance();

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setJSBundleLoader(JSBundleLoader loader) {
            instance.loader = loader;
            return this;
        }

        public Builder setRenderListener(RenderListener listener) {
            instance.renderListener = listener;
            return this;
        }

        /** The stand-in runs no card script, so no card ever sends a message. */
        public Builder registerCardMessage(ICardMessage cardMessage) {
            return this;
        }

        public Builder setDestroySync(boolean destroySync) {
            return this;
        }

        public FastViewInstance build() {
            return instance;
        }
    }
}
