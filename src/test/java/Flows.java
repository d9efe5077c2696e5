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
        e.keys(Emulator.FIRE);
        // Đăng kí ends the start menu once an account is saved, and begins it before.
        e.keys(savedAccount(e) ? Emulator.RIGHT : Emulator.LEFT, Emulator.FIRE);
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
        createRole(e, name, 0);
    }

    static void createRole(Emulator e, String name, int job) {
        e.keys(Emulator.FIRE);
        e.until(() -> e.canvas.loginPanel.kind == 10);
        e.keys(Emulator.DOWN);
        for (int i = 0; i < job; i++) {
            e.keys(Emulator.RIGHT);
        }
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
        e.keys(savedAccount(e) ? Emulator.LEFT : Emulator.RIGHT, Emulator.FIRE);
        e.form();
    }

    /**
     * The login form filled and sent, through the network notice.
     */
    static void login(Emulator e, String account, String password) {
        loginForm(e);
        e.type(account, password);
        e.command("X\u00e1c nh\u1eadn");
        e.keys(Emulator.SOFT_LEFT);
    }

    private static boolean savedAccount(Emulator e) {
        return Boolean.TRUE.equals(Emulator.value(e.canvas.loginPanel, "canEnter"));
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

    /**
     * A new account with one role of that job, from the main menu into the game.
     */
    static void newPlayer(Emulator e, String account, String role, int job) {
        register(e, account, "secret1");
        createRole(e, role, job);
        enterNewRole(e);
    }

    /**
     * From the player's status: the game menu entry at that place.
     */
    static void menu(Emulator e, int entry) {
        e.keys(Emulator.FIRE);
        for (int i = 0; i < entry; i++) {
            e.keys(Emulator.DOWN);
        }
        e.keys(Emulator.FIRE);
    }
}
