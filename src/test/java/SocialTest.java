/*
 * Exercises chat, the friend and block lists, the players list and the player menu against a
 * second player. A Peer logs in to the server under its own account and speaks on channels, while
 * the test reads the client's chat state through reflection. tab and tabHas copy the filled part
 * of one chat tab, inChat brings a new player into the chat, and playerMenu reopens the players
 * list at a row. Most steps send a key sequence, then either assert a screen kind at once or poll
 * with until when the answer must come back from the server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Chat, friends, the block list, the players list and the player menu, with a second
 * player on the stand-in.
 */
public class SocialTest extends ClientTest {

    /**
     * Each tab holds a fixed array of lines plus a separate count of used entries, so only the
     * first lineCounts[tab] entries are copied; entries past the count are not part of the tab.
     */
    private static String[] tab(Emulator e, int tab) {
        String[] all = ((String[][]) Emulator.value(e.canvas.screen.chat, "lines"))[tab];
        String[] shown = new String[((int[]) Emulator.value(e.canvas.screen.chat, "lineCounts"))[tab]];
        System.arraycopy(all, 0, shown, 0, shown.length);
        return shown;
    }

    private static boolean tabHas(Emulator e, int tab, String line) {
        // Matches a whole line exactly, so the channel tag, the sender and the bracketed part must
        // all agree with the expected text.
        return java.util.Arrays.asList(tab(e, tab)).contains(line);
    }

    /**
     * A new player in the game with the chat open.
     */
    private static Emulator inChat(String account, String role) {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, account, role, 0);
        Flows.menu(e, 2);
        return e;
    }

    @Test
    public void chatTabsScrollAndTakeTheServersLines() throws Exception {
        // The peer logs in before the emulator starts, so it is already online when Quinn enters
        // the chat.
        Peer peter = new Peer(server.port, "peter", "Peter", 0);
        Emulator e = inChat("quinn", "Quinn");
        assertEquals(88, e.canvas.screen.kind);
        peter.say(0, "", "xin chao");
        peter.say(4, "Quinn", "bi mat");
        peter.say(6, "", "cung phai");
        // The test polls only for the last of the three lines and then checks the other two
        // directly, so it relies on them arriving in the order they were sent. Channel 0 lands in
        // tab 0, channel 4 addressed to Quinn in tab 1, and channel 6 in tab 4.
        e.until(() -> tabHas(e, 4, "[M\u00f4n ph\u00e1i]Peter[1]:cung phai"));
        assertTrue(tabHas(e, 0, "[Th\u1ebf gi\u1edbi]Peter[1]:xin chao"));
        assertTrue(tabHas(e, 1, "[Chat ri\u00eang]Peter[1]:bi mat"));
        assertTrue(e.canvas.screen.newPrivateMessage);
        // Moving onto tab 1 clears the private-message flag that the line on channel 4 set.
        e.keys(Emulator.RIGHT);
        assertEquals(1, Emulator.field(e.canvas.screen.chat, "tabIndex"));
        assertFalse(e.canvas.screen.newPrivateMessage);
        // Two LEFT presses from tab 1 go to 0 and then wrap to 5, so the tab index cycles through
        // 0 to 5.
        e.keys(Emulator.LEFT, Emulator.LEFT);
        assertEquals(5, Emulator.field(e.canvas.screen.chat, "tabIndex"));

        // Holding UP sets scrolling and releasing the key clears it, so scrolling follows the held
        // state of the key, not a single press.
        e.keys(Emulator.RIGHT, Emulator.UP);
        assertTrue(e.canvas.screen.chat.scrolling);
        e.release(Emulator.UP);
        assertFalse(e.canvas.screen.chat.scrolling);
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(0, e.canvas.screen.kind);
        peter.close();
    }

    @Test
    public void theActionMenuOnALineActsOnItsSender() throws Exception {
        Peer rose = new Peer(server.port, "rose", "Rose", 0);
        Emulator e = inChat("sam", "Sam");
        rose.say(0, "", "chao Sam");
        // The tab holds exactly one line at this point, so DOWN then FIRE lands on Rose's line and
        // the action menu takes her as its target.
        e.until(() -> tab(e, 0).length == 1);
        e.keys(Emulator.DOWN, Emulator.FIRE);
        assertEquals(89, e.canvas.screen.kind);
        assertEquals("Rose", e.canvas.screen.targetName);

        // Kiểm tra: the whole line; back to the chat.
        e.keys(Emulator.FIRE);
        assertEquals(91, e.canvas.screen.kind);
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(88, e.canvas.screen.kind);

        // Chat riêng: the write form addressed to Rose. On the "Tư" tab, 5 on one's own echo
        // opens nothing, and on Rose's answer the action menu.
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        // The form label puts the target's name in brackets. The later targetName check on one's
        // own echo shows the same pieces without the brackets.
        assertEquals("B\u1ea1n \u0111\u00fang[Rose]N\u00f3i", ((TextField) e.form().get(0)).getLabel());
        e.type("alo");
        e.command("G\u1eedi");
        e.until(() -> tab(e, 1).length == 1);
        rose.say(4, "Sam", "alo Sam");
        e.until(() -> tab(e, 1).length == 2);
        e.keys(Emulator.RIGHT, Emulator.UP, Emulator.FIRE);
        assertEquals(88, e.canvas.screen.kind);
        // When the selected line is one's own, targetName holds this label-like text rather than a
        // player name, and no menu opens.
        assertEquals("B\u1ea1n \u0111\u00fangRoseN\u00f3i", e.canvas.screen.targetName);
        e.keys(Emulator.DOWN, Emulator.FIRE);
        assertEquals(89, e.canvas.screen.kind);
        assertEquals("Rose", e.canvas.screen.targetName);
        e.keys(Emulator.SOFT_RIGHT, Emulator.LEFT);
        assertEquals(88, e.canvas.screen.kind);

        // Quan sát: Rose's sheet, and back to the chat.
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        e.until(() -> e.canvas.screen.kind == 14);
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(88, e.canvas.screen.kind);

        // Bạn bè: the server's answer follows the client's own notice.
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // The asserted text arrives only after a round trip to the server, so the test polls
        // rather than asserting once.
        e.until(() -> "\u0110\u00e3 th\u00eam Rose v\u00e0o danh s\u00e1ch b\u1ea1n b\u00e8.".equals(notice(e)));
        e.keys(Emulator.SOFT_LEFT);

        // Bang phái: refused without the rank; Vào bang: the server's refusal.
        e.keys(Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
        assertEquals("Ch\u1ec9 bang ch\u1ee7 m\u1edbi m\u1eddi \u0111\u01b0\u1ee3c ng\u01b0\u1eddi ch\u01a1i.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        // Each action ends by leaving the chat, so the chat is reopened from menu entry 2 before
        // the next action on the line.
        Flows.menu(e, 2);
        e.keys(Emulator.FIRE, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE);
        e.until(() -> "Rose ch\u01b0a c\u00f3 bang.".equals(notice(e)));
        e.keys(Emulator.SOFT_LEFT);

        // Cấm: the server's answer.
        Flows.menu(e, 2);
        e.keys(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        e.until(() -> "\u0110\u00e3 th\u00eam Rose v\u00e0o danh s\u00e1ch c\u1ea5m.".equals(notice(e)));
        rose.close();
    }

    @Test
    public void theWriteFormSendsToTheChannelWithAnEmote() throws Exception {
        Peer tom = new Peer(server.port, "tom", "Tom", 3);
        Emulator e = inChat("uma", "Uma");
        e.keys('0');
        // The write form caps its text at 300 characters.
        assertEquals(300, ((TextField) e.form().get(0)).getMaxSize());
        e.command("G\u1eedi");
        // Sending with an empty text field keeps the same form on display, so an empty message
        // goes nowhere.
        assertSame(e.form(), Emulator.current());
        e.command("Ch\u00e8n icon");
        assertEquals(116, e.canvas.screen.kind);
        e.keys(Emulator.RIGHT, Emulator.FIRE);
        // After RIGHT and FIRE on the emote screen the field holds this code, which the typed
        // message then keeps at its end.
        assertEquals("/n", ((TextField) e.form().get(0)).getString());
        e.type("chao ca nha /n");
        e.command("G\u1eedi");
        e.until(() -> tabHas(e, 0, "[Th\u1ebf gi\u1edbi]Uma[1]:chao ca nha /n"));
        // waitFor polls the peer's received lines for up to 5000 ms. The peer stores each line
        // after the number of the channel it came on and a space, here 0.
        Emulator.waitFor(() -> tom.lines.contains("0 [Th\u1ebf gi\u1edbi]Uma[1]:chao ca nha /n"), 5000);
        assertEquals(88, e.canvas.screen.kind);

        e.keys('0');
        ((javax.microedition.lcdui.ChoiceGroup) e.form().get(1)).setSelectedIndex(2, true);
        e.type("mon phai thoi");
        e.command("G\u1eedi");
        e.until(() -> tabHas(e, 4, "[M\u00f4n ph\u00e1i]Uma[1]:mon phai thoi"));

        // A private line to someone gone offline comes back as a system line, read whole on 5.
        tom.say(0, "", "tam biet");
        e.until(() -> tabHas(e, 0, "[Th\u1ebf gi\u1edbi]Tom[1]:tam biet"));
        e.keys(Emulator.LEFT, Emulator.RIGHT, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        tom.close();
        // Tom closes before the private line is sent, and the pause gives the server time to drop
        // him, so its answer is the offline system line on tab 5.
        Emulator.pause(500);
        e.type("alo");
        e.command("G\u1eedi");
        e.until(() -> tabHas(e, 5, "[H\u1ec7 th\u1ed1ng]H\u1ec7 th\u1ed1ng:Tom kh\u00f4ng online."));
        // LEFT from tab 0 wraps to tab 5, where the system line sits, and firing on it opens the
        // whole-line view, kind 91.
        e.keys(Emulator.LEFT, Emulator.FIRE);
        assertEquals(91, e.canvas.screen.kind);
    }

    @Test
    public void friendsListShowsOnlineStateAndItsFiveActions() throws Exception {
        Peer vic = new Peer(server.port, "vic", "Vic", 0);
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "wes", "Wes", 0);
        // Bạn bè in the player menu on Vic's row of the players list.
        Flows.menu(e, 5);
        e.until(() -> e.canvas.screen.kind == 26);
        // The row is found by name because the players list may hold other online players ahead of
        // Vic.
        int row = e.canvas.screen.menuItems.indexOf("Vic");
        e.keys(Emulator.SOFT_RIGHT);
        // SOFT_RIGHT first leaves the list, then playerMenu reopens it and fires on Vic's row.
        playerMenu(e, row);
        e.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        e.until(() -> "\u0110\u00e3 th\u00eam Vic v\u00e0o danh s\u00e1ch b\u1ea1n b\u00e8.".equals(notice(e)));
        e.keys(Emulator.SOFT_LEFT);
        Flows.menu(e, 3);
        e.until(() -> e.canvas.screen.kind == 26);
        assertEquals("Vic", e.canvas.screen.menuItems.elementAt(0));
        // The byte beside the name is 1 while Vic is connected; the test later waits for 0 after
        // Vic closes.
        assertEquals((byte) 1, e.canvas.screen.menuExtras.elementAt(0));

        // Chat riêng opens the form; Quan sát shows Vic and returns to the list.
        e.keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals("B\u1ea1n \u0111\u00fang[Vic]N\u00f3i", ((TextField) e.form().get(0)).getLabel());
        e.command("Tr\u1edf v\u1ec1");
        assertEquals(0, e.canvas.screen.kind);
        Flows.menu(e, 3);
        e.until(() -> e.canvas.screen.kind == 26);
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        e.until(() -> e.canvas.screen.kind == 14);
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(26, e.canvas.screen.kind);

        // Tổ đội and Vào đội are sent; the server answers each.
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals("\u0110\u00e3 m\u1eddi Vic t\u1ed5 \u0111\u1ed9i.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(26, e.canvas.screen.kind);
        e.keys(Emulator.FIRE, Emulator.UP, Emulator.UP, Emulator.FIRE);
        assertEquals("\u0110\u00e3 xin Vic cho t\u1ed5 \u0111\u1ed9i.", notice(e));
        e.keys(Emulator.SOFT_LEFT);

        // Offline, the friend gets the notices instead.
        vic.close();
        e.keys(Emulator.SOFT_RIGHT);
        Flows.menu(e, 3);
        // Both the kind and the byte are polled because the server needs time to notice Vic's
        // disconnect before the list shows 0.
        e.until(() -> e.canvas.screen.kind == 26 && ((Byte) e.canvas.screen.menuExtras.elementAt(0)) == 0);
        e.keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals("Kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn ri\u00eang t\u01b0 \u0111\u1ebfn {b\u1ea1n h\u1eefu offline}.", notice(e));
        e.keys(Emulator.SOFT_LEFT);

        // Xóa removes the row and the server forgets the friend.
        Flows.menu(e, 3);
        e.until(() -> e.canvas.screen.kind == 26);
        e.keys(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        assertEquals("\u0110\u00e3 x\u00f3a Vic kh\u1ecfi danh s\u00e1ch b\u1ea1n b\u00e8.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        assertTrue(e.canvas.screen.menuItems.isEmpty());
    }

    @Test
    public void blockListShowsTheBlockedAndBoRemovesThem() throws Exception {
        Peer xan = new Peer(server.port, "xan", "Xan", 0);
        Emulator e = inChat("yan", "Yan");
        xan.say(0, "", "hello");
        e.until(() -> tab(e, 0).length == 1);
        // DOWN selects Xan's line and FIRE opens the action menu; UP then FIRE is the same
        // sequence that blocked Rose in the earlier test.
        e.keys(Emulator.DOWN, Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        e.until(() -> "\u0110\u00e3 th\u00eam Xan v\u00e0o danh s\u00e1ch c\u1ea5m.".equals(notice(e)));
        e.keys(Emulator.SOFT_LEFT, Emulator.SOFT_RIGHT);

        Flows.menu(e, 4);
        e.until(() -> e.canvas.screen.kind == 26);
        assertEquals("Xan", e.canvas.screen.menuItems.elementAt(0));
        // Firing twice opens Xan's row and picks its first action, whose result the next line
        // asserts.
        e.keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals("\u0110\u00e3 x\u00f3a Xan kh\u1ecfi danh s\u00e1ch c\u1ea5m.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(0, e.canvas.screen.kind);
        Flows.menu(e, 4);
        e.until(() -> e.canvas.screen.kind == 26);
        assertTrue(e.canvas.screen.menuItems.isEmpty());
        xan.close();
    }

    @Test
    public void playersListAndThePlayerMenu() throws Exception {
        Peer zed = new Peer(server.port, "zed", "Zed", 0);
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "abe", "Abe", 0);
        Flows.menu(e, 5);
        e.until(() -> e.canvas.screen.kind == 26);
        // The players list leaves out the player's own role name.
        assertFalse(e.canvas.screen.menuItems.contains("Abe"));
        int row = e.canvas.screen.menuItems.indexOf("Zed");
        for (int i = 0; i < row; i++) {
            e.keys(Emulator.DOWN);
        }
        e.keys(Emulator.FIRE);
        // Firing on a row opens the player menu, kind 4, with that player as its target.
        assertEquals(4, e.canvas.screen.kind);
        assertEquals("Zed", e.canvas.screen.targetName);

        // Xem hàng and Quyết đấu are refused here; Giao dịch is sent and answered.
        e.keys(Emulator.DOWN, Emulator.FIRE);
        assertEquals("Ch\u1ec9 khi \u0111\u1ed1i ph\u01b0\u01a1ng \u0111ang \u1edf tr\u1ea1ng th\u00e1i b\u00e0y h\u00e0ng m\u1edbi c\u00f3 th\u1ec3 ti\u1ebfn h\u00e0nh giao d\u1ecbch.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(0, e.canvas.screen.kind);
        playerMenu(e, row);
        e.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals("\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi giao d\u1ecbch \u0111\u1ebfn Zed.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        playerMenu(e, row);
        e.keys(Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals("Trong khu v\u1ef1c an to\u00e0n kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00e0nh quy\u1ebft \u0111\u1ea5u.", notice(e));
        e.keys(Emulator.SOFT_LEFT);

        // Từ chối with "Nhận yêu cầu" on Hiện ra only goes back; on List it drops the row.
        playerMenu(e, row);
        e.keys(Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.pause(500);
        // Nothing is awaited here, so the fixed pause leaves time for any list change before the
        // test checks that Zed is still listed.
        assertEquals(0, e.canvas.screen.kind);
        assertTrue(e.canvas.screen.menuItems.contains("Zed"));
        Flows.menu(e, 7);
        // Settings page 0, fifth row moved right and saved, sets mainSetting5 to 1 before the same
        // refusal is tried again.
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertEquals(1, SettingsMenu.mainSetting5);
        playerMenu(e, row);
        e.keys(Emulator.UP, Emulator.FIRE);
        e.until(() -> e.canvas.screen.kind == 26);
        assertFalse(e.canvas.screen.menuItems.contains("Zed"));
        zed.close();
    }

    /**
     * The players list again, and the player menu on that row.
     */
    private static void playerMenu(Emulator e, int row) {
        Flows.menu(e, 5);
        e.until(() -> e.canvas.screen.kind == 26);
        for (int i = 0; i < row; i++) {
            e.keys(Emulator.DOWN);
        }
        e.keys(Emulator.FIRE);
    }

    @Test
    public void aLineAfterAnEmptySlotKeepsItsFaceAndTag() {
        // A ChatScreen built with a null argument is enough for addLine on its own.
        ChatScreen chat = new ChatScreen(null);
        chat.addLine(2, null, (byte) 0, (byte) -1, (short) 7, (byte) 0);
        chat.addLine(2, "[\u0110\u1ed9i ng\u0169]An[1]:hi", (byte) 0, (byte) -1, (short) 9, (byte) 4);
        short[][][] meta = (short[][][]) Emulator.value(chat, "lineMeta");
        // The null line took no slot: the next line's short 9 and byte 4 land at slot 0 of tab 2's
        // meta rows 2 and 3, neither shifted nor lost.
        assertEquals(9, meta[2][2][0]);
        assertEquals(4, meta[2][3][0]);
    }
}
