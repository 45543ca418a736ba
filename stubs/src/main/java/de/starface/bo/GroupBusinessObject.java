/* Stand-in of the PBX host (stubs/): an account's login state in its groups. */
package de.starface.bo;

import de.starface.core.component.StarfaceComponentProvider;
import de.starface.integration.uci.java.v30.types.GroupSetting;
import de.vertico.starface.persistence.connector.GroupHandler;

import java.util.List;
import java.util.stream.Collectors;

public class GroupBusinessObject {

    private final GroupHandler groupHandler = StarfaceComponentProvider.getInstance().fetch(GroupHandler.class);

    /** One setting for each group the account is a member of. */
    public List<GroupSetting> getGroupSettings(int account) {
        return groupHandler.getGroupsWhereAccountIsMember(account).stream()
                .map(group -> new GroupSetting(String.valueOf(group), groupHandler.getGroupLoginStateFor(account, group)))
                .collect(Collectors.toList());
    }

    /** Stores loggedOn as the membership's available value. */
    public void setGroupSetting(int account, GroupSetting setting) {
        groupHandler.setAvailable(account, Integer.parseInt(setting.getId()), setting.isLoggedOn());
    }
}
