/*
 * Runs once the review service is bound: sends the package name through a raw binder call and
 * turns the reply into a ReviewInfo on the result source, or fails the outer source on a remote
 * error.
 */
package reviewrequest;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

import review.ReviewServiceBridge;

/**
 * Asks the bound review service for the review info: transaction FIRST_CALL_TRANSACTION with the
 * package name; the reply holds the confirmation PendingIntent and an int, 1 when no card is shown.
 */
public class ReviewRequestTask implements Runnable {
    private final ReviewServiceBridge bridge;
    private final TaskCompletionSource<?> source;
    private final TaskCompletionSource<ReviewInfo> result;

    public ReviewRequestTask(ReviewServiceBridge bridge, TaskCompletionSource<?> source, TaskCompletionSource<ReviewInfo> result) {
        this.bridge = bridge;
        this.source = source;
        this.result = result;
    }

    @Override
    public void run() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(bridge.packageName);
            // A synchronous call with flags 0, so the reply is filled when transact returns; the
            // connection and its binder must be set before this runs.
            bridge.connection.service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Reply fields are read in the order they were written: the PendingIntent first, then
            // the int.
            PendingIntent confirmation = PendingIntent.readPendingIntentOrNullFromParcel(reply);
            result.setResult(new ReviewInfo(confirmation, reply.readInt() == 1));
        } catch (RemoteException e) {
            ReviewServiceBridge.logger.error("error requesting in-app review for %s: %s", bridge.packageName, e);
            source.setException(new ReviewRequestException(-100, 1));
        } finally {
            // Parcels come from a pool and are returned to it on every path.
            data.recycle();
            reply.recycle();
        }
    }
}
