/*
 * Starts the host directly, without Host.start, so splash state 100 can be seen before title menu
 * 101.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootTest {
    @Test
    public void splashGivesWayToTitleMenu() {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.GameMidlet"});
        Host.waitFor("splash", () -> GameCanvas2.state == 100);
        Host.start();
        assertEquals(101, GameCanvas2.state);
    }
}
