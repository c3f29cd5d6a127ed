package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/**
 * Starts GameMidlet in MicroEmulator's Headless host (once per JVM) and drives the canvas with
 * key codes, as the phone would: arrows -1..-4, select -5, soft keys -6 and -7, digits 48-57.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

    static GameCanvas2 start() {
        if (GameMidlet.canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.GameMidlet"});
        }
        waitFor("title menu", () -> GameCanvas2.state == 101);
        return GameMidlet.canvas;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(10);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key once the game thread has handled it. */
    static void press(int code) {
        hold(code);
        GameMidlet.canvas.keyReleased(code);
    }

    /** Presses a key and waits until the game thread has handled it, without releasing. */
    static void hold(int code) {
        waitFor("input unlocked", () -> !GameCanvas.inputLocked);
        GameMidlet.canvas.keyPressed(code);
        waitFor("key handled", () -> !GameCanvas.keyPending);
    }

    static void frames(int n) {
        final int end = GameCanvas2.tick + n;
        waitFor(n + " frames", () -> GameCanvas2.tick >= end);
    }
}
