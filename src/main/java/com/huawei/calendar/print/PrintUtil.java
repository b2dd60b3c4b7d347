/*
 * Static hub linking page generation and the messenger service. Components register callbacks: an
 * ExecutePrintCallback starts generation and a GenerateDocumentFinishCallback receives result
 * codes. doPrintForHiLink starts a run only while mIsPrintTransactionFinished is true, clearing it
 * first, and answers overlapping requests with ERROR_CODE_REPRINT. notifyDocumentGenerated passes
 * a code to each listener and sets the flag back for every code except REPRINT. The generated URI
 * list is parked here between generation and response.
 */
package com.huawei.calendar.print;

import android.net.Uri;

import com.android.calendar.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintUtil {
    public static final int PRINT_SUCCESS = 0;

    /**
     * Print modes; PRINT_DAY_VIEW shares the value 0 with PRINT_SUCCESS, but the two are compared
     * in different places.
     */
    public static final int PRINT_DAY_VIEW = 0;
    public static final int PRINT_WEEK_VIEW = 1;

    public static final int ERROR_CODE_NOT_HANDLED = -1;
    public static final int ERROR_CODE_HANDLED = -2;
    public static final int ERROR_CODE_REPRINT = -3;

    private static final int PRINT_TYPE_IMAGE = 1;

    private static final String TAG = "PrintUtil";
    private static ArrayList<Uri> sPrintDocumentUriList;
    /**
     * Copy-on-write, so callbacks can be added or removed while a notification loop iterates a
     * snapshot.
     */
    private static CopyOnWriteArrayList<PrintCallback> sCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Guards against overlapping runs: false from the start of a run until a result other than
     * ERROR_CODE_REPRINT is delivered or cancellation releases it.
     */
    private static boolean mIsPrintTransactionFinished = true;

    private PrintUtil() {
    }

    /**
     * Set true after print process finished
     *
     * @param mIsPrintTransactionFinished boolean
     */
    public static void setIsPrintTransactionFinished(boolean mIsPrintTransactionFinished) {
        PrintUtil.mIsPrintTransactionFinished = mIsPrintTransactionFinished;
    }

    public static void addPrintCallback(PrintCallback printCallback) {
        if (sCallbacks == null || printCallback == null) {
            Log.warning(TAG, "addPrintCallback para is null");
            return;
        }
        // Any registered callback of the same runtime class is removed first, so each class has at
        // most one entry and a new component replaces the old one.
        sCallbacks.removeIf(callback -> {
            return callback.getClass() != null && callback.getClass().equals(printCallback.getClass());
        });
        sCallbacks.add(printCallback);

        if (printCallback instanceof ExecutePrintCallback) {
            // A new execute callback resets the guard, so a run left unfinished by an earlier
            // component cannot block new requests.
            mIsPrintTransactionFinished = true;
        }
    }

    public static void removePrintCallback(PrintCallback printCallback) {
        if (sCallbacks == null || printCallback == null) {
            Log.warning(TAG, "removePrintCallback para is null");
            return;
        }
        sCallbacks.remove(printCallback);
    }

    public static void doPrintForHiLink() {
        if (sCallbacks == null) {
            Log.error(TAG, "doPrintForHiLink sCallbacks is null");
            return;
        }
        int printCallbackCount = 0;
        Iterator<PrintCallback> iterator = sCallbacks.iterator();
        while (iterator.hasNext()) {
            PrintCallback printCallback = iterator.next();
            if (printCallback instanceof ExecutePrintCallback) {
                printCallbackCount++;
                // Trace: with the flag true the first execute callback clears it and starts a run;
                // a second execute callback of another class in the same loop sees false and
                // triggers ERROR_CODE_REPRINT.
                if (mIsPrintTransactionFinished) {
                    mIsPrintTransactionFinished = false;
                    ((ExecutePrintCallback) printCallback).doPrintOperate();
                } else {
                    notifyDocumentGenerated(PrintUtil.ERROR_CODE_REPRINT);
                }
            }
        }
        Log.info(TAG, "doPrintForHiLink: printCallbackCount = " + printCallbackCount);

        // With no execute callback registered, the request is answered at once with
        // ERROR_CODE_NOT_HANDLED.
        if (printCallbackCount == 0) {
            notifyDocumentGenerated(ERROR_CODE_NOT_HANDLED);
        }
    }

    public static void notifyDocumentGenerated(int resultCode) {
        if (sCallbacks == null) {
            Log.error(TAG, "notifyDocumentGenerated sCallbacks is null");
            return;
        }
        Iterator<PrintCallback> iterator = sCallbacks.iterator();
        while (iterator.hasNext()) {
            PrintCallback printCallback = iterator.next();
            if (printCallback instanceof GenerateDocumentFinishCallback) {
                ((GenerateDocumentFinishCallback) printCallback).notifyHandleRespond(resultCode);
            }
            // The reset sits inside the loop, so it happens only with at least one registered
            // callback; e.g. PRINT_SUCCESS with the service registered sets the flag to true.
            if (resultCode != ERROR_CODE_REPRINT) {
                mIsPrintTransactionFinished = true;
            }
        }
    }

    public static ArrayList<Uri> getsPrintDocumentUriList() {
        return sPrintDocumentUriList;
    }

    public static void setsPrintDocumentUriList(ArrayList<Uri> printDocumentUrilList) {
        // Stores the caller's list object itself, not a copy.
        PrintUtil.sPrintDocumentUriList = printDocumentUrilList;
    }

    public static int getsPrintDocumentType() {
        return PRINT_TYPE_IMAGE;
    }

    public interface PrintCallback {
    }

    public interface GenerateDocumentFinishCallback extends PrintCallback {
        void notifyHandleRespond(int resultCode);
    }

    public interface ExecutePrintCallback extends PrintCallback {
        void doPrintOperate();
    }
}
