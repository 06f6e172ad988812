package reviewtask;

/** Completes its task with a result or an exception. */
public class ReviewTaskSource<T> {
    public final ReviewTask<T> task = new ReviewTask<>();

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
