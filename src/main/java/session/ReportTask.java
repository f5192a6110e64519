/*
 * Defers a report string to the owner's handleReport until the task runs.
 */
package session;

class ReportTask implements Runnable {
    final Core owner;
    final String value;

    ReportTask(Core owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        owner.handleReport(value);
    }
}
