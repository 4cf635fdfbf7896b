// Stand-in for Minecraft's Util: the monotonic millisecond clock and a shared IO thread pool.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static ExecutorService ioPool() { return IO_POOL; }
}
