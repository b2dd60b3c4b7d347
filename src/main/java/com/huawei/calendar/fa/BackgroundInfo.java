package com.huawei.calendar.fa;

/**
 * One entry of the card editor's background, texture and text-layout lists: the image it shows
 * and whether it is the chosen one.
 */
public class BackgroundInfo {
    private final int mImageId;

    private boolean mIsSelected;

    BackgroundInfo(int imageId, boolean isSelected) {
        mImageId = imageId;
        mIsSelected = isSelected;
    }

    public int getImageId() {
        return mImageId;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Entries are the same when they show the same image.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackgroundInfo)) {
            return false;
        }
        return mImageId == ((BackgroundInfo) obj).mImageId;
    }

    @Override
    public int hashCode() {
        return mImageId;
    }
}
