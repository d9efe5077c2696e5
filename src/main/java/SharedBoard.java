import java.io.DataInputStream;

/**
 * The data and layout of the skill board SkillMenu draws: a grid of cells, each holding a skill
 * with its level, maximum, name, description and the qi and gold the next level costs.
 */
final class SharedBoard {

    /**
     * 0 the skill grid, 1 the meridian map; set by whoever asks for the board.
     */
    int mode;
    int timer;
    byte cursorRow;
    byte cursorCol;
    byte cellSize;
    byte cellHalf;
    int scrollOffset;
    byte[][] presence = new byte[1][1];
    short[][] skillIds;
    byte[][] levels;
    byte[][] bonusLevels;
    byte[][] maxLevels;
    String[][] names;
    String[][] descriptions;
    int[][] requiredQi;
    int[][] requiredGold;
    String[] descriptionText;
    private GameCanvas canvas;

    SharedBoard(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The board section of 4200 and 4207: byte rows, byte columns, then per cell row by row a
     * byte present and, when present, short skill id, byte level, byte max level, UTF name, UTF
     * description, int qi and int gold. A fresh read drops every pending level.
     */
    final void readBoard(DataInputStream in, byte fresh) throws Exception {
        int rows = in.readByte();
        int cols = in.readByte();
        presence = new byte[rows][cols];
        skillIds = new short[rows][cols];
        levels = new byte[rows][cols];
        bonusLevels = new byte[rows][cols];
        maxLevels = new byte[rows][cols];
        names = new String[rows][cols];
        descriptions = new String[rows][cols];
        requiredQi = new int[rows][cols];
        requiredGold = new int[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                names[r][c] = "";
                descriptions[r][c] = "";
                if ((presence[r][c] = in.readByte()) != 0) {
                    skillIds[r][c] = in.readShort();
                    levels[r][c] = in.readByte();
                    maxLevels[r][c] = in.readByte();
                    names[r][c] = in.readUTF();
                    descriptions[r][c] = in.readUTF();
                    requiredQi[r][c] = in.readInt();
                    requiredGold[r][c] = in.readInt();
                }
            }
        }
        if (fresh == 1) {
            descriptionText = null;
            scrollOffset = 0;
        }
    }

    /**
     * Moves to the nearest occupied cell on the key's side, counting steps both along and across;
     * with none there the cursor stays.
     */
    final void moveCursor(int key) {
        int dr = key == 1 ? -1 : key == 2 ? 1 : 0;
        int dc = key == 3 ? -1 : key == 4 ? 1 : 0;
        int row = cursorRow;
        int col = cursorCol;
        int best = Integer.MAX_VALUE;
        for (int r = 0; r < presence.length; r++) {
            for (int c = 0; c < presence[r].length; c++) {
                int along = (r - row) * dr + (c - col) * dc;
                int distance = along + Math.abs((r - row) * dc) + Math.abs((c - col) * dr);
                if (presence[r][c] != 0 && along > 0 && distance < best) {
                    best = distance;
                    cursorRow = (byte) r;
                    cursorCol = (byte) c;
                }
            }
        }
    }

    final void closeBoard() {
        descriptionText = null;
        scrollOffset = 0;
        cursorRow = 0;
        cursorCol = 0;
    }

    /**
     * Cells are placed by their row and column alone, so there is nothing to keep per cell.
     */
    final void layoutCell(int x, int left, byte col, int y, int top, byte row, int pad) {
    }

    /**
     * The line from a cell to the cell of its prerequisite, grey while either is untrained.
     */
    final void drawLink(int x, int left, byte col, byte row, int y, int top, byte toCol, byte toRow) {
        int half = cellHalf / 2;
        boolean trained = levels[row][col] > 0 && levels[toRow][toCol] > 0;
        canvas.graphics.setColor(trained ? 40657 : 12632256);
        canvas.graphics.drawLine(left + x + cellSize * col + half, top + y + cellSize * row + half, left + x + cellSize * toCol + half, top + y + cellSize * toRow + half);
    }

    private int find(short id, int[][] ints, byte[][] bytes) {
        for (int r = 0; r < presence.length; r++) {
            for (int c = 0; c < presence[r].length; c++) {
                if (presence[r][c] != 0 && skillIds[r][c] == id) {
                    return ints != null ? ints[r][c] : bytes[r][c];
                }
            }
        }
        return 0;
    }

    final int getMaxLevel(short id) {
        return find(id, null, maxLevels);
    }

    final int getCurrentLevel(short id) {
        return find(id, null, levels);
    }

    final int getQiCost(short id) {
        return find(id, requiredQi, null);
    }

    final int getGoldCost(short id) {
        return find(id, requiredGold, null);
    }
}
