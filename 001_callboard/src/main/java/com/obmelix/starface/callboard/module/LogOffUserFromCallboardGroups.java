/*
 * Logs a user out of the watch group and of every group whose description appears in
 * callboardGroups by marking each matching group setting unavailable and saving it. The user's
 * account id is first mapped to a person, whose group settings are then walked one by one. The
 * account ids of groups that this run actually switched off, other than the watch group, are added
 * to groupIds. These ids suit the groupIds input of LogUserIntoCallboardGroups, which only logs
 * back into listed groups.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.GroupHandler;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;
import de.vertico.starface.persistence.databean.core.GroupUserSetting;
import de.vertico.starface.persistence.databean.core.Person;

import java.util.ArrayList;
import java.util.List;

@Function(
        visibility = Visibility.Private)
public class LogOffUserFromCallboardGroups implements IBaseExecutable {

    @InputVar(label = "User", type = VariableType.STARFACE_USER)
    public int user = -1;

    @InputVar(type = VariableType.STARFACE_GROUP)
    public int watchGroup = -1;

    @InputVar(label = "CallboardGroups",
            description = "List of Callboard Groups from module configuration")
    public List<String> callboardGroups = new ArrayList<>();

    /**
     * Only appended to during execute, never cleared, so ids already present in the list stay
     * there.
     */
    @OutputVar(label = "GroupIds",
            description = "List of groupIds the user belongs to")
    public List<Integer> groupIds = new ArrayList<>();

    @Override
    public void execute(IRuntimeEnvironment context) {

        if (user < 0) {
            context.getLog().error("Provide an actual user!");
            return;
        }

        GroupHandler groupHandler = context.provider().fetch(GroupHandler.class);
        PersonAndAccountHandler pac = context.provider().fetch(PersonAndAccountHandler.class);
        // Group settings are keyed by the person id, not by the account id given as input.
        Person p = pac.getPersonByAccountid(user);
        List<GroupUserSetting> groupUserSettingList = groupHandler.getGroupUserSettingListForUserId(p.getId());

        for (GroupUserSetting groupUserSetting : groupUserSettingList) {
            // Each group is handled in its own try, so a failure in one group is logged and the
            // loop goes on with the next.
            try {

                int accountId = groupUserSetting.getGroup().getAccountId();
                String name = groupHandler.getGroupForAccount(accountId).getDescription();

                // A group matches either by account id against watchGroup or by its description
                // against the configured names.
                if (watchGroup == accountId || callboardGroups.contains(name)) {
                    // Only settings that are currently available are changed, so groupIds lists
                    // just the groups this run logged the user off from.
                    if (groupUserSetting.isAvailable()) {
                        groupUserSetting.setAvailable(false);
                        groupHandler.saveGroupUserSetting(groupUserSetting);

                        // The watch group is logged off but not recorded.
                        if (watchGroup != accountId)
                            this.groupIds.add(groupUserSetting.getGroup().getAccountId());
                    }
                }
            } catch (Exception e) {
                context.getLog().error("Logging off user " + user + " from a group failed", e);
            }
        }
    }
}
