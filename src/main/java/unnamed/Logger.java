package unnamed;

/** Writes the engine's messages to the console. */
public final class Logger {
    private Logger() {
    }

    public static void log(String msg) {
        System.out.println(msg);
    }

    public static void error(String msg, Throwable t) {
        System.err.println(msg);
        t.printStackTrace();
    }
}
