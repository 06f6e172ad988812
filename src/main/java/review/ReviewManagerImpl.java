/*
 * Pairs a review service bridge with a handler bound to the main looper, so anything posted
 * through that handler runs on the main thread.
 */
package review;

import android.os.Handler;
import android.os.Looper;

/** The review manager over the Play Store's review service; its handler takes the flow's results. */
public class ReviewManagerImpl implements ReviewManager {
    public final ReviewServiceBridge service;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ReviewManagerImpl(ReviewServiceBridge service) {
        this.service = service;
    }
}
