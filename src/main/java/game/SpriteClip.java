package game;

/**
 * A rectangle of a sprite set (see SaveData).
 */
public class SpriteClip {
    int x;
    int y;
    int width;
    int height;
}
