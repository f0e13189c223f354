package callbacks;

public interface LifecycleCallbacks {
    // The executor that lifecycle work runs on.
    Object createExecutor();
}
