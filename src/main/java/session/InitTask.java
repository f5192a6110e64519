/*
 * Runs the owner's setup and then starts tracking, both as one queued step.
 */
package session;

class InitTask implements Runnable {
    final Core owner;

    InitTask(Core owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setup();
        owner.startTracking();
    }
}
