/*
 * Runs under the owner's lock, and only while in the foreground: cancels a pending delayed stop,
 * clears it and recomputes state.
 */
package session;

public class DelayedStopTask implements Runnable {
    final Core owner;

    public DelayedStopTask(Core owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner) {
            // nothing to do unless in the foreground
            if (!owner.foregroundActive) {
                return;
            }

            // A null delayedStop means nothing is pending, so state is left as is.
            if (owner.delayedStop != null) {
                owner.handler.cancel(owner.delayedStop);
                owner.delayedStop = null;
                owner.updateState();
            }
        }
    }
}
