/*
 * Raises the owner's shared counter by one and refreshes its state; does nothing while the owner
 * is suspended.
 */
package session;

class CounterIncrementTask implements Runnable {
    final Core owner;

    CounterIncrementTask(Core owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.isSuspended()) {
            return;
        }
        owner.counter.getAndIncrement();
        owner.updateState();
    }
}
