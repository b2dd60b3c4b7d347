package com.android.calendar.map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import com.android.calendar.Log;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.agendaenhance.textspan.MeetingSpan;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links in event text and turns the service links that other apps store with their events
 * into intents.
 *
 * <p>A service link is one of: an intent URI ("intent:...", see {@link Intent#URI_INTENT_SCHEME}),
 * an ability link "ability://&lt;ability class&gt;?&lt;string extras&gt;" started in the event's app,
 * or any other URI with a scheme, opened as a deep link.
 */
public final class HwCalendarMapUtils {
    /**
     * Not a service link.
     */
    private static final int URI_SCHEME_NONE = 0;

    /**
     * An intent URI, see {@link #getActionIntent}.
     */
    private static final int URI_SCHEME_ACTION = 1;

    /**
     * An ability link, see {@link #getAbilityIntent}.
     */
    private static final int URI_SCHEME_ABILITY = 2;

    /**
     * A deep link, opened with ACTION_VIEW in the event's app.
     */
    private static final int URI_SCHEME_DEEPLINK = 3;

    private static final String TAG = "HwCalendarMapUtils";

    private static final String INTENT_SCHEME = "intent";

    private static final String ABILITY_SCHEME = "ability";

    private static final String GEO_QUERY = "geo:0,0?q=";

    /**
     * A clock time such as 9:30 or 14：00.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("\\d{1,2}[:：]\\d{2}");

    private HwCalendarMapUtils() {
    }

    /**
     * @param uri a service link
     * @return 1 for an intent URI, 2 for an ability link, 3 for a deep link, 0 for none
     */
    public static int getUriScheme(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return URI_SCHEME_NONE;
        }
        String scheme = Uri.parse(uri).getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return URI_SCHEME_NONE;
        }
        String lowerScheme = scheme.toLowerCase(Locale.ENGLISH);
        if (INTENT_SCHEME.equals(lowerScheme)) {
            return URI_SCHEME_ACTION;
        }
        if (ABILITY_SCHEME.equals(lowerScheme)) {
            return URI_SCHEME_ABILITY;
        }
        return URI_SCHEME_DEEPLINK;
    }

    /**
     * @param uri an intent URI
     * @param packageName the app that must handle it, or empty for any
     * @return the intent, or null when the URI does not parse
     */
    public static Intent getActionIntent(String uri, String packageName) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            } else {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            return intent;
        } catch (URISyntaxException e) {
            Log.error(TAG, "getActionIntent: bad intent uri");
            return null;
        }
    }

    /**
     * @param uri an ability link "ability://&lt;ability class&gt;?key=value..."
     * @param packageName the app holding the ability
     * @return an intent for that ability with the query values as string extras, or null
     */
    public static Intent getAbilityIntent(String uri, String packageName) {
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Uri abilityUri = Uri.parse(uri);
        String abilityName = abilityUri.getHost();
        if (TextUtils.isEmpty(abilityName)) {
            Log.error(TAG, "getAbilityIntent: no ability name");
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, abilityName));
        for (String key : abilityUri.getQueryParameterNames()) {
            intent.putExtra(key, abilityUri.getQueryParameter(key));
        }
        return intent;
    }

    /**
     * Collects the web links of an event that may take the user to its meeting.
     *
     * @param description the event's description
     * @param title the event's title
     * @return the links of the description, then those of the title, each once, in text order
     */
    public static List<String> getMeetingUrlList(CharSequence description, String title) {
        Set<String> links = new LinkedHashSet<>();
        addWebLinks(description, links);
        addWebLinks(title, links);
        return new ArrayList<>(links);
    }

    private static void addWebLinks(CharSequence text, Set<String> links) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            links.add(matcher.group());
        }
    }

    /**
     * @param text event text
     * @return start and end of the first clock time in the text, or {-1, -1}
     */
    public static int[] getTimePosition(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = TIME_PATTERN.matcher(text);
            if (matcher.find()) {
                return new int[] {matcher.start(), matcher.end()};
            }
        }
        return new int[] {-1, -1};
    }

    /**
     * Addresses named in the text, as the system's text recognition finds them. This platform has
     * no such recognition, so no address is found.
     *
     * @param text event text
     * @return the addresses, never null
     */
    public static Set<String> getAddrFromTMRManager(String text) {
        return new HashSet<>();
    }

    /**
     * Finds the links in event text: web pages, mail addresses, phone numbers (not inside the
     * given time) and the given addresses, which open in a map. Overlapping matches keep the
     * first found in that order. A meeting link is a meeting span, active during the event.
     *
     * @param addresses addresses to link
     * @param timePosition start and end of a time in the text, or {-1, -1}
     * @param text the text
     * @param context unused; the links are found from the text alone
     * @param beginMillis start of the event
     * @param endMillis end of the event
     * @return the links sorted by start
     */
    public static List<TextSpan> getTextSpans(Set<String> addresses, int[] timePosition, String text,
            Context context, long beginMillis, long endMillis) {
        List<TextSpan> spans = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return spans;
        }
        SpannableString linked = new SpannableString(text);
        Linkify.addLinks(linked, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        for (URLSpan urlSpan : linked.getSpans(0, linked.length(), URLSpan.class)) {
            int start = linked.getSpanStart(urlSpan);
            int end = linked.getSpanEnd(urlSpan);
            String url = urlSpan.getURL();
            int type = getSpanType(url);
            if (type == TextSpan.NUMBER && isInTime(start, end, timePosition)) {
                continue;
            }
            TextSpan span = new TextSpan(url, start, end, type);
            if (HwUtils.isWeLinkUrl(url)) {
                MeetingSpan meetingSpan = new MeetingSpan(url, start, end, type, url);
                meetingSpan.setMeetingTime(beginMillis, endMillis);
                span = meetingSpan;
            }
            addIfFree(spans, span);
        }
        if (addresses != null) {
            for (String address : addresses) {
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                int start = text.indexOf(address);
                while (start >= 0) {
                    addIfFree(spans, new TextSpan(GEO_QUERY + Uri.encode(address), start,
                            start + address.length(), TextSpan.ADDRESS));
                    start = text.indexOf(address, start + address.length());
                }
            }
        }
        Collections.sort(spans, new Comparator<TextSpan>() {
            @Override
            public int compare(TextSpan span1, TextSpan span2) {
                return Integer.compare(span1.getStart(), span2.getStart());
            }
        });
        return spans;
    }

    private static int getSpanType(String url) {
        String lowerUrl = url.toLowerCase(Locale.ENGLISH);
        if (lowerUrl.startsWith("mailto:")) {
            return TextSpan.EMAIL;
        }
        if (lowerUrl.startsWith("tel:")) {
            return TextSpan.NUMBER;
        }
        return TextSpan.URL;
    }

    private static boolean isInTime(int start, int end, int[] timePosition) {
        return timePosition != null && timePosition.length == 2 && timePosition[0] >= 0
                && start < timePosition[1] && end > timePosition[0];
    }

    private static void addIfFree(List<TextSpan> spans, TextSpan span) {
        for (TextSpan other : spans) {
            if (span.getStart() < other.getEnd() && span.getEnd() > other.getStart()) {
                return;
            }
        }
        spans.add(span);
    }
}
