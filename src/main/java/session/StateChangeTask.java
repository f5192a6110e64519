/*
 * Applies a captured UI state change and session level change to the owner under its lock. For
 * each one it runs the exit, enter and after hooks before storing the new value, then sends the
 * notifications.
 */
package session;

class StateChangeTask implements Runnable {
    final Core owner;

    final UiState oldUiState;
    final UiState newUiState;
    final SessionLevel oldLevel;
    final SessionLevel newLevel;

    StateChangeTask(Core owner, UiState oldUi, UiState newUi, SessionLevel oldLevel, SessionLevel newLevel) {
        this.owner = owner;
        oldUiState = oldUi;
        newUiState = newUi;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;

    }

    @Override
    public void run() {
        synchronized (owner) {
            boolean enteredUi = false;
            boolean enteredLevel = false;

            if (oldUiState != newUiState) {
                // Exits the owner's current state, which may differ from oldUiState if another
                // change ran first.
                owner.exitUiState(owner.uiState);
                owner.enterUiState(newUiState);
                owner.afterUiStateChange();
                owner.uiState = newUiState;
                enteredUi = true;
            }

            if (oldLevel != newLevel) {
                owner.exitLevel(owner.level);
                owner.enterLevel(newLevel);
                owner.afterLevelChange();
                owner.level = newLevel;
                enteredLevel = true;
            }

            // Notifications run after both changes are applied, so each one sees the final UI
            // state and level.
            if (enteredUi) {
                owner.notifyUiState(oldUiState, owner.uiState);
            }
            if (enteredLevel) {
                owner.notifyLevel(oldLevel, owner.level);
            }
        }
    }
}
