package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Play on the shipped campaign. Each test starts a new game; where a test needs a scene, it takes
 * the stage's own actors off the map and places actors with the game's spawnActor, as a '<' line
 * would.
 */
public class PlayTest {
    GameActor p;

    @Before
    public void newGame() {
        if (GameMidlet.canvas != null) {
            Host.toTitle();
        }
        Host.start();
        Host.newGame();
        p = GameCanvas2.player;
        Host.waitFor("idle", () -> p.state == 0);
    }

    /** Every actor but the player leaves the map. */
    static void clearStage() {
        for (int i = 1; i < GameCanvas2.actorCount; i++) {
            GameActor a = GameCanvas2.actors[i];
            a.setState((byte) 0);
            a.alive = false;
            a.posX = -1000;
        }
    }

    /** An actor of the kind, level with the player, dx px to the right of it. */
    GameActor beside(int kind, int dx) {
        GameActor a = GameMidlet.canvas.spawnActor(kind, 2, 0, 0, 0);
        a.posX = p.posX + dx;
        a.posY = p.posY + p.boundH / 2 - a.boundH / 2;
        return a;
    }

    @Test
    public void walkFollowsTheKeysTheCameraAndTheWallsEdgesAndGate() {
        clearStage();
        int x = p.posX;
        int y = p.posY;
        Host.holdFor(Host.UP, 30);
        assertTrue(p.posY < y);
        assertTrue("the wall above stops the player", p.posY > 54);
        Host.holdFor(Host.DOWN, 40);
        assertTrue(p.posY > y);
        assertTrue("the map's bottom edge", p.posY + p.boundH < 128);
        Host.holdFor(Host.LEFT, 60);
        assertEquals(2, p.facing);
        assertTrue(p.posX < x && p.posX >= 0);
        assertEquals(0, GameCanvas2.cameraX);
        Host.holdFor(Host.RIGHT, 150);
        assertEquals(4, p.facing);
        assertTrue("the camera follows", GameCanvas2.cameraX < 0);
        assertEquals("the closed gate holds the camera", -(320 - GameCanvas2.screenWidth - 8), GameCanvas2.cameraX, 8);
        assertTrue("and the player at the screen edge", p.posX + GameCanvas2.cameraX + p.boundW <= GameCanvas2.screenWidth);
    }

    @Test
    public void attackChainAdvancesOnlyOnLandedHits() {
        clearStage();
        Host.press(GameCanvas.attackKey);
        assertEquals(6, p.state);
        Host.press(GameCanvas.attackKey);
        Host.waitFor("chain ends unlanded", () -> p.state == 0);
        assertEquals(0, p.nextState);

        GameActor enemy = beside(1, 14);
        long score = (Long) Host.field("score");
        Host.press(GameCanvas.attackKey);
        Host.waitFor("hit 1 lands", () -> GameCanvas2.combo1);
        Host.press(GameCanvas.attackKey);
        Host.waitFor("hit 2", () -> p.state == 7);
        Host.waitFor("hit 2 lands", () -> GameCanvas2.combo2);
        Host.press(GameCanvas.attackKey);
        Host.waitFor("hit 3", () -> p.state == 8);
        Host.waitFor("hit 3 knocks down", () -> enemy.state == 3);
        assertEquals("10 + 10 + 15", 80 - 35, enemy.hp);
        assertEquals(score + 20 + 20 + 20 + 50, (long) (Long) Host.field("score"));
    }
}
