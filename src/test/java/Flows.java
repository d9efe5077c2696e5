import static org.junit.Assert.assertEquals;

/**
 * The login-panel paths several tests walk, each from the state the previous one leaves.
 */
final class Flows {

    /**
     * From the main menu without a saved account: Bắt đầu, Đăng kí, the form, then the automatic
     * login up to the server list.
     */
    static void register(Emulator e, String account, String password) {
        e.keys(Emulator.FIRE, Emulator.LEFT, Emulator.FIRE);
        e.type(account, password, password);
        e.command("N\u00f4\u0323p");
        e.until(() -> e.canvas.loginPanel.kind == 11);
        e.keys(Emulator.SOFT_LEFT);
        e.until(() -> e.canvas.loginPanel.kind == 37);
        e.keys(Emulator.SOFT_RIGHT);
        e.until(() -> e.canvas.loginPanel.kind == 16);
    }

    /**
     * From the server list: the first server, and the create-role screen of an empty account.
     */
    static void createRole(Emulator e, String name) {
        e.keys(Emulator.FIRE);
        e.until(() -> e.canvas.loginPanel.kind == 10);
        e.keys(Emulator.FIRE);
        e.type(name);
        e.command("X\u00e1c nh\u1eadn");
        e.until(() -> e.canvas.loginPanel.kind == 3);
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(7, e.canvas.loginPanel.kind);
    }

    /**
     * From the role list on a role just made: the poem, skipped, and the enter-game reply.
     */
    static void enterNewRole(Emulator e) {
        e.keys(Emulator.FIRE);
        assertEquals(25, e.canvas.loginPanel.kind);
        e.keys(Emulator.SOFT_RIGHT);
        e.until(() -> e.canvas.screen.ready);
    }

    /**
     * From the main menu: Bắt đầu, Đăng nhập, the login form.
     */
    static void loginForm(Emulator e) {
        e.keys(Emulator.FIRE);
        // With a saved account the start menu begins with Đăng nhập, else it ends with it.
        e.keys(Boolean.TRUE.equals(Emulator.value(e.canvas.loginPanel, "canEnter")) ? Emulator.LEFT : Emulator.RIGHT, Emulator.FIRE);
        e.form();
    }

    /**
     * OK on a security form, the network notice, and the server's answer, then back to the menu.
     */
    static void sendSecurityForm(Emulator e, String answer) {
        e.command("X\u00e1c nh\u1eadn");
        e.until(() -> e.canvas.loginPanel.kind == 12);
        e.keys(Emulator.SOFT_LEFT);
        e.until(() -> e.canvas.loginPanel.kind == 11);
        assertEquals(answer, Emulator.value(e.canvas.loginPanel, "dialogText"));
        e.keys(Emulator.SOFT_LEFT);
    }
}
