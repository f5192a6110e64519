package lib.analytics.data;

/**
 * The outcome of one flush of kept events to local storage.
 */
public class Response {
    /**
     * Number of events written; 0 with ok true when there was nothing to write, and ok false when
     * the events stay in memory.
     */
    public final int count;
    public final boolean ok;

    public Response(int count, boolean ok) {
        this.count = count;
        this.ok = ok;
    }
}
