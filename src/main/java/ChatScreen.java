/*
 * Keeps a chat log of six tabs, each holding up to 20 lines plus per-line icon, colour, face and
 * tag values, and draws the current tab as a scrolling list. The newest line sits at the bottom, a
 * highlighted cursor row scrolls sideways when it is too wide, and tabs with unseen lines blink.
 * Key input moves the cursor or switches tabs. Picking a line reads the sender name out of its
 * text and stores it on owner.screen, and runAction then performs the chosen menu action by
 * sending a byte packet or handing off to another screen. openInputForm builds an LCDUI compose
 * form, and commandAction turns its input into a display line, records it in owner.chatHistory,
 * and sends it or uses an item. All screen switching goes through owner.screen.kind.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Implements CommandListener so the Send, Insert icon and Back commands of the compose form built
 * in openInputForm arrive in commandAction.
 */
public final class ChatScreen
    implements CommandListener {


    /**
     * Supplies graphics, the player, shared screen state and drawing helpers; every method reaches
     * shared state through it.
     */
    private GameCanvas owner;
    /**
     * Its length of 6 sets how many tabs there are. It drives tab wrapping in handleSoftKey and
     * the header column width in paint, so it must match the 6 used to size tabDirty, lines,
     * lineCounts and lineMeta.
     */
    private static String[] tabNames = {
        "Toàn", "Tư", "Đội", "Bang", "Phái", "Hệ"
    };
    /**
     * Indexed by owner.screen.menuCursor. runAction case 5 maps positions 0 to 9 to actions, so
     * reordering these labels changes which action each label triggers.
     */
    String[] menuItems = {
        "Kiểm tra", "Chat riêng", "Quan sát", "Bạn bè", "Xem hàng", "Vào đội", "Tổ đội", "Vào bang",
        "Bang phái", "Cấm"
    };
    private byte tabIndex;
    /**
     * cursorRow, topRow and bottomRow index the current tab's lines. topRow..bottomRow is the
     * drawn window, which spans at most visibleRows rows, and cursorRow normally lies inside it.
     */
    private byte cursorRow = 0;
    private byte topRow;
    private byte bottomRow;
    /**
     * The selected* fields are a snapshot of the row picked in handleSoftKey case 5, read back by
     * paintSelectList and runAction.
     */
    private String selectedMessage;
    private String[] selectedLines;
    private byte selectedIcon;
    private byte selectedColor;
    private short selectedFace;
    /**
     * Auto-repeat state: handleSoftKey sets scrolling, holdTicks and scrollDirection, and paint
     * counts holdTicks up each frame and repeats the move.
     */
    boolean scrolling = false;
    private short holdTicks;
    private byte scrollDirection;
    /**
     * The page shown by paintSelectList. It is reset to 0 whenever a message is newly wrapped, and
     * paintSelectList clamps it to the last page.
     */
    byte listOffset;
    /**
     * Rows wider than this marquee-scroll when under the cursor. For example, a 176-pixel screen
     * gives 161.
     */
    private short textWidth = (short)(GameCanvas.screenWidth - 15);
    private short listHeight = (short)((GameCanvas.screenHeight - 20) - 15);
    /**
     * Example: screen height 208 and lineHeight 14 give listHeight 173 and visibleRows (173 - 28)
     * / 14 = 10. Both values are fixed at construction from GameCanvas's static sizes.
     */
    private byte visibleRows = (byte)((listHeight - 2 * GameCanvas.lineHeight) / GameCanvas.lineHeight);
    /**
     * X where row text starts; the row icon is drawn 13 pixels left of it.
     */
    private short textLeft = 14;
    /**
     * scrollX is the marquee's current x, and scrollPause counts frames before it starts moving;
     * both are reset whenever the cursor moves or the tab changes.
     */
    private short scrollX;
    private short scrollPause;
    /**
     * footerY is the top of the list area below the tab labels, lineY is the running row y while
     * painting, and selectedY keeps the y of the cursor row.
     */
    private short footerY = 0;
    private short lineY;
    short selectedY;
    /**
     * Set when addLine adds a line to a tab and cleared when paint draws that tab as the current
     * one; paint uses it to blink labels.
     */
    private boolean[] tabDirty = new boolean[6];

    /**
     * Each tab holds at most 20 lines, oldest first. lineMeta[tab][field][row] holds field 0 the
     * icon, 1 the palette colour index, 2 the face x offset and 3 the tag, and -1 in the icon or
     * face field means none.
     */
    private String[][] lines = new String[6][20];
    private int[] lineCounts = new int[6];
    private short[][][] lineMeta = new short[6][4][20];
    /**
     * Set to the current tick by reset. handleSoftKey case 48 replaces it with the ticks elapsed
     * since then.
     */
    private int lastTick;
    /**
     * Passed to useItem when sending on channel 5 or 19.
     */
    short targetId;
    private boolean hasTarget;
    private String targetName;
    private byte returnState;
    /**
     * Index into GameScreen2.channelNames. Before openInputForm it selects a single-option menu (5
     * or 19); commandAction then sets it from the chosen label, or to 3 or 4 for private messages.
     */
    byte channelType;
    /**
     * Last text actually sent; commandAction skips resending identical text on the ordinary
     * channels.
     */
    private String lastMessage = "";
    private ChoiceGroup channelChoice = null;
    /**
     * Label remembered from the last send and preselected the next time the form opens.
     */
    private String channelName = "Thế giới";
    /**
     * Emote grid cursor, column and row, both in 0..4, starting at the centre cell (2, 2).
     */
    private byte selectedX = 2;
    private byte selectedYIndex = 2;
    private Command backCommand;

    /**
     * Stores only the owner. The layout fields above read GameCanvas's screen and line sizes at
     * construction, so those must already be set.
     */
    public ChatScreen(GameCanvas owner) {
        this.owner = owner;
    }

    /**
     * Shows tab 0 with the cursor on its newest line, clears all unread flags and the
     * private-message marker, and returns the screen to kind 88.
     */
    protected final void reset() {
        setTab(0); // Tab mặc định: toàn

        owner.screen.newPrivateMessage = false;
        tabDirty = new boolean[6];
        lastTick = GameScreen3.tick;
        owner.screen.kind = 88;
    }

    /**
     * Action codes 1 and 2 move menuCursor up and down with wrapping, 3 and 4 jump by 8, 5 runs
     * the item under the cursor, and 7 returns to kind 88.
     */
    final void runAction(int action) {
        switch (action) {
            case 1:
                // Wraps from 0 to the last item, 9.
                owner.screen.menuCursor--;
                if (owner.screen.menuCursor
                    < 0) {
                    owner.screen.menuCursor = (byte)(menuItems.length - 1);
                    return;
                }
                break;
            case 2:
                owner.screen.menuCursor++;
                if (owner.screen.menuCursor
                    > menuItems.length - 1) {
                    owner.screen.menuCursor = 0;
                    return;
                }
                break;
            case 3:
                // With ten items this only moves 8 to 0 and 9 to 1; other positions stay put.
                if (owner.screen.menuCursor - 8
                    >= 0 && owner.screen.menuCursor >= 8 && owner.screen.menuCursor <= 14) {
                    owner.screen.menuCursor -= 8;
                    return;
                }
                break;
            case 4:
                // Only 0 and 1 pass here, since 2 + 8 = 10 is not below the item count; they go to
                // 8 and 9.
                if (owner.screen.menuCursor + 8
                    < menuItems.length && owner.screen.menuCursor >= 0 && owner.screen.menuCursor <= 6) {
                    owner.screen.menuCursor += 8;
                    return;
                }
                break;
            case 5:
                // Created on first use because case 4 calls it.
                if (owner.screen.tradeHandler == null) {
                    owner.screen.tradeHandler = new TradeActionHandler(owner);
                }
                switch (owner.screen.menuCursor) {
                    case 0:
                        // Wraps the full message to the screen width minus 14 and switches to kind
                        // 91, where paintSelectList pages through it from page 0.
                        this.listOffset = 0;
                        this.selectedLines = this.owner.wrapText(this.selectedMessage, GameCanvas.screenWidth - 14, false);
                        this.owner.screen.kind = 91;
                        return;
                    case 1:
                        // Most actions refuse the player's own name and the system sender.
                        // targetName is trimmed before comparing because it was cut out of the raw
                        // line text.
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        this.owner.screen.openPrivateChat(this.owner.screen.targetName, (byte)88);
                        return;
                    case 2:
                        if (this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        // Created lazily, then asked to build a view of the named character with
                        // kind 88 as the return state.
                        if (this.owner.screen.altListPanel == null)
                            this.owner.screen.altListPanel = new CharacterData(this.owner);
                        this.owner.screen.altListPanel.createCharacter(this.owner.screen.targetName, (byte)88);
                        return;
                    case 3:
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        GameScreen3.addFriend(this.owner.screen.targetName);
                        this.owner.screen.showMessage(new StringBuffer().append("Thành công tướng{").append(this.owner.screen.targetName.trim()).append("}").append("Thêm bạn bè vào danh sách ").toString(), (byte)88);
                        return;
                    case 4:
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        this.owner.screen.tradeHandler.selfTarget = false;
                        this.owner.screen.tradeHandler.requestTrade(this.owner.screen.targetName.trim(), false);
                        return;
                    case 5:
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        // Joining a team is refused while the player is already in one.
                        if (this.owner.player.inTeam) {
                            this.owner.screen.showMessage("Đang tổ đội.", (byte)0);
                            return;
                        }
                        TradeActionHandler.sendJoinRequest(0, this.owner.screen.targetName);
                        this.owner.screen.goBack();
                        return;
                    case 6:
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        TradeActionHandler.sendJoinRequest(1, this.owner.screen.targetName.trim());
                        this.owner.screen.goBack();
                        return;
                    case 7:
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        // A non-empty guildName means the player already belongs to a guild, so
                        // the request is refused.
                        if (this.owner.player.guildName.length() > 0) {
                            this.owner.screen.showMessage(new StringBuffer().append("Bạn đã vào").append(this.owner.player.guildName).append(".").toString(), (byte)0);
                            return;
                        }
                        try {
                            // Packet layout: short 3702, sub-byte 0, the target name as UTF, and
                            // the int owner.screen.targetId. Any exception is swallowed, and
                            // goBack runs either way.
                            ByteArrayOutputStream bai = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(bai);
                            dos.writeShort(3702);
                            dos.writeByte(0);
                            dos.writeUTF(this.owner.screen.targetName);
                            dos.writeInt(this.owner.screen.targetId);
                            PacketSender.send(bai.toByteArray());
                            dos.close();
                        } catch(Exception exception){}
                        this.owner.screen.goBack();
                        return;
                    case 8:
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        // Only a player with a guild id and guildRank 13 may invite. This sends
                        // 3702 with sub-byte 1, the name and the player's own guild id.
                        if (this.owner.player.guildId >= 0 && this.owner.player.guildRank == 13) {
                            try {
                                ByteArrayOutputStream bai = new ByteArrayOutputStream();
                                DataOutputStream dos = new DataOutputStream(bai);
                                dos.writeShort(3702);
                                dos.writeByte(1);
                                dos.writeUTF(this.owner.screen.targetName);
                                dos.writeInt(this.owner.player.guildId);
                                PacketSender.send(bai.toByteArray());
                                dos.close();
                            } catch(Exception exception1){}
                            this.owner.screen.showMessage("Đã gửi lời mời vào bang", (byte)0);
                            return;
                        } else {
                            this.owner.screen.showMessage("Chỉ bang chủ mới mời được người chơi.", (byte)0);
                            return;
                        }
                    case 9:
                        if (this.owner.screen.targetName.trim().equals(this.owner.player.name) || this.owner.screen.targetName.trim().equals("Hệ thống"))
                            return;
                        try {
                            // Packet layout: short 3003, the trimmed name, byte 1 and byte 0. A
                            // confirmation naming the block list follows whether or not sending
                            // threw.
                            ByteArrayOutputStream bai = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(bai);
                            dos.writeShort(3003);
                            dos.writeUTF(this.owner.screen.targetName.trim());
                            dos.writeByte(1);
                            dos.writeByte(0);
                            PacketSender.send(bai.toByteArray());
                            dos.close();
                        } catch(Exception exception2){}
                        this.owner.screen.showMessage(new StringBuffer().append("Đã tướng[").append(this.owner.screen.targetName.trim()).append("]").append("Cấm.bạn có thể hủy bỏ thao tác trong bảng liệt kê cấm.").toString(), (byte)88);
                        return;
                }
                // Cursor values outside 0..9 do nothing.
                return;
            case 7:
                this.owner.screen.kind = 88;
                return;
        }
    }

    /**
     * Puts the cursor on the tab's newest line and ends the window there. Example: 15 lines and
     * visibleRows 10 give cursorRow and bottomRow 14 and topRow 5. An empty tab gives -1, clamped
     * to 0.
     */
    private void setTab(int i) {
        tabIndex = (byte)i;
        cursorRow = (byte) (lineCounts[i] - 1);
        if (cursorRow < 0) {
            cursorRow = 0;
        }
        bottomRow = cursorRow;
        topRow = 0;
        scrollX = textLeft;
        scrollPause = 8;
        topRow = (byte) Math.max(bottomRow - visibleRows + 1, 0);
    }

    /**
     * When the cursor leaves the window, the window shifts up one row and the cursor is pinned to
     * topRow. At row 0, topRow clamps to 0 and the cursor stays on the first line.
     */
    private void moveUp() {
        if (lineCounts[tabIndex] == 0) {
            return;
        }
        cursorRow--;
        if (cursorRow < topRow) {
            topRow--;
            if (topRow < 0) {
                topRow = 0;
            }
            cursorRow = topRow;
            bottomRow = (byte) Math.min(lineCounts[tabIndex] - 1, topRow + visibleRows - 1);
        }
        // A new cursor row starts its marquee at the left edge after an 8-frame pause.
        scrollX = textLeft;
        scrollPause = 8;
    }

    /**
     * Reaching or passing bottomRow extends the window by one row. Example: 12 lines with window
     * 0..9 and cursor 9 moving to 10 give bottomRow 10 and topRow 1. At the last line, the cursor
     * and bottomRow both clamp to 11.
     */
    private void moveDown() {
        if (lineCounts[tabIndex] == 0) {
            return;
        }

        cursorRow++;
        if (cursorRow >= bottomRow) {
            if (cursorRow > bottomRow) {
                bottomRow++;
            }
            if (bottomRow > lineCounts[tabIndex] - 1) {
                bottomRow = (byte) (lineCounts[tabIndex] - 1);
                cursorRow = bottomRow;
            }
            topRow = (byte) Math.max(bottomRow - visibleRows + 1, 0);
        }
        scrollX = textLeft;
        scrollPause = 8;
    }

    public final void addLine(int i, String s, byte tagColor, byte icon, short face, byte tag) 
    {
        // For colours 3 and 16, "<LF>" markers are turned into spaces, then '{' is replaced on the
        // first pass and '}' on the second.
        if (tagColor == 3 || tagColor == 16) {
            for (int pass = 0; pass < 2; pass++) {
                s = GameCanvas.replace(s, "<LF>", " ");
                s = s.replace(pass == 0 ? '{' : '}', ' ');
            }
        }
        tabDirty[i] = true;
        lineCounts[i]++;
        // Past 20 lines, each column shifts down one slot and the oldest line drops. If this tab
        // is on screen in kind 88, 89, 91 or 86, the cursor moves up one, in the same way as
        // moveUp, so it stays on the same message.
        if (lineCounts[i] > 20) {
            System.arraycopy(lines[i], 1, lines[i], 0, lines[i].length - 1);
            for (byte k = 0; k < 4; k++) {
                System.arraycopy(lineMeta[i][k], 1, lineMeta[i][k], 0, lineMeta[i][k].length - 1);
            }
            lineCounts[i] = 20;
            if ((owner.screen.kind == 88 || owner.screen.kind == 89 || owner.screen.kind == 91 || owner.screen.kind == 86) && i == tabIndex) {
                cursorRow--;
                if (cursorRow < topRow) {
                    topRow--;
                    if (topRow < 0) {
                        topRow = 0;
                    }
                    cursorRow = topRow;
                    bottomRow = (byte)Math.min(lineCounts[i] - 1, topRow + visibleRows - 1);
                }
            }
        }
        // Normally the line goes into the new last slot. If the slot before it is empty, the line
        // fills that slot instead and the count is taken back, so the stored lines stay without
        // gaps.
        if (lineCounts[i] == 1 || lines[i][lineCounts[i] - 2] != null) {
            lines[i][lineCounts[i] - 1] = s;
            lineMeta[i][0][lineCounts[i] - 1] = icon;
            lineMeta[i][1][lineCounts[i] - 1] = tagColor;
            lineMeta[i][2][lineCounts[i] - 1] = face;
            lineMeta[i][3][lineCounts[i] - 1] = tag;
        } else {
            lines[i][lineCounts[i] - 2] = s;
            lineMeta[i][0][lineCounts[i] - 2] = icon;
            lineMeta[i][1][lineCounts[i] - 2] = tagColor;
            lineMeta[i][2][lineCounts[i] - 2] = face;
            lineMeta[i][3][lineCounts[i] - 2] = tag;
            lineCounts[i]--;
        }
    }

    private void drawBackground() {
        owner.clearScreen();
        // Clears the screen and draws a style-15 panel over the whole screen; paint and
        // paintSelectList both start with it.
        owner.drawPanel((byte) 15, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 1, true);
    }

    public final void paint() {
        if (scrolling) {
            // A key held for 10 to 30 ticks repeats every 5th tick, and past 20 ticks also on
            // every even tick. From 20 to 30 that gives 20, 22, 24, 25, 26, 28 and 30; after 30 it
            // repeats every second tick.
            holdTicks++;
            int repeat = 0;
            if (holdTicks >= 10 && holdTicks <= 30 && holdTicks % 5 == 0) {
                repeat = 1;
            } else if (holdTicks > 20 && holdTicks % 2 == 0) {
                repeat = 1;
            }
            if (repeat != 0) {
                if (scrollDirection == 1) {
                    moveUp();
                } else {
                    moveDown();
                }
            }
        }
        drawBackground();
        // The list starts just below the row of tab labels.
        footerY = (short) (GameCanvas.lineHeight + 4);
        lineY = 0;
        if (lineCounts[tabIndex] == 0) {
            owner.graphics.setColor(GameCanvas.colors[2][0]);
            owner.graphics.drawString("Không lưu chat", textLeft, footerY, 0);
        }
        // Rows are lineHeight + 1 apart and drawn from bottomRow upward, so the newest line sits
        // at the bottom. Example: lineHeight 14 and visibleRows 10 give footerY 18 and a first row
        // y of 18 + 9 * 15 + 8 = 161.
        lineY = (short) (footerY + (visibleRows - 1) * (GameCanvas.lineHeight + 1) + 8);
        // The lineCounts test stops the loop from drawing the empty slot 0 of a tab with no lines,
        // where topRow and bottomRow are both 0.
        for (byte j = bottomRow; j >= topRow && lineCounts[tabIndex] != 0; j--) {
            owner.graphics.setColor(GameScreen2.palette[lineMeta[tabIndex][1][j]]);
            if (j == cursorRow) {
                selectedY = lineY;
                owner.graphics.setColor(GameCanvas.colors[2][1]);
                owner.graphics.fillRect(3, lineY - 1, GameCanvas.screenWidth - 5, GameCanvas.lineHeight + 2);
            }
            // Set again because the highlight fill changed the colour.
            owner.graphics.setColor(GameScreen2.palette[lineMeta[tabIndex][1][j]]);
            int textWidth;
            // Only the cursor row marquees, and only when its width exceeds the field width. The
            // local textWidth shadows the field, hence this.textWidth.
            if (j == cursorRow && (textWidth = GameCanvas.font.stringWidth(lines[tabIndex][j])) > this.textWidth) {
                // After the pause, the text moves left every fourth tick by (mapCode(mainSetting9)
                // + 1) * 5 pixels, for example 5 for code 0. Once all of it has passed left of
                // textLeft, it restarts at the right edge.
                if (scrollPause > 0) {
                    scrollPause--;
                } else {
                    if (GameScreen3.tick % 4 == 3) {
                        scrollX -= (SettingsMenu.mapCode(SettingsMenu.mainSetting9) + 1) * 5;
                    }
                    if (scrollX < textLeft - textWidth) {
                        scrollX = (short) (textLeft + this.textWidth);
                    }
                }
                owner.graphics.drawString(lines[tabIndex][j], scrollX, lineY, 0);
                // A non-negative face offset draws a 12-by-12 sprite from imageCache[8] at that
                // distance from the text start.
                if (lineMeta[tabIndex][2][j] != -1) {
                    owner.drawSprite(scrollX + lineMeta[tabIndex][2][j], lineY + 2, 12, 12, 216, 0, owner.imageCache[8], 0);
                }
                if (lineMeta[tabIndex][0][j] != -1) {
                    // The icon id picks a cell in a 5-column grid of 15-pixel cells; for example,
                    // icon 7 reads source (30, 15).
                    owner.drawSprite(scrollX - 13, lineY + (GameCanvas.lineHeight - 15) / 2, 15, 15, (lineMeta[tabIndex][0][j] % 5) * 15, (lineMeta[tabIndex][0][j] / 5) * 15, owner.imageCache[13], 0);
                }
            } else {
                owner.graphics.drawString(lines[tabIndex][j], textLeft, lineY, 0);
                if (lineMeta[tabIndex][2][j] != -1) {
                    owner.drawSprite(textLeft + lineMeta[tabIndex][2][j], lineY + 2, 12, 12, 216, 0, owner.imageCache[8], 0);
                }
                if (lineMeta[tabIndex][0][j] != -1) {
                    owner.drawSprite(textLeft - 13, lineY + (GameCanvas.lineHeight - 15) / 2, 15, 15, (lineMeta[tabIndex][0][j] % 5) * 15, (lineMeta[tabIndex][0][j] / 5) * 15, owner.imageCache[13], 0);
                }
            }
            lineY -= GameCanvas.lineHeight + 1;
        }
        owner.graphics.setColor(GameCanvas.colors[0][0]);
        owner.graphics.drawLine(3, footerY - 2, GameCanvas.screenWidth - 6, footerY - 2);
        // Each label is centred in one of six equal columns; for example, width 176 gives 29-pixel
        // columns, so tab 2 is centred at 72. Anchor 17 is TOP|HCENTER. Drawing a tab as current
        // clears its unread flag, and for tab 1 also the private-message marker.
        for (byte tabId = 0; tabId < tabNames.length; tabId++) {
            if (tabId == tabIndex) {
                if (tabId == 1) {
                    owner.screen.newPrivateMessage = false;
                }
                owner.graphics.setColor(GameCanvas.colors[0][0]);
                tabDirty[tabId] = false;
            } else if (tabDirty[tabId] && GameScreen3.tick / 6 % 2 == 0) {
                owner.graphics.setColor(GameCanvas.colors[2][0]);
            } else {
                owner.graphics.setColor(GameCanvas.colors[5][1]);
            }
            owner.graphics.drawString(tabNames[tabId], GameCanvas.screenWidth / tabNames.length * tabId + GameCanvas.screenWidth / tabNames.length / 2, 2, 17);
        }
        if (topRow > 0) {
            owner.drawArrow((GameCanvas.screenWidth - 14) / 2, footerY - 10 + (GameScreen3.tick % 5 == 0 ? 1 : 0), 0);
        }
        // With lines below the window, an arrow is shown if the cursor is above the bottom row. If
        // the cursor is on the bottom row, the window grows one row per frame and the cursor
        // follows, so new lines scroll into view while the cursor sits on the newest one.
        if (bottomRow < lineCounts[tabIndex] - 1) {
            if (cursorRow < bottomRow) {
                owner.drawArrow((GameCanvas.screenWidth - 14) / 2, GameCanvas.screenHeight - 8 - (GameScreen3.tick % 5 == 0 ? 1 : 0), 2);
            } else {
                bottomRow++;
                if (bottomRow > lineCounts[tabIndex] - 1) {
                    bottomRow = (byte) (lineCounts[tabIndex] - 1);
                }
                topRow = (byte) Math.max(bottomRow - visibleRows + 1, 0);
                cursorRow = bottomRow;
            }
        }
        // During tutorial step 13 a hint popup is drawn over the list.
        if (owner.player.tutorialStep == 13) {
            owner.screen.showPopup(-1000, GameCanvas.screenHeight / 2, owner.wrapText("Nút chức năng bên phải-tiếp tục trò chơi", GameCanvas.screenWidth, false), GameCanvas.screenWidth, (byte) 0);
        }
    }

    /**
     * Shows the wrapped selectedLines one page at a time. Example: screen height 208 and
     * lineHeight 14 give 12 rows per page, and 23 lines give 1 page rounded up to 2. The page is
     * clamped locally, leaving listOffset unchanged.
     */
    public final void paintSelectList() {
        drawBackground();
        if (selectedIcon != -1) {
            owner.drawSprite(1, GameCanvas.lineHeight + 4, 15, 15, (selectedIcon % 5) * 15, (selectedIcon / 5) * 15, owner.imageCache[13], 0);
        }
        owner.graphics.setColor(GameScreen2.palette[selectedColor]);
        byte listSize = (byte)selectedLines.length;
        byte visibleRows = (byte)((GameCanvas.screenHeight - 2 * GameCanvas.lineHeight) / (GameCanvas.lineHeight + 1));
        short totalPages;
        if ((totalPages = (short)(listSize / visibleRows)) * visibleRows < listSize) {
            totalPages++;
        }
        byte currentOffset;
        if ((currentOffset = listOffset) >= totalPages) {
            currentOffset = (byte)(totalPages - 1);
        }
        // Text starts at x 13 when an icon is drawn beside it, and at 5 otherwise.
        owner.drawTextPage(selectedLines, currentOffset, selectedIcon != -1 ? 13 : 5, 20, GameCanvas.lineHeight + 1, visibleRows, false, 0);
        if (currentOffset > 0) {
            owner.drawArrow(GameCanvas.screenWidth - 16, 15 + (GameScreen3.tick % 6 == 0 ? -1 : 1), 0);
        }
        if (currentOffset < totalPages - 1) {
            owner.drawArrow(GameCanvas.screenWidth - 16, GameCanvas.screenHeight - 40 + (GameScreen3.tick % 6 == 0 ? 1 : -1), 2);
        }
        if (selectedFace != -1) {
            owner.drawSprite(4 + selectedFace, GameCanvas.lineHeight + 4, 12, 12, 216, 0, owner.imageCache[8], 0);
        }
        owner.drawSoftKeys("Trở về", "");
    }

    /**
     * Keys 1 and 2 move and start auto-repeat, with holdTicks at 0, so repeating begins 10 paints
     * later. Keys 3 and 4 switch tabs with wrapping, 5 picks the cursor line, 7 goes back, and 48
     * opens a compose form with no recipient.
     */
    protected final void handleSoftKey(int key) {
        switch (key) {
            case 1:
                moveUp();
                scrollDirection = 1;
                scrolling = true;
                holdTicks = 0;
                return;
            case 2:
                moveDown();
                scrollDirection = 2;
                scrolling = true;
                holdTicks = 0;
                return;
            case 3:
                tabIndex--;
                if (tabIndex< 0) {
                    tabIndex = (byte) (tabNames.length - 1);
                }
                setTab(tabIndex);
                return;
            case 4:
                tabIndex++;
                if (tabIndex > tabNames.length - 1) {
                    tabIndex = 0;
                }
                setTab(tabIndex);
                return;
            case 5:
                if (lineCounts[tabIndex] <= 0) {
                    return;
                }
                // The sender is the text between the first ']' and the first ':', and up to a '['
                // unless it begins with the system name. Example: "[A]Tom[3]:hi" gives "Tom[3]"
                // and then "Tom". Lines must have that shape.
                selectedMessage = lines[tabIndex][cursorRow];
                String s = selectedMessage.substring(selectedMessage.indexOf("]") + 1, selectedMessage.indexOf(":"));
                if (!s.startsWith("Hệ thống")) {
                    s = s.substring(0, s.indexOf("["));
                }
                owner.screen.targetName = s;
                // The player's own lines and lines in the "Bạn đúng…Nói" shape used for outgoing
                // private messages are not actionable.
                if (s.equals(owner.player.name)) {
                    return;
                }
                if (s.length() >= 4 && s.startsWith("Bạn đúng") && s.endsWith("Nói")) {
                    return;
                }
                owner.screen.returnState = 88;
                owner.screen.menuCursor = 0;
                // Snapshot of the row's icon, colour and face for the detail view.
                selectedIcon = (byte) lineMeta[tabIndex][0][cursorRow];
                selectedColor = (byte) lineMeta[tabIndex][1][cursorRow];
                selectedFace = lineMeta[tabIndex][2][cursorRow];
                // System messages go straight to the wrapped-text view; other senders open the
                // action menu in kind 89 with the cursor at 0.
                if (owner.screen.targetName.equals("Hệ thống")) {
                    if (owner.screen.tradeHandler == null) {
                        owner.screen.tradeHandler = new TradeActionHandler(owner);
                    }
                    listOffset = 0;
                    selectedLines = owner.wrapText(selectedMessage, GameCanvas.screenWidth - 14, false);
                    owner.screen.kind = 91;
                    return;
                } else {
                    owner.screen.kind = 89;
                    return;
                }
            case 7:
                owner.screen.goBack();
                return;
            case 48:
                lastTick = GameScreen3.tick - lastTick;
                owner.screen.openPrivateChat(null, (byte) 88);
                break;

        }
    }

    /**
     * A non-empty recipient prefills the field with "Bạn đúng[name]Nói" and offers only "Chat
     * riêng". Otherwise channelType 5 or 19 gives a single item option. Any other value lists
     * world and area, adds guild and team when the player has them, and always appends "Môn phái".
     */
    public final void openInputForm(String recipient, byte backState) 
    {
        hasTarget = recipient != null && !recipient.equals("");
        returnState = backState;
        owner.screen.form = new Form("Viết thông tin chat");
        // The field holds at most 300 characters with constraint 0 (ANY); commandAction checks the
        // same 300 limit.
        owner.screen.chatField = new TextField(
            hasTarget ? new StringBuffer().append("Bạn đúng[").append(recipient).append("]").append("Nói").toString() : "",
            "",
            300,
            0
        );
        String[] channelOptions = {"Thế giới", "Khu vực"};
        String[] menuOptions;
        if (hasTarget) {
            targetName = recipient;
            menuOptions = new String[] { "Chat riêng" };
        } else {
            if (channelType == 5) {
                menuOptions = new String[] { "Kêu hàng" };
            } else if (channelType == 19) {
                menuOptions = new String[] { "Kèn đồng" };
            } else {
                if (owner.player.guildId >= 0) {
                    if (owner.player.inTeam) {
                        channelOptions = new String[] { "Thế giới", "Khu vực", "Bang phái", "Đội ngũ" };
                    } else {
                        channelOptions = new String[] { "Thế giới", "Khu vực", "Bang phái" };
                    }
                } 
                else if (owner.player.inTeam) {
                    channelOptions = new String[] { "Thế giới", "Khu vực", "Đội ngũ" };
                }
           
                String[] expandedOptions = new String[channelOptions.length + 1];
                System.arraycopy(channelOptions, 0, expandedOptions, 0, channelOptions.length);
                expandedOptions[channelOptions.length] = "Môn phái";
                menuOptions = expandedOptions;
            }
        }
        // Preselects the remembered channelName. Example: "Bang phái" in [Thế giới, Khu vực, Bang
        // phái, Môn phái] gives index 2. Single-option lists stay at 0.
        byte selectedIndex = 0;
        if (menuOptions.length > 1) {
            for (byte i = 0; i < menuOptions.length; i++) {
                if (channelName.equals(menuOptions[i])) {
                    selectedIndex = i;
                }
            }
        }
        // Choice type 1 is EXCLUSIVE, so exactly one channel is selected.
        channelChoice = new ChoiceGroup("", 1, menuOptions, null);
        channelChoice.setSelectedIndex(selectedIndex, true);
        // Type 3 is CANCEL and type 4 is OK; commandAction tells the commands apart by identity.
        owner.iconCommand = new Command("Chèn icon", 3, 0);
        owner.sendCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 3, 1);
        owner.screen.form.append(owner.screen.chatField);
        owner.screen.form.append(channelChoice);
        owner.screen.form.addCommand(owner.iconCommand);
        owner.screen.form.addCommand(owner.sendCommand);
        owner.screen.form.addCommand(backCommand);
        owner.screen.form.setCommandListener(this);
        // From here input arrives in commandAction until a command sets the canvas back as
        // current.
        Display.getDisplay(owner.midlet).setCurrent(owner.screen.form);
    }

    /**
     * Keys 1 to 4 move through the 5-by-5 emote grid with wrapping. Key 5 cuts the field to its
     * first 28 characters and appends "/" plus the letter 'a' + row * 5 + column; for example, row
     * 1 and column 3 give 'i'.
     */
    public final void handleEmoteKey(int rawKey)
     {
        switch (rawKey) {
            case 1:
                if (--selectedYIndex < 0) {
                    selectedYIndex = 4;
                    return;
                }
                break;
            case 2:
                if (++selectedYIndex > 4) {
                    selectedYIndex = 0;
                    return;
                }
                break;
            case 3:
                if (--selectedX < 0) {
                    selectedX = 4;
                    return;
                }
                break;
            case 4:
                if (++selectedX > 4) {
                    selectedX = 0;
                    return;
                }
                break;
            case 5:
                try {
                    if (owner.screen.chatField.size() > 28) {
                        owner.screen.chatField.delete(28, owner.screen.chatField.size() - 28);
                    }
                    owner.screen.chatField.insert(
                        new StringBuffer()
                            .append("/")
                            .append((char)(97 + (selectedYIndex * 5 + selectedX)))
                            .toString(),
                        owner.screen.chatField.getString().length()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Case 5 falls through to here, so after inserting an emote the form is shown again.
            case 7:
                Display.getDisplay(owner.midlet).setCurrent(owner.screen.form);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the 25 emote cells, 15 pixels each at a 23-pixel pitch, around the screen centre. The
     * cursor frame alternates every two ticks between 21 pixels at offset -4 and 19 pixels at
     * offset -3, which makes it pulse.
     */
    final void paintEmoteGrid() {
        owner.graphics.setColor(0);
        owner.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int startX = GameCanvas.screenWidth / 2 - 46;
        int startY = GameCanvas.screenHeight / 2 - 46;
        for (byte col = 0; col < 5; col++) {
            for (byte row = 0; row < 5; row++) {
                owner.drawSprite(startX + col * 23, startY + row * 23, 15, 15, col * 15, row * 15, owner.imageCache[13], 0);
            }
        }
        owner.graphics.setColor(GameCanvas.colors[5][0]);
        owner.graphics.drawRect(startX + selectedX * 23 - 4 + (GameScreen3.tick / 2) % 2, startY + selectedYIndex * 23 - 4 + (GameScreen3.tick / 2) % 2, 21 - 2 * ((GameScreen3.tick / 2) % 2), 21 - 2 * ((GameScreen3.tick / 2) % 2));
        owner.drawSoftKeys("Trở về", "");
    }

    /**
     * "Insert icon" switches to kind 116 on the canvas, and Back returns to returnState. Send
     * validates the text, resolves the channel, builds a display line, stores it in chatHistory,
     * sends, then clears the field.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == owner.iconCommand) {
            owner.screen.kind = 116;
            Display.getDisplay(owner.midlet).setCurrent(owner);
            return;
        }
        if (command == backCommand) {
            owner.screen.kind = returnState;
            Display.getDisplay(owner.midlet).setCurrent(owner);
            return;
        }
        if (command == owner.sendCommand) {
            // Empty text is ignored; trimmed text over 300 characters raises an alert and stays in
            // the form.
            if (owner.screen.chatField.getString().trim().length() == 0) {
                return;
            }
            if (owner.screen.chatField.getString().trim().length() > 300) {
                owner.showAlert("Nội dung quá dài, nhiều nhất có thể nhập 300 kí tự.");
                return;
            }
            String input = null;
            byte channelId = 0;
            if (!hasTarget) {
                // Maps the chosen label to its channelNames index. Item channels are not
                // remembered in channelName, so later forms keep preselecting the last ordinary
                // channel.
                for (byte i = 0; i < GameScreen2.channelNames.length; i++) {
                    if (channelChoice.getString(channelChoice.getSelectedIndex()).equals(GameScreen2.channelNames[i])) {
                        if (!GameScreen2.channelNames[i].equals("Kêu hàng") && !GameScreen2.channelNames[i].equals("Kèn đồng")) {
                            channelName = GameScreen2.channelNames[i];
                        }
                        channelType = i;
                    }
                }
            } else {
                // Private messages use channel 3 when addressed to the system and 4 otherwise.
                if (targetName.equals("Hệ thống")) {
                    channelType = 3;
                } else {
                    channelType = 4;
                }
            }
            // Pads the level to two digits: 7 becomes "007" and then "07"; 123 becomes "00123" and
            // then "23".
            String levelStr = new StringBuffer().append("00").append(owner.player.getStat((byte)14)).toString();
            levelStr = levelStr.substring(levelStr.length() - 2);
            String timestamp = "00";
            switch (channelType) {
                case 0:
                case 1:
                case 2:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 17:
                case 19: {
                    // Channels 0 and 6 take camp-specific labels: 9 and 10 for camp 0, 11 and 12
                    // for camp 1 side 0, and 13 and 14 for the other side. This changes only the
                    // local display line; the packet still carries channelType.
                    channelId = channelType;
                    if (owner.player.camp == 0) {
                        if (channelId == 0) {
                            channelId = 9;
                        } else if (channelId == 6) {
                            channelId = 10;
                        }
                    } else if (owner.player.camp == 1) {
                        if (owner.player.campSide == 0) {
                            if (channelId == 0) {
                                channelId = 11;
                            } else if (channelId == 6) {
                                channelId = 12;
                            }
                        } else if (channelId == 0) {
                            channelId = 13;
                        } else if (channelId == 6) {
                            channelId = 14;
                        }
                    }
                    // Display format: "[label]", the name, a 1 or 0 flag, ':', the two-digit
                    // level, then the text, in the same shape handleSoftKey parses.
                    input = new StringBuffer()
                        .append("[").append(GameScreen2.channelNames[channelId]).append("]")
                        .append(owner.player.name).append(owner.player.chatFlag ? "1" : "0")
                        .append(":").append(levelStr)
                        .append(owner.screen.chatField.getString().trim()).toString();
                    break;
                }
                case 3: {
                    input = new StringBuffer()
                        .append("[").append(GameScreen2.channelNames[4]).append("]")
                        .append("Bạn đúng").append("Hệ thống").append("Nói")
                        .append("0:").append(timestamp)
                        .append(owner.screen.chatField.getString().trim()).toString();
                    break;
                }
                case 4: {
                    input = new StringBuffer()
                        .append("[").append(GameScreen2.channelNames[channelType]).append("]")
                        .append("Bạn đúng").append(targetName).append("Nói")
                        .append("0:").append(timestamp)
                        .append(owner.screen.chatField.getString().trim()).toString();
                    break;
                }
            }
            // Locked because other code may read chatHistory. Once it holds more than two entries,
            // new lines go in at index 1; otherwise they are appended.
            synchronized (owner.chatHistory) {
                if (owner.chatHistory.size() > 2) {
                    owner.chatHistory.insertElementAt(input, 1);
                } else {
                    owner.chatHistory.addElement(input);
                }
            }
            // Channels 3, 5 and 19 always send. Other channels send only when the text differs
            // from the last sent text.
            if (channelType == 3 || channelType == 5 || channelType == 19
                || !lastMessage.equals(owner.screen.chatField.getString().trim())) {
                lastMessage = owner.screen.chatField.getString().trim();
                // Channel 19 and channel 5 messages go out through useItem with codes 107 and 18
                // and targetId.
                if (channelType == 19) {
                    owner.screen.useItem(targetId, (byte) 0, (byte) 107, (byte) 0, true);
                } else if (channelType == 5) {
                    owner.screen.useItem(targetId, (byte) 0, (byte) 18, (byte) 0, true);
                } else {
                    try {
                        ByteArrayOutputStream bai = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bai);
                        // Packet layout: short 3001, the channel byte, the recipient as UTF (empty
                        // when none), and the text as UTF.
                        dos.writeShort(3001);
                        dos.writeByte(channelType);
                        dos.writeUTF(targetName == null ? "" : targetName.trim());
                        dos.writeUTF(owner.screen.chatField.getString().trim());
                        PacketSender.send(bai.toByteArray());
                        dos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns to the screen that opened the form and clears the field for the next
            // message.
            owner.screen.kind = returnState;
            Display.getDisplay(owner.midlet).setCurrent(owner);
            owner.screen.chatField.setString("");
        }
    }
}
