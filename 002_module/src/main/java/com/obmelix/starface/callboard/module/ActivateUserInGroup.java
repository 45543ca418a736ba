/*
 * Sets one user's "available" agent setting in one group by writing straight to the database
 * through a JdbcTemplate built from the platform data source. execute first looks up the
 * account2parent row that links the user to the group. It then updates the
 * logicalgroupagentsetting row for that link and for the setting type named "available". The
 * update count decides the result: one row sets success, zero rows only logs, and more rows throw.
 * After a non-throwing outcome, the group settings are pushed through the event service.
 */
package com.obmelix.starface.callboard.module;

import de.starface.core.component.events.StarfaceEventService;
import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.helpers.CallHandlingUtils;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

@Function
public class ActivateUserInGroup implements IBaseExecutable {

    @InputVar(type = VariableType.STARFACE_USER)
    public Integer user;

    @InputVar(type = VariableType.STARFACE_GROUP)
    public Integer group;

    @InputVar(type = VariableType.BOOLEAN)
    public boolean active;

    @OutputVar(type = VariableType.BOOLEAN)
    public boolean success = false;

    /**
     * Built anew in each execute call; the private query helpers read it, so they work only after
     * execute has assigned it.
     */
    private JdbcTemplate jdbcTemplate;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        DataSource ds = context.provider().fetch(StarfaceDataSource.class);
        this.jdbcTemplate = new JdbcTemplate(ds);

        Integer account2parentId = getAccount2ParentId(this.user, this.group);
        if (account2parentId == null) {
            throw new Exception("User (" + this.user + ") is not member of group (" + this.group + ")");
        }

        // Holds the number of rows the update changed; for example, user 12 in group 5 with one
        // matching setting row gives 1 and sets success.
        int numResults = setUserActiveState(account2parentId, this.active);
        if (numResults == 1) {
            context.getLog().debug("Set user (" + this.user + ") " + (this.active ? "active" : "inactive") + " in group (" + this.group + ")");
            this.success = true;
        } else if (numResults == 0) {
            context.getLog().debug("Setting user (" + this.user + ") " + (this.active ? "active" : "inactive") + " in group (" + this.group + ") failed. 0 rows updated");
        } else {
            throw new Exception("Error! More than one row have been updated. This should never happen");
        }
        // Runs for both the one-row and the zero-row outcome, but is skipped when an exception was
        // thrown above, so a failed lookup or an over-wide update refreshes nothing.
        StarfaceEventService eventService = context.provider().fetch(StarfaceEventService.class);
        CallHandlingUtils.updateGroupSettings(eventService, this.group);
    }

    private Integer getLogicalGroupagentSettingTypeIdByName() {
        String sql = "SELECT id FROM logicalgroupagentsettingtype WHERE name = ?";
        // The type name is fixed, so this always looks up the id of the "available" type;
        // queryForObject expects exactly one matching row.
        return this.jdbcTemplate.queryForObject(sql, new String[]{"available"}, Integer.class);
    }

    private Integer getAccount2ParentId(Integer user, Integer group) {
        String sql = "SELECT id FROM account2parent WHERE accountid = ? AND parentid = ?";
        return this.jdbcTemplate.queryForObject(sql, new Integer[]{user, group}, Integer.class);
    }

    private int setUserActiveState(Integer account2parentId, boolean active) {
        String sql = "UPDATE logicalgroupagentsetting SET value = ? WHERE account2parentId = ? AND logicalgroupagentsettingtypeid = ?";

        // The flag is sent as the string "1" or "0", and the WHERE clause matches both the link id
        // and the type id, so only this membership's available setting is changed.
        String stringActive = active ? "1" : "0";
        Integer typeId = getLogicalGroupagentSettingTypeIdByName();

        return this.jdbcTemplate.update(sql, new Object[]{stringActive, account2parentId, typeId});
    }
}
