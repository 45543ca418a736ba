/*
 * Tests the module's group-availability functions against the database. Before each test, rows()
 * rebuilds a fixed set of accounts and memberships. Each test sets a function's public fields and
 * calls execute(CONTEXT), as ModuleHost does, then reads the stored value back with available().
 * The functions and JDBC reach the database through the same component provider, which hands out
 * one StarfaceDataSource instance, so the test reads exactly what the functions wrote.
 */
package com.obmelix.starface.callboard.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The functions of 002_module on the PBX database, through the runtime environment ModuleHost uses.
 */
class ModuleFunctionsTest {

    private static final IRuntimeEnvironment CONTEXT = new RuntimeEnvironment();
    /**
     * The data source is fetched from the provider that the functions also use, so the test and
     * the functions work on the same database.
     */
    private static final JdbcTemplate JDBC = new JdbcTemplate(CONTEXT.provider().fetch(StarfaceDataSource.class));

    /** User 101 (person 501) in Support (201, watched, logged on), Sales (202, logged on) and Other (203, logged off). */
    @BeforeEach
    void rows() {
        // Deletes settings, then memberships, logins and accounts, so that child rows go before
        // the rows they point at. The INSERT ... SELECT gives memberships 1 (Support) and 2
        // (Sales) an 'available' row with value '1'. Membership 3 (Other) gets no row.
        JDBC.execute("DELETE FROM logicalgroupagentsetting; DELETE FROM account2parent; DELETE FROM accountlogin; DELETE FROM account;"
                + " INSERT INTO account (id, login, accounttypeid, personid, comment) VALUES (101, '1001', 1, 501, 'Alice Agent'),"
                + " (201, '5001', 2, NULL, 'Support'), (202, '5002', 2, NULL, 'Sales'), (203, '5003', 2, NULL, 'Other');"
                + " INSERT INTO account2parent (id, accountid, parentid) VALUES (1, 101, 201), (2, 101, 202), (3, 101, 203);"
                + " INSERT INTO logicalgroupagentsetting SELECT m, id, v FROM logicalgroupagentsettingtype,"
                + " (VALUES (1, '1'), (2, '1')) AS s (m, v) WHERE name = 'available'");
    }

    /**
     * Gives the first value stored for the membership, or null when it has none, as for membership
     * 3. It does not filter on the setting type, which works only because rows() writes nothing
     * but 'available' rows.
     */
    private static String available(int membership) {
        return JDBC.queryForList("SELECT value FROM logicalgroupagentsetting WHERE account2parentid = ?", String.class, membership)
                .stream().findFirst().orElse(null);
    }

    /**
     * Returns the function after execute so the caller can check its outputs. Any exception from
     * execute reaches the caller unchanged.
     */
    private static ActivateUserInGroup activate(int group, boolean active) throws Exception {
        ActivateUserInGroup activate = new ActivateUserInGroup();
        activate.user = 101;
        activate.group = group;
        activate.active = active;
        activate.execute(CONTEXT);
        return activate;
    }

    @Test
    void setsAvailableDirectly() throws Exception {
        // Group 201 is membership 1, so the change shows in available(1).
        assertTrue(activate(201, false).success);
        assertEquals("0", available(1));
        assertTrue(activate(201, true).success);
        assertEquals("1", available(1));
        // Group 203 has no 'available' row, and the call is expected to report failure rather than
        // throw.
        assertFalse(activate(203, true).success);
        // Group 999 is not in the data, and the exception is expected to come straight out of
        // execute.
        assertThrows(EmptyResultDataAccessException.class, () -> activate(999, true));
    }

    @Test
    void logsOffFromCallboardGroupsAndBackIn() throws Exception {
        LogOffUserFromCallboardGroups off = new LogOffUserFromCallboardGroups();
        off.user = 101;
        off.watchGroup = 201;
        off.callboardGroups = List.of("Sales", "Other");
        off.execute(CONTEXT);
        // Of the two named groups, only Sales (202) is expected in groupIds. Other has no
        // 'available' row to switch off.
        assertEquals(List.of(202), off.groupIds);
        // The watch group goes to 0 as well as the listed groups.
        assertEquals("0", available(1));
        assertEquals("0", available(2));

        LogUserIntoCallboardGroups in = new LogUserIntoCallboardGroups();
        in.user = 101;
        in.watchGroup = 201;
        in.callboardGroups = off.callboardGroups;
        // Feeds the log-off output back in, so only the groups that were switched off are switched
        // on again.
        in.groupIds = off.groupIds;
        in.execute(CONTEXT);
        // The watch group stays at 0 after logging back in, while Sales returns to 1.
        assertEquals("0", available(1));
        assertEquals("1", available(2));
        // Other still has no row, so the log-in did not create one.
        assertNull(available(3));

        LogUserIntoCallboardGroups noUser = new LogUserIntoCallboardGroups();
        // user and watchGroup are left unset. Membership 1 is expected to keep its 0.
        noUser.groupIds = List.of(201);
        noUser.execute(CONTEXT);
        assertEquals("0", available(1));
    }
}
