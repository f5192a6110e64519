/*
 * Runnable that calls the owner's resumeSession when executed.
 */
package session;

class ResumeTask implements Runnable {
    final Core owner;

    ResumeTask(Core owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.resumeSession();
    }
}
