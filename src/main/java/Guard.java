/**
 * The integrity table under the name Boss reads, entries 0 to 7.
 */
public final class Guard {
    public static final int[] values = Bootstrap.guards;
}
