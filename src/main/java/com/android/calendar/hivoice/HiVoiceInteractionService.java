/*
 * Runs a bound service that receives Messenger messages on a background HandlerThread and hands
 * each one to a single HiVoiceInteraction created in onCreate. onCreate must build the
 * interaction, then the started thread, then the handler on its looper, then the messenger
 * wrapping that handler. onBind gives clients the messenger's binder, and onDestroy stops the
 * thread's looper. Every message goes through the same interaction instance, so the state it
 * stores is shared across messages.
 */
package com.android.calendar.hivoice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.android.calendar.Log;

public class HiVoiceInteractionService extends Service {

    private static final String TAG = "HiVoiceInteractionService";
    
    private Messenger mMessenger = null;
    private HandlerThread mHandlerThread = null;
    private CommandHandler mCommandHandler = null;
    private HiVoiceInteraction mHiVoiceInteraction;

    @Override
    public void onCreate() {
        Log.info(TAG, "onCreate");
        super.onCreate();

        mHiVoiceInteraction = new HiVoiceInteraction(getApplicationContext());

        mHandlerThread = new HandlerThread("handler_thread");
        // The thread has to be started before getLooper() is called, because the handler needs a
        // looper to be built on; messages then run off the main thread, one at a time in arrival
        // order.
        mHandlerThread.start();
        mCommandHandler = new CommandHandler(mHandlerThread.getLooper(), mHiVoiceInteraction);
        mMessenger = new Messenger(mCommandHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.info(TAG, "onBind");
        // If onCreate has not set the messenger, this returns null and the client gets no
        // interface.
        return mMessenger == null ? null : mMessenger.getBinder();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Log.info(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
    
    @Override
    public void onDestroy() {
        Log.info(TAG, "onDestroy");
        super.onDestroy();
        if (mHandlerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops;
            // messages scheduled for later are dropped.
            mHandlerThread.quitSafely();
        }
        mHandlerThread = null;
        mCommandHandler = null;
    }

    private static class CommandHandler extends Handler {
          private HiVoiceInteraction mHiVoiceInteractionHandler;

          private CommandHandler(Looper looper, HiVoiceInteraction instance) {
                super(looper);
                mHiVoiceInteractionHandler = instance;
          }

          @Override
          public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The reply target and message id are stored on the shared interaction before the
                // bundle is parsed, and each new message overwrites them.
                mHiVoiceInteractionHandler.setReplyMessenger(msg);
                mHiVoiceInteractionHandler.setMessageId(msg);
                Bundle bundle = msg.getData();
                mHiVoiceInteractionHandler.parseBundleGetJson(bundle);
          }
    }
}
