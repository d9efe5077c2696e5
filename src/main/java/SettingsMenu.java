/**
 * Edits game options through a five-page on-screen menu in which each page is a list of rows, and
 * each row has a fixed set of choices. open copies one page's static setting fields into the
 * shared values buffer. handleKey moves the cursor and steps the chosen option, and draw renders
 * the rows, the radio boxes and a scrolling hint. A save key copies the buffer back into the
 * fields, persists them through the canvas and leaves the screen. Pages 1 and 2 begin with a
 * preset row that fills the rows below it from stateTable9 or stateTable6; the two pages also
 * share three settings, so saving either page re-derives the other page's preset.
 */
public final class SettingsMenu {

    /**
     * Index 0 to 4 of the open page; it picks the entry in labels, choices and hints and the
     * switch branch used by open, the save keys and syncState.
     */
    private byte page;

    /**
     * Row under the cursor. handleKey wraps it at both ends, and it also indexes the hint and
     * places the highlight bar.
     */
    private byte selectedIndex;

    /**
     * Row count of the open page, taken from labels in open. Because it is static, every instance
     * shares it.
     */
    private static byte itemCount;
    /**
     * Working copy of the open page, holding one index into choices[page][row] for each row. Edits
     * stay here until a save key copies them into the static fields, so cancelling leaves the
     * fields untouched.
     */
    private static byte[] values;
    /**
     * Height of one row in pixels, twice the font line height: the label uses the top half and the
     * option boxes the bottom half. For example, a line height of 14 gives 28.
     */
    private static byte cellHeight;
    /**
     * Row labels for each page. Their counts (13, 10, 7, 6 and 2) set itemCount and the length of
     * values.
     */
    private static String[][] labels;

    /**
     * choices[page][row] lists the option strings for a row. Its length is the upper bound
     * handleKey clamps to, and it decides the column width in drawMenu.
     */
    public static final String[][][] choices;

    /**
     * hints[page][row][choice] is the text shown at the bottom for the selected row and its
     * current choice, so each row needs one hint per option.
     */
    private static final String[][][] hints;

    /**
     * The mainSetting fields are filled from page 0. values[0] to values[3] go to mainSetting0 to
     * mainSetting3, and values[4] to values[12] go to mainSetting5 to mainSetting13.
     */
    public static byte mainSetting0;

    public static byte mainSetting1;

    public static byte mainSetting2;

    public static byte mainSetting3;

    /**
     * Has no row on page 0, so open and the save code skip it; within this class only
     * resetSettings sets it.
     */
    public static byte mainSettingExtra;

    public static byte mainSetting5;

    public static byte mainSetting6;

    public static byte mainSetting7;

    public static byte mainSetting8;

    public static byte mainSetting9;

    public static byte mainSetting10;

    public static byte mainSetting11;

    public static byte mainSetting12;

    public static byte mainSetting13;

    /**
     * Preset index for page 1: 0 to 2 for a row of stateTable9, or 3 when the other values match
     * no row.
     */
    public static byte profileSetting0;

    public static byte profileSetting1;

    public static byte profileSetting2;

    public static byte profileSetting3;

    public static byte profileSetting4;

    /**
     * The three shared settings appear on page 1 as rows 5 to 7 and on page 2 as rows 4 to 6, and
     * both preset tables hold columns for them.
     */
    public static byte sharedSetting0;

    public static byte sharedSetting1;

    public static byte sharedSetting2;

    public static byte profileSetting8;

    public static byte profileSetting9;

    /**
     * Preset index for page 2, using the same 0 to 3 scheme against stateTable6.
     */
    public static byte chatSetting0;

    public static byte chatSetting1;

    public static byte chatSetting2;

    public static byte chatSetting3;

    /**
     * The six sound fields are rows 0 to 5 of page 3, each with two choices.
     */
    public static byte soundSetting0;

    public static byte soundSetting1;

    public static byte soundSetting2;

    public static byte soundSetting3;

    public static byte soundSetting4;

    public static byte soundSetting5;

    /**
     * The two rows of page 4. On save, a value of 0 stops the matching music and any other value
     * starts it.
     */
    public static byte toggleSetting0;

    public static byte toggleSetting1;

    /**
     * The three presets for page 1. Each preset has nine entries in the order of rows 1 to 9:
     * profileSetting1 to profileSetting4, the three shared settings, then profileSetting8 and
     * profileSetting9. Having three rows is why index 3 means no match.
     */
    private static byte[][] stateTable9;

    /**
     * The three presets for page 2. Each preset has six entries in the order of rows 1 to 6:
     * chatSetting1 to chatSetting3, then the three shared settings.
     */
    private static byte[][] stateTable6;

    /**
     * X position of the hint text in pixels; it is 0 or negative while a long hint scrolls. Every
     * move or step resets it to 0, so a new hint starts at the left edge.
     */
    int scrollOffset;

    /**
     * Frames to wait before a long hint starts scrolling; each move or step sets it to 20.
     */
    byte scrollDelay;

    /**
     * Canvas that supplies the graphics, the drawing helpers, the sound player, persistence and
     * the screen stack.
     */
    private GameCanvas screen;

    /**
     * Only the cursor and scroll state are set here; values stays null until the first open, so
     * open must run before draw or handleKey.
     */
    public SettingsMenu(GameCanvas screen) {
        selectedIndex = 0;
        scrollOffset = 0;
        scrollDelay = 0;
        this.screen = screen;
    }

    /**
     * Loads a page into the buffer and puts the cursor on its first row.
     */
    final void open(byte page) {
        this.page = page;
        selectedIndex = 0;
        // The buffer's length comes from labels, so each case below must fill exactly as many
        // entries as its page has labels.
        values = new byte[itemCount = (byte) labels[this.page].length];

        switch (this.page) {
            case 0 -> {
                values[0] = mainSetting0;
                values[1] = mainSetting1;
                values[2] = mainSetting2;
                values[3] = mainSetting3;
                // From here on the buffer index is one less than the field number, because
                // mainSettingExtra has no row.
                values[4] = mainSetting5;
                values[5] = mainSetting6;
                values[6] = mainSetting7;
                values[7] = mainSetting8;
                values[8] = mainSetting9;
                values[9] = mainSetting10;
                values[10] = mainSetting11;
                values[11] = mainSetting12;
                values[12] = mainSetting13;
            }

            case 1 -> {
                values[0] = profileSetting0;
                values[1] = profileSetting1;
                values[2] = profileSetting2;
                values[3] = profileSetting3;
                values[4] = profileSetting4;
                // The shared settings take rows 5 to 7 on this page.
                values[5] = sharedSetting0;
                values[6] = sharedSetting1;
                values[7] = sharedSetting2;
                values[8] = profileSetting8;
                values[9] = profileSetting9;
            }

            case 2 -> {
                values[0] = chatSetting0;
                values[1] = chatSetting1;
                values[2] = chatSetting2;
                values[3] = chatSetting3;
                // On this page the shared settings take rows 4 to 6.
                values[4] = sharedSetting0;
                values[5] = sharedSetting1;
                values[6] = sharedSetting2;
            }

            case 3 -> {
                values[0] = soundSetting0;
                values[1] = soundSetting1;
                values[2] = soundSetting2;
                values[3] = soundSetting3;
                values[4] = soundSetting4;
                values[5] = soundSetting5;
            }

            case 4 -> {
                values[0] = toggleSetting0;
                values[1] = toggleSetting1;
            }
        }
        // Runs while selectedIndex is 0. On pages 1 and 2 a stored preset of 0 to 2 therefore
        // overwrites the rows below it with that preset's table row; for example, a preset of 1
        // shows rows 1 to 9 as 1,1,1,1,1,0,0,1,0 whatever the fields hold. Only preset 3 keeps the
        // stored rows, and it may be re-detected as a match.
        syncState();
        screen.screen.kind = 20;
    }

    /**
     * Key 1 moves up, 2 moves down, 3 steps the choice left, 4 steps it right, 5 and 6 save and
     * leave, and 7 leaves without saving. Any other key does nothing.
     */
    final void handleKey(int key) {
        switch (key) {
            case 1:
                scrollOffset = 0;
                scrollDelay = 20;
                // Moving up from row 0 wraps to the last row, for example row 12 on page 0.
                selectedIndex = selectedIndex > 0 ? (byte) (selectedIndex - 1) : (byte) (itemCount - 1);
                break;
            case 2:
                scrollOffset = 0;
                scrollDelay = 20;
                // Moving down from the last row wraps to row 0.
                selectedIndex = selectedIndex < itemCount - 1 ? (byte) (selectedIndex + 1) : (byte) 0;
                break;
            case 3:
                scrollOffset = 0;
                scrollDelay = 20;
                // Stepping left stops at 0. syncState then refills or re-detects; for example, on
                // page 1 stepping row 0 from 2 to 1 fills rows 1 to 9 from stateTable9[1].
                values[selectedIndex] = (byte) Math.max(0, values[selectedIndex] - 1);
                syncState();
                break;
            case 4:
                scrollOffset = 0;
                scrollDelay = 20;
                // the preset row cannot be stepped onto the custom entry from the last preset
                if ((page != 1 && page != 2) || selectedIndex != 0 || (values[selectedIndex] != 2 && values[selectedIndex] != 3)) {
                    // Stepping right stops at the row's last option index, so a two-option row
                    // never goes past 1.
                    values[selectedIndex] = (byte) Math.min(choices[page][selectedIndex].length - 1, values[selectedIndex] + 1);
                    syncState();
                }
                break;
            // Both keys store the buffer into the page's fields, then persist and leave.
            case 5:
            case 6:
                switch (page) {
                    case 0 -> {
                        mainSetting0 = values[0];
                        mainSetting1 = values[1];
                        mainSetting2 = values[2];
                        mainSetting3 = values[3];
                        mainSetting5 = values[4];
                        mainSetting6 = values[5];
                        mainSetting7 = values[6];
                        mainSetting8 = values[7];
                        mainSetting9 = values[8];
                        mainSetting10 = values[9];
                        mainSetting11 = values[10];
                        mainSetting12 = values[11];
                        mainSetting13 = values[12];
                        // After page 0 is saved, if mainSetting3 is 1 while the player is playing,
                        // the track, position and playing flag are cleared and the player is
                        // stopped.
                        if (mainSetting3 == 1 && screen.soundPlayer.playing) {
                            screen.soundPlayer.track = -1;
                            screen.soundPlayer.position = 0L;
                            screen.soundPlayer.playing = false;
                            screen.soundPlayer.stop();
                        }
                    }
                    case 1 -> {
                        profileSetting0 = values[0];
                        profileSetting1 = values[1];
                        profileSetting2 = values[2];
                        profileSetting3 = values[3];
                        profileSetting4 = values[4];
                        // The three shared settings are written by both page 1 and page 2, so the
                        // page saved last wins, and the other page's preset is re-derived from them.
                        sharedSetting0 = values[5];
                        sharedSetting1 = values[6];
                        sharedSetting2 = values[7];
                        // Recomputed from the stored chatSetting1 to chatSetting3 and the new
                        // shared values; it becomes 3 if no row of stateTable6 matches.
                        chatSetting0 = findChatState();
                        profileSetting8 = values[8];
                        profileSetting9 = values[9];
                    }
                    case 2 -> {
                        chatSetting0 = values[0];
                        chatSetting1 = values[1];
                        chatSetting2 = values[2];
                        chatSetting3 = values[3];
                        // Overwrites the shared settings saved from page 1 and re-derives page 1's
                        // preset from them.
                        sharedSetting0 = values[4];
                        sharedSetting1 = values[5];
                        sharedSetting2 = values[6];
                        // Recomputed from the stored profile fields and the new shared values; it
                        // becomes 3 if no row of stateTable9 matches.
                        profileSetting0 = findProfileState();
                    }
                    case 3 -> {
                        soundSetting0 = values[0];
                        soundSetting1 = values[1];
                        soundSetting2 = values[2];
                        soundSetting3 = values[3];
                        soundSetting4 = values[4];
                        soundSetting5 = values[5];
                    }
                    case 4 -> {
                        toggleSetting0 = values[0];
                        toggleSetting1 = values[1];
                        // Music follows the new toggles at once instead of waiting for a restart.
                        if (toggleSetting0 == 0) {
                            GameCanvas.stopMusic();
                        } else {
                            screen.playMusic();
                        }
                        if(toggleSetting1 == 0) {
                            GameCanvas.stopBattleMusic();
                        } else {
                            screen.playBattleMusic();
                        }
                    }
                }
                // Runs after every field is updated, so the values persisted and refreshed are the
                // new ones.
                screen.saveSettings();
                GameScreen3.refreshSettings();
                screen.screen.goBack();
                break;
            // Leaves without copying the buffer, so the page's edits are dropped; the next open
            // rebuilds the buffer from the fields.
            case 7:
                screen.screen.goBack();
        }
    }

    // Returns the preset matching the current values, or 3 (custom) if none matches.
    public static byte findProfileState() {
        byte profileState;
        // Rows are checked in table order and the first full match wins. profileSetting0 itself is
        // not compared. For example, profileSetting1 and profileSetting2 set to 1 with every other
        // compared field 0 matches row 0.
        for (profileState = 0; profileState < stateTable9.length; profileState++) {
            if (stateTable9[profileState][0] == profileSetting1 && stateTable9[profileState][1] == profileSetting2 && stateTable9[profileState][2] == profileSetting3 && stateTable9[profileState][3] == profileSetting4 && stateTable9[profileState][4] == sharedSetting0 && stateTable9[profileState][5] == sharedSetting1 && stateTable9[profileState][6] == sharedSetting2 && stateTable9[profileState][7] == profileSetting8 && stateTable9[profileState][8] == profileSetting9) {
                return profileState;
            }
        }
        profileState = 3;
        return profileState;
    }

    // Returns the preset matching the current values, or 3 (custom) if none matches.
    public static byte findChatState() {
        byte chatState;
        // Compares six fields in column order, leaving chatSetting0 out. For example, chatSetting1
        // to chatSetting3 as 0,1,1 with the shared settings all 0 matches row 1.
        for (chatState = 0; chatState < stateTable6.length; chatState++) {
            if (stateTable6[chatState][0] == chatSetting1 && stateTable6[chatState][1] == chatSetting2 && stateTable6[chatState][2] == chatSetting3 && stateTable6[chatState][3] == sharedSetting0 && stateTable6[chatState][4] == sharedSetting1 && stateTable6[chatState][5] == sharedSetting2) {
                return chatState;
            }
        }
        chatState = 3;
        return chatState;
    }

    /**
     * Restores defaults. Page 0 becomes all zeros except mainSetting2 and mainSetting3, which
     * become 1; both toggles become 0, and pages 1 and 2 get preset 0. The sound fields are left
     * as they are.
     */
    public static void resetSettings() {
        mainSetting0 = 0;
        mainSetting1 = 0;
        mainSetting2 = 1;
        mainSetting3 = 1;
        mainSettingExtra = 0;
        mainSetting5 = 0;
        mainSetting6 = 0;
        mainSetting7 = 0;
        mainSetting8 = 0;
        mainSetting9 = 0;
        mainSetting10 = 0;
        mainSetting11 = 0;
        mainSetting12 = 0;
        mainSetting13 = 0;
        toggleSetting0 = 0;
        toggleSetting1 = 0;
        applyProfileState((byte) 0);

        // Runs after applyProfileState, so page 2's preset values for the shared settings are the
        // ones kept. Both row 0s hold zeros for those columns, so both presets still match.
        chatSetting0 = 0;
        chatSetting1 = stateTable6[0][0];
        chatSetting2 = stateTable6[0][1];
        chatSetting3 = stateTable6[0][2];
        sharedSetting0 = stateTable6[0][3];
        sharedSetting1 = stateTable6[0][4];
        sharedSetting2 = stateTable6[0][5];
    }

    /**
     * Loads preset row state into page 1's fields and the shared settings. state must be 0 to 2,
     * because stateTable9 has three rows and 3 would throw ArrayIndexOutOfBoundsException.
     */
    public static void applyProfileState(byte state) {
        profileSetting0 = state;
        profileSetting1 = stateTable9[state][0];
        profileSetting2 = stateTable9[state][1];
        profileSetting3 = stateTable9[state][2];
        profileSetting4 = stateTable9[state][3];
        sharedSetting0 = stateTable9[state][4];
        sharedSetting1 = stateTable9[state][5];
        sharedSetting2 = stateTable9[state][6];
        profileSetting8 = stateTable9[state][7];
        profileSetting9 = stateTable9[state][8];
    }

    // On preset pages, choosing a preset fills the rows below it; editing a row re-detects the preset.
    private void syncState() {
        // Only pages 1 and 2 have a preset row. Page 0 returns here, and pages 3 and 4 match
        // neither branch below.
        if (page == 0) {
            return;
        }
        if (page == 1) {
            // The preset's row is copied only when the cursor is on the preset row and the choice
            // is not 3. Editing any lower row, or leaving the preset row at 3, instead re-detects
            // the preset from rows 1 to 9.
            if (selectedIndex == 0 && values[0] != 3) {
                byte presetIndex = values[0];
                values[1] = stateTable9[presetIndex][0];
                values[2] = stateTable9[presetIndex][1];
                values[3] = stateTable9[presetIndex][2];
                values[4] = stateTable9[presetIndex][3];
                values[5] = stateTable9[presetIndex][4];
                values[6] = stateTable9[presetIndex][5];
                values[7] = stateTable9[presetIndex][6];
                values[8] = stateTable9[presetIndex][7];
                values[9] = stateTable9[presetIndex][8];
            } else {
                // Stays 3 when no row matches; the break keeps the first match in table order.
                byte matchedPreset = 3;
                for (byte i = 0; i < stateTable9.length; i++) {
                    if (stateTable9[i][0] == values[1] && stateTable9[i][1] == values[2] && stateTable9[i][2] == values[3] && stateTable9[i][3] == values[4] && stateTable9[i][4] == values[5] && stateTable9[i][5] == values[6] && stateTable9[i][6] == values[7] && stateTable9[i][7] == values[8] && stateTable9[i][8] == values[9]) {
                        matchedPreset = i;
                        break;
                    }
                }
                values[0] = matchedPreset;
            }
        } else if (page == 2) {
            // Works the same as page 1, but with stateTable6 and rows 1 to 6.
            if (selectedIndex == 0 && values[0] != 3) {
                byte presetIndex = values[0];
                values[1] = stateTable6[presetIndex][0];
                values[2] = stateTable6[presetIndex][1];
                values[3] = stateTable6[presetIndex][2];
                values[4] = stateTable6[presetIndex][3];
                values[5] = stateTable6[presetIndex][4];
                values[6] = stateTable6[presetIndex][5];
            } else {
                byte matchedPreset = 3;
                for (byte k = 0; k < stateTable6.length; k++) {
                    if (stateTable6[k][0] == values[1] && stateTable6[k][1] == values[2] && stateTable6[k][2] == values[3] && stateTable6[k][3] == values[4] && stateTable6[k][4] == values[5] && stateTable6[k][5] == values[6]) {
                        matchedPreset = k;
                        break;
                    }
                }
                values[0] = matchedPreset;
            }
        }
    }

    /**
     * Draws one frame of the open page: the panel, the highlight bar, the rows and the hint.
     */
    final void draw() {
        int rows = labels[page].length;

        // The unary minus applies first, then integer division, then the times-90. The list
        // scrolls in 90-pixel steps, one step per 3 + rowsVisible rows. For example, if that sum
        // is 6, selectedIndex 5 gives 0 and selectedIndex 7 gives -1 * 90 = -90.
        screen.menuY = -selectedIndex / (3 + GameCanvas.rowsVisible) * 90;
        screen.drawPanel((byte) 15, 0, screen.menuY, GameCanvas.screenWidth, rows * cellHeight + 4, true);
        screen.graphics.setColor(GameCanvas.colors[2][1]);
        // The bar starts one line height into the row and is cellHeight / 2 tall, so it covers the
        // lower half of the selected row, where the options are.
        screen.graphics.fillRect(3, screen.menuY + selectedIndex * cellHeight + GameCanvas.lineHeight, GameCanvas.screenWidth - 6, cellHeight / 2);
        drawMenu(itemCount, labels[page], choices[page], values, screen.menuY, selectedIndex);
        // The hint follows both the selected row and its current choice.
        drawHint(hints[page][selectedIndex][values[selectedIndex]]);
    }

    /**
     * Draws count rows starting at y. Each row shows its label and one box per option, the box at
     * sel[row] is filled, and the label of row selected is drawn in the highlight color.
     */
    public final void drawMenu(byte count, String[] names, String[][] options, byte[] sel, int y, byte selected) {
        int columnWidth = GameCanvas.screenWidth / 4 - 1;
        for (int row = 0; row < count; row++) {
            if (selected == row) {
                screen.graphics.setColor(GameCanvas.colors[0][1]);
            } else {
                screen.graphics.setColor(GameCanvas.colors[2][0]);
            }
            screen.graphics.drawString(names[row], 3, y + row * cellHeight, 0);
            int optionCount = options[row].length;
            // Two-option rows use fixed 60-pixel columns, three-option rows a third of the width
            // less 2, and the others a quarter of the width less 1.
            switch (optionCount) {
                // For example, a screen width of 240 gives 78-pixel columns for three options and
                // 59-pixel columns for four or more.
                case 2:
                    columnWidth = 60;
                    break;
                case 3:
                    columnWidth = GameCanvas.screenWidth / 3 - 2;
                    break;
                default:
                    columnWidth = GameCanvas.screenWidth / 4 - 1;
            }
            for (int col = 0; col < optionCount; col++) {
                String option = options[row][col];
                // Only the column equal to the row's stored choice gets a filled box.
                int isSelected = (col == sel[row]) ? 1 : 0;
                // Options go on the lower half of the row, below the label.
                int rowY = y + row * cellHeight + cellHeight / 2;
                int colX = 3 + col * columnWidth;
                screen.graphics.setColor(GameCanvas.colors[2][0]);
                // The 4-by-4 fill starts 2 pixels inside the 6-by-6 outline, and the option text
                // starts 14 pixels into the column, past the box.
                screen.graphics.drawRect(colX + 4, rowY + 4, 6, 6);
                if (isSelected != 0) {
                    screen.graphics.setColor(GameCanvas.colors[0][1]);
                    screen.graphics.fillRect(colX + 6, rowY + 6, 4, 4);
                }
                screen.graphics.drawString(option, colX + 14, rowY, 0);
            }
        }
        // Redrawn every frame along with the rows.
        screen.drawSoftKeys("Tr\u1edf v\u1ec1", "L\u01b0u");
    }

    /**
     * Draws the hint bar one frame at a time; a blank or whitespace-only hint draws nothing.
     */
    public final void drawHint(String hint) {
        if (hint.trim().length() == 0) {
            return;
        }
        // The bar sits one line height tall, two line heights plus 4 pixels above the bottom.
        int hintY = GameCanvas.screenHeight - 2 * GameCanvas.lineHeight - 4;

        // hints wider than the screen scroll left after a short delay
        if (GameCanvas.font.stringWidth(hint) > GameCanvas.screenWidth) {
            // The scroll restarts once the text has moved past half its width. For example, a
            // 300-pixel hint moves 3 pixels per frame after the delay and passes -150 after 51
            // moves (-153); the next frame resets it to 0 with a new delay of 20.
            if (scrollOffset < -GameCanvas.font.stringWidth(hint) / 2) {
                scrollOffset = 0;
                scrollDelay = 20;
            } else if (scrollDelay <= 0) {
                scrollOffset = scrollOffset - 3;
            }
            // Counts down once per frame while the hint is too wide and never goes below 0. On the
            // frame that resets the scroll, it drops straight from 20 to 19.
            scrollDelay = (byte) Math.max(0, scrollDelay - 1);
        }
        // The box is cleared each frame before the text, so the old position of the scrolled text
        // does not remain.
        screen.fillBox(screen.bgColor, 0, hintY, GameCanvas.screenWidth, GameCanvas.lineHeight);
        screen.graphics.setColor(0);
        screen.graphics.drawRect(0, hintY, GameCanvas.screenWidth, GameCanvas.lineHeight);
        screen.graphics.setColor(GameCanvas.colors[0][1]);
        screen.graphics.drawString(hint, scrollOffset, hintY + 1, 20);
    }

    /**
     * Maps 0 to 3, both 1 and 3 to 2, 2 to 4, and any other value to 0.
     */
    public static byte mapCode(byte type) {
        int code = 0;
        switch (type) {
            case 0:
                code = 3;
                break;
            case 1:
            case 3:
                code = 2;
                break;
            case 2:
                code = 4;
                break;
        }
        return (byte) code;
    }

    static {
        // cellHeight uses GameCanvas.lineHeight as it stands when this class is initialized; later
        // changes to the line height do not resize the rows.
        itemCount = 0;
        values = null;
        cellHeight = (byte) (2 * GameCanvas.lineHeight);
        labels = new String[][]{{"T\u00ean nh\u00e2n v\u00e2\u0323t", "Ki\u00ea\u0309u PK",
                "T\u00ean c\u00f4ng h\u00f4\u0323i", "T\u01b0\u0323 \u0111\u00f4\u0323ng \u0111i",
                "Nh\u00e2\u0323n y\u00eau c\u00e2\u0300u", "Xem qua\u0301i v\u00e2\u0323t", "T\u00ean NPC",
                "Ba\u0309n \u0111\u00f4\u0300 mini ", "C\u00f4\u0309n \u0111\u00f4\u0323ng",
                "Chi\u00ea\u0301n \u0111\u00e2\u0301u", "Ma\u0300u giao di\u00ea\u0323n",
                "Xem t\u00f4\u0301c \u0111\u00f4\u0323", "Th\u01a1\u0300i ti\u00ea\u0301t"},
                {"Ti\u00ea\u0301n c\u01b0\u0309", "Trang bi\u0323", "Ma\u0300u nh\u00e2n v\u1eadt", "Vo\u0303 c\u00f4ng",
                "BUFF", "S\u00f4\u0301 ng\u01b0\u01a1\u0300i ch\u01a1i", "\u1ea2nh NPC",
                "\u1ea2nh qua\u0301i v\u00e2\u0323t", "Thu\u0301 c\u01b0\u01a1\u0303i",
                "Hi\u00ea\u0323u \u01b0\u0301ng \u0111\u00f4\u0323ng"},
                {"Ti\u00ea\u0301n c\u01b0\u0309", "C\u00f4ng tr\u00ecnh", "T\u1ed1c \u0111\u1ed9 nh\u00e2\u0323n tin",
                "Nh\u00e2\u0323n tin chat", "S\u00f4\u0301 ng\u01b0\u01a1\u0300i ch\u01a1i", "\u1ea2nh NPC",
                "\u1ea2nh qua\u0301i v\u00e2\u0323t"},
                {"K\u00eanh th\u00ea\u0301 gi\u01a1\u0301i", "K\u00eanh ri\u00eang", "K\u00eanh \u0111\u00f4\u0323i",
                "K\u00eanh bang", "K\u00eanh pha\u0301i", "K\u00eanh h\u00ea\u0323 th\u00f4\u0301ng"},
                {"Thi\u00ea\u0301t l\u00e2\u0323p \u00e2m thanh", "\u00c2m thanh"}};
        // The preset rows of pages 1 and 2 have four options, and index 3 is the custom entry that
        // handleKey will not step onto.
        choices = new String[][][]{{{"OK", "T\u00f4i", "B\u1ea1n", "T\u0103\u0301t"},
                {"Hi\u00ea\u0323n", "C\u1ea5m"}, {"OK", "T\u00f4i", "B\u1ea1n", "T\u0103\u0301t"},
                {"M\u01a1\u0309", "T\u0103\u0301t"}, {"Hi\u00ea\u0323n ra", "List"}, {"G\u00e2\u0300n", "Lu\u00f4n"},
                {"Hi\u00ea\u0323n", "T\u0103\u0301t"}, {"Hi\u00ea\u0323n", "T\u0103\u0301t"},
                {"V\u1eeba", "Ch\u00e2\u0323m", "Nhanh"}, {"T\u0103\u0301t", "Hi\u00ea\u0323n"},
                {"Lam bt", "Lu\u0323c tn", "\u0110o\u0309 tq"}, {"M\u01a1\u0309", "T\u0103\u0301t"},
                {"Hi\u00ea\u0323n", "T\u0103\u0301t"}},
                {{"Cao", "V\u1eeba", "Th\u00e2\u0301p", "Ch\u1ecdn"}, {"OK", "Cu\u0309a t\u00f4i", "T\u0103\u0301t"},
                {"OK", "Cu\u0309a t\u00f4i", "Gia\u0309n hoa\u0301"}, {"OK", "Gia\u0309n hoa\u0301", "T\u0103\u0301t"},
                {"OK", "Gia\u0309n hoa\u0301", "T\u0103\u0301t"}, {"OK", "Gia\u0309n hoa\u0301", "T\u0103\u0301t"},
                {"OK", "Gia\u0309n hoa\u0301"}, {"OK", "Gia\u0309n hoa\u0301"},
                {"OK", "Cu\u0309a t\u00f4i", "T\u0103\u0301t"}, {"Hi\u00ea\u0323n", "C\u1ea5m"}},
                {{"Cao", "V\u1eeba", "Th\u00e2\u0301p", "Ch\u1ecdn"}, {"OK", "T\u0103\u0301t"},
                {"t\u0111 cao", "t\u0111 th\u1ea5p"}, {"Nh\u00e2\u0323n", "B\u1ecf chat", "T\u0103\u0301t"},
                {"OK", "Gia\u0309n hoa\u0301", "T\u0103\u0301t"}, {"OK", "Gia\u0309n hoa\u0301"},
                {"OK", "Gia\u0309n hoa\u0301"}},
                {{"M\u01a1\u0309", "\u0110o\u0301ng"}, {"M\u01a1\u0309", "\u0110o\u0301ng"},
                {"M\u01a1\u0309", "\u0110o\u0301ng"}, {"M\u01a1\u0309", "\u0110o\u0301ng"},
                {"M\u01a1\u0309", "\u0110o\u0301ng"}, {"M\u01a1\u0309", "\u0110o\u0301ng"}},
                {{"\u0110o\u0301ng", "Nho\u0309", "V\u1eeba", "To"}, {"\u0110o\u0301ng", "Nho\u0309", "V\u1eeba", "To"}}};
        hints = new String[][][]{{{"Hi\u00ea\u0323n t\u00ean va\u0300 c\u00e2\u0301p[ng\u01b0\u01a1\u0300i ch\u01a1i l\u00e2n c\u1eadn].",
                "Chi\u0309 hi\u00ea\u0323n t\u00ean[mi\u0300nh].",
                "Chi\u0309 hi\u00ea\u0323n t\u00ean va\u0300 c\u00e2\u0301p[ca\u0323nh mi\u0300nh].",
                "[\u1ea8n]c\u00e2\u0301p va\u0300 t\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i."},
                {"[Hi\u00ea\u0323n][ki\u00ea\u0309u PK][tr\u01b0\u01a1\u0301c t\u00ean]ng\u01b0\u01a1\u0300i ch\u01a1i.",
                "[\u1ea8n][ki\u00ea\u0309u PK][tr\u01b0\u01a1\u0301c t\u00ean]ng\u01b0\u01a1\u0300i ch\u01a1i kha\u0301c."},
                {"T\u00ean bang[t\u00e2\u0301t ca\u0309]ng\u01b0\u01a1\u0300i ch\u01a1i.",
                "Chi\u0309 hi\u00ea\u0323n t\u00ean bang[t\u00f4i].",
                "Chi\u0309 hi\u00ea\u0323n t\u00ean bang[ng\u01b0\u01a1\u0300i ch\u01a1i].",
                "[\u1ea8n]t\u00ean bang ng\u01b0\u01a1\u0300i ch\u01a1i kh\u00e1c."},
                {"[Click \u0111u\u0301p]phi\u0301m \u0111i,[t\u01b0\u0323 \u0111\u00f4\u0323ng \u0111i].([Phi\u0301m \u0111i]ch\u1ecdn h\u01b0\u01a1\u0301ng \u0111i)",
                "[Click \u0111u\u0301p]phi\u0301m \u0111i,[kh\u00f4ng]t\u01b0\u0323 \u0111\u00f4\u0323ng \u0111i."},
                {"Nh\u00e2\u0323n y\u00eau c\u00e2\u0300u(T\u00f4\u0309 \u0111\u00f4\u0323i/giao di\u0323ch..),[l\u00e2\u0323p t\u01b0\u0301c]hi\u00ea\u0323n xa\u0301c nh\u00e2\u0323n.",
                " Nh\u00e2\u0323n y\u00eau c\u00e2\u0300u(T\u00f4\u0309 \u0111\u00f4\u0323i/giao di\u0323ch..),t\u01b0\u0300[ba\u0309ng y\u00eau c\u00e2\u0300u][xem]va\u0300[thao ta\u0301c]y\u00eau c\u00e2\u0300u."},
                {"Sau khi[\u0111\u00ea\u0301n g\u00e2\u0300n]qua\u0301i v\u00e2\u0323t,m\u01a1\u0301i hi\u00ea\u0323n: t\u00ean,c\u00e2\u0301p,HP.",
                "[Lu\u00f4n]hi\u00ea\u0323n t\u00ean,c\u00e2\u0301p,HP qua\u0301i v\u00e2\u0323t."},
                {"[Hi\u00ea\u0323n]h\u1ebft t\u00ean NPC.", "[\u1ea8n]h\u1ebft t\u00ean NPC."},
                {"[M\u01a1\u0309][ba\u0309n \u0111\u00f4\u0300 mini].",
                "[\u0110\u00f3ng][ba\u0309n \u0111\u00f4\u0300 mini]."},
                {"T\u00f4\u0301c \u0111\u00f4\u0323 ch\u1ea1y th\u00f4ng ba\u0301o,chat[V\u1eeba].",
                "T\u00f4\u0301c \u0111\u00f4\u0323 ch\u1ea1y th\u00f4ng ba\u0301o,chat[Ch\u00e2\u0323m].",
                "T\u00f4\u0301c \u0111\u00f4\u0323 ch\u1ea1y th\u00f4ng ba\u0301o,chat[Nhanh]."},
                {"[T\u0103\u0301t]hi\u1ec7n giu\u0301p \u0111\u01a1\u0303.",
                "Khi[b\u1ecb t\u00e2\u0301n c\u00f4ng],gi\u01b0\u0303a[\u0111i\u0323ch ta]c\u00f3 1[d\u00e2y]tr\u0103\u0301ng,\u0111\u1ec3[bi\u1ebft]\u0111i\u0323ch t\u00e2\u0301n c\u00f4ng mi\u0300nh."},
                {"\u0110\u00f4\u0309i[ma\u0300u]cu\u0309a[giao di\u00ea\u0323n]tha\u0300nh ma\u0300u lam.",
                " \u0110\u00f4\u0309i[ma\u0300u]cu\u0309a[giao di\u00ea\u0323n]tha\u0300nh ma\u0300u xa\u0301m.",
                " \u0110\u00f4\u0309i[ma\u0300u]cu\u0309a[giao di\u00ea\u0323n]tha\u0300nh ma\u0300u ti\u0301m."},
                {"Khi[t\u00f4\u0301c \u0111\u00f4\u0323]ch\u01a1i qua\u0301[th\u00e2\u0301p],s\u1ebd nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c y\u00eau c\u1ea7u[thi\u1ebft l\u1eadp]hi\u0300nh a\u0309nh.",
                "[\u1ea8n]y\u00eau c\u1ea7u thi\u00ea\u0301p l\u00e2\u0323p hi\u0300nh a\u0309nh."},
                {"[Hi\u00ea\u0323n]th\u01a1\u0300i ti\u00ea\u0301t.", "[\u1ea8n]th\u01a1\u0300i ti\u00ea\u0301t."}},
                {{"Thi\u00ea\u0301t l\u00e2\u0323p ch\u1ea5t l\u01b0\u1ee3ng[cao],co\u0301 hi\u0300nh a\u0309nh game[\u0111e\u0323p].([Ti\u0301nh n\u0103ng mobile][y\u00eau c\u00e2\u0300u cao])",
                " Thi\u00ea\u0301t l\u00e2\u0323p ch\u1ea5t l\u01b0\u1ee3ng[v\u1eeba],[gia\u0309m]hi\u00ea\u0323u \u1ee9ng trang bi\u0323,ki\u0303 n\u0103ng ..[t\u0103ng t\u00f4\u0301c \u0111\u00f4\u0323 game].",
                " Thi\u00ea\u0301t l\u00e2\u0323p t\u00e2\u0301t ca\u0309 hi\u00ea\u0323u qua\u0309 tha\u0300nh m\u01b0\u0301c[th\u00e2\u0301p nh\u00e2\u0301t],[t\u0103\u0301t tuy\u00ea\u0323t \u0111a\u0323i \u0111a s\u00f4\u0301]hi\u00ea\u0323u qua\u0309,[t\u0103ng t\u00f4\u0301c \u0111\u00f4\u0323 game]c\u01b0\u0323c cao.",
                "T\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p"},
                {"[Hi\u00ea\u0323n toa\u0300n b\u00f4\u0323][Hi\u00ea\u0323u qua\u0309 thay \u0111\u00f4\u0309i trang phu\u0323c]cu\u0309a[Trang bi\u0323]va\u0300[th\u01a1\u0300i trang]cu\u0309a t\u00e2\u0301t ca\u0309 ng\u01b0\u01a1\u0300i ch\u01a1i.",
                "[Hi\u00ea\u0323n][Thay \u0111\u00f4\u0309i][Trang bi\u0323]va\u0300[Th\u01a1\u0300i trang].([T\u0103ng][v\u1eeba][t\u00f4\u0301c \u0111\u00f4\u0323]game)",
                "[\u1ea8n][Thay \u0111\u00f4\u0309i][Trang bi\u0323]va\u0300[Th\u01a1\u0300i trang].(T\u0103ng[Cao][t\u00f4\u0301c \u0111\u00f4\u0323]game)"},
                {"[Hi\u00ea\u0323n][ma\u0300u][trang bi\u0323]cu\u0309a t\u00e2\u0301t ca\u0309 ng\u01b0\u01a1\u0300i ch\u01a1i.",
                "[Hi\u00ea\u0323n] toa\u0300n b\u00f4\u0323[ma\u0300u][trang bi\u0323 ba\u0309n th\u00e2n].([T\u0103ng][v\u1eeba][]game)",
                "[Gia\u0309n h\u00f3a][ma\u0300u][trang bi\u0323]cu\u0309a ng\u01b0\u01a1\u0300i ch\u01a1i.([T\u00f4\u0301c \u0111\u00f4\u0323][game]cao)"},
                {"[Hi\u00ea\u0323n]hi\u00eau \u1ee9ng[ki\u0303 n\u0103ng]cu\u0309a ng\u01b0\u01a1\u0300i ch\u01a1i.",
                "[Hi\u00ea\u0323n]hi\u00ea\u0323u \u1ee9ng[ki\u0303 n\u0103ng][ba\u0309n th\u00e2n].([T\u1ed1c \u0111\u1ed9] [game][v\u1eeba])",
                "[\u1ea8n]hi\u00ea\u0323u \u1ee9ng[ki\u0303 n\u0103ng]ng\u01b0\u01a1\u0300i ch\u01a1i.([T\u00f4\u0301c \u0111\u00f4\u0323][game]cao)"},
                {"[Hi\u00ea\u0323n][ch\u1ec9 s\u1ed1][t\u00e2\u0301n c\u00f4ng]cu\u0309a ng\u01b0\u01a1\u0300i ch\u01a1i.",
                "[Hi\u00ea\u0323n][ch\u1ec9 s\u1ed1][t\u00e2\u0301n c\u00f4ng]cu\u0309a[ba\u0309n th\u00e2n].([T\u0103ng][v\u1eeba][t\u00f4\u0301c \u0111\u00f4\u0323]game)",
                "[\u1ea8n][ch\u1ec9 s\u1ed1][t\u00e2\u0301n c\u00f4ng]cu\u0309a ng\u01b0\u01a1\u0300i ch\u01a1i.([T\u00f4\u0301c \u0111\u00f4\u0323][game]cao)"},
                {"[Hi\u00ea\u0323n]ng\u01b0\u01a1\u0300i ch\u01a1i 4 phi\u0301a.",
                "[Hi\u00ea\u0323n]ng\u00e2\u0303u nhi\u00ean 4 phi\u0301a[5].([Hi\u00ea\u0323n][\u0110\u00f4\u0300ng \u0111\u00f4\u0323i]va\u0300[Ba\u0323n be\u0300]).([T\u1ed1c \u0111\u1ed9][game][v\u1eeba] va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])",
                "[\u1ea8n]ng\u01b0\u01a1\u0300i ch\u01a1i 4 phi\u0301a. ([t\u00f4\u0301c \u0111\u00f4\u0323][game ][cao]va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])"},
                {"[Hi\u00ea\u0323n]t\u00ean va\u0300 t\u00e2\u0301t ca\u0309 NPC.",
                "[\u1ea8n]NPC,[Hi\u00ea\u0323n][t\u00ean].(Khi \u0111\u00f4\u0309i ba\u0309n \u0111\u00f4\u0300([T\u00f4\u0301c \u0111\u00f4\u0323][game][th\u1ea5p] va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])"},
                {"Hi\u00ea\u0323n t\u00e2\u0301t ca\u0309 qua\u0301i v\u00e2\u0323t[bi\u0300nh th\u01b0\u01a1\u0300ng].",
                "[Gia\u0309n hoa\u0301]qua\u0301i v\u00e2\u0323t.(Khi \u0111\u00f4\u0309i ba\u0309n \u0111\u00f4\u0300([T\u00f4\u0301c \u0111\u00f4\u0323][game ][v\u1eeba]va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])"},
                {"[Hi\u00ea\u0323n]thu\u0301 c\u01b0\u01a1\u0303i.",
                "[Hi\u00ea\u0323n]thu\u0301 c\u01b0\u01a1\u0303i[ba\u0309n th\u00e2n].([t\u00f4\u0301c \u0111\u00f4\u0323][game][th\u1ea5p]",
                "[\u1ea8n]thu\u0301 c\u01b0\u01a1\u0303i.([T\u00f4\u0301c \u0111\u00f4\u0323][game][v\u1eeba]"},
                {"[Hi\u00ea\u0323n][hi\u00ea\u0323u \u1ee9ng]tr\u00ean ba\u0309n \u0111\u00f4\u0300.",
                "[\u1ea8n][hi\u00ea\u0323u \u1ee9ng]tr\u00ean ba\u0309n \u0111\u00f4\u0300. ([T\u00f4\u0301c \u0111\u00f4\u0323][game][th\u1ea5p] va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])"}},
                {{"Thi\u00ea\u0301t l\u00e2\u0323p hi\u00ea\u0323u \u1ee9ng[cao],game[\u0111\u1eb9p nh\u00e2\u0301t].([So v\u01a1\u0301i]thi\u00ea\u0301t l\u00e2\u0323p trung th\u00e2\u0301p[l\u01b0u l\u01b0\u1ee3ng cao])",
                " Thi\u00ea\u0301t l\u00e2\u0323p hi\u1ec7u \u1ee9ng[v\u1eeba],[b\u1ecf]nh\u01b0\u0303ng ph\u00e2\u0300n[kh\u00f4ng c\u00e2\u0300n thi\u00ea\u0301t].[L\u01b0u l\u01b0\u01a1\u0323ng v\u1eeba].",
                " Thi\u00ea\u0301t l\u00e2\u0323p hi\u1ec7u \u1ee9ng[th\u00e2\u0301p],[b\u1ecf h\u1ebft]th\u00f4ng tin,[gia\u0309m l\u01b0u l\u01b0\u01a1\u0323ng ti\u00eau hao]nhi\u1ec1u nh\u00e2\u0301t.",
                "T\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p"},
                {"[Hi\u00ea\u0323n]c\u00f4ng tr\u00ecnh,c\u00e2y c\u00f4\u0301i,phong ca\u0309nh..",
                "[\u1ea8n]c\u00f4ng tr\u00ecnh,c\u00e2y c\u00f4\u0301i,..([\u0110\u00f4\u0309i ba\u0309n \u0111\u00f4\u0300].(Gia\u0309m[l\u01a1\u0301n][l\u01b0u t\u01b0\u01a1\u0323ng th\u00f4ng tin],v\u00e0[gia\u0309m]t\u00f4\u0301c \u0111\u00f4\u0323 game)"},
                {"[Hi\u1ec7n]th\u00f4ng tin[ng\u01b0\u01a1\u0300i ch\u01a1i][qua\u0301i v\u00e2\u0323t]\u0111\u1ea7y \u0111\u1ee7.([So v\u01a1\u0301i]thi\u00ea\u0301t l\u00e2\u0323p th\u00e2\u0301p[])",
                "[Hi\u1ec7n]1 ph\u1ea7n th\u00f4ng tin[ng\u01b0\u01a1\u0300i ch\u01a1i][qua\u0301i v\u00e2\u0323t].([l\u01b0u l\u01b0\u01a1\u0323ng][th\u00f4ng tin][\u00edt])"},
                {"Nh\u00e2\u0323n[h\u1ebft]tin chat.",
                "Nh\u00e2\u0323n[tin]chat[tr\u01b0\u0300 chat chung].([l\u01b0u l\u01b0\u01a1\u0323ng][th\u00f4ng tin][\u00edt])",
                "[Nh\u00e2\u0323n][th\u00f4ng tin quan tro\u0323ng]nh\u01b0 c\u00f4ng ca\u0301o.([l\u01b0u l\u01b0\u01a1\u0323ng][th\u00f4ng tin][\u00edt)"},
                {"[Hi\u00ea\u0323n]ng\u01b0\u01a1\u0300i ch\u01a1i 4 phi\u0301a.",
                "[Hi\u00ea\u0323n]ng\u00e2\u0303u nhi\u00ean 4 phi\u0301a[5].([Hi\u00ea\u0323n][\u0110\u00f4\u0300ng \u0111\u00f4\u0323i]va\u0300[Ba\u0323n be\u0300]).([T\u1ed1c \u0111\u1ed9][game][v\u1eeba] va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])",
                "[\u1ea8n]ng\u01b0\u01a1\u0300i ch\u01a1i 4 phi\u0301a. ([t\u00f4\u0301c \u0111\u00f4\u0323][game ][cao]va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])"},
                {"[Hi\u00ea\u0323n]t\u00ean va\u0300 t\u00e2\u0301t ca\u0309 NPC.",
                "[\u1ea8n]NPC,[Hi\u00ea\u0323n][t\u00ean].(Khi \u0111\u00f4\u0309i ba\u0309n \u0111\u00f4\u0300([T\u00f4\u0301c \u0111\u00f4\u0323][game][th\u1ea5p] va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])"},
                {"Hi\u00ea\u0323n t\u00e2\u0301t ca\u0309 qua\u0301i v\u00e2\u0323t[bi\u0300nh th\u01b0\u01a1\u0300ng].",
                "[Gia\u0309n hoa\u0301]qua\u0301i v\u00e2\u0323t.(Khi \u0111\u00f4\u0309i ba\u0309n \u0111\u00f4\u0300([T\u00f4\u0301c \u0111\u00f4\u0323][game ][v\u1eeba]va\u0300 gia\u0309m[l\u01b0\u01a1\u0323ng th\u00f4ng tin])"}},
                {{"[M\u01a1\u0309]tin th\u00ea\u0301 gi\u01a1\u0301i tr\u00ean ma\u0300n hi\u0300nh.",
                "[\u0110o\u0301ng]tin th\u00ea\u0301 gi\u01a1\u0301i tr\u00ean ma\u0300n hi\u0300nh."},
                {"[M\u01a1\u0309]tin m\u00e2\u0323t tr\u00ean ma\u0300n hi\u0300nh.",
                "[\u0110o\u0301ng]tin m\u00e2\u0323t tr\u00ean ma\u0300n hi\u0300nh."},
                {"[M\u01a1\u0309]tin t\u1ed5 \u0111\u1ed9i tr\u00ean ma\u0300n hi\u0300nh.",
                "[\u0110o\u0301ng]tin t\u1ed5 \u0111\u1ed9i tr\u00ean ma\u0300n hi\u0300nh."},
                {"[M\u01a1\u0309]tin bang ph\u00e1i tr\u00ean ma\u0300n hi\u0300nh.",
                "[\u0110o\u0301ng]tin bang ph\u00e1i tr\u00ean ma\u0300n hi\u0300nh."},
                {"[M\u01a1\u0309]tin m\u00f4n pha\u0301i tr\u00ean ma\u0300n hi\u0300nh.",
                "[\u0110o\u0301ng]tin m\u00f4n pha\u0301i tr\u00eanma\u0300n hi\u0300nh."},
                {"[M\u01a1\u0309]tin h\u00ea\u0323 th\u00f4\u0301ng tr\u00ean ma\u0300n hi\u0300nh.",
                "[\u0110o\u0301ng]tin h\u00ea\u0323 th\u00f4\u0301ng tr\u00ean ma\u0300n hi\u0300nh."}},
                {{"[\u0110o\u0301ng]nh\u1ea1c n\u00ea\u0300n.", "M\u1edf nh\u1ea1c n\u00ea\u0300n[nho\u0309].",
                "M\u1edf nh\u1ea1c n\u00ea\u0300n[v\u1eeba].", "M\u1edf nh\u1ea1c n\u00ea\u0300n[to]."},
                {"[\u0110o\u0301ng]nh\u1ea1c n\u1ec1n chi\u00ea\u0301n \u0111\u00e2\u0301u.",
                "M\u1edf nh\u1ea1c n\u00ea\u0300n chi\u1ebfn \u0111\u1ea5u[nho\u0309].",
                "M\u1edf nh\u1ea1c n\u00ea\u0300n chi\u1ebfn \u0111\u1ea5u[v\u1eeba].",
                "M\u1edf nh\u1ea1c n\u00ea\u0300n chi\u1ebfn \u0111\u1ea5u[l\u01a1\u0301n]."}}};
        // For example, choosing preset 2 on page 1 sets rows 1 to 9 to 2,2,2,2,2,1,1,2,1, and
        // choosing it on page 2 sets rows 1 to 6 to 1,1,2,2,1,1.
        stateTable9 = new byte[][]{{1, 1, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 0, 0, 1, 0}, {2, 2, 2, 2, 2, 1, 1, 2, 1}};
        stateTable6 = new byte[][]{{0, 0, 0, 0, 0, 0}, {0, 0, 1, 1, 0, 0}, {1, 1, 2, 2, 1, 1}};
    }
}
