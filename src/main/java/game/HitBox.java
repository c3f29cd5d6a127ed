package game;

/**
 * A frame's hit or attack box (see SpriteSet).
 */
public final class HitBox extends SpriteClip {
}
