/*
 * Sets an agent's login state in a queue group from a requested state name, then reports the state
 * that results. execute resolves both logins to account ids and maps the request to a membership
 * change. Each change is made by configuring another module function through its public fields and
 * running it with the same runtime context. On success the response is read back from the group;
 * on any failure it stays ERROR.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

@Function
public class UpdateAgentQueueLoginState implements IBaseExecutable {

	@InputVar(type = VariableType.STRING)
	public String agentLoginId;
	
	@InputVar(type = VariableType.STRING)
	public String groupLoginId;
	
	@InputVar(type = VariableType.STRING)
	public String requestState;
	
	@OutputVar(type = VariableType.STRING)
	public String responseState = AgentQueueLoginState.ERROR.name();

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {
		// Find user and group id
		int agentId = getAccountByLogin(context, agentLoginId);
		// A negative account id means the login was not found; returning here skips all group
		// changes and keeps the ERROR response.
		if (agentId < 0) {
			context.getLog().error("Agent does not exist");
			return;
		}
		int groupId = getAccountByLogin(context, groupLoginId);
		if (groupId < 0) {
			context.getLog().error("Group does not exist");
			return;
		}

		// Set state in group
		boolean success;
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// null, so such input ends execute with an exception instead of an ERROR response.
		switch (AgentQueueLoginState.valueOf(requestState)) {
			case ACTIVE:
				// The && short-circuits, so activation only runs once the agent is a member,
				// either already or after a successful add.
				success = addUserToGroup(context, agentId, groupId) && activateUserInGroup(context, agentId, groupId);
				break;
			case INACTIVE:
				success = addUserToGroup(context, agentId, groupId) && deactivateUserInGroup(context, agentId, groupId);
				break;
			case DISABLED:
				// DISABLED is expressed as leaving the group entirely rather than as an inactive
				// membership.
				success = removeUserFromGroup(context, agentId, groupId);
				break;
			default:
				success = false;
		}
		responseState = getResponseBySuccess(context, agentLoginId, groupLoginId, success);
	}
	
	private boolean addUserToGroup(IRuntimeEnvironment context, int agentId, int groupId) {
		// An existing membership, active or not, counts as success without adding again, so
		// repeated requests do not duplicate membership.
		if (!isUserInGroup(context, agentId, groupId)) {
			AddUserToGroup addUserToGroup = new AddUserToGroup();
			addUserToGroup.userId = agentId;
			addUserToGroup.groupId = groupId;
			addUserToGroup.execute(context);
			return addUserToGroup.result;
		}
		return true;
	}
	
	private boolean activateUserInGroup(IRuntimeEnvironment context, int agentId, int groupId) throws Exception {
		// Activation needs an existing membership; without one this reports failure instead of
		// creating it.
		if (isUserInGroup(context, agentId, groupId)) {
			ActivateUserInGroup activateUserInGroup = new ActivateUserInGroup();
			activateUserInGroup.user = agentId;
			activateUserInGroup.group = groupId;
			activateUserInGroup.active = true;
			activateUserInGroup.execute(context);
			return activateUserInGroup.success;
		}
		return false;
	}
	
	private boolean deactivateUserInGroup(IRuntimeEnvironment context, int agentId, int groupId) throws Exception {
		if (isUserInGroup(context, agentId, groupId)) {
			ActivateUserInGroup activateUserInGroup = new ActivateUserInGroup();
			activateUserInGroup.user = agentId;
			activateUserInGroup.group = groupId;
			activateUserInGroup.active = false;
			activateUserInGroup.execute(context);
			return activateUserInGroup.success;
		}
		return false;
	}
	
	private boolean removeUserFromGroup(IRuntimeEnvironment context, int agentId, int groupId) {
		if (isUserInGroup(context, agentId, groupId)) {
			RemoveUserFromGroup removeUserFromGroup = new RemoveUserFromGroup();
			removeUserFromGroup.userId = agentId;
			removeUserFromGroup.groupId = groupId;
			removeUserFromGroup.execute(context);
			return removeUserFromGroup.result;
		}
		// Removing an agent who is not a member counts as success, so a repeated DISABLED request
		// still succeeds.
		return true;
	}
	
	private boolean isUserInGroup(IRuntimeEnvironment context, int agentId, int groupId) {
		IsMemberOfGroup isMemberOfGroup = new IsMemberOfGroup();
		// With activeOnly false, both active and inactive members count, which the add and remove
		// helpers rely on.
		isMemberOfGroup.activeOnly = false;
		isMemberOfGroup.userId = agentId;
		isMemberOfGroup.groupId = groupId;
		isMemberOfGroup.execute(context);
		return isMemberOfGroup.result;
	}
	
	private int getAccountByLogin(IRuntimeEnvironment context, String login) {
		GetAccountForLogin getAccountForLogin = new GetAccountForLogin();
		getAccountForLogin.accountIdentifier = login;
		getAccountForLogin.execute(context);
		return getAccountForLogin.accountId;
	}
	
	private String getAgentQueueLoginState(IRuntimeEnvironment context, String agentLoginId, String groupLoginId) throws Exception {
		GetAgentQueueLoginState getAgentQueueLoginState = new GetAgentQueueLoginState();
		getAgentQueueLoginState.agentLoginId = agentLoginId;
		getAgentQueueLoginState.groupLoginId = groupLoginId;
		getAgentQueueLoginState.execute(context);
		return getAgentQueueLoginState.state;
	}
	
	private String getResponseBySuccess(IRuntimeEnvironment context, String agentLoginId, String groupLoginId, Boolean success) throws Exception {
		// A successful change reports the state read back from the group, not the requested one.
		return success ? getAgentQueueLoginState(context, agentLoginId, groupLoginId) : AgentQueueLoginState.ERROR.name();
	}

}
