/*
 * Logs a user out of every group membership that is either the watched group or has a group
 * description listed in the configured callboard groups. It does this by clearing the availability
 * flag on each matching GroupUserSetting and saving it. The account ids of the groups it actually
 * logged out of, apart from the watched group, go into the groupIds output; the login function in
 * this package re-enables only groups whose ids it receives. A failure on one membership is
 * logged, and the loop goes on with the next.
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

@Function(visibility = Visibility.Private)
public class LogOffUserFromCallboardGroups implements IBaseExecutable {

    @InputVar(label = "User", type = VariableType.STARFACE_USER)
    public int user = -1;
    @InputVar(type = VariableType.STARFACE_GROUP)
    public int watchGroup = -1;
    @InputVar(label = "CallboardGroups", description = "List of Callboard Groups from module configuration")
    public List<String> callboardGroups = new ArrayList<>();

    @OutputVar(label = "GroupIds", description = "List of groupIds the user belongs to")
    public List<Integer> groupIds = new ArrayList<>();

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        // -1 is the field default, so when no user is given the function stops here with only an
        // error log and an empty groupIds.
        if (user < 0) {
            context.getLog().error("Provide an actual user!");
            return;
        }

        PersonAndAccountHandler pac = context.provider().fetch(PersonAndAccountHandler.class);
        Person person = pac.getPersonByAccountid(user);

        GroupHandler groupHandler = context.provider().fetch(GroupHandler.class);
        // Settings are looked up by the person's id, which is resolved from the account id passed
        // in as user.
        List<GroupUserSetting> groupUserSettingList = groupHandler.getGroupUserSettingListForUserId(person.getId());

        for (GroupUserSetting groupUserSetting : groupUserSettingList) {
            try {
                int groupAccountId = groupUserSetting.getGroup().getAccountId();
                String name = groupHandler.getGroupForAccount(groupAccountId).getDescription();
                // A membership matches by account id for the watched group, or by the group's
                // description text against the configured names.
                if (watchGroup == groupAccountId || callboardGroups.contains(name)) {
                    boolean loggedIn = groupUserSetting.isAvailable();
                    if (loggedIn) {
                        groupUserSetting.setAvailable(false);
                        groupHandler.saveGroupUserSetting(groupUserSetting);
                        // The watched group is logged off but left out of groupIds; groups that
                        // were already unavailable are never added either, so a list built here
                        // names only groups this run turned off.
                        if (watchGroup != groupAccountId) {
                            groupIds.add(groupUserSetting.getGroup().getAccountId());
                        }
                    }
                }
            } catch (Exception e) {
                context.getLog().error("Logging off user " + user + " from a group failed", e);
            }
        }

    }
}
