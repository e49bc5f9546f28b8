package unnamed;

/** Stops what runs on when the program ends: the sound and the game loop. */
public final class Shutdown {
    private Shutdown() {
    }

    public static void execute() {
        Game.sound().stop();
        Game.getInstance().stop();
    }
}
