/*
 * Process-wide singleton flag for a trip to the background: markEnteredBackground sets it,
 * wasInBackground reads it and resetBackground clears it. It is a plain field with no locking.
 */
package unnamed;

public class AppLifecycle {
    private static final AppLifecycle instance = new AppLifecycle();

    private boolean inBackground;

    public static AppLifecycle getInstance() {
        return instance;
    }

    public void markEnteredBackground() {
        inBackground = true;
    }

    public boolean wasInBackground() {
        return inBackground;
    }

    public void resetBackground() {
        inBackground = false;
    }
}
