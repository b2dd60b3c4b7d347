/*
 * Renders calendar views off-screen to PNG files in the app cache. It then hands their content
 * URIs either to a print-service app through a send intent or to PrintUtil for the messenger path.
 * processPrint checks that the service package accepts an image send, then starts
 * DrawViewAsyncTask. That task signals the caller's Handler, waits on the static sIsFinishedLoad
 * flag set from outside, draws each view at a fixed pixel size and writes it as a file reachable
 * through FileProvider. Progress and outcome go back to the Handler as DO_PRINT_OPERATION,
 * SAVE_JPG_PROGRESS_FINISH or SAVE_JPG_PROGRESS_FAIL, and setIsConversionCancel can stop the
 * writing between pages.
 */
package com.huawei.calendar.print;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.calendar.Log;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.utils.setlabel.SfpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PrintHelper {
    /**
     * Message codes sent to the Handler passed to processPrint: 1500 when drawing starts, 1501
     * after the files are saved, 1502 when saving fails.
     */
    public static final int DO_PRINT_OPERATION = 1500;
    public static final int SAVE_JPG_PROGRESS_FINISH = 1501;
    public static final int SAVE_JPG_PROGRESS_FAIL = 1502;

    private static final String TAG = "PrintHelper";

    // DayEventView recommend size
    private static final int DAY_EVENT_VIEW_WIDTH = 2404;
    /**
     * Day pages are portrait; at ARGB_8888 (4 bytes per pixel) one page bitmap takes 2404*3400*4 =
     * 32,694,400 bytes.
     */
    private static final int DAY_EVENT_VIEW_HEIGHT = 3400;

    // WeekView recommend size
    private static final int WEEK_VIEW_WIDTH = 3855;
    /**
     * Week pages are landscape; 3855*2725*4 = 42,019,500 bytes per page bitmap.
     */
    private static final int WEEK_VIEW_HEIGHT = 2725;

    private static final Object LOCK = new Object();

    /**
     * Set from outside once the views to print are ready and polled by doInBackground on a worker
     * thread, hence volatile.
     */
    private static volatile boolean sIsFinishedLoad;
    private static volatile PrintHelper sInstance;
    /**
     * Written under the class lock by setIsConversionCancel and read by savePrintFile between
     * pages and by onPostExecute.
     */
    private static boolean sIsConversionCanceled;

    /**
     * Read by onPostExecute through sInstance, so each processPrint call decides the delivery
     * route for the task it starts.
     */
    private boolean mIsFromHiLink = false;
    private DrawViewAsyncTask mDrawViewAsyncTask;

    private PrintHelper() {
    }

    public static PrintHelper getInstance() {
        // Double-checked locking: the volatile sInstance keeps other threads from seeing a partly
        // built object, and the inner check stops two threads that both passed the outer one from
        // creating two instances.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new PrintHelper();
                }
                return sInstance;
            }
        }
        return sInstance;
    }

    /**
     * Check if support com.huawei.printservice to print
     *
     * @param context Context
     */
    public static boolean isSupportHuaweiPrint(Context context) {
        if (context == null) {
            Log.error(TAG, "isSupportHuaweiPrint: context is null!");
            return false;
        }

        // Asks the package manager for an activity in the print-service package that accepts a
        // single PNG send; an empty result means printing is reported as unsupported.
        Intent printIntent = new Intent(Intent.ACTION_SEND);
        printIntent.setType("image/png");
        printIntent.setPackage("com.huawei.printservice");
        List<ResolveInfo> list = context.getApplicationContext().getPackageManager().queryIntentActivities(printIntent, 0);
        if (list.size() == 0) {
            Log.error(TAG, "print via intent not supported");
            return false;
        }
        return true;
    }

    /**
     * set isFinishedLoad status
     *
     * @param status isFinishedLoad
     */
    public synchronized static void setIsFinishedLoad(boolean status) {
        sIsFinishedLoad = status;
    }

    /**
     * set isConversionCanceled status
     *
     * @param isConversionCanceled status
     */
    public synchronized static void setIsConversionCancel(boolean isConversionCanceled) {
        sIsConversionCanceled = isConversionCanceled;
    }

    /**
     * Execute print process
     *
     * @param context Context
     * @param handler handler
     * @param isFromHiLink is print from hilink
     */
    public void processPrint(Context context, Handler handler, DrawPrintView drawPrintView, boolean isFromHiLink, int printMode) {
        // Stored before the support check, so the flag is set for this call even when printing
        // turns out to be unsupported.
        mIsFromHiLink = isFromHiLink;
        try {
            if (!isSupportHuaweiPrint(context)) {
                Log.error(TAG, "processPrint : not support print!");
                return;
            }
            // A new task per call, since an AsyncTask runs only once; execute() is the call that
            // can raise the IllegalStateException caught below, and then a messenger-path request
            // is answered with ERROR_CODE_NOT_HANDLED.
            mDrawViewAsyncTask = new DrawViewAsyncTask(context, drawPrintView, handler, printMode);
            mDrawViewAsyncTask.execute();
        } catch (IllegalStateException e) {
            Log.error(TAG, "document type has occur error");
            if (isFromHiLink) {
                PrintUtil.notifyDocumentGenerated(PrintUtil.ERROR_CODE_NOT_HANDLED);
            }
        }
    }

    private static Bitmap transViewToBitmap(View view, int width, int height) {
        // EXACTLY specs force the view to the page size, so the measured size normally equals the
        // requested one, e.g. 2404 x 3400 for a day page.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = null;
        try {
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            // If createBitmap throws IllegalArgumentException, for instance for a measured width
            // of 0, the method returns null; a failure after creation returns the partly drawn
            // bitmap.
            bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            // layout after measure gives the view and its children their bounds, which draw uses
            // to place content on the canvas.
            view.layout(0, 0, measuredWidth, measuredHeight); // everytime start at (0,0) point
            view.draw(canvas);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "transViewToBitmap error ");
        }
        return bitmap;
    }

    private void doPrintByHuaweiPrint(Context context, ArrayList<Uri> printDocumentUriList) {
        // An empty URI list is treated like a null context: nothing is started.
        if (context == null || printDocumentUriList == null || printDocumentUriList.isEmpty()) {
            Log.error(TAG, "doPrintByHuaweiPrint: context is null!");
            return;
        }
        Intent printIntent;
        // SEND_MULTIPLE with EXTRA_STREAM delivers every page in one intent; the read grant lets
        // the receiving app open the FileProvider content URIs.
        printIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        printIntent.setType("image/png");
        printIntent.setPackage("com.huawei.printservice");
        printIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, printDocumentUriList);
        printIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        HwUtils.safeStartActivity(context, printIntent, TAG);
    }

    /**
     * Runs the waiting, drawing and file writing on a background thread, then reports the result
     * on the main thread in onPostExecute.
     */
    private static class DrawViewAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private static final int QUALITY = 90;
        /**
         * FileProvider authority; getUriForFile needs it to match a provider declared by the app
         * whose paths cover the cache print directory.
         */
        private static final String AUTHORITIES = "com.android.calendar.files";
        /**
         * Static, so it is shared by every task. It is cleared at the start of each run after the
         * load wait, and on the messenger path this same object is handed to PrintUtil, so a later
         * run also empties what PrintUtil holds.
         */
        private static ArrayList<Uri> sPrintUriList = new ArrayList<>();
        /**
         * Held weakly so a pending task does not keep an Activity context alive; a collected
         * context ends the run with false.
         */
        private final WeakReference<Context> mContextRef;
        private Handler mPrintHandler;
        private DrawPrintView mDrawPrintView;
        private int mPrintMode;

        DrawViewAsyncTask(Context context, DrawPrintView drawPrintView, Handler printHandler, int printMode) {
            mContextRef = new WeakReference<>(context);
            mPrintHandler = printHandler;
            mDrawPrintView = drawPrintView;
            mPrintMode = printMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.info(TAG, "onPreExecute");
            // onPreExecute runs on the main thread before doInBackground, so the cancel flag is
            // reset before any page is written and the Handler learns that drawing has begun.
            setIsConversionCancel(false);
            mPrintHandler.sendEmptyMessage(DO_PRINT_OPERATION);
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            Log.info(TAG, "doInBackground sIsFinishedLoad: " + sIsFinishedLoad);
            int index = 0;
            boolean success = false;
            // Polls once a second; index reaches 31 after the 31st sleep, so the task gives up
            // with false after about 31 seconds, and an interrupt also ends it with false.
            while (!sIsFinishedLoad) {
                try {
                    Thread.sleep(1000);
                    index++;
                    if (index > 30) {
                        Log.warning(TAG, "Loading timeout 1");
                        return success;
                    }
                } catch (InterruptedException e) {
                    Log.warning(TAG, "Loading timeout 2");
                    return success;
                }
            }
            sPrintUriList.clear();
            Context context = mContextRef.get();
            if (context == null || mDrawPrintView == null) {
                Log.warning(TAG, "doInBackground context or mDrawPrintView is null");
                return success;
            }

            List<View> printViewList;
            // Any mode other than PRINT_DAY_VIEW draws the week views.
            if (mPrintMode == PrintUtil.PRINT_DAY_VIEW) {
                printViewList = mDrawPrintView.getDayEventViewList();
            } else {
                printViewList = mDrawPrintView.getWeekViewList();
            }
            if (printViewList == null || printViewList.isEmpty()) {
                Log.warning(TAG, "doInBackground mPrintViewList is null");
                return success;
            }
            // Output goes to <cacheDir>/print, and the old directory is removed first so pages
            // from an earlier run are not sent again; a failed mkdir is only logged, and writing
            // then fails with FileNotFoundException if the directory is absent.
            String imageUriPath = context.getCacheDir().toString() + "/print";
            deleteDir(imageUriPath);
            File file = new File(imageUriPath);
            if (file.mkdir()) {
                Log.info(TAG, "create dir success");
            }
            success = savePrintFile(context, printViewList, imageUriPath);
            // The view list and the DrawPrintView are cleared whether or not saving succeeded.
            printViewList.clear();
            mDrawPrintView.cleanView();
            return success;
        }

        private boolean savePrintFile(Context context, List<View> printViewList, String imageUriPath) {
            // An empty list yields false; otherwise true only when every page was written, since
            // any I/O error returns false at once, leaving the URIs of earlier pages in
            // sPrintUriList.
            boolean success = false;
            for (int i = 0; i < printViewList.size(); i++) {
                // Checked before each page, so cancellation takes effect between pages; the partly
                // written directory is deleted and false returned.
                if (sIsConversionCanceled) {
                    deleteDir(imageUriPath);
                    success = false;
                    Log.info(TAG, "savePrintFile canceled!");
                    return success;
                }
                View printView = printViewList.get(i);
                Bitmap bitmap = null;
                if (mPrintMode == PrintUtil.PRINT_DAY_VIEW) {
                    bitmap = transViewToBitmap(printView, DAY_EVENT_VIEW_WIDTH, DAY_EVENT_VIEW_HEIGHT);
                } else {
                    bitmap = transViewToBitmap(printView, WEEK_VIEW_WIDTH, WEEK_VIEW_HEIGHT);
                }
                // Files are named by position, schedule0.png, schedule1.png and so on, so the URI
                // list keeps page order.
                String imageName = "schedule" + i + ".png";
                String imageUri = imageUriPath + "/" + imageName;

                File bmpFile = new File(imageUriPath, imageName);
                try (FileOutputStream fos = new FileOutputStream(bmpFile)) {
                    SfpUtils.setSecurityLevel(bmpFile);
                    // With a null bitmap the file is still created empty and its URI added, so
                    // that page counts as written.
                    if (bitmap != null) {
                        // PNG is lossless, so QUALITY does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, fos);
                    }
                    Optional.of(imageUri);

                    Uri fileUri = FileProvider.getUriForFile(context, AUTHORITIES, bmpFile);
                    sPrintUriList.add(fileUri);
                    success = true;
                } catch (FileNotFoundException e) {
                    success = false;
                    Log.error(TAG, "saveAndGetImagePath ->" + imageName + "not found");
                    return success;
                } catch (IOException e) {
                    success = false;
                    Log.error(TAG, "saveAndGetImagePath ->" + imageName + "error");
                    return success;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.info(TAG, "onPostExecute");
            super.onPostExecute(result);
            Context context = mContextRef.get();
            // Nothing is reported if the context was collected or no singleton exists.
            if (context == null || sInstance == null) {
                return;
            }
            // After cancellation no Handler message is sent; only PrintUtil's transaction flag is
            // released so a new request can start.
            if (sIsConversionCanceled) {
                PrintUtil.setIsPrintTransactionFinished(true);
                return;
            }
            // Messenger path: on success the URI list is handed to PrintUtil and listeners get
            // PRINT_SUCCESS, otherwise ERROR_CODE_NOT_HANDLED; the Handler first gets FINISH or
            // FAIL.
            if (sInstance.mIsFromHiLink) {
                if (result == true && !sPrintUriList.isEmpty()) {
                    mPrintHandler.sendEmptyMessage(SAVE_JPG_PROGRESS_FINISH);
                    PrintUtil.setsPrintDocumentUriList(sPrintUriList);
                    PrintUtil.notifyDocumentGenerated(PrintUtil.PRINT_SUCCESS);
                } else {
                    Log.warning(TAG, "do HiLink Print Failed!");
                    mPrintHandler.sendEmptyMessage(SAVE_JPG_PROGRESS_FAIL);
                    PrintUtil.notifyDocumentGenerated(PrintUtil.ERROR_CODE_NOT_HANDLED);
                }
            } else {
                // Direct path: the URIs go straight to the print service through a send intent.
                if (result == true && !sPrintUriList.isEmpty()) {
                    mPrintHandler.sendEmptyMessage(SAVE_JPG_PROGRESS_FINISH);
                    sInstance.doPrintByHuaweiPrint(context, sPrintUriList);
                } else {
                    Log.warning(TAG, "do Huawei Print Failed!");
                    mPrintHandler.sendEmptyMessage(SAVE_JPG_PROGRESS_FAIL);
                }
            }
        }

        private static void deleteDir(String imagePath) {
            File dir = new File(imagePath);
            deleteDirWithFile(dir);
        }

        /**
         * Deletes only plain files directly inside dir, then dir itself; if a subdirectory
         * remains, dir.delete fails and is only logged, and an empty or missing directory is left
         * as it is.
         */
        private static void deleteDirWithFile(File dir) {
            if (dir == null || !dir.exists() || !dir.isDirectory()) {
                Log.warning(TAG, "no file to delete 1");
                return;
            }
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                Log.warning(TAG, "no file to delete 2");
                return;
            }
            for (File file : files) {
                // A null entry stops the loop and also skips deleting the directory.
                if (file == null) {
                    return;
                }
                if (file.isFile()) {
                    if (!file.delete()) {
                        Log.error(TAG, "delete file error");
                    }
                } else {
                    Log.warning(TAG, "no file to delete 3");
                }
            }
            if (!dir.delete()) {
                Log.error(TAG, "delete dir error");
            }
        }
    }
}
