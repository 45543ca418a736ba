/* Stand-in of the PBX host (stubs/): the host's event bus, delivering on the publishing thread. */
package de.starface.core.component.events;

import org.bushe.swing.event.EventServiceExistsException;
import org.bushe.swing.event.EventServiceLocator;
import org.bushe.swing.event.ThreadSafeEventService;

public class StarfaceEventService extends ThreadSafeEventService {

    /** Becomes the bus that @EventSubscriber methods are subscribed to. */
    public StarfaceEventService() throws EventServiceExistsException {
        EventServiceLocator.setEventService(EventServiceLocator.SERVICE_NAME_EVENT_BUS, this);
    }
}
