package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the one GameCanvas2.
 */
public final class GameMidlet extends MIDlet {
    static GameCanvas2 canvas;
    // The phone's browser, reached through platformRequest.
    static GameMidlet browser;
    // The operator's payment service, and what the game does with its answer.
    static GameMidlet billing;

    protected void startApp() {
        browser = billing = this;
        if (canvas == null) {
            canvas = new GameCanvas2();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.running = false;
        }
    }

    public static void exitGame() {
        browser.destroyApp(true);
        browser.notifyDestroyed();
    }

    final void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            GameCanvas2.logError(e);
        }
    }

    /**
     * A paid revive gives three lives again; showNotify then resumes play and run() refills hp.
     * Unpaid leaves the game-over screen as it is.
     */
    final void purchase(String item) {
        if (operator.Billing.charge(item)) {
            GameCanvas2.player.lives = 3;
            GameCanvas2.restartPending = true;
            canvas.showNotify();
        }
    }
}
