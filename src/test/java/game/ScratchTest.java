package game;

import org.junit.Test;

public class ScratchTest {
    static void log(String s) { System.err.println("### " + s + " state=" + GameCanvas2.state + " phase=" + GameCanvas2.loadPhase + " tick=" + GameCanvas2.tick + " file=" + GameCanvas2.currentFile + " cam=" + GameCanvas2.cameraX + "," + GameCanvas2.cameraY); }
    static String actors() {
        StringBuilder b = new StringBuilder();
        for (int j = 0; j < GameCanvas2.actorCount; j++) { GameActor a = GameCanvas2.actors[j]; if (a == null) continue; b.append(a.kind + ":" + a.posX + "," + a.posY + " s" + a.state + " hp" + a.hp + (a.alive ? "" : "x") + " | "); }
        return b.toString();
    }
    @Test
    public void explore() {
        Host.start();
        Host.press(Host.SELECT);
        Host.waitFor("opening", () -> GameCanvas2.state == 109);
        Host.press(Host.SELECT);
        int lastState = -5;
        long end = System.currentTimeMillis() + 400000;
        boolean right = false;
        while (System.currentTimeMillis() < end && GameCanvas2.state != 101) {
            Host.pause(80);
            int st = GameCanvas2.state;
            if (st != lastState) { log("-> " + st + " " + (GameCanvas2.player != null ? actors() : "")); lastState = st; }
            if (st == 13 && GameMidlet.canvas.waitingKey && GameCanvas2.loadPhase == 4 || st == 14 || st == 110 || st == 107) { GameMidlet.canvas.keyPressed(Host.SELECT); GameMidlet.canvas.keyReleased(Host.SELECT); continue; }
            if (st != 11 || GameCanvas2.loadPhase != 5) continue;
            GameCanvas2.player.hp = Math.max(GameCanvas2.player.hp, 60);
            GameActor target = null;
            for (int j = 1; j < GameCanvas2.actorCount; j++) { GameActor a = GameCanvas2.actors[j]; if (a != null && a.alive && a.hp > 0 && (a.mode < 5 || a.mode == 9) && GameCanvas2.isOnScreenX(a)) { target = a; break; } }
            GameActor p = GameCanvas2.player;
            if (target == null) { if (!GameCanvas.rightHeld && !GameCanvas.inputLocked) { GameMidlet.canvas.keyPressed(Host.RIGHT); right = true; } if (GameCanvas2.tick % 50 == 0) log(actors()); continue; }
            if (right) { GameMidlet.canvas.keyReleased(Host.RIGHT); right = false; }
            if (Math.abs(target.posX - p.posX) > 40 || Math.abs(target.posY + target.boundH / 2 - p.posY - p.boundH / 2) > 3) { p.posY = target.posY + target.boundH / 2 - p.boundH / 2; p.posX = target.posX - 26; p.jumpHeight = 0; }
            int dy = (target.posY + target.boundH / 2) - (p.posY + p.boundH / 2);
            int dx = target.posX - p.posX;
            int key;
            if (Math.abs(dy) > 3) key = dy > 0 ? Host.DOWN : Host.UP;
            else if (Math.abs(dx) > 30) key = dx > 0 ? Host.RIGHT : Host.LEFT;
            else { if (dx > 0 != (p.facing == 4)) key = dx > 0 ? Host.RIGHT : Host.LEFT; else key = 35; }
            if (GameCanvas.inputLocked) continue;
            GameMidlet.canvas.keyPressed(key);
            long e2 = System.currentTimeMillis() + 2000; while (GameCanvas.keyPending && System.currentTimeMillis() < e2) Host.pause(5);
            Host.pause(key == 35 ? 10 : 100);
            GameMidlet.canvas.keyReleased(key);
            if (GameCanvas2.tick % 20 == 0) log(actors());
        }
        log("end");
    }
}
