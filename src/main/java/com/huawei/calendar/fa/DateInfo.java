/*
 * Holds the data for one important-date card: the event identity, the displayed texts, and styling
 * choices such as layout, colours, textures and gradients, each with a default and a plain getter
 * and setter. dataInfoString flattens most of these into one ';'-separated record led by
 * VERSION_ID. That is why the repeat rule is kept with ';' swapped for '~', and why four texts are
 * written as "empty_str" when empty. Equality and hashing use only eight identity fields, so two
 * cards that differ only in style compare equal. clone copies through super.clone().
 */
package com.huawei.calendar.fa;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.huawei.calendar.compatible.info.CompatibleEvent;

import java.util.Objects;
import java.util.Optional;

public class DateInfo extends CompatibleEvent implements Cloneable {
    public static final String VERSION_ID = "5.0";
    private static final String TAG = "DateInfo";
    private static final String WAVY_STR = "~";
    private static final String SPLIT_STR = ";";
    private int dateType;
    private String daysLeft;
    private String specificDay;
    private String dateName;
    private String beforeAfter;
    private boolean isSelected = false;
    /**
     * -1 until setEventId assigns an id; it is written into the record and compared by equals and
     * hashCode.
     */
    private long mEventId = -1;
    private String versionId = VERSION_ID;
    private String mEventUuid;
    /**
     * -1 by default; dataInfoString, equals and hashCode do not use it.
     */
    private int formId = -1;
    /**
     * Held only in memory: dataInfoString, equals and hashCode ignore it.
     */
    private Bitmap bitmap = null;

    /**
     * When this is 2, dataInfoString writes "empty_bg_image" in the image slot whatever imagePath
     * holds.
     */
    private int backgroundIndex = 1;
    private String textColorName = "empty_text_color";
    private String colorName = "empty_color";
    private String layoutStyle = "left";
    private String cardType = "importantDay2x2";
    private String imagePath = "empty_bg_image";
    private String textColor = "emui_color0";
    private String mGradientColor = "purple_to_red";
    private long eventTime = 0L;
    private boolean isHoliday = false;
    private int repeatType = 0;
    private boolean isBirthday = false;
    private String beforeAfterColor = "#E6FFFFFF";
    private String specificDayColor = "#99FFFFFF";
    private int textureIndex = 0;
    private int mGradientTextureIndex = 0;
    private int importantType = 2;
    /**
     * Not written by dataInfoString, unlike repeatRule.
     */
    private String rules = null;
    /**
     * dataInfoString writes "empty_str" in its slot when this is exactly "".
     */
    private String dayStringLeft = "";
    private int colorIndex = 0;
    private int gradientsIndex = 0;

    private int calendarType = 0;
    private boolean isWeekend = false;
    private boolean mIsNewEventApplyItemClick = false;
    private boolean isContactChanged = false;
    /**
     * Stored with ";" replaced by "~" so it does not clash with the separator of dataInfoString.
     */
    private String repeatRule = "";
    private boolean isDefaultFestivals = false;


    /**
     * Description: DateInfo.
     *
     * @param dateType dateType
     * @param dateName dateName
     * @param daysLeft daysLeft
     * @param specificDay specificDay
     * @param beforeAfter beforeAfter
     */
    public DateInfo(int dateType, String dateName, String daysLeft, String specificDay, String beforeAfter) {
        // Only these five fields are set here; all others keep the defaults above, e.g. eventId -1
        // and cardType "importantDay2x2".
        this.dateType = dateType;
        this.dateName = dateName;
        this.daysLeft = daysLeft;
        this.specificDay = specificDay;
        this.beforeAfter = beforeAfter;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

    public String getBeforeAfter() {
        return beforeAfter;
    }

    public void setBeforeAfter(String beforeAfter) {
        this.beforeAfter = beforeAfter;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public String getSpecificDay() {
        return specificDay;
    }

    public void setSpecificDay(String specificDay) {
        this.specificDay = specificDay;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(String daysLeft) {
        this.daysLeft = daysLeft;
    }

    public String getDateName() {
        return dateName;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    public void setBackgroundIndex(int backgroundIndex) {
        this.backgroundIndex = backgroundIndex;
    }

    public String getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(String layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTextColorName() {
        return textColorName;
    }

    public void setTextColorName(String textColorName) {
        this.textColorName = textColorName;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setCalendarType(int type) {
        calendarType = type;
    }

    public int getCalendarType() {
        return calendarType;
    }

    /**
     * Description: setRepeatRule
     *
     * @param repeatRule repeatRule
     */
    public void setRepeatRule(String repeatRule) {
        // Null or empty input is stored as "empty_str". Otherwise each ';' becomes '~', e.g.
        // "FREQ=WEEKLY;BYDAY=MO" is kept as "FREQ=WEEKLY~BYDAY=MO", so the rule fills a single
        // slot of dataInfoString.
        this.repeatRule = TextUtils.isEmpty(repeatRule) ? "empty_str" : repeatRule.replace(SPLIT_STR, WAVY_STR);
    }

    /**
     * Description: getRepeatRule
     *
     * @return repeatRule
     */
    public String getRepeatRule() {
        // Reverses the swap, turning the stored "FREQ=WEEKLY~BYDAY=MO" back into
        // "FREQ=WEEKLY;BYDAY=MO". After empty input it returns "empty_str", not an empty string,
        // while an instance whose rule was never set returns "".
        return repeatRule.replace(WAVY_STR, SPLIT_STR);
    }

    /**
     * get ALL data as the string,split by ";"
     *
     * @return the joined data
     */
    public String dataInfoString() {
        // Only the exact empty string is replaced in these three lines; a null daysLeft,
        // beforeAfter or dayStringLeft is written as the text "null" by string concatenation.
        String daysLeftTemp = "".equals(daysLeft) ? "empty_str" : daysLeft;
        String beforeAfterTemp = "".equals(beforeAfter) ? "empty_str" : beforeAfter;
        String dayStringLeftTemp = "".equals(dayStringLeft) ? "empty_str" : dayStringLeft;
        // repeatRule already has its ';' swapped for '~', so it stays within one slot;
        // TextUtils.isEmpty also maps null to "empty_str" here.
        String repeatRuleTemp = !TextUtils.isEmpty(repeatRule) ? repeatRule : "empty_str";
        // Produces 33 values in a fixed order, so inserting or moving one shifts the position of
        // every later value. The first value is the constant VERSION_ID, not the versionId field.
        // Four flags are written as 1 or 0, while isContactChanged and isDefaultFestivals are
        // written as true or false.
        return VERSION_ID + SPLIT_STR + getCardType() + SPLIT_STR + getLayoutStyle() + SPLIT_STR
                + getDateName() + SPLIT_STR + daysLeftTemp + SPLIT_STR
                + getSpecificDay() + SPLIT_STR + beforeAfterTemp + SPLIT_STR + getBackgroundIndex()
                + SPLIT_STR + getTextColorName() + SPLIT_STR + getColorName() + SPLIT_STR
                + (getBackgroundIndex() == 2 ? "empty_bg_image" : getImagePath())
                + SPLIT_STR + getEventId() + SPLIT_STR + getTextColor() + SPLIT_STR + getEventTime()
                + SPLIT_STR + (isHoliday ? 1 : 0) + SPLIT_STR + repeatType + SPLIT_STR
                + beforeAfterColor + SPLIT_STR + specificDayColor + SPLIT_STR + (isBirthday ? 1 : 0)
                + SPLIT_STR + textureIndex + SPLIT_STR + importantType + SPLIT_STR + dayStringLeftTemp
                + SPLIT_STR + getColorIndex() + SPLIT_STR + getGradientsIndex() + SPLIT_STR
                + (isWeekend ? 1 : 0) + SPLIT_STR + (mIsNewEventApplyItemClick ? 1 : 0) + SPLIT_STR
                + isContactChanged() + SPLIT_STR + calendarType + SPLIT_STR + repeatRuleTemp + SPLIT_STR
                + isDefaultFestivals() + SPLIT_STR + getEventUuid() + SPLIT_STR
                + getGradientTextureIndex() + SPLIT_STR + getGradientColor();
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getGradientColor() {
        return mGradientColor;
    }

    public void setGradientColor(String mGradientColor) {
        this.mGradientColor = mGradientColor;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public void setHoliday(boolean holiday) {
        isHoliday = holiday;
    }

    public String getBeforeAfterColor() {
        return beforeAfterColor;
    }

    public void setBeforeAfterColor(String beforeAfterColor) {
        this.beforeAfterColor = beforeAfterColor;
    }

    public void setSpecificDayColor(String specificDayColor) {
        this.specificDayColor = specificDayColor;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public boolean isBirthday() {
        return isBirthday;
    }

    public void setBirthday(boolean birthday) {
        isBirthday = birthday;
    }

    public int getTextureIndex() {
        return textureIndex;
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public int getGradientTextureIndex() {
        return mGradientTextureIndex;
    }

    public void setGradientTextureIndex(int textureIndex) {
        this.mGradientTextureIndex = textureIndex;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public int getImportantType() {
        return importantType;
    }

    public void setImportantType(int importantType) {
        this.importantType = importantType;
    }

    public String getDayStringLeft() {
        return dayStringLeft;
    }

    public void setDayStringLeft(String dayStringLeft) {
        this.dayStringLeft = dayStringLeft;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getGradientsIndex() {
        return gradientsIndex;
    }

    public void setGradientsIndex(int gradientsIndex) {
        this.gradientsIndex = gradientsIndex;
    }

    public boolean isWeekend() {
        return isWeekend;
    }

    public void setWeekend(boolean weekend) {
        isWeekend = weekend;
    }

    public boolean isNewEventApplyItemClick() {
        return mIsNewEventApplyItemClick;
    }

    public void setNewEventApplyItemClick(boolean newEventApplyItemClick) {
        mIsNewEventApplyItemClick = newEventApplyItemClick;
    }

    public boolean isContactChanged() {
        return isContactChanged;
    }

    public void setContactChanged(boolean contactChanged) {
        isContactChanged = contactChanged;
    }

    public boolean isDefaultFestivals() {
        return isDefaultFestivals;
    }

    public void setDefaultFestivals(boolean defaultFestivals) {
        isDefaultFestivals = defaultFestivals;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getEventUuid() {
        return mEventUuid;
    }

    public void setEventUuid(String eventUuid) {
        mEventUuid = eventUuid;
    }

    @Override
    public Object clone() {
        // Returns the copy made by super.clone() when it is a DateInfo. If cloning throws or
        // yields another type, Optional.empty() is returned instead, so a caller must check the
        // type before casting the result.
        Object info = null;
        try {
            info = super.clone();
        } catch (CloneNotSupportedException exp) {
            Log.error(TAG, "CloneNotSupportedException");
            return Optional.empty();
        }
        if (info instanceof DateInfo) {
            return (DateInfo) info;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DateInfo)) {
            return false;
        }
        DateInfo eventInfo = (DateInfo) obj;
        // Compares eight fields: event id and uuid, repeat and important types, the weekend flag,
        // and the name, days-left and before/after texts. Styling fields, formId, bitmap and
        // eventTime play no part.
        return mEventId == eventInfo.mEventId
                && repeatType == eventInfo.repeatType
                && importantType == eventInfo.importantType
                && isWeekend == eventInfo.isWeekend
                && Objects.equals(dateName, eventInfo.dateName)
                && Objects.equals(daysLeft, eventInfo.daysLeft)
                && Objects.equals(beforeAfter, eventInfo.beforeAfter)
                && Objects.equals(mEventUuid, eventInfo.mEventUuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal instances share a hash code;
        // a change to one list needs the same change to the other.
        return Objects.hash(dateName, daysLeft, beforeAfter, mEventId, repeatType,
                importantType, isWeekend, mEventUuid);
    }
}
