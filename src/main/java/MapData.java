/**
 * Map data the server sends at login.
 */
final class MapData {

    /**
     * Pairs of ids from the server list (9950) and the enter-game reply (1011).
     */
    static int[][] serverPairs;
}
