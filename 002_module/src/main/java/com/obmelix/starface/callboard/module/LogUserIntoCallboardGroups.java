/*
 * Logs a user back into group memberships and is the counterpart of the log-off function in this
 * package. For each membership that is the watched group or has a configured callboard
 * description, it sets the availability flag and saves only when the membership is unavailable and
 * its group account id is in groupIds. An empty groupIds therefore changes nothing. A failure on
 * one membership is logged, and the remaining memberships are still processed.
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

@Function(visibility = Visibility.Private)
public class LogUserIntoCallboardGroups implements IBaseExecutable {

    @InputVar(label = "User", type = VariableType.STARFACE_USER)
    public int user = -1;
    @InputVar(type = VariableType.STARFACE_GROUP)
    public int watchGroup = -1;
    @InputVar(label = "CallboardGroups", description = "List of Callboard Groups from module configuration")
    public List<String> callboardGroups = new ArrayList<>();

    @InputVar(label = "GroupIds", description = "List of groupIds the user will be logged into")
    public List<Integer> groupIds = new ArrayList<>();

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        // Same guard as in log-off: the -1 default means no user was passed, and nothing is
        // changed.
        if (user < 0) {
            context.getLog().error("Provide an actual user!");
            return;
        }


        PersonAndAccountHandler pac = context.provider().fetch(PersonAndAccountHandler.class);
        Person person = pac.getPersonByAccountid(user);

        GroupHandler groupHandler = context.provider().fetch(GroupHandler.class);
        List<GroupUserSetting> groupUserSettingList = groupHandler.getGroupUserSettingListForUserId(person.getId());

        for (GroupUserSetting groupUserSetting : groupUserSettingList) {

            try {
                int groupAccountId = groupUserSetting.getGroup().getAccountId();
                String name = groupHandler.getGroupForAccount(groupAccountId).getDescription();
                // The watched group still passes this filter, but it stays unavailable unless its
                // id is in groupIds; for example, groupIds [7] with watched group 3 re-enables
                // only group 7.
                if (watchGroup == groupAccountId || callboardGroups.contains(name)) {
                    boolean loggedIn = groupUserSetting.isAvailable();
                    if (!loggedIn) {
                        // When groupIds comes from the log-off function, memberships that were
                        // already unavailable before log-off are not in it and so stay off here.
                        if (groupIds.contains(groupAccountId)) {
                            groupUserSetting.setAvailable(true);
                            groupHandler.saveGroupUserSetting(groupUserSetting);
                        }

                    }
                }
            } catch (Exception e) {
                context.getLog().error("Logging user " + user + " into a group failed", e);
            }
        }
    }
}
