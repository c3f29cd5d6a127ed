/*
 * Runs the shipped campaign in order: NAME_ASCENDING makes a_ start a new game and b_ carry that
 * same game on. b_ samples the game every 40 ms, steps through pages with select, and fights by
 * placing the player beside each enemy it finds. It then checks which scripts were loaded, the
 * stage-two map width and the sequence of states.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {
    @Test
    public void a_newGameReachesPlayWithThePlayerPlacedAndTheFirstWave() {
        Host.start();
        Host.newGame();
        assertEquals(11, GameCanvas2.state);
        assertEquals("/1-1.s", GameCanvas2.currentFile);
        assertEquals(GameCanvas2.player, GameCanvas2.actors[0]);
        assertEquals("walked to column 4, row 5", 64 + 3, GameCanvas2.player.posX);
        assertEquals(84 + 1, GameCanvas2.player.posY);
        int enemies = 0;
        for (int i = 1; i < GameCanvas2.actorCount; i++) {
            // A mode below 4 marks an enemy, the same split that PlayTest's beatTheWave uses.
            if (GameCanvas2.actors[i].mode < 4 && GameCanvas2.actors[i].alive) {
                enemies++;
            }
        }
        assertEquals(3, enemies);
        assertEquals("the gate at column GATE counts the three", 3, GameCanvas2.stageCounts[0]);
        assertEquals(false, GameCanvas2.stageOpen[0]);
    }

    /**
     * Plays on to the end with keys: each enemy on screen is faced and attacked, the player is
     * put beside it first (the test does not steer), and otherwise walks right.
     */
    @Test
    public void b_theCampaignRunsToTheEndingScoreBoardAndTitle() {
        List<Integer> states = new ArrayList<Integer>();
        List<String> files = new ArrayList<String>();
        boolean panned = false;
        int stage2Cols = 0;
        // The loop gives up after four minutes, and the asserts below then fail.
        long end = System.currentTimeMillis() + 240000;
        while (GameCanvas2.state != 101 && System.currentTimeMillis() < end) {
            Host.pause(40);
            int st = GameCanvas2.state;
            // Only changes are recorded, so the list holds the run of distinct states.
            if (states.isEmpty() || states.get(states.size() - 1) != st) {
                states.add(st);
            }
            if (!files.contains(GameCanvas2.currentFile)) {
                files.add(GameCanvas2.currentFile);
            }
            panned |= GameCanvas2.bossWalk;
            if (st == 11 && "/2-1.s".equals(GameCanvas2.currentFile)) {
                stage2Cols = GameCanvas2.mapCols;
            }
            // Presses are dropped while input is locked, so none are sent then.
            if (GameCanvas.inputLocked) {
                continue;
            }
            // These pages wait for select: the loading page once its phase reaches 4, a dialog
            // (14), the tally (110) and the score board (107).
            if (st == 13 && GameMidlet.canvas.waitingKey && GameCanvas2.loadPhase == 4 || st == 14 || st == 110 || st == 107) {
                Host.press(Host.SELECT);
                continue;
            }
            if (st != 11 || GameCanvas2.loadPhase != 5) {
                continue;
            }
            GameActor p = GameCanvas2.player;
            // Tops hp up to at least 60 on each sample so that enemies' blows do not end the run.
            p.hp = Math.max(p.hp, 60);
            GameActor target = null;
            for (int j = 1; j < GameCanvas2.actorCount && target == null; j++) {
                GameActor a = GameCanvas2.actors[j];
                // A target is a live enemy with hp left, of mode below 5 or mode 9, that is on
                // screen horizontally.
                if (a.alive && a.hp > 0 && (a.mode < 5 || a.mode == 9) && GameCanvas2.isOnScreenX(a)) {
                    target = a;
                }
            }
            if (target == null) {
                // Right is held only once, because rightHeld stays set until a release and the key
                // is not pressed again.
                if (!GameCanvas.rightHeld) {
                    Host.hold(Host.RIGHT);
                }
                continue;
            }
            GameMidlet.canvas.keyReleased(Host.RIGHT);
            // When the player is over 40 px away or off the target's row, it is moved 26 px left
            // of the target, centred on its height, with no jump height.
            if (Math.abs(target.posX - p.posX) > 40 || !GameCanvas2.isAligned(p.posY, p.boundH, target.posY, target.boundH)) {
                p.posY = target.posY + target.boundH / 2 - p.boundH / 2;
                p.posX = target.posX - 26;
                p.jumpHeight = 0;
            }
            // When idle and not facing right (4), a right tap turns the player; otherwise it
            // attacks.
            if (p.state == 0 && p.facing != 4) {
                Host.press(Host.RIGHT);
            } else {
                Host.press(GameCanvas.attackKey);
            }
        }
        GameMidlet.canvas.keyReleased(Host.RIGHT);
        assertEquals("/2-1.s, queued by '6', runs from its first line, its map", 24, stage2Cols);
        assertEquals(101, GameCanvas2.state);
        assertEquals("[/1-1.s, /b1.s, /b1.ss, /1-2.s, /2-1.s, /2-1.ss, /end.s]", files.toString());
        assertTrue(panned);
        String seen = states.toString();
        // Loading pages, the last page and the title may pass between samples, so those states are
        // optional in the pattern.
        assertTrue(seen, seen.matches("\\[11, 110, (13, )?11, 110, (13, )?103, 107(, 13)?(, 101)?\\]"));
    }
}
