/*
 * Runnable that asks the owner's dispatcher to flush when it runs.
 */
package session;

class FlushTask implements Runnable {
    final Core owner;

    FlushTask(Core owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dispatcher.flush();
    }
}
