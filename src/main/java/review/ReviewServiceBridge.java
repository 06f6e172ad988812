/*
 * Checks once whether the review service exists, then binds to it on demand and queues tasks until
 * the binder arrives. Each task's completion source decides when the binding is released, and a
 * failed bind fails that source at once.
 */
package review;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

import reviewlog.ReviewLogger;
import reviewrequest.ReviewRequestException;

/** Reaches the Play Store's in-app review service; connection is null when the device has none. */
public class ReviewServiceBridge {
    public static final ReviewLogger logger = new ReviewLogger("ReviewService");
    private static final Intent SERVICE =
            new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage("com.android.vending");

    public final String packageName;
    public final Connection connection;

    public ReviewServiceBridge(Context context) {
        packageName = context.getPackageName();
        // With no matching service the connection stays null, so callers must check it before
        // calling execute.
        connection = context.getPackageManager().queryIntentServices(SERVICE, 0).isEmpty() ? null : new Connection(context);
    }

    /** Binds the service for the tasks it runs and unbinds when each task's source completes. */
    public static class Connection implements ServiceConnection {
        private final Context context;
        private final List<Runnable> pending = new ArrayList<>();
        public IBinder service;

        Connection(Context context) {
            this.context = context;
        }

        public void execute(Runnable task, TaskCompletionSource<?> source) {
            if (service != null) {
                task.run();
                return;
            }
            // The task is queued before binding because onServiceConnected arrives later and
            // drains the queue.
            pending.add(task);
            if (!context.bindService(new Intent(SERVICE), this, Context.BIND_AUTO_CREATE)) {
                logger.error("Failed to bind to the service.");
                // Removed again so a later successful bind cannot run a task whose source has
                // already failed.
                pending.remove(task);
                source.setException(new ReviewRequestException(-1, 1));
                return;
            }
            // When this task's source completes, whether it succeeds or fails, the binder is
            // cleared and the binding ends.
            source.getTask().addOnCompleteListener(t -> {
                service = null;
                context.unbindService(this);
            });
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            // Tasks run in the order they were queued, on the thread that delivers the connection
            // callback.
            for (Runnable task : pending) {
                task.run();
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    }
}
