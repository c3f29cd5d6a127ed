package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameActor {
    byte direction = 2;                                         // 2 = facing right, 4 = facing left
    int seed;                                                   // per-actor random seed
    int kind;                                                   // actor type id
    int hp;                                                     // current hit points
    int startHp;
    int maxHp;
    int attackDamage;
    int attackReach;
    int[] attackParams = new int[3];                            // per-action attack damage
    int spawnFlash = 2;
    boolean active;
    int mode;
    int speed;
    boolean knockLeft;                                          // knockback pushes the actor to the left
    boolean showHitSpark = false;
    /**
     * Each player death uses one, and the game ends when it reaches 0.
     */
    int lives = 2;
    Image imgHp;
    public int action = 0;
    public int altitude;                                        // height above the ground
    /**
     * Used as the jump height in actions 11 and 12.
     */
    public static int anchorX = 20;
    int currentFrameCol;                                        // index into the current animation
    /**
     * Used as the step for pushes and air control.
     */
    public static byte ENEMY_HIT_SND = 6;
    /**
     * Used as the jump's per-tick altitude step.
     */
    public static byte ENEMY_PROJ_SND = 6;
    int tileCol;                                                // screen x of the last draw
    int tileRow;                                                // screen y of the last draw
    byte direction2nd;
    /**
     * Draws since the last setAction.
     */
    long time;

    /** Byte-stream cursor into {@link GameCanvas2#act}; advanced by {@link #readShort()} on every read. */
    private int readPos;

    int[] frameSequence;
    int currentFrameRow;                                        // frame definition shown now
    int extraValue;
    boolean projectileActive;
    int projX, projY;
    byte projDirection;
    long lastTick;
    int hitDamage;
    SpriteSet spriteSet;
    int[] clipCounts;
    SpriteClip[][] clips;
    FrameDef[] frameDefs;
    Animation[] frames;
    int bottomY;                                                // body width
    int attackMoveY;                                            // body height
    int posX, posY;
    byte curDir;                                                // action queued after the current one
    boolean charging;
    int verticalDrift;
    int auxValue;
    long auxTime1, auxTime2;
    boolean pushReversed;
    boolean burning;
    int dropType;
    boolean isAttacking;
    int weaponIndex;
    int bonusValue;
    int chaseDx, chaseDy;
    int attackHitH;
    int[] riseOffsets = {20, 5, -5, -8, -8, -3, 3, -4};
    boolean spawnedByEvent;

    // Reads the actor's 22-byte record from the act table and loads its image and sprite set.
    public GameActor(int kind, int seed) {
        this.seed = seed;
        this.kind = kind;
        // Each record is 22 bytes (eleven 16-bit values) after a 2-byte header, so kind 3 starts
        // at byte 2 + 3 × 22 = 68. The reads below must stay in record order.
        readPos = 2 + kind * 22;
        readShort();
        mode = readShort();
        int hr = readShort();
        // All three start from the record value; maxHp is what a player life refill restores.
        startHp = hr;
        maxHp = hr;
        hp = hr;
        speed = readShort();
        attackReach = readShort();
        attackDamage = readShort();
        attackParams[0] = readShort();
        attackParams[1] = readShort();
        attackParams[2] = readShort();
        attackHitH = readShort();
        extraValue = readShort();
        ResourceArchive rs = GameCanvas2.bonusPak;
        String id = GameCanvas2.actScripts[kind];
        String img = "/" + id + ".pnp", plt = "/" + id + ".plt";
        // The image source is chosen by kind first, then by mode. Kinds 26 and 27 take a palette
        // named by the kind number rather than the script id.
        if (this.kind == 0) {
            imgHp = GameCanvas2.mainPak.createImage(img);
        } else if (this.kind == 26 || this.kind == 27) {
            imgHp = GameCanvas2.loadPalettedImage(rs, img, "/" + this.kind + ".plt");
        } else if (mode == 4) {
            imgHp = GameCanvas2.boxImg;
        } else if (mode == 6) {
            imgHp = GameCanvas2.goodsImg;
        } else if (mode == 7) {
            // Mode 7 indexes actorEffectImgs by kind - 14, so mode-7 kinds start at 14.
            imgHp = GameCanvas2.actorEffectImgs[this.kind - 14];
        } else if (mode == 3) {
            imgHp = GameCanvas2.loadPalettedImage(rs, img, plt);
        } else {
            // Only mode 1 loads from mainPak here; the other remaining modes use bonusPak.
            imgHp = GameCanvas2.loadImage(mode == 1 ? GameCanvas2.mainPak : rs, img);
        }
        // The sprite set is looked up in mainPak first, and in bonusPak only when that gives null.
        if (GameCanvas2.mainPak != null) {
            spriteSet = GameCanvas2.loadSpriteSet(GameCanvas2.mainPak, id);
        }
        if (spriteSet == null) {
            spriteSet = GameCanvas2.loadSpriteSet(GameCanvas2.bonusPak, id);
        }
        if (spriteSet != null) {
            clipCounts = spriteSet.clipCounts;
            clips = spriteSet.clips;
            frameDefs = spriteSet.frameDefs;
            frames = spriteSet.animations;
            bottomY = spriteSet.width;
            attackMoveY = spriteSet.height;
        }
        // Only the arrays are kept; if no set was found they stay null.
        spriteSet = null;
        System.out.println(Runtime.getRuntime().freeMemory());
        // A failure here is logged instead of thrown. active then stays false, because it is set
        // after setAction.
        try {
            activate();
        } catch (Exception e) {
            GameCanvas2.logError(e);
        }
    }

    /** Pulls one big-endian unsigned 16-bit value from {@link GameCanvas2#act} at {@link #readPos}. */
    private int readShort() {
        byte b0 = GameCanvas2.act[readPos];
        readPos++;
        byte b1 = GameCanvas2.act[readPos];
        readPos++;
        // Masking drops sign extension: bytes 0x01, 0x2C give 300, and the range is 0 to 65535.
        return (b0 & 0xff) << 8 | b1 & 0xff;
    }

    /**
     * Starts an action from its first column and clears the timer, the burn and push-reversal
     * flags, and any queued action.
     */
    public final void setAction(byte s) {
        currentFrameCol = 0;
        time = 0L;
        this.action = s;
        pushReversed = false;
        burning = false;
        // Modes 4, 7 and 9 have just two animations. Action 0 uses animation 0; any other request
        // uses animation 1 but is recorded as action 5, so update's case 5 runs it.
        if (mode != 4 && mode != 7 && mode != 9) {
            if (mode == 5) {
                byte clamped;
                // Mode 5 keeps 0 and maps any other action to 1.
                this.action = clamped = s == 0 ? s : (byte) 1;
                frameSequence = frames[clamped].idx;
            } else if (mode == 6) {
                this.action = s;
                frameSequence = frames[s].idx;
            } else if (mode == 8) {
                this.action = 0;
                frameSequence = frames[0].idx;
                // Starting column seed & 3 (0 to 3) spreads actors with different seeds across the
                // cycle.
                currentFrameCol = seed & 3;
            } else {
                // The animation table holds one half, then a second half used when facing 2. With
                // 24 animations, action 3 facing 2 uses animation 15.
                frameSequence = frames[s + (direction == 2 ? frames.length >> 1 : 0)].idx;
            }
        } else {
            byte clamped = s == 0 ? s : (byte) 1;
            this.action = clamped == 0 ? (int) clamped : 5;
            frameSequence = frames[clamped].idx;
        }
        curDir = 0;
    }

    /**
     * Unlike setAction, this keeps time, flags and the queued action, and starts at column f.
     */
    public final void setPose(byte s, int f) {
        currentFrameCol = f;
        frameSequence = frames[s + (direction == 2 ? frames.length >> 1 : 0)].idx;
        action = s;
    }

    public final void activate() {
        setAction((byte) 0);
        active = true;
        charging = true;
    }

    public final void draw(Graphics g, int worldX, int worldY) {
        // Modes below 4 re-pick the sequence every draw, so a facing change shows mid-animation.
        if (mode < 4) frameSequence = frames[action + (direction == 2 ? frames.length >> 1 : 0)].idx;
        // time advances here, once per drawn frame, and not while gameState is 18. Checks on time
        // in update therefore count draws.
        if (GameCanvas2.gameState != 18) time++;
        currentFrameRow = frameSequence[currentFrameCol];
        tileCol = posX + worldX;
        tileRow = posY + worldY;
        if (projectileActive) {
            if (kind == 2) {
                GameCanvas2.DrawImage(g, imgHp, 0, 129, 26, 3, direction == 4 ? 0 : 2, projX + worldX, projY + worldY, 0);
            } else if (attackHitH == 9) {
                GameCanvas2.DrawImage(g, imgHp, 73, 85, 19, 5, direction == 4 ? 0 : 2, projX + worldX, projY + worldY, 0);
            }
            // Moves 14 pixels per drawn frame: +14 when projDirection is 4, -14 otherwise.
            projX = projX + (projDirection == 4 ? 14 : -14);
            if (projX + worldX > GameCanvas2.screenWidth || projX + worldX < -26) {
                projectileActive = false;
            }
        }
        // During actions 11 and 12 the ellipse is drawn altitude pixels below the body.
        if (kind == 0 && (action == 11 || action == 12)) {
            g.setColor(0);
            g.fillArc(tileCol, tileRow + altitude, bottomY, attackMoveY, 0, 360);
        }
        FrameDef ld;
        if ((ld = frameDefs[currentFrameRow]) != null) {
            for (int part = 0; part < ld.partCount; part++) {
                int sheet = ld.partSheet[part];
                int clipIndex;
                // A clip index at or beyond the sheet's count ends the loop, so later parts of the
                // frame are not drawn either.
                if ((clipIndex = ld.partClip[part]) >= clipCounts[sheet]) break;
                SpriteClip s = clips[sheet][clipIndex];
                if (tileCol + ld.partX[part] + s.width >= 0 && tileCol + ld.partX[part] < GameCanvas2.screenWidth
                        && tileRow + ld.partY[part] + s.height >= 0 && tileRow + ld.partY[part] < GameCanvas2.screenHeight) {
                    // Sheet 0 comes from the actor's own image. Sheet 1 switches to fireImg while
                    // burning or in action 9. The player's weapon sheet (weaponIndex + 2) uses
                    // actorEffectImgs only while attacking. The water sheet (7 for the player, 2
                    // for others) shows only while water is shown, and other sheets are not drawn.
                    if (sheet == 0) {
                        GameCanvas2.DrawImage(g, imgHp, s.x, s.y, s.width, s.height, ld.partTransform[part],
                                tileCol + ld.partX[part],
                                tileRow + ld.partY[part],
                                0);
                    } else if (!burning && action != 9 || sheet != 1) {
                        if (kind == 0 && sheet == weaponIndex + 2 && isAttacking) {
                            GameCanvas2.DrawImage(g, GameCanvas2.actorEffectImgs[weaponIndex], s.x, s.y, s.width, s.height,
                                    ld.partTransform[part],
                                    tileCol + ld.partX[part],
                                    tileRow + ld.partY[part],
                                    0);
                        } else if (GameCanvas2.isWaterShown && (kind == 0 && sheet == 7 || kind != 0 && sheet == 2)) {
                            GameCanvas2.DrawImage(g, GameCanvas2.waterImg, s.x, s.y, s.width, s.height,
                                    ld.partTransform[part],
                                    tileCol + ld.partX[part],
                                    tileRow + ld.partY[part],
                                    0);
                        }
                    } else {
                        GameCanvas2.DrawImage(g, GameCanvas2.fireImg, s.x, s.y, s.width, s.height,
                                ld.partTransform[part],
                                tileCol + ld.partX[part],
                                tileRow + ld.partY[part],
                                0);
                    }
                    if (mode == 9 && sheet == 1) {
                        GameCanvas2.DrawImage(g, GameCanvas2.boxImg, s.x, s.y, s.width, s.height,
                                ld.partTransform[part],
                                tileCol + ld.partX[part],
                                tileRow + ld.partY[part],
                                0);
                    }
                }
            }
        }
        if (showHitSpark) {
            // The spark sits 10 pixels left of the body when knockLeft is set, otherwise 16 pixels
            // right.
            int b = knockLeft ? tileCol - 10 : tileCol + 16;
            if (kind != 0 && !isAttacking) {
                // The strips are indexed by column: 19 pixels per frame for the flash, 14 for
                // blood.
                GameCanvas2.DrawImage(g, GameCanvas2.flashImg, currentFrameCol * 19, 0, 19, 17, direction == 4 ? 0 : 2, b, tileRow - 32, 0);
            } else {
                GameCanvas2.DrawImage(g, GameCanvas2.bloodImg, currentFrameCol * 14, 0, 14, 14, direction == 4 ? 0 : 2, b, tileRow - 35, 0);
            }
            // Turned off after a draw at column 2 or later.
            if (currentFrameCol > 1) showHitSpark = false;
        }
    }

    public final void update() {
        // Mode 6 runs only the rise below and returns before currentFrameRow is refreshed.
        if (mode == 6) {
            // With charging false, posY follows riseOffsets for eight ticks: up 20, then 5, then
            // back down. The offsets sum to 0, so it ends where it began.
            if (charging || time >= riseOffsets.length) {
                charging = true;
            } else {
                posY -= riseOffsets[((int) time)];
            }
            return;
        }
        switch (action) {
            case 0: {
                // Idle frames advance on even ticks; mode 8 advances every tick.
                if ((time & 1) == 0 || mode == 8) currentFrameCol++;
                if (currentFrameCol >= frames[action].size) currentFrameCol = 0;
                if (kind == 0) {
                    if (GameCanvas.keyRight || GameCanvas.keyLeft || GameCanvas.keyUp || GameCanvas.keyDown) {
                        // Right wins when both horizontal keys are held. Up or down alone keeps
                        // the facing.
                        if (GameCanvas.keyRight) direction = 2;
                        else if (GameCanvas.keyLeft) direction = 4;
                        setAction((byte) 1);
                    }
                } else if (mode == 9) {
                    AppScreens.spawner.setActorTile(this, 2, spawnFlash, speed);
                }
                break;
            }
            case 1: {
                if (kind == 0 && !GameCanvas2.isWalkingToX) {
                    if (GameCanvas.keyRight || GameCanvas.keyLeft || GameCanvas.keyUp || GameCanvas.keyDown) {
                        if (GameCanvas2.updateScrollSpeed()) {
                            GameCanvas2.lastMoveTime = System.currentTimeMillis();
                            setAction((byte) 13);
                        } else {
                            AppScreens.spawner.scrollScreen(ENEMY_HIT_SND);
                        }
                    } else setAction((byte) 0);
                }
                if ((time & 1) == 0 || GameCanvas2.isWalkingToX || mode == 5 || GameCanvas2.isFullScreenMode) {
                    currentFrameCol++;
                    if (time == -1 && mode == 5 && GameCanvas2.levelPath.equals("/3-2.s")) {
                        GameActor spawned;
                        (spawned = AppScreens.spawner.addExplosion(9, 4, posX >> 4, posY + 16 >> 4, 0)).spawnedByEvent = true;
                        spawned.setAction((byte) 1);
                    }
                }
                if (currentFrameCol >= frames[action].size) {
                    currentFrameCol = 0;
                    if (mode == 5) {
                        if (GameCanvas2.levelPath.equals("/3-2.s")) {
                            // offsetX ranges from -79 to 79 and offsetY from 0 to 31, so posY
                            // lands in 88 to 119.
                            int offsetX = GameCanvas2.rng.nextInt() % 80;
                            int offsetY = GameCanvas2.rng.nextInt() & 0x1f;
                            posX = -GameCanvas2.scrollX + (GameCanvas2.screenWidth >> 1) + offsetX;
                            posY = 88 + offsetY;
                            // Repositions on each loop until time passes 30, then deactivates and
                            // sets isEnemyVisible.
                            if (time > 30) {
                                active = false;
                                GameCanvas2.isEnemyVisible = true;
                                return;
                            }
                        } else {
                            posX = posX + 20;
                            // From the second loop on, y moves 16 up on even time and 16 down on
                            // odd time.
                            if (time > 0) posY += (time & 1) == 0 ? -16 : 16;
                            if (tileCol > GameCanvas2.screenWidth + 10 || time > 50) {
                                active = false;
                                return;
                            }
                        }
                    }
                }
                // Adds a hit rect only for the middle columns, not the first or last.
                if (mode == 5 && currentFrameCol > 0 && currentFrameCol < frames[action].size - 1) {
                    FrameDef ld = frameDefs[currentFrameRow];
                    GameCanvas2.addAttackRect(this, ld.hitBox.x + posX,
                            ld.hitBox.y + posY,
                            ld.hitBox.width,
                            ld.hitBox.height);
                }
                break;
            }
            case 2: {
                currentFrameCol++;
                if (isAttacking && kind != 0) {
                    // Pushed by 15 minus the column, so the push shrinks each tick (14 at column
                    // 1).
                    if (knockLeft)
                        AppScreens.spawner.setActorTile(this, 4, 15 - currentFrameCol, 1);
                    else
                        AppScreens.spawner.setActorTile(this, 2, 15 - currentFrameCol, 1);
                } else if (currentFrameCol == 1) {
                    // Otherwise there is a single push of 3 at column 1. The player is moved
                    // through SetGuideTo, opposite to knockLeft.
                    if (kind != 0) {
                        if (knockLeft)
                            AppScreens.spawner.setActorTile(this, 4, 3, 2);
                        else
                            AppScreens.spawner.setActorTile(this, 2, 3, 2);
                    } else AppScreens.spawner.SetGuideTo(knockLeft ? 2 : 4, 8);
                }
                if (currentFrameCol >= frames[action].size) {
                    if (kind != 0) isAttacking = false;
                    setAction((byte) 0);
                }
                break;
            }
            case 3: {
                // No push on the last two columns; action 4 follows.
                if (currentFrameCol < frames[action].size - 2) {
                    if (kind != 0) {
                        if (knockLeft)
                            AppScreens.spawner.setActorTile(this, 4, 5 + (seed & 1), 1);
                        else
                            AppScreens.spawner.setActorTile(this, 2, 5 + (seed & 1), 1);
                    } else AppScreens.spawner.SetGuideTo(knockLeft ? 2 : 4, 5);
                }
                currentFrameCol++;
                if (currentFrameCol >= frames[action].size) setAction((byte) 4);
                break;
            }
            case 4: {
                currentFrameCol++;
                if (currentFrameCol >= frames[action].size) setAction((byte) 0);
                break;
            }
            case 5: {
                // Modes 4 and 9 go to the drop handling below. Mode 7 plays animation 1 and then
                // deactivates.
                if (mode != 4 && mode != 9) {
                    if (mode == 7) {
                        currentFrameCol++;
                        if (currentFrameCol >= frames[1].size) {
                            active = false;
                            return;
                        }
                        break;
                    }
                    // Pushed only while more than nine columns remain.
                    if (currentFrameCol < frames[action].size - 9) {
                        if (kind != 0) {
                            if (knockLeft)
                                AppScreens.spawner.setActorTile(this, 4, 5 + (seed & 1), 1);
                            else
                                AppScreens.spawner.setActorTile(this, 2, 5 + (seed & 1), 1);
                            // Drop chance at column 0: one tick in eight by (frameCount + seed) &
                            // 7, or always when dropType is set.
                            if (currentFrameCol == 0 && ((GameCanvas2.frameCount + seed & 7) == 0 || dropType != 0))
                                spawnAttack();
                        } else
                            AppScreens.spawner.SetGuideTo(knockLeft ? 2 : 4, 6);
                    }
                    currentFrameCol++;
                    if (currentFrameCol >= frames[action].size) {
                        if (kind != 0) {
                            finishAction();
                            if (mode == 1) {
                                return;
                            }
                            break;
                        }
                        // Player death uses one life and refills hp. Reaching 0 ends the game;
                        // otherwise the player drops in from 120 above through action 21.
                        lives--;
                        hp = maxHp;
                        if (lives <= 0) {
                            GameCanvas2.gameOver();
                            return;
                        }
                        GameCanvas2.isRespawning = true;
                        posY = posY - 120;
                        altitude = 120;
                        setAction((byte) 21);
                    }
                    break;
                }
                currentFrameCol++;
                // The drop appears once, at column 2.
                if (currentFrameCol == 2) {
                    // dropType below 10 is a pose for an actor of kind 12; 10 or more is spawned
                    // as that actor kind itself.
                    if (dropType < 10) {
                        int st;
                        if (dropType == 0) {
                            switch (kind) {
                                // Kind 6 gives poses 0-2, kind 7 poses 3-4, kind 8 poses 5-7.
                                // Others give 0-4, with a one-in-30 chance of 5-7.
                                case 6:
                                    st = (GameCanvas2.frameCount + seed) % 3;
                                    break;
                                case 7:
                                    st = (GameCanvas2.frameCount + seed & 1) + 3;
                                    break;
                                case 8:
                                    st = (GameCanvas2.frameCount + seed) % 3 + 5;
                                    break;
                                default:
                                    st = (GameCanvas2.frameCount + seed) % 5;
                                    if ((GameCanvas2.frameCount + seed) % 30 == 0)
                                        st = 5 + (int) (time % 3L);
                                    break;
                            }
                        } else
                            st = dropType;
                        // posY is raised to at least 55.
                        AppScreens.spawner.addExplosion(12, 4, posX, posY < 55 ? 55 : posY, 0).setAction((byte) st);
                    } else
                        AppScreens.spawner.addExplosion(dropType, 4, posX, posY < 55 ? 55 : posY, 0);
                }
                // Uses the length of animation 1, since modes 4 and 9 always play animation 1.
                if (currentFrameCol >= frames[1].size) {
                    active = false;
                    return;
                }
                break;
            }
            case 6:
            case 7:
            case 8: {
                // The player's column holds during a tick with attack pressed. The flag is cleared
                // here for every kind.
                if (!GameCanvas2.attackPressed || kind != 0) currentFrameCol++;
                GameCanvas2.attackPressed = false;
                if (action == 7) {
                    if (attackHitH != 5 && attackHitH != 7 && kind != 22) {
                        if (kind == 28) {
                            if (currentFrameCol == 1) {
                                // Shift binds after minus, giving one eighth of the x gap rounded
                                // down. An 80-pixel gap gives 10 per tick over columns 2 to 7.
                                chaseDx = posX - GameCanvas2.player.posX >> 3;
                            } else if (currentFrameCol < 8) {
                                if (chaseDx < 0) {
                                    AppScreens.spawner.setActorTile(this, 4, -chaseDx, 1);
                                } else
                                    AppScreens.spawner.setActorTile(this, 2, chaseDx, 1);
                            }
                        } else if (kind == 19) {
                            if (currentFrameCol == 1) {
                                chaseDx = posX - GameCanvas2.player.posX >> 3;
                                // The vertical gap is measured to the player's posY + altitude.
                                chaseDy = posY - (GameCanvas2.player.posY + GameCanvas2.player.altitude) >> 3;
                            }
                            // Kind 19 covers 7/8 of the gap over columns 3 to 9.
                            if (currentFrameCol == 10) GameCanvas2.flashTimer = 2;
                            else if (currentFrameCol > 2 && currentFrameCol < 10) {
                                if (chaseDx < 0) {
                                    AppScreens.spawner.setActorTile(this, 4, -chaseDx, 1);
                                } else AppScreens.spawner.setActorTile(this, 2, chaseDx, 1);
                                if (chaseDy > 0) AppScreens.spawner.setActorTile(this, 1, chaseDy, 1);
                                else AppScreens.spawner.setActorTile(this, 6, -chaseDy, 1);
                            }
                        } else if (attackHitH == 9 && currentFrameCol > 1 && currentFrameCol < 7) {
                            if (direction == 4) {
                                AppScreens.spawner.setActorTile(this, 4, 3, speed);
                            } else AppScreens.spawner.setActorTile(this, 2, 3, speed);
                        }
                    } else if (currentFrameCol == 8 && attackHitH == 5 || currentFrameCol == 10 && kind == 22) {
                        // Flash at column 8 for attackHitH 5, and at column 10 for kind 22.
                        GameCanvas2.flashTimer = 2;
                    } else if (currentFrameCol > 0 && currentFrameCol < 8) {
                        if (direction == 4) {
                            AppScreens.spawner.setActorTile(this, 4, 3, speed + 1);
                        } else AppScreens.spawner.setActorTile(this, 2, 3, speed + 1);
                    }
                } else if (action == 8) {
                    if (kind == 2 && currentFrameCol == 5 && !projectileActive) {
                        projectileActive = true;
                        projDirection = direction;
                        projX = posX + (direction == 4 ? 35 : -40);
                        projY = posY - 28;
                    } else if (attackHitH == 4 && currentFrameCol > 2) {
                        if (currentFrameCol == 3) {
                            // Set once at column 3: 1 when more than 16 above the player's posY,
                            // -1 when more than 16 below, else 0. Later columns reuse it.
                            verticalDrift = 0;
                            if (posY - GameCanvas2.player.posY > 16) {
                                verticalDrift = 1;
                            } else if (posY - GameCanvas2.player.posY < -16) {
                                verticalDrift = -1;
                            }
                        } else {
                            if (verticalDrift != 0) AppScreens.spawner.setActorTile(this, verticalDrift > 0 ? 1 : 6, 1, speed);
                            if (direction == 4) {
                                AppScreens.spawner.setActorTile(this, 4, 5, speed);
                            } else AppScreens.spawner.setActorTile(this, 2, 5, speed);
                        }
                    } else if (attackHitH == 9 && currentFrameCol == 4 && !projectileActive) {
                        projectileActive = true;
                        projDirection = direction;
                        projX = posX + (direction == 4 ? 25 : -25);
                        projY = posY - 20;
                    } else if (attackHitH != 5 && attackHitH != 7) {
                        if (kind == 19 && currentFrameCol > 8) {
                            if (direction == 4) {
                                // Step 6 until column 10, then one less per column.
                                AppScreens.spawner.setActorTile(this, 4, 6 - (currentFrameCol > 10 ? currentFrameCol - 10 : 0), speed);
                            } else AppScreens.spawner.setActorTile(this, 2, 6 - (currentFrameCol > 10 ? currentFrameCol - 10 : 0), speed);
                        } else if (kind == 22 && currentFrameCol > 1 && currentFrameCol < frames[action].size) {
                            if (direction == 4) {
                                AppScreens.spawner.setActorTile(this, 4, 9, speed);
                            } else AppScreens.spawner.setActorTile(this, 2, 9, speed);
                        } else if (kind == 28 && currentFrameCol > 1 && currentFrameCol < frames[action].size) {
                            if (direction == 4) {
                                AppScreens.spawner.setActorTile(this, 4, 7 - (currentFrameCol > 5 ? currentFrameCol - 5 : 0), speed);
                            } else AppScreens.spawner.setActorTile(this, 2, 7 - (currentFrameCol > 5 ? currentFrameCol - 5 : 0), speed);
                        }
                    } else {
                        if (currentFrameCol == 1 && attackHitH == 5) {
                            verticalDrift = 0;
                            if (posY - GameCanvas2.player.posY > 16) {
                                verticalDrift = 1;
                            } else if (posY - GameCanvas2.player.posY < -16) {
                                verticalDrift = -1;
                            }
                        }
                        if (verticalDrift != 0) AppScreens.spawner.setActorTile(this, verticalDrift > 0 ? 1 : 6, 1, speed);
                        if (direction == 4) {
                            // Step 5 until column 7, then one less per column. attackHitH 7 moves
                            // at speed - 2.
                            AppScreens.spawner.setActorTile(this, 4, 5 - (currentFrameCol > 7 ? currentFrameCol - 7 : 0), speed - (attackHitH == 7 ? 2 : 0));
                        } else AppScreens.spawner.setActorTile(this, 2, 5 - (currentFrameCol > 7 ? currentFrameCol - 7 : 0), speed - (attackHitH == 7 ? 2 : 0));
                    }
                } else if (kind == 19 && currentFrameCol > 8) {
                    if (direction == 4) {
                        AppScreens.spawner.setActorTile(this, 4, 3, speed);
                    } else {
                        AppScreens.spawner.setActorTile(this, 2, 3, speed);
                    }
                }
                // Ends by starting the queued action, or 0 when none is queued.
                if (currentFrameCol >= frames[action].size) {
                    setAction(curDir);
                    curDir = 0;
                }
                break;
            }
            case 9: {
                if (kind == 0) {
                    if (currentFrameCol > 1 && !GameCanvas2.attackPressed) {
                        if (currentFrameCol > 5)
                            AppScreens.spawner.SetGuideTo(direction ^ 2 ^ 4, 3);
                        else
                            AppScreens.spawner.SetGuideTo(direction ^ 2 ^ 4, 5);
                    }
                    GameCanvas2.attackPressed = false;
                    currentFrameCol++;
                    if (currentFrameCol >= frames[action].size) setAction((byte) 0);
                } else {
                    currentFrameCol++;
                    if (currentFrameCol < frames[action].size - 9 && mode != 1) {
                        int i;
                        if (mode == 1) {
                            i = 2;
                        } else {
                            i = 3 + (seed & 1);
                        }
                        if (knockLeft)
                            AppScreens.spawner.setActorTile(this, 4, i, 2);
                        else
                            AppScreens.spawner.setActorTile(this, 2, i, 2);
                    }
                    if (currentFrameCol >= frames[action].size) {
                        finishAction();
                        if (mode == 1) {
                            return;
                        }
                    }
                    // Drop chance is checked at column 1.
                    if (currentFrameCol == 1 && ((GameCanvas2.frameCount + seed & 7) == 0 || dropType != 0)) {
                        spawnAttack();
                    }
                }
                break;
            }
            case 10: {
                currentFrameCol++;
                if (kind == 0) {
                    if (currentFrameCol >= frames[action].size) setAction((byte) 0);
                } else {
                    if (currentFrameCol < frames[action].size - 9) {
                        int i;
                        if (mode == 1) {
                            i = 3;
                        } else {
                            i = 4 + (seed & 1);
                        }
                        if (knockLeft)
                            AppScreens.spawner.setActorTile(this, 4, i, 2);
                        else
                            AppScreens.spawner.setActorTile(this, 2, i, 2);
                    }
                    if (currentFrameCol >= frames[action].size) {
                        finishAction();
                        if (mode == 1) return;
                    }
                }
                break;
            }
            case 11:
            case 12: {
                if (kind == 0) {
                    if (GameCanvas2.isProjecting && altitude > 0) {
                        for (int i = 0; i < GameCanvas2.projectSteps; i++) {
                            AppScreens.spawner.SetGuide(6);
                        }
                    }
                    // A pressed attack freezes this tick and is consumed.
                    if (GameCanvas2.attackPressed) {
                        GameCanvas2.attackPressed = false;
                        break;
                    }
                    // Action 11 holds at columns 2 and 5, and action 12 at column 1, until an
                    // altitude change releases them.
                    if (action == 11) {
                        if (currentFrameCol != 2 && currentFrameCol != 5) currentFrameCol++;
                    } else if (currentFrameCol != 1) currentFrameCol++;
                    // Rising moves ENEMY_PROJ_SND units per tick. With 6 and anchorX 20, altitude
                    // goes 6, 12, 18, 24, then falls 18, 12, 6, 0.
                    if (charging && altitude < anchorX) {
                        if (currentFrameCol > 0 || action == 12) {
                            for (int i = 0; i < ENEMY_PROJ_SND; i++) {
                                AppScreens.spawner.SetGuide(6);
                            }
                            altitude = altitude + ENEMY_PROJ_SND;
                        }
                        if (altitude >= anchorX) {
                            if (action == 11) currentFrameCol++;
                            charging = false;
                        }
                    } else if (!charging && altitude > 0 && (currentFrameCol == 5 && action == 11 || currentFrameCol == 1 && action == 12)) {
                        // Descent happens only at the held column, so landing occurs on that
                        // column.
                        for (int i = 0; i < ENEMY_PROJ_SND; i++) {
                            AppScreens.spawner.SetGuide(1);
                        }
                        altitude = altitude - ENEMY_PROJ_SND;
                        if (altitude <= 0) currentFrameCol++;
                    } else if (altitude <= 0 && (GameCanvas.keyLeft || GameCanvas.keyRight)) {
                        // Landing with left or right held leaves the jump early.
                        charging = true;
                        GameCanvas2.rightClickHold = false;
                        GameCanvas2.leftClickHold = false;
                        setAction((byte) 0);
                    }
                    // Air control is blocked when a move would pass the right map edge (16-pixel
                    // tiles) while not facing 2, and always while up or down is held.
                    if ((posX + speed < (GameCanvas2.mapWidth << 4) - bottomY || direction == 2) && !GameCanvas.keyUp && !GameCanvas.keyDown && altitude > 0) {
                        if (GameCanvas2.leftClickHold) {
                            AppScreens.spawner.SetGuideTo(2, ENEMY_HIT_SND);
                            direction = 4;
                        } else if (GameCanvas2.rightClickHold) {
                            AppScreens.spawner.SetGuideTo(4, ENEMY_HIT_SND);
                            direction = 2;
                        }
                    }
                    // charging is reset to true so the next jump starts by rising.
                    if (currentFrameCol >= frames[action].size) {
                        charging = true;
                        GameCanvas2.rightClickHold = false;
                        GameCanvas2.leftClickHold = false;
                        setAction((byte) 0);
                    }
                } else {
                    // Enemies hold their column while in the air.
                    if (altitude <= 0) {
                        currentFrameCol++;
                    }
                    // Kind 22 is pushed opposite its facing for the first five columns.
                    if (action == 12 && kind == 22 && currentFrameCol < 5) {
                        if (direction == 4) {
                            AppScreens.spawner.setActorTile(this, 2, 2, speed);
                        } else AppScreens.spawner.setActorTile(this, 4, 2, speed);
                    }
                    if (currentFrameCol >= frames[action].size) {
                        setAction((byte) 0);
                    }
                }
                break;
            }
            case 13:
                // Action 13 ends after 2 seconds and hands the partner action 11.
                if (kind == 0 && System.currentTimeMillis() - GameCanvas2.lastMoveTime > 2000L) {
                    setAction((byte) 0);
                    GameCanvas2.partner.setAction((byte) 11);
                }
                break;
            case 14: {
                currentFrameCol++;
                if (kind == 0) {
                    if (currentFrameCol >= frames[action].size) setAction((byte) 0);
                    break;
                }
                if (currentFrameCol > 1 && currentFrameCol < frames[action].size - 2) {
                    // The push shrinks with the column: 21 at column 2, 15 at column 4, and 5 less
                    // when out of bounds.
                    int amount = 17 + (currentFrameCol == 2 ? 5 : 0) - currentFrameCol / 2;
                    if (!GameCanvas2.inBounds(this)) amount -= 5;
                    // Pushed opposite its facing.
                    if (direction == 2)
                        AppScreens.spawner.setActorTile(this, 4, amount, 1);
                    else
                        AppScreens.spawner.setActorTile(this, 2, amount, 1);
                    // A hit rect before column 7 lets the thrown body hit others.
                    if (currentFrameCol < 7) {
                        FrameDef ld = frameDefs[currentFrameRow];
                        GameCanvas2.addAttackRect(this, ld.hitBox.x + posX,
                                ld.hitBox.y + posY,
                                ld.hitBox.width,
                                ld.hitBox.height);
                    }
                    // Drop chance applies only to a dead actor, one tick in four.
                    if (currentFrameCol == 3 && ((GameCanvas2.frameCount + seed & 3) == 0 || dropType != 0) && hp <= 0) {
                        spawnAttack();
                    }
                }
                if (currentFrameCol == 8) {
                    GameCanvas2.screenShake = true;
                }
                if (currentFrameCol >= frames[action].size) {
                    // A dead actor jumps into action 5 at column 13 instead of getting up.
                    if (hp <= 0) {
                        setPose((byte) 5, 13);
                        break;
                    }
                    setAction((byte) 4);
                }
                break;
            }
            case 15: {
                currentFrameCol++;
                if (kind == 0) {
                    if (currentFrameCol == 3) {
                        GameCanvas2.flashTimer = 2;
                        GameCanvas2.screenShake = true;
                    }
                    if (currentFrameCol >= frames[action].size) setAction((byte) 0);
                } else {
                    // Column 3 costs 20 hp.
                    if (currentFrameCol == 3) takeDamage(20);
                    if (currentFrameCol == 5 && ((GameCanvas2.frameCount + seed & 3) == 0 || dropType != 0) && hp <= 0) {
                        spawnAttack();
                    }
                    if (currentFrameCol > 3 && currentFrameCol < frames[action].size - 2) {
                        // The push is 34 at column 4 and 18 at column 5, reversed when
                        // pushReversed is set.
                        int amount = 20 + (currentFrameCol == 4 ? 16 : 0) - currentFrameCol / 2;
                        if (!GameCanvas2.inBounds(this)) amount -= 5;
                        AppScreens.spawner.setActorTile(this, pushReversed ? direction ^ 2 ^ 4 : (int) direction, amount, 1);
                    }
                    if (currentFrameCol < 4) {
                        FrameDef ld = frameDefs[currentFrameRow];
                        GameCanvas2.addAttackRect(this, ld.hitBox.x + posX,
                                ld.hitBox.y + posY,
                                ld.hitBox.width,
                                ld.hitBox.height);
                    }
                    if (currentFrameCol >= frames[action].size) {
                        this.direction = (byte) (this.direction ^ 2 ^ 4);
                        if (hp <= 0) {
                            setPose((byte) 5, 13);
                            break;
                        }
                        setAction((byte) 4);
                    }
                }
                break;
            }
            case 16: {
                currentFrameCol++;
                if (kind == 0) {
                    if (GameCanvas2.leftClickHold)
                        AppScreens.spawner.SetGuideTo(2, ENEMY_HIT_SND);
                    else if (GameCanvas2.rightClickHold)
                        AppScreens.spawner.SetGuideTo(4, ENEMY_HIT_SND);
                } else {
                    if (GameCanvas2.leftClickHold)
                        AppScreens.spawner.setActorTile(this, 4, ENEMY_HIT_SND, 1);
                    else if (GameCanvas2.rightClickHold)
                        AppScreens.spawner.setActorTile(this, 2, ENEMY_HIT_SND, 1);
                }
                // Hit rect for columns 5 to 8.
                if (kind != 0 && currentFrameCol < 9 && currentFrameCol > 4) {
                    FrameDef ld = frameDefs[currentFrameRow];
                    GameCanvas2.addAttackRect(this, ld.hitBox.x + posX,
                            ld.hitBox.y + posY,
                            ld.hitBox.width,
                            ld.hitBox.height);
                }
                if (currentFrameCol == 9) {
                    if (kind == 0)
                        GameCanvas2.flashTimer = 2;
                    else takeDamage(20);
                }
                if (currentFrameCol >= frames[action].size) {
                    if (kind == 0) setAction((byte) 0);
                    else {
                        // setPose keeps time and flags. The action 15 pushes from column 4 then go
                        // the reverse way, because pushReversed is set here.
                        setPose((byte) 15, 4);
                        AppScreens.spawner.setActorTile(this, direction ^ 2 ^ 4, 36, 1);
                        pushReversed = true;
                    }
                    GameCanvas2.rightClickHold = false;
                    GameCanvas2.leftClickHold = false;
                }
                break;
            }
            case 17: {
                currentFrameCol++;
                if (kind != 0) {
                    // Every sixth column starting at 3 costs 6 hp.
                    if (currentFrameCol % 6 == 3) {
                        takeDamage(6);
                        GameCanvas2.playerHit = true;
                    }
                    if (hp <= 0 && currentFrameCol % 6 == 5) {
                        // On death the player's animation moves to two columns before its end.
                        GameCanvas2.player.currentFrameCol = GameCanvas2.player.frames[GameCanvas2.player.action].size - 2;
                        setPose((byte) 5, 1);
                    }
                }
                if (currentFrameCol >= frames[action].size) {
                    if (kind == 0) {
                        setAction((byte) 0);
                    } else {
                        direction = (byte) (direction ^ 2 ^ 4);
                        setPose((byte) 15, 4);
                    }
                }
                break;
            }
            case 18: {
                currentFrameCol++;
                if (kind == 19) {
                    FrameDef c;
                    if ((c = frameDefs[currentFrameRow]).hasAttackBox)
                        GameCanvas2.addAttackRect(this, c.attackBox.x + posX, c.attackBox.y + posY, c.attackBox.width, c.attackBox.height);
                } else if (kind == 28) {
                    if (currentFrameCol == 1) {
                        chaseDx = posX - GameCanvas2.player.posX >> 3;
                    } else if (currentFrameCol < 7) {
                        if (chaseDx < 0) {
                            AppScreens.spawner.setActorTile(this, 4, -chaseDx, 1);
                        } else
                            AppScreens.spawner.setActorTile(this, 2, chaseDx, 1);
                    }
                } else if (kind == 22 && currentFrameCol == 7) {
                    GameCanvas2.flashTimer = 2;
                }
                if (currentFrameCol >= frames[action].size) setAction((byte) 0);
                break;
            }
            case 19: {
                // time counts draws, so this lasts about two drawn frames.
                if (time > 1) {
                    setAction((byte) 0);
                }
                break;
            }
            case 20: {
                // Holds on the last column.
                if (currentFrameCol < frames[action].size - 1) {
                    currentFrameCol++;
                    break;
                }
                if (time > 15L) {
                    // Loads levelPath plus "s", so "/3-2.s" becomes "/3-2.ss".
                    AppScreens.spawner.loadLevel(GameCanvas2.mainPak, GameCanvas2.levelPath + "s");
                }
                break;
            }
            case 21: {
                if (altitude > 0) {
                    // Each tick lowers altitude by 40 and moves posY by 40 × speed. With speed 1
                    // the 120 raise is undone in three ticks.
                    altitude -= 40;
                    for (int step = 0; step < 40; step++)
                        move(1);
                } else {
                    if (currentFrameCol == 0) GameCanvas2.playerKnockedDown = true;
                    // While on the ground, an attack rect covering the whole screen is added.
                    GameCanvas2.addPlayerAttackRect(-GameCanvas2.scrollX, -GameCanvas2.scrollY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                    currentFrameCol++;
                }
                if (currentFrameCol >= frames[action].size) {
                    setAction((byte) 0);
                }
                break;
            }
            case 22: {
                // The player releases after 2 seconds and hands the partner action 11.
                if (kind == 0 && System.currentTimeMillis() - GameCanvas2.grabStartTime > 2000L) {
                    setAction((byte) 0);
                    GameCanvas2.partner.setAction((byte) 11);
                    break;
                }
                // Column 0 holds until the partner moves.
                if (GameCanvas2.isPartnerMoving || currentFrameCol != 0) {
                    currentFrameCol++;
                }
                if (kind != 0) {
                    // Damage lands at columns 1, 5, 9 and so on; death is checked one column
                    // later.
                    if ((currentFrameCol & 3) == 1) {
                        takeDamage(6);
                        GameCanvas2.grabHit = true;
                    }
                    if (hp <= 0 && (currentFrameCol & 3) == 2) {
                        direction = (byte) (direction ^ 2 ^ 4);
                        GameCanvas2.player.setAction((byte) 0);
                        setPose((byte) 5, 1);
                        if (knockLeft)
                            AppScreens.spawner.setActorTile(this, 4, 20, 1);
                        else
                            AppScreens.spawner.setActorTile(this, 2, 20, 1);
                    }
                }
                if (currentFrameCol >= frames[action].size) {
                    // With comboCount above 1 the hold breaks; otherwise the animation loops from
                    // column 0.
                    if (GameCanvas2.comboCount > 1) {
                        if (kind == 0) {
                            setAction((byte) 0);
                            break;
                        }
                        direction = (byte) (direction ^ 2 ^ 4);
                        setPose((byte) 3, 1);
                        if (knockLeft) {
                            AppScreens.spawner.setActorTile(this, 4, 20, 2);
                            break;
                        }
                        AppScreens.spawner.setActorTile(this, 2, 20, 2);
                        break;
                    }
                    GameCanvas2.isPartnerMoving = false;
                    currentFrameCol = 0;
                }
                break;
            }
            default:
                break;
        }
        // Every path that reaches here must leave currentFrameCol inside frameSequence. Branches
        // that return early skip this refresh.
        currentFrameRow = frameSequence[currentFrameCol];
    }

    /** Drops a pickup item where the actor stands. */
    public final void spawnAttack() {
        // Drops only for modes 2 and 3 with maxHp of at least 70 and no water shown.
        if (mode != 2 && mode != 3 || maxHp < 70 || GameCanvas2.isWaterShown) {
            return;
        }
        int roll = Math.abs(GameCanvas2.rng.nextInt()) % 100;
        int d;
        // dropType overrides the roll. Otherwise 98-99 gives 5, 70-97 gives 9, and 0-69 gives roll
        // % 5 (0 to 4).
        if (dropType != 0) {
            d = dropType;
        } else if (roll >= 70) {
            if (roll >= 98) {
                d = 5;
            } else d = 9;
        } else {
            d = roll % 5;
        }
        GameActor m_;
        (m_ = AppScreens.spawner.addExplosion(12, 4, posX, posY + 1, 0)).setAction((byte) d);
        // charging false lets a mode-6 item run its rise in update.
        m_.charging = false;
    }

    // Called when a defeated actor finishes its death animation.
    public final void finishAction() {
        // Counting only while active keeps a kill from being counted twice, since active is
        // cleared below.
        if (active) {
            GameCanvas2.m_bonusCount++;
            // A quota of 0 disables wave advance.
            if (GameCanvas2.m_bonusCount >= GameCanvas2.mMonsterNum[GameCanvas2.monsterIndex]
                    && GameCanvas2.mMonsterNum[GameCanvas2.monsterIndex] != 0) {
                // Levels whose path starts with "/55" get a boss bonus. Others mark the wave's
                // banner and move to the next quota.
                if (GameCanvas2.levelPath.startsWith("/55")) {
                    AppScreens.spawner.addBossBonus();
                } else {
                    GameCanvas2.banners[GameCanvas2.monsterIndex] = true;
                    GameCanvas2.monsterIndex++;
                    GameCanvas2.k_up_input = 3;
                }
            }
        }
        if (mode == 1) {
            // With attackHitH 9, the boss only deactivates while any of bosses 1 to 3 still has
            // hp.
            if (attackHitH == 9 && (GameCanvas2.bosses[1].hp > 0 ||
                    GameCanvas2.bosses[2].hp > 0 || GameCanvas2.bosses[3].hp > 0)) {
                active = false;
                currentFrameCol = 0;
                return;
            }
            // The ending runs once; bossTimer 80 marks it as started.
            if (GameCanvas2.bossTimer != 80) {
                GameCanvas2.bossTimer = 80;
                GameCanvas2.player.posY += GameCanvas2.player.altitude;
                if (GameCanvas2.player.hp > 0) {
                    if (GameCanvas2.m_bgMusic != null)
                        GameCanvas2.m_bgMusic.play(false);
                    GameCanvas2.player.setAction((byte) 20);
                }
            }
            // The boss stays on its last column.
            currentFrameCol = frames[action].size - 1;
            return;
        }
        active = false;
        currentFrameCol = 0;
    }

    public final void checkCollisions() {
        FrameDef curFrame = frameDefs[currentFrameRow];
        if (projectileActive) {
            // Projectiles deal attackParams[1].
            hitDamage = attackParams[1];
            if (kind == 2) {
                // Vertical overlap compares the projectile's y plus 28 against the player's posY +
                // altitude.
                if (GameCanvas2.rangeOverlap(projY + 28, attackMoveY,
                        GameCanvas2.player.posY + GameCanvas2.player.altitude, GameCanvas2.player.attackMoveY)
                        && GameCanvas2.hitTest(projX, projY, 26, 3, hitDamage, projX + 13)) {
                    projectileActive = false;
                    GameCanvas2.playerHit = true;
                }
            } else if (attackHitH == 9
                    && GameCanvas2.rangeOverlap(projY + 20, attackMoveY,
                    GameCanvas2.player.posY + GameCanvas2.player.altitude, GameCanvas2.player.attackMoveY)
                    && GameCanvas2.hitTest(projX, projY, 19, 5, hitDamage, projX + 10)) {
                projectileActive = false;
                GameCanvas2.playerHit = true;
            }
        }
        if (curFrame.hasAttackBox) {
            if (kind != 0) {
                // Damage depends on the action: 7 uses attackParams[0], 8 uses [1], 18 uses [2],
                // others use attackDamage.
                hitDamage = attackDamage;
                if (action == 7) {
                    hitDamage = attackParams[0];
                } else if (action == 8) {
                    hitDamage = attackParams[1];
                } else if (action == 18) {
                    hitDamage = attackParams[2];
                }
                // Mode 9 also tests 7 pixels higher.
                if (GameCanvas2.rangeOverlap(posY, attackMoveY,
                        GameCanvas2.player.posY + GameCanvas2.player.altitude, GameCanvas2.player.attackMoveY)
                        || mode == 9 && GameCanvas2.rangeOverlap(posY - 7, attackMoveY,
                        GameCanvas2.player.posY + GameCanvas2.player.altitude, GameCanvas2.player.attackMoveY)) {
                    boolean hit = GameCanvas2.hitTest(curFrame.attackBox.x + posX, curFrame.attackBox.y + posY,
                            curFrame.attackBox.width, curFrame.attackBox.height, hitDamage,
                            posX + bottomY / 2);
                    // A hit by kind 22 in action 8 moves it to action 12.
                    if (kind == 22 && action == 8 && hit) {
                        setAction((byte) 12);
                    }
                    if (mode == 9) {
                        if (hit) {
                            setAction((byte) 5);
                            GameCanvas2.trapTriggered = true;
                        }
                    } else if (hit) {
                        // attackHitH 4, 5, 9, or 6 during action 6 gives a strong hit. 6 outside
                        // actions 6 and 18, 8, or 11 outside 18 knocks down. Others except 6 give
                        // a normal hit, and 6 in action 18 sets no flag.
                        if (attackHitH != 4 && attackHitH != 5 && (attackHitH != 6 || action != 6) && attackHitH != 9) {
                            if (attackHitH == 6 && action != 6 && action != 18 || attackHitH == 8 || attackHitH == 11 && action != 18) {
                                GameCanvas2.playerKnockedDown = true;
                            } else if (attackHitH != 6) {
                                GameCanvas2.playerHit = true;
                            }
                        } else {
                            GameCanvas2.playerHitStrong = true;
                        }
                    }
                }
                // checkHit runs whether or not the vertical ranges overlapped.
                GameCanvas2.checkHit(curFrame.attackBox.x + posX,
                        curFrame.attackBox.y + posY,
                        curFrame.attackBox.width,
                        curFrame.attackBox.height, this);
                return;
            }
            // For the player, action 18 uses the weapon parts as attack rects instead of the
            // frame's attack box.
            if (action != 18) {
                GameCanvas2.addPlayerAttackRect(curFrame.attackBox.x + posX,
                        curFrame.attackBox.y + posY,
                        curFrame.attackBox.width, curFrame.attackBox.height);
                return;
            }
            for (int part = 0; part < curFrame.partCount; part++) {
                int sheet = curFrame.partSheet[part];
                int clipIndex = curFrame.partClip[part];
                if (sheet == weaponIndex + 2) {
                    SpriteClip q = clips[sheet][clipIndex];
                    GameCanvas2.addPlayerAttackRect(curFrame.partX[part] + posX,
                            curFrame.partY[part] + posY,
                            q.width, q.height);
                }
            }
        }
    }

    public final void tryMove(int direction, int left, int top, int right, int bottom) {
        switch (direction) {
            // Vertical moves are not bounded here.
            case 1, 6 -> move(direction);
            case 2 -> {
                // A right move happens only if the body's right edge plus 12 stays left of right.
                if (tileCol + bottomY + 12 < right) move(direction);
            }
            case 4 -> {
                // posX > speed keeps posX positive after moving left.
                if (tileCol - 15 > left && posX > speed) move(direction);
            }
            default -> {
            }
        }
    }

    public final void move(int direction) {
        // 4 and 2 change posX, 6 and 1 change posY, each by speed. Other values do nothing.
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
        // Values other than 1, 2, 4 and 6 leave direction2nd unchanged.
        switch (direction) {
            case 1:
                direction2nd = 1;
                break;
            case 2:
                direction2nd = 2;
                break;
            case 4:
                direction2nd = 4;
                break;
            case 6:
                direction2nd = 6;
                break;
        }
    }

    /**
     * Set the opposite direction.
     */
    public final void setOppositeDirection(int direction) {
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
    public final boolean intersects(int x, int y, int width, int height) {
        // Edges are exclusive: a body at posX 100 with width 30 covers x up to 129, so a rect
        // starting at 130 misses.
        if (x + width <= posX || x >= posX + bottomY ||
                y + height <= posY || y >= posY + attackMoveY)
            return false;
        return true;
    }

    /**
     * Subtracts hit points and awards score.
     */
    public final void takeDamage(int hp2) {
        hp -= hp2;
        // Score is 5 per hp removed, so 20 damage gives 100. hp can go below 0.
        GameCanvas2.addBonusScore(hp2 * 5);
        if (hp <= 0 && mode == 1) {
            // As in finishAction, a boss with attackHitH 9 waits for bosses 1 to 3.
            if (attackHitH == 9 && (GameCanvas2.bosses[1].hp > 0 ||
                    GameCanvas2.bosses[2].hp > 0 || GameCanvas2.bosses[3].hp > 0)) {
                return;
            }
            // finishAction later changes this 180 to 80, since it differs from 80.
            GameCanvas2.bossTimer = 180;
            GameCanvas2.isFullScreenMode = true;
        }
    }
}
