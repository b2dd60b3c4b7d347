package com.huawei.calendarsubscription.cardcontentmanager;

/**
 * 订阅卡片Bean类
 *
 */
public class SubCardContentInfo {
    /**
     * Card data and template start as empty strings, so the getters return "" until set. The
     * setters still accept null.
     */
    private String cardData = "";
    private String cardTemplate = "";
    /**
     * Both order and minimum engine version default to 0 until set.
     */
    private int cardOrder = 0;
    private int minEngineVersion;

    /**
     * 获取卡片数据
     *
     * @return 卡片数据
     */
    public String getCardData() {
        return cardData;
    }

    /**
     * 设置卡片数据
     *
     * @param cardData 卡片数据
     */
    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    /**
     * 获取卡片模板
     *
     * @return 卡片模板
     */
    public String getCardTemplate() {
        return cardTemplate;
    }

    /**
     * 设置卡片模板
     *
     * @param cardTemplate 卡片模板
     */
    public void setCardTemplate(String cardTemplate) {
        this.cardTemplate = cardTemplate;
    }

    /**
     * 获取卡片索引
     *
     * @return 卡片索引
     */
    public int getCardOrder() {
        return cardOrder;
    }

    /**
     * 设置卡片索引
     *
     * @param cardOrder 卡片索引
     */
    public void setCardOrder(int cardOrder) {
        this.cardOrder = cardOrder;
    }

    /**
     * 获取卡片渲染所需插件最小版本号
     *
     * @return int
     */
    public int getMinEngineVersion() {
        return minEngineVersion;
    }

    /**
     * 设置卡片渲染所需插件最小版本号
     *
     * @param minEngineVersion int
     */
    public void setMinEngineVersion(int minEngineVersion) {
        this.minEngineVersion = minEngineVersion;
    }
}
