/*
 * Runs a skill screen in two modes that share one SharedBoard. Mode 0 lays the skills out as a
 * grid with hotkey badges and cost tooltips; mode 1 draws a fixed map of the twenty skillData
 * nodes, joined by animated link lines. readState loads player stats and the board from a stream,
 * then enters screen kind 7. After that, render draws each frame from board and player state, and
 * onKey and onNavigate move the cursor and switch screen kind between browsing (7), the action
 * menu (11), the slot list (15), the description (80) and the training confirmation (-93).
 * Requesting training raises a pending bonus level on the cursor cell, and confirming sends all
 * pending cell ids through PacketSender.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds no board data of its own; every grid value is read from, and cursor changes are written
 * to, the SharedBoard taken from the canvas.
 */
public final class SkillMenu {
    private GameCanvas game;
    /**
     * The same object as game.screen.board, so cursor and bonus changes made here are seen by the
     * screen's own code.
     */
    private SharedBoard board;

    // id, icon type, x, y, then the entry moved to for keys 1 to 4
    private static short[][] skillData = new short[][]{
        {41, 1, 21, 26, 1, 4, 3, 5},{42, 2, 28, 13, 1, 5, 0, 2},{43, 0, 37, 23, 1, 6, 5, 2},
        {44, 1, 9, 48, 3, 3, 3, 4},{45, 1, 20, 38, 0, 9, 3, 5},{46, 2, 30, 30, 1, 10, 4, 6},
        {47, 0, 36, 42, 2, 11, 5, 7},{48, 0, 47, 38, 7, 12, 6, 12},{49, 1, 16, 72, 9, 13, 8, 15},
        {50, 1, 23, 59, 4, 14, 8, 10},{51, 2, 28, 47, 5, 15, 9, 11},{52, 0, 41, 67, 6, 16, 15, 11},
        {53, 0, 56, 69, 7, 12, 11, 12},{54, 1, 14, 88, 8, 13, 13, 14},{55, 1, 18, 99, 9, 17, 13, 16},
        {56, 2, 30, 69, 10, 18, 14, 16},{57, 0, 46, 94, 11, 19, 14, 16},{58, 1, 15, 134, 14, 17, 17, 19},
        {59, 2, 31, 80, 15, 18, 14, 16},{60, 0, 40, 116, 16, 19, 17, 19}
    };
    /**
     * Stays null until key 6 opens the action menu; render's kind 11 and 15 branches and the clamp
     * in onKey read its length, so it must be set before those kinds are entered.
     */
    private String[] menuItems = null;
    /**
     * Row index into skillData in mode 1, not a skill id; keys 1 to 4 replace it with one of the
     * row's entries in columns 4 to 7.
     */
    private short cursorIndex = 0;
    /**
     * Set by drawBoard each frame and then read by the mode 1 tooltip in render, so drawBoard has
     * to run before that tooltip is placed.
     */
    private int boardLeft;
    private int boardTop;
    /**
     * Built by openTrainingConfirm just before kind becomes -93, which is the only kind in which
     * render draws it.
     */
    private String confirmMessage = null;
    /**
     * Static, so the cursor saved by openTrainingConfirm outlives this menu instance; the main
     * pair is written in mode 1 and the alt pair in mode 0, and each stays -1 until its first
     * write.
     */
    public static byte savedColMain = -1;
    public static byte savedRowMain = -1;
    public static byte savedColAlt = -1;
    public static byte savedRowAlt = -1;
    private String hintText = null;

    /**
     * Only stores references; screen.board must already exist when the menu is built.
     */
    public SkillMenu(GameCanvas screen) {
        this.game = screen;
        this.board = screen.screen.board;
    }

    /**
     * Draws mode 1: syncs the board cursor to the selected node, draws the twin background frame,
     * then draws each node with its link lines below it.
     */
    private void drawBoard() {
        // The id of the highlighted node; the link colours below compare both ends of each link
        // against it.
        short selectedSkillId = skillData[this.cursorIndex][0];

        int row;
        int col;
        // Puts the board cursor on the cell holding the selected id, so the tooltip, training and
        // hotkey code, which all read cursorRow and cursorCol, act on that cell.
        for(row = 0; row < this.board.presence.length; ++row) {
            for(col = 0; col < this.board.presence[row].length; ++col) {
                if (this.board.presence[row][col] != 0 && selectedSkillId == this.board.skillIds[row][col]) {
                    this.board.cursorCol = (byte)col;
                    this.board.cursorRow = (byte)row;
                    break;
                }
            }
        }

        // Centres a box two frames wide; e.g. a 240 px screen with a 100 px frame gives boardLeft
        // (240 - 200) / 2 = 20.
        this.boardLeft = (GameCanvas.screenWidth - this.game.screen.frameImage.getWidth() * 2) / 2;
        this.boardTop = (GameCanvas.screenHeight - this.game.screen.frameImage.getHeight()) / 2;
        // The frame image is drawn twice side by side, the second copy starting one frame width to
        // the right and drawn with transform value 2.
        this.game.drawSprite(this.boardLeft, this.boardTop, this.game.screen.frameImage.getWidth(), this.game.screen.frameImage.getHeight(), 0, 0, this.game.screen.frameImage, 0);
        this.game.drawSprite(this.boardLeft + this.game.screen.frameImage.getWidth(), this.boardTop, this.game.screen.frameImage.getWidth(), this.game.screen.frameImage.getHeight(), 0, 0, this.game.screen.frameImage, 2);

        int skillIndex;
        for(skillIndex = 0; skillIndex < skillData.length; ++skillIndex) {
            short currentSkillId = skillData[skillIndex][0];
            // Node positions in skillData are offsets from the board origin, so the map moves with
            // the centred frame.
            int nodeX = this.boardLeft + skillData[skillIndex][2];
            int nodeY = this.boardTop + skillData[skillIndex][3];
            short typeIndex = skillData[skillIndex][1];

            // Each link slot of the current node can name a linked skill id, with -1 meaning the
            // slot is empty; the id is looked up in skillData to find where to draw the other end.
            for(byte slot = 0; slot < GameFlags.slotCount(); ++slot) {
                short linkedSkillId = GameFlags.linkedSkill(currentSkillId, slot);
                if (linkedSkillId != -1) {
                    for(int j = 0; j < skillData.length; ++j) {
                        if (linkedSkillId == skillData[j][0]) {
                            // The +2 moves both ends from the node's top-left corner to the centre
                            // of its 5x5 icon.
                            int arrowX = this.boardLeft + skillData[j][2] + 2;
                            int arrowY = this.boardTop + skillData[j][3] + 2;
                            int fromX = nodeX + 2;
                            int fromY = nodeY + 2;
                            // A link is drawn plain grey when either end has no level and neither
                            // end is the selected node; a link that touches the selection is
                            // always drawn in colour.
                            if ((this.board.getCurrentLevel(linkedSkillId) <= 0 || this.board.getCurrentLevel(currentSkillId) <= 0) && selectedSkillId != currentSkillId && selectedSkillId != linkedSkillId) {
                                this.game.graphics.setColor(12632256);
                                this.game.graphics.drawLine(fromX, fromY, arrowX, arrowY);
                            } else {
                                int lineColor;
                                int arrowColor;
                                // Links touching the selected node get the second colour pair, so
                                // the selection's links stand out from other learned links.
                                if (selectedSkillId != currentSkillId && selectedSkillId != linkedSkillId) {
                                    lineColor = 29335;
                                    arrowColor = 40657;
                                } else {
                                    lineColor = 10460162;
                                    arrowColor = 16775236;
                                }

                                this.game.graphics.setColor(lineColor);
                                this.game.graphics.drawLine(fromX, fromY, arrowX, arrowY);
                                // Splits the line into quarters from the arrow end toward the
                                // node; integer division truncates, so e.g. from (50,40) to
                                // (10,20) gives steps (10,5).
                                int deltaX = (fromX - arrowX) / 4;
                                int deltaY = (fromY - arrowY) / 4;
                                this.game.graphics.setColor(arrowColor);
                                // Advances one quarter every two ticks and wraps after four; with
                                // the example above, segment 1 highlights (20,25) to (30,30).
                                int segment = (GameScreen3.tick / 2) % 4;
                                this.game.graphics.drawLine(arrowX + segment * deltaX, arrowY + segment * deltaY, arrowX + (segment + 1) * deltaX, arrowY + (segment + 1) * deltaY);
                            }
                            // Stops at the first skillData row with the linked id; ids in the
                            // table are unique, so only one line is drawn per slot.
                            break;
                        }
                    }
                }
            }

            // The node icon is drawn after its lines so it covers their ends; its frame is picked
            // by the type column at 5 px per frame.
            this.game.drawSprite(nodeX, nodeY, 5, 5, typeIndex * 5, 0, this.game.screen.iconSheet, 0);
        }

    }

    /**
     * Draws one frame: the header stats, then either the mode 1 map or the mode 0 grid, then the
     * cursor tooltip, then the menu, confirmation or soft keys for the current screen kind.
     */
    public final void render() {
        // Counts down once per frame; readState and every kind 7 key press put it back to 20.
        --this.board.timer;
        // Picks the largest square cell that fits both ways; e.g. 240x320 with 6 rows and 5
        // columns gives min(315/6, 235/5) = min(52, 47) = 47.
        this.board.cellSize = (byte)Math.min((GameCanvas.screenHeight - 5) / this.board.presence.length, (GameCanvas.screenWidth - 5) / this.board.presence[0].length);
        this.board.cellHalf = (byte)(this.board.cellSize / 2);
        // Centres the grid, counting the last column only as half a cell; with the example above,
        // (240 - 47*4 - 23) / 2 = 14.
        int gridLeft = (GameCanvas.screenWidth - this.board.cellSize * (this.board.presence[0].length - 1) - this.board.cellHalf) / 2;
        int gridTop = (GameCanvas.screenHeight - this.board.cellSize * (this.board.presence.length - 1) - this.board.cellHalf) / 2;
        this.game.drawPanel((byte)15, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 1, true);
        // Mode 0 shows the shown copies of chi and max power, which readState fills; mode 1 shows
        // raw chi and both gold values.
        if (this.board.mode == 0) {
            this.game.drawSprite(10, 4, 22, 11, 88, 0, this.game.imageCache[18], 0);
            this.game.drawNumber(32, 5, this.game.player.shownChi, 20);
            this.game.drawSprite(GameCanvas.screenWidth - 10 - 40 - 23, 4, 22, 11, 0, 0, this.game.imageCache[18], 0);
            this.game.drawNumber(GameCanvas.screenWidth - 10 - 40, 5, this.game.player.shownMaxPower, 20);
        } else {
            this.game.drawSprite(10, 4, 22, 11, 88, 0, this.game.imageCache[18], 0);
            this.game.drawNumber(32, 5, this.game.player.chi, 20);
            // Right-aligns the gold pair at 5 px per digit plus one glyph between the parts; e.g.
            // 123 and 45 give 5*(3+1+2) = 30, so the number starts at width-40 and its icon at
            // width-63.
            this.game.drawSprite(GameCanvas.screenWidth - 10 - 5 * (String.valueOf(this.game.player.goldMain).length() + 1 + String.valueOf(this.game.player.goldSub).length()) - 23, 4, 22, 11, 110, 0, this.game.imageCache[18], 0);
            this.game.drawNumber(GameCanvas.screenWidth - 10 - 5 * (String.valueOf(this.game.player.goldMain).length() + 1 + String.valueOf(this.game.player.goldSub).length()), 5, this.game.player.goldMain, 20);
            this.game.drawSprite(GameCanvas.screenWidth - 10 - 5 * String.valueOf(this.game.player.goldSub).length() - 5, 5, 5, 7, 50, 0, this.game.imageCache[5], 0);
            this.game.drawNumber(GameCanvas.screenWidth - 10 - 5 * String.valueOf(this.game.player.goldSub).length(), 5, this.game.player.goldSub, 20);
        }

        if (this.board.mode == 1) {
            this.drawBoard();
        } else {
            int passIndex;
            byte row;
            byte col;
            int slotIndex;
            int hotkeySlot;
            // Pass 0 draws every link line and pass 1 draws the cells, so the cells are drawn over
            // the lines.
            for(passIndex = 0; passIndex < 2; ++passIndex) {
                for(row = 0; row < this.board.presence.length; ++row) {
                    for(col = 0; col < this.board.presence[row].length; ++col) {
                        if (this.board.presence[row][col] != 0) {
                            short linkedSkillId;
                            if (passIndex == 1) {
                                // Only cells with nonzero presence are laid out and drawn.
                                this.board.layoutCell(0, gridLeft, col, 0, gridTop, row, 2);
                                slotIndex = gridLeft + 0 + this.board.cellSize * col + (this.board.cellHalf - 15) / 2;
                                hotkeySlot = gridTop + 0 + this.board.cellSize * row + (this.board.cellHalf - 15) / 2;
                                // The flag passed is true when neither trained nor pending levels
                                // exist, so a cell with a pending bonus is not drawn as unlearned.
                                this.game.drawCell(slotIndex, hotkeySlot, this.board.skillIds[row][col], this.board.levels[row][col] + this.board.bonusLevels[row][col] == 0, this.board.mode == 1);
                                // In scene 23 of kind 7 an icon bobbing by 3 px marks the one
                                // suggested skill picked by the player's slotIndex.
                                if (this.game.screen.kind == 7 && this.game.player.sceneId == 23) {
                                    int[] suggestedSkills = new int[]{31, 1, 11, 21};
                                    // The player's slotIndex must be 0..3.
                                    if (suggestedSkills[this.game.player.slotIndex] == this.board.skillIds[row][col]) {
                                        this.game.drawIcon(slotIndex + 20 - (GameScreen3.tick / 3 % 2 == 0 ? -3 : 0), hotkeySlot, 3);
                                    }
                                }

                                boolean changed = false;

                                // Scans the 8 hotkeys of the current bank, which starts at
                                // hotkeyBase, for one bound to this cell's skill with type 0.
                                for(short hotkey = this.game.hotkeyBase; hotkey < 8 + this.game.hotkeyBase; ++hotkey) {
                                    if (this.game.player.hotkeys[hotkey][1] == 0 && this.game.player.hotkeys[hotkey][0] == this.board.skillIds[row][col]) {
                                        // A bound skill whose trained level is 0 has its slot
                                        // cleared, and refreshHotkeys runs once after the scan,
                                        // not once per slot.
                                        if (this.board.levels[row][col] == 0) {
                                            changed = true;
                                            this.game.player.hotkeys[hotkey][1] = -1;
                                            this.game.player.hotkeys[hotkey][0] = -1;
                                        } else {
                                            // Otherwise the slot's 1-based digit is drawn left of
                                            // the cell, taken from imageCache[5] at (hotkey % 8 +
                                            // 1) * 5, e.g. the third slot of a bank uses x 15.
                                            this.game.drawSprite(gridLeft + 0 + this.board.cellSize * col - 8, gridTop + 0 + this.board.cellSize * row, 5, 7, (hotkey % 8 + 1) * 5, 0, this.game.imageCache[5], 0);
                                        }
                                        // Only the first matching slot is handled for each cell.
                                        break;
                                    }
                                }

                                if (changed) {
                                    this.game.player.refreshHotkeys();
                                }
                            } else {
                                // Pass 0: for each link slot of this cell's skill, the linked id
                                // is searched over the board grid and one line is drawn to the
                                // first cell found in each row.
                                for(slotIndex = 0; slotIndex < GameFlags.slotCount(); ++slotIndex) {
                                    linkedSkillId = GameFlags.linkedSkill(this.board.skillIds[row][col], (byte)slotIndex);
                                    if (linkedSkillId != -1) {
                                        for(byte subRow = 0; subRow < this.board.skillIds.length; ++subRow) {
                                            for(byte subCol = 0; subCol < this.board.skillIds[subRow].length; ++subCol) {
                                                if (linkedSkillId == this.board.skillIds[subRow][subCol]) {
                                                    this.board.drawLink(0, gridLeft, col, row, 0, gridTop, subCol, subRow);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The tutorial scenes 23 and 16 each put a fixed popup over the browsing screen.
            if (this.game.screen.kind == 7 && this.game.player.sceneId == 23) {
                this.game.screen.showPopup(-1000, GameCanvas.screenHeight / 2, this.game.wrapText("Nhấn phím giữa thăng cấp thành công", GameCanvas.screenWidth, false), GameCanvas.screenWidth, (byte)0);
            }

            if (this.game.screen.kind == 7 && this.game.player.sceneId == 16) {
                this.game.screen.showPopup(-1000, GameCanvas.screenHeight / 2, this.game.wrapText("Nhấn phím phải để quay lại tròchơi", GameCanvas.screenWidth, false), GameCanvas.screenWidth, (byte)0);
            }
        }

        this.game.graphics.setColor(GameCanvas.colors[5][0]);
        int tooltipWidth;
        String skillName;
        byte level;
        // The bank hint is only shown in mode 0, which is the only mode where canAssignHotkey can
        // succeed.
        if (this.board.mode == 0) {
            this.game.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.game.graphics.drawString("Nhấn số từ 1 đến 8 để thiết lập phím tắt", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20, 33);
        }

        if (this.board.mode == 0) {
            // Mode 0 tooltip: four lines for the cursor cell, sized to its widest line plus 4 px.
            skillName = this.board.names[this.board.cursorRow][this.board.cursorCol];
            level = this.board.levels[this.board.cursorRow][this.board.cursorCol];
            // Levels are packed as tens and units, e.g. 23 prints as 2 then 3; the maximum prints
            // only its tens part.
            String levelText = "Võ công luyện thành:" + level / 10 + "Tầng" + level % 10 + "Bậc" + "(" + "Tối đa" + this.board.maxLevels[this.board.cursorRow][this.board.cursorCol] / 10 + "Tầng" + ")";
            String chiText = "Tất cả chân khí cần thiết:" + this.board.requiredQi[this.board.cursorRow][this.board.cursorCol];
            String goldText = "Tất cả vàng cần thiết:" + this.board.requiredGold[this.board.cursorRow][this.board.cursorCol];
            tooltipWidth = Math.max(GameCanvas.font.stringWidth(skillName), GameCanvas.font.stringWidth(levelText));
            tooltipWidth = Math.max(tooltipWidth, GameCanvas.font.stringWidth(chiText));
            tooltipWidth = Math.max(tooltipWidth, GameCanvas.font.stringWidth(goldText));
            tooltipWidth += 4;
            // Starts half a cell right of the cursor cell; it is pushed back on screen when it
            // would cross the right edge, and down when it would start above the top.
            int tooltipPosX = gridLeft + 0 + this.board.cellSize * this.board.cursorCol + this.board.cellHalf;
            int tooltipPosY = gridTop + 0 + this.board.cellSize * this.board.cursorRow + 12;
            if (tooltipPosY < 0) {
                tooltipPosY = 0;
            }

            if (tooltipPosX + tooltipWidth > GameCanvas.screenWidth) {
                tooltipPosX = GameCanvas.screenWidth - tooltipWidth - 4;
            }

            this.game.fillBox(this.game.bgColor, tooltipPosX, tooltipPosY, tooltipWidth, 4 * GameCanvas.lineHeight);
            this.game.graphics.setColor(0);
            this.game.graphics.drawRect(tooltipPosX, tooltipPosY - 1, tooltipWidth, 4 * GameCanvas.lineHeight);
            this.game.graphics.setColor(GameCanvas.colors[5][0]);
            this.game.graphics.drawString(skillName, tooltipPosX + 2, tooltipPosY, 20);
            this.game.graphics.drawString(levelText, tooltipPosX + 2, tooltipPosY + 1 * GameCanvas.lineHeight, 20);
            this.game.graphics.drawString(chiText, tooltipPosX + 2, tooltipPosY + 2 * GameCanvas.lineHeight, 20);
            this.game.graphics.drawString(goldText, tooltipPosX + 2, tooltipPosY + 3 * GameCanvas.lineHeight, 20);
            this.game.graphics.setColor(16776960);
            // tick / 3 % 2 swaps between 0 and 1, so the cursor box swaps between a 17 px square
            // at offset -2 and a 15 px square at offset -1.
            this.game.graphics.drawRect(gridLeft + 0 + this.board.cellSize * this.board.cursorCol + GameScreen3.tick / 3 % 2 - 2, gridTop + 0 + this.board.cellSize * this.board.cursorRow + GameScreen3.tick / 3 % 2 - 2, 17 - (GameScreen3.tick / 3 % 2 << 1), 17 - (GameScreen3.tick / 3 % 2 << 1));
        } else {
            skillName = this.board.names[this.board.cursorRow][this.board.cursorCol];
            // Mode 1 prints levels as plain numbers, with no tens and units split.
            String levelTextAlt = "Cấp huyệt vị:" + this.board.levels[this.board.cursorRow][this.board.cursorCol] + "Tầng" + "(" + "Tối đa" + this.board.maxLevels[this.board.cursorRow][this.board.cursorCol] + "Tầng" + ")";
            String chiRequiredText = "Tất cả chân khí cần thiết:";
            // This line shows the cursor cell's requiredGold value followed by %.
            String tooltipHint = "Hiệu suất đả thông thành công:" + this.board.requiredGold[this.board.cursorRow][this.board.cursorCol] + "%";
            tooltipWidth = Math.max(GameCanvas.font.stringWidth(skillName), GameCanvas.font.stringWidth(levelTextAlt));
            tooltipWidth = Math.max(tooltipWidth, GameCanvas.font.stringWidth(chiRequiredText));
            tooltipWidth = Math.max(tooltipWidth, GameCanvas.font.stringWidth(tooltipHint));
            tooltipWidth += 4;
            // Anchored to the selected node's map position, which is why boardLeft and boardTop
            // must already be set by drawBoard.
            int tooltipPosX = this.boardLeft + skillData[this.cursorIndex][2];
            int tooltipPosY = this.boardTop + skillData[this.cursorIndex][3];
            // The unclamped node position is kept so the pulse ring is drawn on the node even when
            // the box has been moved.
            int originalX = tooltipPosX;
            int originalY = tooltipPosY;
            if (tooltipPosY < 0) {
                tooltipPosY = 0;
            }

            if (tooltipPosX + tooltipWidth > GameCanvas.screenWidth) {
                tooltipPosX = GameCanvas.screenWidth - tooltipWidth - 4;
            }

            // The box is only drawn when both corners are strictly positive, so a box clamped to y
            // 0 is not drawn at all.
            if (tooltipPosX > 0 && tooltipPosY > 0) {
                this.game.fillBox(this.game.bgColor, tooltipPosX, tooltipPosY, tooltipWidth, 4 * GameCanvas.lineHeight);
                this.game.graphics.setColor(0);
                this.game.graphics.drawRect(tooltipPosX, tooltipPosY - 1, tooltipWidth, 4 * GameCanvas.lineHeight);
                this.game.graphics.setColor(GameCanvas.colors[2][0]);
                this.game.graphics.drawString(skillName, tooltipPosX + 2, tooltipPosY, 20);
                this.game.graphics.drawString(levelTextAlt, tooltipPosX + 2, tooltipPosY + 1 * GameCanvas.lineHeight, 20);
                this.game.graphics.drawString(chiRequiredText, tooltipPosX + 2, tooltipPosY + 2 * GameCanvas.lineHeight, 20);
                this.game.graphics.drawString(tooltipHint, tooltipPosX + 2, tooltipPosY + 3 * GameCanvas.lineHeight, 20);
                this.game.graphics.setColor(GameCanvas.colors[5][0]);
                // Values are drawn over their labels in colour 5 at each label's measured width,
                // so the label strings here must match those used in the lines.
                this.game.graphics.drawString(String.valueOf(this.board.levels[this.board.cursorRow][this.board.cursorCol]), tooltipPosX + 2 + GameCanvas.font.stringWidth("Cấp huyệt vị:"), tooltipPosY + 1 * GameCanvas.lineHeight, 20);
                this.game.graphics.drawString(String.valueOf(this.board.requiredQi[this.board.cursorRow][this.board.cursorCol]), tooltipPosX + 2 + GameCanvas.font.stringWidth(chiRequiredText), tooltipPosY + 2 * GameCanvas.lineHeight, 20);
                this.game.graphics.drawString(String.valueOf(this.board.requiredGold[this.board.cursorRow][this.board.cursorCol]) + "%", tooltipPosX + 2 + GameCanvas.font.stringWidth("Hiệu suất đả thông thành công:"), tooltipPosY + 3 * GameCanvas.lineHeight, 20);
                this.game.graphics.setColor(16776960);
                byte pulse = (byte)(GameScreen3.tick / 4 % 2);
                // A 5 or 7 px ring around the node, swapping every four ticks.
                this.game.graphics.drawArc(originalX - pulse, originalY - pulse, 5 + (pulse << 1), 5 + (pulse << 1), 0, 360);
            }
        }

        if (this.game.screen.kind == 11) {
            // The menu sits above the bottom edge, 20 px per item; e.g. 3 items start at
            // height-66.
            this.game.screen.drawMenu(4, GameCanvas.screenHeight - 20 * this.menuItems.length - 6, this.game.screen.menuCursor, this.menuItems);
        }

        if (this.game.screen.kind == 15) {
            this.game.drawSoftKeys("Trở về", "Xác nhận");
            this.game.screen.drawMenu(4, GameCanvas.screenHeight - 20 * this.menuItems.length - 6, this.game.screen.menuCursor, this.menuItems);
        } else if (this.game.screen.kind == -93) {
            this.game.drawMessage(this.confirmMessage, -1, true);
            this.game.drawSoftKeys("Trở về", "Xác nhận");
            this.game.screen.showPopup(-1000, GameCanvas.screenHeight / 2, this.game.wrapText("Phím chức năng trai thăng cấp", GameCanvas.screenWidth, false), GameCanvas.screenWidth, (byte)0);
            this.game.drawIcon(15, GameCanvas.screenHeight - 50 - (GameScreen3.tick / 3 % 2 == 0 ? -3 : 0), 2);
        } else {
            // The right soft key label is only shown while browsing (kind 7).
            this.game.drawSoftKeys("Trở về", this.game.screen.kind == 7 ? "Thao tác" : "");
        }

        if (this.game.player.sceneId == 16 && this.game.screen.kind == 7 && this.board.mode == 0) {
            this.game.drawIcon(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 50 - (GameScreen3.tick / 3 % 2 == 0 ? -3 : 0), 2);
        }

    }

    /**
     * Reads fields in a fixed order: power, max power, chi, one ignored int, gold main, gold sub,
     * then the board data with argument 1. The order must match the sender.
     */
    protected final void readState(DataInputStream input) {
        try {
            this.game.player.power = input.readInt();
            this.game.player.maxPower = input.readInt();
            // The shown copies start equal to the values just read, and the mode 0 header draws
            // these copies.
            this.game.player.shownMaxPower = this.game.player.maxPower;
            this.game.player.chi = input.readInt();
            this.game.player.shownChi = this.game.player.chi;
            input.readInt();
            this.game.player.goldMain = input.readInt();
            this.game.player.goldSub = input.readInt();
            this.board.readBoard(input, (byte)1);
            this.board.cursorCol = 0;

            // The loop has no break, so the cursor ends on the last present column of row 0; with
            // no present column it stays at 0.
            for(int col = 0; col < this.board.presence[0].length; ++col) {
                if (this.board.presence[0][col] != 0) {
                    this.board.cursorCol = (byte)col;
                }
            }

            this.board.cursorRow = 0;
            this.board.timer = 20;
            // Set only after the whole read succeeds; any exception is swallowed, leaving the kind
            // and any fields not yet read unchanged.
            this.game.screen.kind = 7;
        } catch (Exception e) {
        }

    }

    /**
     * Builds the text for the description view, with <LF> marking line breaks for wrapText; its
     * layout differs by mode, and several lines appear only while the cell has no level.
     */
    private String buildDescription() {
        String result;
        if (this.board.mode == 0) {
            short skillId = this.board.skillIds[this.board.cursorRow][this.board.cursorCol];
            // Pending bonus is added in, so a skill just requested for training is described at
            // its new level; byte arithmetic keeps this within the byte range.
            byte level = (byte)(this.board.levels[this.board.cursorRow][this.board.cursorCol] + this.board.bonusLevels[this.board.cursorRow][this.board.cursorCol]);
            result = GameFlags.skillName(skillId) + "<LF>";
            // Three flags are joined into one operation label: sustained or quick, enemy or ally,
            // and group (target 0) or single.
            String operation = GameFlags.isSustained(skillId) ? "Tích lực" : "Chuyển nhanh";
            operation = operation + (GameFlags.isEnemy(skillId) ? "Địch" : "Bạn");
            operation = operation + (GameFlags.getTarget(skillId) == 0 ? "Nhóm" : "Đơn");
            result = result + "Võ công luyện thành:" + level / 10 + "Tầng" + level % 10 + "Bậc" + "(" + "Tối đa" + this.board.getMaxLevel(skillId) / 10 + "Tầng" + ")<LF>";
            // Only a skill with no level yet lists its learn requirement and each prerequisite
            // with the level needed and the level held now.
            if (level == 0) {
                result = result + "Điều kiện học:{" + GameFlags.getRequirement(skillId) + "}" + "Cấp" + "<LF>";

                for(int slot = 0; slot < GameFlags.slotCount(); ++slot) {
                    short linked = GameFlags.linkedSkill(this.board.skillIds[this.board.cursorRow][this.board.cursorCol], (byte)slot);
                    if (linked != -1) {
                        for(int row = 0; row < this.board.skillIds.length; ++row) {
                            for(int col = 0; col < this.board.skillIds[row].length; ++col) {
                                if (linked == this.board.skillIds[row][col]) {
                                    result = result + "Tiền trí võ  công" + (slot + 1) + ":" + this.board.names[row][col] + "{" + GameFlags.getSlotLevel(skillId, (byte)slot) / 10 + "Tầng" + GameFlags.getSlotLevel(skillId, (byte)slot) % 10 + "Bậc" + "}(" + "Hiện tại" + "{" + this.board.getCurrentLevel(this.board.skillIds[row][col]) / 10 + "Tầng" + this.board.getCurrentLevel(this.board.skillIds[row][col]) % 10 + "Bậc" + "})<LF>";
                                    break;
                                }
                            }
                        }
                    }
                }

                // With no level yet the cost is given for level 1, so a skill never shows a level
                // 0 cost.
                result = result + "Nội lực tiêu hao:" + this.game.player.getCost(skillId, (byte)1) + "<LF>";
            } else {
                result = result + "Nội lực tiêu hao:" + this.game.player.getCost(skillId, level) + "<LF>";
            }

            // The stored cooldown is halved and floored to at least 1; e.g. 7 shows 3 and 1 shows
            // 1.
            result = result + "Thời gian hồi khí:" + Math.max(GameFlags.getCooldown(skillId) / 2, 1) + "sec<LF>";
            result = result + "Kiểu sát thương:" + (GameFlags.getDamageType(skillId) == 1 ? "Nội công" : "Ngoại công") + "<LF>";
            result = result + "Thuộc tính ngũ kinh:" + GameFlags.meridianNames[GameFlags.getMeridian(skillId)] + "<LF>";
            result = result + "Phương thức thao tác:" + operation + "<LF>";
            // Qi and gold totals are listed only for a skill not yet learned.
            if (level == 0 && this.board.mode == 0) {
                result = result + "Tất cả chân khí cần thiết:" + this.board.getQiCost(skillId) + "<LF>";
                result = result + "Tất cả vàng cần thiết:" + this.board.getGoldCost(skillId) + "<LF>";
            }

            result = result + "Miêu tả:<LF>" + this.board.descriptions[this.board.cursorRow][this.board.cursorCol];
        } else {
            // Mode 1 description: plain numeric levels, the same prerequisite lines, and success
            // rate in place of the gold line.
            short skillId = this.board.skillIds[this.board.cursorRow][this.board.cursorCol];
            byte level = (byte)(this.board.levels[this.board.cursorRow][this.board.cursorCol] + this.board.bonusLevels[this.board.cursorRow][this.board.cursorCol]);
            result = GameFlags.skillName(skillId) + "<LF>";
            result = result + "Cấp huyệt vị:" + level + "Tầng" + "(" + "Tối đa" + this.board.getMaxLevel(skillId) + "Tầng" + ")<LF>";
            if (level == 0) {
                result = result + "Điều kiện học{" + GameFlags.getRequirement(skillId) + "}" + "Cấp" + "<LF>";

                for(int slot = 0; slot < GameFlags.slotCount(); ++slot) {
                    short linked = GameFlags.linkedSkill(this.board.skillIds[this.board.cursorRow][this.board.cursorCol], (byte)slot);
                    if (linked != -1) {
                        for(int row = 0; row < this.board.skillIds.length; ++row) {
                            for(int col = 0; col < this.board.skillIds[row].length; ++col) {
                                if (linked == this.board.skillIds[row][col]) {
                                    result = result + "Tiền trí huyệt vị" + (slot + 1) + ":" + this.board.names[row][col] + "{" + GameFlags.getSlotLevel(skillId, (byte)slot) + "Tầng" + "}(" + "Hiện tại" + "{" + this.board.getCurrentLevel(this.board.skillIds[row][col]) + "}" + "Tầng" + ")<LF>";
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (level == 0) {
                if (this.board.mode == 0) {
                    result = result + "Tất cả chân khí cần thiết:" + this.board.getQiCost(skillId) + "<LF>";
                    result = result + "Tất cả vàng cần thiết:" + this.board.getGoldCost(skillId) + "<LF>";
                } else {
                    result = result + "Chân khí yêu cầu:{" + this.board.getQiCost(skillId) + "}<LF>";
                    result = result + "Sắc xuất đả thông thành công:{" + this.board.getGoldCost(skillId) + "}%<LF>";
                }
            }

            result = result + "Miêu tả:<LF>" + this.board.descriptions[this.board.cursorRow][this.board.cursorCol];
        }

        return result;
    }

    /**
     * Handles keys for three screen kinds: 7 (browsing the board), -93 (training confirmation) and
     * 11 (action menu). Kinds 15 and others are ignored here.
     */
    final void onKey(byte kind, int key) {
        if (kind == 7) {
            this.board.timer = 20;
            switch(key) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // In mode 1 keys 1 to 4 follow skillData's neighbour columns 4 to 7; e.g. from
                    // row 0 key 2 goes to row 4. In mode 0 SharedBoard.moveCursor handles the
                    // move.
                    if (this.board.mode == 1) {
                        switch(key) {
                            case 1:
                                this.cursorIndex = skillData[this.cursorIndex][4];
                                break;
                            case 2:
                                this.cursorIndex = skillData[this.cursorIndex][5];
                                break;
                            case 3:
                                this.cursorIndex = skillData[this.cursorIndex][6];
                                break;
                            case 4:
                                this.cursorIndex = skillData[this.cursorIndex][7];
                        }
                    } else {
                        this.board.moveCursor(key);
                    }
                    break;
                case 5:
                    // Key 5 goes straight to the confirmation, skipping the action menu.
                    this.openTrainingConfirm();
                    break;
                case 6:
                    if (this.game.screen.kind == 7) {
                        this.game.screen.menuCursor = 0;
                        // Mode 0 gets three actions, the third being hotkey setup; mode 1 gets
                        // two. The item order must match the menuCursor cases in the kind 11
                        // branch below.
                        if (this.board.mode == 0) {
                            this.menuItems = new String[]{"Chi tiết võ công", "Thăng cấp võ công", "Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t"};
                        } else {
                            this.menuItems = new String[]{"Chi tiết kinh mạch", "Đả thông kinh mạch"};
                        }

                        this.game.screen.kind = 11;
                    }
                    break;
                case 7:
                    // Closing clears menuItems so a stale list is not reused by the next menu.
                    this.board.closeBoard();
                    this.menuItems = null;
                    this.game.screen.goBack();
                    break;
                // Character codes 49 to 56 are the digits '1' to '8', so the slot number is key -
                // 49.
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                    if (this.canAssignHotkey()) {
                        int slot = 0;
                        switch(key) {
                            case 49:
                                slot = 0;
                                break;
                            case 50:
                                slot = 1;
                                break;
                            case 51:
                                slot = 2;
                                break;
                            case 52:
                                slot = 3;
                                break;
                            case 53:
                                slot = 4;
                                break;
                            case 54:
                                slot = 5;
                                break;
                            case 55:
                                slot = 6;
                                break;
                            case 56:
                                slot = 7;
                        }

                        this.assignHotkey((byte)slot);
                    }
            }
        } else if (kind == -93) {
            switch(key) {
                case 6:
                    try {
                        ByteArrayOutputStream message = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(message);
                        // Packet layout: short 4207, byte mode, byte count of pending cells, then
                        // one short id for each cell whose bonus level is above 0.
                        out.writeShort(4207);
                        out.writeByte(this.board.mode);
                        // The count is a byte, matching the single byte written for it.
                        byte requiredCount = 0;

                        // first pass counts the pending entries, second pass writes their ids
                        for(int pass = 0; pass < 2; ++pass) {
                            for(int row = 0; row < this.board.bonusLevels.length; ++row) {
                                for(int col = 0; col < this.board.bonusLevels[row].length; ++col) {
                                    if (this.board.bonusLevels[row][col] > 0) {
                                        if (pass == 0) {
                                            ++requiredCount;
                                        } else {
                                            out.writeShort(this.board.skillIds[row][col]);
                                        }
                                    }
                                }
                            }

                            if (pass == 0) {
                                out.writeByte(requiredCount);
                                // With nothing pending, the screen is reset and the method returns
                                // before sending and before setWaiting(true) runs.
                                if (requiredCount == 0) {
                                    this.game.screen.goBack();
                                    return;
                                }
                            }
                        }

                        // Any exception while building or sending is swallowed, and setWaiting(true)
                        // still runs below.
                        PacketSender.send(message.toByteArray());
                        out.close();
                    } catch (Exception e) {
                    }

                    this.game.screen.setWaiting(true);
                    break;
                case 7:
                    // Cancelling undoes the single bonus step added by openTrainingConfirm, then
                    // returns to browsing.
                    this.board.bonusLevels[this.board.cursorRow][this.board.cursorCol] = (byte)(this.board.bonusLevels[this.board.cursorRow][this.board.cursorCol] - 1);
                    this.game.screen.kind = 7;
            }
        } else if (kind == 11) {
            switch(key) {
                case 1:
                    // The action menu clamps at both ends, unlike onNavigate's slot list, which
                    // wraps.
                    this.game.screen.menuCursor = (byte)(this.game.screen.menuCursor - 1);
                    if (this.game.screen.menuCursor < 0) {
                        this.game.screen.menuCursor = 0;
                    }
                    break;
                case 2:
                    this.game.screen.menuCursor = (byte)(this.game.screen.menuCursor + 1);
                    if (this.game.screen.menuCursor > this.menuItems.length - 1) {
                        this.game.screen.menuCursor = (byte)(this.menuItems.length - 1);
                    }
                    break;
                case 5:
                    switch(this.game.screen.menuCursor) {
                        case 0:
                            // Option 0 wraps the description to the screen width less 10 px, opens
                            // kind 80 and resets its scroll to the top.
                            this.board.descriptionText = this.game.wrapText(this.buildDescription(), GameCanvas.screenWidth - 10, true);
                            this.game.screen.kind = 80;
                            this.game.screen.board.scrollOffset = 0;
                            break;
                        case 1:
                            this.openTrainingConfirm();
                            break;
                        case 2:
                            // The slot list is only opened in mode 0, since the mode 1 menu has no
                            // third option.
                            if (this.board.mode == 0) {
                                this.game.screen.menuCursor = 0;
                                this.menuItems = new String[]{"Số1", "Số2", "Số3", "Số4", "Số5", "Số6", "Số7", "Số8"};
                                this.game.screen.kind = 15;
                            }
                            break;
                    }
                    break;
                case 7:
                    this.menuItems = null;
                    this.game.screen.kind = 7;
                    break;
            }
        }

    }

    /**
     * Key handler for the slot list (kind 15): keys 1 and 2 wrap through slots 0 to 7, key 5 binds
     * the chosen slot and key 7 returns to browsing.
     */
    final void onNavigate(int key) {
        switch(key) {
            case 1:
                this.game.screen.menuCursor = (byte)(this.game.screen.menuCursor - 1);
                if (this.game.screen.menuCursor < 0) {
                    this.game.screen.menuCursor = 7;
                }
                return;
            case 2:
                this.game.screen.menuCursor = (byte)(this.game.screen.menuCursor + 1);
                if (this.game.screen.menuCursor > 7) {
                    this.game.screen.menuCursor = 0;
                }
                return;
            case 5:
                // A refused bind returns early, so the list stays open with canAssignHotkey's
                // message shown; a successful bind falls through to kind 7.
                if (this.canAssignHotkey()) {
                    this.assignHotkey(this.game.screen.menuCursor);
                    break;
                }
                return;
            case 7:
                break;
            default:
                return;
        }

        this.game.screen.kind = 7;
    }

    /**
     * Starts a training request: saves the cursor, adds one pending bonus level to the cursor cell
     * and shows the confirmation. Each call adds one step, which key 7 in kind -93 takes back.
     */
    private void openTrainingConfirm() {
        if (this.board.mode == 1) {
            savedColMain = this.board.cursorCol;
            savedRowMain = this.board.cursorRow;
        } else {
            savedColAlt = this.board.cursorCol;
            savedRowAlt = this.board.cursorRow;
        }

        short skillId = this.board.skillIds[this.board.cursorRow][this.board.cursorCol];
        // The bonus is raised before the message is built, so the description and greyed cell
        // already count the pending level while the confirmation is shown.
        this.board.bonusLevels[this.board.cursorRow][this.board.cursorCol] = (byte)(this.board.bonusLevels[this.board.cursorRow][this.board.cursorCol] + 1);
        if (this.board.mode == 0) {
            this.confirmMessage = "Đồng ý tu luyện{" + this.board.names[this.board.cursorRow][this.board.cursorCol] + "}?(" + "Tổn hao chân khí" + ":{" + this.board.getQiCost(skillId) + "};" + "Vàng" + ":{" + this.board.getGoldCost(skillId) + "})";
        } else {
            // Mode 1 reports the gold cost value as a success percentage and adds the warning
            // about returning half the qi on failure.
            this.confirmMessage = "Đồng ý tu luyện{" + this.board.names[this.board.cursorRow][this.board.cursorCol] + "}?(" + "Tổn hao chân khí" + ":{" + this.board.getQiCost(skillId) + "};" + "Sắc xuất thành công" + ":{" + this.board.getGoldCost(skillId) + "%};" + "Nếu tu luyện huyệt vị{thất bại},thì phải trả lại {một nửa}chân khí)";
        }

        this.game.screen.kind = -93;
    }

    /**
     * Allows binding only in mode 0, only for a skill with a trained level above 0, and not for
     * names ending in the passive suffix; the last two cases show a message with kind 7.
     */
    private boolean canAssignHotkey() {
        if (this.board.mode == 1) {
            return false;
        } else if (this.board.levels[this.board.cursorRow][this.board.cursorCol] <= 0) {
            this.game.screen.showMessage("Level 1 trở lên mới được cài đặt phím tắt.", (byte)7);
            return false;
        } else if (this.board.names[this.board.cursorRow][this.board.cursorCol].endsWith("(Bị động)")) {
            this.game.screen.showMessage("Võ công bị động không thể cài đặt phím tắt.", (byte)7);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Toggles the binding: a slot already holding this skill with type 0 is cleared, and any other
     * slot is overwritten with it. The slot is offset by hotkeyBase, e.g. base 8 and key '3' give
     * slot 10.
     */
    private void assignHotkey(byte slot) {
        slot = (byte)(slot + this.game.hotkeyBase);
        if (this.game.player.hotkeys[slot][1] == 0 && this.game.player.hotkeys[slot][0] == this.board.skillIds[this.board.cursorRow][this.board.cursorCol]) {
            this.game.player.clearSlot(slot, slot);
        } else {
            // The trained level is stored, not level plus pending bonus, since a bind needs a
            // level above 0 already.
            this.game.player.setHotkey(slot, this.board.skillIds[this.board.cursorRow][this.board.cursorCol], (byte)0, this.board.levels[this.board.cursorRow][this.board.cursorCol], (byte)-1, (byte)-1, true);
        }

    }
}
