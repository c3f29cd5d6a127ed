package game;

/**
 * A rectangle of a sprite set (see SpriteSet).
 */
public class SpriteClip {
    int x;
    int y;
    int width;
    int height;
}
