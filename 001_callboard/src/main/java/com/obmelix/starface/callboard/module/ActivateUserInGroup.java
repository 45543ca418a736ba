/*
 * Sets a user's logged-on flag in one group as a module function. It fetches the group business
 * object, finds the user's setting whose id equals the group number, changes the flag and stores
 * the setting back. It then pushes a group-settings update through the event service. The runtime
 * fills the inputs before execute runs, and success becomes true only when every step finishes
 * without throwing.
 */
package com.obmelix.starface.callboard.module;

import de.starface.bo.GroupBusinessObject;
import de.starface.core.component.events.StarfaceEventService;
import de.starface.integration.uci.java.v30.types.GroupSetting;
import de.vertico.starface.helpers.CallHandlingUtils;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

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

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {
		GroupBusinessObject groupBusinessObject = context.provider().fetch(GroupBusinessObject.class);

		// Setting ids are strings, so the group number is compared as text. If no setting matches,
		// a RuntimeException aborts the call before anything is changed, and success stays false.
		GroupSetting groupSetting =
				groupBusinessObject.getGroupSettings(user).stream()
						.filter(setting -> setting.getId().equals(String.valueOf(group)))
						.findFirst()
						.orElseThrow(() -> new RuntimeException("No such group setting was found"));

		groupSetting.setLoggedOn(active);

		groupBusinessObject.setGroupSetting(user, groupSetting);

		StarfaceEventService eventService = context.provider().fetch(StarfaceEventService.class);
		// Notified only after the setting has been saved, so the event follows the stored change.
		CallHandlingUtils.updateGroupSettings(eventService, group);

		success = true;
	}

}
