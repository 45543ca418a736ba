package com.obmelix.starface.callboard;

import com.obmelix.starface.callboard.calllist.model.Interval;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.time.LocalDateTime;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Rows of the tests' own on the PBX database, and the runtime environment that ModuleHost uses.
 */
public final class TestDb {

    public static final IRuntimeEnvironment CONTEXT = new RuntimeEnvironment();
    public static final JdbcTemplate JDBC = new JdbcTemplate(CONTEXT.provider().fetch(StarfaceDataSource.class));

    private TestDb() {
    }

    /** Epoch ms of that time on 2026-12-10, in this machine's zone as the reports read it. */
    public static long at(int hour, int minute) {
        return Interval.toMillis(LocalDateTime.of(2026, 12, 10, hour, minute));
    }

    public static void reset() {
        JDBC.execute("DELETE FROM logicalgroupagentsetting; DELETE FROM account2parent; DELETE FROM accountlogin;"
                + " DELETE FROM account; DELETE FROM cdrdata");
    }

    /** A user account whose person id is id + 1000. */
    public static void user(int id, String login, String name, String password) {
        JDBC.update("INSERT INTO account (id, login, password, accounttypeid, personid, comment, createdate)"
                + " VALUES (?, ?, ?, 1, ?, ?, '2026-01-02 03:04:05')", id, login, password, id + 1000, name);
        JDBC.update("INSERT INTO accountlogin VALUES (?, ?)", id, login);
    }

    public static void group(int id, String login, String name) {
        JDBC.update("INSERT INTO account (id, login, accounttypeid, comment) VALUES (?, ?, 2, ?)", id, login, name);
    }

    public static void member(int account, int group, boolean available) {
        int membership = JDBC.queryForObject("INSERT INTO account2parent (accountid, parentid) VALUES (?, ?) RETURNING id",
                Integer.class, account, group);
        JDBC.update("INSERT INTO logicalgroupagentsetting SELECT ?, id, ? FROM logicalgroupagentsettingtype WHERE name = 'available'",
                membership, available ? "1" : "0");
    }

    /** The member's available value, null when it is no member. */
    public static String available(int account, int group) {
        return JDBC.queryForList("SELECT s.value FROM account2parent m JOIN logicalgroupagentsetting s ON s.account2parentid = m.id"
                + " WHERE m.accountid = ? AND m.parentid = ?", String.class, account, group).stream().findFirst().orElse(null);
    }

    /** One incoming external call record with service id 13; times in ms, null when unset. */
    public static void cdr(long callid, int cdraccount, int called, boolean answered, long start, Long link, Long result, Integer causedBy) {
        JDBC.update("INSERT INTO cdrdata (callid, cdraccountid, calledaccountid, serviceid, incoming, answered, starttime, linktime,"
                        + " callresulttime, callresultcausedby, callernumber, callbacknumberextern) VALUES (?, ?, ?, 13, true, ?, ?, ?, ?, ?, ?, true)",
                callid, cdraccount, called, answered, start, link, result, causedBy, "+49" + callid);
    }
}
