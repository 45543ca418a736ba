/* Stand-in of the PBX host (stubs/): accounts and their persons, on the database. */
package de.vertico.starface.persistence.connector;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.persistence.databean.core.Person;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class PersonAndAccountHandler {

    private final JdbcTemplate jdbc = new JdbcTemplate(StarfaceComponentProvider.getInstance().fetch(StarfaceDataSource.class));

    /** The account id of the login, -1 when there is none. */
    public int getAccountId4Login(String login) {
        List<Integer> ids = jdbc.queryForList("SELECT id FROM account WHERE login = ? ORDER BY id", Integer.class, login);
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    /** The login of the account, null when there is none. */
    public String getLoginIdByAccountId(int accountId) {
        return first(jdbc.queryForList("SELECT login FROM account WHERE id = ?", String.class, accountId));
    }

    public String getNameForAccountIdOrDefault(int accountId, String defaultName) {
        String name = first(jdbc.queryForList("SELECT comment FROM account WHERE id = ?", String.class, accountId));
        return name == null || name.isEmpty() ? defaultName : name;
    }

    /** The person of the account, null when the account is unknown. */
    public Person getPersonByAccountid(int accountId) {
        Integer personId = first(jdbc.queryForList("SELECT personid FROM account WHERE id = ?", Integer.class, accountId));
        return personId == null ? null : new Person(personId);
    }

    private static <T> T first(List<T> values) {
        return values.isEmpty() ? null : values.get(0);
    }
}
