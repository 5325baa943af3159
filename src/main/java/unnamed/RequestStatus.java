/*
 * The ten values a booking request's status can take.
 */
package unnamed;

public enum RequestStatus {
    OPEN,
    ACCEPTED,
    DENIED,
    UNKNOWN,
    SEENBYGUIDE,
    INQUIRYSEND,
    CANCELLED,
    DECLINED,
    CREATED,
    CLOSED
}
