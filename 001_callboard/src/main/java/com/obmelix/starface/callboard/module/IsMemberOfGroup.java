/*
 * Sets result to true when the user account belongs to the group and, if activeOnly is set, is
 * also logged into it. Membership is checked against the user's group set from GroupHandler, and
 * the login state is queried only for the matching group.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.GroupHandler;

import java.util.Set;

@Function()
public class IsMemberOfGroup implements IBaseExecutable {

    @InputVar(label = "User-ID", type = VariableType.STARFACE_USER)
    public int userId;

    @InputVar(label = "Group-ID", type = VariableType.STARFACE_GROUP)
    public int groupId;

    @InputVar(label = "Active only", type = VariableType.BOOLEAN)
    public boolean activeOnly = false;

    @OutputVar(label = "result", type = VariableType.BOOLEAN)
    public boolean result;


    @Override
    public void execute(IRuntimeEnvironment context) {
        // Reset on each run, so a missing membership or an inactive login leaves false.
        this.result = false;

        //fetch handler from context
        GroupHandler gh = context.provider().fetch(GroupHandler.class);

        Set<Integer> groupsOfUser = gh.getGroupsWhereAccountIsMember(userId);
        // Stops at the first match; the login state is fetched at most once, and only for the
        // requested group.
        for(int group : groupsOfUser) {
            if(group == this.groupId) {
                if(this.activeOnly) {
                    boolean active = gh.getGroupLoginStateFor(this.userId, this.groupId);
                    if(active)
                        this.result = true;
                } else {
                    this.result = true;
                }
                break;
            }

        }

    }

}
