// Stand-in for the kd.bos business event centre (bec): an entity event whose business keys are record ids.
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {

    private final List<String> businesskeys;

    public EntityEvent(String eventNumber, Long eventId, List<String> businesskeys) {
        super(eventNumber, eventId);
        this.businesskeys = businesskeys;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
