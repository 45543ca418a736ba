/*
 * Removes a user account from a group when the user is currently a member, sets result to true in
 * that case, and then pushes updated group settings through the platform event service. The group
 * is given by its account id, which is converted to the logical group id that the assignment
 * change expects.
 */
package com.obmelix.starface.callboard.module;

import de.starface.core.component.events.StarfaceEventService;
import de.vertico.starface.helpers.CallHandlingUtils;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.GroupHandler;

import java.util.Collections;
import java.util.Set;

@Function()
public class RemoveUserFromGroup implements IBaseExecutable {

    @InputVar(label = "User-ID", type = VariableType.STARFACE_USER)
    public int userId;

    @InputVar(label = "Group-ID", type = VariableType.STARFACE_GROUP)
    public int groupId;

    @OutputVar(label = "result", type = VariableType.BOOLEAN)
    public boolean result;


    @Override
    public void execute(IRuntimeEnvironment context) {
        this.result = false;

        //fetch handler from context
        GroupHandler gh = context.provider().fetch(GroupHandler.class);

        Set<Integer> groupsOfUser = gh.getGroupsWhereAccountIsMember(userId);
        // Looked up before the loop because changeGroupAssignmentsForAccount takes the logical
        // group id, not the group account id used for the membership check.
        Integer logicalGroupId = gh.getGroupIdForGroupAccountId(groupId);
        for(int group : groupsOfUser) {
            if(group == this.groupId) {
                // Adds no groups and removes only this one.
                gh.changeGroupAssignmentsForAccount(this.userId, Collections.emptyList(), Collections.singletonList(logicalGroupId));
                this.result = true;
                break;
            }

        }

        // Runs whether or not a removal happened, so the settings update is sent even when the
        // user was not a member.
        StarfaceEventService eventService = context.provider().fetch(StarfaceEventService.class);
        CallHandlingUtils.updateGroupSettings(eventService, groupId);

    }

}
