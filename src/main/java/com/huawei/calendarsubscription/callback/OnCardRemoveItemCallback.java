package com.huawei.calendarsubscription.callback;

/**
 * 移除卡片回调
 *
 */
public interface OnCardRemoveItemCallback {

    /**
     * 移除卡片回调
     *
     * @param removePosition  移除数据索引
     */
    void onCardRemoveItem(int removePosition);

}
