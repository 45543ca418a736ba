/* Stand-in of the PBX host (stubs/): the live state of a queue, its agents and its waiting calls, from the database. */
package de.starface.bo;

import de.starface.core.component.StarfaceComponentProvider;
import de.starface.rest.events.RestQueueEvents;
import de.vertico.starface.StarfaceDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class QueueBusinessObject {

    private final JdbcTemplate jdbc = new JdbcTemplate(StarfaceComponentProvider.getInstance().fetch(StarfaceDataSource.class));

    public LiveData getLiveData(String queueName) {
        int queue = StarfaceComponentProvider.getInstance().fetch(RestQueueEvents.class).getQueueAccountIdByQueueName(queueName);
        if (queue < 0) {
            throw new IllegalArgumentException("No queue named " + queueName);
        }
        LiveData data = new LiveData();
        data.groupId = jdbc.queryForObject("SELECT login FROM account WHERE id = ?", String.class, queue);
        jdbc.query("SELECT a.login, a.comment FROM account2parent m JOIN account a ON a.id = m.accountid WHERE m.parentid = ?",
                rs -> {
                    HashMap<String, Object> agent = new HashMap<>();
                    agent.put("name", rs.getString(2));
                    data.agentsLiveData.put(rs.getString(1), agent);
                }, queue);
        // the calls to the queue that have started and not ended
        data.callersLiveData = jdbc.queryForList("SELECT callid AS \"callId\", callernumber AS \"callerNumber\","
                + " callername AS \"callerName\", starttime AS \"startTime\", answered FROM cdrdata"
                + " WHERE cdraccountid = ? AND NOT deleted AND starttime <= ? AND callresulttime IS NULL ORDER BY starttime",
                queue, System.currentTimeMillis());
        return data;
    }

    public static class LiveData {

        private String groupId;
        private final HashMap<String, Object> agentsLiveData = new HashMap<>();
        private List<Map<String, Object>> callersLiveData;

        public Map<String, Object> toXMLRPCValue() {
            Map<String, Object> value = new HashMap<>();
            value.put("groupId", groupId);
            value.put("agentsLiveData", agentsLiveData);
            value.put("callersLiveData", callersLiveData);
            return value;
        }
    }
}
