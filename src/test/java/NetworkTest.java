/*
 * Runs the login panel against the inherited server, for registering, logging in, the security
 * forms, roles, quick play, renaming a quick-play account, server states and pushed messages,
 * asserting on loginPanel.kind and on fields read by name. Many tests register with one emulator,
 * stop it, and start another, so a later step meets the account from the server rather than from
 * client memory. Progress is waited for with until on a panel kind, and key presses stand in for
 * menu choices.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The login flows against the stand-in server: register, login, security, roles, entering the
 * game, quick play, the account rename, server states and pushed messages.
 */
public class NetworkTest extends ClientTest {

    /**
     * Puts latestVersion back to "11" after each test, because
     * pushedCountsNoticeConfigAndANewerVersion raises it to "12" and the server is shared with the
     * tests that follow.
     */
    @After
    public void announceTheCurrentVersion() {
        server.latestVersion = "11";
    }

    /**
     * Reads the panel's private dialogText by name, which holds whatever message the panel shows
     * as kind 11.
     */
    private static String dialog(Emulator e) {
        return (String) Emulator.value(e.canvas.loginPanel, "dialogText");
    }

    @Test
    public void registerRefusesBadInputThenCreatesTheAccountAndLogsIn() {
        Emulator e = Emulator.startToMenu();
        // Without a saved account, LEFT on the start menu moves to the register entry, as in
        // Flows.register.
        e.keys(Emulator.FIRE, Emulator.LEFT, Emulator.FIRE);
        // Each bad form stops at a client-side alert: a name with a space, passwords that differ,
        // and "short", five characters against the 6-16 rule.
        e.type("bad name", "secret1", "secret1");
        e.command("N\u00f4\u0323p");
        assertEquals("Ta\u0300i khoa\u0309n t\u01b0\u0300 1-11 t\u01b0\u0300.", e.alert());
        e.type("bob", "secret1", "secret2");
        e.command("N\u00f4\u0323p");
        assertEquals("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u00f4\u0300ng nh\u00e2\u0301t.", e.alert());
        e.type("bob", "short", "short");
        e.command("N\u00f4\u0323p");
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-16 t\u01b0\u0300.", e.alert());
        e.type("bob", "secret1", "secret1");
        e.command("N\u00f4\u0323p");
        // Only the fourth form reaches the server; its answer shows as kind 11 naming the account,
        // and SOFT_LEFT carries on to kind 37 with the account saved.
        e.until(() -> e.canvas.loginPanel.kind == 11);
        assertTrue(dialog(e).contains("bob"));
        e.keys(Emulator.SOFT_LEFT);
        e.until(() -> e.canvas.loginPanel.kind == 37);
        assertEquals("bob", e.canvas.savedAccount);
    }

    @Test
    public void aTakenAccountBringsTheFormBackWithTheSuggestion() {
        Emulator e = Emulator.startToMenu();
        // Carol is registered by a first emulator, so the second one's attempt meets an account
        // that already exists on the server.
        Flows.register(e, "carol", "secret1");
        e.stop();
        Emulator f = Emulator.startToMenu();
        f.keys(Emulator.FIRE, Emulator.LEFT, Emulator.FIRE);
        f.type("carol", "secret1", "secret1");
        f.command("N\u00f4\u0323p");
        f.until(() -> f.canvas.loginPanel.kind == 11);
        assertEquals("T\u00e0i kho\u1ea3n carol \u0111\u00e3 t\u1ed3n t\u1ea1i.", dialog(f));
        f.keys(Emulator.SOFT_LEFT);
        // After the refusal, the first text field of the returned form holds "carol1", the name
        // the server suggests; if that item is not a TextField, the empty string makes the
        // assertion fail.
        assertEquals("carol1", f.form().get(0) instanceof javax.microedition.lcdui.TextField ? ((javax.microedition.lcdui.TextField) f.form().get(0)).getString() : "");
    }

    @Test
    public void loginRefusesAWrongPasswordAndQuickEnterUsesTheSavedAccountAndRole() {
        Emulator e = Emulator.startToMenu();
        Flows.register(e, "dave", "secret1");
        Flows.createRole(e, "Dave");
        e.stop();

        Emulator f = Emulator.startToMenu();
        Flows.loginForm(f);
        // "12345" has five characters, so it is refused on the client by the 6-16 rule before
        // anything is sent.
        f.type("dave", "12345");
        f.command("X\u00e1c nh\u1eadn");
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-16 t\u01b0\u0300.", f.alert());
        f.type("dave", "wrong12");
        f.tick(true);
        f.command("X\u00e1c nh\u1eadn");
        f.keys(Emulator.SOFT_LEFT);
        f.until(() -> f.canvas.loginPanel.kind == 11);
        // "wrong12" passes the length rule, so this refusal is the server's answer, shown as a
        // kind 11 dialog.
        assertEquals("Sai m\u1eadt kh\u1ea9u.", dialog(f));
        f.keys(Emulator.SOFT_LEFT);
        f.type("dave", "secret1");
        f.tick(true);
        f.command("X\u00e1c nh\u1eadn");
        f.keys(Emulator.SOFT_LEFT);
        f.until(() -> f.canvas.loginPanel.kind == 37);
        f.keys(Emulator.SOFT_RIGHT);
        f.until(() -> f.canvas.loginPanel.kind == 16);
        f.keys(Emulator.FIRE);
        // Kind 16 is the server list and kind 7 the role list, reached by FIRE on the first
        // server.
        f.until(() -> f.canvas.loginPanel.kind == 7);
        // A second role in the right slot, entered: Vào nhanh takes it after a restart.
        f.keys(Emulator.RIGHT);
        Flows.createRole(f, "Dan");
        Flows.enterNewRole(f);
        f.stop();
        // quickEnter stops the emulator and returns it, so only its player state is read; Dan was
        // the last role entered.
        assertEquals("Dan", quickEnter().canvas.player.name);

        // The left one, entered from the role list, is the one taken next.
        Emulator h = Emulator.startToMenu();
        Flows.login(h, "dave", "secret1");
        h.until(() -> h.canvas.loginPanel.kind == 37);
        h.keys(Emulator.SOFT_RIGHT);
        h.until(() -> h.canvas.loginPanel.kind == 16);
        h.keys(Emulator.FIRE);
        h.until(() -> h.canvas.loginPanel.kind == 7);
        // LEFT selects the first slot, and entering Dave from the role list makes Dave the role
        // that quick enter takes next.
        h.keys(Emulator.LEFT, Emulator.FIRE);
        h.until(() -> h.canvas.screen.ready);
        h.stop();
        assertEquals("Dave", quickEnter().canvas.player.name);
    }

    /**
     * Starts again, with the role slot held in memory forgotten as a new process would, and
     * chooses Vào nhanh.
     */
    private static Emulator quickEnter() {
        // The static slot index persists across emulators in one JVM, so it is reset to 0 to test
        // the remembered role rather than this value.
        GameCanvas.roleIndex = 0;
        Emulator g = Emulator.startToMenu();
        g.keys(Emulator.FIRE);
        // The first FIRE opens the start menu with rememberPassword set, and the second takes the
        // quick-enter entry, leading to kind 37 and then into the game.
        assertTrue(g.canvas.rememberPassword);
        g.keys(Emulator.FIRE);
        g.until(() -> g.canvas.loginPanel.kind == 37);
        g.keys(Emulator.SOFT_RIGHT);
        g.until(() -> g.canvas.screen.ready);
        g.stop();
        return g;
    }

    @Test
    public void securityFormsCheckTheirFieldsAndChangeWhatLogsIn() {
        Emulator e = Emulator.startToMenu();
        Flows.register(e, "erin", "secret1");
        e.stop();
        Emulator f = Emulator.startToMenu();
        // Thiết lập bảo mật: the code may not be the password, and must match its confirmation.
        f.keys(Emulator.LEFT, Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
        // The code equals the password and is refused, the code and its confirmation differ and
        // are refused, and only the third form is sent.
        f.type("erin", "secret1", "secret1", "secret1");
        f.command("X\u00e1c nh\u1eadn");
        assertEquals("Ma\u0303 ba\u0309o m\u00e2\u0323t va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng.", f.alert());
        f.type("erin", "secret1", "code77", "code78");
        f.command("X\u00e1c nh\u1eadn");
        assertEquals("Nh\u00e2\u0323p ma\u0303 ba\u0309o m\u00e2\u0323t kh\u00f4ng \u0111\u00f4\u0300ng nh\u00e2\u0301t.", f.alert());
        f.type("erin", "secret1", "code77", "code77");
        Flows.sendSecurityForm(f, "Thi\u1ebft l\u1eadp m\u00e3 b\u1ea3o m\u1eadt th\u00e0nh c\u00f4ng.");

        // Đổi mật khẩu, then Cấp mật khẩu mới with the security code.
        f.keys(Emulator.LEFT, Emulator.FIRE, Emulator.FIRE);
        f.type("erin", "secret1", "secret2", "secret2");
        Flows.sendSecurityForm(f, "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng.");
        f.keys(Emulator.LEFT, Emulator.FIRE, Emulator.LEFT, Emulator.FIRE);
        // "wrong1" is not the security code set above, so the server refuses the new password;
        // SOFT_LEFT and Trở về then return to the menu.
        f.type("erin", "wrong1", "pass33", "pass33");
        Flows.sendSecurityForm(f, "M\u00e3 b\u1ea3o m\u1eadt kh\u00f4ng \u0111\u00fang.");
        f.keys(Emulator.SOFT_LEFT);
        f.command("Tr\u1edf v\u1ec1");
        f.keys(Emulator.LEFT, Emulator.FIRE, Emulator.LEFT, Emulator.FIRE);
        f.type("erin", "code77", "pass33", "pass33");
        Flows.sendSecurityForm(f, "\u0110\u00e3 c\u1ea5p m\u1eadt kh\u1ea9u m\u1edbi.");

        // The old password is refused and the new one logs in, with no advice any more.
        Flows.login(f, "erin", "secret2");
        f.until(() -> f.canvas.loginPanel.kind == 11);
        assertEquals("Sai m\u1eadt kh\u1ea9u.", dialog(f));
        f.keys(Emulator.SOFT_LEFT);
        f.type("erin", "pass33");
        f.command("X\u00e1c nh\u1eadn");
        f.keys(Emulator.SOFT_LEFT);
        f.until(() -> f.canvas.loginPanel.kind == 16);
    }

    @Test
    public void rolesAreCreatedWithASuggestedNameDeletedAndRestored() {
        Emulator e = Emulator.startToMenu();
        Flows.register(e, "fay", "secret1");
        Flows.createRole(e, "Fay");
        // A second role under a taken name: the server's suggestion comes back in the form.
        e.keys(Emulator.RIGHT, Emulator.FIRE);
        e.until(() -> e.canvas.loginPanel.kind == 10);
        e.keys(Emulator.FIRE);
        e.type("Fay");
        e.command("X\u00e1c nh\u1eadn");
        // Kind 35 is the taken-name answer; SOFT_LEFT and FIRE reopen the form, whose first field
        // then holds the suggested name.
        e.until(() -> e.canvas.loginPanel.kind == 35);
        e.keys(Emulator.SOFT_LEFT, Emulator.FIRE);
        assertEquals("Fay1", ((javax.microedition.lcdui.TextField) e.form().get(0)).getString());
        e.command("X\u00e1c nh\u1eadn");
        e.until(() -> e.canvas.loginPanel.kind == 3);
        e.keys(Emulator.SOFT_LEFT);
        // slotNames index 1 is the right slot, where the second role was made.
        String[] names = (String[]) Emulator.value(e.canvas.loginPanel, "slotNames");
        assertEquals("Fay1", names[1]);

        // Delete the second role, then take the deletion back.
        e.keys(Emulator.DOWN, Emulator.FIRE, Emulator.SOFT_LEFT);
        e.until(() -> e.canvas.loginPanel.kind == 3);
        // Deletion is pending, not immediate: the dialog names 3 days and slotCountdown for slot 1
        // reads 3.
        assertTrue(dialog(e).contains("3 ng\u00e0y"));
        assertEquals(3, ((byte[]) Emulator.value(e.canvas.loginPanel, "slotCountdown"))[1]);
        e.keys(Emulator.SOFT_LEFT, Emulator.UP, Emulator.FIRE);
        // Entering a role whose deletion is pending gives a kind 11 dialog instead of the game.
        assertEquals(11, e.canvas.loginPanel.kind);
        e.keys(Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.FIRE, Emulator.SOFT_LEFT);
        e.until(() -> e.canvas.loginPanel.kind == 3);
        // Going through the same steps again takes the deletion back, and the countdown reads -1.
        assertEquals(-1, ((byte[]) Emulator.value(e.canvas.loginPanel, "slotCountdown"))[1]);
        e.keys(Emulator.SOFT_LEFT, Emulator.UP, Emulator.FIRE, Emulator.SOFT_RIGHT);
        e.until(() -> e.canvas.screen.ready);
        assertEquals("Fay1", e.canvas.player.name);
    }

    @Test
    public void quickPlayMakesAnAccountAndARoleAndEntersTheGame() {
        Emulator e = Emulator.startToMenu();
        // The second FIRE takes quick play; one RIGHT on the job row chooses job 1, as in
        // Flows.createRole.
        e.keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals(12, e.canvas.loginPanel.kind);
        e.keys(Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.RIGHT, Emulator.FIRE);
        e.until(() -> e.canvas.loginPanel.kind == 25);
        e.keys(Emulator.SOFT_RIGHT);
        e.until(() -> e.canvas.screen.ready);
        assertEquals(e.canvas.roleName, e.canvas.player.name);
        assertEquals(1, e.canvas.player.job);
        // The account is made by the server, so only its prefix is checked, and the player's name
        // must match the role name the canvas holds.
        assertTrue(e.canvas.savedAccount.startsWith("khach"));
    }

    @Test
    public void aQuickPlayAccountIsRenamedAndLogsInUnderTheNewName() {
        Emulator e = Emulator.startToMenu();
        // Quick play is accepted with its defaults, and only the account and password it saved are
        // kept for the next emulator.
        e.keys(Emulator.FIRE, Emulator.FIRE, Emulator.SOFT_LEFT, Emulator.FIRE);
        e.until(() -> e.canvas.loginPanel.kind == 25);
        String account = e.canvas.savedAccount;
        String password = e.canvas.savedPassword;
        e.stop();

        Emulator f = Emulator.startToMenu();
        Flows.login(f, account, password);
        // Logging in with a quick-play account brings up kind 30; SOFT_LEFT opens the form, where
        // "gina" goes in the third field.
        f.until(() -> f.canvas.loginPanel.kind == 30);
        f.keys(Emulator.SOFT_LEFT);
        f.type(null, null, "gina");
        f.command("X\u00e1c nh\u1eadn");
        f.until(() -> f.canvas.loginPanel.kind == 11);
        f.keys(Emulator.SOFT_LEFT);
        f.until(() -> f.canvas.loginPanel.kind == 37);
        assertEquals("gina", f.canvas.savedAccount);
        f.keys(Emulator.SOFT_RIGHT);
        f.until(() -> f.canvas.loginPanel.kind == 16);
        f.keys(Emulator.FIRE);
        f.until(() -> f.canvas.screen.ready);
    }

    @Test
    public void serversUnderMaintenanceOrFullAreRefused() {
        Emulator e = Emulator.startToMenu();
        Flows.register(e, "hank", "secret1");
        // DOWN picks the second server in the list; its kind 11 dialog names it and its state, and
        // SOFT_LEFT goes back to kind 0, the main menu.
        e.keys(Emulator.DOWN, Emulator.FIRE);
        assertEquals(11, e.canvas.loginPanel.kind);
        assertEquals("[S2 Hoa S\u01a1n]\u0110ang ba\u0309o tri\u0300.", dialog(e));
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(0, e.canvas.loginPanel.kind);
        Flows.login(e, "hank", "secret1");
        e.until(() -> e.canvas.loginPanel.kind == 37);
        e.keys(Emulator.SOFT_RIGHT);
        e.until(() -> e.canvas.loginPanel.kind == 16);
        // The third server is refused with kind 17, the case the test name calls full.
        e.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(17, e.canvas.loginPanel.kind);
    }

    @Test
    public void pushedCountsNoticeConfigAndANewerVersion() {
        Emulator e = Emulator.startToMenu();
        Flows.register(e, "ivan", "secret1");
        // Registering alone is enough for the update URL built from the server's port and the
        // maximum of 100 online to have arrived.
        assertEquals("http://localhost:" + server.port + "/jx2.jad", GameCanvas.updateUrl);
        assertEquals(100, e.canvas.maxOnline);
        server.broadcastNotice("B\u1ea3o tr\u00ec l\u00fac 22h.");
        e.until(() -> e.canvas.loginPanel.kind == 11);
        assertEquals("B\u1ea3o tr\u00ec l\u00fac 22h.", dialog(e));
        e.keys(Emulator.SOFT_LEFT);

        server.latestVersion = "12";
        Flows.login(e, "ivan", "secret1");
        e.until(() -> e.canvas.loginPanel.kind == 37);
        e.keys(Emulator.SOFT_RIGHT);
        // With the server announcing a newer version, login stops at kind 14, and SOFT_RIGHT there
        // sets exitRequested.
        e.until(() -> e.canvas.loginPanel.kind == 14);
        e.keys(Emulator.SOFT_RIGHT);
        assertTrue(e.canvas.exitRequested);
    }
}
