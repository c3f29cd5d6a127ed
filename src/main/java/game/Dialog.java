package game;

import javax.microedition.lcdui.Graphics;

/**
 * A framed box of text lines: the pause menu, which marks the entry at GameCanvas2.menuIndex,
 * and the dialogs of script '4', which set visible false and show no mark.
 */
public final class Dialog {
    // Counts draws since the mark last moved; the mark shows for 4 draws, then hides for 4.
    static int selectTick;
    boolean visible = true;
    boolean wrapFlag;
    int lineCount;
    private final String[] lines;
    private final int x;
    private final int y;
    private final int shownLines;
    private final int width;
    private int height;
    private boolean opened;

    public Dialog(final String title, final String[] lines, final int x, final int y, final int shownLines, final int n, final int width) {
        this.lines = lines;
        this.x = x;
        this.y = y;
        this.shownLines = shownLines;
        this.width = width;
    }

    public final void open(final boolean b) {
        this.opened = b;
    }

    // Each line takes 26 px, as showDialog places the box from the bottom of the screen.
    public final void layout() {
        this.height = this.shownLines * 26;
    }

    public final void reset() {
        GameCanvas2.menuIndex = 0;
    }

    public final void focus() {
        selectTick = 0;
    }

    public final void draw(final Graphics graphics) {
        if (!this.opened) {
            return;
        }
        final int w = this.visible ? this.width + 40 : this.width;
        GameCanvas2.drawFramedBox(graphics, this.x, this.y, w, this.height);
        graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        for (int i = 0; i < this.shownLines; ++i) {
            GameCanvas2.drawOutlinedText(graphics, this.lines[i], this.x + (this.visible ? 20 : 10), this.y + 7 + i * 26, 0, 16777215);
        }
        if (this.visible && (selectTick++ & 0x4) == 0x0) {
            graphics.setColor(16711680);
            graphics.fillTriangle(this.x + 8, this.y + 9 + GameCanvas2.menuIndex * 26, this.x + 8, this.y + 19 + GameCanvas2.menuIndex * 26, this.x + 14, this.y + 14 + GameCanvas2.menuIndex * 26);
        }
    }
}
