/**
 * Frame clock of the game loop: each tick records the milliseconds since the previous one.
 */
public final class GameTimer {
    public long elapsed = 0;
    private long last = System.currentTimeMillis();

    public final void tick() {
        long now = System.currentTimeMillis();
        // The first tick counts from when this timer was constructed.
        elapsed = now - last;
        last = now;
    }
}
