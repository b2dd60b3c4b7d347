package com.huawei.featurelayer.featureframework;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Message;

/**
 * The Instrumentation and main-thread handler callback that InstrumentationHooker puts in place of
 * the process's own. It behaves as the default Instrumentation and lets every message go on to
 * the handler.
 */
class FLInstrumentation extends Instrumentation implements Handler.Callback {
    /**
     * @param base the Instrumentation being replaced; the hooker only replaces the plain default one
     */
    FLInstrumentation(Instrumentation base) {
        super();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
