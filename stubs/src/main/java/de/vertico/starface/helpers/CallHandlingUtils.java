/* Stand-in of the PBX host (stubs/): tells every member of a group of its setting in that group. */
package de.vertico.starface.helpers;

import de.starface.bo.events.NewGroupSettingsEvent;
import de.starface.core.component.StarfaceComponentProvider;
import de.starface.core.component.events.StarfaceEventService;
import de.starface.integration.uci.java.v30.types.GroupSetting;
import de.vertico.starface.persistence.connector.GroupHandler;

import java.util.Collections;

public final class CallHandlingUtils {

    private CallHandlingUtils() {
    }

    /** Publishes a NewGroupSettingsEvent for each member of the group, with the member's setting in that group. */
    public static void updateGroupSettings(StarfaceEventService service, int groupAccountId) {
        GroupHandler groupHandler = StarfaceComponentProvider.getInstance().fetch(GroupHandler.class);
        for (int member : groupHandler.getMembersOfGroup(groupAccountId)) {
            GroupSetting setting = new GroupSetting(String.valueOf(groupAccountId), groupHandler.getGroupLoginStateFor(member, groupAccountId));
            service.publish(new NewGroupSettingsEvent(member, Collections.singletonList(setting)));
        }
    }
}
