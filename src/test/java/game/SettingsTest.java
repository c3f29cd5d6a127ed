/*
 * Checks through Host that the volume and key screens change the live values and save them to the
 * record store, and that a new GameCanvas2 loads them back. Each step depends on the state the
 * step before it left.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void volumeAndKeysAreSavedAndReadBackByANewStart() {
        Host.start();
        Player music = ((SoundPlayer) Host.field("mainMusic")).player;
        assertEquals("the title music plays from the boot", Player.STARTED, music.getState());

        Host.openTitleEntry(3);
        assertEquals(91, GameCanvas2.state);
        // Holding 52 lowers the volume in steps of 3, and the hold is long enough to reach the
        // floor of 9, so this assert proves the clamp.
        Host.holdFor(52, 20);
        assertEquals("4 steps down by 3 to 9 and stops", 9, GameCanvas2.volume);
        assertNotEquals("10 or below silences the title music", Player.STARTED, music.getState());
        Host.holdFor(54, 40);
        assertEquals("6 steps up by 3 to 99 and stops", 99, GameCanvas2.volume);
        assertEquals(Player.STARTED, music.getState());
        Host.holdFor(52, 5);
        int volume = GameCanvas2.volume;
        assertTrue(volume < 99 && volume % 3 == 0);
        Host.press(Host.SOFT1);
        assertEquals(101, GameCanvas2.state);
        // Record 1 keeps the volume as its first byte, written when SOFT1 left the screen.
        assertEquals(volume, Host.record(1)[0]);

        Host.openTitleEntry(4);
        assertEquals(92, GameCanvas2.state);
        Host.press(Host.SELECT);
        Host.press(57);
        assertEquals("attack takes 9", 57, GameCanvas.attackKey);
        // Giving attack the key that jump held swaps the two, so no two actions share a key.
        assertEquals("jump, which had 9, takes attack's #", 35, GameCanvas.jumpKey);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.press(42);
        assertEquals(42, GameCanvas.specialKey);
        Host.press(Host.SOFT2);
        assertEquals(101, GameCanvas2.state);
        // Record 3 keeps the keys in attack, jump, special order.
        assertArrayEquals(new byte[] {57, 35, 42}, Host.record(3));

        Host.newGame();
        Host.press(57);
        assertEquals("play answers to the new attack key", 6, GameCanvas2.player.state);

        GameMidlet.canvas.running = false;
        // These values differ from the saved ones, so the asserts below prove that the new canvas
        // loaded them. Setting running to false stops its loop.
        GameCanvas2.volume = 51;
        GameCanvas.attackKey = GameCanvas.jumpKey = GameCanvas.specialKey = 0;
        new GameCanvas2().running = false;
        assertEquals(volume, GameCanvas2.volume);
        assertEquals(57, GameCanvas.attackKey);
        assertEquals(35, GameCanvas.jumpKey);
        assertEquals(42, GameCanvas.specialKey);
    }
}
