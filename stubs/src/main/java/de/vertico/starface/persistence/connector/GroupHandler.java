/* Stand-in of the PBX host (stubs/): groups, their members and the members' available setting, on the database. */
package de.vertico.starface.persistence.connector;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.persistence.databean.core.Group;
import de.vertico.starface.persistence.databean.core.GroupUserSetting;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

public class GroupHandler {

    private static final String AVAILABLE_TYPE = "(SELECT id FROM logicalgroupagentsettingtype WHERE name = 'available')";
    private static final String AVAILABLE = "(SELECT s.value FROM logicalgroupagentsetting s WHERE s.account2parentid = m.id"
            + " AND s.logicalgroupagentsettingtypeid = " + AVAILABLE_TYPE + " LIMIT 1) = '1'";

    private final JdbcTemplate jdbc = new JdbcTemplate(StarfaceComponentProvider.getInstance().fetch(StarfaceDataSource.class));

    /** The group account ids of the account's groups. */
    public Set<Integer> getGroupsWhereAccountIsMember(int accountId) {
        return new LinkedHashSet<>(jdbc.queryForList(
                "SELECT parentid FROM account2parent WHERE accountid = ? ORDER BY parentid", Integer.class, accountId));
    }

    /** The account ids of the group's members. */
    public List<Integer> getMembersOfGroup(int groupAccountId) {
        return jdbc.queryForList("SELECT accountid FROM account2parent WHERE parentid = ? ORDER BY accountid", Integer.class, groupAccountId);
    }

    /** The id of the group that the account stands for; here a group is known by its account's id. */
    public int getGroupIdForGroupAccountId(int groupAccountId) {
        return jdbc.queryForObject("SELECT id FROM account WHERE id = ? AND accounttypeid <> 1", Integer.class, groupAccountId);
    }

    /** Adds the account to groupIdsToAdd, logged on, and removes it from groupIdsToRemove. */
    public void changeGroupAssignmentsForAccount(int accountId, List<Integer> groupIdsToAdd, List<Integer> groupIdsToRemove) {
        for (int groupId : groupIdsToAdd) {
            if (!getGroupsWhereAccountIsMember(accountId).contains(groupId)) {
                int membership = jdbc.queryForObject("INSERT INTO account2parent (accountid, parentid) VALUES (?, ?) RETURNING id",
                        Integer.class, accountId, groupId);
                setAvailable(membership, true);
            }
        }
        for (int groupId : groupIdsToRemove) {
            jdbc.update("DELETE FROM logicalgroupagentsetting WHERE account2parentid IN"
                    + " (SELECT id FROM account2parent WHERE accountid = ? AND parentid = ?)", accountId, groupId);
            jdbc.update("DELETE FROM account2parent WHERE accountid = ? AND parentid = ?", accountId, groupId);
        }
    }

    /** True when the account is logged on to the group. */
    public boolean getGroupLoginStateFor(int accountId, int groupAccountId) {
        return jdbc.queryForObject("SELECT EXISTS (SELECT 1 FROM account2parent m WHERE m.accountid = ? AND m.parentid = ? AND "
                + AVAILABLE + ")", Boolean.class, accountId, groupAccountId);
    }

    /** The memberships of every account of the person. */
    public List<GroupUserSetting> getGroupUserSettingListForUserId(int personId) {
        return jdbc.query("SELECT m.id, g.id, g.comment, COALESCE(" + AVAILABLE + ", false) FROM account2parent m"
                        + " JOIN account a ON a.id = m.accountid JOIN account g ON g.id = m.parentid"
                        + " WHERE a.personid = ? ORDER BY m.id",
                (rs, i) -> new GroupUserSetting(rs.getInt(1), new Group(rs.getInt(2), rs.getString(3)), rs.getBoolean(4)), personId);
    }

    public Group getGroupForAccount(int groupAccountId) {
        return jdbc.queryForObject("SELECT id, comment FROM account WHERE id = ?",
                (rs, i) -> new Group(rs.getInt(1), rs.getString(2)), groupAccountId);
    }

    /** Stores the setting's available value. */
    public void saveGroupUserSetting(GroupUserSetting setting) {
        setAvailable(setting.getAccount2parentId(), setting.isAvailable());
    }

    /** Stores the available value of the account's membership in the group. */
    public void setAvailable(int accountId, int groupAccountId, boolean available) {
        for (int membership : jdbc.queryForList("SELECT id FROM account2parent WHERE accountid = ? AND parentid = ?",
                Integer.class, accountId, groupAccountId)) {
            setAvailable(membership, available);
        }
    }

    private void setAvailable(int membership, boolean available) {
        String value = available ? "1" : "0";
        if (jdbc.update("UPDATE logicalgroupagentsetting SET value = ? WHERE account2parentid = ? AND logicalgroupagentsettingtypeid = "
                + AVAILABLE_TYPE, value, membership) == 0) {
            jdbc.update("INSERT INTO logicalgroupagentsetting (account2parentid, logicalgroupagentsettingtypeid, value) SELECT ?, "
                    + AVAILABLE_TYPE + ", ?", membership, value);
        }
    }
}
