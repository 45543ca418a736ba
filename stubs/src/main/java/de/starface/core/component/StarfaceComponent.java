/* Stand-in of the PBX host (stubs/): a component with a life cycle, subscribed to the host's event bus while it runs. */
package de.starface.core.component;

import de.starface.core.component.events.StarfaceEventService;

import org.bushe.swing.event.annotation.AnnotationProcessor;

public abstract class StarfaceComponent {

    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    /** Starts the component when its startup condition holds, and subscribes its @EventSubscriber methods. */
    public synchronized void startup() throws Exception {
        if (running || !startupCondition()) {
            return;
        }
        try {
            startComponent();
        } catch (Throwable t) {
            throw t instanceof Exception ? (Exception) t : new Exception(t);
        }
        // the host's bus registers itself as the one that @EventSubscriber methods subscribe to
        StarfaceComponentProvider.getInstance().fetch(StarfaceEventService.class);
        AnnotationProcessor.process(this);
        running = true;
    }

    /** Unsubscribes the component and shuts it down. */
    public synchronized void shutdown() throws Exception {
        if (!running) {
            return;
        }
        AnnotationProcessor.unprocess(this);
        running = false;
        try {
            shutdownComponent();
        } catch (Throwable t) {
            throw t instanceof Exception ? (Exception) t : new Exception(t);
        }
    }

    protected abstract boolean startupCondition();

    protected abstract void startComponent() throws Throwable;

    protected abstract void shutdownComponent() throws Throwable;
}
