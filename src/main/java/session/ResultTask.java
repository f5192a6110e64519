/*
 * Holds a Response and hands it to the owner's handleResult when the task runs.
 */
package session;

import lib.analytics.data.Response;

class ResultTask implements Runnable {
    final Core owner;
    final Response result;

    ResultTask(Core owner, Response result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.handleResult(result);
    }
}
