package com.android.calendar.hap.vcalendar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tokenizer for vCalendar 1.0 and iCalendar 2.0 text. It turns the BEGIN/END blocks into a tree of
 * components holding their properties and parameters. Folded lines are joined and
 * quoted-printable soft line breaks removed; property values are otherwise kept as written, and
 * the calendar parsers decode them.
 */
public final class VCalParser {
    private static final String BEGIN = "BEGIN";
    private static final String END = "END";
    private static final String VCALENDAR = "VCALENDAR";
    private static final String VEVENT = "VEVENT";
    private static final String ENCODING = "ENCODING";
    private static final String QUOTED_PRINTABLE = "QUOTED-PRINTABLE";
    private static final String BASE64 = "BASE64";

    private static volatile boolean sIsCancelled = false;

    private VCalParser() {
    }

    /**
     * Thrown when the text is not a calendar or its blocks do not nest.
     */
    public static class FormatException extends Exception {
        public FormatException(String message) {
            super(message);
        }
    }

    /**
     * Receives the calendar while it is parsed: the calendar's own properties (and the blocks
     * before its first event) once, then each event as soon as it is complete, then the end.
     */
    public interface VcsParseListener {
        void onCalendarParsed(Component calendar);

        void onEachEventParsed(Component event);

        void onParseFinished();
    }

    /**
     * A property parameter such as CHARSET=UTF-8.
     */
    public static class Parameter {
        public String name;

        public String value;
    }

    /**
     * A named property with its value and parameters.
     */
    public static class Property {
        private final String mName;

        private final String mValue;

        private final Map<String, List<Parameter>> mParameters = new LinkedHashMap<>();

        Property(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Returns null when the property has no parameter of that name.
         */
        public List<Parameter> getParameters(String name) {
            return mParameters.get(name);
        }

        public Parameter getFirstParameter(String name) {
            List<Parameter> parameters = mParameters.get(name);
            return (parameters == null || parameters.isEmpty()) ? null : parameters.get(0);
        }

        void addParameter(Parameter parameter) {
            List<Parameter> parameters = mParameters.get(parameter.name);
            if (parameters == null) {
                parameters = new ArrayList<>();
                mParameters.put(parameter.name, parameters);
            }
            parameters.add(parameter);
        }
    }

    /**
     * A BEGIN/END block: its properties by name, in file order, and its nested blocks.
     */
    public static class Component {
        private final String mName;

        private final List<Component> mComponents = new ArrayList<>();

        private final Map<String, List<Property>> mProperties = new LinkedHashMap<>();

        Component(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public boolean nameEquals(String name) {
            return mName.equals(name);
        }

        /**
         * The nested blocks in file order; empty, never null, when there are none.
         */
        public List<Component> getComponents() {
            return mComponents;
        }

        /**
         * Returns null when the block has no property of that name.
         */
        public List<Property> getProperties(String name) {
            return mProperties.get(name);
        }

        public Property getFirstProperty(String name) {
            List<Property> properties = mProperties.get(name);
            return (properties == null || properties.isEmpty()) ? null : properties.get(0);
        }

        public Set<String> getPropertyNames() {
            return Collections.unmodifiableSet(mProperties.keySet());
        }

        void addProperty(Property property) {
            List<Property> properties = mProperties.get(property.getName());
            if (properties == null) {
                properties = new ArrayList<>();
                mProperties.put(property.getName(), properties);
            }
            properties.add(property);
        }
    }

    /**
     * Stops a parse that is running; it returns what it has read so far and does not report the
     * end to its listener.
     */
    public static void cancel() {
        sIsCancelled = true;
    }

    /**
     * Parses the text of one calendar.
     *
     * @param text the whole file, with any line ends
     * @param listener told about the calendar and each event as they are read; may be null
     * @return the VCALENDAR block with everything nested in it
     * @throws FormatException if the text does not start with BEGIN:VCALENDAR or its blocks do not
     *             nest
     */
    public static Component parseCalendar(String text, VcsParseListener listener) throws FormatException {
        sIsCancelled = false;
        if (text == null) {
            throw new FormatException("No text");
        }
        Component calendar = null;
        Deque<Component> open = new ArrayDeque<>();
        boolean isCalendarReported = false;
        for (String line : unfold(text)) {
            if (sIsCancelled) {
                return calendar;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            Property property = parseLine(line);
            if (calendar == null && (property == null || !BEGIN.equals(property.getName())
                    || !VCALENDAR.equalsIgnoreCase(property.getValue().trim()))) {
                throw new FormatException("Expected BEGIN:VCALENDAR");
            }
            if (property == null) {
                // A line without a value is skipped.
                continue;
            }
            String name = property.getName();
            if (BEGIN.equals(name)) {
                Component component = new Component(property.getValue().trim().toUpperCase(Locale.ROOT));
                if (calendar == null) {
                    calendar = component;
                } else if (open.isEmpty()) {
                    // Text after the calendar's END is not read.
                    break;
                } else {
                    open.peek().getComponents().add(component);
                    if (listener != null && !isCalendarReported && open.peek() == calendar
                            && component.nameEquals(VEVENT)) {
                        listener.onCalendarParsed(calendar);
                        isCalendarReported = true;
                    }
                }
                open.push(component);
            } else if (END.equals(name)) {
                if (open.isEmpty() || !open.peek().nameEquals(property.getValue().trim().toUpperCase(Locale.ROOT))) {
                    throw new FormatException("Unexpected END:" + property.getValue());
                }
                Component component = open.pop();
                if (listener != null && open.peek() == calendar && component.nameEquals(VEVENT)) {
                    listener.onEachEventParsed(component);
                }
            } else if (!open.isEmpty()) {
                open.peek().addProperty(property);
            }
        }
        if (calendar == null) {
            throw new FormatException("Expected BEGIN:VCALENDAR");
        }
        if (listener != null && !sIsCancelled) {
            if (!isCalendarReported) {
                listener.onCalendarParsed(calendar);
            }
            // A truncated text leaves its last event open; it is reported as read so far, as the
            // returned calendar holds it too.
            List<Component> children = calendar.getComponents();
            if (open.size() > 1 && children.get(children.size() - 1).nameEquals(VEVENT)) {
                listener.onEachEventParsed(children.get(children.size() - 1));
            }
            listener.onParseFinished();
        }
        return calendar;
    }

    /**
     * Splits the text into logical lines: a line starting with a space or tab continues the one
     * before (without that first character), and a quoted-printable value ending in '=' continues
     * on the next line (without the '=').
     */
    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = null;
        String content = text.startsWith("\uFEFF") ? text.substring(1) : text;
        for (String raw : content.split("\r\n|\r|\n", -1)) {
            if (current != null && isSoftLineBreak(current)) {
                current.setLength(current.length() - 1);
                current.append(raw);
            } else if (current != null && !raw.isEmpty() && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
                current.append(raw, 1, raw.length());
            } else {
                if (current != null) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(raw);
            }
        }
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static boolean isSoftLineBreak(StringBuilder line) {
        int length = line.length();
        if (length == 0 || line.charAt(length - 1) != '=') {
            return false;
        }
        int colon = findValueStart(line);
        return colon > 0 && line.substring(0, colon).toUpperCase(Locale.ROOT).contains(QUOTED_PRINTABLE);
    }

    /**
     * Returns the index of the colon that starts the value, skipping colons in quoted parameter
     * values, or -1.
     */
    private static int findValueStart(CharSequence line) {
        boolean isQuoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                isQuoted = !isQuoted;
            } else if (c == ':' && !isQuoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads NAME;PARAM=VALUE;...:value. Names are upper-cased, as they are case-insensitive. A bare
     * QUOTED-PRINTABLE or BASE64 parameter (vCalendar 1.0) is read as ENCODING. Returns null for
     * a line without a value.
     */
    private static Property parseLine(String line) {
        int colon = findValueStart(line);
        if (colon <= 0) {
            return null;
        }
        String[] parts = splitParameters(line.substring(0, colon));
        Property property = new Property(parts[0].trim().toUpperCase(Locale.ROOT), line.substring(colon + 1));
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.isEmpty()) {
                continue;
            }
            Parameter parameter = new Parameter();
            int equals = part.indexOf('=');
            if (equals < 0) {
                String bare = part.toUpperCase(Locale.ROOT);
                parameter.name = (QUOTED_PRINTABLE.equals(bare) || BASE64.equals(bare)) ? ENCODING : bare;
                parameter.value = bare;
            } else {
                parameter.name = part.substring(0, equals).trim().toUpperCase(Locale.ROOT);
                String value = part.substring(equals + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                parameter.value = value;
            }
            property.addParameter(parameter);
        }
        return property;
    }

    /**
     * Splits the name and parameters at the semicolons that are not inside quotes.
     */
    private static String[] splitParameters(String head) {
        List<String> parts = new ArrayList<>();
        boolean isQuoted = false;
        int start = 0;
        for (int i = 0; i < head.length(); i++) {
            char c = head.charAt(i);
            if (c == '"') {
                isQuoted = !isQuoted;
            } else if (c == ';' && !isQuoted) {
                parts.add(head.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(head.substring(start));
        return parts.toArray(new String[0]);
    }
}
