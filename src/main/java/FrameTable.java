import java.io.DataInputStream;

/**
 * A table of frame numbers, one row per figure part or icon. The rows come from a resource:
 * a short row count, then per row a short length and that many shorts.
 */
final class FrameTable {

    private short[][] rows = new short[0][];

    FrameTable(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            rows = new short[in.readShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new short[in.readShort()];
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies row id, from column start on, into out, as far as both reach. A row the table does
     * not have leaves out unchanged.
     */
    final void loadFrames(int id, int start, int[] out) {
        if (id < 0 || id >= rows.length) {
            return;
        }
        for (int i = 0; i < out.length && start + i < rows[id].length; i++) {
            out[i] = rows[id][start + i];
        }
    }
}
