package game;

/**
 * A value named by script '7'.
 */
public final class Entry {
    String name;
    int value;
}
