package reviewtask;

/** Tasks that are complete from the start. */
public final class ReviewTasks {
    public static <T> ReviewTask<T> forResult(T result) {
        ReviewTaskSource<T> source = new ReviewTaskSource<>();
        source.setResult(result);
        return source.task;
    }

    public static <T> ReviewTask<T> forException(Exception exception) {
        ReviewTaskSource<T> source = new ReviewTaskSource<>();
        source.setException(exception);
        return source.task;
    }
}
