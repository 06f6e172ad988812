/*
 * Carries its code and status only inside the message text; no fields keep them.
 */
package reviewrequest;

/** A failed review request: the error code (-1 no Play Store, -100 internal) and its status. */
public class ReviewRequestException extends Exception {
    public ReviewRequestException(int errorCode, int status) {
        super("Review error " + errorCode + " (status " + status + ")");
    }
}
