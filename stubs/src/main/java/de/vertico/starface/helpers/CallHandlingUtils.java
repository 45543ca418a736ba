/* Stand-in of the PBX host (stubs/): tells every member of a group of its group settings. */
package de.vertico.starface.helpers;

import de.starface.bo.GroupBusinessObject;
import de.starface.bo.events.NewGroupSettingsEvent;
import de.starface.core.component.StarfaceComponentProvider;
import de.starface.core.component.events.StarfaceEventService;
import de.vertico.starface.persistence.connector.GroupHandler;

public final class CallHandlingUtils {

    private CallHandlingUtils() {
    }

    /** Publishes a NewGroupSettingsEvent for each member of the group. */
    public static void updateGroupSettings(StarfaceEventService service, int groupAccountId) {
        StarfaceComponentProvider provider = StarfaceComponentProvider.getInstance();
        GroupBusinessObject groupBusinessObject = provider.fetch(GroupBusinessObject.class);
        for (int member : provider.fetch(GroupHandler.class).getMembersOfGroup(groupAccountId)) {
            service.publish(new NewGroupSettingsEvent(member, groupBusinessObject.getGroupSettings(member)));
        }
    }
}
