/*
 * Fills one card Bundle (mCardBundle) through chained setters, each writing fixed keys and
 * returning this. The Drawable overloads convert to a Bitmap with drawableToBitmap and then
 * delegate to the matching Bitmap overload, so both paths write the same keys. The int overloads
 * store resource ids under separate "...Id" keys, so an id and a bitmap for the same area can
 * coexist. build() stamps a version and wraps the card Bundle under "cardLayout" in a new outer
 * Bundle. Card type and priority stay in fields outside the Bundle and are read only through their
 * getters.
 */
package com.huawei.hicarsdk.builder.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.constant.ConstantEx;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 卡片构造器抽象类，将卡片各区域的数据写入卡片Bundle
 */
public abstract class AbstractCardBuilder implements CardBuilder {
    /**
     * setButton and setButtons both use this key, so they share one button array.
     */
    public static final String BUTTONS = "buttons";

    public static final String OPT_TEXT = "optText";

    /**
     * Every setSubText overload writes the text under this key.
     */
    public static final String SUB_TEXT = "subText";

    /**
     * 卡片
     */
    public Bundle mCardBundle = new Bundle();

    /**
     * Set by the constructor and returned by getCardType; it is never written into the card
     * Bundle.
     */
    public int mCardType = 0;

    /**
     * 卡片上下文
     */
    public Context mContext;

    /**
     * 卡片优先级
     */
    public int mPriority = 0;

    /**
     * 构造CardBuilder类
     *
     * @param context  上下文
     * @param cardType 所构造的卡片类型
     * @param priority 构造卡片的优先级
     */
    public AbstractCardBuilder(Context context, int cardType, int priority) {
        mContext = context;
        mCardType = cardType;
        mPriority = priority;
    }

    /**
     * drawable类转bitmap类
     *
     * @param drawable 需要进行转换的drawable类
     * @return 转换后bitmap类，drawable为null时返回null
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A null drawable returns null, so the delegating Bitmap setter then stores null under its
        // key. Unlike ButtonBuilder's version, a BitmapDrawable is also redrawn into a new bitmap
        // here.
        if (drawable == null) {
            return null;
        } else {
            Rect rect = drawable.getBounds();
            // Non-empty bounds win; with empty bounds the intrinsic size is used, which can be -1.
            int bitmapWidth = rect.isEmpty() ? drawable.getIntrinsicWidth() : rect.width();
            int bitmapHeight = rect.isEmpty() ? drawable.getIntrinsicHeight() : rect.height();
            // Each side is clamped to at least 1 because createBitmap rejects zero or negative
            // sizes; intrinsic size -1 gives a 1-pixel side.
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth < 1 ? 1 : bitmapWidth, bitmapHeight < 1 ? 1 : bitmapHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This overwrites the caller's drawable bounds with the bitmap size as a side effect.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    public Bundle build() {
        // Written on every build call, so build can be called repeatedly; each call returns a
        // fresh outer Bundle holding the same card Bundle.
        mCardBundle.putString("version", "1.0");
        Bundle bundle = new Bundle();
        bundle.putBundle("cardLayout", mCardBundle);
        return bundle;
    }

    @Override
    public int getCardType() {
        return mCardType;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public CardBuilder setBackground(int backgroundId) {
        // Leaves any earlier backgroundStyle in place; only the two-argument overloads write a
        // style.
        mCardBundle.putInt("backgroundId", backgroundId);
        return this;
    }

    @Override
    public CardBuilder setBackground(int backgroundId, ConstantEx.BackgroundStyle backgroundStyle) {
        mCardBundle.putInt("backgroundId", backgroundId);
        // A null style falls back to IMMERSIVE.
        int defaultStyle = (backgroundStyle == null ? ConstantEx.BackgroundStyle.IMMERSIVE : backgroundStyle).getValue();
        mCardBundle.putInt("backgroundStyle", defaultStyle);
        return this;
    }

    @Override
    public CardBuilder setBackground(Drawable background) {
        // The drawable is converted first; a null drawable ends up as a null "background" value.
        return setBackground(drawableToBitmap(background));
    }

    @Override
    public CardBuilder setBackground(Drawable background, ConstantEx.BackgroundStyle backgroundStyle) {
        return setBackground(drawableToBitmap(background), backgroundStyle);
    }

    @Override
    public AbstractCardBuilder setBackground(Bitmap background) {
        mCardBundle.putParcelable("background", background);
        return this;
    }

    @Override
    public CardBuilder setBackground(Bitmap background, ConstantEx.BackgroundStyle backgroundStyle) {
        mCardBundle.putParcelable("background", background);
        int defaultStyle = (backgroundStyle == null ? ConstantEx.BackgroundStyle.IMMERSIVE : backgroundStyle).getValue();
        mCardBundle.putInt("backgroundStyle", defaultStyle);
        return this;
    }

    @Override
    public CardBuilder setButton(Bundle button) {
        // Appends rather than replaces. With two buttons stored, copyOf makes a length-3 array and
        // the new button goes to index 2.
        Parcelable[] parcelables = mCardBundle.getParcelableArray(BUTTONS);
        if (parcelables == null) {
            // The first button creates a one-element array.
            parcelables = new Parcelable[]{button};
        } else {
            parcelables = Arrays.copyOf(parcelables, parcelables.length + 1);
            parcelables[parcelables.length - 1] = button;
        }
        mCardBundle.putParcelableArray(BUTTONS, parcelables);
        return this;
    }

    @Override
    public CardBuilder setButtons(Bundle... buttons) {
        // Replaces the whole array, dropping buttons added earlier with setButton; a later
        // setButton appends to this array.
        mCardBundle.putParcelableArray(BUTTONS, buttons);
        return this;
    }

    @Override
    public CardBuilder setInfoImage(int infoImageId) {
        mCardBundle.putInt("infoImageId", infoImageId);
        return this;
    }

    @Override
    public CardBuilder setInfoImage(int infoImageId, ConstantEx.InfoImageStyle infoImageStyle) {
        mCardBundle.putInt("infoImageId", infoImageId);
        // A null style falls back to IMAGE.
        int defaultStyle = (infoImageStyle == null ? ConstantEx.InfoImageStyle.IMAGE : infoImageStyle).getValue();
        mCardBundle.putInt("infoImageStyle", defaultStyle);
        return this;
    }

    @Override
    public CardBuilder setInfoImage(Drawable image) {
        return setInfoImage(drawableToBitmap(image));
    }

    @Override
    public CardBuilder setInfoImage(Drawable image, ConstantEx.InfoImageStyle infoImageStyle) {
        return setInfoImage(drawableToBitmap(image), infoImageStyle);
    }

    @Override
    public AbstractCardBuilder setInfoImage(Bitmap infoImage) {
        mCardBundle.putParcelable("infoImage", infoImage);
        return this;
    }

    @Override
    public AbstractCardBuilder setInfoImage(Bitmap infoImage, ConstantEx.InfoImageStyle infoImageStyle) {
        mCardBundle.putParcelable("infoImage", infoImage);
        int defaultStyle = (infoImageStyle == null ? ConstantEx.InfoImageStyle.IMAGE : infoImageStyle).getValue();
        mCardBundle.putInt("infoImageStyle", defaultStyle);
        return this;
    }

    @Override
    public AbstractCardBuilder setInfoText(String infoText) {
        mCardBundle.putString("infoText", infoText);
        return this;
    }

    @Override
    public AbstractCardBuilder setMainText(String mainText) {
        mCardBundle.putString("mainText", mainText);
        return this;
    }

    @Override
    public AbstractCardBuilder setMainText(String mainText, int... mainTextFonts) {
        mCardBundle.putString("mainText", mainText);
        // The one-argument setMainText leaves a previously stored mainTextImagesId array
        // untouched.
        mCardBundle.putIntArray("mainTextImagesId", mainTextFonts);
        return this;
    }

    @Override
    public CardBuilder setMapArrivalInfo(ArrayList<String> firstLine, ArrayList<String> secondLine) {
        mCardBundle.putStringArrayList("mapArrivalInfoFirstLine", firstLine);
        mCardBundle.putStringArrayList("mapArrivalInfoSecondLine", secondLine);
        return this;
    }

    @Override
    public CardBuilder setMapLane(int info) {
        mCardBundle.putInt("mapLaneImageId", info);
        return this;
    }

    @Override
    public CardBuilder setMapLane(Bitmap info) {
        mCardBundle.putParcelable("mapLaneImage", info);
        return this;
    }

    @Override
    public CardBuilder setMapLane(Drawable info) {
        // Converts, then delegates to the Bitmap overload, which writes "mapLaneImage"; the int
        // overload's "mapLaneImageId" is left as is.
        setMapLane(drawableToBitmap(info));
        return this;
    }

    @Override
    public CardBuilder setMapLaneDark(int info) {
        mCardBundle.putInt("mapLaneImageDarkId", info);
        return this;
    }

    @Override
    public CardBuilder setMapLaneDark(Bitmap info) {
        mCardBundle.putParcelable("mapLaneImageDark", info);
        return this;
    }

    @Override
    public CardBuilder setMapLaneDark(Drawable info) {
        setMapLaneDark(drawableToBitmap(info));
        return this;
    }

    @Override
    public CardBuilder setMapLaneLight(int info) {
        mCardBundle.putInt("mapLaneImageLightId", info);
        return this;
    }

    @Override
    public CardBuilder setMapLaneLight(Bitmap info) {
        mCardBundle.putParcelable("mapLaneImageLight", info);
        return this;
    }

    @Override
    public CardBuilder setMapLaneLight(Drawable info) {
        setMapLaneLight(drawableToBitmap(info));
        return this;
    }

    @Override
    public CardBuilder setMapTurnDark(int info) {
        mCardBundle.putInt("mapTurnImageDarkId", info);
        return this;
    }

    @Override
    public CardBuilder setMapTurnDark(Bitmap info) {
        mCardBundle.putParcelable("mapTurnImageDark", info);
        return this;
    }

    @Override
    public CardBuilder setMapTurnDark(Drawable info) {
        setMapTurnDark(drawableToBitmap(info));
        return this;
    }

    @Override
    public CardBuilder setMapTurnLight(int info) {
        mCardBundle.putInt("mapTurnImageLightId", info);
        return this;
    }

    @Override
    public CardBuilder setMapTurnLight(Bitmap info) {
        mCardBundle.putParcelable("mapTurnImageLight", info);
        return this;
    }

    @Override
    public CardBuilder setMapTurnLight(Drawable info) {
        setMapTurnLight(drawableToBitmap(info));
        return this;
    }

    @Override
    public CardBuilder setOptText(String optText) {
        mCardBundle.putString("optText", optText);
        return this;
    }

    @Override
    public CardBuilder setOptText(String optText, int... optTextFonts) {
        mCardBundle.putString("optText", optText);
        // The text-only setOptText keeps any image arrays stored earlier under "optTextImagesId"
        // or "optTextImages".
        mCardBundle.putIntArray("optTextImagesId", optTextFonts);
        return this;
    }

    @Override
    public CardBuilder setOptText(String optText, Bitmap... optTextIcon) {
        mCardBundle.putString("optText", optText);
        mCardBundle.putParcelableArray("optTextImages", optTextIcon);
        return this;
    }

    @Override
    public CardBuilder setPendingIntent(PendingIntent activityIntent) {
        mCardBundle.putParcelable("activityIntent", activityIntent);
        return this;
    }

    @Override
    public CardBuilder setPendingIntent(Intent activityIntent) {
        mCardBundle.putParcelable("pendingIntent", activityIntent);
        return this;
    }

    @Override
    public CardBuilder setReBuild(boolean renew) {
        // Stored as given; nothing here reads it back.
        mCardBundle.putBoolean("renew", renew);
        return this;
    }

    @Override
    public CardBuilder setSubText(String subText) {
        // The text-only overload keeps image arrays stored earlier under "subTextImagesId" or
        // "subTextImages".
        mCardBundle.putString(SUB_TEXT, subText);
        return this;
    }

    @Override
    public CardBuilder setSubText(String subText, int... subTextFonts) {
        mCardBundle.putString(SUB_TEXT, subText);
        mCardBundle.putIntArray("subTextImagesId", subTextFonts);
        return this;
    }

    @Override
    public CardBuilder setSubText(String subText, Bitmap... subTextIcon) {
        mCardBundle.putString(SUB_TEXT, subText);
        mCardBundle.putParcelableArray("subTextImages", subTextIcon);
        return this;
    }

    @Override
    public CardBuilder setSubText(String subText, Drawable... subTextFonts) {
        // Builds a Bitmap array of the same length, converting in order, so null drawables become
        // null entries. Three drawables give three bitmaps at indices 0 to 2, passed to the Bitmap
        // varargs overload.
        Bitmap[] bitmaps = new Bitmap[subTextFonts.length];
        int i = 0;
        for (Drawable drawable : subTextFonts) {
            bitmaps[i++] = drawableToBitmap(drawable);
        }
        return setSubText(subText, bitmaps);
    }

    @Override
    public CardBuilder setTitle(int icon, String title) {
        // The icon id goes to "cardIconId" and a Bitmap icon to "cardIcon", so switching overloads
        // leaves both set; "cardTitle" is overwritten each time.
        mCardBundle.putInt("cardIconId", icon);
        mCardBundle.putString("cardTitle", title);
        return this;
    }

    @Override
    public CardBuilder setTitle(Drawable icon, String title) {
        // A null drawable becomes a null "cardIcon" value through drawableToBitmap.
        return setTitle(drawableToBitmap(icon), title);
    }

    @Override
    public CardBuilder setTitle(Bitmap icon, String title) {
        mCardBundle.putParcelable("cardIcon", icon);
        mCardBundle.putString("cardTitle", title);
        return this;
    }
}
