/*
 * Drives the client through the in-game screen and its menu, using Flows to make a fresh player
 * first, and checks screen kinds, stats and view fields after each step. Server-side effects come
 * from the inherited server, pushed notices are read with notice, and one test adds a second
 * player as a Peer. Some tests stop one emulator and start another, so that roles made by the
 * first exist on the server for the second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-game screen and menu, the character sheets, and the rename and
 * guild forms.
 */
public class InGameTest extends ClientTest {

    @Test
    public void statusMenuNoticesAndLeavingTheGame() {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "jack", "Jack", 0);
        assertEquals(0, e.canvas.screen.kind);
        // FIRE opens the menu, which the test expects to be screen kind 1; the two DOWNs move the
        // cursor from 0 to 2.
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN);
        assertEquals(1, e.canvas.screen.kind);
        assertEquals(2, e.canvas.screen.menuCursor);
        e.keys(Emulator.SOFT_RIGHT);
        assertEquals(0, e.canvas.screen.kind);

        // A notice pushed by the server reaches the player while screen kind 0 is showing, and
        // SOFT_LEFT dismisses it without leaving that screen.
        server.broadcastNotice("S\u1ef1 ki\u1ec7n b\u1eaft \u0111\u1ea7u.");
        assertEquals("S\u1ef1 ki\u1ec7n b\u1eaft \u0111\u1ea7u.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(0, e.canvas.screen.kind);

        // UP from the first menu entry reaches the entry that the test expects to set
        // exitRequested and hand the display to something other than this canvas.
        e.keys(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        assertTrue(e.canvas.exitRequested);
        e.until(() -> Emulator.current() != e.canvas);
    }

    @Test
    public void ownSheetSendsTheAllocatedPointsAndShowsTheNewValues() {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "kate", "Kate", 0);
        Flows.menu(e, 0);
        assertEquals(13, e.canvas.screen.kind);
        // One RIGHT on the first row and two on the row below; the first SOFT_LEFT keeps the sheet
        // open, and the second one sends the allocation.
        e.keys(Emulator.RIGHT, Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertEquals(13, e.canvas.screen.kind);
        e.keys(Emulator.SOFT_LEFT);
        // The wait on stat 36 reading 2 is how the test knows the server's reply has landed; the
        // stats it then reads are 2 and 4.
        e.until(() -> e.canvas.player.getStat((byte) 36) == 2);
        assertEquals(11, e.canvas.player.getStat((byte) 2));
        assertEquals(12, e.canvas.player.getStat((byte) 4));
        assertEquals(13, e.canvas.screen.kind);
        assertEquals(2, Emulator.field(e.canvas.screen.characterView, "availablePoints"));

        // Right soft key drops the new allocation and leaves; the server keeps the old values.
        e.keys(Emulator.RIGHT, Emulator.SOFT_RIGHT);
        assertEquals(0, e.canvas.screen.kind);
        Flows.menu(e, 0);
        // The sheet opened again still shows 2 available points and stat 2 at 11, so the dropped
        // allocation changed neither.
        assertEquals(2, Emulator.field(e.canvas.screen.characterView, "availablePoints"));
        assertEquals(11, e.canvas.player.getStat((byte) 2));
    }

    @Test
    public void anotherPlayersSheetShowsThatPlayersValues() {
        Emulator e = Emulator.startToMenu();
        // Leo is made with job 1 and the emulator is stopped, so Leo exists on the server when Mia
        // looks for that name.
        Flows.newPlayer(e, "leo", "Leo", 1);
        e.stop();
        Emulator f = Emulator.startToMenu();
        Flows.newPlayer(f, "mia", "Mia", 2);
        Flows.menu(f, 5);
        f.until(() -> f.canvas.screen.kind == 26);
        // Leo's row is found by its name in the list rather than by a fixed place, and one DOWN is
        // pressed for each row above it.
        int row = f.canvas.screen.menuItems.indexOf("Leo");
        for (int i = 0; i < row; i++) {
            f.keys(Emulator.DOWN);
        }
        f.keys(Emulator.FIRE, Emulator.FIRE);
        f.until(() -> f.canvas.screen.kind == 14);
        assertEquals("Leo", Emulator.value(f.canvas.screen.characterView, "label"));
        // The job-1 name expected for Leo differs from Mia's own job, 2, which is checked below,
        // so the sheet is showing the other player's values.
        assertEquals("V\u00f5 \u0110ang", Emulator.value(f.canvas.screen.characterView, "typeName"));
        f.keys(Emulator.SOFT_RIGHT);
        assertEquals(0, f.canvas.screen.kind);

        Flows.menu(f, 0);
        assertEquals("Mia", Emulator.value(f.canvas.screen.characterView, "name"));
        assertEquals(2, f.canvas.player.job);
    }

    @Test
    public void renameAndGuildFormsCheckTheirLengthAndApplyTheServersAnswer() throws Exception {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "ned", "Ned", 0);
        Flows.menu(e, 8);
        // Two letters break the 3-8 length rule checked on the form, and "Ned" is refused because
        // it equals the current name.
        e.type("Ne");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals("\u0110\u1ed9 d\u00e0i t\u00ean nh\u00e2n v\u1eadt y\u00eau c\u1ea7u t\u1eeb 3 \u0111\u1ebfn 8 ch\u1eef.", e.alert());
        e.type("Ned");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals("Ha\u0303y nh\u00e2\u0323p t\u00ean m\u01a1\u0301i kh\u00f4ng gi\u00f4\u0301ng v\u01a1\u0301i t\u00ean hi\u00ea\u0323n ta\u0323i.", e.alert());
        // Eight letters is the upper bound of the rule, and it is accepted.
        e.type("Nedoviet");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals("\u0110\u1ed5i t\u00ean nh\u00e2n v\u1eadt th\u00e0nh Nedoviet th\u00e0nh c\u00f4ng.", notice(e));
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(0, e.canvas.screen.kind);

        // The new name is the player's: the status view shows it and the players list drops it.
        assertEquals("Nedoviet", e.canvas.player.name);
        // A second player enters the game through its own socket, so the players list has a row
        // other than this player's.
        Peer olga = new Peer(server.port, "olga", "Olga", 0);
        Flows.menu(e, 5);
        e.until(() -> e.canvas.screen.kind == 26);
        assertTrue(e.canvas.screen.menuItems.contains("Olga"));
        assertFalse(e.canvas.screen.menuItems.contains("Nedoviet"));
        // The row is taken now, while the list is open, and is used later to reach Olga's row for
        // the invitation.
        int row = e.canvas.screen.menuItems.indexOf("Olga");
        e.keys(Emulator.SOFT_RIGHT);

        Flows.menu(e, 9);
        assertEquals("L\u00ea\u0323nh tha\u0300nh l\u00e2\u0323p bang", e.form().getTitle());
        // Two letters break the 3-6 guild name rule; "Kiem" has four and is accepted.
        e.type("ab");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals("Y\u00eau c\u00e2\u0300u \u0111\u00f4\u0323 da\u0300i t\u00ean bang t\u01b0\u0300 3-6 t\u01b0\u0300.", e.alert());
        e.type("Kiem");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals("Th\u00e0nh l\u1eadp bang Kiem th\u00e0nh c\u00f4ng.", notice(e));
        e.keys(Emulator.SOFT_LEFT, Emulator.SOFT_RIGHT);

        // The founder may invite at once: Bang phái on Olga's row is sent and answered.
        Flows.menu(e, 5);
        e.until(() -> e.canvas.screen.kind == 26);
        for (int i = 0; i < row; i++) {
            e.keys(Emulator.DOWN);
        }
        e.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        e.until(() -> "\u0110\u00e3 m\u1eddi Olga v\u00e0o bang Kiem.".equals(notice(e)));
        // The Peer is closed only after the invitation notice arrives, so that Olga is still
        // online when it is sent.
        olga.close();
        e.keys(Emulator.SOFT_LEFT);

        // The guild founded is the player's: Bang hội renames it, and the sheet shows the new name.
        Flows.menu(e, 9);
        // Menu entry 9, which founded the guild, now opens a form with a different title because
        // the player already has a guild.
        assertEquals("\u0110\u00f4\u0309i t\u00ean bang", e.form().getTitle());
        e.type("Dao");
        e.command("X\u00e1c nh\u1eadn");
        assertEquals("\u0110\u1ed5i t\u00ean bang th\u00e0nh Dao th\u00e0nh c\u00f4ng.", notice(e));
        e.keys(Emulator.SOFT_LEFT, Emulator.SOFT_RIGHT);
        Flows.menu(e, 0);
        assertEquals("Dao", Emulator.value(e.canvas.screen.characterView, "title"));
    }
}
