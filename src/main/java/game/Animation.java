package game;

/**
 * One animation of a sprite set: size frame numbers, one per column.
 */
public final class Animation {
    int[] idx;
    int size;
}
