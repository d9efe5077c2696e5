import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The five in-game settings pages, their presets, saving with music, dropping edits, and the
 * values after a restart.
 */
public class SettingsTest extends ClientTest {

    private static void page(Emulator e, int page) {
        Flows.menu(e, 7);
        assertEquals(5, e.canvas.screen.kind);
        for (int i = 0; i < page; i++) {
            e.keys(Emulator.DOWN);
        }
        e.keys(Emulator.FIRE);
        assertEquals(20, e.canvas.screen.kind);
    }

    @Test
    public void pagesSaveTheirValuesFillPresetsAndAreBackAfterARestart() {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "eve", "Eve", 0);

        // Page 0: "Màu giao diện" to green, saved and applied.
        page(e, 0);
        // Its third row's four options follow a two-option row and still take a quarter of the
        // width each: the last box's left edge is at 3 + 3 * 59 + 4, halfway down the row's box.
        Image buffer = (Image) Emulator.value(e.canvas, "buffer");
        int[] pixel = new int[1];
        e.until(() -> {
            buffer.getRGB(pixel, 0, 1, 184, 5 * GameCanvas.lineHeight + 7, 1, 1);
            return (pixel[0] & 16777215) == GameCanvas.colors[2][0];
        });
        for (int i = 0; i < 10; i++) {
            e.keys(Emulator.DOWN);
        }
        e.keys(Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertEquals(0, e.canvas.screen.kind);
        assertEquals(1, SettingsMenu.mainSetting11);
        assertEquals(0x1A4024, GameCanvas.bgColor);

        // Page 1: preset Vừa fills the rows below; editing a row turns the preset to Chọn.
        page(e, 1);
        e.keys(Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertEquals(1, SettingsMenu.profileSetting0);
        assertEquals(1, SettingsMenu.profileSetting3);
        assertEquals(1, SettingsMenu.profileSetting8);
        // Page 2 shows the shared rows page 1 saved, and page 1 then keeps what page 2 saved.
        page(e, 2);
        e.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertEquals(2, SettingsMenu.sharedSetting0);
        page(e, 1);
        e.keys(Emulator.SOFT_LEFT);
        assertEquals(2, SettingsMenu.sharedSetting0);
        page(e, 1);
        e.keys(Emulator.DOWN, Emulator.RIGHT, Emulator.FIRE);
        assertEquals(3, SettingsMenu.profileSetting0);
        assertEquals(2, SettingsMenu.profileSetting1);

        // Page 2 opens on Chọn, as its rows match no preset; preset Thấp fills them.
        page(e, 2);
        e.keys(Emulator.LEFT, Emulator.SOFT_LEFT);
        assertEquals(2, SettingsMenu.chatSetting0);
        assertEquals(1, SettingsMenu.chatSetting1);
        assertEquals(2, SettingsMenu.chatSetting3);
        assertEquals(2, SettingsMenu.sharedSetting0);

        // Right soft key drops the edits.
        page(e, 3);
        e.keys(Emulator.RIGHT, Emulator.SOFT_RIGHT);
        assertEquals(0, e.canvas.screen.kind);
        assertEquals(0, SettingsMenu.soundSetting0);

        e.stop();
        e.canvas.resetOptions();
        assertEquals(0, SettingsMenu.chatSetting0);
        Emulator f = Emulator.start();
        f.until(() -> f.canvas.loginPanel.kind == 2);
        assertEquals(1, SettingsMenu.mainSetting11);
        assertEquals(3, SettingsMenu.profileSetting0);
        assertEquals(2, SettingsMenu.chatSetting0);
        assertEquals(0x1A4024, GameCanvas.bgColor);
    }

    @Test
    public void theSoundPageStartsAndStopsTheMusic() {
        Emulator e = Emulator.startToMenu();
        Flows.newPlayer(e, "fin", "Fin", 0);
        page(e, 4);
        e.keys(Emulator.RIGHT, Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertEquals(2, SettingsMenu.toggleSetting0);
        e.until(() -> GameCanvas.soundPlayer.playing);
        assertEquals(0, GameCanvas.soundPlayer.track);
        page(e, 4);
        e.keys(Emulator.LEFT, Emulator.LEFT, Emulator.SOFT_LEFT);
        e.until(() -> !GameCanvas.soundPlayer.playing);
    }
}
