package game;

import org.junit.Test;

public class ScratchTest {
    static void log(String s) { System.err.println("### " + s + " state=" + GameCanvas2.state + " phase=" + GameCanvas2.loadPhase + " tick=" + GameCanvas2.tick); }
    @Test
    public void explore() {
        Host.start();
        log("title w=" + GameCanvas2.screenWidth + " h=" + GameCanvas2.screenHeight + " cw=" + GameCanvas2.font.stringWidth("第一关：赤壁之前") + " lw=" + GameCanvas2.font.stringWidth("abcdefgh"));
        Host.press(Host.SELECT);
        log("after select");
        Host.waitFor("opening", () -> GameCanvas2.state == 109);
        Host.press(Host.SELECT);
        log("after skip");
        for (int i = 0; i < 30; i++) { Host.frames(1); log("lc=" + GameCanvas2.loadPhase + " wk=" + GameMidlet.canvas.waitingKey + " tl=" + (GameMidlet.canvas.textLines == null ? -1 : GameMidlet.canvas.textLines.length)); }
        Host.waitFor("waiting key", () -> GameMidlet.canvas.waitingKey && GameCanvas2.state == 13 && GameCanvas2.loadPhase == 4);
        log("loaded; actors=" + GameCanvas2.actorCount + " player=" + GameCanvas2.player.posX + "," + GameCanvas2.player.posY);
        Host.press(Host.SELECT);
        Host.waitFor("dialog", () -> GameCanvas2.state == 14);
        log("dialog");
        Host.press(Host.SELECT);
        Host.waitFor("script done", () -> GameCanvas2.loadPhase == 5);
        log("play; player=" + GameCanvas2.player.posX + "," + GameCanvas2.player.posY + " hp=" + GameCanvas2.player.hp);
        for (int i = 0; i < 40; i++) {
            Host.frames(5);
            StringBuilder b = new StringBuilder();
            for (int j = 0; j < GameCanvas2.actorCount; j++) { GameActor a = GameCanvas2.actors[j]; b.append(a.kind + ":" + a.posX + "," + a.posY + " s" + a.state + " hp" + a.hp + (a.alive ? "" : "x") + " | "); }
            log(b.toString());
        }
    }
}
