/*
 * Drives three recharge offers through the emulator: each test makes a new player and calls offer,
 * which opens main-game menu entry 6, waits for the list, moves down to a row and fires it. Row 0
 * leads to a three-item menu whose left soft key shows a notice and then returns to the list. Row
 * 2 leads to a form that checks its fields one at a time. Row 1 leads to a screen whose form can
 * be cancelled back to the game or submitted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The recharge offers from the stand-in; the SMS offer, the card form and the vendor form,
 * none of which can pay.
 */
public class RechargeTest extends ClientTest {

    /**
     * Both form tests expect this exact notice after a submit, so the card path and the vendor
     * path share one expected text.
     */
    private static final String UNPAID = "Giao d\u1ecbch ch\u01b0a \u0111\u01b0\u1ee3c thanh to\u00e1n, ch\u01b0a c\u1ed9ng xu.";

    private static void offer(Emulator e, int row) {
        Flows.menu(e, 6);
        // Waiting for kind -36 before pressing DOWN keeps the key presses from landing on the
        // screen that was open before the list appeared.
        e.until(() -> e.canvas.screen.kind == -36);
        for (int i = 0; i < row; i++) {
            e.keys(Emulator.DOWN);
        }
        e.keys(Emulator.FIRE);
    }

    @Test
    public void anSmsOfferCannotBeSentAndShowsTheFallbackNotice() {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "gus", "Gus", 0);
        offer(e, 0);
        assertEquals(3, e.canvas.screen.menuItems.size());
        assertEquals(-38, e.canvas.screen.kind);
        e.keys(Emulator.SOFT_LEFT);
        assertTrue(notice(e).startsWith("Xin cha\u0300o! S\u00f4\u0301 di \u0111\u00f4\u0323ng na\u0300y"));
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(-36, e.canvas.screen.kind);
    }

    @Test
    public void theCardFormRefusesEmptyFieldsAndIsAnsweredUnpaid() {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "hal", "Hal", 0);
        offer(e, 2);
        assertEquals("N\u1ea1p xu", e.form().getTitle());
        e.command("X\u00e1c nh\u1eadn");
        assertEquals("M\u01a1\u0300i nh\u00e2\u0323p s\u00f4\u0301 the\u0309.", e.alert());
        e.type("123456789");
        e.command("X\u00e1c nh\u1eadn");
        // The form reports only the first empty field it meets, so filling the first field moves
        // the alert on to the next one.
        assertEquals("M\u01a1\u0300i nh\u00e2\u0323p ma\u0303 xa\u0301c nh\u00e2\u0323n.", e.alert());
        e.type("123456789", "", "1234");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals(UNPAID, notice(e));
    }

    @Test
    public void theVendorFormSendsItsTopUpOrCancelsBackToTheGame() {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "ida", "Ida", 0);
        offer(e, 1);
        assertEquals(-39, e.canvas.screen.kind);
        e.keys(Emulator.SOFT_LEFT);
        assertEquals("VinaphoneNa\u0323p", e.form().getTitle());
        e.command("X\u00f3a b\u1ecf");
        assertEquals(0, e.canvas.screen.kind);

        offer(e, 1);
        e.keys(Emulator.SOFT_LEFT);
        e.type("5555", "6666", "4321");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals(UNPAID, notice(e));
    }
}
