package backoff;

/**
 * The retry policy of a settings config: how many times a failed step is retried.
 */
public class ExponentialBackoff {
    public final int maxRetries;

    public ExponentialBackoff(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
