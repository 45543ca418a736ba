/*
 * Works out whether an agent is logged into a queue group and outputs the answer as an
 * AgentQueueLoginState name. Both logins are resolved to account ids through GetAccountForLogin,
 * then IsMemberOfGroup is run up to twice. The first run ignores activity; if it finds membership,
 * a second run with activeOnly set decides between ACTIVE and INACTIVE. No membership gives
 * DISABLED. If either input is blank, state stays null and only an error is logged.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import org.apache.commons.lang.StringUtils;

@Function
public class GetAgentQueueLoginState implements IBaseExecutable {

    //
    // In
    //

    @InputVar
    public String agentLoginId;

    @InputVar
    public String groupLoginId;


    //
    // Out
    //

    @OutputVar
    public String state;


    @Override
    public void execute(IRuntimeEnvironment context) {

        // isBlank also treats null and whitespace-only values as missing.
        if (StringUtils.isBlank(agentLoginId)) {
            context.getLog().error("agentLoginId not set");
            return;
        }

        if (StringUtils.isBlank(groupLoginId)) {
            context.getLog().error("groupLoginId not set");
            return;
        }

        // Logins that cannot be resolved come back as -1 or another non-positive id and are passed
        // on unchanged.
        int groupId = getAccountByLogin(context, this.groupLoginId);
        int agentId = getAccountByLogin(context, this.agentLoginId);

        if (isUserInGroup(context, agentId, groupId)) {
            // Only checked after membership is confirmed, so INACTIVE always means a member who is
            // not active.
            if (isUserActiveInGroup(context, agentId, groupId)) {
                this.state = AgentQueueLoginState.ACTIVE.name();
            } else {
                this.state = AgentQueueLoginState.INACTIVE.name();
            }
        } else {
            this.state = AgentQueueLoginState.DISABLED.name();
        }
    }

    private boolean isUserInGroup(IRuntimeEnvironment context, int agentId, int groupId) {
        IsMemberOfGroup isMemberOfGroup = new IsMemberOfGroup();
        isMemberOfGroup.activeOnly = false;
        isMemberOfGroup.userId = agentId;
        isMemberOfGroup.groupId = groupId;
        isMemberOfGroup.execute(context);
        return isMemberOfGroup.result;
    }

    private boolean isUserActiveInGroup(IRuntimeEnvironment context, int agentId, int groupId) {
        IsMemberOfGroup isMemberOfGroup = new IsMemberOfGroup();
        isMemberOfGroup.activeOnly = true;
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
}
