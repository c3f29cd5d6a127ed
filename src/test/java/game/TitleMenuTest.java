/*
 * Drives the title menu through Host: moving and wrapping the cursor, opening and leaving each
 * entry, links handed to the phone, the default scores, help scroll speed, the title music after
 * hide and show, and exit. Tests run in name order so that exit, which ends the MIDlet, comes
 * last. Every test starts from a fresh title screen. Link requests are caught from emulator
 * messages into a shared list.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    static final List<String> messages = new Vector<String>();

    @Before
    public void title() {
        Host.start();
        // The list is static and a listener stays registered once added, so one is added only
        // while the list is empty, as before the first test.
        if (messages.isEmpty()) {
            org.microemu.app.ui.Message.addListener((level, title, text, t) -> messages.add(text));
        }
    }

    @Test
    public void a_menuWrapsOverNineEntriesAndSelectOpensEachScreen() {
        assertEquals(0, GameCanvas2.menuIndex);
        // There are nine entries, 0 to 8. Up from 0 wraps to 8 and down from 8 wraps back to 0,
        // and 56 and 50 move the cursor like down and up.
        Host.press(Host.UP);
        assertEquals(8, GameCanvas2.menuIndex);
        Host.press(Host.DOWN);
        assertEquals(0, GameCanvas2.menuIndex);
        Host.press(56);
        assertEquals(1, GameCanvas2.menuIndex);
        Host.press(50);
        assertEquals(0, GameCanvas2.menuIndex);
        int[] entries = {2, 3, 4, 5, 6, 7};
        int[] screens = {95, 91, 92, 108, 105, 106};
        for (int i = 0; i < entries.length; i++) {
            Host.openTitleEntry(entries[i]);
            assertEquals(screens[i], GameCanvas2.state);
            Host.frames(2);
            // The volume screen is left with SOFT1, which also saves it; the other screens are
            // left with SOFT2.
            Host.press(screens[i] == 91 ? Host.SOFT1 : Host.SOFT2);
            assertEquals(101, GameCanvas2.state);
        }
    }

    @Test
    public void b_forumHandsItsAddressToThePhone() {
        messages.clear();
        Host.openTitleEntry(1);
        // The request reaches the emulator later, so the test waits until the listener has caught
        // its message.
        Host.waitFor("platformRequest", () -> !messages.isEmpty());
        assertTrue(messages.get(0).endsWith("http://www.studio.example/go.asp?g=703&ua=Nokia_7610"));
        assertEquals(101, GameCanvas2.state);
    }

    @Test
    public void c_moreGamesPagesWrapAndDownloadOpensThePage() {
        Host.openTitleEntry(2);
        assertEquals(0, GameCanvas2.helpIndex);
        Host.press(Host.LEFT);
        // There are three pages. Left from 0 wraps to 2, right wraps back to 0, and 54 steps on to
        // 1.
        assertEquals(2, GameCanvas2.helpIndex);
        Host.press(Host.RIGHT);
        Host.press(54);
        assertEquals(1, GameCanvas2.helpIndex);
        messages.clear();
        Host.press(Host.SOFT1);
        Host.waitFor("platformRequest", () -> !messages.isEmpty());
        assertTrue(messages.get(0).endsWith("id=50317"));
        Host.press(Host.SOFT2);
        assertEquals(101, GameCanvas2.state);
    }

    @Test
    public void d_scoreBoardStartsWithTheDefaultTable() {
        Host.openTitleEntry(5);
        assertEquals(108, GameCanvas2.state);
        for (int i = 0; i < 10; i++) {
            // Rank i defaults to (10 - i) * 5000, from 50000 at rank 0 down to 5000 at rank 9.
            assertEquals((10 - i) * 5000, GameCanvas2.highScores[i]);
        }
        Host.press(Host.SOFT2);
        assertEquals(101, GameCanvas2.state);
    }

    @Test
    public void e_helpTextScrollsFasterWithDownAndSlowerWithUp() {
        Host.openTitleEntry(6);
        assertEquals(105, GameCanvas2.state);
        int plain = scrolled(0);
        int down = scrolled(Host.DOWN);
        int up = scrolled(Host.UP);
        assertTrue(plain + " " + down + " " + up, down > plain && plain > up && up > 0);
        Host.press(Host.SOFT2);
        assertEquals(101, GameCanvas2.state);
    }

    /**
     * Measures how far the help text moves over 10 frames, after 2 frames that let a held key take
     * effect. menuScrollY falls as the text scrolls, so before minus after is positive.
     */
    private static int scrolled(int key) {
        if (key != 0) {
            Host.hold(key);
        }
        Host.frames(2);
        int before = (Integer) Host.field("menuScrollY");
        Host.frames(10);
        int after = (Integer) Host.field("menuScrollY");
        GameMidlet.canvas.keyReleased(Host.SOFT1);
        return before - after;
    }

    @Test
    public void f_hiddenAndShownAgainOnTheMenuRestartsTheTitleMusic() {
        GameMidlet.canvas.hideNotify();
        assertEquals(null, Host.field("mainMusic"));
        GameMidlet.canvas.showNotify();
        SoundPlayer music = (SoundPlayer) Host.field("mainMusic");
        assertEquals(javax.microedition.media.Player.STARTED, music.player.getState());
        assertEquals(101, GameCanvas2.state);
    }

    @Test
    public void z_exitEndsTheMidlet() {
        Host.openTitleEntry(8);
        Host.waitFor("MIDlet ended", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMidlet.browser);
        assertEquals(-1, GameCanvas2.state);
    }
}
