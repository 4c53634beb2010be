package url.smsautoforwarding.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one job after another.
 */
public class BackgroundExecutor {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
