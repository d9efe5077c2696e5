/**
 * Fixed tables of the in-game screen: chat colours and channel labels, and the status names.
 */
final class GameScreen2 {

    /**
     * Chat line colours, indexed by the colour byte of a line.
     */
    static int[] palette = new int[]{16777215, 16777062, 6750054, 16737894, 6737151, 16751103, 16763955, 13421772, 10092543, 16750899, 13434726, 10066431, 16764108, 6750156, 13408767, 16777164, 16724787};
    /**
     * Chat channel labels; a label's index is the channel byte of 3001. 4 is private chat, 5 and
     * 19 are the item channels.
     */
    static String[] channelNames = new String[]{"Thế giới", "Khu vực", "Đội ngũ", "Hệ thống", "Chat riêng", "Kêu hàng", "Môn phái", "", "", "", "", "", "", "", "", "", "", "Bang phái", "", "Kèn đồng"};
    /**
     * Status bits 1 to statusCount of player.flags; statusNameIndexes maps a bit to its name in
     * statusNames.
     */
    static int statusCount = 6;
    static byte[] statusNameIndexes = new byte[]{0, 1, 2, 3, 4, 5};
    static String[] statusNames = new String[]{"Trúng độc", "Choáng", "Chậm", "Bất động", "Tăng công", "Tăng thủ"};

    static boolean testBit(long flags, byte bit) {
        return (flags >> bit & 1L) != 0;
    }

    /**
     * Whether a player's state is "running a stall".
     */
    static boolean isRunningStall(int state) {
        return state == 1;
    }
}
