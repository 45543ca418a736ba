/*
 * Adds a user to a group as a module function. It fetches the group handler and reads the user's
 * current memberships. It resolves the given group account id to the logical group id used for the
 * assignment change. After assigning the user, it sends a group-settings update event for the
 * group account id. result is true once every call has returned without throwing.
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

@Function
public class AddUserToGroup implements IBaseExecutable {

	@InputVar(label = "User-ID", type = VariableType.STARFACE_USER)
	public int userId;

	@InputVar(label = "Group-ID", type = VariableType.STARFACE_GROUP)
	public int groupId;

	@OutputVar(label = "result", type = VariableType.BOOLEAN)
	public boolean result;

	@Override
	public void execute(IRuntimeEnvironment context) {
		// Cleared first, so a failure partway through leaves result false.
		result = false;

		GroupHandler gh = context.provider().fetch(GroupHandler.class);

		Set<Integer> groupsOfUser = gh.getGroupsWhereAccountIsMember(userId);
		// The assignment change takes this logical id, while the membership check and the update
		// event use the group account id as given.
		int logicalGroupId = gh.getGroupIdForGroupAccountId(groupId);

		for (int group : groupsOfUser) {
			if (group == groupId) {
				result = true;
				break;
			}
		}

		// Adds exactly one group and removes none, because the removal list is empty.
		gh.changeGroupAssignmentsForAccount(userId, Collections.singletonList(logicalGroupId), Collections.emptyList());

		StarfaceEventService eventService = context.provider().fetch(StarfaceEventService.class);
		CallHandlingUtils.updateGroupSettings(eventService, groupId);

		result = true;
	}

}
