package com.huawei.hicarsdk.builder;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.huawei.hicarsdk.constant.ConstantEx;

import java.util.ArrayList;

/**
 * Contract for filling one card's layout data. Every setter returns the builder so calls can be
 * chained. Most areas take an image in three forms: a drawable resource id, a Drawable, or a
 * Bitmap. Id and image forms are kept as separate entries, so setting one form does not remove the
 * other. Style parameters documented as nullable fall back to a default style instead of being
 * left unset. setButton appends to the existing button group, while setButtons replaces the whole
 * group. Buttons are expected to be the Bundles produced by ButtonBuilder.build(). The card type
 * and priority are exposed through getters rather than through build().
 */
public interface CardBuilder {
    /**
     * 构造卡片实体类
     * @return 卡片实体类
     */
    public Bundle build();

    /**
     * 获取卡片类型
     * @return 卡片类型
     */
    public int getCardType();

    /**
     * 获取卡片优先级
     * @return 卡片优先级
     */
    public int getPriority();

    /**
     * 根据drawable id设置背景图片
     * @param backgroundId drawable图片的id
     * @return 当前构造器
     */
    public CardBuilder setBackground(int backgroundId);

    /**
     * 根据drawable id设置背景图片
     * @param backgroundId drawable图片的id
     * @param backgroundStyle 背景图风格。如果为null，则为沉浸式风格背景图
     * @return 当前构造器
     */
    public CardBuilder setBackground(int backgroundId, ConstantEx.BackgroundStyle backgroundStyle);

    /**
     * 卡片背景图
     * @param background drawable图，全量数据，非ID。
     * @return 当前构造器
     */
    public CardBuilder setBackground(Drawable background);

    /**
     * 设置卡片背景图片
     * @param background 背景图片
     * @return 当前构造器
     */
    public CardBuilder setBackground(Bitmap background);

    /**
     * 卡片背景图
     * @param background       drawable图，全量数据，非ID。
     * @param backgroundStyle 背景图风格。如果为null，则为沉浸式风格背景图
     * @return 当前构造器
     */
    public CardBuilder setBackground(Drawable background, ConstantEx.BackgroundStyle backgroundStyle);

    /**
     * 卡片背景图
     * @param background       bitmap图，全量数据，非ID。
     * @param backgroundStyle 背景图风格。如果为null，则为沉浸式风格背景图
     * @return 当前构造器
     */
    public CardBuilder setBackground(Bitmap background, ConstantEx.BackgroundStyle backgroundStyle);

    /**
     * 底部按钮组。如果当前Card先前已经设置过Button，则新Button将追加在已存在的Button组后面
     * @param button 一个Button，由构造器ButtonBuilder构造
     * @return 当前构造器
     */
    public CardBuilder setButton(Bundle button);

    /**
     * 底部按钮组。
     * @param buttons 多个Button，由构造器ButtonBuilder构造
     * @return 当前构造器
     */
    public CardBuilder setButtons(Bundle... buttons);

    /**
     * 信息区域图片，根据drawable id设置。
     *
     * @param infoImageId drawable图片id
     * @return 当前构造器
     */
    public CardBuilder setInfoImage(int infoImageId);

    /**
     * 信息区域图片，根据drawable id设置
     *
     * @param infoImageId   drawable图片id
     * @param infoImageStyle 信息区域图片显示风格，如果为null，则为IMAGE样式
     * @return 当前构造器
     */
    public CardBuilder setInfoImage(int infoImageId, ConstantEx.InfoImageStyle infoImageStyle);

    /**
     * 信息区域图片
     *
     * @param image drawable图，全量数据，非ID。
     * @return 当前构造器
     */
    public CardBuilder setInfoImage(Drawable image);

    /**
     * 信息区域图片
     *
     * @param image      drawable图，全量数据，非ID。
     * @param infoImageStyle 信息区域图片显示风格，如果为null，则为IMAGE样式
     * @return 当前构造器
     */
    public CardBuilder setInfoImage(Drawable image, ConstantEx.InfoImageStyle infoImageStyle);

    /**
     * 信息区域图片
     *
     * @param infoImage bitmap图，全量数据，非ID。
     * @return 当前构造器
     */
    public CardBuilder setInfoImage(Bitmap infoImage);

    /**
     * 信息区域图片
     *
     * @param infoImage      bitmap图，全量数据，非ID。
     * @param infoImageStyle 信息区域图片显示风格，如果为null，则为IMAGE样式
     * @return 当前构造器
     */
    public CardBuilder setInfoImage(Bitmap infoImage, ConstantEx.InfoImageStyle infoImageStyle);

    /**
     * 信息区域文本
     *
     * @param infoText 信息区域文本
     * @return 当前构造器
     */
    public CardBuilder setInfoText(String infoText);

    /**
     * 卡片主内容区域文本
     *
     * @param mainText 卡片主内容区域文本
     * @return 当前构造器
     */
    public CardBuilder setMainText(String mainText);

    /**
     * 卡片主内容区域文本
     *
     * @param mainText      卡片主内容区域文本
     * @param mainTextFonts mainText的图片资源id
     * @return 当前构造器
     */
    public CardBuilder setMainText(String mainText, int... mainTextFonts);

    /**
     * 导航卡片到达信息区域
     *
     * @param firstLine 导航卡片到达信息区域第一行数据
     * @param secondLine 导航卡片到达信息区域第二行数据
     * @return 当前构造器
     */
    public CardBuilder setMapArrivalInfo(ArrayList<String> firstLine, ArrayList<String> secondLine);

    /**
     * 导航类卡片车道线信息
     *
     * @param info drawable图片id
     * @return 当前构造器
     */
    public CardBuilder setMapLane(int info);

    /**
     * 导航类卡片车道线信息
     *
     * @param info bitmap类
     * @return 当前构造器
     */
    public CardBuilder setMapLane(Bitmap info);

    /**
     * 导航类卡片车道线信息
     *
     * @param info drawable类
     * @return 当前构造器
     */
    public CardBuilder setMapLane(Drawable info);

    /**
     * 导航类卡片车道线信息 深色模式
     *
     * @param info drawable图片id
     * @return 当前构造器
     */
    public CardBuilder setMapLaneDark(int info);

    /**
     * 导航类卡片车道线信息 深色模式
     *
     * @param info bitmap类
     * @return 当前构造器
     */
    public CardBuilder setMapLaneDark(Bitmap info);

    /**
     * 导航类卡片车道线信息 深色模式
     *
     * @param info drawable类
     * @return 当前构造器
     */
    public CardBuilder setMapLaneDark(Drawable info);

    /**
     * 导航类卡片车道线信息 浅色模式
     *
     * @param info drawable图片id
     * @return 当前构造器
     */
    public CardBuilder setMapLaneLight(int info);

    /**
     * 导航类卡片车道线信息 浅色模式
     *
     * @param info bitmap类
     * @return 当前构造器
     */
    public CardBuilder setMapLaneLight(Bitmap info);

    /**
     * 导航类卡片车道线信息 浅色模式
     *
     * @param info drawable类
     * @return 当前构造器
     */
    public CardBuilder setMapLaneLight(Drawable info);

    /**
     * 导航类卡片转向信息 深色模式
     *
     * @param info drawable图片id
     * @return 当前构造器
     */
    public CardBuilder setMapTurnDark(int info);

    /**
     * 导航类卡片转向信息 深色模式
     *
     * @param info bitmap类
     * @return 当前构造器
     */
    public CardBuilder setMapTurnDark(Bitmap info);

    /**
     * 导航类卡片转向信息 深色模式
     *
     * @param info drawable类
     * @return 当前构造器
     */
    public CardBuilder setMapTurnDark(Drawable info);

    /**
     * 导航类卡片转向信息 浅色模式
     *
     * @param info drawable图片id
     * @return 当前构造器
     */
    public CardBuilder setMapTurnLight(int info);

    /**
     * 导航类卡片转向信息 浅色模式
     *
     * @param info bitmap类
     * @return 当前构造器
     */
    public CardBuilder setMapTurnLight(Bitmap info);

    /**
     * 导航类卡片转向信息 浅色模式
     *
     * @param info drawable类
     * @return 当前构造器
     */
    public CardBuilder setMapTurnLight(Drawable info);

    /**
     * 辅助文本
     *
     * @param optText 辅助文本
     * @return 当前构造器
     */
    public CardBuilder setOptText(String optText);

    /**
     * 辅助文本
     *
     * @param optText      辅助文本
     * @param optTextFonts OptText的图片资源id
     * @return 当前构造器
     */
    public CardBuilder setOptText(String optText, int... optTextFonts);

    /**
     * 辅助文本
     *
     * @param optText     辅助文本
     * @param optTextIcon OptText的图标
     * @return 当前构造器
     */
    public CardBuilder setOptText(String optText, Bitmap... optTextIcon);

    /**
     * activityIntent
     *
     * @param activityIntent Intent
     * @return 当前构造器
     */
    public CardBuilder setPendingIntent(Intent activityIntent);

    /**
     * activityIntent
     *
     * @param activityIntent activityIntent
     * @return 当前构造器
     */
    public CardBuilder setPendingIntent(PendingIntent activityIntent);

    /**
     * 重建卡片
     *
     * @param renew 重建标志位
     * @return 当前构造器
     */
    public CardBuilder setReBuild(boolean renew);

    /**
     * 卡片辅助内容区域文本
     *
     * @param subText 卡片辅助内容区域文本
     * @return 当前构造器
     */
    public CardBuilder setSubText(String subText);

    /**
     * 卡片辅助内容区域文本
     *
     * @param subText      卡片辅助内容区域文本
     * @param subTextFonts SubText的图片资源id
     * @return 当前构造器
     */
    public CardBuilder setSubText(String subText, int... subTextFonts);

    /**
     * 卡片辅助内容区域文本
     *
     * @param subText     卡片辅助内容区域文本
     * @param subTextIcon SubText的图标
     * @return 当前构造器
     */
    public CardBuilder setSubText(String subText, Bitmap... subTextIcon);

    /**
     * 卡片辅助内容区域文本
     *
     * @param subText      卡片辅助内容区域文本
     * @param subTextFonts SubText的图标，转换为bitmap后设置
     * @return 当前构造器
     */
    public CardBuilder setSubText(String subText, Drawable... subTextFonts);

    /**
     * 设置卡片的标题和图标
     *
     * @param icon  卡片顶部区域左侧图标
     * @param title 卡片顶部区域显示内容
     * @return 当前构造器
     */
    public CardBuilder setTitle(int icon, String title);

    /**
     * 设置卡片的标题和图标
     *
     * @param icon  卡片顶部区域左侧图标
     * @param title 卡片顶部区域显示内容
     * @return 当前构造器
     */
    public CardBuilder setTitle(Drawable icon, String title);

    /**
     * 设置卡片的标题和图标
     *
     * @param icon  卡片顶部区域左侧图标
     * @param title 卡片顶部区域显示内容
     * @return 当前构造器
     */
    public CardBuilder setTitle(Bitmap icon, String title);
}
