package unnamed;

/**
 * Called when a login has finished. The callback carries no result data.
 */
public interface LoginListener {
    void onLoginFinished();
}
