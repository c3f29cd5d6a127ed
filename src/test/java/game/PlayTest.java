/*
 * Exercises play on a fresh game for each test, starting from the title every time. It covers
 * walking and camera limits, the attack chain, jumps, specials and dashes, items and breakables,
 * the grab and its moves, enemy and trap blows, the first wave's gate, losing a life, and the
 * first boss through its tally. Tests set actor fields directly from this thread while the game
 * thread runs, so positions and hp are placed just before the key that acts on them.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Play on the shipped campaign. Each test starts a new game; where a test needs a scene, it takes
 * the stage's own actors off the map and places actors of the stage's table beside the player.
 */
public class PlayTest {
    /**
     * The player of the game started in newGame.
     */
    GameActor p;

    @Before
    public void newGame() {
        // A game left running by an earlier test is taken back to the title first.
        if (GameMidlet.canvas != null) {
            Host.toTitle();
        }
        Host.start();
        Host.newGame();
        p = GameCanvas2.player;
        // Each test begins with the player idle.
        Host.waitFor("idle", () -> p.state == 0);
    }

    /** Every actor but the player leaves the map. */
    static void clearStage() {
        for (int i = 1; i < GameCanvas2.actorCount; i++) {
            GameActor a = GameCanvas2.actors[i];
            // Each such actor is set idle and dead, then moved 1000 px left of the origin, well
            // off the map.
            a.setState((byte) 0);
            a.alive = false;
            a.posX = -1000;
        }
    }

    /** An actor of the kind, level with the player, dx px to the right of it. */
    GameActor beside(int kind, int dx) {
        GameActor a = new GameActor(kind, 1000 + GameCanvas2.actorCount);
        a.posX = p.posX + dx;
        // Centres the actor's height on the player's: for a player 20 tall at y 80 and an actor 30
        // tall, the actor goes to y 75.
        a.posY = p.posY + p.boundH / 2 - a.boundH / 2;
        // Filled before it is counted, so the game thread never meets an empty slot.
        GameCanvas2.actors[GameCanvas2.actorCount] = a;
        GameCanvas2.actorCount++;
        return a;
    }

    @Test
    public void walkFollowsTheKeysTheCameraAndTheWallsEdgesAndGate() {
        clearStage();
        int x = p.posX;
        int y = p.posY;
        // Each hold is checked against the limit it runs toward.
        Host.holdFor(Host.UP, 30);
        assertTrue(p.posY < y);
        assertTrue("the wall above stops the player", p.posY > 54);
        Host.holdFor(Host.DOWN, 40);
        assertTrue(p.posY > y);
        assertTrue("the map's bottom edge", p.posY + p.boundH < 128);
        Host.holdFor(Host.LEFT, 60);
        // Facing 2 is left and facing 4 is right.
        assertEquals(2, p.facing);
        assertTrue(p.posX < x && p.posX >= 0);
        // At the map's left end the camera stays at 0.
        assertEquals(0, GameCanvas2.cameraX);
        Host.holdFor(Host.RIGHT, 150);
        assertEquals(4, p.facing);
        assertTrue("the camera follows", GameCanvas2.cameraX < 0);
        // The camera sits at -(320 - screenWidth - 8), within 8 px; on a 176 px wide screen that
        // is -136.
        assertEquals("the closed gate holds the camera", -(320 - GameCanvas2.screenWidth - 8), GameCanvas2.cameraX, 8);
        assertTrue("and the player at the screen edge", p.posX + GameCanvas2.cameraX + p.boundW <= GameCanvas2.screenWidth);
        // Released before the game thread handled the press: the player turns, and stops.
        GameMidlet.canvas.keyPressed(Host.LEFT);
        GameMidlet.canvas.keyReleased(Host.LEFT);
        // Three frames let the turn be handled before x is read.
        Host.frames(3);
        x = p.posX;
        Host.frames(10);
        assertEquals(2, p.facing);
        assertEquals("a tap within one frame does not stay held", x, p.posX);
    }

    @Test
    public void attackChainAdvancesOnlyOnLandedHits() {
        clearStage();
        // With no enemy, the first attack is hit 1 (state 6), and a second press does not queue
        // hit 2.
        Host.press(GameCanvas.attackKey);
        assertEquals(6, p.state);
        Host.press(GameCanvas.attackKey);
        Host.waitFor("chain ends unlanded", () -> p.state == 0);
        assertEquals(0, p.nextState);

        // A grunt (kind 1) 14 px ahead, within reach of the chain.
        GameActor enemy = beside(1, 14);
        long score = (Long) Host.field("score");
        Host.press(GameCanvas.attackKey);
        nextInChain(7);
        Host.waitFor("hit 2", () -> p.state == 7);
        nextInChain(8);
        Host.waitFor("hit 3", () -> p.state == 8);
        Host.waitFor("hit 3 knocks down", () -> enemy.state == 3);
        // Three landed hits of 10, 10 and 15 take its 80 hp to 45.
        assertEquals("10 + 10 + 15", 80 - 35, enemy.hp);
        // The chain's scoring adds 110 in all.
        assertEquals(score + 20 + 20 + 20 + 50, (long) (Long) Host.field("score"));
    }

    /** Taps attack on each frame of the hit before next until the landed hit queues next. */
    void nextInChain(int next) {
        // Hit 1 is state 6, so hit n is state n+5. Taps repeat until the landed hit queues the
        // next hit in nextState.
        while (p.state == next - 1 && p.nextState != next) {
            Host.press(GameCanvas.attackKey);
        }
        // The next hit is either queued or already taken, if the game thread advanced between the
        // two checks.
        assertTrue("hit " + (next - 6) + " lands", p.nextState == next || p.state == next);
    }

    @Test
    public void jumpWithAirControlAirAttackSpecialAndDash() {
        clearStage();
        int x = p.posX;
        // jumpHeight is 0 while idle, so this is the ground line that posY comes back to.
        int feet = p.posY + p.jumpHeight;
        Host.hold(Host.RIGHT);
        // Jump is state 11; with right held, the jump carries the player right.
        Host.press(GameCanvas.jumpKey);
        assertEquals(11, p.state);
        Host.waitFor("in the air", () -> p.jumpHeight > 5);
        // Attack in the air gives the air attack, state 12.
        Host.press(GameCanvas.attackKey);
        assertEquals("air attack", 12, p.state);
        Host.waitFor("landed", () -> p.state == 0 && p.jumpHeight == 0);
        GameMidlet.canvas.keyReleased(Host.RIGHT);
        assertTrue("carried right", p.posX > x);
        assertEquals(feet, p.posY);

        // Special is state 10. A miss costs no hp, and a landed special costs 10 once.
        Host.press(GameCanvas.specialKey);
        assertEquals(10, p.state);
        Host.waitFor("special ends", () -> p.state == 0);
        assertEquals("a special that hits nothing costs nothing", 100, p.hp);
        GameActor enemy = beside(1, 14);
        Host.press(GameCanvas.specialKey);
        Host.waitFor("special ends", () -> p.state == 0);
        assertEquals("10 hp on its first landed hit", 90, p.hp);
        assertTrue(enemy.hp < 80);
        clearStage();

        boolean dashed = false;
        // The down, up and attack keys go through the game thread one by one. A try counts only
        // when all three took under 450 ms, inside the 500 ms window, with up to 8 tries.
        for (int tries = 0; tries < 8 && !dashed; tries++) {
            Host.waitFor("idle", () -> p.state == 0);
            long start = System.currentTimeMillis();
            Host.press(Host.DOWN);
            Host.press(Host.UP);
            Host.waitFor("idle", () -> p.state == 0);
            Host.press(GameCanvas.attackKey);
            if (System.currentTimeMillis() - start < 450) {
                assertEquals("dash", 9, p.state);
                dashed = true;
            }
        }
        assertTrue("down, up, attack within 500 ms", dashed);
        Host.waitFor("dash ends", () -> p.state == 0);
        Host.press(Host.DOWN);
        // 600 ms between down and up is past the window, so attack gives hit 1.
        Host.pause(600);
        Host.press(Host.UP);
        Host.waitFor("idle", () -> p.state == 0);
        Host.press(GameCanvas.attackKey);
        assertEquals("too slow for a dash", 6, p.state);
    }

    @Test
    public void itemsArePickedUpWeaponsHeldAndThrownCartsOpenAndBoxesBreak() {
        clearStage();
        long score = (Long) Host.field("score");
        // An item is kind 12 whose state is its code; attack beside it picks it up (state 19).
        beside(12, 4).setState((byte) 1);
        Host.press(GameCanvas.attackKey);
        assertEquals(19, p.state);
        assertEquals("code 1 is 2000", score + 2000, (long) (Long) Host.field("score"));
        Host.waitFor("idle", () -> p.state == 0);
        p.hp = 50;
        beside(12, 4).setState((byte) 6);
        Host.press(GameCanvas.attackKey);
        // From 50 hp, +70 would give 120, but hp stops at 100.
        assertEquals("code 6 heals 70", 100, p.hp);
        Host.waitFor("idle", () -> p.state == 0);
        beside(12, 4).setState((byte) 7);
        Host.press(GameCanvas.attackKey);
        // The total is 2000 for code 1 plus 1500 for code 7.
        assertEquals("at full hp, code 7 scores 1500", score + 3500, (long) (Long) Host.field("score"));

        Host.waitFor("idle", () -> p.state == 0);
        // Code 14 is a weapon: once held, it sets summoning with forcedType 0.
        beside(12, 4).setState((byte) 14);
        Host.press(GameCanvas.attackKey);
        assertTrue(p.summoning);
        assertEquals(0, p.forcedType);
        Host.waitFor("idle", () -> p.state == 0);
        GameActor enemy = beside(1, 14);
        Host.press(GameCanvas.attackKey);
        assertEquals("the held weapon is swung", 18, p.state);
        // The enemy's summoning flag marks the weapon hit, which costs 20 hp.
        Host.waitFor("hit by the weapon", () -> enemy.summoning);
        assertEquals(80 - 20, enemy.hp);
        Host.waitFor("idle", () -> p.state == 0);
        enemy.alive = false;
        enemy.posX = -1000;

        // A cart (kind 8) 4 px ahead opens on attack and then leaves the map.
        GameActor cart = beside(8, 4);
        Host.press(GameCanvas.attackKey);
        assertEquals("the cart opens", 1, cart.state);
        Host.waitFor("and rolls away", () -> !cart.alive);

        Host.waitFor("idle", () -> p.state == 0);
        GameActor box = beside(6, 14);
        // Placed on the player's row so that the attack reaches it.
        box.posY = p.posY;
        int count = GameCanvas2.actorCount;
        Host.press(GameCanvas.attackKey);
        Host.waitFor("the box breaks", () -> !box.alive);
        assertEquals(count + 1, GameCanvas2.actorCount);
        // The new actor takes the next slot, which is the old count.
        GameActor drop = GameCanvas2.actors[count];
        assertEquals(12, drop.kind);
        assertTrue("box kind 6 drops poses 0-2", drop.state <= 2);
    }

    /** Walks right into a fresh idle grunt until the player holds it. */
    GameActor grab() {
        clearStage();
        Host.waitFor("idle", () -> p.state == 0);
        // 24 px ahead: walking right closes the gap and starts the hold (state 13) on both actors.
        GameActor enemy = beside(1, 24);
        Host.hold(Host.RIGHT);
        Host.waitFor("holding", () -> p.state == 13);
        GameMidlet.canvas.keyReleased(Host.RIGHT);
        assertEquals(13, enemy.state);
        assertEquals(enemy, GameCanvas2.partnerActor);
        return enemy;
    }

    /** From a fresh hold, attack with the key held: player and enemy both take the move. */
    GameActor moveFromHold(int key, int move, String name) {
        GameActor enemy = grab();
        // The direction key is held while attack is pressed, then released.
        Host.hold(key);
        Host.press(GameCanvas.attackKey);
        GameMidlet.canvas.keyReleased(key);
        assertEquals(name, move, p.state);
        assertEquals(name, move, enemy.state);
        return enemy;
    }

    @Test
    public void grabHoldsAnIdleEnemyForEveryMoveFromTheHold() {
        GameActor enemy = grab();
        // A hold with no input ends after 2 s, leaving the player idle and the enemy in state 11.
        Host.pause(2100);
        assertEquals("let go after 2 seconds", 0, p.state);
        assertEquals(11, enemy.state);

        // Left throws (15), down slams (17), and right knees (14) for 20 hp.
        moveFromHold(Host.LEFT, 15, "throw");
        moveFromHold(Host.DOWN, 17, "slam");
        assertEquals(80 - 20, moveFromHold(Host.RIGHT, 14, "knee").hp);

        GameActor held = grab();
        // Attack with no direction starts the hold-attack chain, state 22 on both actors.
        Host.press(GameCanvas.attackKey);
        assertEquals("hold-attack chain", 22, p.state);
        assertEquals(22, held.state);
        Host.waitFor("the blow lands", () -> !GameCanvas2.partnerBusy);
        // The second press, made after partnerBusy clears, counts as combo 1; two blows of 6 take
        // 80 hp to 68.
        Host.press(GameCanvas.attackKey);
        assertEquals(1, GameCanvas2.comboCount);
        Host.waitFor("6 hp a blow", () -> held.hp <= 80 - 12);

        enemy = grab();
        // Jump from the hold is the throw-jump, state 16 on both actors.
        Host.press(GameCanvas.jumpKey);
        assertEquals("throw-jump", 16, p.state);
        assertEquals(16, enemy.state);
    }

    @Test
    public void enemiesApproachAttackAndThrowHitsFlinchOrKnockDownAndTheTrapHits() {
        clearStage();
        // An extra actor is added and at once taken off the map, so later actors go in the slots
        // after it.
        GameActor hit = beside(1, 0);
        hit.alive = false;
        hit.posX = -1000;
        HitBox box = p.frameDefs[p.spriteIndex].hitBox;
        // A 5 hp blow from 40 px to the right flinches the player (state 2), taking 100 hp to 95.
        assertTrue(GameCanvas2.checkPlayerHit(p.posX + box.x + 1, p.posY + box.y + 1, 2, 2, 5, p.posX + 40));
        assertEquals("a light blow flinches", 2, p.state);
        assertEquals(95, p.hp);
        Host.waitFor("idle", () -> p.state == 0);
        // The next blow needs the player to be vulnerable again.
        Host.waitFor("vulnerable", () -> GameCanvas2.vulnerable);
        // A 20 hp blow knocks the player down, state 3.
        assertTrue(GameCanvas2.checkPlayerHit(p.posX + box.x + 1, p.posY + box.y + 1, 2, 2, 20, p.posX + 40));
        assertEquals("a heavy one knocks down", 3, p.state);
        Host.waitFor("up again", () -> p.state == 0);

        int hp = p.hp;
        // A thrower (kind 2) 50 px ahead, whose projectile costs 10 hp.
        GameActor thrower = beside(2, 50);
        Host.waitFor("a thrown projectile lands for stats[1]", () -> p.hp == hp - 10);
        thrower.alive = false;
        thrower.posX = -1000;
        Host.waitFor("idle", () -> p.state == 0);

        GameActor grunt = beside(1, 110);
        // Placed 110 px away, the grunt closes to under 60 px and starts an attack: hits 6 to 8,
        // or state 18.
        Host.waitFor("the grunt approaches", () -> grunt.posX - p.posX < 60);
        Host.waitFor("and attacks", () -> grunt.state >= 6 && grunt.state <= 8 || grunt.state == 18);
        grunt.alive = false;
        grunt.posX = -1000;

        Host.waitFor("idle", () -> p.state == 0);
        int count = GameCanvas2.actorCount;
        // The trap (kind 7) takes slot count, so its drop ends up at count + 1; the trap hits for
        // 8.
        GameActor trap = beside(7, 80);
        int hpBefore = p.hp;
        Host.waitFor("the trap hits", () -> p.hp == hpBefore - 8);
        Host.waitFor("and breaks into a drop", () -> GameCanvas2.actorCount == count + 2);
        assertEquals(12, GameCanvas2.actors[count + 1].kind);
        Host.waitFor("the trap is gone", () -> !trap.alive);
    }

    /** Each enemy of the first wave, left at 1 hp, is felled by one blow. */
    int beatTheWave() {
        int count = GameCanvas2.actorCount;
        for (int i = 1; i < count; i++) {
            GameActor a = GameCanvas2.actors[i];
            // Actors of mode 4 and above are not enemies of the wave and are taken off the map.
            if (a.mode >= 4) {
                a.alive = false;
                a.posX = -1000;
            }
        }
        for (int i = 1; i < count; i++) {
            GameActor a = GameCanvas2.actors[i];
            if (a.mode < 4) {
                // The gate stays closed until the last enemy falls.
                assertFalse(GameCanvas2.stageOpen[0]);
                a.hp = 1;
                // Again if the enemy struck first and the player's attack was cut short.
                for (int tries = 0; a.hp > 0 && tries < 5; tries++) {
                    // Set again on each try: 14 px ahead, on the player's row, idle.
                    a.posX = p.posX + 14;
                    a.posY = p.posY;
                    a.setState((byte) 0);
                    Host.waitFor("idle", () -> p.state == 0);
                    Host.press(GameCanvas.attackKey);
                    Host.frames(10);
                }
                Host.waitFor("the enemy falls", () -> !a.alive);
            }
        }
        // Returns the count from before any drops, so callers scan for drops from this index.
        return count;
    }

    @Test
    public void aDeadEnemyDropsItsItemTheWaveOpensTheGateAndGoBlinks() {
        // Actor 1 carries drop 14, the spear, from field 4 of its '<' line.
        assertEquals("'<' field 4", 14, GameCanvas2.actors[1].dropType);
        int count = beatTheWave();
        assertTrue(GameCanvas2.stageOpen[0]);
        // Opening the gate moves to step 1 and starts a GO that blinks 3 times.
        assertEquals(1, GameCanvas2.stageStep);
        assertEquals(3, GameCanvas2.flashTimer);
        Host.waitFor("GO blinks three times", () -> GameCanvas2.flashTimer == 0);
        boolean spear = false;
        for (int i = count; i < GameCanvas2.actorCount; i++) {
            // A spear is an item, kind 12, with code 14.
            spear |= GameCanvas2.actors[i].kind == 12 && GameCanvas2.actors[i].state == 14;
        }
        assertTrue("the grunt dropped its spear", spear);
    }

    @Test
    public void losingAllHpUsesALifeAndThePlayerDropsBackIn() {
        clearStage();
        // A new game starts with 2 lives left.
        assertEquals(2, p.lives);
        HitBox box = p.frameDefs[p.spriteIndex].hitBox;
        // A 999 blow empties hp: death is state 5, then respawn is state 21 with one life used and
        // hp refilled.
        assertTrue(GameCanvas2.checkPlayerHit(p.posX + box.x + 1, p.posY + box.y + 1, 2, 2, 999, p.posX));
        assertEquals(5, p.state);
        Host.waitFor("respawn", () -> p.state == 21);
        assertEquals(1, p.lives);
        assertEquals(p.maxHp, p.hp);
        // The player drops back in from above, then blinks until vulnerable.
        Host.waitFor("back on its feet", () -> p.state == 0 && p.jumpHeight == 0);
        Host.waitFor("blinking ends", () -> GameCanvas2.vulnerable && p.alive);
    }

    @Test
    public void theBossComesWithReinforcementsFallsAndTheTallyAddsItsFourLines() {
        beatTheWave();
        Host.hold(Host.RIGHT);
        // Holding right past the opened gate reaches the column-30 tile trigger that loads /b1.s.
        Host.waitFor("the tile trigger at column 30", () -> "/b1.s".equals(GameCanvas2.currentFile));
        Host.waitFor("boss spawned", () -> GameCanvas2.loadPhase == 5);
        // The boss's script adds it as the second-to-last actor.
        GameActor boss = GameCanvas2.actors[GameCanvas2.actorCount - 2];
        assertEquals(1, boss.mode);
        int count = GameCanvas2.actorCount;
        Host.waitFor("the boss shows, with its bar", () -> GameCanvas2.bossVisible);
        GameMidlet.canvas.keyReleased(Host.RIGHT);
        // The boss bar takes hp 300 and the boss's portrait.
        assertEquals(300, (int) (Integer) Host.field("hpTemp"));
        assertEquals(boss.portrait, (int) (Integer) Host.field("nextKind"));
        // Two reinforcements of kinds 1 to 3 follow.
        Host.waitFor("reinforcements", () -> GameCanvas2.actorCount == count + 2);
        int kind = GameCanvas2.actors[count].kind;
        assertTrue(kind >= 1 && kind <= 3);

        for (int i = 1; i < GameCanvas2.actorCount; i++) {
            GameActor a = GameCanvas2.actors[i];
            if (a != boss) {
                a.alive = false;
                a.posX = -1000;
            }
        }
        Host.waitFor("idle", () -> p.state == 0);
        boss.posX = p.posX + 14;
        boss.posY = p.posY;
        boss.hp = 1;
        boss.setState((byte) 0);
        Host.press(GameCanvas.attackKey);
        Host.waitFor("the boss falls", () -> GameCanvas2.bossDefeated);
        // frameDelay is 180 while the boss falls and returns to 80 at the victory pose, state 20.
        assertEquals(180, GameCanvas2.frameDelay);
        Host.waitFor("victory pose", () -> p.state == 20);
        assertEquals(80, GameCanvas2.frameDelay);
        long score = (Long) Host.field("score");
        int hp = p.hp;
        int bonus = GameCanvas2.bonusCount;
        Host.waitFor("tally", () -> GameCanvas2.state == 110);
        // The tally adds boss hp 300 × 50, 200 per bonus, 100 per hp left and 10000; with 2
        // bonuses and 90 hp that is 15000 + 400 + 9000 + 10000 = 34400.
        assertEquals(score + 300 * 50 + bonus * 200 + hp * 100 + 10000, (long) (Long) Host.field("score"));
        // Two selects leave the tally, and /1-2.s then loads stage two up to its loading page.
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
        Host.waitFor("the next script", () -> "/1-2.s".equals(GameCanvas2.currentFile));
        Host.waitFor("stage two", () -> GameCanvas2.state == 13 && GameMidlet.canvas.waitingKey);
    }
}
