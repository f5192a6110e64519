/*
 * Lowers the owner's shared counter by one and refreshes its state, unless the owner is suspended.
 */
package session;

class CounterDecrementTask implements Runnable {
    final Core owner;

    CounterDecrementTask(Core owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.isSuspended()) {
            return;
        }
        // Skips at zero, so this task never takes the counter below zero.
        if (owner.counter.get() > 0) {
            owner.counter.getAndDecrement();
            owner.updateState();
        }
    }
}
