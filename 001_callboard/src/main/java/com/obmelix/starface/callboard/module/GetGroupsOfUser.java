/*
 * Lists the ids of all groups an account is a member of, using the platform GroupHandler. A null
 * or negative user skips the lookup, so the output stays an empty list, never null.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.GroupHandler;

import java.util.ArrayList;
import java.util.List;

@Function(description = "Returns a list of groups a user belongs to", name = "GetGroupsOfUser")
public class GetGroupsOfUser implements IBaseExecutable {

    @InputVar(label = "User", description = "The User to get the groups of", type = VariableType.STARFACE_USER)
    public Long user;

    /**
     * Initialized here so callers get an empty list when the lookup is skipped; execute appends to
     * it rather than replacing it.
     */
    @OutputVar(label = "GroupIds", description = "List of groupIds the user belongs to")
    public List<Integer> groupIds = new ArrayList<Integer>();

    @Override
    public void execute(IRuntimeEnvironment context) {
        // Zero is not excluded and goes on to the lookup.
        if (user == null || user < 0) {
            return;
        }

        // The Long input is narrowed to int because the handler takes an int id.
        groupIds.addAll(context.provider().fetch(GroupHandler.class).getGroupsWhereAccountIsMember(user.intValue()));
    }

}
