/*
 * Bound service that answers print requests from another app over Messenger IPC. A
 * HILINK_PRINT_REQUEST message has its replyTo stored and its bundle passed to handleRequest,
 * which parses the client name and business id and, for id 4, asks PrintUtil to start printing.
 * When generation ends, PrintUtil calls the callback registered in onCreate, and handleResponse
 * sends a HILINK_PRINT_RESPONSE bundle back with the result code and, on success, the file URIs
 * with read grants. The fields carry the last request's state between those two steps.
 */
package com.huawei.calendar.print;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.calendar.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintMessengerService extends Service {
    private static final String TAG = "PrintMessengerService";

    private static final int HILINK_PRINT_REQUEST = 0x0FA1;
    private static final int HILINK_PRINT_RESPONSE = 0x1004;
    private static final int REQUEST_BUSINESS_SHARE_DATE = 4;

    private static final String BUSINESS_ID = "businessId";
    private static final String CLIENT_APP_NAME = "clientAppName";
    private static final String DATA_JSON = "dataJson";

    private static final String SERVER_APP_NAME = "serverAppName";
    private static final String RESPONSE_CODE = "responseCode";
    private static final String FILE_TYPE = "fileType";
    private static final String FILE_LIST = "fileList";
    private static final String FILE_ID = "fileId";
    private static final String FILE_URI = "fileUri";

    /**
     * Its binder is what onBind returns; incoming messages run on the Looper of the thread that
     * built the service.
     */
    private final Messenger mPrintMessenger;
    /**
     * Taken from the last request's replyTo; while it is null, responses are only logged.
     */
    private Messenger mHiLinkMessenger;

    private String mClientAppName;
    private String mServerAppName;
    private int mBusinessId;
    private int mFileType;
    private JSONArray mFileList;

    public PrintMessengerService() {
        mPrintMessenger = new Messenger(new PrintMessengerHandler(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mPrintMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        Log.info(TAG, "onCreate");
        // Registering replaces any callback of the same class; mCallback is already set here
        // because field initializers run before the constructor body, even though it is declared
        // further down.
        PrintUtil.addPrintCallback(mCallback);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.info(TAG, "onDestroy");
        PrintUtil.removePrintCallback(mCallback);
        super.onDestroy();
    }

    private void initResponseData() throws JSONException {
        mServerAppName = getPackageName();
        // getsPrintDocumentType returns 1, the image type.
        mFileType = PrintUtil.getsPrintDocumentType();
        // Rebuilt for each response, so an empty run sends an empty array rather than entries from
        // an earlier run.
        mFileList = new JSONArray();

        ArrayList<Uri> uriList = PrintUtil.getsPrintDocumentUriList();
        if (uriList == null || uriList.isEmpty()) {
            Log.warning(TAG, "uriList is null");
            return;
        }

        // Each URI becomes {fileId: i, fileUri: uri} with i its index, so two pages give ids 0 and
        // 1 in page order.
        for (int i = 0; i < uriList.size(); i++) {
            Uri fileUri = uriList.get(i);

            JSONObject fileObject = new JSONObject();
            fileObject.put(FILE_ID, i);

            // Read grants go to the requesting app and three fixed packages so each of them can
            // open the content URI.
            grantUriPermission(mClientAppName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.huawei.smarthome", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.huawei.hilink.framework", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.huaweioverseas.smarthome", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            fileObject.putOpt(FILE_URI, fileUri.toString());
            mFileList.put(fileObject);
        }
    }

    private void handleRequest(Bundle data) {
        if (data == null) {
            Log.error(TAG, "handleRequest : data is null!");
            return;
        }
        try {
            // Missing or malformed JSON, or a missing key, ends in the JSONException log and
            // nothing starts.
            JSONObject jsonObject = new JSONObject(data.getString(DATA_JSON, ""));
            mClientAppName = jsonObject.getString(CLIENT_APP_NAME);
            mBusinessId = jsonObject.getInt(BUSINESS_ID);
            // Only business id 4 with a non-empty client name starts printing; other requests
            // start nothing.
            if (!mClientAppName.isEmpty() && mBusinessId == REQUEST_BUSINESS_SHARE_DATE) {
                PrintUtil.doPrintForHiLink();
            }
        } catch (JSONException e) {
            Log.error(TAG, "handleRequest JSONException");
        }
    }

    private void handleResponse(int code) {
        try {
            JSONObject jsonObject = new JSONObject();
            Log.info(TAG, "handleResponse resultCode = " + code);
            // A success response carries responseCode, fileType and fileList, other codes only
            // responseCode; both add serverAppName.
            if (code == PrintUtil.PRINT_SUCCESS) {
                initResponseData();
                jsonObject.put(RESPONSE_CODE, code);
                jsonObject.put(FILE_TYPE, mFileType);
                jsonObject.put(FILE_LIST, mFileList);
            } else if (code == PrintUtil.ERROR_CODE_REPRINT) { // reprint not allow
                // Nothing is sent for ERROR_CODE_REPRINT, so the run already in progress keeps the
                // only answer.
                Log.error(TAG, "handleResponse : reprint not allow");
                return;
            } else {
                jsonObject.put(RESPONSE_CODE, code);
            }

            jsonObject.put(SERVER_APP_NAME, getPackageName());
            Bundle data = new Bundle();
            data.putString(DATA_JSON, jsonObject.toString());

            Message message = Message.obtain();
            message.what = HILINK_PRINT_RESPONSE;
            message.setData(data);

            // Checked after the message is built; without a stored replyTo the result is dropped
            // with a log.
            if (mHiLinkMessenger == null) {
                Log.error(TAG, "handleResponse : mHiLinkMessenger is null");
                return;
            }
            mHiLinkMessenger.send(message);
        } catch (JSONException | RemoteException e) {
            Log.error(TAG, "handleResponse JSONException or RemoteException");
        }
    }

    /**
     * PrintUtil's notifyHandleRespond calls handleResponse directly with the result code.
     */
    private PrintUtil.GenerateDocumentFinishCallback mCallback =
            this::handleResponse;

    /**
     * Holds the service weakly so a queued message does not keep a destroyed service alive.
     */
    private static class PrintMessengerHandler extends Handler {
        private final WeakReference<PrintMessengerService> mPrintMessengerService;

        PrintMessengerHandler(PrintMessengerService service) {
            mPrintMessengerService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PrintMessengerService printService = mPrintMessengerService.get();
            if (printService == null || msg == null) {
                Log.warning(TAG, "handleMessage: service or msg is null.");
                return;
            }
            Log.info(TAG, "PrintMessengerHandler start: msg.what = " + msg.what);
            switch (msg.what) {
                case HILINK_PRINT_REQUEST:
                    // replyTo is saved before handling, so the response goes to the sender of the
                    // most recent request.
                    printService.mHiLinkMessenger = msg.replyTo;
                    printService.handleRequest(msg.getData());
                    break;
                default:
                    break;
            }
        }
    }
}
