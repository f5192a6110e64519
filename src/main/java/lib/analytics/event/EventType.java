package lib.analytics.event;

/**
 * Kind of a logged map event: a screen shown or a screen hidden.
 */
public enum EventType {
    /**
     * Core counts up for VIEW and down for HIDDEN, and logs the lower-case name as the type.
     */
    VIEW,
    HIDDEN
}
