/*
 * Follows a script dialog, which holds the stage script until select, then the pause menu's three
 * entries (resume, volume, title), its wrapping mark and hideNotify. It also checks how names
 * defined by script '7' resolve in '<' fields.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogTest {
    @Test
    public void scriptDialogHoldsTheScriptUntilSelectThenThePauseMenuDoesItsThreeJobs() {
        Host.start();
        Host.openTitleEntry(0);
        Host.press(Host.SELECT);
        Host.waitFor("loading page", () -> GameCanvas2.state == 13 && GameMidlet.canvas.waitingKey && GameCanvas2.loadPhase == 4);
        Host.press(Host.SELECT);
        Host.waitFor("dialog", () -> GameCanvas2.state == 14);
        // Ten frames later the dialog still holds: the state has not changed and the walk line has
        // not run.
        Host.frames(10);
        assertEquals(14, GameCanvas2.state);
        assertEquals(4, GameCanvas2.loadPhase);
        assertFalse(GameCanvas2.walkToX);
        Host.press(Host.SELECT);
        Host.waitFor("the next line, a walk", () -> GameCanvas2.walkToX);
        assertEquals(11, GameCanvas2.state);
        Host.waitFor("stage script done", () -> GameCanvas2.loadPhase == 5);

        Host.press(Host.SOFT1);
        assertEquals(18, GameCanvas2.state);
        assertNotNull(GameMidlet.canvas.dialog);
        int tick = GameCanvas2.tick;
        Host.pause(400);
        assertEquals("tick stands still while paused", tick, GameCanvas2.tick);
        // The mark wraps, so up from entry 0 goes to the last of the three.
        Host.press(Host.UP);
        assertEquals(2, GameCanvas2.menuIndex);
        Host.press(Host.DOWN);
        assertEquals(0, GameCanvas2.menuIndex);
        Host.press(Host.SELECT);
        assertEquals("resume", 11, GameCanvas2.state);
        assertNull(GameMidlet.canvas.dialog);

        // Called as the phone would call it when the game is hidden.
        GameMidlet.canvas.hideNotify();
        assertEquals("hidden in play opens the pause menu", 18, GameCanvas2.state);
        GameMidlet.canvas.showNotify();
        assertEquals(18, GameCanvas2.state);
        // Digit 8 (code 56) moves the mark down, as DOWN does.
        Host.press(56);
        assertEquals(1, GameCanvas2.menuIndex);
        Host.press(Host.SELECT);
        assertEquals("volume", 91, GameCanvas2.state);
        // Digit 6 (code 54), held for three frames, raises the volume.
        Host.holdFor(54, 3);
        assertTrue(GameCanvas2.volume > 51);
        Host.press(Host.SOFT1);
        assertEquals("and back", 18, GameCanvas2.state);
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.waitFor("title", () -> GameCanvas2.state == 101);
    }

    @Test
    public void aNameDefinedBySevenGivesItsValueOnce() {
        Host.start();
        GameMidlet.canvas.initLists();
        // Names match without regard to case and the first definition wins, so "7HP,7" leaves 42.
        GameMidlet.canvas.runScriptLine("7Hp,42");
        GameMidlet.canvas.runScriptLine("7HP,7");
        // Field 2 of the line is the name, resolved to its value; field 3 is a plain number.
        assertEquals(42, GameMidlet.canvas.parseFieldInt("<3,hp,4", 2));
        assertEquals(4, GameMidlet.canvas.parseFieldInt("<3,hp,4", 3));
    }
}
