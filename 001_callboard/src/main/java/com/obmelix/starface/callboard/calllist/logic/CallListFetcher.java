/*
 * Reads call detail rows for one account and time range page by page through StatementFactory and
 * passes each page to a consumer as CallListRow objects. fetch advances an offset by limit after
 * each page and stops once a page comes back empty. That empty page is still handed to the
 * consumer. If it is grouped by CallListGrouper, the resulting empty map makes
 * CallListAggregator.aggregate emit its held group. Each page uses its own connection, statement
 * and result set, and all of them are closed before the page is delivered.
 */
package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.CallListRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.sql.DataSource;

/**
 * The callback Consumer accepting fetched batches of call data is invoked on the thread calling fetch
 */
public class CallListFetcher {
    private final StatementFactory statementFactory = new StatementFactory();
    private final DataSource dataSource;
    /**
     * These query settings are fixed at construction; every page reuses them and only the offset
     * changes.
     */
    private final int accountId;
    private final long startMillis;
    private final long endMillis;
    private final int limit;

    public CallListFetcher(DataSource dataSource, int accountId, long startMillis, long endMillis, int limit) {
        this.dataSource = dataSource;
        this.accountId = accountId;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.limit = limit;
    }

    /**
     * Example with limit 500: the queries use offsets 0, 500 and 1000. If the third page is empty,
     * the consumer gets three lists and the last one is empty. An SQLException from any page stops
     * the loop and propagates to the caller.
     */
    public void fetch(Consumer<List<CallListRow>> consumer) throws SQLException {
        int offset = 0;
        List<CallListRow> callListRows;
        do {
            callListRows = fetchCallListRows(accountId, startMillis, endMillis, limit, offset);
            consumer.accept(callListRows);
            offset += limit;
        } while (!callListRows.isEmpty());
    }

    private List<CallListRow> fetchCallListRows(final int accountId, final long startMillis, final long endMillis,
                                                final int limit, final int offset) throws SQLException {
        // Resources close in reverse order after mapResultSet has copied every row, so the
        // returned list holds no open JDBC objects.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = statementFactory.selectCdrData(connection, accountId, startMillis, endMillis, limit, offset);
             final ResultSet rs = statement.executeQuery()) {
            return mapResultSet(rs);
        }
    }

    private List<CallListRow> mapResultSet(ResultSet resultSet) throws SQLException {
        final List<CallListRow> callListRows = new ArrayList<>();
        // JDBC getters return 0 or false for SQL NULL in numeric and boolean columns and null for
        // strings, so those defaults reach the row unchanged.
        while (resultSet.next()) {
            CallListRow row = new CallListRow();
            row.setId(resultSet.getLong("id"));
            row.setCallid(resultSet.getLong("callid"));
            row.setCallleguuid(resultSet.getString("callleguuid"));
            row.setCdraccountid(resultSet.getInt("cdraccountid"));
            row.setCalleraccountid(resultSet.getInt("calleraccountid"));
            row.setCallercallerid(resultSet.getString("callercallerid"));
            row.setCalledaccountid(resultSet.getInt("calledaccountid"));
            row.setCalledcallerid(resultSet.getString("calledcallerid"));
            row.setServiceid(resultSet.getInt("serviceid"));
            row.setStarttime(resultSet.getLong("starttime"));
            row.setRingingtime(resultSet.getLong("ringingtime"));
            row.setLinktime(resultSet.getLong("linktime"));
            row.setCallresulttime(resultSet.getLong("callresulttime"));
            row.setCallresult(resultSet.getString("callresult"));
            row.setCallresultcausedby(resultSet.getInt("callresultcausedby"));
            row.setLineid(resultSet.getInt("lineid"));
            row.setLinename(resultSet.getString("linename"));
            row.setCallbacknumber(resultSet.getString("callbacknumber"));
            row.setAnsweredelsewhere(resultSet.getString("answeredelsewhere"));
            row.setIncoming(resultSet.getBoolean("incoming"));
            row.setAnswered(resultSet.getBoolean("answered"));
            row.setHasvoicemail(resultSet.getBoolean("hasvoicemail"));
            row.setHasmonitor(resultSet.getBoolean("hasmonitor"));
            row.setHasfax(resultSet.getBoolean("hasfax"));
            row.setDeleted(resultSet.getBoolean("deleted"));
            row.setPrivatecall(resultSet.getBoolean("privatecall"));
            row.setCallbacknumberextern(resultSet.getBoolean("callbacknumberextern"));
            row.setRingdurationseconds(resultSet.getLong("ringdurationseconds"));
            row.setCalldurationseconds(resultSet.getLong("calldurationseconds"));
            // The transferred flag is read from the column named totransferred.
            row.setTransferred(resultSet.getBoolean("totransferred"));
            callListRows.add(row);
        }
        return callListRows;
    }
}
