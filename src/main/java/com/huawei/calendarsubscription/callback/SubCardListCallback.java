package com.huawei.calendarsubscription.callback;

import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;

import java.util.ArrayList;

/**
 * 有关查询订阅卡片相关回调接口
 *
 */
public interface SubCardListCallback {

    /**
     * 订阅卡片列表返回
     *
     * @param subCardList 参数
     */
    void subCardListResult(ArrayList<SubCardContentInfo> subCardList);
}
