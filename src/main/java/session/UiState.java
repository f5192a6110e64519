/*
 * Enumerates three UI states: inactive, background with UX active, and foreground.
 */
package session;

public enum UiState {
    INACTIVE,
    BACKGROUND_UX_ACTIVE,
    FOREGROUND
}
