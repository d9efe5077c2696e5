/*
 * Shows a character profile panel and, for the player's own character, lets points from a pool be
 * spread over four attributes and then sent. open() fills the fields and sets the screen kind to
 * 13 for the player's own view or 14 for another character. draw() runs each frame and shows
 * either the attribute page or the status list, chosen by pendingAction. handleKey() changes mode,
 * pendingAction, editing, the menu cursor and the pointsAllocated/availablePoints pair, and
 * savePoints() writes the allocation out. open() must run before draw() or handleKey(), since both
 * read the fields it sets.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class CharacterView {
    private GameCanvas game;
    /**
     * Either 0 or 1. Value 1 makes draw() blink a frame around the first slot icon and show the
     * explanatory popup. Key 1 sets it to 1 when stat 36 is 0, and key 2 sets it back to 0.
     */
    private int mode = 0;
    /**
     * True while the confirm prompt is up. Key 6 sets it, key 6 again or key 7 clears it, and
     * while it is true keys 1 to 5 do nothing.
     */
    private boolean editing = false;
    /**
     * Four attribute rows of two numbers each. open() replaces this array with the caller's array.
     * drawAttributes() reads [row][0] and [row][1].
     */
    private int[][] values = new int[4][2];
    /**
     * Four values that drawAttributes() prints only in the second column, one per row.
     */
    private int[] bonuses = new int[4];

    /**
     * Selects the layout for the player's own character (true) or another character (false). It
     * also decides whether handleKey() allows point allocation at all.
     */
    private boolean isMaster;
    private String name;
    private String label;
    private String title;
    private String typeName = null;
    private int level;
    private int levelFigure;
    private byte typeIndex;
    private byte tier;
    private int[] currentValues = new int[2];
    private int[] maxValues = new int[2];
    private int[] bonusValues = new int[2];

    /**
     * Value 0 shows the attribute page and 1 shows the status-flag list. The list is only
     * reachable for the own character, because draw() ignores this field when isMaster is false.
     */
    private byte pendingAction = 0;
    /**
     * Recomputed on every draw(): it starts at 70, gains 5 before the two gauge rows, then two row
     * heights plus 20 for the own view. With lineHeight 12, rowHeight is 15, so drawAttributes()
     * sees 70 + 5 + 30 + 20 = 125.
     */
    private short rowOffset;
    private short rowHeight;
    private String description;
    private int reqGold;
    private int reqItems;
    private byte grade;
    private int[] crystalStats;
    private int intimacy;
    private String partnerName;
    private int virtue;
    private byte relation;
    private int affinityPercent;
    /**
     * Points the user has moved onto each attribute row but not yet sent. Key 4 stops at
     * Byte.MAX_VALUE so the byte never wraps, and savePoints() or key 7 clears all four entries.
     */
    private byte[] pointsAllocated = new byte[4];
    /**
     * The pool left to hand out. Each point added to pointsAllocated is taken from here and each
     * one removed is given back, so the pool plus the sum of the allocations stays equal to the
     * starting value.
     */
    private short availablePoints;
    /**
     * Eight labels indexed by row + col * 4: the first four form the left column and the last four
     * the right column of drawAttributes().
     */
    private static final String[] attributeNames = new String[]{"Ngoại công", "Nội công", "Gân cốt", "Nguyên khí", "Cống hiến bang", "Thiện ác", "Thân pháp", "Tinh khí"};
    /**
     * Set by open() only when stat 14 is below 5, and otherwise left as it was. Any key except 5
     * clears it, and key 5 toggles it while mode is not 1.
     */
    private boolean flagSelected;

    public CharacterView(GameCanvas game) {
        this.game = game;
    }

    /**
     * Resets mode and editing, then stores the arguments. The arrays values, bonuses and
     * crystalStats are kept as the same references the caller passed. The call also resets the
     * shared menu cursor, tab and scroll state on the canvas so the panel opens at its top.
     * pendingAction and pointsAllocated are not reset here.
     */
    public final void open(boolean isMaster, String name, int level, byte typeIndex, String label, byte tier, 
                            int levelFigure, int bonusValue0, int bonusValue1, int[][] values, int[] bonuses, 
                            int hp, int mp, int maxHp, int maxMp, String description, int reqGold,
                             int reqItems, byte grade, String title, int[] crystalStats, int intimacy, 
                             String partnerName, int virtue, byte relation, int affinityPercent) {
        this.mode = 0;
        this.editing = false;
        this.isMaster = isMaster;
        this.name = name;
        this.level = level;
        this.typeIndex = typeIndex;
        this.tier = tier;
        // typeIndex must be a valid index into GameFlags.typeNames, or this line throws.
        this.typeName = GameFlags.typeNames[typeIndex];
        this.label = label;
        this.title = title;
        this.levelFigure = levelFigure;
        this.bonusValues[0] = bonusValue0;
        this.bonusValues[1] = bonusValue1;
        this.values = values;
        this.bonuses = bonuses;
        this.currentValues[0] = hp;
        this.currentValues[1] = mp;
        this.maxValues[0] = maxHp;
        this.maxValues[1] = maxMp;
        this.description = description;
        this.game.screen.menuCursor = 0;
        this.game.needRedraw = true;
        this.game.selectedTab = 0;
        this.game.scrollOffset = 0;
        // The own view only switches the screen kind. The other view disables the screen, creates
        // the item panel on first use and turns off its alternate list mode before switching to
        // kind 14.
        if (this.isMaster) {
            this.game.screen.kind = 13;
        } else {
            this.game.screen.enabled = false;
            if (this.game.screen.itemPanel == null) {
                this.game.screen.itemPanel = new InventoryMenu(this.game);
            }
            this.game.screen.itemPanel.altListMode = false;
            this.game.screen.kind = 14;
        }
        this.reqGold = reqGold;
        this.reqItems = reqItems;
        this.grade = grade;
        this.crystalStats = crystalStats;
        this.intimacy = intimacy;
        CharacterView.this.partnerName = partnerName;
        this.virtue = virtue;
        this.relation = relation;
        this.affinityPercent = affinityPercent;
        // The pool starts from stat 36 for the own view only; for another character
        // availablePoints is left untouched.
        if (this.isMaster) {
            this.availablePoints = (short) this.game.player.getStat((byte) 36);
            if (this.game.player.getStat((byte) 14) < 5) {
                this.flagSelected = true;
            }
        }
    }

    /**
     * hasPoints is 1 only when this is the own view and stat 36 is positive. It is passed to
     * drawAttributes() as its variant, which turns on the allocation markers and the cursor frame.
     */
    public final void draw(int x, int y) {
        int hasPoints = 0;
        if (this.isMaster && (short) this.game.player.getStat((byte) 36) > 0) {
            hasPoints = 1;
        }
        short width = GameCanvas.screenWidth;
        this.rowOffset = 70;
        this.rowHeight = (short) (GameCanvas.lineHeight + 3);
        // The panel height holds the header, six rows, a margin, and 140 extra pixels for the own
        // view or 80 otherwise. With rowHeight 15 in the own view, the bottom is y + 70 + 90 + 10
        // + 140 = y + 310.
        this.game.drawPanel((byte) 15, x, y, width, y + this.rowOffset + 6 * this.rowHeight + 10 + (this.isMaster ? 140 : 80), true);
        if (this.pendingAction == 0 || !this.isMaster) {
            // With no points to give, the pool is re-read from stat 36 every frame. While points
            // exist it is left alone, so an allocation in progress is not overwritten.
            if (this.isMaster && hasPoints == 0) {
                this.availablePoints = (short) this.game.player.getStat((byte) 36);
            }
            if (this.isMaster) {
                // Four slot icons 39 px apart. The first x is centred on a 136 px strip (three
                // gaps of 39 plus one 19 px frame): on a 176 px screen the first slot starts at x
                // = 20. Every slot after the first gets the select overlay.
                int slotX = (width - 136) / 2;
                int[] icons = new int[]{12, 12, 31, 32};
                for (byte slot = 0; slot < 4; slot++) {
                    this.game.drawSprite(slotX, 7, 19, 19, 0, 0, this.game.imageCache[11], 0);
                    this.game.drawSprite(slotX + 2, 9, 15, 15, 15 * icons[slot], 0, this.game.imageCache[2], 0);
                    if (slot > 0) {
                        this.game.drawOverlay(this.game.selectImage, slotX + 2, 9, 15, 15);
                    }
                    if (slot == 0 && this.mode == 1) {
                        this.game.graphics.setColor(GameCanvas.colors[0][0]);
                        // The frame shows on even 5-tick blocks of the tick counter, so it blinks.
                        if (GameScreen3.tick / 5 % 2 == 0) {
                            this.game.graphics.drawRect(slotX + 2, 9, 15, 15);
                        }
                    }
                    slotX += 39;
                }
            }
            int rowY = y + (this.isMaster ? 20 : 0);
            int baseX = x;
            CharacterView view = this;
            if (this.isMaster) {
                if (view.game.avatarImage != null) {
                    // The arrow beside the avatar appears only in mode 0 with no points pending,
                    // which is exactly when key 5 opens the form for the player's own name.
                    if (view.mode == 0 && view.game.player.getStat((byte) 36) == 0) {
                        view.game.drawArrow(baseX + 8 + GameScreen3.tick / 3 % 2 + view.game.avatarImage.getWidth(), rowY + 5 + view.game.avatarImage.getHeight() / 2, 3);
                    }
                    view.game.graphics.drawImage(view.game.avatarImage, baseX + 8, rowY + 8, 0);
                } else {
                    view.game.screen.drawPortrait(baseX + 20, rowY + 10);
                }
            } else if (view.game.altAvatarImage != null) {
                view.game.drawArrow(baseX + 8 + GameScreen3.tick / 3 % 2 + view.game.altAvatarImage.getWidth(), rowY + 5 + view.game.altAvatarImage.getHeight() / 2, 3);
                view.game.graphics.drawImage(view.game.altAvatarImage, baseX + 8, rowY + 8, 0);
            } else {
                // Another character without its own avatar image is drawn as a full role figure
                // through showDetail().
                view.showDetail(20, 10);
            }
            view.game.drawSprite(baseX + 8, rowY + 61, 22, 11, 11 * 6, 0, view.game.imageCache[18], 0);
            view.game.drawSprite(baseX + 64, rowY + 61, 12, 12, 12, 0, view.game.imageCache[8], 0);
            view.game.drawNumber(baseX + 30, rowY + 63, (long) view.level, 20);
            view.game.drawNumber(baseX + 80, rowY + 63, (long) view.levelFigure, 20);
            int[] rows = new int[]{rowY + 4, rowY + 22, rowY + 40};
            if (view.isMaster) {
                view.game.graphics.setColor(GameCanvas.colors[2][0]);
                view.game.graphics.drawString(view.label, baseX + 74, rows[0], 0);
                view.game.graphics.drawString(view.title + " " + view.name, baseX + 74, rows[1], 0);
                if (view.availablePoints > 0) {
                    view.game.graphics.setColor(GameCanvas.colors[2][0]);
                    view.game.graphics.drawString("Điểm thuộc tính", baseX + 74, rows[2], 20);
                    view.game.drawText(view.availablePoints + "", baseX + 74 + GameCanvas.font.stringWidth("Điểm thuộc tính"), rows[2], 20, 4);
                    view.game.graphics.setColor(GameCanvas.colors[2][0]);
                }
            } else {
                view.game.graphics.setColor(GameCanvas.colors[2][0]);
                view.game.graphics.drawString(view.label, baseX + 74, rows[0], 0);
                view.game.graphics.drawString(view.title + " " + view.name, baseX + 74, rows[1], 0);
                view.game.graphics.drawString(view.typeName, baseX + 74, rows[2], 0);
            }
            // textX is the point just past the title and name. The description icon and popup use
            // it clamped to 100 px from the right edge, so a long name does not push them off
            // screen.
            int textX = baseX + 74 + GameCanvas.font.stringWidth(view.title + " " + view.name) + 2;
            if (view.description != null && view.description.trim().length() > 0) {
                view.game.drawSprite(Math.min(textX, GameCanvas.screenWidth - 100), rows[1], 15, 15, 360, 0, view.game.imageCache[2], 0);
                view.game.screen.showPopup(Math.min(textX, GameCanvas.screenWidth - 100) + 50, rows[2], view.game.wrapText(view.description, 100, false), 100, (byte) 1);
            }
            view.rowOffset += 5;
            for (int line = 0; line < 2; line++) {
                // In currentValues, maxValues and bonusValues, index 0 belongs to the Khí huyết row and
                // index 1 to the Nội lực row.
                view.game.drawText(line == 0 ? "Khí huyết" : "Nội lực", baseX + 5, rowY + view.rowOffset + view.rowHeight * line, 0, 2);
                view.game.drawNumber(baseX + 147, rowY + view.rowOffset + view.rowHeight * line + 4, (long) view.currentValues[line], 24);
                view.game.drawSprite(baseX + 148, view.rowOffset + view.rowHeight * line + rowY + 4, 5, 7, 50, 0, view.game.imageCache[5], 0);
                view.game.drawNumber(baseX + 152, view.rowOffset + view.rowHeight * line + rowY + 4, (long) view.maxValues[line], 20);
                view.game.screen.drawBar(baseX + 85, view.rowOffset + view.rowHeight * line + rowY + 5, 35, 4, GameCanvas.colors[5][1], GameCanvas.colors[4 - line][0], view.maxValues[line], view.currentValues[line], true);
                if (view.bonusValues[line] > 0) {
                    view.game.drawSprite(baseX + 165, view.rowOffset + view.rowHeight * line + rowY - 3, 15, 15, line * 15 + 0, 0, view.game.imageCache[2], 0);
                    view.game.drawNumber(baseX + 180, view.rowOffset + view.rowHeight * line + rowY + 4, (long) view.bonusValues[line], 20);
                }
            }
            // The two gauge rows are added here, so drawAttributes() starts right below them.
            rowOffset += (rowHeight << 1) + (this.isMaster ? 20 : 0);
            drawAttributes(x, y, (byte) hasPoints);
            if (this.isMaster) {
                if (!this.game.player.isLocked() && this.availablePoints > 0) {
                    // The hint text depends on hasPoints: one message for when the pool is empty,
                    // and a longer one naming the save key for when points remain.
                    this.game.screen.showPopup(-1000, GameCanvas.screenHeight - 5 * GameCanvas.lineHeight, this.game.wrapText(hasPoints == 0 ? "Ấn số 4、6 hoặc phím trải phải để sắp xếp điểm số" : "Ấn phím 4/6 hoặc phím hướng dẫn trái phải để sắp xếp điểm số,phím mềm trái là lưu cài đặt", GameCanvas.screenWidth - 10, true), GameCanvas.screenWidth - 10, (byte) 0);
                }
                if (this.mode == 1) {
                    String text;
                    // The mode 1 popup text is chosen by whether stat 14 has reached 20.
                    if (this.game.player.getStat((byte) 14) >= 20) {
                        text = "Càn khôn đại na di<LF>tăng 10% giới hạn khí huyết.";
                    } else {
                        text = "Càn khôn đại na di<LF>khi nhân vật đạt level 20,có thể phá vỡ ranh giới hậu thiên.đạt đến ranh giới tiền thiên,và nhận được tin vui thần bí.";
                    }
                    this.game.screen.showPopup(-1000, 22, this.game.wrapText(text, GameCanvas.screenWidth, true), GameCanvas.screenWidth, (byte) 0);
                }
                // An icon is drawn while any status flag is set, marking that key 2 can open the
                // status list.
                if (this.game.player.flags > 0) {
                    this.game.drawIcon(82, 191 - GameScreen3.tick / 3 % 2, 2);
                }
            } else {
                // The other-character view returns here, so it never draws soft keys.
                this.game.drawIcon(163 + GameScreen3.tick / 3 % 2, 110, 1);
                return;
            }
        } else if (this.pendingAction == 1) {
            drawStatusList(x, y);
            this.game.drawIcon(82, 4 + GameScreen3.tick / 3 % 2, 0);
        }
        // While confirming, the keys read "Không"/"Có" under the prompt. Otherwise the right key
        // is labelled only when some points were allocated: with stat 36 at 5 and two points
        // placed, availablePoints is 3 < 5, so "Tăng điểm" appears.
        if (this.isMaster) {
            GameCanvas game;
            String first;
            String second;
            if (this.editing) {
                this.game.drawMessage("Có thực hiện tăng điểm thuộc tính không?", -1, false);
                game = this.game;
                first = "Không";
                second = "Có";
            } else {
                game = this.game;
                first = "Trở về";
                second = this.availablePoints < (short) this.game.player.getStat((byte) 36) ? "Tăng điểm" : "";
            }
            game.drawSoftKeys(first, second);
        }
    }

    /**
     * Draws the role figure from the alternate list panel's counts, extra values, flags and levels
     * plus the screen's stat arrays, together with this view's type, tier, cost and grade.
     */
    public final void showDetail(int x, int y) {
        this.game.drawRole(x, y, this.typeIndex, this.game.screen.altListPanel.itemCounts[0], (byte) 2, this.game.screen.statValues, GameScreen3.tick, this.tier, this.typeIndex, this.game.screen.altListPanel.extraValues, this.game.screen.altListPanel.extraFlags, this.game.screen.altListPanel.levels, true, this.game.screen.statBonuses, false, this.reqGold, this.reqItems, this.grade);
    }

    /**
     * Lists the names of the set status flags in two columns. ((count % 2) * 176) / 2 gives an x
     * offset of 0 or 88, and each pair of entries moves down 20 px.
     */
    private void drawStatusList(int x, int y) {
        this.game.graphics.setColor(16777215);
        this.game.graphics.drawString("Trạng thái nhân vật", x + 88, y + 10, 17);
        byte[] statIds = new byte[GameScreen2.statusCount];
        byte count = 0;
        // Bits 1..statusCount of the flags are tested. count never exceeds statusCount, so it stays
        // within statIds.
        for (byte statId = 1; statId < GameScreen2.statusCount + 1; statId++) {
            if (GameScreen2.testBit(this.game.player.flags, statId)) {
                statIds[count] = GameScreen2.statusNameIndexes[statId - 1];
                this.game.graphics.drawString(GameScreen2.statusNames[statIds[count]], (x + 8) + ((count % 2) * 176) / 2, (y + 25) + ((count / 2) * 20), 20);
                count++;
            }
        }
    }

    /**
     * variant is the hasPoints flag from draw(). When it is 1, it hides the second value of each
     * row and shows the allocation markers and the blinking cursor frame.
     */
    private void drawAttributes(int x, int y, byte variant) {
        // Maps rows 0 to 3 to stat ids 2, 4, 3, 5, which are used to query hasStatBonus() for the
        // own view.
        byte[] statIds = new byte[]{2, 4, 3, 5};
        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 4; row++) {
                // A left-column label uses style 1 once points sit on that row, and style 2
                // otherwise.
                this.game.drawText(attributeNames[row + (col << 2)], x + 5 + ((GameCanvas.screenWidth * col) / 2), (y + this.rowOffset) + (this.rowHeight * row), 0, (col == 0) && (this.pointsAllocated[row] > 0) ? 1 : 2);
                // The second number of a row is shown, after a separator sprite, only when it is
                // greater than the first and variant is 0.
                if (this.values[row][1] <= this.values[row][0] || variant != 0) {
                    this.game.drawNumber(x + 95, ((y + this.rowOffset) + 5) + (this.rowHeight * row), (long) this.values[row][0], 24);
                } else {
                    this.game.drawNumber(x + 95, ((y + this.rowOffset) + 5) + (this.rowHeight * row), (long) this.values[row][0], 24);
                    this.game.drawSprite(x + 60, ((y + this.rowOffset) + 5) + (this.rowHeight * row), 5, 7, 75, 0, this.game.imageCache[5], 0);
                    this.game.drawNumber(x + 70, ((y + this.rowOffset) + 5) + (this.rowHeight * row), (long) this.values[row][1], 20);
                }
                if (col == 1) {
                    this.game.drawNumber(x + 95 + (GameCanvas.screenWidth / 2), ((y + this.rowOffset) + 5) + (this.rowHeight * row), (long) this.bonuses[row], 24);
                }
                if (this.isMaster) {
                    int labelX = (x + 85) + ((GameCanvas.screenWidth * col) / 2);
                    int rowY = ((y + this.rowOffset) + 5) + (this.rowHeight * row);
                    byte statId = statIds[row];
                    int barY = rowY;
                    int barX = labelX;
                    CharacterView view = this;
                    // The bonus figure is the matching stat (28, 30, 32 or 34) doubled and divided
                    // by ten with integer division. A stat of 35 gives 70 / 10 = 7.
                    if (this.game.screen.hasStatBonus(statId)) {
                        int iconX = barX + 20 + 2;
                        view.game.drawSprite(iconX, barY, 5, 7, 85, 0, view.game.imageCache[5], 0);
                        iconX += 7;
                        int statCode = -1;
                        switch (statId) {
                            case 2:
                                statCode = 28;
                                break;
                            case 3:
                                statCode = 30;
                                break;
                            case 4:
                                statCode = 32;
                                break;
                            case 5:
                                statCode = 34;
                                break;
                        }
                        view.game.drawNumber(iconX, barY, (long) ((view.game.player.getStat((byte) statCode) << 1) / 10), 20);
                    }
                }
                // The +n marker stays on rows that already hold points. On the cursor row it also
                // blinks every 3 ticks while the pool is not empty, even at zero, to show where
                // key 4 would add.
                if (variant == 1 && !this.game.player.isLocked() && (this.pointsAllocated[row] > 0 || (this.pointsAllocated[row] == 0 && this.availablePoints > 0 && row == this.game.screen.menuCursor && ((GameScreen3.tick / 3) % 2) == 0))) {
                    this.game.drawSprite(x + 104, ((y + this.rowOffset) + 5) + (this.rowHeight * row), 5, 7, 85, 0, this.game.imageCache[5], 0);
                    this.game.drawNumber(x + 115, ((y + this.rowOffset) + 5) + (this.rowHeight * row), (long) this.pointsAllocated[row], 20);
                }
            }
        }
        // A yellow frame on the cursor row shrinks by one pixel on each side every other 4-tick
        // block. It is half the screen wide.
        if (variant == 1 && !this.game.player.isLocked()) {
            this.game.graphics.setColor(16776960);
            byte offset = (byte) ((GameScreen3.tick / 4) % 2);
            this.game.graphics.drawRect((x + 1) + offset, ((y - 2) + offset) + this.rowOffset + (this.rowHeight * this.game.screen.menuCursor), (GameCanvas.screenWidth / 2) - (offset * 2), 20 - (offset * 2));
        }
        // The own view with crystal data shows six cells in a 2 by 3 grid. Cells 0 to 4 read
        // crystalStats, so it needs at least five entries, and cell 5 shows intimacy instead.
        if (this.isMaster && this.crystalStats != null) {
            String[] crystalLabels = new String[]{"Kim tinh thạch", "Mộc tinh thạch", "Thủy tinh thạch", "Hỏa tinh thạch", "Thổ tinh thạch", "Thân mật"};
            int baseY = ((y - 2) + this.rowOffset) + (this.rowHeight << 2);
            for (int index = 0; index < crystalLabels.length; index++) {
                int cellX = (x + 5) + ((index % 2) * GameCanvas.screenWidth) / 2;
                this.game.drawText(crystalLabels[index], cellX, baseY + (this.rowHeight * (index / 2)), 0, 2);
                if (index == 5) {
                    this.game.drawNumber(cellX + 80, baseY + (this.rowHeight * (index / 2)), (long) this.intimacy, 20);
                } else {
                    this.game.drawNumber(cellX + 80, baseY + (this.rowHeight * (index / 2)), (long) this.crystalStats[index], 20);
                }
            }
            // relation 1 names the partner as a disciple and adds the virtue row. relation 0 names
            // the partner as master. Any other value shows only the percentage line, and this
            // branch returns early.
            if (this.relation == 1) {
                this.game.drawText("Đồ đệ " + this.partnerName, x + 5, baseY + (this.rowHeight * 3), 0, 2);
                this.game.drawText("Sư đức ", x + 5, baseY + (this.rowHeight << 2), 0, 2);
                this.game.drawNumber((x + 5) + 80, baseY + (this.rowHeight << 2), (long) this.virtue, 20);
                this.game.drawText("Tình nữ công phòng gia thành " + this.affinityPercent + "%", x + 5, baseY + (this.rowHeight * 5), 0, 2);
            } else{
                if (this.relation != 0) {
                    this.game.drawText("Tình nữ công phòng gia thành " + this.affinityPercent + "%", x + 5, baseY + (this.rowHeight * 3), 0, 2);
                    return;
                }
                this.game.drawText("Sư phụ " + this.partnerName, x + 5, baseY + (this.rowHeight * 3), 0, 2);
                this.game.drawText("Tình nữ công phòng gia thành " + this.affinityPercent + "%", x + 5, baseY + (this.rowHeight << 2), 0, 2);
            }
        } else {
            // Used for another character or when crystalStats is null: a single intimacy row, then
            // the same relation lines placed one row higher than in the grid layout.
            int baseY = ((y - 2) + this.rowOffset) + (this.rowHeight << 2) + 6;
            int labelX = x + 5;
            this.game.drawText("Thân mật", labelX, baseY, 0, 2);
            this.game.drawNumber(labelX + 80, baseY, (long) this.intimacy, 20);
            if (this.relation == 1) {
                this.game.drawText("Đồ đệ " + this.partnerName, labelX, baseY + this.rowHeight, 0, 2);
                this.game.drawText("Sư đức ", labelX, baseY + (this.rowHeight << 1), 0, 2);
                this.game.drawNumber(labelX + 80, baseY + (this.rowHeight << 1), (long) this.virtue, 20);
                this.game.drawText("Tình nữ công phòng gia thành " + this.affinityPercent + "%", labelX, baseY + (this.rowHeight * 3), 0, 2);
            } else if (this.relation == 0) {
                this.game.drawText("Sư phụ " + this.partnerName, labelX, baseY + this.rowHeight, 0, 2);
                this.game.drawText("Tình nữ công phòng gia thành " + this.affinityPercent + "%", labelX, baseY + (this.rowHeight << 1), 0, 2);
            } else {
                this.game.drawText("Tình nữ công phòng gia thành " + this.affinityPercent + "%", labelX, baseY + this.rowHeight, 0, 2);
            }
        }
    }

    /**
     * For another character, key 5 opens the form for the listed name when an alternate avatar
     * exists, key 4 re-enters screen kind 14, and key 7 returns to the kind stored in gender or
     * calls goBack() when that is 0. For the own view, keys 1 and 2 move the cursor and switch
     * pages, 3 and 4 move points, 6 confirms and 7 leaves.
     */
    protected final void handleKey(int key) {
        if (!this.isMaster) {
            CharacterData list = this.game.screen.altListPanel;
            switch (key) {
                case 5:
                    if (list.canvas.altAvatarImage != null) {
                        list.canvas.screen.openForm(list.characterName);
                        break;
                    }
                    break;
                case 7:
                    list.canvas.screen.kind = list.gender;
                    break;
            }
            if (key == 4) {
                this.game.screen.enabled = false;
                this.game.screen.kind = 14;
                return;
            } else if (key == 7) {
                if (this.game.screen.altListPanel.gender != 0) {
                    this.game.screen.kind = this.game.screen.altListPanel.gender;
                    return;
                } else {
                    this.game.screen.goBack();
                    return;
                }
            } else {
                return;
            }
        }
        if (key != 5) {
            this.flagSelected = false;
        }
        switch (key) {
            // Moves the cursor up, wrapping from 0 to 3, even when it is also leaving the status
            // list. When stat 36 is 0, mode 1 is turned on.
            case 1:
                if (!this.editing) {
                    if (!this.game.player.isLocked()) {
                        this.game.screen.menuCursor--;
                        if (this.game.screen.menuCursor < 0) {
                            this.game.screen.menuCursor = 3;
                        }
                        if (this.pendingAction == 1) {
                            this.pendingAction = 0;
                            return;
                        }
                        if (this.game.player.getStat((byte) 36) == 0) {
                            this.mode = 1;
                            return;
                        }
                    }
                } else {
                    return;
                }
                break;
            // Moves the cursor down, wrapping from 3 to 0. With stat 36 at 0 on the attribute
            // page, mode 0 plus any set flag opens the status list, and mode 1 drops back to 0.
            // Otherwise pendingAction is set to 0.
            case 2:
                if (!this.editing) {
                    if (!this.game.player.isLocked()) {
                        this.game.screen.menuCursor++;
                        if (this.game.screen.menuCursor > 3) {
                            this.game.screen.menuCursor = 0;
                        }
                        if (this.pendingAction == 0 && this.game.player.getStat((byte) 36) == 0) {
                            if (this.mode == 0 && this.game.player.flags > 0L) {
                                this.pendingAction = 1;
                                return;
                            }
                            if (this.mode == 1) {
                                this.mode = 0;
                                return;
                            }
                            break;
                        }
                        this.pendingAction = 0;
                        return;
                    }
                } else {
                    return;
                }
                break;
            // Returns one point from the cursor row to the pool. Rows at zero are left alone so no
            // row goes negative.
            case 3:
                if (!this.editing) {
                    if (this.game.player.isLocked() || this.pointsAllocated[this.game.screen.menuCursor] <= 0) {
                        return;
                    }
                    this.pointsAllocated[this.game.screen.menuCursor] = (byte) (this.pointsAllocated[this.game.screen.menuCursor] - 1);
                    this.availablePoints = (short) (this.availablePoints + 1);
                    return;
                }
                return;
            // Moves one point from the pool onto the cursor row. It needs a non-empty pool and
            // stops at 127 so the byte cast stays positive.
            case 4:
                if (!this.editing) {
                    if (this.game.player.isLocked() || this.availablePoints <= 0 || this.pointsAllocated[this.game.screen.menuCursor] >= Byte.MAX_VALUE) {
                        return;
                    }
                    this.pointsAllocated[this.game.screen.menuCursor] = (byte) (this.pointsAllocated[this.game.screen.menuCursor] + 1);
                    this.availablePoints = (short) (this.availablePoints - 1);
                    return;
                }
                return;
            case 5:
                if (this.editing) {
                    return;
                }
                // With no points pending in mode 0, this opens the form for the player's own name.
                // That is the action the avatar arrow advertises.
                if (this.mode == 0 && this.game.avatarImage != null && this.game.player.getStat((byte) 36) == 0) {
                    this.game.screen.openForm(this.game.player.name);
                    return;
                }
                if (this.mode != 1) {
                    this.flagSelected = !this.flagSelected;
                }
                break;
            // The first press shows the confirm prompt. The second press sends the allocation only
            // if at least one point was moved (pool below stat 36), then closes the prompt.
            // Nothing happens while stat 36 is 0.
            case 6:
                if (this.isMaster) {
                    if (this.game.player.getStat((byte) 36) == 0) {
                        return;
                    }
                    if (this.editing) {
                        if (this.availablePoints < this.game.player.getStat((byte) 36)) {
                            savePoints();
                        }
                        this.editing = false;
                        return;
                    }
                    this.editing = true;
                    return;
                }
                break;
            // Key 7 first closes an open prompt. Otherwise it throws away the unsent allocation,
            // refills the pool from stat 36 and leaves, either to the saved return slot or through
            // goBack().
            case 7:
                if (this.editing) {
                    this.editing = false;
                    return;
                }
                this.game.screen.menuCursor = 0;
                for (int slot = 0; slot < 4; slot++) {
                    this.pointsAllocated[slot] = 0;
                }
                this.availablePoints = (short) this.game.player.getStat((byte) 36);
                if (this.game.screen.pendingReturn) {
                    this.game.screen.pendingReturn = false;
                    this.game.screen.refresh(this.game.screen.returnSlot);
                    return;
                }
                this.game.screen.goBack();
                return;
            default:
                return;
        }
    }

    /**
     * Builds a 6-byte message: the short id, then the four allocated counts in row order. Each
     * count is zeroed as soon as it is written, then the bytes are handed to PacketSender. The
     * screen is put into waiting state after the catch, so this happens even if writing or sending
     * throws. availablePoints is not changed here.
     */
    public final void savePoints() {
    	try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out;
            // message 1015: one allocated-points byte per attribute
            (out = new DataOutputStream(buffer)).writeShort(1015);
            for (int i = 0; i < 4; i++) {
                out.writeByte(this.pointsAllocated[i]);
                this.pointsAllocated[i] = 0;
            }
            PacketSender.send(buffer.toByteArray());
            out.close();
        } catch (Exception e) {
        }
        this.game.screen.setWaiting(true);
    }
}
