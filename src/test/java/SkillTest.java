/*
 * Checks the skill board against the levels the server sends. openBoard makes a new player, opens
 * menu entry 1 and waits for kind 7, and cell reads the name under the board's cursor. The tests
 * open the details view, train a skill through a confirm step that first adds a pending bonus
 * level, and watch chi and gold drop. They also follow the server's refusal for a missing
 * prerequisite and set or clear hotkeys by digit and from the list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The skill board with the stand-in's levels, details, training and hotkeys.
 */
public class SkillTest extends ClientTest {

    private static Emulator openBoard(String account, String role) {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, account, role, 0);
        Flows.menu(e, 1);
        e.until(() -> e.canvas.screen.kind == 7);
        return e;
    }

    /**
     * Reads the name at the cursor's row and column, so it follows every cursor move without the
     * test tracking the position itself.
     */
    private static String cell(Emulator e) {
        SharedBoard b = e.canvas.screen.board;
        return b.names[b.cursorRow][b.cursorCol];
    }

    @Test
    public void boardShowsTheServersLevelsAndTrainingRaisesOne() {
        Emulator e = openBoard("bea", "Bea");
        SharedBoard b = e.canvas.screen.board;
        assertEquals("Quy\u1ec1n c\u01b0\u1edbc", cell(e));
        assertEquals(1, b.levels[0][1]);
        assertEquals(2000, e.canvas.player.chi);

        // Details of the skill under the cursor, scrolled and closed.
        e.keys(Emulator.SOFT_LEFT, Emulator.FIRE);
        assertEquals(80, e.canvas.screen.kind);
        assertEquals("Quy\u1ec1n c\u01b0\u1edbc", b.descriptionText[0]);
        e.keys(Emulator.DOWN);
        assertEquals(1, b.scrollOffset);
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(7, e.canvas.screen.kind);

        // Cancelling the confirm takes the pending level back; confirming trains it.
        e.keys(Emulator.FIRE);
        assertEquals(-93, e.canvas.screen.kind);
        // Firing raises the pending bonus level of the cell at row 0, column 1 by one before
        // anything is sent, and the right soft key at the confirm puts it back to 0.
        assertEquals(1, b.bonusLevels[0][1]);
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(0, b.bonusLevels[0][1]);
        e.keys(Emulator.FIRE, Emulator.SOFT_LEFT);
        // The new level comes from the server's answer, so the test polls until it reads 2 instead
        // of asserting right after the key.
        e.until(() -> e.canvas.screen.board.levels[0][1] == 2);
        assertEquals(7, e.canvas.screen.kind);
        assertEquals("Quy\u1ec1n c\u01b0\u1edbc", cell(e));
        // Training from level 1 to 2 took chi from 2000 to 1800, and gold reads 900 afterwards.
        assertEquals(1800, e.canvas.player.chi);
        assertEquals(900, e.canvas.player.goldMain);

        // The cursor moves to the nearest occupied cell below; back leaves the board.
        e.keys(Emulator.DOWN);
        assertEquals("Ch\u01b0\u1edfng ph\u00e1p", cell(e));
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(0, e.canvas.screen.kind);
    }

    @Test
    public void theServerRefusesASkillWhosePrerequisiteIsUnlearned() {
        Emulator e = openBoard("cal", "Cal");
        e.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.SOFT_LEFT);
        assertEquals("C\u1ea7n h\u1ecdc Ch\u01b0\u1edfng ph\u00e1p tr\u01b0\u1edbc.", notice(e));
        assertEquals(0, e.canvas.screen.board.bonusLevels[2][1]);
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(7, e.canvas.screen.kind);
    }

    @Test
    public void hotkeysAreSetAndClearedByDigitsAndTheListAndRefusedForPassiveOrUnlearnedSkills() {
        Emulator e = openBoard("dee", "Dee");
        // The id is read before any digit is pressed so that the hotkey slot can be compared to
        // the skill itself. Digit 3 fills slot index 2, and pressing it again clears that slot to
        // -1.
        short id = e.canvas.screen.board.skillIds[0][1];
        e.keys('3');
        assertEquals(id, e.canvas.player.hotkeys[2][0]);
        assertEquals("Quy\u1ec1n c\u01b0\u1edbc", e.canvas.player.hotkeyLabels[2]);
        e.keys('3');
        assertEquals(-1, e.canvas.player.hotkeys[2][0]);

        // Thiết lập phím tắt: the list, Số5.
        e.keys(Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(15, e.canvas.screen.kind);
        e.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(7, e.canvas.screen.kind);
        assertEquals(id, e.canvas.player.hotkeys[4][0]);

        // Unlearned Chưởng pháp, then the passive Thân pháp once trained.
        e.keys(Emulator.DOWN, '1');
        assertEquals("Level 1 tr\u1edf l\u00ean m\u1edbi \u0111\u01b0\u1ee3c c\u00e0i \u0111\u1eb7t ph\u00edm t\u1eaft.", notice(e));
        e.keys(Emulator.SOFT_LEFT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE, Emulator.SOFT_LEFT);
        e.until(() -> e.canvas.screen.board.levels[1][2] == 1);
        e.keys('1');
        assertEquals("V\u00f5 c\u00f4ng b\u1ecb \u0111\u1ed9ng kh\u00f4ng th\u1ec3 c\u00e0i \u0111\u1eb7t ph\u00edm t\u1eaft.", notice(e));
        assertEquals(-1, e.canvas.player.hotkeys[0][0]);
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(7, e.canvas.screen.kind);
        assertTrue(e.canvas.player.chi < 2000);
    }
}
