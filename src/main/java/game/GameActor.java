/*
 * Models one on-screen actor: the player (kind 0), plus enemies, bosses, items and effects. Its
 * numbers come from a fixed-size record in the shared act byte table, and its look comes from a
 * sprite set of frame definitions, clips and animations. The constructor loads the record, image
 * and sprite arrays, then activate puts the actor in action 0. draw counts ticks, places the actor
 * and paints its sprite parts; update steps currentFrameCol through the current action's frame
 * sequence and switches actions through setState or setStateAtFrame; checkCollisions turns the
 * current frame's boxes into hits. All three read and write a large amount of static state on
 * GameCanvas2 and GameCanvas, such as key flags, the player, sound flags and counters.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameActor {
    byte facing = 2;                                            // 4 = facing right (+x), 2 = facing left
    /**
     * Mixed with GameCanvas2.frameCounter for drop odds and drop item choice. Its low bit picks a
     * push of 5 or 6 (or 3 or 4, 4 or 5), and its low two bits give mode 8 a staggered starting
     * column.
     */
    int seed;                                                   // per-actor random seed
    int kind;                                                   // actor type id
    int hp;                                                     // current hit points
    int shownHp;
    /**
     * Refills hp when the player loses a life, and must be at least 70 before dropItem spawns
     * anything.
     */
    int maxHp;
    /**
     * Damage for attack-box hits whose action is not 7, 8 or 18; see checkCollisions.
     */
    int power;
    int delay;
    int[] stats = new int[3];                                   // per-action attack damage
    /**
     * Passed as the count to moveActor while a mode 9 actor idles in action 0.
     */
    int jumpTable = 2;
    /**
     * Set by activate; cleared when a death, effect or exit sequence ends. finishAction counts a
     * kill only while this is still true.
     */
    boolean alive;
    /**
     * Read from the record. It selects the image source in the constructor, how setState maps an
     * action to an animation, and many branches in update, draw and checkCollisions.
     */
    int mode;
    /**
     * Units moved per move() call, so a single move(2) adds speed to posX. tryMove also uses it as
     * the minimum posX for direction 4.
     */
    int speed;
    boolean flipped;                                            // knockback pushes the actor right (+x)
    /**
     * Shown by draw from the flash or blood strip and cleared there once currentFrameCol passes 1.
     */
    boolean showHitSpark = false;
    /**
     * Player only: case 5 takes one on each death and calls showGameOver when it reaches 0, so the
     * default of 2 gives two deaths.
     */
    int lives = 2;
    Image image;
    public int state = 0;
    public int jumpHeight;                                      // height above the ground
    /**
     * jumpHeight at or above which the player stops rising in actions 11 and 12.
     */
    public static int jumpPeak = 20;
    int currentFrameCol;                                        // index into the current animation
    /**
     * Step count for the player's walk via moveByKey, for airborne drift, and for action 16
     * movement.
     */
    public static byte baseSpeed = 6;
    /**
     * Both the camera steps and the jumpHeight change for each rising or falling jump tick.
     */
    public static byte jumpStep = 6;
    int screenX;                                                // screen x of the last draw
    int screenY;                                                // screen y of the last draw
    /**
     * Written only through setDirection and setOppositeDirection.
     */
    byte moveDir;
    /**
     * Draws since the last setState.
     */
    long ticks;

    /** Byte-stream cursor into {@link GameCanvas2#actBytes}; advanced by {@link #readShort()} on every read. */
    private int readPos;

    /**
     * Frame definition indices for the current action; update and draw index it with
     * currentFrameCol, so the column must stay below its length when spriteIndex is read.
     */
    int[] frameSequence;
    int spriteIndex;                                            // frame definition shown now
    int range;
    /**
     * True while a projectile is in flight. draw moves and paints it, checkCollisions tests it
     * against the player, and either one can clear it.
     */
    boolean specialUsed;
    /**
     * World position of the projectile, set when it is fired in action 8. draw adds 14 to projX,
     * or subtracts 14, on each draw.
     */
    int projX, projY;
    /**
     * Copy of facing at the moment of firing, so the projectile keeps its course if the actor
     * turns afterwards.
     */
    byte projDirection;
    long lastStamp;
    /**
     * Last damage value chosen by checkCollisions and handed to checkPlayerHit.
     */
    int hitDamage;
    /**
     * Held only inside the constructor; its arrays are copied into the fields below and the
     * reference is then dropped.
     */
    SpriteSet spriteSet;
    /**
     * Number of clips on each sheet. draw stops painting a frame's parts at the first part whose
     * clip index reaches this count.
     */
    int[] clipCounts;
    SpriteClip[][] clips;
    FrameDef[] frameDefs;
    /**
     * Animations indexed by action. Outside the special modes, the second half holds the facing 2
     * copies, so the lookup adds frames.length >> 1 when facing is 2.
     */
    Animation[] frames;
    int boundW;                                                 // body width
    int boundH;                                                 // body height
    int posX, posY;
    byte nextState;                                             // action queued after the current one
    /**
     * For the player, true lets the next jump rise and false means it is falling. For a mode 6
     * actor, true stops the rise in update. activate sets it and dropItem clears it on the spawned
     * item.
     */
    boolean charging;
    /**
     * -1, 0 or 1: the vertical direction an action 8 charge drifts toward the player, chosen only
     * when the player is more than 16 units away vertically.
     */
    int verticalDrift;
    int behavior;
    long startTick, timer;
    /**
     * Makes action 15 push toward facing ^ 2 ^ 4 instead of facing. Set at the end of action 16
     * and cleared by every setState.
     */
    boolean pushReversed;
    /**
     * While true, draw paints sheet 1 from fireImg. Cleared by every setState.
     */
    boolean burning;
    /**
     * 0 means a random drop. Below 10 it is used directly as the item's action; at 10 or above
     * case 5 spawns it as an actor kind. A non-zero value also makes every drop check succeed.
     */
    int dropType;
    /**
     * For the player, switches the weapon sheet to actorEffectImgs and the hit spark to bloodImg.
     * For others, action 2 becomes a long push that clears this flag at its end.
     */
    boolean summoning;
    /**
     * Chooses the weapon sheet (forcedType + 2) and its image actorEffectImgs[forcedType]. Action
     * 18 hit areas are taken from that sheet's parts.
     */
    int forcedType;
    int hitCount;
    /**
     * One eighth of the distance to the player, measured at column 1 of a chase and then used as
     * the per-column step. Example: posX 200 and player posX 120 give 80 >> 3 = 10.
     */
    int chaseDx, chaseDy;
    /**
     * Read from the record. It picks projectile firing, movement patterns, and which hit sound a
     * landed attack raises.
     */
    int portrait;
    /**
     * Per-tick upward offsets for the mode 6 rise. They sum to 0 (20+5−5−8−8−3+3−4), so after
     * eight ticks the actor is back at its starting posY.
     */
    int[] riseOffsets = {20, 5, -5, -8, -8, -3, 3, -4};
    /**
     * Set on the actor spawned by the mode 5 walk sequence.
     */
    boolean spawnedByEvent;

    // Reads the actor's 22-byte record from the act table and loads its image and sprite set.
    public GameActor(int kind, int seed) {
        this.seed = seed;
        this.kind = kind;
        // Records are 22 bytes after a 2-byte header, so kind 3 starts at byte 2 + 66 = 68. Eleven
        // readShort calls below consume exactly one record.
        readPos = 2 + kind * 22;
        // The first 16-bit value of the record is read only to move past it.
        readShort();
        mode = readShort();
        int hr = readShort();
        shownHp = hr;
        maxHp = hr;
        hp = hr;
        speed = readShort();
        delay = readShort();
        power = readShort();
        stats[0] = readShort();
        stats[1] = readShort();
        stats[2] = readShort();
        portrait = readShort();
        range = readShort();
        ResourceArchive rs = GameCanvas2.bonusPak;
        String id = GameCanvas2.actScripts[kind];
        String img = "/" + id + ".pnp", plt = "/" + id + ".plt";
        // Checked in order: kind 0 loads from mainPak, kinds 26 and 27 use a palette file named
        // after the kind number, modes 4, 6 and 7 reuse shared images, and mode 7 takes
        // actorEffectImgs[kind − 14], so kind 14 maps to index 0.
        if (this.kind == 0) {
            image = GameCanvas2.mainPak.createImage(img);
        } else if (this.kind == 26 || this.kind == 27) {
            image = GameCanvas2.getCachedPalettedImage(rs, img, "/" + this.kind + ".plt");
        } else if (mode == 4) {
            image = GameCanvas2.boxImg;
        } else if (mode == 6) {
            image = GameCanvas2.goodsImg;
        } else if (mode == 7) {
            image = GameCanvas2.actorEffectImgs[this.kind - 14];
        } else if (mode == 3) {
            image = GameCanvas2.getCachedPalettedImage(rs, img, plt);
        } else {
            image = GameCanvas2.getCachedImage(mode == 1 ? GameCanvas2.mainPak : rs, img);
        }
        // The sprite set is looked up in mainPak first and falls back to bonusPak.
        if (GameCanvas2.mainPak != null) {
            spriteSet = GameCanvas2.getCrdData(GameCanvas2.mainPak, id);
        }
        if (spriteSet == null) {
            spriteSet = GameCanvas2.getCrdData(GameCanvas2.bonusPak, id);
        }
        // If neither archive has it, frames stays null and the setState inside activate throws,
        // which the catch below logs.
        if (spriteSet != null) {
            clipCounts = spriteSet.clipCounts;
            clips = spriteSet.clips;
            frameDefs = spriteSet.frameDefs;
            frames = spriteSet.animations;
            boundW = spriteSet.width;
            boundH = spriteSet.height;
        }
        spriteSet = null;
        // Writes the free heap size to standard output after each actor is loaded.
        System.out.println(Runtime.getRuntime().freeMemory());
        // A failure here is logged instead of thrown. alive then stays false, because it is set
        // after setState.
        try {
            activate();
        } catch (Exception e) {
            GameCanvas2.logError(e);
        }
    }

    /** Pulls one big-endian unsigned 16-bit value from {@link GameCanvas2#actBytes} at {@link #readPos}. */
    private int readShort() {
        byte b0 = GameCanvas2.actBytes[readPos];
        readPos++;
        byte b1 = GameCanvas2.actBytes[readPos];
        readPos++;
        // Masking with 0xff stops sign extension: bytes 0x01 and 0x2C give 256 + 44 = 300, and
        // 0xFF 0xFF gives 65535, not −1.
        return (b0 & 0xff) << 8 | b1 & 0xff;
    }

    /**
     * Starts action s from column 0 with ticks at 0, clears pushReversed, burning and the queued
     * action, and chooses the frame sequence by mode. Callers that queue a follow-up action must
     * set nextState after this call.
     */
    public final void setState(byte s) {
        currentFrameCol = 0;
        ticks = 0L;
        this.state = s;
        pushReversed = false;
        burning = false;
        // Modes 4, 7 and 9 map any non-zero action to animation 1 and state 5, so their update
        // always runs case 5. Action 0 stays 0.
        if (mode != 4 && mode != 7 && mode != 9) {
            if (mode == 5) {
                byte clamped;
                // Mode 5 keeps 0 and clamps every other action to 1.
                this.state = clamped = s == 0 ? s : (byte) 1;
                frameSequence = frames[clamped].idx;
            } else if (mode == 6) {
                this.state = s;
                frameSequence = frames[s].idx;
            } else if (mode == 8) {
                this.state = 0;
                frameSequence = frames[0].idx;
                // Mode 8 always idles, starting at column 0 to 3 from the seed so that several
                // such actors are out of step.
                currentFrameCol = seed & 3;
            } else {
                // Example: with 24 animations and facing 2, action 3 uses animation 3 + 12 = 15;
                // with facing 4 it uses 3.
                frameSequence = frames[s + (facing == 2 ? frames.length >> 1 : 0)].idx;
            }
        } else {
            byte clamped = s == 0 ? s : (byte) 1;
            this.state = clamped == 0 ? clamped : 5;
            frameSequence = frames[clamped].idx;
        }
        nextState = 0;
    }

    /**
     * Unlike setState, this keeps ticks, flags and the queued action, and starts at column f.
     */
    public final void setStateAtFrame(byte s, int f) {
        // Always uses the facing-split lookup, whatever the mode. f must be below the new
        // sequence's length, or the next spriteIndex read goes out of range.
        currentFrameCol = f;
        frameSequence = frames[s + (facing == 2 ? frames.length >> 1 : 0)].idx;
        state = s;
    }

    /**
     * Enters action 0, marks the actor alive and arms charging. The constructor calls it last.
     */
    public final void activate() {
        setState((byte) 0);
        alive = true;
        charging = true;
    }

    public final void draw(Graphics g, int worldX, int worldY) {
        // Modes below 4 recompute the sequence on each draw, so a facing change shows without a
        // state reset; other modes keep what setState chose.
        if (mode < 4) frameSequence = frames[state + (facing == 2 ? frames.length >> 1 : 0)].idx;
        // ticks advances here, once per drawn frame, and not while paused (18). Checks on ticks
        // in update therefore count draws.
        if (GameCanvas2.state != 18) ticks++;
        // Taken before anything is painted, so frameDefs and clips below match the current column.
        spriteIndex = frameSequence[currentFrameCol];
        screenX = posX + worldX;
        screenY = posY + worldY;
        if (specialUsed) {
            if (kind == 2) {
                GameCanvas2.drawRegionSpec(g, image, 0, 129, 26, 3, facing == 4 ? 0 : 2, projX + worldX, projY + worldY, 0);
            } else if (portrait == 9) {
                GameCanvas2.drawRegionSpec(g, image, 73, 85, 19, 5, facing == 4 ? 0 : 2, projX + worldX, projY + worldY, 0);
            }
            // The projectile moves after it is painted, so its first draw is at the firing
            // position.
            projX = projX + (projDirection == 4 ? 14 : -14);
            // The projectile is dropped once its screen x passes the screen width or goes below
            // −26, the width of the kind 2 strip.
            if (projX + worldX > GameCanvas2.screenWidth || projX + worldX < -26) {
                specialUsed = false;
            }
        }
        // During actions 11 and 12 the ellipse is drawn jumpHeight pixels below the body.
        if (kind == 0 && (state == 11 || state == 12)) {
            g.setColor(0);
            g.fillArc(screenX, screenY + jumpHeight, boundW, boundH, 0, 360);
        }
        FrameDef ld;
        // A null frame definition paints nothing for the body, but the hit spark below still runs.
        if ((ld = frameDefs[spriteIndex]) != null) {
            for (int part = 0; part < ld.partCount; part++) {
                int sheet = ld.partSheet[part];
                int clipIndex;
                // Parts after the first clip index beyond the sheet's count are skipped as well.
                if ((clipIndex = ld.partClip[part]) >= clipCounts[sheet]) break;
                SpriteClip s = clips[sheet][clipIndex];
                // Culling: a part is painted only if its rectangle reaches into the screen on both
                // axes.
                if (screenX + ld.partX[part] + s.width >= 0 && screenX + ld.partX[part] < GameCanvas2.screenWidth
                        && screenY + ld.partY[part] + s.height >= 0 && screenY + ld.partY[part] < GameCanvas2.screenHeight) {
                    // Sheet 0 comes from the actor's own image. Sheet 1 switches to fireImg while
                    // burning or in action 9. The player's weapon sheet (forcedType + 2) uses
                    // actorEffectImgs only while attacking. The water sheet (7 for the player, 2
                    // for others) shows only while water is shown, and other sheets are not drawn.
                    if (sheet == 0) {
                        GameCanvas2.drawRegionSpec(g, image, s.x, s.y, s.width, s.height, ld.partTransform[part],
                                screenX + ld.partX[part],
                                screenY + ld.partY[part],
                                0);
                    } else if (!burning && state != 9 || sheet != 1) {
                        if (kind == 0 && sheet == forcedType + 2 && summoning) {
                            GameCanvas2.drawRegionSpec(g, GameCanvas2.actorEffectImgs[forcedType], s.x, s.y, s.width, s.height,
                                    ld.partTransform[part],
                                    screenX + ld.partX[part],
                                    screenY + ld.partY[part],
                                    0);
                        } else if (GameCanvas2.waterShown && (kind == 0 && sheet == 7 || kind != 0 && sheet == 2)) {
                            GameCanvas2.drawRegionSpec(g, GameCanvas2.waterImg, s.x, s.y, s.width, s.height,
                                    ld.partTransform[part],
                                    screenX + ld.partX[part],
                                    screenY + ld.partY[part],
                                    0);
                        }
                    } else {
                        GameCanvas2.drawRegionSpec(g, GameCanvas2.fireImg, s.x, s.y, s.width, s.height,
                                ld.partTransform[part],
                                screenX + ld.partX[part],
                                screenY + ld.partY[part],
                                0);
                    }
                    // Mode 9 also paints boxImg over every sheet 1 part, on top of whatever the
                    // branch above drew.
                    if (mode == 9 && sheet == 1) {
                        GameCanvas2.drawRegionSpec(g, GameCanvas2.boxImg, s.x, s.y, s.width, s.height,
                                ld.partTransform[part],
                                screenX + ld.partX[part],
                                screenY + ld.partY[part],
                                0);
                    }
                }
            }
        }
        if (showHitSpark) {
            // The spark sits 10 pixels left of the body when flipped is set, otherwise 16 pixels
            // right.
            int b = flipped ? screenX - 10 : screenX + 16;
            if (kind != 0 && !summoning) {
                // The strip column follows currentFrameCol, so column 2 reads source x 38 from
                // flashImg or 28 from bloodImg.
                GameCanvas2.drawRegionSpec(g, GameCanvas2.flashImg, currentFrameCol * 19, 0, 19, 17, facing == 4 ? 0 : 2, b, screenY - 32, 0);
            } else {
                GameCanvas2.drawRegionSpec(g, GameCanvas2.bloodImg, currentFrameCol * 14, 0, 14, 14, facing == 4 ? 0 : 2, b, screenY - 35, 0);
            }
            // Cleared after painting, so the last spark drawn is the one at the first column above
            // 1.
            if (currentFrameCol > 1) showHitSpark = false;
        }
    }

    /**
     * Advances the current action by one step. Columns move here, ticks moves in draw, and the new
     * spriteIndex is stored at the end. Cases that return early skip that store.
     */
    public final void update() {
        // Mode 6 runs only the rise below and returns before spriteIndex is refreshed.
        if (mode == 6) {
            // The rise only runs after charging is cleared, as dropItem does on a spawned item,
            // and it is indexed by ticks, so it follows draws.
            if (charging || ticks >= riseOffsets.length) {
                charging = true;
            } else {
                posY -= riseOffsets[(int) ticks];
            }
            return;
        }
        switch (state) {
            case 0: {
                // Idle plays at half rate, on even ticks only, except in mode 8 where it advances
                // every call.
                if ((ticks & 1) == 0 || mode == 8) currentFrameCol++;
                if (currentFrameCol >= frames[state].size) currentFrameCol = 0;
                if (kind == 0) {
                    // Any arrow key starts the walk; the column stays where the idle cycle left it
                    // until setState resets it.
                    if (GameCanvas.leftHeld || GameCanvas.rightHeld || GameCanvas.upHeld || GameCanvas.downHeld) {
                        // Left wins when both horizontal keys are held. Up or down alone keeps
                        // the facing.
                        if (GameCanvas.leftHeld) facing = 2;
                        else if (GameCanvas.rightHeld) facing = 4;
                        setState((byte) 1);
                    }
                } else if (mode == 9) {
                    GameMidlet.canvas.moveActor(this, 2, jumpTable, speed);
                }
                break;
            }
            case 1: {
                // While walkToX is set the player is not driven by keys, and the walk animation
                // runs at full rate below.
                if (kind == 0 && !GameCanvas2.walkToX) {
                    if (GameCanvas.leftHeld || GameCanvas.rightHeld || GameCanvas.upHeld || GameCanvas.downHeld) {
                        // A walking player who can grab an enemy switches to the hold action 13,
                        // and holdStart starts its 2000 ms limit.
                        if (GameCanvas2.grabEnemy()) {
                            GameCanvas2.holdStart = System.currentTimeMillis();
                            setState((byte) 13);
                        } else {
                            GameMidlet.canvas.moveByKey(baseSpeed);
                        }
                    } else setState((byte) 0);
                }
                // Walk frames advance on even ticks, or every call during walkToX, in mode 5, or
                // after bossDefeated.
                if ((ticks & 1) == 0 || GameCanvas2.walkToX || mode == 5 || GameCanvas2.bossDefeated) {
                    currentFrameCol++;
                    if (ticks == -1 && mode == 5 && GameCanvas2.currentFile.equals("/3-2.s")) {
                        GameActor spawned;
                        (spawned = GameMidlet.canvas.spawnActor(9, 4, posX >> 4, posY + 16 >> 4, 0)).spawnedByEvent = true;
                        spawned.setState((byte) 1);
                    }
                }
                // At the end of the loop the column wraps to 0, and mode 5 actors then reposition
                // or leave.
                if (currentFrameCol >= frames[state].size) {
                    currentFrameCol = 0;
                    if (mode == 5) {
                        if (GameCanvas2.currentFile.equals("/3-2.s")) {
                            // nextInt() % 80 can be negative, so the x offset is −79 to 79 around
                            // the screen centre, and y lands in 88 to 119.
                            int offsetX = GameCanvas2.rng.nextInt() % 80;
                            int offsetY = GameCanvas2.rng.nextInt() & 0x1f;
                            posX = -GameCanvas2.cameraX + (GameCanvas2.screenWidth >> 1) + offsetX;
                            posY = 88 + offsetY;
                            // Repositions on each loop until ticks passes 30, then deactivates and
                            // sets bossAlive.
                            if (ticks > 30) {
                                alive = false;
                                GameCanvas2.bossAlive = true;
                                return;
                            }
                        } else {
                            // Outside that script a mode 5 actor moves 20 units per loop and
                            // leaves once it is 10 past the right screen edge by its last screenX,
                            // or after 50 ticks.
                            posX = posX + 20;
                            // From the second loop on, y moves 16 up on even ticks and 16 down on
                            // odd ticks.
                            if (ticks > 0) posY += (ticks & 1) == 0 ? -16 : 16;
                            if (screenX > GameCanvas2.screenWidth + 10 || ticks > 50) {
                                alive = false;
                                return;
                            }
                        }
                    }
                }
                // Mode 5 hurts other actors with its hit box on every column except the first and
                // the last.
                if (mode == 5 && currentFrameCol > 0 && currentFrameCol < frames[state].size - 1) {
                    FrameDef ld = frameDefs[spriteIndex];
                    GameCanvas2.damageActors(this, ld.hitBox.x + posX,
                            ld.hitBox.y + posY,
                            ld.hitBox.width,
                            ld.hitBox.height);
                }
                break;
            }
            case 2: {
                // Hurt reaction: the column advances on every call.
                currentFrameCol++;
                // A summoning non-player is pushed with a count of 15 − column, so 14 at column 1
                // and 13 at column 2, shrinking each step.
                if (summoning && kind != 0) {
                    if (flipped)
                        GameMidlet.canvas.moveActor(this, 4, 15 - currentFrameCol, 1);
                    else
                        GameMidlet.canvas.moveActor(this, 2, 15 - currentFrameCol, 1);
                } else if (currentFrameCol == 1) {
                    // Otherwise there is a single push of 3 at column 1. The player is moved
                    // through stepPlayer, opposite to flipped.
                    if (kind != 0) {
                        if (flipped)
                            GameMidlet.canvas.moveActor(this, 4, 3, 2);
                        else
                            GameMidlet.canvas.moveActor(this, 2, 3, 2);
                    } else GameMidlet.canvas.stepPlayer(flipped ? 2 : 4, 8);
                }
                // At the end a non-player loses summoning, so only one long push follows each
                // summon.
                if (currentFrameCol >= frames[state].size) {
                    if (kind != 0) summoning = false;
                    setState((byte) 0);
                }
                break;
            }
            case 3: {
                // Pushed on every column except the last two, then action 4 plays out before idle.
                if (currentFrameCol < frames[state].size - 2) {
                    if (kind != 0) {
                        if (flipped)
                            GameMidlet.canvas.moveActor(this, 4, 5 + (seed & 1), 1);
                        else
                            GameMidlet.canvas.moveActor(this, 2, 5 + (seed & 1), 1);
                    } else GameMidlet.canvas.stepPlayer(flipped ? 2 : 4, 5);
                }
                currentFrameCol++;
                // Example: a 6-column action 3 pushes on columns 0 to 3, then at column 6 switches
                // to action 4.
                if (currentFrameCol >= frames[state].size) setState((byte) 4);
                break;
            }
            case 4: {
                currentFrameCol++;
                if (currentFrameCol >= frames[state].size) setState((byte) 0);
                break;
            }
            case 5: {
                // Modes 4 and 9 skip to the item-break path further down; mode 7 just plays
                // animation 1 and deactivates.
                if (mode != 4 && mode != 9) {
                    if (mode == 7) {
                        currentFrameCol++;
                        if (currentFrameCol >= frames[1].size) {
                            alive = false;
                            return;
                        }
                        break;
                    }
                    // Pushes stop 9 columns before the end, so the remaining frames play in place.
                    if (currentFrameCol < frames[state].size - 9) {
                        if (kind != 0) {
                            if (flipped)
                                GameMidlet.canvas.moveActor(this, 4, 5 + (seed & 1), 1);
                            else
                                GameMidlet.canvas.moveActor(this, 2, 5 + (seed & 1), 1);
                            // Drop chance at column 0: one tick in eight by (frameCounter + seed) &
                            // 7, or always when dropType is set.
                            if (currentFrameCol == 0 && ((GameCanvas2.frameCounter + seed & 7) == 0 || dropType != 0))
                                dropItem();
                        } else
                            GameMidlet.canvas.stepPlayer(flipped ? 2 : 4, 6);
                    }
                    currentFrameCol++;
                    // At the end a non-player goes through finishAction; mode 1 returns so the
                    // column finishAction set is not overwritten by the spriteIndex store.
                    if (currentFrameCol >= frames[state].size) {
                        if (kind != 0) {
                            finishAction();
                            if (mode == 1) {
                                return;
                            }
                            break;
                        }
                        // The player loses a life and is refilled to maxHp before the game-over
                        // check.
                        lives--;
                        hp = maxHp;
                        if (lives <= 0) {
                            GameCanvas2.showGameOver();
                            return;
                        }
                        GameCanvas2.restartPending = true;
                        // Lowering posY by 120 while raising jumpHeight by 120 keeps posY +
                        // jumpHeight unchanged, so action 21 drops the player back onto the same
                        // spot.
                        posY = posY - 120;
                        jumpHeight = 120;
                        setState((byte) 21);
                    }
                    break;
                }
                // Item-break path for modes 4 and 9. The drop is spawned at column 2 and the actor
                // is removed when animation 1 ends.
                currentFrameCol++;
                if (currentFrameCol == 2) {
                    // Example: kind 6 with frameCounter + seed = 61 gives action 61 % 3 = 1. With
                    // the default at a sum of 60, the %30 test fires and the action is 5 + ticks %
                    // 3.
                    if (dropType < 10) {
                        int st;
                        if (dropType == 0) {
                            switch (kind) {
                                case 6:
                                    st = (GameCanvas2.frameCounter + seed) % 3;
                                    break;
                                case 7:
                                    st = (GameCanvas2.frameCounter + seed & 1) + 3;
                                    break;
                                case 8:
                                    st = (GameCanvas2.frameCounter + seed) % 3 + 5;
                                    break;
                                default:
                                    st = (GameCanvas2.frameCounter + seed) % 5;
                                    if ((GameCanvas2.frameCounter + seed) % 30 == 0)
                                        st = 5 + (int) (ticks % 3L);
                                    break;
                            }
                        } else
                            st = dropType;
                        // The spawn y is raised to at least 55, so items never appear above that
                        // line.
                        GameMidlet.canvas.spawnActor(12, 4, posX, posY < 55 ? 55 : posY, 0).setState((byte) st);
                    } else
                        GameMidlet.canvas.spawnActor(dropType, 4, posX, posY < 55 ? 55 : posY, 0);
                }
                // Checks animation 1, because setState mapped these modes' state 5 onto that
                // animation.
                if (currentFrameCol >= frames[1].size) {
                    alive = false;
                    return;
                }
                break;
            }
            case 6:
            case 7:
            case 8: {
                // During hit-stop (hitThisFrame) the player's attack column holds; the flag is
                // cleared every call so the hold lasts one step.
                if (!GameCanvas2.hitThisFrame || kind != 0) currentFrameCol++;
                GameCanvas2.hitThisFrame = false;
                if (state == 7) {
                    if (portrait != 5 && portrait != 7 && kind != 22) {
                        if (kind == 28) {
                            if (currentFrameCol == 1) {
                                // >> rounds toward negative infinity, so a gap of −81 gives −11,
                                // which becomes a step of 11 in direction 4.
                                chaseDx = posX - GameCanvas2.player.posX >> 3;
                            } else if (currentFrameCol < 8) {
                                if (chaseDx < 0) {
                                    GameMidlet.canvas.moveActor(this, 4, -chaseDx, 1);
                                } else
                                    GameMidlet.canvas.moveActor(this, 2, chaseDx, 1);
                            }
                        } else if (kind == 19) {
                            if (currentFrameCol == 1) {
                                chaseDx = posX - GameCanvas2.player.posX >> 3;
                                // The vertical gap is measured to the player's posY + jumpHeight.
                                chaseDy = posY - (GameCanvas2.player.posY + GameCanvas2.player.jumpHeight) >> 3;
                            }
                            // The rush runs on columns 3 to 9 and the shake starts at column 10.
                            if (currentFrameCol == 10) GameCanvas2.shakeTimer = 2;
                            else if (currentFrameCol > 2 && currentFrameCol < 10) {
                                if (chaseDx < 0) {
                                    GameMidlet.canvas.moveActor(this, 4, -chaseDx, 1);
                                } else GameMidlet.canvas.moveActor(this, 2, chaseDx, 1);
                                if (chaseDy > 0) GameMidlet.canvas.moveActor(this, 1, chaseDy, 1);
                                else GameMidlet.canvas.moveActor(this, 6, -chaseDy, 1);
                            }
                        } else if (portrait == 9 && currentFrameCol > 1 && currentFrameCol < 7) {
                            // Portrait 9 lunges 3 units on columns 2 to 6 in the facing direction.
                            if (facing == 4) {
                                GameMidlet.canvas.moveActor(this, 4, 3, speed);
                            } else GameMidlet.canvas.moveActor(this, 2, 3, speed);
                        }
                    } else if (currentFrameCol == 8 && portrait == 5 || currentFrameCol == 10 && kind == 22) {
                        // Flash at column 8 for portrait 5, and at column 10 for kind 22.
                        GameCanvas2.shakeTimer = 2;
                    } else if (currentFrameCol > 0 && currentFrameCol < 8) {
                        if (facing == 4) {
                            GameMidlet.canvas.moveActor(this, 4, 3, speed + 1);
                        } else GameMidlet.canvas.moveActor(this, 2, 3, speed + 1);
                    }
                } else if (state == 8) {
                    // Kind 2 fires once per attack, at column 5, 35 units ahead or 40 behind posX
                    // and 28 above posY.
                    if (kind == 2 && currentFrameCol == 5 && !specialUsed) {
                        specialUsed = true;
                        projDirection = facing;
                        projX = posX + (facing == 4 ? 35 : -40);
                        projY = posY - 28;
                    } else if (portrait == 4 && currentFrameCol > 2) {
                        // Portrait 4 chooses its vertical drift at column 3 and moves from column
                        // 4 on, one unit vertically and 5 forward each column.
                        if (currentFrameCol == 3) {
                            verticalDrift = 0;
                            if (posY - GameCanvas2.player.posY > 16) {
                                verticalDrift = 1;
                            } else if (posY - GameCanvas2.player.posY < -16) {
                                verticalDrift = -1;
                            }
                        } else {
                            if (verticalDrift != 0) GameMidlet.canvas.moveActor(this, verticalDrift > 0 ? 1 : 6, 1, speed);
                            if (facing == 4) {
                                GameMidlet.canvas.moveActor(this, 4, 5, speed);
                            } else GameMidlet.canvas.moveActor(this, 2, 5, speed);
                        }
                    } else if (portrait == 9 && currentFrameCol == 4 && !specialUsed) {
                        specialUsed = true;
                        projDirection = facing;
                        projX = posX + (facing == 4 ? 25 : -25);
                        projY = posY - 20;
                    } else if (portrait != 5 && portrait != 7) {
                        // Kind 19 moves 6 up to column 10, then one less per column: column 12
                        // gives 4.
                        if (kind == 19 && currentFrameCol > 8) {
                            if (facing == 4) {
                                GameMidlet.canvas.moveActor(this, 4, 6 - (currentFrameCol > 10 ? currentFrameCol - 10 : 0), speed);
                            } else GameMidlet.canvas.moveActor(this, 2, 6 - (currentFrameCol > 10 ? currentFrameCol - 10 : 0), speed);
                        } else if (kind == 22 && currentFrameCol > 1 && currentFrameCol < frames[state].size) {
                            if (facing == 4) {
                                GameMidlet.canvas.moveActor(this, 4, 9, speed);
                            } else GameMidlet.canvas.moveActor(this, 2, 9, speed);
                        } else if (kind == 28 && currentFrameCol > 1 && currentFrameCol < frames[state].size) {
                            if (facing == 4) {
                                GameMidlet.canvas.moveActor(this, 4, 7 - (currentFrameCol > 5 ? currentFrameCol - 5 : 0), speed);
                            } else GameMidlet.canvas.moveActor(this, 2, 7 - (currentFrameCol > 5 ? currentFrameCol - 5 : 0), speed);
                        }
                    } else {
                        if (currentFrameCol == 1 && portrait == 5) {
                            verticalDrift = 0;
                            if (posY - GameCanvas2.player.posY > 16) {
                                verticalDrift = 1;
                            } else if (posY - GameCanvas2.player.posY < -16) {
                                verticalDrift = -1;
                            }
                        }
                        if (verticalDrift != 0) GameMidlet.canvas.moveActor(this, verticalDrift > 0 ? 1 : 6, 1, speed);
                        if (facing == 4) {
                            // Step 5 until column 7, then one less per column. portrait 7 moves
                            // at speed - 2.
                            GameMidlet.canvas.moveActor(this, 4, 5 - (currentFrameCol > 7 ? currentFrameCol - 7 : 0), speed - (portrait == 7 ? 2 : 0));
                        } else GameMidlet.canvas.moveActor(this, 2, 5 - (currentFrameCol > 7 ? currentFrameCol - 7 : 0), speed - (portrait == 7 ? 2 : 0));
                    }
                } else if (kind == 19 && currentFrameCol > 8) {
                    if (facing == 4) {
                        GameMidlet.canvas.moveActor(this, 4, 3, speed);
                    } else {
                        GameMidlet.canvas.moveActor(this, 2, 3, speed);
                    }
                }
                // A finished attack continues into the queued action, which is 0 if nothing was
                // queued.
                if (currentFrameCol >= frames[state].size) {
                    setState(nextState);
                    nextState = 0;
                }
                break;
            }
            case 9: {
                if (kind == 0) {
                    // Player knockback goes opposite to facing: facing ^ 2 ^ 4 turns 2 into 4 and
                    // 4 into 2. It is paused on hit-stop frames.
                    if (currentFrameCol > 1 && !GameCanvas2.hitThisFrame) {
                        // Pushes 5 on columns 2 to 5, then 3.
                        if (currentFrameCol > 5)
                            GameMidlet.canvas.stepPlayer(facing ^ 2 ^ 4, 3);
                        else
                            GameMidlet.canvas.stepPlayer(facing ^ 2 ^ 4, 5);
                    }
                    GameCanvas2.hitThisFrame = false;
                    currentFrameCol++;
                    if (currentFrameCol >= frames[state].size) setState((byte) 0);
                } else {
                    // A non-player is pushed until 9 columns before the end, by 3 or 4 depending
                    // on the seed's low bit.
                    currentFrameCol++;
                    if (currentFrameCol < frames[state].size - 9 && mode != 1) {
                        int i;
                        if (mode == 1) {
                            i = 2;
                        } else {
                            i = 3 + (seed & 1);
                        }
                        if (flipped)
                            GameMidlet.canvas.moveActor(this, 4, i, 2);
                        else
                            GameMidlet.canvas.moveActor(this, 2, i, 2);
                    }
                    // Mode 1 returns after finishAction so that the column it parked on the last
                    // frame is kept.
                    if (currentFrameCol >= frames[state].size) {
                        finishAction();
                        if (mode == 1) {
                            return;
                        }
                    }
                    // Drop check at column 1: it passes on one value in eight of frameCounter +
                    // seed, or always when dropType is set.
                    if (currentFrameCol == 1 && ((GameCanvas2.frameCounter + seed & 7) == 0 || dropType != 0)) {
                        dropItem();
                    }
                }
                break;
            }
            case 10: {
                currentFrameCol++;
                if (kind == 0) {
                    if (currentFrameCol >= frames[state].size) setState((byte) 0);
                } else {
                    // Like action 9, but the push is 4 or 5, or 3 in mode 1.
                    if (currentFrameCol < frames[state].size - 9) {
                        int i;
                        if (mode == 1) {
                            i = 3;
                        } else {
                            i = 4 + (seed & 1);
                        }
                        if (flipped)
                            GameMidlet.canvas.moveActor(this, 4, i, 2);
                        else
                            GameMidlet.canvas.moveActor(this, 2, i, 2);
                    }
                    if (currentFrameCol >= frames[state].size) {
                        finishAction();
                        if (mode == 1) return;
                    }
                }
                break;
            }
            case 11:
            case 12: {
                if (kind == 0) {
                    // While bossWalk is set, an airborne player also scrolls the camera
                    // walkTargetX steps in direction 6 on every call.
                    if (GameCanvas2.bossWalk && jumpHeight > 0) {
                        for (int i = 0; i < GameCanvas2.walkTargetX; i++) {
                            GameMidlet.canvas.moveCamera(6);
                        }
                    }
                    if (GameCanvas2.hitThisFrame) {
                        GameCanvas2.hitThisFrame = false;
                        break;
                    }
                    if (state == 11) {
                        // Columns 2 and 5 of action 11 and column 1 of action 12 are hold columns:
                        // the column waits there while jumpHeight is rising or falling.
                        if (currentFrameCol != 2 && currentFrameCol != 5) currentFrameCol++;
                    } else if (currentFrameCol != 1) currentFrameCol++;
                    // Rising moves jumpStep units per tick. With 6 and jumpPeak 20, jumpHeight
                    // goes 6, 12, 18, 24, then falls 18, 12, 6, 0.
                    if (charging && jumpHeight < jumpPeak) {
                        if (currentFrameCol > 0 || state == 12) {
                            for (int i = 0; i < jumpStep; i++) {
                                GameMidlet.canvas.moveCamera(6);
                            }
                            jumpHeight = jumpHeight + jumpStep;
                        }
                        // Reaching the peak releases action 11 from column 2 and starts the fall.
                        if (jumpHeight >= jumpPeak) {
                            if (state == 11) currentFrameCol++;
                            charging = false;
                        }
                    } else if (!charging && jumpHeight > 0 && (currentFrameCol == 5 && state == 11 || currentFrameCol == 1 && state == 12)) {
                        for (int i = 0; i < jumpStep; i++) {
                            GameMidlet.canvas.moveCamera(1);
                        }
                        jumpHeight = jumpHeight - jumpStep;
                        if (jumpHeight <= 0) currentFrameCol++;
                    } else if (jumpHeight <= 0 && (GameCanvas.rightHeld || GameCanvas.leftHeld)) {
                        charging = true;
                        GameCanvas2.lastLeftHeld = false;
                        GameCanvas2.lastRightHeld = false;
                        setState((byte) 0);
                    }
                    // Airborne drift follows the key held when the jump began. It is blocked near
                    // the map's right edge, mapCols × 16 − boundW (40 columns and width 20 give
                    // 620), unless facing is 2.
                    if ((posX + speed < (GameCanvas2.mapCols << 4) - boundW || facing == 2) && !GameCanvas.upHeld && !GameCanvas.downHeld && jumpHeight > 0) {
                        if (GameCanvas2.lastRightHeld) {
                            GameMidlet.canvas.stepPlayer(2, baseSpeed);
                            facing = 4;
                        } else if (GameCanvas2.lastLeftHeld) {
                            GameMidlet.canvas.stepPlayer(4, baseSpeed);
                            facing = 2;
                        }
                    }
                    // A finished jump re-arms charging and forgets the held direction.
                    if (currentFrameCol >= frames[state].size) {
                        charging = true;
                        GameCanvas2.lastLeftHeld = false;
                        GameCanvas2.lastRightHeld = false;
                        setState((byte) 0);
                    }
                } else {
                    // Non-player jumps only advance once jumpHeight is 0 or below.
                    if (jumpHeight <= 0) {
                        currentFrameCol++;
                    }
                    // Kind 22 recoils 2 units opposite to its facing on the first five columns of
                    // action 12.
                    if (state == 12 && kind == 22 && currentFrameCol < 5) {
                        if (facing == 4) {
                            GameMidlet.canvas.moveActor(this, 2, 2, speed);
                        } else GameMidlet.canvas.moveActor(this, 4, 2, speed);
                    }
                    if (currentFrameCol >= frames[state].size) {
                        setState((byte) 0);
                    }
                }
                break;
            }
            case 13:
                // The hold has no frame steps of its own; it ends by wall clock after 2000 ms and
                // hands the partner action 11.
                if (kind == 0 && System.currentTimeMillis() - GameCanvas2.holdStart > 2000L) {
                    setState((byte) 0);
                    GameCanvas2.partnerActor.setState((byte) 11);
                }
                break;
            case 14: {
                currentFrameCol++;
                if (kind == 0) {
                    if (currentFrameCol >= frames[state].size) setState((byte) 0);
                    break;
                }
                // Non-players are thrown from column 2 to 3 columns before the end.
                if (currentFrameCol > 1 && currentFrameCol < frames[state].size - 2) {
                    // Example: column 2 gives 17 + 5 − 1 = 21, column 3 gives 16, column 6 gives
                    // 14; 5 less when the actor is off screen.
                    int amount = 17 + (currentFrameCol == 2 ? 5 : 0) - currentFrameCol / 2;
                    if (!GameCanvas2.isOnScreenX(this)) amount -= 5;
                    if (facing == 2)
                        GameMidlet.canvas.moveActor(this, 4, amount, 1);
                    else
                        GameMidlet.canvas.moveActor(this, 2, amount, 1);
                    if (currentFrameCol < 7) {
                        FrameDef ld = frameDefs[spriteIndex];
                        GameCanvas2.damageActors(this, ld.hitBox.x + posX,
                                ld.hitBox.y + posY,
                                ld.hitBox.width,
                                ld.hitBox.height);
                    }
                    // Drop check at column 3, only for an actor already at 0 hp, with one chance
                    // in four.
                    if (currentFrameCol == 3 && ((GameCanvas2.frameCounter + seed & 3) == 0 || dropType != 0) && hp <= 0) {
                        dropItem();
                    }
                }
                if (currentFrameCol == 8) {
                    GameCanvas2.thunderSfx = true;
                }
                if (currentFrameCol >= frames[state].size) {
                    if (hp <= 0) {
                        // A defeated actor joins the death action at column 13, keeping ticks and
                        // flags.
                        setStateAtFrame((byte) 5, 13);
                        break;
                    }
                    setState((byte) 4);
                }
                break;
            }
            case 15: {
                currentFrameCol++;
                if (kind == 0) {
                    if (currentFrameCol == 3) {
                        GameCanvas2.shakeTimer = 2;
                        GameCanvas2.thunderSfx = true;
                    }
                    if (currentFrameCol >= frames[state].size) setState((byte) 0);
                } else {
                    // Column 3 deals the 20 damage, so a drop check at column 5 can see hp at 0.
                    if (currentFrameCol == 3) takeDamage(20);
                    if (currentFrameCol == 5 && ((GameCanvas2.frameCounter + seed & 3) == 0 || dropType != 0) && hp <= 0) {
                        dropItem();
                    }
                    if (currentFrameCol > 3 && currentFrameCol < frames[state].size - 2) {
                        // Example: column 4 gives 20 + 16 − 2 = 34, column 5 gives 18, column 8
                        // gives 16.
                        int amount = 20 + (currentFrameCol == 4 ? 16 : 0) - currentFrameCol / 2;
                        if (!GameCanvas2.isOnScreenX(this)) amount -= 5;
                        GameMidlet.canvas.moveActor(this, pushReversed ? facing ^ 2 ^ 4 : facing, amount, 1);
                    }
                    if (currentFrameCol < 4) {
                        FrameDef ld = frameDefs[spriteIndex];
                        GameCanvas2.damageActors(this, ld.hitBox.x + posX,
                                ld.hitBox.y + posY,
                                ld.hitBox.width,
                                ld.hitBox.height);
                    }
                    if (currentFrameCol >= frames[state].size) {
                        // The actor is turned around when the throw ends, before either follow-up.
                        this.facing = (byte) (this.facing ^ 2 ^ 4);
                        if (hp <= 0) {
                            setStateAtFrame((byte) 5, 13);
                            break;
                        }
                        setState((byte) 4);
                    }
                }
                break;
            }
            case 16: {
                // The player or the carried actor moves along the last held horizontal key each
                // column.
                currentFrameCol++;
                if (kind == 0) {
                    if (GameCanvas2.lastRightHeld)
                        GameMidlet.canvas.stepPlayer(2, baseSpeed);
                    else if (GameCanvas2.lastLeftHeld)
                        GameMidlet.canvas.stepPlayer(4, baseSpeed);
                } else {
                    if (GameCanvas2.lastRightHeld)
                        GameMidlet.canvas.moveActor(this, 4, baseSpeed, 1);
                    else if (GameCanvas2.lastLeftHeld)
                        GameMidlet.canvas.moveActor(this, 2, baseSpeed, 1);
                }
                // Carried non-players damage other actors on columns 5 to 8.
                if (kind != 0 && currentFrameCol < 9 && currentFrameCol > 4) {
                    FrameDef ld = frameDefs[spriteIndex];
                    GameCanvas2.damageActors(this, ld.hitBox.x + posX,
                            ld.hitBox.y + posY,
                            ld.hitBox.width,
                            ld.hitBox.height);
                }
                // Column 9 is the impact: a shake for the player, 20 damage for the other actor.
                if (currentFrameCol == 9) {
                    if (kind == 0)
                        GameCanvas2.shakeTimer = 2;
                    else takeDamage(20);
                }
                if (currentFrameCol >= frames[state].size) {
                    if (kind == 0) setState((byte) 0);
                    else {
                        // This keeps ticks and flags. The action 15 pushes from column 4 then go
                        // the reverse way, because pushReversed is set here.
                        setStateAtFrame((byte) 15, 4);
                        GameMidlet.canvas.moveActor(this, facing ^ 2 ^ 4, 36, 1);
                        pushReversed = true;
                    }
                    GameCanvas2.lastLeftHeld = false;
                    GameCanvas2.lastRightHeld = false;
                }
                break;
            }
            case 17: {
                currentFrameCol++;
                if (kind != 0) {
                    // Repeated strikes: 6 damage on columns 3, 9, 15 and so on.
                    if (currentFrameCol % 6 == 3) {
                        takeDamage(6);
                        GameCanvas2.hitSfx = true;
                    }
                    // Once dead, the player is moved to two frames before the end of its own
                    // action, and this actor goes to the death action at column 1.
                    if (hp <= 0 && currentFrameCol % 6 == 5) {
                        GameCanvas2.player.currentFrameCol = GameCanvas2.player.frames[GameCanvas2.player.state].size - 2;
                        setStateAtFrame((byte) 5, 1);
                    }
                }
                if (currentFrameCol >= frames[state].size) {
                    if (kind == 0) {
                        setState((byte) 0);
                    } else {
                        // If it survives, the actor turns around and is thrown from column 4 of
                        // action 15.
                        facing = (byte) (facing ^ 2 ^ 4);
                        setStateAtFrame((byte) 15, 4);
                    }
                }
                break;
            }
            case 18: {
                currentFrameCol++;
                if (kind == 19) {
                    FrameDef c;
                    if ((c = frameDefs[spriteIndex]).hasAttackBox)
                        GameCanvas2.damageActors(this, c.attackBox.x + posX, c.attackBox.y + posY, c.attackBox.width, c.attackBox.height);
                } else if (kind == 28) {
                    // Same chase as in action 7 for kind 28, but it moves on columns 2 to 6.
                    if (currentFrameCol == 1) {
                        chaseDx = posX - GameCanvas2.player.posX >> 3;
                    } else if (currentFrameCol < 7) {
                        if (chaseDx < 0) {
                            GameMidlet.canvas.moveActor(this, 4, -chaseDx, 1);
                        } else
                            GameMidlet.canvas.moveActor(this, 2, chaseDx, 1);
                    }
                } else if (kind == 22 && currentFrameCol == 7) {
                    GameCanvas2.shakeTimer = 2;
                }
                if (currentFrameCol >= frames[state].size) setState((byte) 0);
                break;
            }
            case 19: {
                // ticks counts draws, so this lasts about two drawn frames.
                if (ticks > 1) {
                    setState((byte) 0);
                }
                break;
            }
            case 20: {
                // The column stops on the last frame and waits there.
                if (currentFrameCol < frames[state].size - 1) {
                    currentFrameCol++;
                    break;
                }
                // ticks counts draws since setState, so the next script loads after more than 15
                // draws on the final frame.
                if (ticks > 15L) {
                    // Loads currentFile plus "s", so "/3-2.s" becomes "/3-2.ss".
                    GameMidlet.canvas.loadScript(GameCanvas2.mainPak, GameCanvas2.currentFile + "s");
                }
                break;
            }
            case 21: {
                if (jumpHeight > 0) {
                    // Each tick lowers jumpHeight by 40 and moves posY by 40 × speed. With speed 1
                    // the 120 raise is undone in three ticks.
                    jumpHeight -= 40;
                    for (int step = 0; step < 40; step++)
                        move(1);
                } else {
                    // The landing sound is raised only on the first landing column.
                    if (currentFrameCol == 0) GameCanvas2.clashSfx = true;
                    // Each landing column hits enemies across the whole visible area, given in
                    // world coordinates through −cameraX and −cameraY.
                    GameCanvas2.hitEnemies(-GameCanvas2.cameraX, -GameCanvas2.cameraY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                    currentFrameCol++;
                }
                if (currentFrameCol >= frames[state].size) {
                    setState((byte) 0);
                }
                break;
            }
            case 22: {
                // The combo hold is limited to 2000 ms from comboTime; then the player idles and
                // the partner gets action 11.
                if (kind == 0 && System.currentTimeMillis() - GameCanvas2.comboTime > 2000L) {
                    setState((byte) 0);
                    GameCanvas2.partnerActor.setState((byte) 11);
                    break;
                }
                // The column waits at 0 until partnerBusy is set, then keeps advancing.
                if (GameCanvas2.partnerBusy || currentFrameCol != 0) {
                    currentFrameCol++;
                }
                if (kind != 0) {
                    // 6 damage on columns 1, 5, 9 and so on.
                    if ((currentFrameCol & 3) == 1) {
                        takeDamage(6);
                        GameCanvas2.hitSfx = true;
                    }
                    // Death is checked on columns 2, 6 and so on, one column after each strike.
                    if (hp <= 0 && (currentFrameCol & 3) == 2) {
                        facing = (byte) (facing ^ 2 ^ 4);
                        GameCanvas2.player.setState((byte) 0);
                        setStateAtFrame((byte) 5, 1);
                        if (flipped)
                            GameMidlet.canvas.moveActor(this, 4, 20, 1);
                        else
                            GameMidlet.canvas.moveActor(this, 2, 20, 1);
                    }
                }
                if (currentFrameCol >= frames[state].size) {
                    // With more than one combo counted, the victim is turned and knocked into
                    // action 3 at column 1, pushed by 20.
                    if (GameCanvas2.comboCount > 1) {
                        if (kind == 0) {
                            setState((byte) 0);
                            break;
                        }
                        facing = (byte) (facing ^ 2 ^ 4);
                        setStateAtFrame((byte) 3, 1);
                        if (flipped) {
                            GameMidlet.canvas.moveActor(this, 4, 20, 2);
                            break;
                        }
                        GameMidlet.canvas.moveActor(this, 2, 20, 2);
                        break;
                    }
                    // Otherwise the sequence loops to column 0 and waits for the partner again.
                    GameCanvas2.partnerBusy = false;
                    currentFrameCol = 0;
                }
                break;
            }
            default:
                break;
        }
        // Stores the frame for the new column, so checkCollisions and the next draw use the same
        // definition.
        spriteIndex = frameSequence[currentFrameCol];
    }

    /** Drops a pickup item where the actor stands. */
    public final void dropItem() {
        // Only modes 2 and 3 with maxHp of at least 70 drop anything, and never while water is
        // shown.
        if (mode != 2 && mode != 3 || maxHp < 70 || GameCanvas2.waterShown) {
            return;
        }
        // The roll is 0 to 99: 98 and 99 give action 5, 70 to 97 give 9, and below 70 give roll %
        // 5, so 43 gives 3.
        int roll = Math.abs(GameCanvas2.rng.nextInt()) % 100;
        int d;
        if (dropType != 0) {
            d = dropType;
        } else if (roll >= 70) {
            if (roll >= 98) {
                d = 5;
            } else d = 9;
        } else {
            d = roll % 5;
        }
        // The item is spawned one unit below the actor's posY, and its action comes from the roll.
        GameActor item = GameMidlet.canvas.spawnActor(12, 4, posX, posY + 1, 0);
        item.setState((byte) d);
        // Clearing charging lets the spawned item run the mode 6 rise in update if that is its
        // mode.
        item.charging = false;
    }

    // Called when a defeated actor finishes its death animation.
    public final void finishAction() {
        // Counting only while alive keeps a kill from being counted twice, since alive is
        // cleared below. A boss stays alive, so it counts only before its ending starts.
        if (alive && (mode != 1 || portrait == 9 || GameCanvas2.frameDelay != 80)) {
            GameCanvas2.bonusCount++;
            // Reaching the stage target opens the next stage gate; a target of 0 never opens.
            if (GameCanvas2.bonusCount >= GameCanvas2.stageCounts[GameCanvas2.stageStep]
                    && GameCanvas2.stageCounts[GameCanvas2.stageStep] != 0) {
                // Scripts whose name starts with "/55" open the tally instead of advancing the
                // stage.
                if (GameCanvas2.currentFile.startsWith("/55")) {
                    GameCanvas2.openTally();
                } else {
                    GameCanvas2.stageOpen[GameCanvas2.stageStep] = true;
                    GameCanvas2.stageStep++;
                    GameCanvas2.flashTimer = 3;
                }
            }
        }
        if (mode == 1) {
            // With portrait 9, the boss only deactivates while any of bosses 1 to 3 still has
            // hp.
            if (portrait == 9 && (GameCanvas2.actors[1].hp > 0 ||
                    GameCanvas2.actors[2].hp > 0 || GameCanvas2.actors[3].hp > 0)) {
                alive = false;
                currentFrameCol = 0;
                return;
            }
            // The ending runs once; frameDelay 80 marks it as started.
            if (GameCanvas2.frameDelay != 80) {
                GameCanvas2.frameDelay = 80;
                // Adds the player's jumpHeight to posY before the player is put into the exit
                // action.
                GameCanvas2.player.posY += GameCanvas2.player.jumpHeight;
                if (GameCanvas2.player.hp > 0) {
                    if (GameCanvas2.battleMusic != null)
                        GameCanvas2.battleMusic.play(false);
                    GameCanvas2.player.setState((byte) 20);
                }
            }
            // The boss stays alive and parks on its last frame; case 5 returns straight away, so
            // that frame stays shown.
            currentFrameCol = frames[state].size - 1;
            return;
        }
        // Every non-boss is removed and its column reset here.
        alive = false;
        currentFrameCol = 0;
    }

    public final void checkCollisions() {
        // Uses the spriteIndex stored by the last update or draw.
        FrameDef curFrame = frameDefs[spriteIndex];
        // The projectile is tested even when the current frame has no attack box.
        if (specialUsed) {
            // Projectiles deal stats[1].
            hitDamage = stats[1];
            if (kind == 2) {
                // Vertical overlap compares the projectile's y plus 28 against the player's posY +
                // jumpHeight.
                if (GameCanvas2.isAligned(projY + 28, boundH,
                        GameCanvas2.player.posY + GameCanvas2.player.jumpHeight, GameCanvas2.player.boundH)
                        && GameCanvas2.checkPlayerHit(projX, projY, 26, 3, hitDamage, projX + 13)) {
                    specialUsed = false;
                    GameCanvas2.hitSfx = true;
                }
            } else if (portrait == 9
                    && GameCanvas2.isAligned(projY + 20, boundH,
                    GameCanvas2.player.posY + GameCanvas2.player.jumpHeight, GameCanvas2.player.boundH)
                    && GameCanvas2.checkPlayerHit(projX, projY, 19, 5, hitDamage, projX + 10)) {
                specialUsed = false;
                GameCanvas2.hitSfx = true;
            }
        }
        if (curFrame.hasAttackBox) {
            if (kind != 0) {
                // Damage depends on the action: 7 uses stats[0], 8 uses [1], 18 uses [2],
                // others use power.
                hitDamage = power;
                if (state == 7) {
                    hitDamage = stats[0];
                } else if (state == 8) {
                    hitDamage = stats[1];
                } else if (state == 18) {
                    hitDamage = stats[2];
                }
                // Hits count only if the vertical ranges overlap. Mode 9 also tries 7 units
                // higher, and the player's height is taken as posY + jumpHeight.
                if (GameCanvas2.isAligned(posY, boundH,
                        GameCanvas2.player.posY + GameCanvas2.player.jumpHeight, GameCanvas2.player.boundH)
                        || mode == 9 && GameCanvas2.isAligned(posY - 7, boundH,
                        GameCanvas2.player.posY + GameCanvas2.player.jumpHeight, GameCanvas2.player.boundH)) {
                    // The last argument is the actor's horizontal centre, posX + boundW / 2.
                    boolean hit = GameCanvas2.checkPlayerHit(curFrame.attackBox.x + posX, curFrame.attackBox.y + posY,
                            curFrame.attackBox.width, curFrame.attackBox.height, hitDamage,
                            posX + boundW / 2);
                    // Kind 22 recoils into action 12 when a charge lands.
                    if (kind == 22 && state == 8 && hit) {
                        setState((byte) 12);
                    }
                    // A mode 9 actor breaks into action 5 on its first hit and raises boxSfx
                    // instead of a hit sound.
                    if (mode == 9) {
                        if (hit) {
                            setState((byte) 5);
                            GameCanvas2.boxSfx = true;
                        }
                    } else if (hit) {
                        // portrait 4, 5, 9, or 6 during action 6 gives a strong hit. 6 outside
                        // actions 6 and 18, 8, or 11 outside 18 knocks down. Others except 6 give
                        // a normal hit, and 6 in action 18 sets no flag.
                        if (portrait != 4 && portrait != 5 && (portrait != 6 || state != 6) && portrait != 9) {
                            if (portrait == 6 && state != 6 && state != 18 || portrait == 8 || portrait == 11 && state != 18) {
                                GameCanvas2.clashSfx = true;
                            } else if (portrait != 6) {
                                GameCanvas2.hitSfx = true;
                            }
                        } else {
                            GameCanvas2.heavyHitSfx = true;
                        }
                    }
                }
                // killOnContact runs whether or not the vertical ranges overlapped.
                GameCanvas2.killOnContact(curFrame.attackBox.x + posX,
                        curFrame.attackBox.y + posY,
                        curFrame.attackBox.width,
                        curFrame.attackBox.height, this);
                return;
            }
            // Player attacks other than 18 hit enemies with the frame's attack box.
            if (state != 18) {
                GameCanvas2.hitEnemies(curFrame.attackBox.x + posX,
                        curFrame.attackBox.y + posY,
                        curFrame.attackBox.width, curFrame.attackBox.height);
                return;
            }
            // Action 18 ignores the box and uses each weapon-sheet part's rectangle as a hit area.
            for (int part = 0; part < curFrame.partCount; part++) {
                int sheet = curFrame.partSheet[part];
                int clipIndex = curFrame.partClip[part];
                if (sheet == forcedType + 2) {
                    SpriteClip q = clips[sheet][clipIndex];
                    GameCanvas2.hitEnemies(curFrame.partX[part] + posX,
                            curFrame.partY[part] + posY,
                            q.width, q.height);
                }
            }
        }
    }

    /**
     * Only horizontal moves are bounded against the passed edges; vertical codes 1 and 6 always
     * move. The test uses screenX from the last draw.
     */
    public final void tryMove(int direction, int left, int top, int right, int bottom) {
        switch (direction) {
            case 1, 6 -> move(direction);
            case 2 -> {
                // Direction 2 is allowed while the right edge plus a 12-unit margin stays left of
                // right.
                if (screenX + boundW + 12 < right) move(direction);
            }
            case 4 -> {
                // Direction 4 needs a 15-unit margin past left and posX above speed, so with speed
                // 6 a posX of 6 is blocked and posX never becomes negative this way.
                if (screenX - 15 > left && posX > speed) move(direction);
            }
            default -> {
            }
        }
    }

    /**
     * Codes 4 and 2 change posX by speed, 6 and 1 change posY by speed; any other code does
     * nothing.
     */
    public final void move(int direction) {
        switch (direction) {
            case 4: {
                posX = posX - speed;
                break;
            }
            case 2: {
                posX = posX + speed;
                break;
            }
            case 6: {
                posY = posY - speed;
                break;
            }
            case 1: {
                posY = posY + speed;
                break;
            }
        }
    }

    public final void setDirection(int direction) {
        // Values other than 1, 2, 4 and 6 leave moveDir unchanged.
        switch (direction) {
            case 1:
                moveDir = 1;
                break;
            case 2:
                moveDir = 2;
                break;
            case 4:
                moveDir = 4;
                break;
            case 6:
                moveDir = 6;
                break;
        }
    }

    /**
     * Set the opposite direction.
     */
    public final void setOppositeDirection(int direction) {
        // Pairs 1 with 6 and 2 with 4; other codes leave moveDir as it is.
        switch (direction) {
            case 1: {
                setDirection(6);
                break;
            }
            case 2: {
                setDirection(4);
                break;
            }
            case 4: {
                setDirection(2);
                break;
            }
            case 6: {
                setDirection(1);
                break;
            }
        }
    }

    /**
     * Whether the given rectangle overlaps this actor's body.
     */
    public final boolean overlaps(int x, int y, int width, int height) {
        // Edges are half-open: with posX 100 and boundW 20, a rectangle starting at x 120 does not
        // overlap.
        if (x + width <= posX || x >= posX + boundW ||
                y + height <= posY || y >= posY + boundH)
            return false;
        return true;
    }

    /**
     * Subtracts hit points and awards score.
     */
    public final void takeDamage(int hp2) {
        hp -= hp2;
        // Score rises by 5 per point of damage, so 20 damage gives 100, whether or not hp was
        // already at 0.
        GameCanvas2.addBonusScore(hp2 * 5);
        if (hp <= 0 && mode == 1) {
            // As in finishAction, a boss with portrait 9 waits for bosses 1 to 3.
            if (portrait == 9 && (GameCanvas2.actors[1].hp > 0 ||
                    GameCanvas2.actors[2].hp > 0 || GameCanvas2.actors[3].hp > 0)) {
                return;
            }
            // hp has no floor and may go below 0. A defeated boss sets frameDelay 180 and
            // bossDefeated; finishAction later sets frameDelay to 80.
            GameCanvas2.frameDelay = 180;
            GameCanvas2.bossDefeated = true;
        }
    }
}
