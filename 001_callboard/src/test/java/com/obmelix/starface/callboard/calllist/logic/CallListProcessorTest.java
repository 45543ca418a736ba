/*
 * Builds call-list reports from call records written to the PBX database and checks the HTML they
 * produce. Each test starts from the same four calls of agent 101 to queue group 201. report()
 * runs CallListProcessor.Builder with business hours 09:00 to 10:00 and an end of 12:00, then
 * reads the written file back and deletes it. rows() turns each three-cell table row into one
 * string. The last test feeds CallListSummarizer directly, without the database.
 */
package com.obmelix.starface.callboard.calllist.logic;

import static com.obmelix.starface.callboard.TestDb.CONTEXT;
import static com.obmelix.starface.callboard.TestDb.at;
import static com.obmelix.starface.callboard.TestDb.cdr;
import static com.obmelix.starface.callboard.TestDb.group;
import static com.obmelix.starface.callboard.TestDb.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmelix.starface.callboard.TestDb;
import com.obmelix.starface.callboard.calllist.model.CallListAggregation;
import com.obmelix.starface.callboard.calllist.model.CallListRow;
import com.obmelix.starface.callboard.calllist.model.Interval;
import com.obmelix.starface.callboard.calllist.model.KPI;
import com.obmelix.starface.callboard.calllist.model.Locale;

import de.vertico.starface.StarfaceDataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections15.map.LinkedMap;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules a call-list report rests on: pages of rows grouped by interval, groups that span two
 * pages, empty steps, business hours, and the summary rows.
 */
class CallListProcessorTest {

    /**
     * Two KPIs give every step row three cells: the timespan, the count of calls answered from the
     * queue, and the answered duration as hh:mm:ss; rows() matches exactly this shape.
     */
    private static final List<KPI> KPIS = List.of(KPI.CALLS_ANSWERED_FROM_QUEUE, KPI.DURATION_EXT_TO_AGENT_ANSWERED);

    /** Agent 101: three calls in the 08:00 hour (two answered, 60 s and 30 s), one at 10:05 (120 s). */
    @BeforeEach
    void calls() {
        // Reset comes first so rows from other test classes, which use the same tables through
        // TestDb, add no calls.
        TestDb.reset();
        user(101, "1001", "Alice Agent", "x");
        group(201, "5001", "Support");
        // Durations run from link time to result time: call 1 is 60 s, call 3 is 30 s and call 4
        // is 120 s; call 2 is unanswered and has no link time.
        cdr(1, 101, 201, true, at(8, 10), at(8, 10), at(8, 11), null);
        cdr(2, 101, 201, false, at(8, 40), null, at(8, 41), null);
        cdr(3, 101, 201, true, at(8, 50), at(8, 50), at(8, 50) + 30_000, null);
        cdr(4, 101, 201, true, at(10, 5), at(10, 5), at(10, 7), null);
    }

    /**
     * The default start of 08:00 gives four hourly steps, 08:00 to 11:00, before the fixed 12:00
     * end.
     */
    private static String report(Interval interval, Locale locale, int limit, boolean businessHours) throws Exception {
        return report(interval, locale, limit, businessHours, at(8, 0));
    }

    private static String report(Interval interval, Locale locale, int limit, boolean businessHours, long start) throws Exception {
        // The resource file only supplies a path; process() returns the file it wrote, and that
        // file is what gets read and removed.
        File file = CONTEXT.findResourceFile("processor-test.html");
        File written = new CallListProcessor.Builder()
                .withDataSource(CONTEXT.provider().fetch(StarfaceDataSource.class))
                .withLog(CONTEXT.getLog())
                .withFilename(file.getAbsolutePath())
                .withReportTitle("Report")
                .withInterval(interval)
                .withOnlyBusinessHours(businessHours)
                .withBusinessHoursStartMillis(at(9, 0))
                .withBusinessHoursEndMillis(at(10, 0))
                .withQueues("Support")
                .withStartMillis(start)
                .withEndMillis(at(12, 0))
                .withSelectedKPI(KPIS)
                .withAgentName("Alice Agent")
                .withAccountId(101)
                .withLimit(limit)
                .withLocale(locale)
                .createCallListProcessor()
                .process();
        // Deleting right after reading keeps one test's report from lingering into the next.
        String html = Files.readString(written.toPath());
        Files.delete(written.toPath());
        return html;
    }

    private static List<String> rows(String html) {
        // Summary rows wrap their cells in <b>, so [^<]* keeps this pattern from matching them;
        // only step rows and the row of three empty cells, kept as two spaces, are collected.
        Matcher row = Pattern.compile("<tr><td>([^<]*)</td><td>([^<]*)</td><td>([^<]*)</td></tr>").matcher(html);
        List<String> rows = new java.util.ArrayList<>();
        while (row.find()) {
            rows.add(row.group(1) + " " + row.group(2) + " " + row.group(3));
        }
        return rows;
    }

    @Test
    void mergesGroupsAcrossPagesAndFillsEmptySteps() throws Exception {
        // Limit 2 splits the calls into pages of two, so the three 08:00 calls span two pages yet
        // must merge into one step of 2 answered and 60 + 30 = 90 s; steps run newest first, and
        // the empty 09:00 and 11:00 hours show zeros.
        String html = report(Interval.HOUR, Locale.EN, 2, false);
        assertEquals(List.of("2026-12-10 11:00:00 0 00:00:00", "2026-12-10 10:00:00 1 00:02:00",
                "2026-12-10 09:00:00 0 00:00:00", "2026-12-10 08:00:00 2 00:01:30", "  "), rows(html));
        // Total adds 2 + 1 = 3 calls and 90 + 120 = 210 s; Min, Max and Average use the two steps
        // with calls, so Min is 1 call and 90 s, and Average is 3 / 2 = 1.5 and 210 / 2 = 105 s.
        assertTrue(html.contains("<tr><td><b>Total:</b></td><td><b>3</b></td><td><b>00:03:30</b></td></tr>"), html);
        assertTrue(html.contains("<tr><td><b>Min:</b></td><td><b>1</b></td><td><b>00:01:30</b></td></tr>"), html);
        assertTrue(html.contains("<tr><td><b>Max:</b></td><td><b>2</b></td><td><b>00:02:00</b></td></tr>"), html);
        assertTrue(html.contains("<tr><td><b>Average:</b></td><td><b>1.5</b></td><td><b>00:01:45</b></td></tr>"), html);
        // Column headers come from the KPI names in the chosen locale.
        assertTrue(html.contains("<th>Timespan</th><th>Calls answered from queue</th>"), html);
    }

    @Test
    void keepsBusinessHoursInGerman() throws Exception {
        // Business hours 09:00 to 10:00 keep both the 09:00 and the 10:00 step and drop 08:00 and
        // 11:00, so the two answered 08:00 calls vanish; limit 3000 fits all calls on one page.
        String html = report(Interval.HOUR, Locale.DE, 3000, true);
        assertEquals(List.of("2026-12-10 10:00:00 1 00:02:00", "2026-12-10 09:00:00 0 00:00:00", "  "), rows(html));
        assertTrue(html.contains("<th>Zeitraum</th><th>Anrufe beantwortet durch Queue</th>"), html);
        // German also changes the interval name and the summary labels.
        assertTrue(html.contains("Stündlich") && html.contains("<b>Durchschnitt:</b>"), html);
    }

    @Test
    void groupsByDay() throws Exception {
        // A day step folds every call into one row: 3 answered and 60 + 30 + 120 = 210 s.
        assertEquals(List.of("2026-12-10 00:00:00 3 00:03:30", "  "), rows(report(Interval.DAY, Locale.EN, 3000, false)));
    }

    @Test
    void fillsGapsOfMoreThanOneChunkInOrder() throws Exception {
        // 3456 five-minute steps lie between the 08:10 call and one twelve days before, and as many below it
        long twelveDays = 12 * 86_400_000L;
        // The extra call lies twelve days before the first, and the start lies twelve days before
        // that, so the gaps need far more empty steps than one page holds.
        cdr(5, 101, 201, true, at(8, 10) - twelveDays, at(8, 10) - twelveDays, at(8, 12) - twelveDays, null);
        List<String> rows = rows(report(Interval.MINS_5, Locale.EN, 3000, false, at(8, 0) - 2 * twelveDays));
        // 24 days of 288 five-minute steps, plus the 4 hours from 08:00 to 12:00 at 12 steps per
        // hour, give 6960 steps, and one more row holds the empty cells.
        assertEquals(24 * 288 + 4 * 12 + 1, rows.size());
        // No step may be written twice where filled stretches meet.
        assertEquals(rows.size(), new java.util.HashSet<>(rows).size());
        assertTrue(rows.contains("2026-11-28 08:10:00 1 00:02:00"));
        // Rows run newest first, so the second to last row is the earliest step, exactly at the
        // start, just above the empty row.
        assertEquals("2026-11-16 08:00:00 0 00:00:00", rows.get(rows.size() - 2));
    }

    @Test
    void summarizesPositiveStepsForMinimumAndDurationAverage() {
        // There are three steps of 0, 4 and 8 calls; each call lasts as many seconds as its step
        // has calls, so the step durations are 0, 16 and 64 s.
        CallListSummarizer summarizer = new CallListSummarizer(KPIS);
        for (int answered : new int[] {0, 4, 8}) {
            CallListRow row = new CallListRow();
            row.setIncoming(true);
            row.setAnswered(true);
            row.setServiceid(13);
            row.setCallbacknumberextern(true);
            row.setCalldurationseconds(answered);
            List<CallListRow> rows = Collections.nCopies(answered, row);
            LinkedMap<LocalDateTime, CallListAggregation> step = new LinkedMap<>();
            step.put(LocalDateTime.of(2026, 12, 10, answered, 0), new CallListAggregation(KPIS, null, rows));
            summarizer.addValues(step);
        }
        // Total is 0 + 4 + 8 = 12 and the lowest is 4 because the empty step is skipped; the call
        // average 4.0 is 12 over all three steps, while the duration average 40.0 is 80 s over the
        // two steps with calls.
        assertEquals(12, summarizer.getTotal(KPI.CALLS_ANSWERED_FROM_QUEUE));
        assertEquals(4, summarizer.getLowest(KPI.CALLS_ANSWERED_FROM_QUEUE));
        assertEquals(8, summarizer.getHighest(KPI.CALLS_ANSWERED_FROM_QUEUE));
        assertEquals(4.0, summarizer.getAverage(KPI.CALLS_ANSWERED_FROM_QUEUE));
        assertEquals(40.0, summarizer.getAverage(KPI.DURATION_EXT_TO_AGENT_ANSWERED));
    }
}
