/*
 * Logs a user back into the watch group and the configured callboard groups, but only into those
 * whose account id is listed in groupIds. The user's account id is mapped to a person, and each of
 * that person's group settings is checked. A setting is changed only if the group matches by watch
 * id or description, is currently unavailable, and appears in groupIds; it is then marked
 * available and saved. Groups not listed in groupIds stay logged off.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.persistence.connector.GroupHandler;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;
import de.vertico.starface.persistence.databean.core.GroupUserSetting;
import de.vertico.starface.persistence.databean.core.Person;

import java.util.ArrayList;
import java.util.List;

@Function(
        visibility = Visibility.Private)
public class LogUserIntoCallboardGroups implements IBaseExecutable {

    @InputVar(label = "User", type = VariableType.STARFACE_USER)
    public int user = -1;

    @InputVar(type = VariableType.STARFACE_GROUP)
    public int watchGroup = -1;

    @InputVar(label = "CallboardGroups",
            description = "List of Callboard Groups from module configuration")
    public List<String> callboardGroups = new ArrayList<>();

    /**
     * Group account ids that may be switched back on; an empty list leaves every group unchanged.
     */
    @InputVar(label = "GroupIds",
            description = "List of groupIds the user will be logged into")
    public List<Integer> groupIds = new ArrayList<>();

    @Override
    public void execute(IRuntimeEnvironment context) {

        // -1 means unset; the run logs an error and returns before any handler is fetched.
        if (user < 0) {
            context.getLog().error("Provide an actual user!");
            return;
        }

        PersonAndAccountHandler pac = context.provider().fetch(PersonAndAccountHandler.class);
        Person p = pac.getPersonByAccountid(user);

        GroupHandler groupHandler = context.provider().fetch(GroupHandler.class);
        List<GroupUserSetting> groupUserSettingList = groupHandler.getGroupUserSettingListForUserId(p.getId());

        // group user settings
        for (GroupUserSetting groupUserSetting : groupUserSettingList) {
            // Each group is handled in its own try, so one failing group is logged and the rest
            // are still processed.
            try {
                int groupAccountId = groupUserSetting.getGroup().getAccountId();
                String name = groupHandler.getGroupForAccount(groupAccountId).getDescription();

                if (watchGroup == groupAccountId || callboardGroups.contains(name)) {
                    // Both conditions are needed: with groupIds [501] and the user logged off in
                    // groups 501 and 502, only 501 is switched back on.
                    if (!groupUserSetting.isAvailable() && groupIds.contains(groupAccountId)) {
                        groupUserSetting.setAvailable(true);
                        groupHandler.saveGroupUserSetting(groupUserSetting);
                    }
                }
            } catch (Exception e) {
                context.getLog().error("Logging user " + user + " into a group failed", e);
            }
        }
    }
}
