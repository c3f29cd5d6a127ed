package game;

import javax.microedition.lcdui.Canvas;

/**
 * Base of the game canvas: the input state that GameCanvas2 and GameActor share.
 */
public abstract class GameCanvas extends Canvas {
    // Directions held now; set by GameCanvas2.handleKey, cleared by keyReleased.
    static boolean rightHeld;
    static boolean leftHeld;
    static boolean upHeld;
    static boolean downHeld;
    // keyPressed stored a code that run() has not handled yet.
    static boolean keyPending;
    // Presses are dropped while set (loading pages).
    static boolean inputLocked;
    static byte attackKey;
    static byte jumpKey;
    static byte specialKey;
    // The three key bytes as kept in record store record 3.
    static byte[] buffer = new byte[3];
}
