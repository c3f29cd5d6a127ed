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
        final long end = System.currentTimeMillis() + 60000;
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

    /** Holds a key for n frames, then releases it. */
    static void holdFor(int code, int n) {
        hold(code);
        frames(n);
        GameMidlet.canvas.keyReleased(code);
    }

    /** Moves the title menu's mark to entry i (0-based) with the down key and selects it. */
    static void openTitleEntry(int i) {
        while (GameCanvas2.menuIndex != i) {
            press(DOWN);
        }
        press(SELECT);
    }

    /**
     * From the title menu: a new game, through the opening scroll, the loading page and the first
     * dialog, until the stage script has finished and play runs.
     */
    static void newGame() {
        openTitleEntry(0);
        assertTrue(GameCanvas2.state == 109);
        press(SELECT);
        waitFor("loading page waits for select", () -> GameCanvas2.state == 13 && GameMidlet.canvas.waitingKey && GameCanvas2.loadPhase == 4);
        press(SELECT);
        waitFor("dialog", () -> GameCanvas2.state == 14);
        press(SELECT);
        waitFor("stage script done", () -> GameCanvas2.state == 11 && GameCanvas2.loadPhase == 5);
    }

    /** Back to the title menu from play (the pause menu's third entry), a page or a board. */
    static void toTitle() {
        while (GameCanvas2.state != 101) {
            waitFor("input unlocked", () -> !GameCanvas.inputLocked);
            switch (GameCanvas2.state) {
                case 11: press(SOFT1); break;
                case 18: press(UP); press(SELECT); break;
                case 102: press(SOFT2); break;
                default: press(SELECT); break;
            }
            pause(200);
        }
    }

    /** A private static field of GameCanvas2, read as the game holds it. */
    static Object field(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas2.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void setField(String name, Object value) {
        try {
            java.lang.reflect.Field f = GameCanvas2.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] record(int id) {
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("WOF", false);
            byte[] b = rs.getRecord(id);
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void frames(int n) {
        final int end = GameCanvas2.tick + n;
        waitFor(n + " frames", () -> GameCanvas2.tick >= end);
    }
}
