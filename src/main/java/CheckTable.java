/**
 * The integrity table under the name GameLoop reads, entries 14 to 17.
 */
public final class CheckTable {
    public static final int[] codes = Bootstrap.guards;
}
