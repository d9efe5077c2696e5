/**
 * The item panel of a player being looked at. Only its display mode lives here.
 */
final class InventoryMenu {

    /**
     * 4 while another player's stall is shown.
     */
    int mode;
    boolean altListMode;

    InventoryMenu(GameCanvas canvas) {
    }
}
