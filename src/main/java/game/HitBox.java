package game;

/**
 * A frame's hit or attack box (see SaveData).
 */
public final class HitBox extends SpriteClip {
}
