/*
 * Loads one card into mDateInfo, lets the editing lists and the date and gallery pickers change
 * it, and saves it on request. onCreate picks the source by launch mode: a card serialized in the
 * intent for a new important event, or the card stored under the form id, with a default card when
 * none is stored. Every list handler, and onActivityResult, writes to mDateInfo and then calls
 * refreshPreview, which redraws the preview only from mDateInfo and mPickedImage. saveCard
 * serializes mDateInfo into the private card preferences, under the form id or the new-event key,
 * and finishes.
 */
package com.huawei.calendar.fa;

import android.Manifest;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarHiAnalyticsUtil;
import com.android.calendar.CalendarReporter;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CompatUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.IntentUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import huawei.android.widget.HwToolbar;

/**
 * Editor of an important-day card. It picks the day the card counts to (SelectDateActivity) and
 * the card's look: background (colours, white or a gallery photo), texture, gradient, text layout
 * and text colour. Saving stores the card under its form id and pushes it to the card host; opened
 * from a new important event, it keeps the card as the pending new-event card and lets the event
 * editor save the event.
 */
public class EditCardActivity extends CalendarActivity {
    private static final String TAG = "EditCardActivity";

    /**
     * Request codes tell the two picker results apart in onActivityResult, so the two values must
     * differ.
     */
    private static final int REQUEST_SELECT_DATE = 1;

    private static final int REQUEST_PICK_IMAGE = 2;

    /**
     * Text layouts in the order of the text-style list.
     */
    private static final String[] LAYOUT_STYLES = {
        CardUtils.LAYOUT_LEFT, CardUtils.LAYOUT_RIGHT_CENTER, CardUtils.LAYOUT_CENTER, CardUtils.LAYOUT_RIGHT_BOTTOM
    };

    /**
     * Parallel to LAYOUT_STYLES: one index selects the layout name, its list image and the gravity
     * in LAYOUT_GRAVITIES, so all three arrays must keep the same length and order.
     */
    private static final int[] STYLE_IMAGES = {
        R.drawable.card_style_left, R.drawable.card_style_right_center, R.drawable.card_style_center,
        R.drawable.card_style_right_bottom
    };

    /**
     * Applied to the preview's text container by refreshPreview, with index 0 as the fallback for
     * an unknown layout.
     */
    private static final int[] LAYOUT_GRAVITIES = {
        Gravity.START | Gravity.TOP, Gravity.END | Gravity.CENTER_VERTICAL, Gravity.CENTER, Gravity.END | Gravity.BOTTOM
    };

    /**
     * Stays UNKNOWN_ID when the editor is opened for a new important event, since that card has no
     * form yet.
     */
    private int mFormId = CardUtils.UNKNOWN_ID;

    /**
     * Defaults to -1 when the launch intent lacks the extra, so such a launch takes the
     * stored-card path.
     */
    private int mFromWhere = -1;

    /**
     * Sent to SelectDateActivity and replaced by the id it returns; Integer.MAX_VALUE is the value
     * when no date has been picked.
     */
    private int mSelectedDateId = Integer.MAX_VALUE;

    /**
     * The card being edited, shared by all handlers; onCreate finishes before any view work when
     * it is null.
     */
    private DateInfo mDateInfo;

    /**
     * Set when a stored photo card is opened or a gallery pick decodes; refreshPreview and
     * saveCard use the photo only while it is non-null.
     */
    private Bitmap mPickedImage;

    private ZoomImageView mCardImage;

    private LinearLayout mCardTextContainer;

    private TextView mDateNameView;

    private TextView mDaysLeftView;

    private TextView mSpecificDayView;

    private TextView mSelectDateView;

    private AdapterBackground mBackgroundAdapter;

    private TextureAdapter mTextureAdapter;

    private TextStyleAdapter mTextStyleAdapter;

    private TextColorAdapter mTextColorAdapter;

    private SwitchTextColorAdapter mGradientAdapter;

    /**
     * The background list always holds three entries in this order: colours, white, and the
     * gallery picker.
     */
    private final List<BackgroundInfo> mBackgrounds = new ArrayList<>();

    private final List<BackgroundInfo> mTextures = new ArrayList<>();

    private final List<BackgroundInfo> mTextStyles = new ArrayList<>();

    /**
     * Why the colour lists refuse a choice: a birthday card whose calendar is hidden or whose
     * contacts may not be read.
     */
    public enum ToastType {
        /**
         * No restriction, or the card is not a birthday.
         */
        NONE,
        /**
         * The birthday calendar is not shown.
         */
        ACCOUNT_OPEN,
        /**
         * Contacts may not be read.
         */
        CONTACT_OPEN
    }

    /**
     * Lets the event editor save the new important event once its card has been styled.
     */
    public interface SaveViewClickCallback {
        /**
         * save the important event
         */
        void saveImportantEvent();
    }

    /**
     * Told the id of the new important event once it is saved.
     */
    public interface ImportEventCreateListener {
        /**
         * @param eventId id of the created event
         */
        void onImportEventCreated(long eventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Jumbo text sizes take their own window setup; both paths run before super.onCreate and
        // setContentView.
        if (Utils.isJumboTextSize(getResources())) {
            Utils.setActivityFeatureForJumboText(this, getWindow());
        } else {
            Utils.setActivityFeature(this, getWindow());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_card);
        Intent intent = getIntent();
        // A missing extra gives -1, so the stored-card path is taken.
        mFromWhere = IntentUtils.getIntExtra(intent, CardUtils.EXTRA_FROM_WHERE, -1);
        if (mFromWhere == CardUtils.FROM_NEW_INPORTANT_DAY) {
            // The new event's card arrives as a serialized string, and no form id is read.
            mDateInfo = CardUtils.getDateInfoFromString(
                    IntentUtils.getStringExtra(intent, CardUtils.EXTRA_DATE_INFO_STR));
        } else {
            mFormId = IntentUtils.getIntExtra(intent, CardUtils.PARAM_FORM_IDENTITY_KEY, CardUtils.UNKNOWN_ID);
            mDateInfo = loadCard(mFormId);
        }
        // Null comes from a missing form id or from a string that did not parse; returning right
        // after finish keeps the view setup from running.
        if (mDateInfo == null) {
            Log.warning(TAG, "onCreate -> no card info, formId: " + mFormId);
            finish();
            return;
        }
        if (mDateInfo.getBackgroundIndex() == CardUtils.SELF_BG) {
            // A photo card reloads its saved picture; if decoding returns null, refreshPreview
            // draws the colour background instead.
            mPickedImage = BitmapFactory.decodeFile(mDateInfo.getImagePath());
        }
        initToolbar();
        initViews();
        // Must come after initViews, because refreshPreview writes to the views looked up there.
        refreshPreview();
    }

    /**
     * The stored card of this form, or a default one for a form not stored yet.
     */
    private DateInfo loadCard(int formId) {
        // Null here makes onCreate close the editor.
        if (formId == CardUtils.UNKNOWN_ID) {
            return null;
        }
        SharedPreferences preferences = getSharedPreferences(CardUtils.SP_NAME, MODE_PRIVATE);
        // Cards are keyed by the form id as a decimal string, so form 17 is read from key "17";
        // when nothing parses, a default card for the form is built and is stored only if saveCard
        // runs.
        DateInfo dateInfo = CardUtils.getDateInfoFromString(preferences.getString(String.valueOf(formId), ""));
        if (dateInfo == null) {
            dateInfo = CardUtils.initDefaultCardInfo(this, formId);
        }
        return dateInfo;
    }

    private void initToolbar() {
        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews() {
        mCardImage = findViewById(R.id.card_image);
        mCardImage.setImageType(CardUtils.IMAGE_TYPE_NORMAL);
        mCardTextContainer = findViewById(R.id.card_text_container);
        mDateNameView = findViewById(R.id.card_date_name);
        mDaysLeftView = findViewById(R.id.card_days_left);
        mSpecificDayView = findViewById(R.id.card_specific_day);
        mSelectDateView = findViewById(R.id.select_date_text);
        View selectDate = findViewById(R.id.select_date_layout);
        // A new important event is the card's day, so only stored cards may pick another one.
        if (mFromWhere == CardUtils.FROM_NEW_INPORTANT_DAY) {
            selectDate.setVisibility(View.GONE);
        } else {
            selectDate.setOnClickListener(view -> startSelectDate());
        }

        // Selection follows the card's background index; the picker entry never starts selected,
        // so a photo card opens with no background entry marked.
        mBackgrounds.add(new BackgroundInfo(R.drawable.select_colors,
                mDateInfo.getBackgroundIndex() == CardUtils.COLORS_BG));
        mBackgrounds.add(new BackgroundInfo(R.drawable.white_bg_select,
                mDateInfo.getBackgroundIndex() == CardUtils.WHITE_BG));
        mBackgrounds.add(new BackgroundInfo(R.drawable.ic_selector, false));
        mBackgroundAdapter = new AdapterBackground(this, mBackgrounds,
                (item, position) -> onBackgroundClicked((BackgroundInfo) item));
        setList(R.id.background_list, mBackgroundAdapter);

        // Index 0 is no texture; the textures lie over the card's plain colour or gradient.
        mTextures.add(new BackgroundInfo(R.drawable.white_bg_select, mDateInfo.getTextureIndex() == 0));
        // The texture index is the list position (0 none, 1 lines), so a click stores its position
        // as it is.
        mTextures.add(new BackgroundInfo(R.drawable.card_texture_lines, mDateInfo.getTextureIndex() == 1));
        mTextureAdapter = new TextureAdapter(this, mTextures, (item, position) -> {
            mDateInfo.setTextureIndex(position);
            mTextureAdapter.refreshItem((BackgroundInfo) item);
        });
        setList(R.id.texture_list, mTextureAdapter);

        // Only an entry whose layout name equals the card's starts selected; with an unknown
        // layout none is marked.
        for (int index = 0; index < LAYOUT_STYLES.length; index++) {
            mTextStyles.add(new BackgroundInfo(STYLE_IMAGES[index],
                    LAYOUT_STYLES[index].equals(mDateInfo.getLayoutStyle())));
        }
        mTextStyleAdapter = new TextStyleAdapter(this, mTextStyles, (item, position) -> {
            // The click position indexes LAYOUT_STYLES, which matches the order the entries were
            // added in.
            mDateInfo.setLayoutStyle(LAYOUT_STYLES[position]);
            mTextStyleAdapter.refreshItem((BackgroundInfo) item);
            refreshPreview();
        });
        setList(R.id.text_style_list, mTextStyleAdapter);

        mTextColorAdapter = new TextColorAdapter(this);
        // Both colour lists are built from string arrays of resource names; the card stores the
        // chosen name, not a colour value.
        mTextColorAdapter.setColorData(buildColorList(R.array.card_text_color_names, mDateInfo.getTextColor()));
        setList(R.id.text_color_list, mTextColorAdapter);

        mGradientAdapter = new SwitchTextColorAdapter(this);
        mGradientAdapter.setColorData(buildColorList(R.array.card_gradient_names, mDateInfo.getGradientColor()));
        setList(R.id.gradient_color_list, mGradientAdapter);
        // The textures are drawn over the card's current gradient; a name that is not an array
        // resource gives null.
        mTextureAdapter.setGradientTextureColors(getGradientColors(mDateInfo.getGradientColor()));

        // The same birthday restriction goes to both colour lists; applySelectedDate recomputes it
        // after the day changes.
        ToastType toastType = getToastType();
        mTextColorAdapter.setItemClickable(toastType);
        mGradientAdapter.setItemClickable(toastType);

        findViewById(R.id.save_card).setOnClickListener(view -> saveCard());
    }

    private void setList(int listId, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(listId);
        // Every option list scrolls horizontally.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /**
     * One entry per colour name of the array; each shows the colour (or first gradient colour) of
     * that name, and the entry named like the card's value starts selected.
     */
    private List<AdapterColorInfo> buildColorList(int namesId, String selectedName) {
        // A name that is an integer-array resource shows its first colour; any other name shows
        // the colour resource of that name, or white when none exists. The entry whose name equals
        // selectedName starts selected, and each entry keeps its position as its index.
        List<AdapterColorInfo> colorInfos = new ArrayList<>();
        String[] names = getResources().getStringArray(namesId);
        for (int index = 0; index < names.length; index++) {
            int[] colors = getGradientColors(names[index]);
            int color = colors != null ? colors[0] : getNamedColor(names[index]);
            AdapterColorInfo colorInfo = new AdapterColorInfo(names[index].equals(selectedName),
                    new ColorDrawable(color), names[index]);
            colorInfo.setIndex(index);
            colorInfos.add(colorInfo);
        }
        return colorInfos;
    }

    private int getNamedColor(String colorName) {
        // getIdentifier returns 0 when no colour resource has this name, which gives white.
        int colorId = getResources().getIdentifier(colorName, "color", getPackageName());
        return colorId == 0 ? Color.WHITE : getColor(colorId);
    }

    private int[] getGradientColors(String gradientName) {
        // Null means the name is not an array resource; callers then fall back to another colour
        // source.
        int arrayId = getResources().getIdentifier(gradientName, "array", getPackageName());
        return arrayId == 0 ? null : getResources().getIntArray(arrayId);
    }

    /**
     * A birthday card may only be restyled while its calendar is shown and contacts may be read.
     */
    private ToastType getToastType() {
        // Restrictions apply only to birthday cards.
        if (!mDateInfo.isBirthday()) {
            return ToastType.NONE;
        }
        // With no account id stored, -1 is passed to the visibility check.
        long accountId = GeneralPreferences.getSharedPreferences(this)
                .getLong("preferences_birthday_account_id", -1L);
        // Checked before the contacts permission, so a hidden calendar is reported even when
        // contacts are also blocked.
        if (!CardUtils.isShowAccount(getApplicationContext(), accountId)) {
            return ToastType.ACCOUNT_OPEN;
        }
        if (!CompatUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            return ToastType.CONTACT_OPEN;
        }
        return ToastType.NONE;
    }

    private void onBackgroundClicked(BackgroundInfo item) {
        if (item == null) {
            return;
        }
        // The picker entry only opens the gallery; the background index and preview change later
        // in onActivityResult, and only if a picture decodes.
        if (item.getImageId() == R.drawable.ic_selector) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException exception) {
                // Without a gallery the tap changes nothing.
                Log.error(TAG, "no gallery to pick a picture");
            }
            return;
        }
        // Any entry other than the white one means the colour background.
        mDateInfo.setBackgroundIndex(item.getImageId() == R.drawable.white_bg_select
                ? CardUtils.WHITE_BG : CardUtils.COLORS_BG);
        mBackgroundAdapter.refreshItem(item);
        refreshPreview();
    }

    /**
     * Called by the text colour list.
     *
     * @param colorName name of the chosen colour
     */
    public void changeCardTextColor(String colorName) {
        mDateInfo.setTextColor(colorName);
        refreshPreview();
    }

    /**
     * Called by the gradient list; the colour background and the textures take the chosen gradient.
     *
     * @param colorName name of the chosen gradient
     */
    public void changeGradientBackgroundColor(String colorName) {
        // The name is stored, then the textures are repainted with the new gradient's colours
        // before the preview is redrawn.
        mDateInfo.setGradientColor(colorName);
        mTextureAdapter.setGradientTextureColors(getGradientColors(colorName));
        mTextureAdapter.notifyDataSetChanged();
        refreshPreview();
    }

    private void refreshPreview() {
        mDateNameView.setText(mDateInfo.getDateName());
        mDaysLeftView.setText(mDateInfo.getDaysLeft());
        mSpecificDayView.setText(mDateInfo.getSpecificDay());
        // The select-date row shows the card's name as the current choice.
        mSelectDateView.setText(mDateInfo.getDateName());
        // An unknown text colour name resolves to white.
        int textColor = getNamedColor(mDateInfo.getTextColor());
        mDateNameView.setTextColor(textColor);
        mDaysLeftView.setTextColor(textColor);
        mSpecificDayView.setTextColor(textColor);
        // indexOf gives -1 for a layout missing from LAYOUT_STYLES; the max() below turns it into
        // 0, so the text then sits at START | TOP.
        int styleIndex = Arrays.asList(LAYOUT_STYLES).indexOf(mDateInfo.getLayoutStyle());
        mCardTextContainer.setGravity(LAYOUT_GRAVITIES[Math.max(styleIndex, 0)]);

        // A photo lies under the card frame in the crop view; colours fill the frame itself.
        if (mDateInfo.getBackgroundIndex() == CardUtils.SELF_BG && mPickedImage != null) {
            mCardImage.setImageBitmap(mPickedImage);
            // The frame is left without a background so the photo beneath it shows through.
            mCardTextContainer.setBackground(null);
            return;
        }
        // Clears any photo left from an earlier photo background.
        mCardImage.setImageDrawable(null);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimension(R.dimen.card_corner));
        if (mDateInfo.getBackgroundIndex() == CardUtils.WHITE_BG) {
            background.setColor(getColor(R.color.card_white_primary));
        } else {
            // The gradient name wins; when it names no array, the card's colour name is looked up
            // as an array instead.
            int[] colors = getGradientColors(mDateInfo.getGradientColor());
            if (colors == null) {
                colors = CardUtils.getColors(getResources().getIdentifier(mDateInfo.getColorName(), "array",
                        getPackageName()), this);
            }
            // The gradient runs diagonally from the top-right corner to the bottom-left.
            background.setOrientation(GradientDrawable.Orientation.TR_BL);
            background.setColors(colors);
        }
        mCardTextContainer.setBackground(background);
    }

    private void startSelectDate() {
        // The whole card goes along so the picker can show the current day; these keys must match
        // those read back in applySelectedDate.
        Intent intent = new Intent(this, SelectDateActivity.class);
        intent.putExtra("selected_date_id", mSelectedDateId);
        intent.putExtra(CardUtils.DATE_NAME, mDateInfo.getDateName());
        intent.putExtra(CardUtils.DAYS_LEFT, mDateInfo.getDaysLeft());
        intent.putExtra("before_left", mDateInfo.getBeforeAfter());
        intent.putExtra("day_string_left", mDateInfo.getDayStringLeft());
        intent.putExtra("specific_date", mDateInfo.getSpecificDay());
        intent.putExtra(CardUtils.EVENT_ID, mDateInfo.getEventId());
        intent.putExtra(CardUtils.EVENT_TIME, mDateInfo.getEventTime());
        intent.putExtra("repeat_type", mDateInfo.getRepeatType());
        intent.putExtra(CardUtils.IS_BIRTHDAY, mDateInfo.isBirthday());
        intent.putExtra(CardUtils.IS_HOLIDAY, mDateInfo.isHoliday());
        intent.putExtra(CardUtils.IMPORTANT_TYPE, mDateInfo.getImportantType());
        intent.putExtra("calendar_type", mDateInfo.getCalendarType());
        intent.putExtra("repeat_rule", mDateInfo.getRepeatRule());
        intent.putExtra("is_default_festivals", mDateInfo.isDefaultFestivals());
        intent.putExtra(CardUtils.EVENT_UUID, mDateInfo.getEventUuid());
        startActivityForResult(intent, REQUEST_SELECT_DATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the card unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A date result is applied only when the picker flags a selection.
        if (requestCode == REQUEST_SELECT_DATE && data.getBooleanExtra("is_selected", false)) {
            applySelectedDate(data);
        } else if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            mPickedImage = decodePicture(data.getData());
            // A picture that fails to decode leaves the previous background in place.
            if (mPickedImage != null) {
                mDateInfo.setBackgroundIndex(CardUtils.SELF_BG);
                refreshPreview();
            }
        } else {
            Log.info(TAG, "onActivityResult nothing chosen, request: " + requestCode);
        }
    }

    private void applySelectedDate(Intent data) {
        // Extras missing from the result fall back to 0, false or null, which overwrite the card's
        // previous values.
        mSelectedDateId = data.getIntExtra("selected_date_id", Integer.MAX_VALUE);
        mDateInfo.setDateName(data.getStringExtra(CardUtils.DATE_NAME));
        mDateInfo.setDaysLeft(data.getStringExtra(CardUtils.DAYS_LEFT));
        mDateInfo.setBeforeAfter(data.getStringExtra("before_left"));
        mDateInfo.setDayStringLeft(data.getStringExtra("day_string_left"));
        mDateInfo.setSpecificDay(data.getStringExtra("specific_date"));
        mDateInfo.setEventId(data.getLongExtra(CardUtils.EVENT_ID, 0L));
        mDateInfo.setEventTime(data.getLongExtra(CardUtils.EVENT_TIME, 0L));
        mDateInfo.setHoliday(data.getBooleanExtra(CardUtils.IS_HOLIDAY, false));
        mDateInfo.setRepeatType(data.getIntExtra("repeat_type", 0));
        mDateInfo.setBirthday(data.getBooleanExtra(CardUtils.IS_BIRTHDAY, false));
        mDateInfo.setImportantType(data.getIntExtra(CardUtils.IMPORTANT_TYPE, 0));
        mDateInfo.setCalendarType(data.getIntExtra("calendar_type", 0));
        mDateInfo.setRepeatRule(data.getStringExtra("repeat_rule"));
        mDateInfo.setDefaultFestivals(data.getBooleanExtra("is_default_festivals", false));
        mDateInfo.setEventUuid(data.getStringExtra(CardUtils.EVENT_UUID));
        // The weekend and contact-changed flags are cleared for the new day.
        mDateInfo.setWeekend(false);
        mDateInfo.setContactChanged(false);
        // The new day may or may not be a birthday, so the colour lists' restriction is
        // recomputed.
        ToastType toastType = getToastType();
        mTextColorAdapter.setItemClickable(toastType);
        mGradientAdapter.setItemClickable(toastType);
        refreshPreview();
    }

    /**
     * Decodes the picked picture scaled to about the screen size and turned upright.
     */
    private Bitmap decodePicture(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size, without pixels, so the sample size can be
        // chosen before the full decode.
        options.inJustDecodeBounds = true;
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, options);
        } catch (IOException | SecurityException exception) {
            Log.error(TAG, "decodePicture cannot read the picture");
            return null;
        }
        // Clamped to at least 1: a computed ratio of 0.5 casts to 0 and becomes 1, a full-size
        // decode.
        options.inSampleSize = Math.max(1, (int) CardUtils.calculateSampleSize(options, CardUtils.getScreenSize(this)));
        options.inJustDecodeBounds = false;
        // The stream is opened again because the first decode has consumed it.
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            // The sampled bitmap is turned by the rotation read for the picture.
            return CardUtils.getTheRotatedBitmap(bitmap, CardUtils.getPictureDegree(uri.getPath(), this, uri));
        } catch (IOException | SecurityException exception) {
            Log.error(TAG, "decodePicture cannot read the picture");
            return null;
        }
    }

    /**
     * The part of the photo inside the card frame, saved as the card background.
     */
    private void saveCardImage(String imageName) {
        // At least 1 by 1 pixel, since createBitmap rejects a zero size when the frame has not
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mCardTextContainer.getWidth(), 1),
                Math.max(mCardTextContainer.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The card frame and the crop view share a parent, so the frame's position is the crop window.
        canvas.translate(-mCardTextContainer.getLeft(), -mCardTextContainer.getTop());
        // Drawing the crop view through the shifted canvas copies only the part under the frame.
        mCardImage.draw(canvas);
        CardImageViewUtil.saveAndGetImagePath(this, bitmap, imageName, CardUtils.BG_IMAGE_FOLDER);
        // The recorded path is the files directory, the folder and the name; form 7 gives a name
        // of 7 followed by BG_IMAGE_POSTFIX.
        mDateInfo.setImagePath(getFilesDir() + File.separator + CardUtils.BG_IMAGE_FOLDER + File.separator + imageName);
    }

    private void saveCard() {
        SharedPreferences preferences = getSharedPreferences(CardUtils.SP_NAME, MODE_PRIVATE);
        if (mFromWhere == CardUtils.FROM_NEW_INPORTANT_DAY) {
            // Kept as the pending new-event card until the event is saved and a card is added.
            if (mDateInfo.getBackgroundIndex() == CardUtils.SELF_BG && mPickedImage != null) {
                // A new event has no form id yet, so the picture is named after the new-event key.
                saveCardImage(CardUtils.NEW_EVENT_KEY + CardUtils.BG_IMAGE_POSTFIX);
            }
            mDateInfo.setNewEventApplyItemClick(true);
            preferences.edit().putString(CardUtils.NEW_EVENT_KEY, mDateInfo.dataInfoString()).apply();
            // Set before the callback runs, so it is in place when the event is created and can
            // store the card again with the new event id.
            CardUtils.setImportEventCreateListener(eventId -> {
                mDateInfo.setEventId(eventId);
                preferences.edit().putString(CardUtils.NEW_EVENT_KEY, mDateInfo.dataInfoString()).apply();
            });
            // Without a registered callback the card is stored but no event is saved from here.
            EditCardActivity.SaveViewClickCallback callback = CardUtils.getSaveViewClickCallBack();
            if (callback != null) {
                callback.saveImportantEvent();
            }
        } else {
            if (mDateInfo.getBackgroundIndex() == CardUtils.SELF_BG && mPickedImage != null) {
                saveCardImage(mFormId + CardUtils.BG_IMAGE_POSTFIX);
            }
            // The form id is written into the card so the stored string carries it as well.
            mDateInfo.setFormId(mFormId);
            preferences.edit().putString(String.valueOf(mFormId), mDateInfo.dataInfoString()).apply();
            CalendarHiAnalyticsUtil.reportNewOrEditImportantDayCard(1, mDateInfo);
            CalendarReporter.reportImportantDayCardEdit(1, mDateInfo);
            // Pushes the saved card to the card host.
            new FaController(getApplicationContext()).triggerFaEvent(mDateInfo);
        }
        // Both branches finish; apply writes to the preferences in memory at once and to disk
        // later.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button leaves without saving, so nothing edited is stored.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
