/*
 * Runs CreateEmailReport over call records of two agents and reads the mails a local GreenMail
 * SMTP server received. start() writes the records, starts the server on a free port and points
 * host.smtp.host and host.smtp.port at it. stop() ends the server and clears both properties. One
 * mail goes to each recipient, and each mail holds three parts, two of which are HTML reports, one
 * per known agent.
 */
package com.obmelix.starface.callboard.module;

import static com.obmelix.starface.callboard.TestDb.CONTEXT;
import static com.obmelix.starface.callboard.TestDb.at;
import static com.obmelix.starface.callboard.TestDb.cdr;
import static com.obmelix.starface.callboard.TestDb.group;
import static com.obmelix.starface.callboard.TestDb.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obmelix.starface.callboard.TestDb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CreateEmailReport end to end: call records of two agents, one report each, mailed through a
 * local SMTP server.
 */
class CreateEmailReportTest {

    /**
     * Port 0 lets GreenMail pick a free port, which is read back with getSmtp().getPort().
     */
    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.withPort(0));

    /** Agent 101 answers at 08:10 (60 s) and misses a call at 08:40; agent 102 answers at 10:05 (120 s). */
    private static void calls() {
        TestDb.reset();
        user(101, "1001", "Alice Agent", "x");
        user(102, "1002", "Bob Agent", "y");
        group(201, "5001", "Support");
        // Durations count from link time to result time: 08:10:15 to 08:11:15 is 60 s for 101, and
        // 10:05:08 to 10:07:08 is 120 s for 102; the missed call has no link time.
        cdr(1, 101, 201, true, at(8, 10), at(8, 10) + 15_000, at(8, 11) + 15_000, null);
        cdr(2, 101, 201, false, at(8, 40), null, at(8, 40) + 30_000, null);
        cdr(3, 102, 201, true, at(10, 5), at(10, 5) + 8_000, at(10, 7) + 8_000, null);
    }

    @BeforeEach
    void start() {
        calls();
        greenMail.start();
        System.setProperty("host.smtp.host", "127.0.0.1");
        System.setProperty("host.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
    }

    @AfterEach
    void stop() {
        greenMail.stop();
        System.clearProperty("host.smtp.host");
        System.clearProperty("host.smtp.port");
    }

    @Test
    void mailsOneReportPerAgentToEveryRecipient() throws Exception {
        CreateEmailReport report = new CreateEmailReport();
        // Agents are given as logins separated by semicolons; 9999 matches no account and yields
        // no report.
        report.agentAccountIds = "1001;9999;1002";
        report.locale = "EN";
        // Three KPIs give four cells per row: timespan, answered, unanswered and answered
        // duration.
        report.selectedKPI = "CALLS_ANSWERED_FROM_QUEUE;CALLS_UNANSWERED_FROM_QUEUE;DURATION_EXT_TO_AGENT_ANSWERED";
        report.startTime = at(8, 0);
        report.endTime = at(12, 0);
        report.interval = "HOUR";
        report.recipients = "a@example.com;b@example.com";
        report.execute(CONTEXT);

        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(2, mails.length);
        List<String> to = new ArrayList<>();
        for (MimeMessage mail : mails) {
            to.add(mail.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Automated email report", mail.getSubject());
            assertEquals("Callboard@starface", mail.getFrom()[0].toString());
            MimeMultipart parts = (MimeMultipart) mail.getContent();
            // The reports sit at parts 1 and 2 in either order, so each is found by its agent's
            // name.
            assertEquals(3, parts.getCount());
            List<String> reports = List.of(html(parts.getBodyPart(1)), html(parts.getBodyPart(2)));
            String alice = reports.stream().filter(r -> r.contains("Alice Agent")).findFirst().orElseThrow();
            assertTrue(alice.contains("<span>Support</span>"), alice);
            // The 08:00 step holds one answered and one unanswered call and 60 s; the empty 09:00
            // step shows zeros.
            assertTrue(alice.contains("<tr><td>2026-12-10 08:00:00</td><td>1</td><td>1</td><td>00:01:00</td></tr>"), alice);
            assertTrue(alice.contains("<tr><td>2026-12-10 09:00:00</td><td>0</td><td>0</td><td>00:00:00</td></tr>"), alice);
            assertTrue(alice.contains("<tr><td>2026-12-10 11:00:00</td>"), alice);
            // Splitting on the row start gives one more piece than there are step rows, so the
            // minus one counts the four hourly rows, 08:00 to 11:00.
            assertEquals(4, alice.split("<td>2026-12-10 ").length - 1, alice);
            assertTrue(alice.contains("<td><b>Total:</b></td><td><b>1</b></td><td><b>1</b></td><td><b>00:01:00</b></td>"), alice);
            String bob = reports.stream().filter(r -> r.contains("Bob Agent")).findFirst().orElseThrow();
            assertTrue(bob.contains("<tr><td>2026-12-10 10:00:00</td><td>1</td><td>0</td><td>00:02:00</td></tr>"), bob);
        }
        assertEquals(List.of("a@example.com", "b@example.com"), to.stream().sorted().toList());
        // No report_ files may remain in the resource folder once the mails are sent.
        File[] left = CONTEXT.findResourceFile("").listFiles((dir, name) -> name.startsWith("report_"));
        assertEquals(0, left.length);
    }

    private static String html(BodyPart part) throws Exception {
        // Each attachment is named by account id, interval, and the local start and end of the
        // range.
        assertTrue(part.getFileName().matches("report_10[12]_HOUR_2026-12-10 08:00-2026-12-10 12:00\\.html"), part.getFileName());
        return (String) part.getContent();
    }
}
