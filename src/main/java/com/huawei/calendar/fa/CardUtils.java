/*
 * Static helpers behind the important-day cards: they turn calendar events, holidays and weekends
 * into DateInfo records, work out the countdown text, and store each card's state as a
 * semicolon-separated string in the importantCardDateInfo shared preferences, keyed by form id.
 * Entry points such as updateImportantDate, refreshCard, removeImportantDate and deleteEventById
 * read every stored card with getDateInfoFromString. They then recompute its days through
 * refreshImportantDayInfo, setDaysBeforeAfterByTime and updateDateInfo, write the new string back
 * with dataInfoString and push it to the card through FaController. Day counts compare Julian days
 * of the event time, read in UTC, with today's date in the calendar's home time zone when that
 * preference is on, or the device zone otherwise. The class also holds screen-size, bitmap,
 * window-style and reflection helpers for the card editing screens, plus two static callback
 * slots.
 */
package com.huawei.calendar.fa;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.OperationCanceledException;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceSet;
import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.calendar.R;
import com.huawei.calendar.fa.provider.EventProvider;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.LunarCalendarHelperEx;
import com.huawei.calendar.utils.LunarDate;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.fastengine.fastview.download.utils.StringUtils;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Defines utils for card;
 */
public class CardUtils {
    /**
     * Background kind codes stored in the card string; upGradeProcessing swaps the meaning of 1
     * and 2 for cards saved with a version below 3.
     */
    public static final int COLORS_BG = 1;

    public static final int WHITE_BG = 2;

    // Include the self background type and the background type defined by
    // gradient indicator;
    public static final int SELF_BG = 0;

    // The birthday account of card
    public static final int BIRTHDAY_ACCOUNT = 0;

    // Upgrade the card version compatibility
    public static final String UPGRADE_CARD = "upgrade_card";

    // The card service
    public static final String CARD_2X2 = "importantDay2x2";

    public static final String CARD_2X4 = "importantDay2x4";

    /**
     * Read from system properties when the class loads; NEW_DENSITY and REAL_DENSITY divide this
     * value, so it must stay declared above them or they would be computed from 0.
     */
    static final int SRC_DENSITY = getLcdDensity();

    static final int IMAGE_TYPE_NORMAL = 2;

    static final String IS_HOLIDAY = "is_holiday";

    public static final String IS_BIRTHDAY = "is_birthday";

    public static final String IS_TO_IMPORTANT = "is_to_important";

    /**
     * Placeholder text that can stand in the stored string for an empty days-left, before-after or
     * day-string field; the parsers turn it back into an empty string.
     */
    public static final String EMPTY_STR_DIS = "empty_str";

    static final String DAYS_LEFT = "days_left";

    static final String DATE_NAME = "date_name";

    static final String EVENT_TIME = "event_time";

    public static final String CARD_TYPE = "cardType";

    static final String IMPORTANT_TYPE = "important_type";

    static final String IS_DEFAULT_FESTIVALS = "is_default_festivals";

    static final int DATE_TYPE_TITLE = 1;

    static final int SELECT_DATE_CODE = 1;

    // card info
    static final String SELECTED_DATE_ID = "selected_date_id";

    static final String IS_SELECTED = "is_selected";

    static final int REQUEST_SYSTEM_PIC = 2;

    static final String CAMERA_NAME = "art_camera";

    static final String IS_FIRST_SELECT_PICTURE = "is_first_select_picture";

    static final String BEFORE_AFTER = "before_left";

    static final String REPEAT_TYPE = "repeat_type";

    static final String REPEAT_RULE = "repeat_rule";

    static final String SPECIFIC_DATE = "specific_date";

    static final String CALENDAR_TYPE = "calendar_type";

    static final String DAY_STRING_LEFT = "day_string_left";

    public static final String SELECT_ACCOUNT_IDS = "select_account_ids";

    public static final String SELECT_ACCOUNT_ID_KEY = "accountId";

    public static final String IS_SHOWNSTORAGEPERMISSION_DEFINE_DIALOG =
            "isShowStoragePermissionDefinedDialog";

    /**
     * Values for EXTRA_FROM_WHERE, telling whether the date picker was opened for a new important
     * day or from the select-date screen.
     */
    public static final int FROM_NEW_INPORTANT_DAY = 0;

    public static final int FROM_SELECT_DATE_ACTIVITY_TYPE = 1;

    public static final String EXTRA_FROM_WHERE = "fromWhere";

    public static final String COMMA = ",";

    public static final String EVENT_ID = "event_id";

    public static final String EVENT_UUID = "event_uuid";

    public static final String FORM_ID = "formId";

    public static final String IS_FA_BIRTHDAY = "is_fa_birthday";

    public static final String SELECT_ALL_ACCOUNT_ID = "0";

    /**
     * Repeat type codes: buildImportantDateFromModel picks monthly or yearly by searching the
     * RRULE text for MONTHLY or YEARLY, and updateRepeatEvent branches on these values.
     */
    public static final int REPEAT_NON = 0;

    public static final int REPEAT_MONTHLY = 1;

    public static final int REPEAT_YEARLY = 2;

    public static final String EXTRA_DATE_INFO_STR = "dateInfoStr";

    public static final String IMPORTANT_DAY_INFO = "importantDayInfo";

    public static final String SP_NAME = "importantCardDateInfo";

    public static final String DAY = "day";

    public static final String MONTHLY = "MONTHLY";

    public static final String YEARLY = "YEARLY";

    public static final String PARAM_FORM_IDENTITY_KEY = "ohos.extra.param.key.form_identity";

    public static final String NEW_EVENT_KEY = "newEventKey";

    public static final String EMPTY_STR = "";

    public static final int DAYS_COUNT = 1;

    /**
     * Repeat type codes that share the field with REPEAT_MONTHLY and REPEAT_YEARLY;
     * RECENT_FESTIVAL marks a card that holds a clone produced by getRecentHoliday and is skipped
     * by updateRepeatEvent.
     */
    public static final int COMING_DAYS = 2;

    public static final int RECENT_FESTIVAL = 3;

    public static final int DEGREE_90 = 90;

    public static final int DEGREE_180 = 180;

    public static final int DEGREE_270 = 270;

    public static final int DEGREE_0 = 0;

    public static final int UNKNOWN_ID = -1;

    public static final String EMPTY_TEXT_COLOR = "empty_text_color";

    public static final String EMPTY_COLOR = "empty_color";

    public static final String EMPTY_BG_IMAGE = "empty_bg_image";

    public static final String BG_IMAGE_POSTFIX = "_bg_image.jpg";

    public static final String BG_IMAGE_FOLDER = "BackgroundImage";

    /**
     * Positions of fields in the ';'-split card string; the public and private index constants
     * below all index the same array in the parsers, with position 0 holding the version id.
     */
    public static final int COLOR_INDEX = 22;

    public static final int GRADIENT_INDEX = 23;

    public static final int DATE_TYPE_DATA = 2;

    /**
     * Small tolerance for comparing floats.
     */
    public static final float FLOAT_OFFSET = 0.0001f;

    public static final String LAYOUT_LEFT = "left";

    public static final String LAYOUT_RIGHT_CENTER = "right_center";

    public static final String LAYOUT_CENTER = "center";

    public static final String LAYOUT_RIGHT_BOTTOM = "right_bottom";

    public static final String LAYOUT_DEFAULT = "default";

    /**
     * Bullet placed between an event name and its countdown by getImportantEventTitle;
     * getOriginDateName and setDaysBeforeAfterByTime cut names at its last occurrence.
     */
    public static final String DIVIDE_POINT = "\u2022";

    public static final int GRADIENT_TEXTURE_INDEX = 31;

    public static final int TEXT_COLOR_INDEX = 12;

    public static final int IMPORTANT_TYPE_INDEX = 20;

    public static final int TEXTURE_INDEX = 19;

    public static final int EVENT_ID_INDEX = 11;

    public static final int EVENT_UUID_INDEX = 30;

    public static final int SPECIFIC_DAY_COLOR_INDEX = 17;

    public static final int BEFORE_AFTER_COLOR_INDEX = 16;

    public static final int EVENT_IS_BIRTHDAY_INDEX = 15;

    public static final int EVENT_IS_HOLIDAY_INDEX = 14;

    public static final int EVENT_TIME_INDEX = 13;

    public static final int BG_IMAGE_INDEX = 10;

    public static final int REPEAT_RULE_INDEX = 28;

    public static final int CALENDAR_TYPE_INDEX = 27;

    public static final int IS_CONTACT_CHANGED = 26;

    public static final int IS_DEFAULT_FESTIVALS_INDEX = 29;

    public static final int IS_BIRTHDAY_INDEX = 18;

    public static final int DAY_STRING_LEFT_INDEX = 21;

    public static final int IS_NEW_EVENT_APPLY_ITEM_CLICK = 25;

    public static final int IS_WEEKEND = 24;

    public static final int ARRAY_ID_OF_GRADIENT_COLOR_INDEX = 32;

    /**
     * Event id used when the stored id cannot be parsed; updateDateInfo also treats ids at or
     * below it as weekend placeholder cards.
     */
    private static final int INVALID_EVENT_ID = -1;

    private static final int CARD_TYPE_INDEX = 1;

    private static final int LAYOUT_STYLE_INDEX = 2;

    private static final int DATE_NAME_INDEX = 3;

    private static final int DAYS_LEFT_INDEX = 4;

    private static final int SPECIFIC_DAY_INDEX = 5;

    private static final int REPEAT_TYPE_INDEX = 15;

    /**
     * The field separator of the stored card string; buildImportantDateFromModel replaces it in
     * titles with STR_REPLACE so a title cannot split into extra fields.
     */
    private static final String STR_DIVIDE = ";";

    private static final String STR_REPLACE = ",";

    private static final String EVENT_TITLE = "title";

    private static final float FLOAT_UNIT = 1.0F;

    private static final int DEGREE_UNDEFINED = -1;

    private static final String TAG = "CardUtils";

    /**
     * True when either fold display property is non-empty; read once at class load, so it does not
     * follow later property changes.
     */
    private static final boolean IS_FOLDING_SCREEN = !SystemPropertiesEx.get("ro.config.hw_fold_disp").isEmpty()
        || !SystemPropertiesEx.get("persist.sys.fold.disp.size").isEmpty();

    /**
     * Defaults to true when the launcher property is absent.
     */
    private static final boolean IS_LAUNCHER_SUPPORT_FA_CARD_ABILITY = SystemPropertiesEx.getBoolean(
        "hw_mc.launcher.ability_form_enable", true);

    /**
     * Ratio of the panel density to the 160 dpi baseline, e.g. 480 gives 3.0;
     * productStandardPxToActualPx divides by it.
     */
    private static final float NEW_DENSITY = SRC_DENSITY / 160.0f;

    private static final boolean IS_TABLET = SystemPropertiesEx.getBoolean("lockscreen.rot_override", false);

    // Default Holidays
    private static final int INDEX_OF_NEW_YEAR = 0;

    private static final int INDEX_OF_SPRING_DAY = 1;

    private static final int INDEX_OF_QING_MING = 2;

    private static final int INDEX_OF_LABOR_DAY = 3;

    private static final int INDEX_OF_DRAGON_BOAT = 4;

    private static final int INDEX_OF_MID_AUTUMN = 5;

    private static final int INDEX_OF_NATIONAL_DAY = 6;

    /**
     * Single-column projection read by isShowAccount at cursor column 0.
     */
    private static final String[] ACCOUNT_VISIBLE_PROJECTIONS = {
        CalendarContract.Calendars.VISIBLE
    };

    /**
     * The seven holidays that the default-festival mode accepts; names are compared by their
     * localized strings, so matching follows the current locale.
     */
    private static final int[] DEFAULT_HOLIDAYS_NAME = new int[]{
        R.string.solar_calendar_jan_01,
        R.string.spring_day,
        R.string.qingming,
        R.string.solar_calendar_may_01,
        R.string.dragon_boat,
        R.string.mid_autumn,
        R.string.solar_calendar_oct_01
    };

    /**
     * Looked up by century in getQingMingMonthDay as COEFFICIENT[year / 100 - 17], so entry 0
     * serves years 1700 to 1799 and entry 14 serves 3000 to 3099.
     */
    private static final double[] COEFFICIENT = new double[] {
            5.15, 5.37, 5.59, 4.82, 5.02, 5.26, 5.48, 4.7,
            4.92, 5.135, 5.36, 4.6, 4.81, 5.04, 5.26
    };

    /**
     * Integer division, so a fractional ratio is truncated: 440 / 160 gives 2, and
     * getTheDefaultWidth then returns 720.
     */
    private static final int REAL_DENSITY = SRC_DENSITY / 160;

    private static final int SCREEN_DEFAULT_WIDTH = 1440;

    private static final int FOLDING_MAIN_SCREEN_WIDTH = 1136;

    private static final int DPI_CONST = 360;

    private static final int TETON_MAIN_SCREEN_WIDTH = 1160;

    private static final String CLASS_NAME_DISPLAY_SIZE_UTIL = "com.huawei.android.view.ExtDisplaySizeUtilEx";

    private static final String RO_CONFIG_HW_TINT = "ro.config.hw_tint";

    private static final float FIXED_COEFFICIENT = 0.2422f;

    /**
     * Milliseconds in one day, 24 * 60 * 60 * 1000.
     */
    private static final long ONE_DAY = 86400000L;

    /**
     * getQingMingMonthDay computes a day only for years from 1700 up to but not including 3100;
     * 2232 is returned as a fixed day.
     */
    private static final int MAXIMUM_YEAR_SUPPORTED = 3100;

    private static final int MINIMUM_YEAR_SUPPORTED = 1700;

    private static final int YEAR_OF_SPECIAL = 2232;

    private static final String KEY_HOME_TZ = "preferences_home_tz";

    private static final String KEY_HOME_TZ_ENABLED = "preferences_home_tz_enabled";

    private static final String PKG_HW_PHOTOS = "com.huawei.photos";

    private static final String PKG_GALLERY = "com.android.gallery3d";

    private static final float DPI_DIVIDER = 160.0f;

    private static final int DEFAULT_HOURS = 9;

    private static final int MAX_HOUR_OF_DAY = 23;

    private static final int MAX_MINUTE_OR_SECOND = 59;

    /**
     * Width each ARGB channel is padded to in getColorValue.
     */
    private static final int TWO_HEX_LENGTH = 2;

    private static final String TET_BOARD_NAME = "TET";

    private static final String TAH_BOARD_NAME = "TAH";

    private static final String METHOD_NAME_DISPLAY_SAFE_INSETS = "getDisplaySafeInsets";

    private static final int DEFAULT_HOLIDAY_MAX_SIZE = 7;

    private static final int YEAR_NUM = 4;

    private static final int MONTH_ONE = 1;

    private static final int MONTH_FOUR = 4;

    private static final int MONTH_FIVE = 5;

    private static final int MONTH_EIGHT = 8;

    private static final int MONTH_TEN = 10;

    private static final int MONTH_DAY_ONE = 1;

    private static final int MONTH_DAY_FIVE = 5;

    private static final int MONTH_DAY_FIFTEEN = 15;

    private static final int MAX_TEXT_COLORS_SIZE = 11;

    private static final int VERSION_ID_FOUR = 4;

    private static final int VERSION_ID_THREE = 3;

    private static final int VERSION_ID_TWO = 2;

    private static final int CARD_VERSION_INDEX = 0;

    private static final int COLOR_NAME_INDEX = 9;

    private static final int BACKGROUND_INDEX_INDEX = 7;

    private static final int TEXT_COLOR_NAME_INDEX = 8;

    private static final int BEFORE_AFTER_INDEX = 6;

    private static final int SINGLE_COLOR = 2;

    private static final int DECREASE_FOR_IMAGE = 5;

    private static final int SHIFT_FOR_IMAGE = 4;

    private static final int SATURDAY_INDEX = 6;

    /**
     * Static callback slots set through the setters at the end of the class; they keep their
     * listener until replaced, for example by passing null.
     */
    private static EditCardActivity.SaveViewClickCallback sSaveViewClickCallback;

    private static EditCardActivity.ImportEventCreateListener sImportEventCreateListener;

    private static final int VALUE_OF_FOUR = 4;

    private static final int VALUE_OF_ONE_HUNDRED = 100;

    private static final int VALUE_OF_SEVENTEEN = 17;

    /**
     * Computed once at class load from the board name; isRotationScreen and getTheDefaultWidth
     * read this cached value.
     */
    private static boolean sIsTetonProduct = isTetProductInit();

    private CardUtils() {
    }

    /**
     * Loads the display size utility by reflection, builds it with its no-argument constructor and
     * calls getDisplaySafeInsets on it. A result that is not a Rect, and each of the five caught
     * reflection failures, yield an empty Rect, so callers do not get null from these paths.
     */
    static Rect getDisplaySafeInsets() {
        try {
            Class<?> cls = Class.forName(CLASS_NAME_DISPLAY_SIZE_UTIL);
            Object safeInsetsUtil = cls.newInstance();
            Method getDisplaySafeInsetsMethod = cls.getMethod(CardUtils.METHOD_NAME_DISPLAY_SAFE_INSETS);
            Object object = getDisplaySafeInsetsMethod.invoke(safeInsetsUtil);
            if (object instanceof Rect) {
                Rect insetSize = (Rect) object;
                Log.info(TAG, "getDisplaySafeInsets -> rect : " + insetSize);
                return insetSize;
            }
            return new Rect();
        } catch (ClassNotFoundException e1) {
            Log.error(TAG, "getDisplaySafeInsets catch ClassNotFoundException");
            return new Rect();
        } catch (IllegalAccessException e2) {
            Log.error(TAG, "getDisplaySafeInsets catch IllegalAccessException");
            return new Rect();
        } catch (InstantiationException e3) {
            Log.error(TAG, "getDisplaySafeInsets catch InstantiationException");
            return new Rect();
        } catch (NoSuchMethodException e4) {
            Log.error(TAG, "getDisplaySafeInsets catch NoSuchMethodException");
            return new Rect();
        } catch (InvocationTargetException e5) {
            Log.error(TAG, "getDisplaySafeInsets catch InvocationTargetException");
            return new Rect();
        }
    }

    /**
     * Scales a pixel size given for the panel density to the density in use and rounds any
     * fraction up. Example: standardPx 100, NEW_DENSITY 3.0 and current density 2.75 give 91.67,
     * which becomes 92. A null context returns 0.
     */
    static int productStandardPxToActualPx(Context context, int standardPx) {
        if (context == null) {
            Log.error(TAG, "productStandardPxToActualPx get null context");
            return 0;
        }
        float pixel = standardPx / NEW_DENSITY * context.getResources().getDisplayMetrics().density;
        // Adding one before truncating rounds a positive fractional value up, while a whole value
        // is kept as is.
        return (int) ((pixel % FLOAT_UNIT != 0) ? (pixel + FLOAT_UNIT) : pixel);
    }

    /**
     * An always-on-display density above zero takes precedence. Otherwise the real LCD density
     * property is used, falling back to ro.sf.lcd_density and then to 0.
     */
    private static int getLcdDensity() {
        int lcdDensity = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0);
        int aodLcdDensity = SystemPropertiesEx.getInt("ro.config.aod_density", 0);
        if (aodLcdDensity <= 0) {
            lcdDensity = SystemPropertiesEx.getInt("ro.sf.real_lcd_density", lcdDensity);
        } else {
            lcdDensity = aodLcdDensity;
        }
        return lcdDensity;
    }

    /**
     * Prefers the photos package when it is installed, otherwise the stock gallery package.
     */
    static String getGalleryPackageName(Context context) {
        String galleryPackageName = PKG_GALLERY;
        if (Utils.isApkExist(context, PKG_HW_PHOTOS)) {
            galleryPackageName = PKG_HW_PHOTOS;
        }
        return galleryPackageName;
    }

    /**
     * get PictureDegree
     *
     * @param imagePath image path is string type.
     * @param context context is Context type.
     * @param imageUri imageUri is Uri type.
     * @return int value.
     */
    public static int getPictureDegree(String imagePath, Context context, Uri imageUri) {
        // Only 90, 180 and 270 EXIF rotations set a degree. Normal orientation, any other value or
        // an unreadable file leave DEGREE_UNDEFINED, which sends the lookup to the media store
        // below.
        int degree = DEGREE_UNDEFINED;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = DEGREE_90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = DEGREE_180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = DEGREE_270;
                    break;
                default:
                    break;
            }
        } catch (IOException exception) {
            Log.warning(TAG, "read exif IOException");
        }

        if (degree == DEGREE_UNDEFINED) {
            return getPictureDegreeByUri(context, imageUri);
        }
        return degree;
    }

    /**
     * Asks the content resolver for the image row and reads its orientation column. A null
     * context, no row, a missing column or any caught query failure leave the result at 0, so
     * callers always get a usable rotation.
     */
    private static int getPictureDegreeByUri(Context context, Uri imageUri) {
        int degree = DEGREE_0;
        if (context == null) {
            return degree;
        }

        try (Cursor cursor = context.getContentResolver().query(imageUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                if (columnIndex > 0) {
                    degree = cursor.getInt(columnIndex);
                }
            }
        } catch (SQLiteException exception) {
            Log.warning(TAG, "getPictureDegreeByUri get SQLiteException");
        } catch (OperationCanceledException exception) {
            Log.warning(TAG, "getPictureDegreeByUri OperationCanceledException");
        } catch (IllegalStateException exception) {
            Log.warning(TAG, "getPictureDegreeByUri get IllegalStateException");
        } catch (Exception exception) {
            Log.warning(TAG, "getPictureDegreeByUri get Exception");
        }

        Log.info(TAG, "The picture by uri degree = " + degree);
        return degree;
    }

    /**
     * Get the point of screen,not include status bar height;
     *
     * @param context Activity the current context
     * @return the point of screen size
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        if (context == null) {
            Log.error(TAG, "getScreenSize error: context is null.");
            return point;
        }

        if (isFullFoldableScreen()) {
            point.x = FOLDING_MAIN_SCREEN_WIDTH;
            point.y = getTheDefaultWidth();
        } else {
            if (!(context.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager)) {
                return point;
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                Log.error(TAG, "getSystemService is null.");
                return point;
            }

            wm.getDefaultDisplay().getSize(point);
            // When the reported size disagrees with the configuration orientation, min/max puts
            // the shorter side in x. A portrait reading of 2400 x 1080 becomes 1080 x 2400; a
            // landscape reading with x already shorter is left unchanged.
            if ((!isLandscape(context) && point.x > point.y) || (isLandscape(context) && point.x < point.y)) {
                int tmp = point.x;
                point.x = Math.min(tmp, point.y);
                point.y = Math.max(tmp, point.y);
            }
        }
        return point;
    }

    /**
     * Boards containing TET and tablets get the fixed 1160 width. Other foldables get 360 times
     * the truncated density ratio, e.g. 480 dpi gives 3 and so 1080. Everything else gets 1440.
     */
    public static int getTheDefaultWidth() {
        if (sIsTetonProduct) {
            return TETON_MAIN_SCREEN_WIDTH;
        }
        if (IS_TABLET) {
            return TETON_MAIN_SCREEN_WIDTH;
        }
        if (IS_FOLDING_SCREEN) {
            int density = REAL_DENSITY;
            Log.info(TAG, "getTheDefaultWidth density:" + density);
            return DPI_CONST * density;
        }
        return SCREEN_DEFAULT_WIDTH;
    }

    /**
     * Needs both the fold display property and a rotation-capable board as decided by
     * isRotationScreen.
     */
    private static boolean isFullFoldableScreen() {
        return IS_FOLDING_SCREEN && isRotationScreen();
    }

    /**
     * check screen orientation.
     *
     * @param context context is Context type.
     * @return boolean value.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * check whether the screen is Tablet(include tet/tah product) screen;
     *
     * @return boolean
     */
    public static boolean isRotationScreen() {
        if (isTahProduct()) {
            return true;
        }

        if (sIsTetonProduct) {
            return HwFoldScreenManagerEx.getDisplayMode() != 1 ? false
                    : true;
        }
        return false;
    }

    /**
     * Check whether the board is a TET product.
     *
     * @return true if the board name contains TET
     */
    public static boolean isTetProductInit() {
        String board = SystemPropertiesEx.get("ro.product.board", "");
        return !TextUtils.isEmpty(board) && board.toUpperCase(Locale.ROOT).contains(TET_BOARD_NAME);
    }

    /**
     * Is tah product.
     *
     * @return the boolean
     */
    public static boolean isTahProduct() {
        String board = SystemPropertiesEx.get("ro.product.board", "");
        return !TextUtils.isEmpty(board) && board.toUpperCase(Locale.ROOT).contains(TAH_BOARD_NAME);
    }

    /**
     * calculateSampleSize
     *
     * @param options the decoded bitmap bounds.
     * @param screenSize the screen size.
     * @return float.
     */
    public static float calculateSampleSize(BitmapFactory.Options options, Point screenSize) {
        if (options == null || screenSize == null) {
            return FLOAT_UNIT;
        }
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int width = screenSize.x;
        int height = screenSize.y;
        float inSampleSize = FLOAT_UNIT;

        if (width <= 0 || height <= 0) {
            return inSampleSize;
        }

        Log.info(TAG, "calculateSampleSize outWidth " + outWidth + ", outHeight " + outHeight + ", screenSize "
            + screenSize);
        // If only the height exceeds the screen, the height ratio is used; if only the width
        // exceeds it, the width ratio. Example: 4000 x 2000 on 1080 x 2400 gives 4000 / 1080,
        // about 3.70.
        if (outHeight > height && outWidth <= width) {
            inSampleSize = outHeight * FLOAT_UNIT / height;
        } else if (outWidth > width && outHeight <= height) {
            inSampleSize = outWidth * FLOAT_UNIT / width;
        } else if ((outWidth > width && outHeight > height) || (outWidth < width && outHeight < height)) {
            inSampleSize = Math.max(outWidth * FLOAT_UNIT / width, outHeight * FLOAT_UNIT / height);
        }
        return inSampleSize;
    }

    /**
     * Get the rotated bitmap by given degrees
     *
     * @param bitmap the original source bitmap
     * @param degrees the rotated degrees
     * @return the target rotated bitmap
     */
    public static Bitmap getTheRotatedBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        if (degrees == DEGREE_0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return temp;
    }

    /**
     * Handle dp to px.
     *
     * @param context the activity context
     * @param value float value to calculate
     * @return int value after calculate, pixel value
     */
    public static int dip2px(Context context, float value) {
        if (context == null) {
            Log.error(TAG, "dip2px -> get null context");
            return (int) value;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((value * scale) + 0.5f);
    }

    /**
     * handle SVG file to bitmap
     *
     * @param context the context
     * @param resId source res id
     * @return bitmap which is generated by svg file
     */
    public static Bitmap getBitmapFromSvg(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof VectorDrawable || drawable instanceof VectorDrawableCompat) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * handle drawable to bitmap
     *
     * @param bgDrawable target drawable
     * @param bitmapWidth target bitmap width
     * @param bitmapHeight target bitmap height
     * @return bitmap
     */
    public static Bitmap getBitmapFromDrawable(Drawable bgDrawable, int bitmapWidth, int bitmapHeight) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bgDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        bgDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * set immersive style
     *
     * @param activity the Activity
     * @param window the Window of the activity
     */
    public static void setImmersiveStyle(Activity activity, Window window) {
        if (activity == null || window == null) {
            return;
        }
        // Without the tint property and on API P or lower, the status bar is made opaque and drawn
        // by the window. Otherwise the immersive and fullscreen-layout flags are OR'd into the
        // existing visibility and the status bar turns transparent.
        if (!SystemPropertiesEx.getBoolean(RO_CONFIG_HW_TINT, false)
                && Build.VERSION_CODES.P >= Build.VERSION.SDK_INT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            window.getDecorView()
                .setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * set the activity be full screen
     *
     * @param activity the Activity
     */
    public static void setActivityFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Set padding adapt to curved screen.
     *
     * @param activity the current activity
     * @param layoutView the main layout of Activity
     */
    public static void setPaddingOnCurvedScreen(Activity activity, View layoutView) {
        if (activity == null || layoutView == null) {
            return;
        }

        layoutView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                CurvedScreenInternal.initCurvedPadding(insets);
                CurvedScreenInternal.setSinglePaddingOnCurved(activity, view);
                return insets;
            }
        });
        CurvedScreenInternal.setCurvedScreenWindowFlags(activity, activity.getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(activity, layoutView);
    }

    /**
     * Get the colors array set by ".xml".
     *
     * @param arrayId the ID of array.
     * @param context the current context.
     * @return colors array.
     */
    public static int[] getColors(int arrayId, Context context) {
        int[] colors = null;
        if ((context == null) || (context.getResources() == null)) {
            Log.error(TAG, "context or resources is null");
            return colors;
        }
        Resources resources = context.getResources();

        TypedArray typedArray = null;
        try {
            typedArray = resources.obtainTypedArray(arrayId);
            // A two-entry array yields one color, read from entry 1 and duplicated, so a gradient
            // built from it is a single solid color; entry 0 is not read as a color here.
            if (typedArray.length() == SINGLE_COLOR) {
                colors = new int[typedArray.length()];
                colors[0] = ContextCompat.getColor(context, typedArray.getResourceId(1, 0));
                colors[1] = colors[0];
            } else {
                // For n entries the result has n - 5 colors read from entries 1 to n - 5. With n =
                // 9, entries 1 to 4 are used, and entry 0 and the last four are skipped. Arrays of
                // 5 or fewer entries other than 2 return null.
                int i = 1;
                if (typedArray.length() - DECREASE_FOR_IMAGE > 0) {
                    colors = new int[typedArray.length() - DECREASE_FOR_IMAGE];
                    for (; i < typedArray.length() - SHIFT_FOR_IMAGE; i++) {
                        colors[i - 1] = ContextCompat.getColor(context, typedArray.getResourceId(i, 0));
                    }
                }
            }
        } catch (NegativeArraySizeException e) {
            Log.error(TAG, "getColor The length is abnormal");
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        return colors;
    }

    /**
     * Get holiday days left.
     *
     * @param context a Context
     * @return holidays of this year
     */
    public static List<DateInfo> getHolidays(Context context) {
        return getHolidays(context, false);
    }

    /**
     * Returns the row with this _id only if its important_event_type is above 0, newest first.
     * When the provider lacks the important-type column, it returns an empty list without
     * querying.
     */
    public static List<DateInfo> getImportantDaysById(Context context, boolean isShow, long eventId) {
        List<DateInfo> importantDayList = new ArrayList<>();
        if (context == null) {
            return importantDayList;
        }

        if (ExtendCalendarEvent.isHwEventImportantTypeExists(context)) {
            importantDayList = EventDataBaseHelper.getInstance(context)
                    .queryImportantDate("event_time_stamp DESC",
                            isShow,
                            "important_event_type>? AND _id=?",
                            new String[]{String.valueOf(0),
                                    String.valueOf(eventId)},
                            true);
        }
        return importantDayList;
    }

    /**
     * Get important days left.
     *
     * @param context a Context
     * @param isShow true if show, else false
     * @param endTime get cards whose eventTime <= endTime.
     * @param isSameDate passed to the important date query
     * @return important days
     */
    public static List<DateInfo> getImportantDays(Context context, boolean isShow, long endTime, boolean isSameDate) {
        List<DateInfo> importantDayList = new ArrayList<>();
        if (context == null) {
            return importantDayList;
        }
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(context)) {
            importantDayList = EventDataBaseHelper.getInstance(context)
                    .queryImportantDate("event_time_stamp DESC",
                            isShow,
                            "important_event_type>? AND event_time_stamp<=?",
                            new String[]{String.valueOf(0),
                                    String.valueOf(endTime)}, isSameDate);
        }
        return importantDayList;
    }

    /**
     * Get holiday days left.
     *
     * @param context a Context
     * @param isShow true if show, else false
     * @return holidays of this year
     */
    public static List<DateInfo> getHolidays(Context context, boolean isShow) {
        List<DateInfo> holidays = new ArrayList<>();
        if (context == null) {
            return holidays;
        }

        // The time is shifted by the home-zone offset so that formatting in the device zone prints
        // the home zone's date; the year is then the first four characters of that text.
        long curTime = getCalendarTime(context);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                HwUtils.isChineseMainland() ? Locale.CHINA : Locale.getDefault());
        String dateStr = formatter.format(new Date(curTime));
        String year = dateStr.substring(0, YEAR_NUM);
        String[] holidaysOfCurYear = getHolidaysOfCurYear(context, year);
        if (holidaysOfCurYear == null) {
            return holidays;
        }

        for (String day : holidaysOfCurYear) {
            try {
                DateInfo holidatInfo = getHolidayDateInfo(context, Integer.parseInt(day), Integer.parseInt(year),
                    false);
                if (holidatInfo != null) {
                    holidatInfo.setHoliday(true);
                    holidays.add(holidatInfo);
                    if (isShow) {
                        break;
                    }
                }
            } catch (NumberFormatException exception) {
                Log.error(TAG, "getHolidayDateInfo cannot transform Integer");
            }
        }
        return holidays;
    }

    /**
     * The subscription preferences hold one string per year. The list is the text after the last
     * colon, minus its first character after the colon and its last two characters, split on
     * commas. A stored "x: 3,40,95}}" gives ["3", "40", "95"]; no entry or no colon gives null.
     */
    private static String[] getHolidaysOfCurYear(Context context, String year) {
        String result = SubscriptionUtils.getSubScriptionSharedPreferences(context).getString(year, null);
        if (result == null) {
            return null;
        }
        int colonIndex = result.lastIndexOf(":");
        if (colonIndex < 0) {
            return null;
        }

        result = result.substring(colonIndex + 2, result.length() - 2);

        return result.split(COMMA);
    }

    /**
     * Treats offset as a zero-based day of the year, so setYearDay receives offset + 1, and asks
     * GetHolidayData for the holiday name on that month and day. An empty name, or a name outside
     * the seven defaults in default mode, gives null.
     */
    private static DateInfo getHolidayDateInfo(Context context, int offset, int holidayYear,
            boolean isDefaultFestivals) {
        CustTime mCustTime = new CustTime();
        mCustTime.setYearDay(offset + 1);
        String holidayStr = GetHolidayData.getHoliday(context, holidayYear, mCustTime.getMonth() + 1,
            mCustTime.getMonthDay());
        // The hour is set to 9 so the stored event time falls at 09:00 of the holiday.
        mCustTime.setHour(DEFAULT_HOURS);
        if (holidayStr == null || "".equals(holidayStr)) {
            return null;
        }

        if (isDefaultFestivals && !isContainsDefaultHolidays(context, holidayStr)) {
            return null;
        }

        long millis = mCustTime.getTimeInMillis();
        int daysLeft = getRemainDays(context, mCustTime);
        // A passed holiday is dropped outside default mode. In default mode, the same holiday's
        // date is taken from next year's computed table and its days are counted again, so the
        // card shows next year's date.
        if (daysLeft < 0) {
            if (!isDefaultFestivals) {
                return null;
            }
            CustTime dateTime = new CustTime(getCalendarTimeZone(context));
            HashMap<String, CustTime> holidaysTimeList = getDefaultHolidaysTimeList(
                    context, dateTime.getYear() + 1);
            CustTime holidayTime = holidaysTimeList.get(holidayStr);
            millis = holidayTime.getTimeInMillis();
            daysLeft = getRemainDays(context, holidayTime);
        }
        String daysLeftStr = String.valueOf(daysLeft);
        String holidaysDate = getSpecificDay(context, millis);
        DateInfo holidayInfo = new DateInfo(DATE_TYPE_DATA, holidayStr, daysLeftStr, holidaysDate, null);
        holidayInfo.setDefaultFestivals(isDefaultFestivals);
        setDaysAfter(context, holidayInfo, daysLeft);
        holidayInfo.setEventTime(millis);
        // Event id 0 marks a holiday entry that is not backed by a calendar event.
        holidayInfo.setEventId(0);
        return holidayInfo;
    }

    /**
     * Get DefaultHolidays days left
     *
     * @param context a Context
     * @return the default holidays
     */
    public static List<DateInfo> getDefaultHolidaysList(Context context) {
        List<DateInfo> holidays = new ArrayList<DateInfo>();
        if (context == null) {
            return holidays;
        }
        if (!isShowDefaultHoliday(context)) {
            return holidays;
        }
        long curTime = getCalendarTime(context);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                HwUtils.isChineseMainland() ? Locale.CHINA : Locale.getDefault());
        String dateStr = formatter.format(new Date(curTime));
        String year = dateStr.substring(0, YEAR_NUM);
        String result = SubscriptionUtils.getSubScriptionSharedPreferences(context).getString(year, null);
        if (result == null) {
            setLocalDefaultHolidaysList(context, holidays);
            return holidays;
        }
        int colonIndex = result.lastIndexOf(":");
        if (colonIndex < 0) {
            setLocalDefaultHolidaysList(context, holidays);
            return holidays;
        }

        result = result.substring(colonIndex + 2, result.length() - 2);

        String[] holidaysOfCurYear = result.split(COMMA);

        for (String day : holidaysOfCurYear) {
            try {
                DateInfo holidatInfo = getHolidayDateInfo(context, Integer.parseInt(day),
                    Integer.parseInt(year),
                    true);
                if (holidatInfo != null) {
                    holidatInfo.setHoliday(true);
                    holidays.add(holidatInfo);
                }
            } catch (NumberFormatException exception) {
                Log.error(TAG, "getHolidayDateInfo cannot transform Integer");
            }
        }
        // An empty list, or one with all seven holidays, is returned as is. A partial list, e.g. 5
        // of 7, is merged into the local defaults so all seven names stay present.
        int size = holidays.size();
        if (size <= 0 || size == DEFAULT_HOLIDAY_MAX_SIZE) {
            return holidays;
        }
        return compareHolidayList(context, size, holidays);
    }

    /**
     * Get the earliest holiday in default holidays
     *
     * @param holidayList holiday list
     * @return the earliest holiday
     */
    public static DateInfo getRecentHoliday(List<DateInfo> holidayList) {
        if (holidayList == null || holidayList.size() < DAYS_COUNT) {
            return null;
        }
        DateInfo leftDate = holidayList.get(0);
        if (TextUtils.isEmpty(leftDate.getDaysLeft()) || EMPTY_STR_DIS.equals(leftDate.getDaysLeft())) {
            return processRecentHoliday(leftDate);
        }
        int size = holidayList.size();
        for (int i = 1; i < size; ++i) {
            DateInfo temp = holidayList.get(i);
            if (temp == null) {
                continue;
            }
            if (TextUtils.isEmpty(temp.getDaysLeft()) || EMPTY_STR_DIS.equals(temp.getDaysLeft())) {
                leftDate = temp;
                break;
            }
            try {
                // A non-numeric days value is logged and skipped, leaving the current pick in
                // place.
                if (Integer.parseInt(leftDate.getDaysLeft()) > Integer.parseInt(temp.getDaysLeft())) {
                    leftDate = temp;
                }
            } catch (NumberFormatException exception) {
                Log.error(TAG, "getRecentHoliday cannot transform Integer");
            }
        }
        return processRecentHoliday(leftDate);
    }

    /**
     * Returns a clone so the list entry is untouched; the clone is marked RECENT_FESTIVAL and not
     * default, which makes updateRepeatEvent skip it and isNeedChangeToRecentHoliday return false.
     * A clone that is not a DateInfo gives null.
     */
    private static DateInfo processRecentHoliday(DateInfo leftDate) {
        DateInfo recentHoliday = null;
        Object dateInfo = leftDate.clone();
        if (dateInfo instanceof DateInfo) {
            recentHoliday = (DateInfo) dateInfo;
            recentHoliday.setRepeatType(RECENT_FESTIVAL);
            recentHoliday.setDefaultFestivals(false);
        }
        return recentHoliday;
    }

    /**
     * Starts from the seven locally computed holidays in their fixed order and replaces each one
     * that has a same-named entry in the stored list. Unmatched local entries stay, so the result
     * keeps all names the local table produced.
     */
    private static List<DateInfo> compareHolidayList(Context context, int size, List<DateInfo> holidays) {
        List<DateInfo> defaultHolidays = new ArrayList<>();
        setLocalDefaultHolidaysList(context, defaultHolidays);
        for (int index = 0; index < size; ++index) {
            int tempSize = defaultHolidays.size();
            for (int tempIndex = 0; tempIndex < tempSize; ++tempIndex) {
                if (TextUtils.equals(holidays.get(index).getDateName(),
                        defaultHolidays.get(tempIndex).getDateName())) {
                    defaultHolidays.remove(tempIndex);
                    defaultHolidays.add(tempIndex, holidays.get(index));
                    break;
                }
            }
        }
        return defaultHolidays;
    }

    /**
     * Builds each default holiday from its computed date in the home zone's current year, moving
     * to next year when it has passed; null results are left out.
     */
    private static void setLocalDefaultHolidaysList(Context context, List<DateInfo> holidays) {
        for (int index = 0; index < DEFAULT_HOLIDAYS_NAME.length; ++index) {
            try {
                DateInfo holidatInfo = getLocalDefaultHolidayDateInfo(context,
                        context.getString(DEFAULT_HOLIDAYS_NAME[index]),
                        new CustTime(getCalendarTimeZone(context)).getYear());
                if (holidatInfo != null) {
                    holidays.add(holidatInfo);
                }
            } catch (NumberFormatException exception) {
                Log.error(TAG, "getHolidayDateInfo cannot transform Integer");
            }
        }
    }

    private static boolean isShowDefaultHoliday(Context context) {
        // only Chinese mainland show DefaultHoliday
        return SubscriptionUtils.showHolidaysBySwitch(context) && HwUtils.isChineseMainland();
    }

    /**
     * Looks up this year's computed date for the named default holiday. If it has passed, next
     * year's table is used, so on October 2 National Day points to October 1 of the following
     * year. Non-default names give null.
     */
    private static DateInfo getLocalDefaultHolidayDateInfo(Context context, String holidayStr, int curYear) {
        if (holidayStr == null || "".equals(holidayStr)) {
            return null;
        }
        if (!isContainsDefaultHolidays(context, holidayStr)) {
            return null;
        }
        HashMap<String, CustTime> timeList = getDefaultHolidaysTimeList(context, curYear);
        CustTime holidayCust = timeList.get(holidayStr);

        int daysLeft = getRemainDays(context, holidayCust);
        if (daysLeft < 0) {
            timeList.clear();
            timeList = getDefaultHolidaysTimeList(context, curYear + 1);
            holidayCust = timeList.get(holidayStr);
            daysLeft = getRemainDays(context, holidayCust);
        }
        String daysLeftStr = String.valueOf(daysLeft);
        long millis = holidayCust.getTimeInMillis();
        String holidaysDate = getSpecificDay(context, millis);
        DateInfo holidayInfo = new DateInfo(DATE_TYPE_DATA, holidayStr, daysLeftStr, holidaysDate, null);
        holidayInfo.setDefaultFestivals(true);
        setDaysAfter(context, holidayInfo, daysLeft);
        holidayInfo.setHoliday(true);
        holidayInfo.setEventTime(millis);
        holidayInfo.setEventId(0);
        return holidayInfo;
    }

    /**
     * Linear check against the seven localized default names.
     */
    private static boolean isContainsDefaultHolidays(Context context, String holidayStr) {
        for (int index = 0; index < DEFAULT_HOLIDAYS_NAME.length; ++index) {
            if (TextUtils.equals(holidayStr, context.getString(DEFAULT_HOLIDAYS_NAME[index]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each localized default holiday name to its date at 09:00 in the given year. New Year,
     * Labour Day and National Day are fixed solar dates. Spring Festival, Dragon Boat and
     * Mid-Autumn are lunar dates converted to solar. Qingming is left out when getQingMingMonthDay
     * returns -1.
     */
    private static HashMap<String, CustTime> getDefaultHolidaysTimeList(Context context, int year) {
        HashMap<String, CustTime> holidayCustTimeMap = new HashMap<String, CustTime>(7);
        // New_Year
        holidayCustTimeMap.put(context.getString(DEFAULT_HOLIDAYS_NAME[INDEX_OF_NEW_YEAR]),
                getDefaultHolidaysCustTime(year, MONTH_ONE, MONTH_DAY_ONE));
        // SpringDay
        LunarDate lunarDate = getLunarDateHolidays2SolarDate(year, MONTH_ONE, MONTH_DAY_ONE);
        holidayCustTimeMap.put(context.getString(DEFAULT_HOLIDAYS_NAME[INDEX_OF_SPRING_DAY]),
                getDefaultHolidaysCustTime(year, lunarDate.solarMonth, lunarDate.solarDay));
        // QingMing
        int qingming = getQingMingMonthDay(year);
        if (qingming != -1) {
            holidayCustTimeMap.put(context.getString(DEFAULT_HOLIDAYS_NAME[INDEX_OF_QING_MING]),
                    getDefaultHolidaysCustTime(year, MONTH_FOUR, qingming));
        }
        // LabourDay
        holidayCustTimeMap.put(context.getString(DEFAULT_HOLIDAYS_NAME[INDEX_OF_LABOR_DAY]),
                getDefaultHolidaysCustTime(year, MONTH_FIVE, MONTH_DAY_ONE));
        // DragonBoat
        lunarDate = getLunarDateHolidays2SolarDate(year, MONTH_FIVE, MONTH_DAY_FIVE);
        holidayCustTimeMap.put(context.getString(DEFAULT_HOLIDAYS_NAME[INDEX_OF_DRAGON_BOAT]),
                getDefaultHolidaysCustTime(year, lunarDate.solarMonth, lunarDate.solarDay));
        // MidAutumn
        lunarDate = getLunarDateHolidays2SolarDate(year, MONTH_EIGHT, MONTH_DAY_FIFTEEN);
        holidayCustTimeMap.put(context.getString(DEFAULT_HOLIDAYS_NAME[INDEX_OF_MID_AUTUMN]),
                getDefaultHolidaysCustTime(year, lunarDate.solarMonth, lunarDate.solarDay));
        // NationalDay
        holidayCustTimeMap.put(context.getString(DEFAULT_HOLIDAYS_NAME[INDEX_OF_NATIONAL_DAY]),
                getDefaultHolidaysCustTime(year, MONTH_TEN, MONTH_DAY_ONE));
        return holidayCustTimeMap;
    }

    /**
     * get the qingming day value
     *
     * @param year the year
     * @return the day of April, or -1 if the year is not supported
     */
    private static int getQingMingMonthDay(int year) {
        int qingming = -1;
        if (year == YEAR_OF_SPECIAL) {
            qingming = 4;
        } else if (year >= MINIMUM_YEAR_SUPPORTED && year < MAXIMUM_YEAR_SUPPORTED) {
            // Day = truncate(Y * 0.2422 + C - floor(Y / 4)), where Y is the year within its
            // century and C comes from COEFFICIENT by century. For 2024: 24 * 0.2422 = 5.8128,
            // plus 4.82 gives 10.6328, minus 6 gives 4.6328, so April 4.
            int specialNum = year % VALUE_OF_ONE_HUNDRED;
            int multipleNum = VALUE_OF_SEVENTEEN;
            qingming = (int) (specialNum * FIXED_COEFFICIENT + COEFFICIENT[year / VALUE_OF_ONE_HUNDRED - multipleNum]
                    - specialNum / VALUE_OF_FOUR);
        }
        return qingming;
    }

    /**
     * Marks the lunar month as leap when that year has a leap month of this number, then converts.
     * Callers read solarMonth and solarDay from the result and pass them on as one-based months.
     */
    private static LunarDate getLunarDateHolidays2SolarDate(int year, int month, int day) {
        LunarDate date = new LunarDate();
        if (LunarDate.isLeapOfLunarMonth(year, month)) {
            date.lunarLeapMonth = true;
        }
        date.set(year, month, day, date.lunarLeapMonth, false);
        return date;
    }

    /**
     * Takes a one-based month and converts it to CustTime's zero-based month; the hour is fixed at
     * 09:00 to match the other holiday times.
     */
    private static CustTime getDefaultHolidaysCustTime(int year, int month, int monthDay) {
        CustTime time = new CustTime();
        time.setYear(year);
        time.setMonth(month - 1);
        time.setMonthDay(monthDay);
        time.setHour(DEFAULT_HOURS);
        return time;
    }

    /**
     * Difference in Julian days between the given time and today in the home zone: 0 means today,
     * negative means already passed.
     */
    private static int getRemainDays(Context context, CustTime mCustTime) {
        CustTime curCust = getCurrentCustTime(context);
        return mCustTime.getJulianDay() - curCust.getJulianDay();
    }

    /**
     * Get lunar date.
     *
     * @param context context is Context type.
     * @param timeMillis timeMillis is long type.
     * @return string value.
     */
    public static String getLunarDate(Context context, long timeMillis) {
        if (context == null) {
            Log.warning(TAG, "getLunarDate: Input Parameter is invalid");
            return "";
        }

        CustTime chineseCustTime = new CustTime();
        chineseCustTime.set(timeMillis);
        chineseCustTime.switchTimezone(CustTime.TIMEZONE_UTC);
        chineseCustTime.normalize(true);

        LunarCalendar chineseCal = new LunarCalendar(context);
        chineseCal.setLunarDate(chineseCustTime.getYear(), chineseCustTime.getMonth() + 1,
            chineseCustTime.getMonthDay());
        return chineseCal.getChineseYearReal() + " " + chineseCal.getChineseMonthDay();
    }

    /**
     * Get specific date string by calendar type.
     *
     * @param context context is Context type.
     * @param timeMillis time is long type.
     * @param calendarType : 0-solar calendar/1-lunar calendar.
     * @return string value.
     */
    public static String getDateStringByCalendarType(Context context, long timeMillis, int calendarType) {
        if (context == null) {
            Log.warning(TAG, "getDateStringByCalendarType: input parameter is invalid");
            return "";
        }
        if (calendarType == 0) {
            return getSpecificDay(context, timeMillis);
        } else {
            return getLunarDate(context, timeMillis);
        }
    }

    /**
     * Get specific day.
     *
     * @param context a Context
     * @param timeMillis time[long] is long type.
     * @return specific day
     */
    public static String getSpecificDay(Context context, long timeMillis) {
        return getSpecificDay(context, timeMillis, true);
    }

    /**
     * Get specific day.
     *
     * @param context a Context
     * @param timeMillis time[long] is long type.
     * @param needOffset time[boolean] is a boolean type.
     * @return specific day
     */
    public static String getSpecificDay(Context context, long timeMillis, boolean needOffset) {
        int defaultOffset = 0;
        if (needOffset) {
            // Gets offset mills of the default time zone
            defaultOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        }
        Log.info(TAG, "getSpecificDay defaultOffset: " + defaultOffset + " eventTime:" + timeMillis);
        return DateUtils.formatDateTime(context, timeMillis - defaultOffset,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Get the End time of Day in long format.
     *
     * @param startTime the Start time of Day in long format.
     * @return the End time of Day in long format
     */
    public static long getDayEndTime(long startTime) {
        Date date = new Date(startTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, MAX_HOUR_OF_DAY);
        calendar.set(Calendar.MINUTE, MAX_MINUTE_OR_SECOND);
        calendar.set(Calendar.SECOND, MAX_MINUTE_OR_SECOND);
        return calendar.getTimeInMillis();
    }

    /**
     * Get large wallpaper as a background.
     *
     * @param context the current context
     * @return set large wallpaper as a background
     */
    public static BitmapDrawable getBackgroundLargeLight(Context context) {
        if (context == null) {
            Log.warning(TAG, "getBackgroundLargeLight->context is null");
            return null;
        }
        WallpaperManager wallpaperManager = context.getSystemService(WallpaperManager.class);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect(0, 0, width, height);
        Bitmap bitmap = WallpaperManagerEx.getBlurBitmap(wallpaperManager, rect);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * According to the event to obtain a equal parameters date information;
     *
     * @param context a Context
     * @param model calendar's event model
     * @return date info
     */
    public static DateInfo buildImportantDateFromModel(Context context, CalendarEventModel model) {
        if (model == null || context == null) {
            return null;
        }
        DateInfo dateInfo = null;
        String eventTitle = model.mTitle;
        // Semicolons in the title become commas because ';' separates the stored fields; otherwise
        // a title with a semicolon would shift every later field when parsed.
        if (!TextUtils.isEmpty(eventTitle)) {
            eventTitle = model.mTitle.replace(STR_DIVIDE, STR_REPLACE);
        }
        long beginTime = model.mStart;
        String specificDay = getDateStringByCalendarType(context, beginTime, model.mEventCalendar);
        String dateInfoStr = context
                .getSharedPreferences(CardUtils.SP_NAME, Activity.MODE_PRIVATE)
                .getString(CardUtils.NEW_EVENT_KEY, CardUtils.EMPTY_STR);
        if (TextUtils.isEmpty(dateInfoStr)) {
            dateInfo = new DateInfo(CardUtils.DATE_TYPE_DATA, eventTitle, null, specificDay, null);
        } else {
            dateInfo = getDateInfoFromString(dateInfoStr);
            if (null == dateInfo) {
                return dateInfo;
            }
            dateInfo.setDateType(DATE_TYPE_DATA);
            dateInfo.setDateName(eventTitle);
            dateInfo.setSpecificDay(specificDay);
        }

        dateInfo.setCardType(CardUtils.CARD_2X2);
        int importantType = model.mImportantEventType;
        dateInfo.setImportantType(importantType);
        setDaysBeforeAfterByTime(context, dateInfo, beginTime, null);
        String rRule = model.mRrule;
        dateInfo.setRepeatRule(rRule);
        dateInfo.setCalendarType(model.mEventCalendar);
        // A non-repeating important type 2 event that has already passed returns here, without a
        // repeat type or event time being set on the record.
        if (importantType == 2 && getDays(context, beginTime) < 0 && rRule == null) {
            return dateInfo;
        }
        if (rRule == null) {
            dateInfo.setRepeatType(REPEAT_NON);
        } else if (rRule.contains(MONTHLY)) {
            dateInfo.setRepeatType(REPEAT_MONTHLY);
        } else if (rRule.contains(YEARLY)) {
            dateInfo.setRepeatType(REPEAT_YEARLY);
        } else {
            dateInfo.setRepeatType(REPEAT_NON);
        }
        dateInfo.setEventTime(beginTime);
        // Update repeat event to recalculate
        if (importantType == 2) {
            updateRepeatEvent(context, dateInfo, null);
        }
        return dateInfo;
    }

    /**
     * According to the formId to obtain a default important information;
     *
     * @param context a Context
     * @param formId card form id
     * @return date info
     */
    public static DateInfo initDefaultCardInfo(Context context, int formId) {
        if (context == null) {
            return null;
        }

        DateInfo dateInfo = initDefaultImportantDayInfo(context, formId);

        // according to the formId to set the date info;
        if (null == dateInfo) {
            dateInfo = initDefaultHolidayDayInfo(context);
            if (dateInfo != null && formId != UNKNOWN_ID) {
                setMoreDefaultImportantInfo(context, dateInfo, formId);
            }
        }
        return dateInfo;
    }

    /**
     * According to the formId to obtain a default important day information;
     *
     * @param context a Context
     * @param formId card form id
     * @return date info
     */
    private static DateInfo initDefaultImportantDayInfo(Context context, int formId) {
        List<DateInfo> allImportantDayList = getImportantDays(context, true, System.currentTimeMillis(),
                false);
        DateInfo dateInfo = null;
        // obtain the first date info which bind first event;
        if (allImportantDayList.size() > 0) {
            dateInfo = allImportantDayList.get(0);
            if ((dateInfo != null) && (context.getResources() != null) && (formId != UNKNOWN_ID)) {
                setMoreDefaultImportantInfo(context, dateInfo, formId);
            }
        }
        return dateInfo;
    }

    /**
     * Obtain the recent default holiday, or the coming weekend if there is none;
     *
     * @param context a Context
     * @return date info
     */
    private static DateInfo initDefaultHolidayDayInfo(Context context) {
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        DateInfo dateInfo = getRecentHoliday(getDefaultHolidaysList(context));

        if (dateInfo == null) {
            int defaultDaysLeft = getWeekendLeftDays(context);
            String dateName = resources.getStringArray(R.array.preferences_week_start_day_labels)[1];
            // Adds whole days to the current home-zone time, so the placeholder keeps today's time
            // of day. Its date is therefore formatted without the UTC offset shift.
            long eventTime = getCalendarTime(context) + ONE_DAY * defaultDaysLeft;
            String specificDay = getSpecificDay(context, eventTime, false);
            Log.info(TAG, "initDefaultCardInfo eventTime:" + eventTime + " specificDay:" + specificDay);
            dateInfo = new DateInfo(DATE_TYPE_DATA, dateName, null, specificDay, null);
            // The weekend and holiday flags are set only after setDaysAfter runs. With the weekend
            // flag already set, setDaysAfter would call this method again and recurse.
            CardUtils.setDaysAfter(context, dateInfo, defaultDaysLeft);
            dateInfo.setEventTime(eventTime);
            dateInfo.setHoliday(true);
            dateInfo.setWeekend(true);
            dateInfo.setDefaultFestivals(true);
            // set the colors background
            dateInfo.setBackgroundIndex(COLORS_BG);
            int labelDayColor = resources.getColor(R.color.card_white_primary, null);
            int labelDayColorOther = resources.getColor(R.color.edit_card_white_secondary, null);
            dateInfo.setBeforeAfterColor(CardUtils.getColorValue(labelDayColor));
            dateInfo.setSpecificDayColor(CardUtils.getColorValue(labelDayColorOther));
        }
        return dateInfo;
    }

    /**
     * Applies the default look: white primary and secondary text, colored background, self color
     * and gradient. It then draws a rectangular top-right to bottom-left gradient at 2x2 card size
     * and saves it as formId_bg_image.jpg in the BackgroundImage folder. That file is replaced for
     * each form id.
     */
    private static void setMoreDefaultImportantInfo(Context context, DateInfo dateInfo, int formId) {
        int labelDayColor = context.getResources().getColor(R.color.card_white_primary, null);
        int labelDayColorOther = context.getResources().getColor(R.color.edit_card_white_secondary, null);
        dateInfo.setBeforeAfterColor(CardUtils.getColorValue(labelDayColor));
        dateInfo.setSpecificDayColor(CardUtils.getColorValue(labelDayColorOther));
        dateInfo.setBackgroundIndex(COLORS_BG);
        dateInfo.setColorIndex(SELF_BG);
        dateInfo.setColorName(String.valueOf(getBitmapId(context)));
        dateInfo.setGradientsIndex(SELF_BG);

        // The color name set above is looked up as an array resource, and the colors it yields
        // feed the gradient.
        int index = context.getResources().getIdentifier(dateInfo.getColorName(), "array",
                context.getPackageName());
        int[] colors = CardUtils.getColors(index, context);
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.card_corner));
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mGradientDrawable.setColors(colors);
        mGradientDrawable.setOrientation(GradientDrawable.Orientation.TR_BL);
        String imageName = formId + BG_IMAGE_POSTFIX;
        dateInfo.setImagePath(context.getFilesDir() + File.separator + BG_IMAGE_FOLDER
            + File.separator + imageName);
        CardImageViewUtil.saveAndGetImagePath(context, getBitmapFromDrawable(mGradientDrawable,
                (int) context.getResources().getDimension(R.dimen.card_2x2_width),
                (int) context.getResources().getDimension(R.dimen.card_2x2_height)), imageName, BG_IMAGE_FOLDER);
    }

    /**
     * Returns the resource id of the first entry of text_colors, or 0 when that entry is not a
     * resource; the typed array is recycled even if reading fails.
     */
    private static Integer getBitmapId(Context context) {
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.text_colors);
        Integer id = 0;
        try {
            id = typedArray.getResourceId(0, 0);
        } finally {
            typedArray.recycle();
        }
        return id;
    }

    /**
     * safe method to get element in sourceArray
     *
     * @param sourceArray importantDayInfo array
     * @param index the index of element want to get
     * @return elementString that got from sourceArray[index]
     */
    public static String safeGetImportantDayInfoElement(String[] sourceArray, int index) {
        String elementString = "";

        if (sourceArray == null) {
            Log.error(TAG, "safeGetElement sourceArray is null");
            return elementString;
        }

        if (sourceArray.length <= index) {
            Log.error(TAG, "safeGetElement out-of-bounds array! sourceArray.length: " + sourceArray.length
                + " index: " + index);
            return elementString;
        }

        if (sourceArray[index] != null) {
            elementString = sourceArray[index];
        }

        return elementString;
    }

    /**
     * get date info from string
     *
     * @param importantDateString the string that contains date info
     * @return date info
     */
    public static DateInfo getDateInfoFromString(String importantDateString) {
        if (importantDateString == null || importantDateString.equals("")) {
            Log.error(TAG, "dateInfoString is null or empty");
            return null;
        }

        String[] infoStr = importantDateString.split(STR_DIVIDE);
        String dateName = safeGetImportantDayInfoElement(infoStr, DATE_NAME_INDEX);
        String daysLeft = EMPTY_STR_DIS.equals(safeGetImportantDayInfoElement(infoStr,
            DAYS_LEFT_INDEX)) ? CardUtils.EMPTY_STR : safeGetImportantDayInfoElement(infoStr, DAYS_LEFT_INDEX);
        String specificDay = safeGetImportantDayInfoElement(infoStr, SPECIFIC_DAY_INDEX);
        String beforeAfter = !EMPTY_STR_DIS.equals(safeGetImportantDayInfoElement(infoStr, BEFORE_AFTER_INDEX)) ?
                safeGetImportantDayInfoElement(infoStr, BEFORE_AFTER_INDEX) : CardUtils.EMPTY_STR;
        DateInfo dateInfo = new DateInfo(DATE_TYPE_DATA, dateName, daysLeft, specificDay, beforeAfter);

        getBasicDataInfoFromString(dateInfo, infoStr);
        getMoreDateInfoFromString(dateInfo, infoStr);
        return dateInfo;
    }

    /**
     * All numeric parses share one try block, so the first malformed number stops the remaining
     * fields in this method, which keep their defaults. getMoreDateInfoFromString still runs
     * afterwards. An empty gradient texture field becomes 0.
     */
    private static void getBasicDataInfoFromString(DateInfo dateInfo, String[] infoStr) {
        try {
            dateInfo.setEventTime(Long.parseLong(safeGetImportantDayInfoElement(infoStr, EVENT_TIME_INDEX)));
            dateInfo.setRepeatType(Integer.parseInt(safeGetImportantDayInfoElement(infoStr, REPEAT_TYPE_INDEX)));
            dateInfo.setTextureIndex(Integer.parseInt(safeGetImportantDayInfoElement(infoStr, TEXTURE_INDEX)));
            dateInfo.setImportantType(Integer.parseInt(safeGetImportantDayInfoElement(infoStr,
                IMPORTANT_TYPE_INDEX)));
            dateInfo.setEventUuid(safeGetImportantDayInfoElement(infoStr, EVENT_UUID_INDEX));
            String gradientTextureIndexStr = safeGetImportantDayInfoElement(infoStr, GRADIENT_TEXTURE_INDEX);
            dateInfo.setGradientTextureIndex(Integer.parseInt(gradientTextureIndexStr.equals("") ? "0"
                        : gradientTextureIndexStr));
            String versionId = safeGetImportantDayInfoElement(infoStr, CARD_VERSION_INDEX);
            dateInfo.setVersionId(versionId);
            float versionIdFloat = Float.parseFloat(versionId);
            upGradeProcessing(dateInfo, infoStr, versionIdFloat);
            // Strings saved with a version of 4 or higher carry calendar type and repeat rule;
            // older ones are read as solar and not repeating.
            if (versionIdFloat >= VERSION_ID_FOUR) {
                dateInfo.setCalendarType(Integer.parseInt(safeGetImportantDayInfoElement(infoStr,
                    CALENDAR_TYPE_INDEX)));
                dateInfo.setRepeatRule(safeGetImportantDayInfoElement(infoStr, REPEAT_RULE_INDEX));
            } else {
                dateInfo.setCalendarType(0);
                dateInfo.setRepeatRule("");
            }
        } catch (NumberFormatException exception) {
            Log.error(TAG, "getDateInfoFromString cannot transform Integer");
        }
    }

    /**
     * Converts fields whose layout changed between card versions. An unparsable event id leaves it
     * at -1 and only logs. A NumberFormatException from the background or index fields propagates
     * to the caller's catch.
     */
    private static void upGradeProcessing(DateInfo dateInfo, String[] infoStr, float versionIdFloat) {
        long eventId = INVALID_EVENT_ID;
        try {
            eventId = Long.parseLong(safeGetImportantDayInfoElement(infoStr, EVENT_ID_INDEX));
            dateInfo.setEventId(eventId);
        } catch (NumberFormatException exception) {
            Log.error(TAG, "upGradeProcessing occurred NumberFormatException!");
        }
        if (versionIdFloat >= VERSION_ID_TWO) {
            // From version 2 the weekend flag is stored. Before that, a card with no valid event
            // id counts as weekend when no holiday remains this year, and a card with an event
            // never does.
            dateInfo.setWeekend("1".equals(safeGetImportantDayInfoElement(infoStr, IS_WEEKEND)));
        } else {
            // Upgrade dateInfo which eventID invalid and do not have holidays
            if (eventId <= 0) {
                dateInfo.setWeekend(getHolidays(Utils.getAppContext(), true).size() <= 0);
            } else {
                dateInfo.setWeekend(false);
            }
        }

        int backgroundIndex = Integer.parseInt(safeGetImportantDayInfoElement(infoStr, BACKGROUND_INDEX_INDEX));
        String colorIndexStr = safeGetImportantDayInfoElement(infoStr, COLOR_INDEX);
        String gradientIndexStr = safeGetImportantDayInfoElement(infoStr, GRADIENT_INDEX);
        // upgrade solution
        if (versionIdFloat >= VERSION_ID_THREE) {
            dateInfo.setNewEventApplyItemClick("1".equals(safeGetImportantDayInfoElement(infoStr,
                IS_NEW_EVENT_APPLY_ITEM_CLICK)));
            dateInfo.setBackgroundIndex(backgroundIndex);
            dateInfo.setColorIndex(Integer.parseInt(colorIndexStr));
            dateInfo.setGradientsIndex(Integer.parseInt(gradientIndexStr));
        } else {
            dateInfo.setNewEventApplyItemClick(false);
            if (backgroundIndex == WHITE_BG) {
                dateInfo.setBackgroundIndex(COLORS_BG);
                dateInfo.setColorIndex(Integer.parseInt(colorIndexStr));
                dateInfo.setGradientsIndex(Integer.parseInt(gradientIndexStr) + 1);
            } else if (backgroundIndex == COLORS_BG) {
                dateInfo.setBackgroundIndex(WHITE_BG);
                int colorIndex = Integer.parseInt(colorIndexStr);
                if (colorIndex == 0) {
                    dateInfo.setColorIndex(MAX_TEXT_COLORS_SIZE);
                } else {
                    dateInfo.setColorIndex(colorIndex - 1);
                }
                dateInfo.setGradientsIndex(Integer.parseInt(gradientIndexStr));
            } else {
                dateInfo.setBackgroundIndex(backgroundIndex);
                dateInfo.setColorIndex(Integer.parseInt(colorIndexStr));
                dateInfo.setGradientsIndex(Integer.parseInt(gradientIndexStr));
            }
        }
    }

    /**
     * Default-festival and contact-changed flags are read with Boolean.parseBoolean and so need
     * "true", while the other flags need "1". An empty gradient color falls back to purple_to_red.
     */
    private static void getMoreDateInfoFromString(DateInfo dateInfo, String[] infoStr) {
        dateInfo.setDefaultFestivals(Boolean.parseBoolean(safeGetImportantDayInfoElement(infoStr,
            IS_DEFAULT_FESTIVALS_INDEX)));
        dateInfo.setContactChanged(Boolean.parseBoolean(safeGetImportantDayInfoElement(infoStr,
            IS_CONTACT_CHANGED)));
        dateInfo.setCardType(safeGetImportantDayInfoElement(infoStr, CARD_TYPE_INDEX));
        dateInfo.setLayoutStyle(safeGetImportantDayInfoElement(infoStr, LAYOUT_STYLE_INDEX));
        dateInfo.setTextColorName(safeGetImportantDayInfoElement(infoStr, TEXT_COLOR_NAME_INDEX));
        dateInfo.setColorName(safeGetImportantDayInfoElement(infoStr, COLOR_NAME_INDEX));
        dateInfo.setImagePath(safeGetImportantDayInfoElement(infoStr, BG_IMAGE_INDEX));
        dateInfo.setTextColor(safeGetImportantDayInfoElement(infoStr, TEXT_COLOR_INDEX));
        String gradientColor = safeGetImportantDayInfoElement(infoStr, ARRAY_ID_OF_GRADIENT_COLOR_INDEX);
        dateInfo.setGradientColor("".equals(gradientColor) ? "purple_to_red" : gradientColor);
        dateInfo.setHoliday("1".equals(safeGetImportantDayInfoElement(infoStr, EVENT_IS_HOLIDAY_INDEX)));
        dateInfo.setBeforeAfterColor(safeGetImportantDayInfoElement(infoStr, BEFORE_AFTER_COLOR_INDEX));
        dateInfo.setSpecificDayColor(safeGetImportantDayInfoElement(infoStr, SPECIFIC_DAY_COLOR_INDEX));
        dateInfo.setBirthday("1".equals(safeGetImportantDayInfoElement(infoStr, IS_BIRTHDAY_INDEX)));
        dateInfo.setDayStringLeft(!EMPTY_STR_DIS.equals(safeGetImportantDayInfoElement(infoStr,
            DAY_STRING_LEFT_INDEX)) ? safeGetImportantDayInfoElement(infoStr, DAY_STRING_LEFT_INDEX) : "");
    }

    /**
     * Get the String value of color.
     *
     * @param color a int value
     * @return the String value of color
     */
    public static String getColorValue(int color) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("#").append(to2LengthHex(Color.alpha(color))).append(to2LengthHex(Color.red(color)))
                .append(to2LengthHex(Color.green(color))).append(to2LengthHex(Color.blue(color)));
        return sBuffer.toString();
    }

    private static String to2LengthHex(int integer) {
        String str = Integer.toHexString(integer);
        if (str.length() < TWO_HEX_LENGTH) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Check whether is system support and launcher support FA Card
     *
     * @return return true if support, otherwise return false
     */
    public static boolean isSystemAndLauncherSupportFaCardAbility() {
        return IS_LAUNCHER_SUPPORT_FA_CARD_ABILITY && isSystemSupportFaCardAbility();
    }

    /**
     * Check whether the special scenario not show add FA card
     *
     * @param context the context of Application
     * @return return true if not show, otherwise return false;
     */
    public static boolean isSpecialScenariosNotShowAddFaCard(Context context) {
        return MultiWindowUtil.isInMultiWindow(context)
                || CalendarApplication.isSimpleUI() || Utils.isEinkScreen()
                || HwPCUtilsEx.isValidExtDisplayId(context);
    }

    /**
     * Check whether is system support FA Card
     *
     * @return return true if support, otherwise return false
     */
    private static boolean isSystemSupportFaCardAbility() {
        List<FormInfo> formsInfo = null;
        try {
            formsInfo = AbilityFormUtils.getAllFormsInfo();
        } catch (FormException exception) {
            Log.error(TAG, "getAllFormsInfo -> formException");
        }
        return ((formsInfo != null) && (formsInfo.size() > 0));
    }

    /**
     * Handle deleting event
     *
     * @param context context is Context type.
     * @param eventId long type.
     */
    public static void deleteEventById(Context context, long eventId) {
        SharedPreferences preferences = context.getSharedPreferences(CardUtils.SP_NAME, Activity.MODE_PRIVATE);
        Map<String, ?> dataInfo = preferences.getAll();
        for (Map.Entry<String, ?> info : dataInfo.entrySet()) {
            int formId = getIntFromString(info.getKey());
            String dateInfoStr = (String) info.getValue();
            DateInfo dateInfo = getDateInfoFromString(dateInfoStr);
            // Entries whose key is not a number or whose value does not parse are logged and left
            // alone.
            if ((dateInfo == null) || (formId == UNKNOWN_ID)) {
                Log.error(TAG, info.getKey() + "->" + dateInfoStr);
                continue;
            }
            dateInfo.setFormId(formId);
            if (dateInfo.getEventId() == eventId) {
                DateInfo resultDateInfo = null;
                CardImageViewUtil.deleteFile(dateInfo.getImagePath());
                List<DateInfo> dateInfoList = getImportantDays(context, false, System.currentTimeMillis(),
                        false);
                for (int index = 0; index < dateInfoList.size(); ++index) {
                    DateInfo tempInfo = dateInfoList.get(index);
                    if ((tempInfo != null) && (tempInfo.getEventId() != eventId)) {
                        // The replacement gets the default look and a fresh background image under
                        // the old card's form id, since that card's image file was just deleted.
                        if ((context.getResources() != null) && (dateInfo.getFormId() != UNKNOWN_ID)) {
                            setMoreDefaultImportantInfo(context, tempInfo, dateInfo.getFormId());
                        }
                        resultDateInfo = tempInfo;
                        break;
                    }
                }

                if (resultDateInfo == null) {
                    resultDateInfo = CardUtils.initDefaultHolidayDayInfo(context);
                    if (resultDateInfo != null && dateInfo.getFormId() != UNKNOWN_ID) {
                        setMoreDefaultImportantInfo(context, resultDateInfo, dateInfo.getFormId());
                    }
                }
                // When no replacement can be built, the method returns at once and does not visit
                // the remaining stored cards.
                if (resultDateInfo == null) {
                    return;
                }

                resultDateInfo.setFormId(dateInfo.getFormId());
                resultDateInfo.setCardType(dateInfo.getCardType());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(String.valueOf(dateInfo.getFormId()), resultDateInfo.dataInfoString());
                editor.apply();
                FaController controller = new FaController(context);
                controller.triggerFaEvent(resultDateInfo);
            }
        }
    }

    /**
     * Get anniversary years.
     *
     * @param context a Context
     * @param eventTime the eventTime
     * @param type the calendar type
     * @param rRule : rRule is rRule(Recurrence rule) type.
     * @return anniversary years
     */
    public static int getAnniversaryYears(Context context, long eventTime, int type, String rRule) {
        int anniversaryYears = 0;
        // the date of now
        CustTime now = getCurrentCustTime(context);

        // event date(Anniversary)
        CustTime eTime = getEventCustTime(eventTime);
        if (type == 0) {
            if (now.getMonth() > eTime.getMonth()
                    || (now.getMonth() == eTime.getMonth()) && (now.getMonthDay() > eTime.getMonthDay())) {
                anniversaryYears = now.getYear() - eTime.getYear() + 1;
            } else {
                anniversaryYears = now.getYear() - eTime.getYear();
            }
            return anniversaryYears;
        }
        // For lunar dates, the lunar recurrences of the next 386 days are expanded and the first
        // one after now becomes the anniversary. The count is its lunar year minus the event's
        // lunar year; with no later occurrence, the event date itself is compared.
        long[] expandLunarDate = getExpandLunarTime(rRule, now, eTime);
        // anniversary date
        CustTime aTime = getEventCustTime(eventTime);
        refreshNextDayCustTime(now, expandLunarDate, aTime);

        LunarCalendar aLunar = new LunarCalendar(context);
        aLunar.setLunarDate(aTime.getYear(), aTime.getMonth() + 1, aTime.getMonthDay());
        LunarCalendar eLunar = new LunarCalendar(context);
        eLunar.setLunarDate(eTime.getYear(), eTime.getMonth() + 1, eTime.getMonthDay());
        anniversaryYears = aLunar.getLunarYear() - eLunar.getLunarYear();
        return anniversaryYears;
    }

    /**
     * Returns how many years of anniversary.
     *
     * @param context a Context
     * @param now the current CustTime
     * @param aTime the anniversary CustTime
     * @param type the calendar type
     * @return anniversary years
     */
    public static int getAnniversaryYears(Context context, CustTime now, CustTime aTime, int type) {
        if (context == null || now == null || aTime == null) {
            Log.warning(TAG, "getAnniversaryYears : parameter is null");
            return 0;
        }
        int nowYear = 0;
        int anniversaryYear = 0;

        if (type == 0) {
            nowYear = now.getYear();
            anniversaryYear = aTime.getYear();
        } else {
            LunarCalendar nowLunar = new LunarCalendar(context);
            nowLunar.setLunarDate(now.getYear(), now.getMonth() + 1, now.getMonthDay());

            LunarCalendar anniversaryLunar = new LunarCalendar(context);
            anniversaryLunar.setLunarDate(aTime.getYear(), aTime.getMonth() + 1, aTime.getMonthDay());

            nowYear = nowLunar.getLunarYear();
            anniversaryYear = anniversaryLunar.getLunarYear();
        }
        return nowYear - anniversaryYear;
    }

    /**
     * Moves nextTime to the first date strictly after now; when none is later, nextTime is left as
     * it was.
     */
    private static void refreshNextDayCustTime(CustTime nowTime, long[] dates, CustTime nextTime) {
        for (int index = 0; index < dates.length; index++) {
            if (nowTime.getTimeInMillis() < dates[index]) {
                nextTime.setTimeInMillis(dates[index]);
                return;
            }
        }
    }

    /**
     * Parses the RRULE; an invalid rule passes a null recurrence on to the lunar expander. It
     * changes the now argument to midnight and marks eTime all-day, so both callers' times are
     * modified. An expansion failure gives an empty array.
     */
    private static long[] getExpandLunarTime(String rRule, CustTime now, CustTime eTime) {
        RecurrenceSet recur;
        try {
            recur = new RecurrenceSet(rRule, null, null, null);
        } catch (EventRecurrence.InvalidFormatException e) {
            recur = null;
            Log.error(TAG,
                "Could not parse RRULE recurrence string: " + rRule);
        }

        now.setHour(0);
        now.setMinute(0);
        now.setSecond(0);
        LunarCalendarHelperEx lunarCalendarHelper = new LunarCalendarHelperEx();
        long[] expandLunarDate;
        try {
            eTime.setAllDay(true);
            // expand the lunar dates of the next 386 days
            expandLunarDate = lunarCalendarHelper.expandLunarDate(eTime, recur, now.getTimeInMillis(),
                now.getTimeInMillis() + 33350400000L, true);
        } catch (LunarCalendarHelperEx.LunarRecurrenceException e) {
            expandLunarDate = new long[] {};
            Log.warning(TAG, "expandLunarDate exception!");
        }
        return expandLunarDate;
    }

    /**
     * Return how many days of anniversary
     *
     * @param context a Context
     * @param dateInfo The object that contain 'repeatRule' and 'eventTime' and 'calendarType'
     * @return how many days of anniversary
     */
    public static int getAnniversaryDays(Context context, DateInfo dateInfo) {
        if (dateInfo == null) {
            Log.warning(TAG, "getAnniversaryDays : dateInfo is null");
            return -1;
        }
        long eventTime = dateInfo.getEventTime();
        // now date
        CustTime now = getCurrentCustTime(context);
        // event date(Anniversary)
        CustTime eTime = getEventCustTime(eventTime);
        // anniversary date
        CustTime aTime = new CustTime();

        if (dateInfo.getCalendarType() == 0) {
            if (now.getMonth() > eTime.getMonth()
                    || (now.getMonth() == eTime.getMonth()) && (now.getMonthDay() > eTime.getMonthDay())) {
                aTime.setYear(now.getYear() + 1);
            } else {
                aTime.setYear(now.getYear());
            }
            aTime.setMonth(eTime.getMonth());
            aTime.setMonthDay(eTime.getMonthDay());
        } else {
            String rRule = dateInfo.getRepeatRule();
            long[] dates = getExpandLunarTime(rRule, now, eTime);
            refreshNextDayCustTime(now, dates, aTime);
        }
        int aDay = aTime.getJulianDay();
        // today
        int toDay = now.getJulianDay();
        return aDay - toDay;
    }

    /**
     * Handles event when the event is repeat.
     *
     * @param context a Context
     * @param dateInfo dateInfo
     * @param action card action
     */
    public static void updateRepeatEvent(Context context, DateInfo dateInfo, String action) {
        if (context == null || dateInfo == null) {
            Log.error(TAG, "context is null or dateInfo is null!");
            return;
        }
        if (dateInfo.getRepeatType() == RECENT_FESTIVAL) {
            Log.info(TAG, "dateInfo.getRepeatType() is recent festival! eventId: " + dateInfo.getEventId());
            return;
        }
        // the date of event (start time)
        long eventTime = dateInfo.getEventTime();
        String dateName = dateInfo.getDateName();

        if (!TextUtils.isEmpty(dateName)) {
            dateName = getRepeatDateName(context, dateInfo, dateName, action);
        }

        // the date of event
        CustTime eTime = getEventCustTime(eventTime);
        // the date of now
        CustTime now = getCurrentCustTime(context);
        if (now.getJulianDay() < eTime.getJulianDay()) {
            // Get left days
            setDaysAfter(context, dateInfo, eTime.getJulianDay() - now.getJulianDay());
            return;
        }

        if (dateInfo.getRepeatType() == REPEAT_MONTHLY) {
            int monthlyDay = getMonthlyday(context, eventTime);
            // Zero means the monthly date is today, so both countdown fields are cleared.
            if (monthlyDay == 0) {
                dateInfo.setBeforeAfter("");
                dateInfo.setDaysLeft("");
            } else {
                setDaysAfter(context, dateInfo, monthlyDay);
            }
        } else if (dateInfo.getRepeatType() == REPEAT_YEARLY) {
            int anniversaryDay = getAnniversaryDays(context, dateInfo);
            int anniversaryYears = getAnniversaryYears(context, eventTime, dateInfo.getCalendarType(),
                    dateInfo.getRepeatRule());

            // On the anniversary day of a non-birthday with a non-zero year count, the countdown
            // is cleared and the title gains the years. Other days with a non-zero count set the
            // title for non-birthdays and show the countdown. A zero count changes nothing.
            if (anniversaryDay == 0 && anniversaryYears != 0 && !dateInfo.isBirthday()) {
                dateInfo.setBeforeAfter("");
                dateInfo.setDaysLeft("");
                handleArabicLanguage(context, dateInfo, dateName, anniversaryYears, action);
            } else if (anniversaryYears != 0) {
                if (!dateInfo.isBirthday()) {
                    handleArabicLanguage(context, dateInfo, dateName, anniversaryYears, action);
                }
                setDaysAfter(context, dateInfo, anniversaryDay);
            } else {
                Log.debug(TAG, "anniversaryYears is 0");
            }
        } else {
            Log.debug(TAG, "dateInfo.getRepeatType() " + dateInfo.getRepeatType());
        }
    }

    /**
     * Runs for every language; the Arabic check only picks the embedding mark and direction. On a
     * locale change, the name gets that mark and the formatted title is wrapped by BidiFormatter;
     * otherwise the title is formatted plainly.
     */
    private static void handleArabicLanguage(Context context, DateInfo dateInfo,
            String dateName, int anniversaryYears, String action) {
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        // right-to-left embedding for Arabic, left-to-right embedding otherwise
        char rlEmbedding = (Utils.isArabicLanguage()) ? '\u202b' : '\u202a';
        TextDirectionHeuristic directionHeuristic = Utils.isArabicLanguage()
                ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        String newDateName;
        if (Intent.ACTION_LOCALE_CHANGED.equalsIgnoreCase(action)) {
            newDateName = context.getString(R.string.years_anniversary, dateName + rlEmbedding, anniversaryYears);
            newDateName = bidiFormatter.unicodeWrap(newDateName, directionHeuristic);
        } else {
            newDateName = context.getString(R.string.years_anniversary, dateName, anniversaryYears);
        }
        dateInfo.setDateName(newDateName);
    }

    /**
     * Only repeat types above 0, that is monthly, yearly and recent festival, have the countdown
     * suffix cut. The result is written back to the record either way.
     */
    private static String getRepeatDateName(Context context, DateInfo dateInfo, String dateName,
            String action) {

        if (dateInfo.getRepeatType() > 0) {
            // This is for deal repeated event;
            dateName = getOriginDateName(context, dateInfo, dateName, action);
        }
        dateInfo.setDateName(dateName);
        return dateName;
    }

    /**
     * Cuts the name at its last bullet and also drops a space just before it when the bullet sits
     * past index 1, so "Trip •5" gives "Trip". A name without a bullet is kept, except that on a
     * locale change a non-empty title is reloaded from the event provider by event id.
     */
    private static String getOriginDateName(Context context, DateInfo dateInfo, String dateName,
            String action) {
        if (TextUtils.isEmpty(dateName)) {
            Log.error(TAG, "getOriginDateName() dateName is null");
            return dateName;
        }
        int position = dateName.lastIndexOf(DIVIDE_POINT);

        if (position == -1) {
            if (Intent.ACTION_LOCALE_CHANGED.equalsIgnoreCase(action)) {
                // reload the title from the event provider
                String newTitle = String.valueOf(
                        EventProvider.getStringByEventId(context, dateInfo.getEventId(), EVENT_TITLE));
                if (!StringUtils.isEmpty(newTitle)) {
                    dateName = newTitle;
                }
            }
            return dateName;
        }
        if (position > 1 && dateName.charAt(position - 1) == ' ') {
            position = position - 1;
        }
        return dateName.substring(0, position);
    }

    /**
     * Central countdown formatter. Zero days, or a passed non-repeating type 2 event that is not a
     * holiday, clears both fields. A passed holiday, or any weekend card, is replaced with a new
     * holiday or weekend entry. Everything else gets localized day text.
     */
    private static void setDaysAfter(Context context, DateInfo dateInfo, int daysLeft) {
        if (daysLeft == 0 || isShowDays(daysLeft, dateInfo)) {
            dateInfo.setDaysLeft("");
            dateInfo.setBeforeAfter("");
            return;
        }
        // Operator precedence makes this (passed and holiday) or weekend, so a weekend card is
        // replaced here even when its days are positive.
        if (daysLeft < 0 && dateInfo.isHoliday() || dateInfo.isWeekend()) {
            DateInfo result = initDefaultHolidayDayInfo(context);
            // When default holidays are shown, a default festival is recomputed under its own name
            // and other holidays move to the nearest default holiday. Otherwise, or when that
            // gives null, the weekend placeholder is used.
            if (isShowDefaultHoliday(context)) {
                result = dateInfo.isDefaultFestivals()
                        ? getLocalDefaultHolidayDateInfo(context, dateInfo.getDateName(),
                        new CustTime(getCalendarTimeZone(context)).getYear())
                        : getRecentHoliday(getDefaultHolidaysList(context));
            }
            if (result == null) {
                result = CardUtils.initDefaultHolidayDayInfo(context);
            }
            changeCardInfo(dateInfo, result);
            return;
        }

        String holidayLeft = context.getResources().getQuantityString(R.plurals.number_of_days_later, daysLeft,
            daysLeft);
        int shownDays = daysLeft;
        if (daysLeft < 0) {
            // Past dates count the event day itself: three days ago gives 4 with the plain days
            // plural.
            shownDays = 1 - daysLeft;
            holidayLeft = context.getResources().getQuantityString(R.plurals.number_of_days, shownDays, shownDays);
        }

        dateInfo.setDayStringLeft("");

        // For zh and en, split the number from the day text
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")
                || Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            int numberIndex = holidayLeft.indexOf(String.format(Locale.getDefault(), "%d", shownDays));
            dateInfo.setBeforeAfter(holidayLeft.substring(numberIndex
                    + String.format(Locale.getDefault(), "%d", shownDays).length()).trim());
            dateInfo.setDaysLeft(String.valueOf(shownDays));
            if (numberIndex > 0 && daysLeft > 0 && Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                dateInfo.setDayStringLeft(holidayLeft.substring(0, numberIndex).trim());
            }
        } else {
            dateInfo.setBeforeAfter("");
            dateInfo.setDaysLeft(holidayLeft);
        }

    }

    /**
     * Checks whether the remain days should be hidden: a passed, non-repeating, non-holiday event of
     * important type 2.
     *
     * @param daysLeft the remain days
     * @param dateInfo the dateInfo
     * @return true if the remain days should be hidden, else false
     */
    private static boolean isShowDays(int daysLeft, DateInfo dateInfo) {
        return daysLeft < 0 && dateInfo.getImportantType() == 2 && dateInfo.getRepeatType() == REPEAT_NON
                && !dateInfo.isHoliday();
    }

    /**
     * Returns how many days until the event begins.
     *
     * @param context a Context
     * @param eventTime the eventTime
     * @return how many days until the event begins
     */
    public static int getDays(Context context, long eventTime) {
        CustTime eventCustTime = getEventCustTime(eventTime);
        int eTime = CustTime.getJulianDay(eventTime, eventCustTime.getGmtoff());

        // today
        CustTime now = getCurrentCustTime(context);
        int toDay = now.getJulianDay();

        return eTime - toDay;
    }

    /**
     * get weekend interval
     *
     * @param context a Context
     * @return how many days until Saturday
     */
    public static int getWeekendLeftDays(Context context) {
        CustTime now = getCurrentCustTime(context);
        int weekDay = now.getWeekDay();
        Log.info(TAG, "getWeekendLeftDays weekDay: " + weekDay);
        return SATURDAY_INDEX - weekDay;
    }

    /**
     * Returns the title and subtitle you want to display based on the current time and event duration.
     *
     * @param context the Context
     * @param dateInfo the dateInfo can set the title and subtitle
     * @param eventTime the eventTime
     * @param action card action
     */
    public static void setDaysBeforeAfterByTime(Context context, final DateInfo dateInfo, long eventTime,
            String action) {
        // Type 1 events on their anniversary month and day, the year ignored so the event's own
        // first day matches too, lose their countdown and get the anniversary title instead.
        if (dateInfo.getImportantType() == 1
                && isAnniversaryDay(context, eventTime)) {
            dateInfo.setBeforeAfter("");
            dateInfo.setDaysLeft("");
            dateInfo.setDayStringLeft("");
            String anniversaryTitle = getAnniversaryTitle(context, dateInfo, eventTime, action);
            dateInfo.setDateName(anniversaryTitle);
            return;
        }

        String dateName = dateInfo.getDateName();

        if (!TextUtils.isEmpty(dateName)) {
            // Get the position of the divide point
            int point = dateName.lastIndexOf(DIVIDE_POINT);

            // A name that already carries a bullet suffix is cut back to its base name for type 1
            // events with a positive year count, before the countdown is rebuilt.
            if (point > 0) {
                int anniversaryYears = getAnniversaryYears(context, eventTime,
                        dateInfo.getCalendarType(), dateInfo.getRepeatRule());
                if (anniversaryYears > 0 && dateInfo.getImportantType() == 1) {
                    dateName = dateName.substring(0, point);
                    dateInfo.setDateName(dateName);
                }
            }
        }
        int days = 0;
        // Weekend cards ignore the event time and count to the coming Saturday.
        if (dateInfo.isWeekend()) {
            // Gets the day of left in a week
            days = CardUtils.getWeekendLeftDays(context);
        } else {
            // Gets how many days before the specified date from the current time.
            days = CardUtils.getDays(context, eventTime);
        }
        Log.info(TAG, "setDaysBeforeAfterByTime isWeekend:" + dateInfo.isWeekend() + " offDays:" + days);
        setDaysAfter(context, dateInfo, days);
    }

    /**
     * Birthdays keep their name. Other events get "name, N years" from the string resource when
     * the count is positive, or keep the current name when it is 0 or below.
     */
    private static String getAnniversaryTitle(Context context, DateInfo dateInfo, long eventTime,
            String action) {
        if (dateInfo.isBirthday()) {
            return dateInfo.getDateName();
        } else {
            int anniversaryYears = CardUtils.getAnniversaryYears(context, eventTime,
                    dateInfo.getCalendarType(), dateInfo.getRepeatRule());
            String dateName = CardUtils.getOriginDateName(context, dateInfo,
                    dateInfo.getDateName(), action);
            if (anniversaryYears > 0) {
                return context.getString(R.string.years_anniversary, dateName, anniversaryYears);
            } else {
                // If the anniversary days is today and anniversary years is equal or less 0
                // should not show the String "years anniversary"
                return dateInfo.getDateName();
            }
        }
    }

    /**
     * Compares month and day of now in the home zone with the event's UTC date; the year is not
     * compared.
     */
    private static boolean isAnniversaryDay(Context context, long eventTime) {
        // now date
        CustTime now = getCurrentCustTime(context);
        // event date(Anniversary)
        CustTime eTime = getEventCustTime(eventTime);
        return (now.getMonth() == eTime.getMonth())
                && (now.getMonthDay() == eTime.getMonthDay());
    }

    /**
     * Returns how many days will get closer to the monthly anniversary.
     *
     * @param context a Context
     * @param eventTime the eventTime
     * @return how many days will get closer to the monthly anniversary
     */
    private static int getMonthlyday(Context context, long eventTime) {
        int result;
        // Now
        CustTime now = getCurrentCustTime(context);
        // event date(Anniversary)
        CustTime eTime = getEventCustTime(eventTime);
        if (eTime.getMonthDay() == now.getMonthDay()) {
            result = 0;
            return result;
        }
        if (eTime.getMonthDay() > now.getMonthDay()) {
            result = eTime.getMonthDay() - now.getMonthDay();
        } else {
            eTime.setYear(now.getYear());
            eTime.setMonth(now.getMonth() + 1);
            result = eTime.getJulianDay() - now.getJulianDay();
        }
        return result;
    }

    /**
     * Judge the visible of the Birthday Account by the account Id.
     *
     * @param context the current Context
     * @param accountId the accountId
     * @return the visible of the Birthday Account
     */
    public static boolean isShowAccount(Context context, long accountId) {
        boolean isShow = false;
        String[] mWhereArgs = new String[] {
            String.valueOf(accountId)
        };
        try (Cursor cursor = context.getContentResolver()
            .query(CalendarContract.Calendars.CONTENT_URI, ACCOUNT_VISIBLE_PROJECTIONS,
                CalendarContract.Calendars._ID + "=?", mWhereArgs, null)) {
            if (cursor == null) {
                return isShow;
            }
            if (cursor.moveToFirst()) {
                isShow = cursor.getLong(0) == 1;
            }
        } catch (SQLException exception) {
            Log.error(TAG, "isShowBirthday -> SQLException");
        } catch (IllegalStateException exception) {
            Log.error(TAG, "isShowBirthday -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Log.error(TAG, "isShowBirthday -> CursorIndexOutOfBoundsException");
        } catch (SecurityException exception) {
            Log.error(TAG, "isShowBirthday -> SecurityException");
        }
        return isShow;
    }

    /**
     * refresh Card
     *
     * @param context context is Context type.
     * @param visible visible is boolean type.
     */
    public static void refreshCard(Context context, boolean visible) {
        SharedPreferences preferences = context.getSharedPreferences(CardUtils.SP_NAME, Context.MODE_PRIVATE);
        Map<String, ?> dataInfo = preferences.getAll();
        for (Map.Entry<String, ?> info : dataInfo.entrySet()) {
            String formIdStr = info.getKey();
            Object object = info.getValue();
            if (!(object instanceof String)) {
                continue;
            }
            String dateInfoStr = (String) object;
            DateInfo dateInfo = CardUtils.getDateInfoFromString(dateInfoStr);
            if (dateInfo == null) {
                Log.error(TAG, info.getKey() + "->" + dateInfoStr);
                return;
            }
            // An unparsable key leaves the record's default form id in place but still lets it be
            // pushed.
            try {
                dateInfo.setFormId(Integer.parseInt(formIdStr));
            } catch (NumberFormatException exception) {
                Log.error(TAG, "the formId parse to int error");
            }
            if (dateInfo.isBirthday()) {
                FaController controller = new FaController(context);
                if (visible) {
                    controller.triggerFaEvent(dateInfo);
                } else {
                    DateInfo closeAccountDateInfo = new DateInfo(DATE_TYPE_DATA,
                        context.getString(R.string.account_close_note),
                        CardUtils.EMPTY_STR, CardUtils.EMPTY_STR, CardUtils.EMPTY_STR);
                    closeAccountDateInfo.setFormId(dateInfo.getFormId());
                    controller.triggerFaEvent(closeAccountDateInfo);
                }
            }
        }
    }

    /**
     * Show the Toast to user.
     *
     * @param activity the current activity
     * @param type the toast type.
     */
    public static void showToast(Activity activity, EditCardActivity.ToastType type) {
        if (activity == null) {
            Log.warning(TAG, "showToast: the activity is null!");
            return;
        }
        ContextThemeWrapper toastContext = new ContextThemeWrapper(activity.getApplication(),
            33947657);
        if (type == EditCardActivity.ToastType.ACCOUNT_OPEN) {
            Toast.makeText(toastContext, activity.getText(R.string.account_open_toast),
                Toast.LENGTH_SHORT).show();
        } else if (type == EditCardActivity.ToastType.CONTACT_OPEN) {
            Toast.makeText(toastContext, activity.getText(R.string.contacts_open_toast),
                Toast.LENGTH_SHORT).show();
        } else {
            Log.info(TAG, "no toast to show!");
        }
    }

    /**
     * Handle status bar
     *
     * @param window the Window of activity.
     */
    public static void setActivityStatusBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * update important date.
     *
     * @param context context is Context type.
     * @param action action is String type.
     */
    public static void updateImportantDate(Context context, String action) {
        SharedPreferences preferences = context.getSharedPreferences(CardUtils.SP_NAME, Context.MODE_PRIVATE);
        Map<String, ?> dataInfo = preferences.getAll();
        for (Map.Entry<String, ?> info : dataInfo.entrySet()) {
            Object object = info.getValue();
            if (!(object instanceof String)) {
                continue;
            }

            DateInfo dateInfo = getDateInfoFromString((String) object);
            String formId = info.getKey();
            int formIdTmp = getIntFromString(formId);
            if ((dateInfo == null) || (formIdTmp == UNKNOWN_ID)) {
                Log.error(TAG, info.getKey());
                continue;
            }

            // is need upgrade card when dateInfo.versionId < 5.0
            if (CardUtils.UPGRADE_CARD.equals(action) && !isNeedUpgradeCard(dateInfo)) {
                continue;
            }

            // process the provider change
            if (Intent.ACTION_PROVIDER_CHANGED.equals(action) && !dateInfo.isBirthday()) {
                if (dateInfo.isDefaultFestivals()) {
                    continue;
                }
                if (dateInfo.getRepeatType() == RECENT_FESTIVAL) {
                    continue;
                }
                DateInfo newDateInfo = EventProvider.getDateInfoByEventUuId(context,
                        dateInfo.getEventUuid());
                if (null == newDateInfo) {
                    dateInfo = initDefaultCardInfo(context, formIdTmp);
                    if (null == dateInfo) {
                        continue;
                    }
                } else {
                    if (newDateInfo.equals(dateInfo)) {
                        continue;
                    }
                    changeCardInfo(dateInfo, newDateInfo);
                }
            }

            refreshImportantDayInfo(context, action, dateInfo);
            dateInfo.setFormId(formIdTmp);
            updateDateInfo(context, action, dateInfo);
            // The string is stored before the birthday check, and dealBirthdayState may overwrite
            // it again with the contact-closed state.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(info.getKey(), dateInfo.dataInfoString());
            editor.apply();
            FaController controller = new FaController(context);
            if (dateInfo.isBirthday() && dealBirthdayState(context, info, dateInfo, editor, controller)) {
                continue;
            }
            controller.triggerFaEvent(dateInfo, action);
        }
    }

    /**
     * Rebuilds the visible date text and, for repeating cards, the repeat countdown and title.
     * Weekend placeholders with an event id of -1 or lower hold a local time rather than a
     * UTC-midnight stamp, so they are formatted without the offset shift.
     */
    public static void updateDateInfo(Context context, String action, DateInfo dateInfo) {
        // update specific day
        Log.info(TAG, "updateImportantDate dateInfo.isWeekend(): " + dateInfo.isWeekend() + " dateInfo.getEventId(): "+ dateInfo.getEventId());
        boolean needSetOffset = true;
        if (dateInfo.isWeekend() && INVALID_EVENT_ID >= dateInfo.getEventId()) {
            needSetOffset = false;
        }

        String specificDay;
        if (dateInfo.getCalendarType() == 0) {
            specificDay = getSpecificDay(context, dateInfo.getEventTime(), needSetOffset);
        } else {
            specificDay = getLunarDate(context, dateInfo.getEventTime());
        }
        dateInfo.setSpecificDay(specificDay);
        Log.info(TAG, "updateImportantDate dateInfo.getEventTime(): " + dateInfo.getEventTime() + " specialDay:" + specificDay + ", needOffSet: " + needSetOffset);
        if (dateInfo.getRepeatType() > 0) {
            // Update repeat event to recalculate
            updateRepeatEvent(context, dateInfo, action);
        }
    }

    /**
     * check is need upgrade the card.
     *
     * @param dateInfo dateInfo is DateInfo type.
     * @return boolean value.
     */
    private static boolean isNeedUpgradeCard(DateInfo dateInfo) {
        try {
            float versionIdFromSp = Float.parseFloat(dateInfo.getVersionId());
            float versionIdNew = Float.parseFloat("5.0");
            if (versionIdFromSp < versionIdNew) {
                Log.info(TAG, "NeedUpgradeCard! versionIdFromSp:" + versionIdFromSp + " versionIdNew:"+ versionIdNew);
                return true;
            }
        } catch (NumberFormatException exception) {
            Log.error(TAG, "isNeedUpgradeCard cannot transform float");
        }
        return false;
    }

    /**
     * refresh importantDayInfo.
     *
     * @param context the Context
     * @param action card action
     * @param dateInfo dateInfo is DateInfo type.
     */
    public static void refreshImportantDayInfo(Context context, String action, DateInfo dateInfo) {
        if (dateInfo.getRepeatType() == RECENT_FESTIVAL && Intent.ACTION_TIME_CHANGED.equals(action)
                || isNeedChangeToRecentHoliday(dateInfo)) {
            DateInfo holidayInfo = getRecentHoliday(getDefaultHolidaysList(context));
            if (holidayInfo == null) {
                holidayInfo = CardUtils.initDefaultHolidayDayInfo(context);
            }
            changeCardInfo(dateInfo, holidayInfo);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) && dateInfo.isDefaultFestivals() && dateInfo.isHoliday()) {
            DateInfo localDefaultHoliday = getLocalDefaultHolidayDateInfo(context, dateInfo.getDateName(),
                new CustTime(getCalendarTimeZone(context)).getYear());
            if (localDefaultHoliday == null) {
                localDefaultHoliday = CardUtils.initDefaultHolidayDayInfo(context);
            }
            changeCardInfo(dateInfo, localDefaultHoliday);
        } else {
            setDaysBeforeAfterByTime(context, dateInfo, dateInfo.getEventTime(), action);
        }
    }

    /**
     * clear dataInfo
     *
     * @param oldInfo the important card info
     * @param newInfo the new info to replace the old info
     */
    public static void changeCardInfo(DateInfo oldInfo, DateInfo newInfo) {
        if (oldInfo == null || newInfo == null) {
            Log.warning(TAG, "changeCardInfo parameter is null");
            return;
        }
        oldInfo.setDateName(newInfo.getDateName());
        oldInfo.setDaysLeft(newInfo.getDaysLeft());
        oldInfo.setBeforeAfter(newInfo.getBeforeAfter());
        oldInfo.setEventTime(newInfo.getEventTime());
        oldInfo.setWeekend(newInfo.isWeekend());
        oldInfo.setEventId(newInfo.getEventId());
        oldInfo.setEventUuid(newInfo.getEventUuid());
        oldInfo.setRepeatType(newInfo.getRepeatType());
        oldInfo.setDayStringLeft(newInfo.getDayStringLeft());
    }

    /**
     * Returns true when the caller must not push the record itself. A hidden birthday account
     * pushes an account-closed placeholder and leaves the stored string as is. A missing birthday
     * row marks the contact as closed, then pushes and stores that.
     */
    private static boolean dealBirthdayState(Context context, Map.Entry<String,
        ?> info, DateInfo dateInfo, SharedPreferences.Editor editor, FaController controller) {
        SharedPreferences generalPreferences = GeneralPreferences.getSharedPreferences(context);
        long birthdayId = generalPreferences.getLong("preferences_birthday_account_id",
            UNKNOWN_ID);
        if (!isShowAccount(context, birthdayId)) {
            DateInfo closeAccountDateInfo = new DateInfo(DATE_TYPE_DATA,
                context.getString(R.string.account_close_note),
                CardUtils.EMPTY_STR, CardUtils.EMPTY_STR, CardUtils.EMPTY_STR);
            closeAccountDateInfo.setFormId(dateInfo.getFormId());
            controller.triggerFaEvent(closeAccountDateInfo);
            return true;
        } else {
            EventDataBaseHelper eventHelper = EventDataBaseHelper.getInstance(context);
            List<DateInfo> birthdayList = eventHelper.queryBirthdayDate(String.valueOf(dateInfo
                            .getEventId()));
            // The contact still has a birthday, so the changed flag is cleared and false lets the
            // caller push the normal record.
            if (birthdayList.size() > 0) {
                dateInfo.setContactChanged(false);
                return false;
            }
            dateInfo.setDateName(context.getString(R.string.contacts_close_note));
            dateInfo.setDaysLeft("");
            dateInfo.setSpecificDay("");
            dateInfo.setBeforeAfter("");
            dateInfo.setContactChanged(true);
            controller.triggerFaEvent(dateInfo);
            editor.putString(info.getKey(), dateInfo.dataInfoString());
            editor.apply();
            return true;
        }
    }

    /**
     * Get formId int.
     *
     * @param key key is String type.
     * @return int value.
     */
    private static int getIntFromString(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException exception) {
            Log.error(TAG, "getDefaultReminderTimes numberFormatException");
            return UNKNOWN_ID;
        }
    }

    /**
     * Remove important date when delete the event from calendar menu.
     *
     * @param context the current Context of app
     */
    public static void removeImportantDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CardUtils.SP_NAME, Context.MODE_PRIVATE);
        Map<String, ?> dataInfo = preferences.getAll();
        for (Map.Entry<String, ?> info : dataInfo.entrySet()) {
            Object object = info.getValue();
            if (!(object instanceof String)) {
                continue;
            }
            DateInfo dateInfo = getDateInfoFromString((String) object);
            String formId = info.getKey();
            int formIdTmp = getIntFromString(formId);
            if ((dateInfo == null) || (formIdTmp == UNKNOWN_ID)) {
                Log.info(TAG, info.getKey() + " " + formIdTmp);
                continue;
            }

            if (!dateInfo.isHoliday()) {
                CardImageViewUtil.deleteFile(dateInfo.getImagePath());
                DateInfo result = initDefaultCardInfo(context, formIdTmp);
                result.setFormId(formIdTmp);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(String.valueOf(result.getFormId()), result.dataInfoString());
                editor.apply();
                FaController controller = new FaController(context);
                controller.triggerFaEvent(result);
            }
        }
    }

    /**
     * Whether you need to change to recent holiday info
     *
     * @param dateInfo the important card info
     * @return true if the info is null, or is a shown holiday that is neither a recent festival
     *         nor a default festival
     */
    public static boolean isNeedChangeToRecentHoliday(DateInfo dateInfo) {
        if (dateInfo == null) {
            return true;
        }
        return !(!dateInfo.isHoliday() || dateInfo.getRepeatType() == RECENT_FESTIVAL
                || dateInfo.isDefaultFestivals() || !isShowDefaultHoliday(Utils.getAppContext()));
    }

    /**
     * With a home zone enabled, shifts now by the home offset minus the device offset, so
     * formatting in the device zone prints home wall-clock time. Device UTC+8 and home UTC-5 move
     * now back 13 hours. An enabled switch without a stored id uses the device zone.
     */
    private static long getCalendarTime(Context context) {
        long calTime;
        if (Utils.getSharedPreference(context, KEY_HOME_TZ_ENABLED, false)) {
            String tzId = Utils.getSharedPreference(context, KEY_HOME_TZ,
                    (String) null);
            int oldOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            TimeZone timeZone = tzId != null
                    ? TimeZone.getTimeZone(tzId) : TimeZone.getDefault();
            int newOffset = timeZone.getOffset(System.currentTimeMillis());
            calTime = System.currentTimeMillis() + (newOffset - oldOffset);
        } else {
            calTime = System.currentTimeMillis();
        }
        return calTime;
    }

    /**
     * Home zone when the switch is on and an id is stored, otherwise the device default; an
     * unknown id yields GMT per TimeZone.getTimeZone.
     */
    private static TimeZone getCalendarTimeZone(Context context) {
        if (Utils.getSharedPreference(context, KEY_HOME_TZ_ENABLED, false)) {
            String tzId = Utils.getSharedPreference(context, KEY_HOME_TZ,
                    (String) null);
            if (tzId != null) {
                return TimeZone.getTimeZone(tzId);
            }
        }
        return TimeZone.getDefault();
    }

    /**
     * Returns CustTime with the time zone of the current time.
     * @param context a Context
     * @return the custTime with the current time zone
     */
    public static CustTime getCurrentCustTime(Context context) {
        CustTime curTime = new CustTime();
        curTime.setTimeZone(getCalendarTimeZone(context));
        curTime.set(System.currentTimeMillis());
        return curTime;
    }

    /**
     * Reads timestamps in UTC so a time stored at UTC midnight maps to its own date in every
     * device zone.
     */
    private static CustTime getEventCustTime(long timeMillis) {
        CustTime eventCustTime = new CustTime();
        eventCustTime.setTimeZone(CustTime.TIMEZONE_UTC);
        eventCustTime.set(timeMillis);
        return eventCustTime;
    }

    static EditCardActivity.SaveViewClickCallback getSaveViewClickCallBack() {
        return CardUtils.sSaveViewClickCallback;
    }

    /**
     * Set SaveViewClickCallback.
     *
     * @param saveViewClickCallback saveViewClickCallback is SaveViewClickCallback type.
     */
    public static void setSaveViewClickCallBack(EditCardActivity.SaveViewClickCallback saveViewClickCallback) {
        CardUtils.sSaveViewClickCallback = saveViewClickCallback;
    }

    /**
     * Get importantEventTitle that from condition.
     *
     * @param dateInfo dateInfo is DateInfo type.
     * @return String value.
     */
    public static String getImportantEventTitle(DateInfo dateInfo) {
        return (!dateInfo.getDaysLeft().equals(CardUtils.EMPTY_STR)&& !dateInfo.getBeforeAfter()
            .equals(CardUtils.EMPTY_STR)) ? dateInfo.getDateName() + DIVIDE_POINT + dateInfo.getDaysLeft()
            + dateInfo.getBeforeAfter() : dateInfo.getDateName();
    }

    /**
     * Get ImportEventCreateListener.
     *
     * @return ImportEventCreateListener value.
     */
    public static EditCardActivity.ImportEventCreateListener getImportEventCreateListener() {
        return CardUtils.sImportEventCreateListener;
    }

    /**
     * Set ImportEventCreateListener.
     *
     * @param importEventCreateListener ImportEventCreateListener is ImportEventCreateListener type.
     */
    public static void setImportEventCreateListener(
        EditCardActivity.ImportEventCreateListener importEventCreateListener) {
        CardUtils.sImportEventCreateListener = importEventCreateListener;
    }

}
