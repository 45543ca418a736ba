/*
 * Builds JDBC prepared statements for reading call records from the cdrsummary, cdrdata and
 * account tables, binding the caller's values to the placeholders by position. Every query bounds
 * starttime to a half-open window, start inclusive and end exclusive, so adjacent windows that
 * share a boundary never return the same row twice. Each method only prepares and binds; the
 * caller executes the statement and must close it. No state is kept between calls, so one instance
 * can serve any number of queries.
 */
package com.obmelix.starface.callboard.calllist.logic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StatementFactory {

    /**
     * Lists each distinct account that has a serviceid 13 row where the given account is the
     * called side. Rows whose own and called account are equal are excluded. Placeholders in
     * order: called account, window start, window end.
     */
    private static final String SELECT_ACCOUNTS_IN_QUEUE = "SELECT DISTINCT (cdraccountid) FROM cdrsummary WHERE calledaccountid = ? AND cdraccountid != calledaccountid AND serviceid = 13 AND starttime >= ? AND starttime < ?;";

    /**
     * The reverse of the query above: for one account, the distinct called accounts it has
     * serviceid 13 rows against.
     */
    private static final String SELECT_QUEUES_FOR_ACCOUNT = "select distinct (calledaccountid) " +
            "from cdrsummary " +
            "where serviceid = 13 " +
            "      and cdraccountid != calledaccountid " +
            "      and cdraccountid = ? " +
            "      and starttime >= ? " +
            "      and starttime < ?;";

    /**
     * Wraps the query above in an IN subquery and returns the comment column of the matching
     * account rows. Each account appears once even though the outer select has no DISTINCT.
     */
    private static final String SELECT_QUEUE_NAMES_FOR_ACCOUNT = "SELECT comment " +
            "FROM account " +
            "WHERE id IN ( SELECT distinct (calledaccountid) " +
            "            FROM cdrsummary " +
            "            WHERE serviceid = 13 " +
            "                  AND cdraccountid != calledaccountid " +
            "                  AND cdraccountid = ? " +
            "                 AND starttime >= ? " +
            "                 AND starttime < ?);";

    /**
     * Has no ORDER BY, so rows come back in whatever order the database chooses, and it does not
     * filter out deleted rows.
     */
    private static final String SELECT_CDR_SUMMARY = "SELECT " +
            "    id, " +
            "    callid, " +
            "    callleguuid, " +
            "    cdraccountid, " +
            "    calleraccountid, " +
            "    callercallerid, " +
            "    callernumber, " +
            "    callername, " +
            "    calledaccountid, " +
            "    calledcallerid, " +
            "    callednumber, " +
            "    calledname, " +
            "    serviceid, " +
            "    starttime, " +
            "    ringingtime, " +
            "    linktime, " +
            "    callresulttime, " +
            "    callresult, " +
            "    callresultcausedby, " +
            "    lineid, " +
            "    linename, "+
            "    dialednumber, " +
            "    callbacknumber, " +
            "    answeredelsewhere, " +
            "    incoming, " +
            "    answered, " +
            "    hasvoicemail, " +
            "    hasmonitor, " +
            "    hasfax, " +
            "    deleted, " +
            "    privatecall, " +
            "    callbacknumberextern, " +
            "    duration " +
            "FROM cdrsummary " +
            "WHERE (serviceid = 1 OR serviceid = 3 OR serviceid = 13) " +
            "      AND cdraccountid = ? " +
            "      AND starttime >= ? " +
            "      and starttime < ?";
    /**
     * Derived columns are millisecond differences divided by 1000. For an answered row with a
     * positive callresultcausedby, calldurationseconds comes from the other answered incoming leg
     * of the same call owned by the account in callresultcausedby. Otherwise it comes from the row
     * itself, and it is 0 when the row was not answered. ringdurationseconds runs from starttime
     * to linktime when answered, or to callresulttime when not. For example, starttime 4000 and
     * linktime 10000 give 6. totransferred is true when any row of the same call ends in a blind
     * or attended transfer. Deleted rows are skipped, and results are paged newest first.
     */
    private static final String SELECT_CDR_DATA = "SELECT " +
            "  cdr.id, " +
            "  cdr.callid, " +
            "  cdr.callleguuid, " +
            "  cdr.cdraccountid, " +
            "  cdr.calleraccountid, " +
            "  cdr.callercallerid, " +
            "  cdr.calledaccountid, " +
            "  cdr.calledcallerid, " +
            "  cdr.serviceid, " +
            "  cdr.starttime, " +
            "  cdr.ringingtime, " +
            "  cdr.linktime, " +
            "  cdr.callresulttime, " +
            "  cdr.callresult, " +
            "  cdr.callresultcausedby, " +
            "  cdr.lineid, " +
            "  cdr.linename, "+
            "  cdr.callbacknumber, " +
            "  cdr.answeredelsewhere, " +
            "  cdr.incoming, " +
            "  cdr.answered, " +
            "  cdr.hasvoicemail, " +
            "  cdr.hasmonitor, " +
            "  cdr.hasfax, " +
            "  cdr.deleted, " +
            "  cdr.privatecall, " +
            "  cdr.callbacknumberextern, " +
            // seconds
            "  CASE " +
            "  WHEN cdr.answered " +
            "    THEN CASE " +
            "         WHEN cdr.callresultcausedby > 0 " +
            "           THEN " +
            "             (SELECT ((MIN(cdrs.callresulttime) - MIN(cdrs.linktime)) / 1000) " +
            "              FROM cdrdata AS cdrs " +
            "              WHERE cdr.callid = cdrs.callid " +
            "                    AND cdr.cdraccountid = cdrs.calledaccountid " +
            "                    AND cdr.id != cdrs.id " +
            "                    AND cdrs.answered " +
            "                    AND cdrs.incoming " +
            "                    AND cdr.callresultcausedby = cdrs.cdraccountid) " +
            "         ELSE " +
            "           (SELECT ((MIN(cdrs.callresulttime) - MIN(cdrs.linktime)) / 1000) " +
            "            FROM cdrdata AS cdrs " +
            "            WHERE cdr.id = cdrs.id) " +
            "         END " +
            "  ELSE " +
            "    (SELECT 0) " +
            "  END                                                                                                  AS calldurationseconds, " +
            "  CASE " +
            "  WHEN cdr.answered " +
            "    THEN " +
            "      (SELECT ((MIN(cdrs.linktime) - cdr.starttime) / 1000) " +
            "       FROM cdrdata AS cdrs " +
            "       WHERE cdr.id = cdrs.id) " +
            "  ELSE " +
            "    (SELECT ((MIN(cdrs.callresulttime) - cdr.starttime) / 1000) " +
            "     FROM cdrdata AS cdrs " +
            "     WHERE cdr.id = cdrs.id) " +
            "  END                                                                                                  AS ringdurationseconds, " +
            "  (SELECT EXISTS(SELECT 1 " +
            "                 FROM cdrdata AS cdrs " +
            "                 WHERE cdr.callid = cdrs.callid AND " +
            "                       (cdrs.callresult = 'TRANSFER_BLIND' OR cdrs.callresult = 'TRANSFER_ATTENDED'))) AS totransferred " +
            "FROM cdrdata AS cdr " +
            "  LEFT JOIN account AS al ON cdr.callresultcausedby = al.id " +
            "WHERE NOT cdr.deleted AND cdr.cdraccountid = ? AND cdr.starttime >= ? AND cdr.starttime < ? " +
            "ORDER BY starttime DESC LIMIT ? OFFSET ?;";

    /**
     * Placeholder order is queue id, window start, window end, matching SELECT_ACCOUNTS_IN_QUEUE.
     */
    public PreparedStatement selectAccountsInQueue(Connection conn, int queue, long queueStartMillis, long queueEndMillis) throws SQLException{

        PreparedStatement statement = conn.prepareStatement(SELECT_ACCOUNTS_IN_QUEUE);
        statement.setInt(1, queue);
        statement.setLong(2, queueStartMillis);
        statement.setLong(3, queueEndMillis);
        return statement;
    }

    /**
     * limit and offset page through the newest-first rows. For example, limit 100 with offset 200
     * returns rows 201 to 300 of the window. limit is bound with setLong to fill the LIMIT
     * placeholder.
     */
    public PreparedStatement selectCdrData(Connection conn, int accountId, long windowStartMillis, long windowEndMillis, int limit, long offset) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(SELECT_CDR_DATA);
        statement.setInt(1, accountId);
        statement.setLong(2, windowStartMillis);
        statement.setLong(3, windowEndMillis);
        statement.setLong(4, limit);
        statement.setLong(5, offset);
        return statement;
    }

    /**
     * Binds the account id and window in the order the inner subquery of
     * SELECT_QUEUE_NAMES_FOR_ACCOUNT expects.
     */
    public PreparedStatement selectQueueNamesForAccount(Connection conn, int accountId, long queueStartMillis, long queueEndMillis) throws SQLException{

        PreparedStatement statement = conn.prepareStatement(SELECT_QUEUE_NAMES_FOR_ACCOUNT);
        statement.setInt(1, accountId);
        statement.setLong(2, queueStartMillis);
        statement.setLong(3, queueEndMillis);
        return statement;
    }

    /**
     * Same binding order as selectQueueNamesForAccount, but returns account ids instead of
     * comments.
     */
    public PreparedStatement selectQueuesForAccount(Connection conn, int accountId, long queueStartMillis, long queueEndMillis) throws SQLException{

        PreparedStatement statement = conn.prepareStatement(SELECT_QUEUES_FOR_ACCOUNT);
        statement.setInt(1, accountId);
        statement.setLong(2, queueStartMillis);
        statement.setLong(3, queueEndMillis);
        return statement;
    }

    /**
     * Returns every matching summary row in the window in one result set, since this query has no
     * LIMIT or OFFSET.
     */
    public PreparedStatement selectCdrSummary(Connection conn, int accountId, long windowStartMillis, long windowEndMillis) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(SELECT_CDR_SUMMARY);
        statement.setInt(1, accountId);
        statement.setLong(2, windowStartMillis);
        statement.setLong(3, windowEndMillis);
        return statement;
    }
}
