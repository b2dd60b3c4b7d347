package com.android.calendar.hap.vcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vCalendar 1.0 repeat rules that an imported .vcs file carries become iCalendar RRULEs.
 */
@RunWith(RobolectricTestRunner.class)
public class VcsRuleTranslatorTest {
    private static String translate(String vcsRule) throws Exception {
        VCSToICSRRuleTranslator translator = new VCSToICSRRuleTranslator();
        assertTrue(translator.parse(vcsRule));
        return translator.toString();
    }

    @Test
    public void monthlyByPositionWithCount() throws Exception {
        assertEquals("FREQ=MONTHLY;COUNT=3;INTERVAL=1;BYDAY=+1MO,-2MO;", translate("MP1 1+ 2- MO #3"));
    }

    @Test
    public void weeklyUntilAndDefaultCount() throws Exception {
        assertEquals("FREQ=WEEKLY;UNTIL=20121231T000000Z;INTERVAL=2;BYDAY=MO,WE;",
                translate("W2 MO WE 20121231T000000Z"));
        assertEquals("FREQ=DAILY;COUNT=2;INTERVAL=1;", translate("D1"));
    }

    @Test
    public void emptyRuleIsRefused() throws Exception {
        assertFalse(new VCSToICSRRuleTranslator().parse(""));
    }
}
