/*
 * Carries an event type and its parameter map to the owner's logEvent when run. The map is held by
 * reference, not copied.
 */
package session;

import java.util.HashMap;

import lib.analytics.event.EventType;

class MapEventTask implements Runnable {
    final Core owner;
    final EventType type;
    final HashMap params;

    MapEventTask(Core owner, EventType type, HashMap params) {
        this.owner = owner;
        this.type = type;
        this.params = params;
    }

    @Override
    public void run() {
        owner.logEvent(type, params);
    }
}
