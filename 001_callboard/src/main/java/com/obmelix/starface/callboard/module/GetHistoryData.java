/*
 * Loads the call records of one queue account for a time window and returns them as a list of
 * maps, one per call, ordered by start time. The single execute method fetches the platform data
 * source, binds the account and the two time bounds to CDR_QUERY, and copies eight columns of each
 * row into a fresh map. The connection, statement and result set are all closed by nested
 * try-with-resources blocks, even when the query throws.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Function
public class GetHistoryData implements IBaseExecutable {

    /**
     * Selects each non-deleted summary record of the queue account whose start time lies in [from,
     * to). For an answered call, duration and wait come from a different, answered, incoming
     * record of the same call: the record of the account in callresultcausedby when that is
     * positive, otherwise the one with the same called number and serviceid 13. Duration is
     * (result time - link time) / 1000; wait is link time minus the earlier of ringing and start
     * time, / 1000. For example, ringing at 10000 and link at 25000 give a wait of 15. An answered
     * call with a null callresultcausedby gets NULL for both, because the inner CASEs have no
     * ELSE. An unanswered call gets duration 0 and a wait that runs up to its own result time.
     * agentLoginId falls back to '0' when no account matches callresultcausedby.
     */
    private static final String CDR_QUERY =
            "SELECT cdr.callid, " +
            "       cdr.starttime AS callTime, " +
            "       cdr.callernumber, " +
            "       cdr.callbacknumberextern AS external, " +
            "       cdr.answered, " +
            "       CASE WHEN cdr.answered THEN " +
            "           CASE WHEN cdr.callresultcausedby IS NOT NULL THEN " +
            "               CASE WHEN cdr.callresultcausedby > 0 THEN ( " +
            "                   SELECT ((MIN(cdrs.callresulttime) - MIN(cdrs.linktime)) / 1000) " +
            "                   FROM cdrsummary AS cdrs " +
            "                   WHERE cdr.callid = cdrs.callid " +
            "                       AND cdr.cdraccountid = cdrs.calledaccountid " +
            "                       AND cdr.id != cdrs.id " +
            "                       AND cdrs.answered " +
            "                       AND cdrs.incoming " +
            "                       AND cdr.callresultcausedby = cdrs.cdraccountid) " +
            "               ELSE ( " +
            "                   SELECT ((MIN(cdrs.callresulttime) - MIN(cdrs.linktime)) / 1000) " +
            "                   FROM cdrsummary AS cdrs " +
            "                   WHERE cdr.callid = cdrs.callid " +
            "                       AND cdr.cdraccountid = cdrs.calledaccountid " +
            "                       AND cdr.id != cdrs.id " +
            "                       AND cdrs.answered " +
            "                       AND cdrs.incoming " +
            "                       AND cdr.callednumber = cdrs.callednumber " +
            "                       AND cdrs.serviceid = 13) " +
            "               END " +
            "           END " +
            "       ELSE (SELECT 0) END AS callDurationSeconds, " +
            "       CASE WHEN cdr.answered THEN " +
            "           CASE WHEN cdr.callresultcausedby IS NOT NULL THEN " +
            "               CASE WHEN cdr.callresultcausedby > 0 THEN ( " +
            "                   SELECT ((MIN(cdrs.linktime) - " +
            "                       CASE WHEN cdr.ringingtime IS NOT NULL AND cdr.ringingtime < cdr.starttime THEN cdr.ringingtime " +
            "                       ELSE cdr.starttime END) / 1000) " +
            "                   FROM cdrsummary AS cdrs " +
            "                   WHERE cdr.callid = cdrs.callid " +
            "                       AND cdr.cdraccountid = cdrs.calledaccountid " +
            "                       AND cdr.id != cdrs.id " +
            "                       AND cdrs.answered " +
            "                       AND cdrs.incoming " +
            "                       AND cdr.callresultcausedby = cdrs.cdraccountid) " +
            "               ELSE (SELECT ((MIN(cdrs.linktime) - " +
            "                         CASE WHEN cdr.ringingtime IS NOT NULL AND cdr.ringingtime < cdr.starttime THEN cdr.ringingtime " +
            "                         ELSE cdr.starttime END) / 1000) " +
            "                    FROM cdrsummary AS cdrs " +
            "                    WHERE cdr.callid = cdrs.callid " +
            "                        AND cdr.cdraccountid = cdrs.calledaccountid " +
            "                        AND cdr.id != cdrs.id " +
            "                        AND cdrs.answered " +
            "                        AND cdrs.incoming " +
            "                        AND cdr.callednumber = cdrs.callednumber " +
            "                        AND cdrs.serviceid = 13) " +
            "               END " +
            "           END " +
            "       ELSE ((cdr.callresulttime - " +
            "           CASE WHEN cdr.ringingtime IS NOT NULL AND cdr.ringingtime < cdr.starttime THEN cdr.ringingtime " +
            "           ELSE cdr.starttime END ) / 1000) " +
            "       END AS waitDurationSeconds, " +
            "       CASE WHEN acc.login IS NOT NULL THEN acc.login ELSE '0' END AS agentLoginId " +
            "       FROM cdrsummary AS cdr " +
            "       LEFT JOIN account AS acc ON cdr.callresultcausedby = acc.id " +
            "       WHERE NOT cdr.deleted " +
            "           AND cdr.cdraccountid = ? " +
            "           AND cdr.starttime >= ? " +
            "           AND cdr.starttime < ? " +
            "       ORDER BY starttime ASC;";

    /**
     * Bound to the first placeholder with setInt, so a null value fails with a
     * NullPointerException on unboxing before the query runs.
     */
    @InputVar(label = "iQueue Account", type = VariableType.STARFACE_ACCOUNT)
    public Integer queueAccount;
    /**
     * Inclusive lower bound on starttime, compared as a raw long against the column.
     */
    @InputVar(label = "From", type = VariableType.DATE_TIME)
    public Long from;
    /**
     * Exclusive upper bound: with from 1000 and to 2000, a call starting at 1000 is included and
     * one starting at 2000 is not.
     */
    @InputVar(label = "To", type = VariableType.DATE_TIME)
    public Long to;

    /**
     * Each element maps the keys callId, callTime, callerNumber, external, answered,
     * callDurationSeconds, waitDurationSeconds and agentLoginId to one row's values.
     */
    @OutputVar(label = "History Data", type = VariableType.LIST)
    public List<Map<String, Object>> historyData;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        // Recreated on each run so rows from an earlier execution are not carried over.
        historyData = new ArrayList<Map<String, Object>>();

        StarfaceDataSource dataSource = context.provider().fetch(StarfaceDataSource.class);

        try (Connection connection = dataSource.getConnection()) {

            try (PreparedStatement statement = connection.prepareStatement(CDR_QUERY)) {

                // The setter order must follow the placeholder order in CDR_QUERY: account, then
                // lower bound, then upper bound.
                statement.setInt(1, queueAccount);
                statement.setLong(2, from);
                statement.setLong(3, to);

                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> call = new HashMap<String, Object>();
                        // JDBC column label lookup ignores case, so "callId" reads the callid
                        // column.
                        call.put("callId", rs.getString("callId"));
                        call.put("callTime", rs.getString("callTime"));
                        call.put("callerNumber", rs.getString("callerNumber"));
                        // Reads callbacknumberextern, aliased as external, as a boolean.
                        call.put("external", rs.getBoolean("external"));
                        call.put("answered", rs.getBoolean("answered"));
                        // getInt returns 0 for SQL NULL, so the NULL durations described at
                        // CDR_QUERY show up here as 0.
                        call.put("callDurationSeconds", rs.getInt("callDurationSeconds"));
                        call.put("waitDurationSeconds", rs.getInt("waitDurationSeconds"));
                        // Holds '0' rather than null when the call was not taken by a known
                        // account.
                        call.put("agentLoginId", rs.getString("agentLoginId"));
                        historyData.add(call);
                    }
                }

            }

        }

    }

}
