package review;

/** Runs the in-app review flow for an app. */
public interface ReviewManager {
}
