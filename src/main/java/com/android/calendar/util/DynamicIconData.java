/*
 * Serializable description of one layer of a dynamic icon: a drawable name plus the left and top
 * pixel offsets where it is drawn. The static helpers resolve a drawable by package and name by
 * calling Resources.getDrawableForDynamic(String, String) through reflection, and return null
 * instead of throwing when it cannot be found or called. DynamicIconDrawer uses the getters and
 * getDrawable to draw each layer onto a shared canvas.
 */
package com.android.calendar.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.android.calendar.Log;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DynamicIconData implements Serializable {

    /**
     * Fixed stream id, so instances serialized before a compatible change to this class can still
     * be read back.
     */
    private static final long serialVersionUID = 853695951938957827L;

    private final static String TAG = "DynamicIconData ";

    private String mDrawableName;

    private int mLeft;

    private int mTop;

    /**
     * Left and top become the top-left corner of the layer's bounds when it is drawn; the size
     * comes from the drawable itself.
     */
    public DynamicIconData(String name, int left, int top) {
        mDrawableName = name;
        mLeft = left;
        mTop = top;
    }

    /**
     * 根据包名获取drawable资源
     *
     * @return
     */
    public static Drawable getDrawable(Resources resources, String path, String name) {
        Drawable drawable = null;
        try {
            // Adds a NotFoundException guard over getDynamicDrawable, so a missing resource is
            // logged and gives null like every other failure.
            drawable = getDynamicDrawable(resources, path, name);
        } catch (Resources.NotFoundException e) {
            Log.warning(TAG, "dynamic drawable not found");
        }
        return drawable;
    }

    public static Drawable getDynamicDrawable(Resources res, String packName, String drawableName) {
        Drawable dra = null;
        try {
            // The method is looked up again on every call, and the lookup names the two String
            // parameters exactly, so a build of Resources without this signature lands in the
            // NoSuchMethodException branch.
            Method method = Class.forName("android.content.res.Resources").getMethod(
                    "getDrawableForDynamic", new Class[] {String.class, String.class});
            Log.info(TAG, ", getDrawableForDynamic begin, pkg = " + packName
                    + ", picName = " + drawableName);
            // Any exception thrown inside getDrawableForDynamic reaches this code wrapped as
            // InvocationTargetException and ends in the null return below.
            Object obj = method.invoke(res, new Object[] {packName, drawableName});

            // A null result also fails instanceof, so "nothing returned" and "not a Drawable" both
            // give null here, before the end log line.
            if (obj instanceof Drawable) {
                dra = (Drawable) obj;
            } else {
                return null;
            }
            Log.info(TAG, ", getDrawableForDynamic end, pkg = " + packName
                    + ", picName = " + drawableName);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "Con not find class for Dynamic Icon at calendar util");
            return null;
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "Con not find method at android.content.res.Resources");
            return null;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "illegal argument");
            return null;
        } catch (IllegalAccessException e) {
            Log.error(TAG, "illegal access excepiton at android.content.res.Resources");
            return null;
        } catch (InvocationTargetException e) {
            // Covers exceptions raised by the invoked method itself, not by the reflection lookup.
            Log.error(TAG, "Invocation excepiton");
            return null;
        }
        return dra;
    }

    @Override
    public String toString() {
        // For example name "bg" at left 10, top 20 prints "bg:10, 20".
        return mDrawableName + ":" + mLeft + ", " + mTop;
    }

    /**
     * 获取mDrawableName
     *
     * @return mDrawableName mDrawableName
     */
    public String getmDrawableName() {
        return mDrawableName;
    }

    /**
     * 获取mLeft
     *
     * @return mLeft mLeft
     */
    public int getmLeft() {
        return mLeft;
    }

    /**
     * 获取mTop
     *
     * @return mTop mTop
     */
    public int getmTop() {
        return mTop;
    }

}
