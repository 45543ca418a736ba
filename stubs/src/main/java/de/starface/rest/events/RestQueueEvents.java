/* Stand-in of the PBX host (stubs/): finds queues by name, on the database. */
package de.starface.rest.events;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.StarfaceDataSource;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class RestQueueEvents {

    private final JdbcTemplate jdbc = new JdbcTemplate(StarfaceComponentProvider.getInstance().fetch(StarfaceDataSource.class));

    /** The id of the group account with that name, -1 when there is none. */
    public int getQueueAccountIdByQueueName(String name) {
        List<Integer> ids = jdbc.queryForList("SELECT id FROM account WHERE comment = ? AND accounttypeid <> 1 ORDER BY id", Integer.class, name);
        return ids.isEmpty() ? -1 : ids.get(0);
    }
}
