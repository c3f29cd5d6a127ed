/*
 * Checks ResourceArchive against the shipped resources. Absent entries give null or a negative
 * index, a palette entry recolours an indexed PNG, and the player's sprite set parses into the
 * shape the game relies on.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ArchiveTest {
    @Test
    public void absentEntryGivesANegativeIndexAndNull() {
        Host.start();
        ResourceArchive pak = new ResourceArchive("/c.pak", true);
        assertTrue(pak.findEntry("/none.pnp") < 0);
        assertNull(pak.loadBytes("/none.pnp"));
        assertNull(pak.readString("/none.s"));
        assertNull(pak.createImage("/none.pnp"));
        // The image entry exists but its palette does not, so no image is built.
        assertNull(pak.createPalettedImage("/e3.pnp", "/none.plt"));
        // A present entry gives 0, so the checks above are about absent entries and not about the
        // archive name.
        assertEquals(0, pak.findEntry("/e3.pnp"));
    }

    @Test
    public void palettedImageShowsThePalettesColours() {
        Host.start();
        Image image = new ResourceArchive("/c.pak", true).createPalettedImage("/e3.pnp", "/e3.plt");
        int[] rgb = new int[1];
        // Reads the single pixel at (5,5), one wide and one high, into rgb[0].
        image.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        assertEquals(0xC86400, rgb[0] & 0xFFFFFF);
        // The same entry loaded without the palette is white at that pixel, so the colour came
        // from the swapped PLTE chunk.
        new ResourceArchive("/c.pak", true).createImage("/e3.pnp").getRGB(rgb, 0, 1, 5, 5, 1, 1);
        assertEquals(0xFFFFFF, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void shippedPlayerSpriteSetGivesEveryActionInBothHalves() {
        // There is no Host.start here, because parsing only reads class-path bytes.
        SpriteSet set = new SpriteSet(new ResourceArchive("/0.pak", true).loadBytes("/p.crd"));
        assertEquals(46, set.animations.length);
        int[] least = {1, 1, 2, 3, 1, 14, 1, 1, 1, 1, 1, 7, 3, 1, 10, 10, 10, 6, 1, 1, 1, 1, 4};
        for (int half = 0; half < 2; half++) {
            for (int action = 0; action < 23; action++) {
                // Animations come in two halves of 23 actions each; for example, half 1, action 6
                // is animation 29.
                Animation a = set.animations[half * 23 + action];
                assertTrue("action " + action, a.size >= least[action]);
                boolean attackBox = false;
                for (int column = 0; column < a.size; column++) {
                    FrameDef frame = set.frameDefs[a.idx[column]];
                    assertTrue(frame.hitBox.width > 0);
                    attackBox |= frame.hasAttackBox;
                }
                // Only actions 6 to 10, 12 and 18 carry an attack box, and each of them needs at
                // least one.
                boolean attacking = action >= 6 && action <= 10 || action == 12 || action == 18;
                assertEquals("action " + action, attacking, attackBox);
            }
        }
        assertEquals(20, set.width);
        assertEquals("the footprint; the body stands above posY", 8, set.height);
    }
}
