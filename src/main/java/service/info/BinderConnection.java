/*
 * Passes a service binder from the connection callback to a waiting caller through a one-slot
 * blocking queue. takeBinder blocks until onServiceConnected has put a binder in the queue.
 */
package service.info;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Connection to a remote service.
 */
final class BinderConnection implements ServiceConnection {
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
    boolean bound = false;

    public IBinder takeBinder() throws InterruptedException {
        if (bound) {
            throw new IllegalStateException();
        }
        bound = true;
        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // put blocks while the single slot is still full, and an interrupt drops the binder.
            binderQueue.put(binder);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Do nothing
    }
}
