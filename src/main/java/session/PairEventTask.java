/*
 * Carries an event key and value and passes them to the owner's logEventValue when run.
 */
package session;

class PairEventTask implements Runnable {
    final Core owner;
    final String key;
    final String value;

    PairEventTask(Core owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        owner.logEventValue(key, value);
    }
}
