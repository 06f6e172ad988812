package fonts;

/** A pending font load; once cancelled, its result must not be applied. */
public class FontLoader {
    public volatile boolean cancelled;
}
