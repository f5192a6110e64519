/*
 * Lists four session levels, from INACTIVE through APPLICATION and USER to ACTIVE_USER.
 */
package session;

public enum SessionLevel {
    INACTIVE,
    APPLICATION,
    USER,
    ACTIVE_USER
}
