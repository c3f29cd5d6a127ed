/*
 * Drives the game-over revive through operator.Billing. An unpaid charge changes nothing and a
 * paid one resumes play. Declining at a second game over files the score in the high-score table
 * and in its saved record.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BillingTest {
    /** An enemy's blow of 999 on the player, through the game's own hit test. */
    private static void lastLifeLost() {
        GameActor p = GameCanvas2.player;
        p.lives = 1;
        HitBox box = p.frameDefs[p.spriteIndex].hitBox;
        Host.waitFor("player can be hit", () -> GameCanvas2.vulnerable && p.state == 0);
        // A 2×2 blow one pixel inside the player's hit box, dealing 999 from the player's own x,
        // ends the last life.
        assertTrue(GameCanvas2.checkPlayerHit(p.posX + box.x + 1, p.posY + box.y + 1, 2, 2, 999, p.posX));
        Host.waitFor("game over", () -> GameCanvas2.state == 102);
    }

    @Test
    public void gameOverRevivesOnlyWhenPaidAndGoesOnToTheScoreBoard() {
        Host.start();
        Host.newGame();
        lastLifeLost();
        // Billing.paid is still false here, so the charge fails.
        Host.press(Host.SOFT1);
        Host.frames(3);
        assertEquals("unpaid leaves the game-over screen", 102, GameCanvas2.state);

        operator.Billing.paid = true;
        Host.press(Host.SOFT1);
        // Reset at once so that later charges fail again.
        operator.Billing.paid = false;
        assertEquals(11, GameCanvas2.state);
        GameActor p = GameCanvas2.player;
        Host.waitFor("dropped back in", () -> p.state == 0 && p.jumpHeight == 0);
        assertEquals(p.maxHp, p.hp);
        assertEquals("three lives, one of them used by the death the revive ended", 2, p.lives);

        lastLifeLost();
        Host.setField("score", 12345L);
        Host.press(Host.SOFT2);
        assertEquals(107, GameCanvas2.state);
        // 12345 lands between 15000 and 10000, at index 8.
        assertEquals(15000, GameCanvas2.highScores[7]);
        assertEquals(12345, GameCanvas2.highScores[8]);
        assertEquals(10000, GameCanvas2.highScores[9]);
        byte[] saved = Host.record(2);
        // Each score takes four big-endian bytes, so index 8 starts at byte 32.
        assertEquals(12345, (saved[32] & 0xFF) << 24 | (saved[33] & 0xFF) << 16 | (saved[34] & 0xFF) << 8 | saved[35] & 0xFF);
        Host.press(Host.SELECT);
        Host.waitFor("title", () -> GameCanvas2.state == 101);
    }
}
