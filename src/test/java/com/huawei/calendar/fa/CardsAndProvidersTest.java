/*
 * Robolectric tests for the home-screen card activities, the card data helpers and the content
 * providers that other apps call. setUp seeds a calendar through CalendarSeed, keeps its id, and
 * grants calendar read and write permissions. Card tests launch an activity with card extras, then
 * trigger a click, save or replay. They read the intent sent to the card host service with
 * getNextStartedService. Provider tests register each provider under its authority and call it
 * through the ContentResolver; the backup tests follow a fixed order of query, recovery start,
 * archive write and completion.
 */
package com.huawei.calendar.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.EventInfoActivity;
import com.android.calendar.Utils;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.provider.BackupProvider;
import com.android.calendar.provider.HmSupportProvider;
import com.android.calendar.provider.HwExtendProvider;
import com.android.calendar.provider.SettingProvider;
import com.android.calendar.provider.SwitchSettingReporterProvider;
import com.android.calendar.testing.CalendarSeed;
import com.huawei.calendar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Home-screen cards (card clicks, the agenda-card and important-day card editors, refreshes handed
 * to the card host) and the providers the app offers to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsAndProvidersTest {
    /**
     * Class name of the card host's service; each card refresh checked below targets it.
     */
    private static final String CARD_HOST_ABILITY = "com.huawei.ohos.calendar.FormInfoProviderServiceAbility";

    private Application mContext;

    /**
     * Id of the calendar CalendarSeed creates; it is used as the chosen calendar and as the owner
     * of seeded events.
     */
    private long mCalendarId;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mCalendarId = CalendarSeed.setUp();
        // Granted because the card and provider code reads and writes calendar data.
        shadowOf(mContext).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @Test
    public void cardClickOpensTheEditorOrTheEventDetails() throws Exception {
        // A click whose action is add_event must open the editor, marked as coming from a card.
        Intent next = clickCard(new JSONObject().put("action", "add_event"));
        assertEquals(EditEventActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SpringBoardActivity.EXTRA_FROM_FA, false));

        // A click on an agenda event carries its id and its times; the details screen gets the
        // event Uri built from the id, plus the begin time as an extra.
        JSONObject event = new JSONObject().put("action", "click_agenda_event").put("id", 42L)
                .put("birthDay", false).put("beginTime", 1000L).put("endTime", 2000L)
                .put("allDayDuration", false).put("contactId", 0L);
        next = clickCard(event);
        assertEquals(EventInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse("content://com.android.calendar/events/42"), next.getData());
        assertEquals(1000L, next.getLongExtra("beginTime", 0L));
    }

    /**
     * Only create is run, since the activity must start the next screen and finish within
     * onCreate; returns that started intent and fails if there is none.
     */
    private Intent clickCard(JSONObject params) {
        Intent intent = new Intent(mContext, SpringBoardActivity.class).putExtra("params", params.toString());
        Activity activity = Robolectric.buildActivity(SpringBoardActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        Intent next = CalendarSeed.nextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void agendaCardSettingsSendTheChosenCalendarsToTheCardHost() {
        // A second visible calendar on the same account, so the list holds more than the one
        // calendar that is chosen.
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, CalendarSeed.ACCOUNT_NAME);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(Calendars.VISIBLE, 1);
        mContext.getContentResolver().insert(Calendars.CONTENT_URI, values);
        // Form id 7 and the preselected calendar id go in, and the confirm button must send both
        // back unchanged in the refresh.
        Intent intent = new Intent(mContext, SelectAccountActivity.class)
                .putExtra("ohos.extra.param.key.form_identity", 7)
                .putExtra("select_account_ids", String.valueOf(mCalendarId));
        Activity activity = Robolectric.buildActivity(SelectAccountActivity.class, intent).setup().get();

        activity.findViewById(R.id.confirm_btn).performClick();

        // No looper idle comes before this read, so the click itself must have started the
        // refresh.
        Intent refresh = shadowOf(mContext).getNextStartedService();
        assertEquals(CARD_HOST_ABILITY, refresh.getComponent().getClassName());
        assertEquals(FaController.TRIGGER_ACTION, refresh.getAction());
        assertEquals(7, refresh.getIntExtra("ohos.extra.param.key.form_identity", -1));
        assertEquals(String.valueOf(mCalendarId), refresh.getStringExtra("select_account_ids"));
    }

    @Test
    public void importantDayCardEditorSavesTheCardAndRefreshesIt() throws Exception {
        Intent intent = new Intent(mContext, EditCardActivity.class)
                .putExtra("ohos.extra.param.key.form_identity", 9);
        EditCardActivity activity = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();

        // Chooses a text colour by its resource name, which the saved card must keep.
        activity.changeCardTextColor("emui_color1");
        activity.findViewById(R.id.save_card).performClick();
        // Lets the save's posted work run before the stored card is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Cards are stored in the card preferences file, keyed by the form id as text, so form 9
        // is found under "9".
        String stored = mContext.getSharedPreferences(CardUtils.SP_NAME, 0).getString("9", null);
        DateInfo card = CardUtils.getDateInfoFromString(stored);
        assertEquals("emui_color1", card.getTextColor());
        Intent refresh = shadowOf(mContext).getNextStartedService();
        assertEquals(CARD_HOST_ABILITY, refresh.getComponent().getClassName());
        // The important-day refresh names its card with formId, unlike the agenda refresh, which
        // uses the form identity extra.
        assertEquals(9, refresh.getIntExtra("formId", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardUpgradeGoesOnPastACardThatIsAlreadyCurrent() {
        // Card 1 is stored in the current format.
        DateInfo current = CardUtils.initDefaultCardInfo(mContext, 1);
        // A card saved by a release before 5.0; every record starts with its version.
        String old = CardUtils.initDefaultCardInfo(mContext, 2).dataInfoString().replaceFirst("^5\\.0", "4.0");
        mContext.getSharedPreferences(CardUtils.SP_NAME, 0).edit()
                .putString("1", current.dataInfoString()).putString("2", old).commit();

        // The upgrade pass must not stop at card 1, which needs nothing, and must still refresh
        // card 2.
        CardUtils.updateImportantDate(mContext, CardUtils.UPGRADE_CARD);

        Intent refresh = shadowOf(mContext).getNextStartedService();
        assertNotNull(refresh);
        // The first started service is the refresh for card 2, so card 1 triggered no refresh
        // ahead of it.
        assertEquals(2, refresh.getIntExtra("formId", -1));
    }

    @Test
    public void dateListEmptiedWithNullTellsTheList() {
        // The click listener does nothing, since only the data change matters here.
        DateAdapter dates = new DateAdapter((item, position, isSelect) -> { }, mContext);
        dates.setDataList(Collections.singletonList(CardUtils.initDefaultCardInfo(mContext, 1)));
        AtomicBoolean told = new AtomicBoolean();
        dates.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told.set(true);
            }
        });

        // Null must empty the list and notify observers rather than throw.
        dates.setDataList(null);

        assertEquals(0, dates.getItemCount());
        assertTrue(told.get());
    }

    @Test
    public void galleryTileRowReusedForAColourTileLosesTheGalleryLook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdapterBackground backgrounds = new AdapterBackground(activity, Arrays.asList(
                new BackgroundInfo(R.drawable.select_colors, true), new BackgroundInfo(R.drawable.ic_selector, false)),
                (item, position) -> { });
        // Created with a bare FrameLayout as parent and view type 0.
        AdapterBackground.BackgroundItemHolder row =
                (AdapterBackground.BackgroundItemHolder) backgrounds.onCreateViewHolder(new FrameLayout(activity), 0);
        // Bound first to position 1 and then reused for position 0, as a recycler would do; the
        // second bind must undo the first one's look, with the text hidden and the image filling
        // the row.
        backgrounds.onBindViewHolder(row, 1);

        backgrounds.onBindViewHolder(row, 0);

        assertEquals(View.GONE, row.itemText.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row.itemImage.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row.itemImage.getLayoutParams().height);
    }

    @Test
    public void agendaCardRefreshReplayedLaterKeepsItsNumbers() throws Exception {
        // 5 fits in an int, so parsing the stored JSON can give it back as an Integer, and
        // getLongExtra would then return the default 0; the replay must put each value back with
        // its original type.
        JSONObject extras = new JSONObject().put("CurrentTime", 1700000000000L).put("EventInfo", 5L)
                .put(FaController.REQ_AGENDA_MONTH_FORM_ID, 7);
        JSONObject stored = new JSONObject().put("mAbilityName", CARD_HOST_ABILITY)
                .put("mAction", "androidAgenda").put("mExtras", extras);
        // The replay store is a preferences file keyed by action name, whose value is a JSON
        // record of ability, action and extras.
        mContext.getSharedPreferences("resendFaCardDataSp", 0).edit()
                .putString("androidAgenda", stored.toString()).commit();

        // Replays the stored record to the card host.
        new FaController(mContext).checkResendFaCardBySp();

        Intent refresh = shadowOf(mContext).getNextStartedService();
        assertEquals(1700000000000L, refresh.getLongExtra("CurrentTime", 0L));
        assertEquals(5L, refresh.getLongExtra("EventInfo", 0L));
        assertEquals(7, refresh.getIntExtra(FaController.REQ_AGENDA_MONTH_FORM_ID, -1));
    }

    @Test
    public void providersAnswerOtherApps() {
        ContentResolver resolver = mContext.getContentResolver();
        // Each provider is registered under its authority before the first call reaches it.
        Robolectric.setupContentProvider(HwExtendProvider.class, "com.huawei.calendar");
        Bundle version = resolver.call(Uri.parse("content://com.huawei.calendar"), "query_version", null, null);
        // query_version, called without arguments, answers version 2.0.
        assertEquals("2.0", version.getString("version"));

        Robolectric.setupContentProvider(HmSupportProvider.class, "com.android.calendar.hmsupport");
        // The notepad flag is stored as false; the default of true in the read below makes the
        // check meaningful.
        Utils.setSharedPreference(mContext, "NotepadVisiable", false);
        Bundle notepad = resolver.call(Uri.parse("content://com.android.calendar.hmsupport"),
                "querySharedPreference", "isNotepadVisible", null);
        assertFalse(notepad.getBoolean("isNotepadVisible", true));

        Robolectric.setupContentProvider(SettingProvider.class, "com.android.calendar.settingsearch");
        // The provider is asked about the word week and reports it searchable.
        Bundle search = resolver.call(Uri.parse("content://com.android.calendar.settingsearch"),
                "checkResIsSupportToSearch", "week", null);
        assertTrue(search.getBoolean("IS_SUPPORT"));

        Robolectric.setupContentProvider(SwitchSettingReporterProvider.class, "com.android.calendar.switchsetting");
        // A UE event notification is acknowledged with IS_RECEIVED.
        Bundle report = resolver.call(Uri.parse("content://com.android.calendar.switchsetting"),
                "notifyUploadUEEvent", null, null);
        assertTrue(report.getBoolean("IS_RECEIVED"));
    }

    @Test
    public void extendProviderDeletesOnlyTheCallersOwnEvents() {
        Robolectric.setupContentProvider(HwExtendProvider.class, "com.huawei.calendar");
        long start = System.currentTimeMillis();
        // Both titles match Flight%, but only this first event is linked to the calling package in
        // the extension table.
        long own = CalendarSeed.addEvent(mCalendarId, "Flight out", start, start + 3600000L, false, null);
        long users = CalendarSeed.addEvent(mCalendarId, "Flight home", start, start + 3600000L, false, null);
        ContentValues extended = new ContentValues();
        extended.put("hwext_service_event_id", own);
        extended.put("hwext_service_type", "trip");
        extended.put("hwext_service_cp_bundle", mContext.getPackageName());
        // The link row ties the event id to a service type and to this app's package.
        com.huawei.calendar.DatabaseHelper.getInstance(mContext).getWritableDatabase()
                .insert("ExtendCalendarEvent", null, extended);

        // Deletes through the provider's events path with a title filter that matches both events.
        int deleted = mContext.getContentResolver().delete(Uri.parse("content://com.huawei.calendar/events"),
                Events.TITLE + " LIKE ?", new String[] {"Flight%"});

        // Only the linked event is gone: one row deleted, while the user's own event stays.
        assertEquals(1, deleted);
        assertEquals(0, CalendarSeed.resolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, own),
                null, null, null, null).getCount());
        assertEquals(1, CalendarSeed.resolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, users),
                null, null, null, null).getCount());
    }

    @Test
    public void extendProviderRefusesAnUnknownUri() {
        Robolectric.setupContentProvider(HwExtendProvider.class, "com.huawei.calendar");
        try {
            // calendars is not one of the paths the provider matches.
            mContext.getContentResolver().delete(Uri.parse("content://com.huawei.calendar/calendars"), null, null);
            fail("an unknown uri must be refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown URI"));
        }
    }

    @Test
    public void backupProviderBacksUpAndRestoresASetting() throws Exception {
        Uri authority = Uri.parse("content://com.android.calendar.backupprovider");
        Uri prefs = Uri.parse("content://com.android.calendar.backupprovider/shared_pref");
        Robolectric.setupContentProvider(BackupProvider.class, "com.android.calendar.backupprovider");
        ContentResolver resolver = mContext.getContentResolver();
        SharedPreferences cards = mContext.getSharedPreferences(CardUtils.SP_NAME, 0);
        // A known value in the card preferences file that the restore can be checked against.
        cards.edit().putString("9", "backed up").commit();

        // The query reports the backup format version, 1 here, which recovery start expects back.
        Bundle query = resolver.call(authority, "backup_query", null, null);
        assertEquals(1, query.getInt("version"));
        // Reading the shared_pref path in r mode yields the archive bytes.
        byte[] backup = read(resolver.openFileDescriptor(prefs, "r"));

        // The value is changed after the backup, so the restore has to put the old one back.
        cards.edit().putString("9", "changed").commit();
        Bundle extras = new Bundle();
        extras.putInt("version", query.getInt("version"));
        // Recovery is started with the queried version before the archive is written back; permit
        // being true allows it.
        Bundle start = resolver.call(authority, "backup_recover_start", null, extras);
        assertTrue(start.getBoolean("permit"));
        // The archive goes back through the same path, opened in w mode.
        try (OutputStream out = new FileOutputStream(resolver.openFileDescriptor(prefs, "w").getFileDescriptor())) {
            out.write(backup);
        }
        resolver.call(authority, "backup_recover_complete", null, null);

        // The file is read from disk rather than through SharedPreferences, whose in-memory copy
        // would still hold the changed value.
        File restored = new File(mContext.getDataDir(), "shared_prefs/" + CardUtils.SP_NAME + ".xml");
        String xml = new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("name=\"9\">backed up<"));
        // A second start with the same version is refused once a recovery has completed.
        assertFalse(resolver.call(authority, "backup_recover_start", null, extras).getBoolean("permit"));
    }

    @Test
    public void backupProviderKeepsTheAppFilesWhenTheArchiveIsBroken() throws Exception {
        Uri authority = Uri.parse("content://com.android.calendar.backupprovider");
        Uri prefs = Uri.parse("content://com.android.calendar.backupprovider/shared_pref");
        Robolectric.setupContentProvider(BackupProvider.class, "com.android.calendar.backupprovider");
        ContentResolver resolver = mContext.getContentResolver();
        // A file that the broken archive must leave alone.
        File note = new File(mContext.getFilesDir(), "note.txt");
        Files.write(note.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        Bundle extras = new Bundle();
        extras.putInt("version", resolver.call(authority, "backup_query", null, null).getInt("version"));
        assertTrue(resolver.call(authority, "backup_recover_start", null, extras).getBoolean("permit"));
        // The transfer broke off: the archive holds only part of a zip.
        try (OutputStream out = new FileOutputStream(resolver.openFileDescriptor(prefs, "w").getFileDescriptor())) {
            // The zip local-header signature followed by two zero bytes, far too short to be a
            // valid archive.
            out.write(new byte[] {'P', 'K', 3, 4, 0, 0});
        }
        resolver.call(authority, "backup_recover_complete", null, null);

        // The file still says kept, so the failed restore did not clear the app's files.
        assertEquals("kept", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void backupProviderRefusesACallerWithoutItsPermission() {
        // The resolver starts the provider from its manifest entry, as the system does.
        try {
            // Must throw before returning anything; the message names the read permission the
            // caller lacks.
            mContext.getContentResolver().call(Uri.parse("content://com.android.calendar.backupprovider"),
                    "backup_query", null, null);
            fail("a caller without the backup read permission must be refused");
        } catch (SecurityException expected) {
            assertTrue(expected.getMessage().contains("backup.permission.READ_PERMISSION"));
        }
    }

    /**
     * A plain grey wallpaper; the card screens blur it into their background.
     */
    @Implements(WallpaperManager.class)
    public static class ShadowPlainWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            Bitmap wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(Color.GRAY);
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
        }
    }

    /**
     * Copies the whole file behind the descriptor into memory, 4096 bytes at a time, until read
     * returns -1.
     */
    private static byte[] read(ParcelFileDescriptor descriptor) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        }
        return bytes.toByteArray();
    }
}
