package game;

/**
 * One frame of a sprite set: the clips drawn for it, its hit box and its attack box.
 */
public final class FrameDef {
    int partCount;
    int[] partSheet;
    int[] partClip;
    int[] partX;
    int[] partY;
    int[] partTransform;
    HitBox hitBox;
    HitBox attackBox;
    boolean hasAttackBox;
}
