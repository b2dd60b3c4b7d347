/*
 * A bound Service whose binder lets other processes read the current course timetable as a string
 * and add or delete card form IDs through CardInfoHelper. onCreate and onDestroy only log. Every
 * bind gets the same binder instance, whatever the intent.
 */
package com.huawei.calendarsubscription.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.calendarsubscription.helper.CardInfoHelper;
import com.huawei.calendarsubscription.mycoursetable.CourseTimeTableUtils;
import com.huawei.calendarsubscription.utils.HwLog;

/**
 * 日历卡片数据服务
 *
 */
public class FormDataService extends Service {
    /**
     * TAG
     */
    private static final String TAG = "FormDataService";

    /**
     * 服务创建
     */
    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.info(TAG, "onCreate");
    }

    /**
     * 服务销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HwLog.info(TAG, "onDestroy");
    }

    /**
     * binder
     */
    private final CourseDataService.CourseDataStub mBinder = new CourseDataService.CourseDataStub() {

        /**
         * 获取课表数据
         *
         * @return 课表数据
         * @throws RemoteException RemoteException
         */
        @Override
        public String getCourseData() throws RemoteException {
            HwLog.info(TAG, "getCourseData call.");
            // The result is whatever string CourseTimeTableUtils builds for the current time.
            return CourseTimeTableUtils.getCurrentTimeData();
        }

        /**
         * 记录课程卡片的formId
         *
         * @param formId 课表卡片id
         * @throws RemoteException RemoteException
         */
        @Override
        public long addCardFormId(long formId) throws RemoteException {
            HwLog.info(TAG, "addCardFormId call. formId：" + formId);
            // The application context is used so the record does not depend on the service's own
            // context.
            CardInfoHelper.insertCardInfo(getApplicationContext(), formId);
            // 0 is returned whatever the insert does, so callers cannot learn the outcome from the
            // return value.
            return 0;
        }

        /**
         * 删除formId
         *
         * @param formId 卡片Id
         * @throws RemoteException RemoteException
         */
        @Override
        public void deleteCardFormId(long formId) throws RemoteException {
            HwLog.info(TAG, "deleteCardWeatherData call. formId: " + formId);
            CardInfoHelper.deleteCardInfo(getApplicationContext(), formId);
        }
    };

    /**
     * 服务被绑定时候回调方法
     *
     * @param intent 意图
     * @return mBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The intent is not examined, so every client binds to the same stub.
        return mBinder;
    }
}
