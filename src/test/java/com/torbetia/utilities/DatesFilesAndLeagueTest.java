/*
 * Checks DateUtils formatting, DateManager, FileUtils, WildFilter, LogFile, Sleeper and League.
 * The checks that depend on the default time zone run with UTC set. The previous zone is restored
 * in finally, so later tests keep the machine's zone even if an assertion fails.
 */
package com.torbetia.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatesFilesAndLeagueTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void datesFormatAndPad()
    {
        TimeZone previous = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try
        {
            long lnMillis = new GregorianCalendar(2024, Calendar.MARCH, 7, 21, 5).getTimeInMillis();
            // (true, true, false) gives the day first with the time; (false, false, true) gives
            // the month name first and no time.
            assertEquals("07/03/2024 21:05", DateUtils.getDateString(lnMillis, "/", true, true, false));
            assertEquals("Mar-07-2024", DateUtils.getDateString(lnMillis, "-", false, false, true));
            assertEquals("2024-03-07", DateUtils.formatEpochSeconds(String.valueOf(lnMillis / 1000), "yyyy-MM-dd"));
            // Adding 999 ms does not change the result, so the milliseconds are dropped rather
            // than rounded.
            assertEquals(String.valueOf(lnMillis / 1000), DateUtils.toEpochSeconds(new Date(lnMillis + 999)));
        }
        finally
        {
            TimeZone.setDefault(previous);
        }
        Calendar calendar = new GregorianCalendar(2024, Calendar.MARCH, 7);
        // The manager reads the Calendar passed in, so the calendar.set calls below change what it
        // reports.
        DateManager dates = new DateManager(calendar);
        assertEquals("07", dates.getDay(2));
        // The argument is a minimum width padded with zeros. Months count from 1, and a year
        // longer than the width is not cut.
        assertEquals("003", dates.getMonth(3));
        assertEquals("2024", dates.getYear(2));
        assertEquals(3, dates.getMonth());
        calendar.set(2025, Calendar.JANUARY, 20);
        assertEquals("01", dates.getMonth(2));
        assertEquals(2025, dates.getYear());
        calendar.set(2026, Calendar.FEBRUARY, 20);
        assertEquals(2, dates.getMonth());
    }

    @Test
    public void filesCopyRenameAndLog() throws Exception
    {
        File dir = folder.newFolder("src");
        String sFile = new File(dir, "a.txt").getPath();
        assertTrue(FileUtils.writeStringToFile("h\u00e9llo", sFile, "UTF-8", true));
        assertEquals("h\u00e9llo", FileUtils.readFileToString(sFile, "UTF-8"));
        // When the name is taken, a digit goes before the extension: a.txt gives a0.txt.
        assertEquals(new File(dir, "a0.txt").getPath(), FileUtils.ensureUniqueName(sFile));
        File dotted = folder.newFolder("v1.2");
        assertTrue(new File(dotted, "notes").createNewFile());
        // A dot in the folder name is not taken for an extension, so notes gives notes0.
        assertEquals(new File(dotted, "notes0").getPath(), FileUtils.ensureUniqueName(new File(dotted, "notes").getPath()));
        File copy = new File(folder.getRoot(), "copy");
        FileUtils.copyWithRecurse(dir, copy);
        // copyWithRecurse copies the folder itself, so the file lands under copy/src.
        assertEquals("h\u00e9llo", FileUtils.readFileToString(new File(copy, "src/a.txt").getPath(), "UTF-8"));
        FileUtils.removeWithRecurse(copy);
        assertFalse(copy.exists());
        assertEquals("x/y/z", FileUtils.correctSeparators("x\\y/z"));
        // The second WildFilter argument turns on case matching: *.TXT finds a.txt only when it is
        // false.
        assertEquals(1, new File(dir.getPath()).list(new WildFilter("*.TXT", false)).length);
        assertEquals(0, new File(dir.getPath()).list(new WildFilter("*.txt", true)).length);

        String sLog = new File(folder.getRoot(), "app.log").getPath();
        LogFile log = new LogFile(sLog, 0);
        // With a date stamp of 0 the lines are written bare, which the exact text checks below
        // need.
        log.setDateStamp(0);
        log.log("first");
        log.log("second");
        log.setLogging(false);
        log.log("hidden");
        // Only the last line stays in the file while the earlier one moves to .old1. The hidden
        // line is not written once logging is off.
        assertEquals("second\r\n", FileUtils.readFileToString(sLog, "UTF-8"));
        assertEquals("first\r\n", FileUtils.readFileToString(sLog + ".old1", "UTF-8"));

        // Sleeper(200) is expected to sleep out what is left of 200 ms since start() and report
        // true. Once 250 ms have passed it returns false without sleeping. That call starts a new
        // period, so the next call sleeps again.
        Sleeper sleeper = new Sleeper(200);
        sleeper.start();
        assertTrue(sleeper.sleepIfNecessary());
        assertTrue(sleeper.getLastAmountSlept() > 0);
        Thread.sleep(250);
        assertFalse(sleeper.sleepIfNecessary());
        assertTrue(sleeper.sleepIfNecessary());
        assertFalse(new Sleeper(0).sleepIfNecessary());
    }

    @Test
    public void leagueClampsAndRanks()
    {
        League league = new League();
        league.setMaxScore(100);
        // add reports whether the maximum was reached: 30 does not reach it, while 30 + 90 = 120
        // does and is clamped to 100.
        assertFalse(league.add("bob", 30));
        assertTrue(league.add("bob", 90));
        league.add("ann", 40);
        league.add(new LeagueEntry(league, "cy", 40));
        // Subtracting from a new name clamps at 0 rather than going negative; a name never added
        // reads -1.
        league.subtract("dan", 5);
        assertEquals(100, league.getScore("bob"));
        assertEquals(0, league.getScore("dan"));
        assertEquals(-1, league.getScore("eve"));
        // The table runs from highest score to lowest: the two entries at 40 take places 1 and 2,
        // and the zero score comes last.
        Vector table = league.makeLeagueTable();
        assertEquals("bob", ((LeagueEntry) table.get(0)).getName());
        assertEquals("ann", ((LeagueEntry) table.get(1)).getName());
        assertEquals("dan", ((LeagueEntry) table.get(3)).getName());
        league.addSpareData("city", "ann", "York");
        league.addSpareData("city", "cy", "Bath");
        // Ordering by the spare-data key city is expected to put cy at index 1.
        assertEquals("cy", ((LeagueEntry) league.makeLeagueTable("city").get(1)).getName());
    }
}
