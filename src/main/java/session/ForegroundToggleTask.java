/*
 * Switches the owner between foreground and background. Each branch acts only when the flag
 * actually changes, so repeating a toggle does nothing.
 */
package session;

class ForegroundToggleTask implements Runnable {
    final Core owner;
    final boolean foreground;

    ForegroundToggleTask(Core owner, boolean foreground) {
        this.owner = owner;
        this.foreground = foreground;
    }

    @Override
    public void run() {
        if (foreground && !owner.foregroundActive) {
            owner.foregroundActive = true;
            // Applies the stored active level before the timers start, then begins the session
            // timer and schedules the delayed stop.
            owner.setLevel(owner.activeLevel);

            owner.startTimers();

            owner.sessionTimer().start();

            // let's start it with 3 second delay
            owner.stopScheduler().schedule(3000);

            return;
        }

        if (!foreground && owner.foregroundActive) {
            owner.foregroundActive = false;
            // Resetting to the base level means the next foreground entry applies the base level
            // unless activeLevel changes meanwhile.
            owner.activeLevel = owner.baseLevel;

            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            // restore the previous default handler
            if (handler != owner.previousHandler) {
                // Resets only when another default handler has been installed since.
                Thread.setDefaultUncaughtExceptionHandler(owner.previousHandler);
            }

            // These stop and cancel steps undo the timer starts made on entering the foreground.
            owner.sessionTimer().stop();
            owner.stopScheduler().cancel();

            // storage cleanup
            owner.storage().flush();
            // handler cleanup
            owner.handler.release();
        }
    }
}
