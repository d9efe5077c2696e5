/*
 * Walks the client from launch to the main menu and through its entries. The first test waits for
 * load progress 100 and the title, then pauses and resumes the MIDlet and checks that the same
 * canvas is current again. Other tests move the main-menu cursor, which wraps across six entries
 * starting at 2, and open submenus and forms. They save the general setting and the key setup and
 * read both back after restart, and they turn the help and about pages before exit ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Start-up, the main menu, general settings, key setup, help, about and exit.
 */
public class StartupTest extends ClientTest {

    @Test
    public void startsThroughLoadingSplashAndTitleToTheMainMenuAndResumesWhereItWas() {
        Emulator e = Emulator.start();
        // By the time kind 2 shows, loading has reached 100.
        e.until(() -> e.canvas.loginPanel.kind == 2);
        assertEquals(100, e.canvas.loginPanel.loadProgress);
        e.until(() -> e.canvas.loginPanel.kind == 33);
        e.keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals(0, e.canvas.loginPanel.kind);

        // LEFT twice from the starting cursor 2 reaches entry 0, and FIRE opens its submenu. After
        // pause and resume, the next FIRE shows kind 5 just as in the general-setting test, so the
        // menu position survived.
        e.keys(Emulator.LEFT, Emulator.LEFT, Emulator.FIRE);
        SFMIDlet midlet = e.canvas.midlet;
        midlet.pauseApp();
        midlet.startApp();
        assertSame(e.canvas, Emulator.current());
        e.keys(Emulator.FIRE);
        assertEquals(5, e.canvas.loginPanel.kind);
    }

    @Test
    public void mainMenuMovesOpensSubMenusAndGoesBackUp() {
        Emulator e = Emulator.startToMenu();
        GameScreen menu = e.canvas.loginPanel;
        // The cursor starts at 2, so four RIGHT presses go 3, 4, 5 and wrap to 0, and one LEFT
        // wraps back to 5.
        e.keys(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(0, Emulator.field(menu, "menuCursor"));
        e.keys(Emulator.LEFT);
        assertEquals(5, Emulator.field(menu, "menuCursor"));

        // Bảo mật, then Đổi mật khẩu opens its form; back returns to the menu.
        e.keys(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.FIRE);
        assertEquals(2, Emulator.field(menu, "menuLevel"));
        e.keys(Emulator.FIRE);
        assertEquals("S\u01b0\u0309a m\u00e2\u0323t kh\u00e2\u0309u", e.form().getTitle());
        e.command("Tr\u1edf v\u1ec1");
        assertSame(e.canvas, Emulator.current());
        assertEquals(0, Emulator.field(menu, "menuLevel"));

        // Bắt đầu: without a saved account the start menu offers quick play at the cursor.
        e.keys(Emulator.FIRE);
        assertEquals(1, Emulator.field(menu, "menuLevel"));
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(0, Emulator.field(menu, "menuLevel"));
        // Leaving the start submenu puts the cursor back on entry 2, where two FIRE presses reach
        // kind 12.
        assertEquals(2, Emulator.field(menu, "menuCursor"));
        e.keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals(12, menu.kind);
    }

    @Test
    public void generalSettingIsSavedAndBackAfterARestart() {
        Emulator e = Emulator.startToMenu();
        assertTrue(GameCanvas.doubleBuffered);
        // The second FIRE opens the general setting; RIGHT turns double buffering off and the left
        // soft key saves it.
        e.keys(Emulator.LEFT, Emulator.LEFT, Emulator.FIRE, Emulator.FIRE);
        assertEquals(5, e.canvas.loginPanel.kind);
        e.keys(Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertEquals(0, e.canvas.loginPanel.kind);
        assertFalse(GameCanvas.doubleBuffered);

        restart(e);
        assertFalse(GameCanvas.doubleBuffered);
    }

    @Test
    public void keySetupIsSavedDrivesTheMenuAndIsBackAfterARestart() {
        Emulator e = Emulator.startToMenu();
        // Entry 0's submenu, one RIGHT, then FIRE opens the key setup, kind 23.
        e.keys(Emulator.LEFT, Emulator.LEFT, Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
        assertEquals(23, e.canvas.loginPanel.kind);
        // Up, down, left, right, fire, left soft, right soft on the digits 2 8 4 6 5 1 3.
        e.keys('2', '8', '4', '6', '5', '1', '3');
        // The setup closes by itself after the seventh key, so the test waits for kind 0 instead
        // of sending a save key.
        e.until(() -> e.canvas.loginPanel.kind == 0);
        assertEquals('2', GameCanvas.keyUp);
        assertEquals('3', GameCanvas.keySoftRight);

        // The old fire key does nothing now; '6' moves right to Trợ giúp and '5' opens it.
        e.keys(Emulator.FIRE);
        assertEquals(0, Emulator.field(e.canvas.loginPanel, "menuLevel"));
        // From cursor 2, '6' moves to entry 3, the same entry that RIGHT then FIRE opens in the
        // help test, kind 6.
        e.keys('6', '5');
        assertEquals(6, e.canvas.loginPanel.kind);

        restart(e);
        assertEquals('6', GameCanvas.keyRight);
        assertEquals('1', GameCanvas.keySoftLeft);
    }

    @Test
    public void helpTurnsPagesAboutScrollsAndExitEndsTheMidlet() {
        Emulator e = Emulator.startToMenu();
        e.keys(Emulator.RIGHT, Emulator.FIRE);
        assertEquals(6, e.canvas.loginPanel.kind);
        e.keys(Emulator.SOFT_LEFT, Emulator.FIRE);
        // Two more FIRE presses end at index 0, so turning past the last page wraps back to the
        // first.
        assertEquals(2, Emulator.field(e.canvas.loginPanel, "helpIndex"));
        e.keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals(0, Emulator.field(e.canvas.loginPanel, "helpIndex"));
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(0, e.canvas.loginPanel.kind);
        // Opened again, the last page still shows the version once.
        e.keys(Emulator.RIGHT, Emulator.FIRE, Emulator.SOFT_RIGHT, Emulator.RIGHT, Emulator.FIRE);
        assertEquals(6, e.canvas.loginPanel.kind);
        String[] pages = (String[]) Emulator.value(e.canvas.loginPanel, "menuItems");
        assertTrue(pages[pages.length - 1].endsWith(":" + GameScreen.version));
        e.keys(Emulator.SOFT_RIGHT);

        e.keys(Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        // Two RIGHT presses from 2 reach entry 4, which opens kind 22.
        assertEquals(22, e.canvas.loginPanel.kind);
        e.keys(Emulator.DOWN, Emulator.SOFT_RIGHT);
        assertEquals(0, e.canvas.loginPanel.kind);

        e.keys(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        // exitRequested is set at once, while the display change comes later and is polled.
        assertTrue(e.canvas.exitRequested);
        e.until(() -> Emulator.current() != e.canvas);
    }

    /**
     * Ends the MIDlet, forgets the options held in memory as a new process would, and starts
     * again up to the splash.
     */
    private static void restart(Emulator old) {
        old.stop();
        // Without this the static options from the old run would still hold the edited values, and
        // the test could not tell that they were loaded again.
        old.canvas.resetOptions();
        Emulator e = Emulator.start();
        // A different canvas shows that start built new objects instead of reusing the stopped
        // ones.
        assertNotSame(old.canvas, e.canvas);
        e.until(() -> e.canvas.loginPanel.kind == 2);
    }
}
