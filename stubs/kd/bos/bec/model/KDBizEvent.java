// Stand-in for the kd.bos business event centre (bec): an event with its number and id.
package kd.bos.bec.model;

public class KDBizEvent {

    private final String eventNumber;
    private final Long eventId;

    public KDBizEvent(String eventNumber, Long eventId) {
        this.eventNumber = eventNumber;
        this.eventId = eventId;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public Long getEventId() {
        return eventId;
    }
}
