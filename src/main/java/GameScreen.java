/*
 * Runs the client's front end before the game starts, as a state machine keyed by the inherited
 * kind field. It covers startup loading, the splash and title fade, the main menu with its login,
 * security and settings submenus, the account forms, the server list, and role selection and
 * creation, ending with the hand-off to the game screen. Each frame, update() draws the current
 * state and runs its timeouts; handleKey() turns key codes into transitions; setState() runs a
 * state's entry actions before storing it. Requests are byte packets that start with a short
 * action code and go through PacketSender.send, and readState() decodes the matching replies.
 * Account data, the role index and the player live on the GameCanvas passed to bind(), so bind()
 * must run before any other call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Runnable is used only for the background loading thread that setState(21) starts.
 * CommandListener receives the soft-key commands of the LCDUI forms this screen puts on the
 * display, and commandAction tells them apart by comparing the displayable with the stored form
 * references.
 */
public final class GameScreen extends AbstractPanel implements Runnable, CommandListener {
    /**
     * The bound canvas holds the graphics, the connection, the saved and typed account data, the
     * role index and the player object. It is set only by bind(), and most methods dereference it
     * directly, so it must be bound before the first update, key or reply arrives.
     */
    private GameCanvas config;
    /**
     * Row selected in the settings list of state 5. Keys 1 and 2 move it with wrap-around over
     * optionValues, and it indexes optionValues, optionChoices and optionHelp together.
     */
    byte optionIndex = (byte)0;
    /**
     * Version text drawn after a V at the bottom right of the title screen and appended to the
     * last help page when help opens.
     */
    static String version;
    /**
     * Current choice per setting, rebuilt from GameCanvas.doubleBuffered each time the settings
     * screen opens. Entry 0 is 0 when double buffering is on and 1 when it is off. Keys 3 and 4
     * clamp each value to the bounds of its optionChoices row, because update() uses it directly
     * as the second index into optionHelp.
     */
    private static byte[] optionValues;
    /**
     * True when the account has no roles, either because reply 1020 reported zero or because an
     * account was just registered. It decides whether the role list reply leads to creation (state
     * 10) or selection (state 7).
     */
    private boolean noRoles;
    /**
     * Set after a successful registration, so that confirming the success dialog sends the login
     * straight away with the account and password already held in the config instead of reading
     * the visible form. It is cleared as soon as that login has been sent.
     */
    private boolean firstLogin;
    private String message = null;
    /**
     * Text shown by the dialog states (1, 3, 11, 12, 29, 30, 32, 35), scrolled through
     * GameScreen3.scrollLine. Most reply handlers set it just before switching state.
     */
    private String dialogText = null;
    /**
     * Alternative role name sent when a create request is refused with second code 1 of reply
     * 1012. Confirming state 35 copies it into the creation screen as its default name.
     */
    private String suggestedName = null;
    /**
     * Web address from reply 1003 (codes 0, 1 or 120). State 29 hands it to platformRequest when
     * confirmed and then asks the app to exit.
     */
    private String platformUrl = null;
    private Command okCommand;
    private Command backCommand;
    /**
     * True after a role was created in this session. The first enter on that role plays the intro
     * poem of state 25 instead of sending the enter request at once. It is cleared when the poem
     * starts and whenever the main menu is entered.
     */
    private boolean slotPending;
    /**
     * Slot index where the newly created role was placed; it is compared with roleIndex together
     * with slotPending.
     */
    private byte selectedSlot;
    /**
     * Form built by buildForm for the login and security modes. A new Form is created on every
     * call, so commands from an older instance no longer match this reference.
     */
    private Form currentForm;
    /**
     * Separate form used only by the account rename flow of showRenameForm.
     */
    private Form accountForm;
    private Form passwordForm;
    private TextField accountField;
    private TextField passwordField;
    private TextField newAccountField;
    private ChoiceGroup rememberChoice;
    private ChoiceGroup accountTypeChoice;
    private TextField oldPasswordField;
    private TextField newPasswordField;
    private TextField confirmPasswordField;
    private TextField secureCodeField;
    private TextField secureConfirmField;
    private TextField secureCodeInput;
    /**
     * True while the key setup screen still waits for keys. update() sets it to false as soon as
     * no slot of capturedKeys holds the 99999 marker.
     */
    private boolean capturingKeys;
    /**
     * Seven key codes being captured, in the order in which handleKey copies them into GameCanvas:
     * up, down, left, right, fire, left soft key and right soft key. 99999 marks a slot not yet
     * filled, so a real key code of 99999 could not be told apart from an empty slot.
     */
    private int[] capturedKeys;
    /**
     * Frames left before captured keys are saved automatically. It starts at 179 and update()
     * decrements it once per frame, so the countdown shows 9 down to 1 in steps of 20 frames.
     */
    private int saveCountdown;
    /**
     * Prompt label for each capturedKeys slot, picked by the index of the first slot still holding
     * 99999.
     */
    private String[] keyNames = new String[]{"L\u00ean", "Xu\u00f4\u0301ng", "Tra\u0301i", "Pha\u0309i", "OK/t\u00e2\u0301n c\u00f4ng", "Phi\u0301m tra\u0301i", "Phi\u0301m pha\u0309i"};
    /**
     * Percentage shown on the loading bar of state 21. It is reset to 0 on entry and raised by
     * run() in steps of 2.
     */
    byte loadProgress;
    byte tickCounter;
    private byte listSize = (byte)0;
    /**
     * Resource paths without the .png suffix, loaded in this order into images. The index fields
     * below point into this array, so reordering it means changing those indices too.
     */
    public static final String[] imagePaths = new String[]{"/img/cover/logo", "/img/cover/bg", "/img/cover/menu", "/downjoy"};
    /**
     * Cover images, in the same order and of the same length as imagePaths. release() clears them.
     */
    Image[] images;
    private byte logoImageIndex = (byte)0;
    private byte menuBgIndex = (byte)1;
    /**
     * Index of the menu sprite sheet. Half of its height is one row of item pictures, and each
     * picture is an 18-pixel column selected by its position in labelTable.
     */
    private byte menuImageIndex = 2;
    private byte loadingImageIndex = (byte)3;
    /**
     * Text from the version-check reply, shown on the update screen (state 14). It is set back to
     * null once the client version is accepted.
     */
    private String errorText = null;
    /**
     * One screen-width row of ARGB values drawn over the title in intro phase 0. It starts as
     * opaque black 0xFF000000 and loses 0x11 of alpha on every second frame.
     */
    private int[] fadePixels = null;
    /**
     * Help pages stored as title/body pairs, so helpCount is half the array length. When help
     * opens, the last body gets the version put after its final colon.
     */
    private static String[] menuItems = new String[]{"C\u00e0i \u0111\u1eb7t ph\u00edm t\u1eaft", "M\u0103\u0323c \u0111i\u0323nh kh\u00f4ng phu\u0300 h\u01a1\u0323p v\u01a1\u0301i mobile,va\u0300o menu->thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m.", "Chi phi\u0301", "\u672c\u8054\u7f51\u6e38\u620f\u7ec8\u8eab\u514d\u8d39.\u56e0\u901a\u8baf\u4ea7\u751f\u7684\u6d41\u91cf\u8d39\u7528\u7531\u4e2d\u56fd\u79fb\u52a8\u6536\u53d6,\u6536\u8d39\u6807\u51c6\u8bf7\u54a8\u8be2\u5f53\u573010086.", "H\u1ed7 tr\u1ee3", "Mail h\u00f4\u0303 tr\u01a1\u0323 kha\u0301ch ha\u0300ng:hotro@support.example  Hotline:0400000000  WAP:wap.example", "B\u1ea3n quy\u1ec1n", "\u793a\u4f8b\u6e38\u620f\u7248\u6743\u6240\u6709  Copyright \u00a9 2007-2011 Example Studio Inc.  \u6e38\u620f\u7248\u672c:"};
    /**
     * Lines of the info page of state 22, split into pages by drawInfoList.
     */
    private static String[] helpLines = new String[]{"NPH", "Ba\u0309n quy\u00ea\u0300n cu\u0309a game MCVL", "ES pha\u0301t tri\u00ea\u0309n", "Li\u00ean h\u1ec7:hotro@support.example", "Wap:wap.example"};
    /**
     * Server status texts indexed by the status byte of reply 9950. selectServer compares against
     * entries 4 and 5 by string equality to block entry, so those two entries must stay distinct
     * from the others.
     */
    private static String[] typeNames;
    /**
     * Hint text per setting and per choice, read as
     * optionHelp[optionIndex][optionValues[optionIndex]].
     */
    private static String[][] optionHelp;
    /**
     * Highlighted row within the visible page of the server list, from 0 to visibleRows - 1. The
     * selected server is listOffset + listCursor.
     */
    private byte listCursor;
    /**
     * Index of the first server shown on the current page.
     */
    private byte listOffset;
    /**
     * Current help page. Keys 5 and 6 advance it, and it wraps back to 0 after page helpCount - 1.
     */
    private byte helpIndex;
    private byte helpCount;
    /**
     * Server rows per page: one row per 30 pixels of screen height, so a 208-pixel-high screen
     * shows 6 rows. It is fixed when the object is built.
     */
    private byte visibleRows = (byte)(GameCanvas.screenHeight / 30);
    /**
     * These parallel arrays are filled from reply 9950 and are all listSize long. serverTypes
     * holds each server's status text. It is set to null to force a fresh list request the next
     * time state 15 is entered.
     */
    private String[] serverNames;
    private String[] serverIps;
    private String[] serverTypes;
    private byte[] serverFlags;
    private short[] serverLevels;
    private short[] serverStates;
    private boolean optionsLoaded = false;
    private boolean optionsChanged = false;
    /**
     * Empty registration replies already retried. One retry is allowed; the next empty reply falls
     * back to the blank registration form.
     */
    private int retryCount = 0;
    /**
     * Wrapped loading notice for state 21. Its last line gets the current percentage appended when
     * drawn.
     */
    private String[] loadingLines = null;
    /**
     * Mode of the last form built. 0 takes an account and password; 1 takes old, new and confirmed
     * passwords; 2 takes a security code and a new password; 3 takes a password and a security
     * code with confirmation. It is also the action type sendLogin sends after the notice screen,
     * and reply 1003 uses mode 0 to tell a plain login from the other forms.
     */
    private byte formMode;
    /**
     * Text after the first '&' of an error message in replies 1002 and 1027. It is passed to the
     * registration form when the dialog for nextAction -2 is confirmed.
     */
    static String extraInfo = "";
    /**
     * Action run when dialog state 11 is confirmed. It is either a state number to enter, or -1 to
     * reopen the login form, -2 to open registration, or -3 to log in at once with the saved
     * account.
     */
    private byte nextAction;
    /**
     * Account type of the last login request, copied from the config just before the packet is
     * written.
     */
    private byte accountType;
    /**
     * True when a saved account, a password longer than three characters and a server name longer
     * than one character all exist. It selects loginMenu over quickMenu and changes what each
     * index of the login submenu does.
     */
    private boolean canEnter = false;
    private String lastNotice = null;
    /**
     * Number of 1027 phase-2 polls sent. Once it reaches 5, an empty reply ends the wait with a
     * timeout message instead of polling again.
     */
    private int pingCount = 0;
    /**
     * Setting names. The length sizes optionValues, so each name needs a matching row in
     * optionChoices and in optionHelp.
     */
    private static final String[] optionNames = new String[]{"Thi\u00ea\u0301t l\u00e2\u0323p song hoa\u0300 hoa\u0303n"};
    private static final String[][] optionChoices = new String[][]{{"M\u01a1\u0309", "T\u0103\u0301t"}};
    /**
     * Title screen phase: 0 while the black overlay fades, 3 while the blinking prompt is shown,
     * and 5 after the menu has been entered.
     */
    private byte introPhase = (byte)0;
    /**
     * Vertical base of the menu item row. setState(33) sets it to the screen height minus 15 minus
     * half the menu sheet height.
     */
    private int bottomY = 0;
    private int menuHalfHeight = 0;
    /**
     * Which menu state 0 shows: 0 main, 1 login, 2 security, 3 settings. Both handleKey and update
     * switch on it.
     */
    private byte menuLevel;
    private byte pendingFlag = 0;
    /**
     * Poem lines revealed one at a time in state 25 before the game is entered.
     */
    private static String[] introLines;
    /**
     * Line currently fading in during state 25. Lines below it are drawn in white, and lines above
     * it are not drawn yet.
     */
    private byte introLine = (byte)0;
    /**
     * Fade step of the current poem line, 0 to 16, advanced on every second frame.
     */
    private byte introChar = (byte)0;
    /**
     * When true, the flow skips the player's choices. The server list enters the saved server by
     * name, and role selection enters the current role at once.
     */
    private boolean autoEnter;
    /**
     * Per-slot data for the two role slots, all indexed by slot number. A null name marks an empty
     * slot. They are reallocated with length 2 after registration and on every role list reply.
     */
    private String[] slotNames = null;
    private byte[] slotRace = null;
    private byte[] slotJob = null;
    private byte[] slotIcon = null;
    private int[][] slotStats = null;
    private byte[] slotState = null;
    private int[][] slotEquip = null;
    private int[][] slotLook = null;
    private byte[][] slotBuffs = null;
    private byte[][] slotHair = null;
    /**
     * Deletion countdown per slot, or -1 when no deletion is pending. A value of 0 or more blocks
     * entering that role and changes its action label.
     */
    private byte[] slotCountdown = null;
    private int[][] slotPos = null;
    private byte[] slotMap = null;
    /**
     * Action highlighted under the selected slot. 0 enters the role. 1 creates a role in an empty
     * slot, deletes a role, or cancels a pending deletion.
     */
    private byte slotAction;
    /**
     * Choices of state 28. Option 0 opens a web page, and confirming either option then asks the
     * app to exit.
     */
    private String[] forumOptions;
    private static final String[] mainMenu;
    private static final String[] loginMenu;
    private static final String[] quickMenu;
    private static final String[] securityMenu;
    private static final String[] settingsMenu;
    /**
     * Every label used by the four menus. A label's index here, times 18, is the x offset of its
     * picture in the menu sprite sheet, so menu texts must match an entry exactly or they fall
     * back to picture 0.
     */
    private static final String[] labelTable;
    /**
     * Selected item of the current menu. It is also read later by selectServer, where a value
     * below 2 makes the maintenance status refuse entry.
     */
    private byte menuCursor;
    private byte forumCursor;
    /**
     * Creation choices copied from the character screen and sent by sendSlotCreate. selTemplate
     * indexes GameCanvas.colorPresets, which supplies two color ints.
     */
    private byte selRace;
    private byte selJob;
    private byte selTemplate;
    private byte selSex;
    private String selectedName;
    /**
     * Layout of the role selection panel, recomputed on every frame of state 7. slotXLeft and
     * slotXRight are the fixed left edges of the two slots.
     */
    private short slotX;
    private short slotY;
    private short slotW;
    private short slotH;
    private short slotXLeft;
    private short slotXRight;

    static {
        // The status byte of the server list indexes this table, so it must be 0 to 5. Entries 0
        // and 1 share the same text.
        typeNames = new String[]{"T\u1ed1t", "T\u1ed1t", "\u0110\u1ea7y", "Qu\u00e1 t\u1ea3i", "\u0110\u00e2\u0300y", "B\u1ea3o tr\u00ec"};
        // One row for the single setting, with one hint per choice, in the same order as
        // optionChoices.
        optionHelp = new String[][]{{"T\u0103ng[ch\u1ea5t l\u01b0\u1ee3ng][hi\u0300nh a\u0309nh]game.(C\u00f3 \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn mobile,n\u00ea\u0301u c\u00f3 s\u1ef1 kha\u0301c th\u01b0\u01a1\u0300ng,ha\u0303y t\u0103\u0301t bo\u0309 ch\u01b0\u0301c n\u0103ng.)", "[Gia\u0309m]chi\u00ea\u0301m du\u0323ng b\u00f4\u0323 nh\u01a1\u0301 mobile.(C\u00f3 \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn mobile,n\u00ea\u0301u c\u00f3 s\u1ef1 kha\u0301c th\u01b0\u01a1\u0300ng,ha\u0303y t\u0103\u0301t bo\u0309 ch\u01b0\u0301c n\u0103ng)"}};
        (new int[1])[0] = 105;
        (new int[1])[0] = 100;
        introLines = new String[]{"Thi\u00ean ha\u0323 phong v\u00e2n xu\u00e2\u0301t nga\u0303 b\u00f4\u0301i", "Nh\u00e2\u0301t nh\u00e2\u0323p giang h\u00f4\u0300 tu\u00ea\u0301 nguy\u00ea\u0323t th\u00f4i", "Hoa\u0300ng \u0111\u00f4\u0300 ba\u0301 nghi\u00ea\u0323p \u0111a\u0300m ti\u00ea\u0301u gian", "B\u00e2\u0301t th\u0103\u0301ng nh\u00e2n sinh nh\u00e2\u0301t tr\u01b0\u01a1\u0300ng tuy\u0301 ", "\u0110\u00ea\u0300 ki\u00ea\u0301m khoa ky\u0323 huy quy\u0309 vu\u0303", "Ba\u0323ch c\u00f4\u0301t nh\u01b0 s\u01a1n \u0111i\u00ea\u0309u kinh phi", "Tr\u00e2\u0300n s\u01b0\u0323 nh\u01b0 tri\u00ea\u0300u nh\u00e2n nh\u01b0 thuy\u0309 ", "Chi\u0309 tha\u0301n giang h\u00f4\u0300 ky\u0309 nh\u00e2n h\u00f4\u0300i", "-- Giang h\u00f4\u0300 ha\u0300nh"};
        String[] ss = new String[]{"B\u1eaft \u0111\u1ea7u", "C\u00e0i \u0111\u1eb7t", "Tr\u1ee3 gi\u00fap", "NPH", "Tho\u00e1t"};
        mainMenu = new String[]{"C\u00e0i \u0111\u1eb7t", "B\u1ea3o m\u1eadt", "B\u1eaft \u0111\u1ea7u", "Tr\u1ee3 gi\u00fap", "\u5173\u4e8e\u793a\u4f8b", "Tho\u00e1t"};
        loginMenu = new String[]{"\u0110\u0103ng nh\u1eadp", "V\u00e0o nhanh", "\u0110\u0103ng k\u00ed"};
        quickMenu = new String[]{"\u0110\u0103ng k\u00ed", "Ch\u01a1i nhanh", "\u0110\u0103ng nh\u1eadp"};
        securityMenu = new String[]{"C\u1ea5p m\u1eadt kh\u1ea9u m\u1edbi", "\u0110\u1ed5i m\u1eadt kh\u1ea9u", "Thi\u1ebft l\u1eadp b\u1ea3o m\u1eadt"};
        settingsMenu = new String[]{"Thi\u00ea\u0301t l\u00e2\u0323p t\u00f4\u0309ng h\u01a1\u0323p", "C\u00e0i \u0111\u1eb7t ph\u00edm t\u1eaft"};
        labelTable = new String[]{"Ch\u01a1i nhanh", "\u0110\u0103ng k\u00ed", "V\u00e0o nhanh", "\u0110\u0103ng nh\u1eadp", "Thi\u1ebft l\u1eadp b\u1ea3o m\u1eadt", "\u0110\u1ed5i m\u1eadt kh\u1ea9u", "C\u1ea5p m\u1eadt kh\u1ea9u m\u1edbi", "Tho\u00e1t", "\u5173\u4e8e\u793a\u4f8b", "Tr\u1ee3 gi\u00fap", "B\u1eaft \u0111\u1ea7u", "B\u1ea3o m\u1eadt", "C\u00e0i \u0111\u1eb7t", "Thi\u00ea\u0301t l\u00e2\u0323p t\u00f4\u0309ng h\u01a1\u0323p", "C\u00e0i \u0111\u1eb7t ph\u00edm t\u1eaft"};
    }

    /**
     * Only lays out the slot columns and loads the cover images; the canvas is attached later by
     * bind(), and no other field that depends on it is set here.
     */
    public GameScreen() {
        String[] ss = new String[]{"", "\u0110\u0103ng nh\u1eadp", "Ch\u01a1i nhanh", "B\u1ea3o m\u1eadt"};
        String[] ss1 = new String[]{"\u0110\u1ed5i m\u1eadt kh\u1ea9u", "C\u1ea5p m\u1eadt kh\u1ea9u m\u1edbi", "Thi\u1ebft l\u1eadp b\u1ea3o m\u1eadt"};
        (new String[1])[0] = "Chuy\u00ean gia c\u00e0i \u0111\u1eb7t";
        // The two choices of state 28; forumCursor wraps over exactly this many entries.
        this.forumOptions = new String[]{"Di\u00ea\u0303n \u0111a\u0300n", "Tho\u00e1t"};
        this.menuCursor = 0;
        this.forumCursor = 0;
        this.selRace = 0;
        this.selJob = 0;
        this.selTemplate = 0;
        this.selSex = 0;
        this.slotXLeft = 10;
        // The right slot starts at the middle of the screen plus 10 pixels, or plus 5 when
        // screenType is 0. On a 240-pixel-wide screen of another type that gives x 130.
        this.slotXRight = (short)(GameCanvas.screenWidth / 2 + (GameCanvas.screenType != 0?10:5));
        this.images = new Image[imagePaths.length];
        // Images are loaded at construction, so the title and loading screens can draw them before
        // the background load has finished.
        this.loadImages();
    }

    /**
     * Runs on the thread started by setState(21) while update() keeps drawing the progress bar.
     * The steps run in this order, each followed by 2 points of progress, for 10 points in all
     * from this method. After finishLoading it switches to splash state 2, whose entry only resets
     * ticks.
     */
    public final void run() {
        System.currentTimeMillis();
        this.config.initResources();
        this.loadProgress = (byte)(this.loadProgress + 2);
        this.config.loadSprites();
        this.config.loadAnimations();
        this.loadProgress = (byte)(this.loadProgress + 2);
        this.config.loadMaps();
        this.loadProgress = (byte)(this.loadProgress + 2);
        this.config.loadTables();
        this.loadProgress = (byte)(this.loadProgress + 2);
        // The player object is created after the tables are loaded. Reply 1011 later fills it
        // field by field when a role enters the game.
        this.config.player = new GameFlags(this.config);
        this.loadProgress = (byte)(this.loadProgress + 2);
        this.config.finishLoading();
        System.currentTimeMillis();
        this.setState((byte)2);
    }

    /**
     * Loads the cover images in imagePaths order. An IOException ends the loop, so the failing
     * image and every later one stay null, and states that draw them would then hit a null image.
     */
    public final void loadImages() {
        try {
            for(int i = 0; i < this.images.length; ++i) {
                this.images[i] = Image.createImage(imagePaths[i] + ".png");
            }
        } catch (IOException e) {
            ;
        }

    }

    /**
     * Opening without the create flag throws when the store is absent, so a successful open alone
     * shows that the store exists. The store is closed again in both cases, and any error from
     * closing is ignored.
     */
    private static boolean recordStoreExists(String storeName) {
        RecordStore store = null;

        boolean exists;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            exists = true;
        } catch (Exception e) {
            exists = false;
        } finally {
            try {
                if(store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                ;
            }

        }

        return exists;
    }

    /**
     * Stores the canvas and enters state 26, which reads the device id and loads or creates the
     * option record. The next update() then moves to the loading state 21.
     */
    public final void bind(GameCanvas canvas) {
        this.config = canvas;
        this.setState((byte)26);
    }

    /**
     * Builds the account rename form offered after reply 1003 with code 100 or 101. The old
     * account and password are prefilled from the input the login used, and the new name is
     * limited to 11 characters. Its OK command is handled in commandAction, which sends action 4
     * of packet 1003.
     */
    private void showRenameForm() {
        this.okCommand = new Command("X\u00e1c nh\u1eadn", 4, 0);
        this.backCommand = new Command("Tr\u1edf v\u1ec1", 3, 1);
        this.accountForm = new Form("\u0110\u00f4\u0309i t\u00ean ta\u0300i khoa\u0309n");
        this.accountField = new TextField("T\u00ean ta\u0300i khoa\u0309n cu\u0303:", "" + this.config.inputAccount, 20, 0);
        this.passwordField = new TextField("M\u00e2\u0323t ma\u0303:", "" + this.config.inputPassword, 20, 0);
        this.newAccountField = new TextField("T\u00ean ta\u0300i khoa\u0309n m\u01a1\u0301i:", "", 11, 0);
        this.accountForm.append(this.accountField);
        this.accountForm.append(this.passwordField);
        this.accountForm.append(this.newAccountField);
        this.accountForm.append("Chi\u0309 \u0111\u01b0\u1ee3c \u0111\u1ed5i t\u00ean t\u00e0i kho\u1ea3n 1 l\u00e2\u0300n!H\u00e3y ghi nh\u1edb t\u00e0i kho\u1ea3n sau khi \u0111\u1ed5i t\u00ean!");
        this.accountForm.addCommand(this.okCommand);
        this.accountForm.addCommand(this.backCommand);
        this.accountForm.setCommandListener(this);
        Display.getDisplay(this.config.midlet).setCurrent(this.accountForm);
    }

    /**
     * Creates the fields for one form mode without showing it. It is also called only to rebuild
     * rememberChoice and set formMode 0 before a login that is sent without the visible form,
     * which the 1003 reply handler depends on.
     */
    private void buildForm(byte mode) {
        this.formMode = mode;
        this.okCommand = new Command(mode < 4?"X\u00e1c nh\u1eadn":"Ti\u1ebfp t\u1ee5c", 4, 0);
        this.backCommand = new Command("Tr\u1edf v\u1ec1", 3, 1);
        this.accountField = new TextField("Ta\u0300i khoa\u0309n:", this.config.inputAccount, 15, 0);
        // Type 1 is Choice.EXCLUSIVE, a radio group with two entries, so savedAccountType must be
        // 0 or 1 for setSelectedIndex below.
        this.accountTypeChoice = new ChoiceGroup("Loa\u0323i ta\u0300i khoa\u0309n:", 1);
        this.accountTypeChoice.append("123", null);
        this.accountTypeChoice.append("Ta\u0300i khoa\u0309n MCVL", null);
        this.accountTypeChoice.setSelectedIndex(this.config.savedAccountType, true);
        switch(mode) {
        case 0:
            this.currentForm = new Form("\u0110\u0103ng nh\u00e2\u0323p");
            // 65536 is TextField.PASSWORD, which masks the input. The stored password is prefilled
            // only when remember is on; otherwise the field starts empty.
            this.passwordField = new TextField("M\u00e2\u0323t ma\u0303:", this.config.rememberPassword?this.config.inputPassword:"", 16, 65536);
            // Type 2 is Choice.MULTIPLE, giving a single checkbox at index 0 whose state is copied
            // into config.rememberPassword after a successful login.
            this.rememberChoice = new ChoiceGroup("", 2);
            this.rememberChoice.append("Nh\u01a1\u0301 m\u00e2\u0323t kh\u00e2\u0309u", null);
            this.rememberChoice.setSelectedIndex(0, this.config.rememberPassword);
            break;
        case 1:
            this.currentForm = new Form("S\u01b0\u0309a m\u00e2\u0323t kh\u00e2\u0309u");
            this.oldPasswordField = new TextField("M\u00e2\u0323t kh\u00e2\u0309u cu\u0303:", "", 16, 65536);
            this.newPasswordField = new TextField("M\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, 65536);
            this.confirmPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, 65536);
            break;
        case 2:
            this.currentForm = new Form("C\u1ea5p m\u1eadt kh\u1ea9u m\u1edbi");
            this.secureCodeInput = new TextField("Ma\u0303 ba\u0309o m\u00e2\u0323t:", "", 20, 65536);
            this.newPasswordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, 65536);
            this.confirmPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, 65536);
            break;
        case 3:
            this.currentForm = new Form("Thi\u1ebft l\u1eadp b\u1ea3o m\u1eadt");
            this.passwordField = new TextField("M\u00e2\u0323t ma\u0303:", "", 20, 65536);
            this.secureCodeField = new TextField("Ma\u0303 ba\u0309o m\u00e2\u0323t:", "", 20, 65536);
            this.secureConfirmField = new TextField("Xa\u0301c nh\u00e2\u0323n ma\u0303 ba\u0309o m\u00e2\u0323t:", "", 20, 65536);
        }

    }

    /**
     * Builds the fields for the mode, appends them in the order shown, adds OK and back, and makes
     * the form current. Its commands come back to commandAction through currentForm.
     */
    private void showForm(byte mode) {
        this.buildForm(mode);
        this.currentForm.append(this.accountField);
        switch(mode) {
        case 0:
            this.currentForm.append(this.passwordField);
            this.currentForm.append(this.rememberChoice);
            // Outside publisher mode the type choice is hidden and forced to index 1, so sendLogin
            // always sends account type 1 there.
            if(GameCanvas.publisherMode) {
                this.currentForm.append(this.accountTypeChoice);
            } else {
                this.accountTypeChoice.setSelectedIndex(1, true);
            }

            if(GameCanvas.publisherMode) {
                this.currentForm.append("Chi ti\u1ebft:");
                this.currentForm.append("1.\u0110\u0103ng nh\u00e2\u0323p 12: nh\u00e2\u0323p s\u00f4\u0301[123]va\u0300 m\u00e2\u0323t kh\u00e2\u0309u,\u0111\u0103ng nh\u00e2\u0323p va\u0300o game.");
                this.currentForm.append("2.\u0110\u0103ng nh\u00e2\u0323p ta\u0300i khoa\u0309n MCVL: th\u00f4ng qua ta\u0300i khoa\u0309n \u0111\u00e3 \u0111\u0103ng ky\u0301.");
            }
            break;
        case 1:
            this.currentForm.append(this.oldPasswordField);
            this.currentForm.append(this.newPasswordField);
            this.currentForm.append(this.confirmPasswordField);
            if(GameCanvas.publisherMode) {
                this.currentForm.append("Ng\u01b0\u01a1\u0300i ch\u01a1i \u0111\u0103ng nh\u00e2\u0323p[12]kh\u00f4ng h\u00f4\u0303 tr\u01a1\u0323 ti\u0301nh n\u0103ng na\u0300y.(Co\u0301 th\u00ea\u0309 \u0111\u0103ng nh\u00e2\u0323p[123]\u0111\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u)");
            }
            break;
        case 2:
            this.currentForm.append(this.secureCodeInput);
            this.currentForm.append(this.newPasswordField);
            this.currentForm.append(this.confirmPasswordField);
            break;
        case 3:
            this.currentForm.append(this.passwordField);
            this.currentForm.append(this.secureCodeField);
            this.currentForm.append(this.secureConfirmField);
            this.currentForm.append("M\u00e3 b\u1ea3o m\u1eadt l\u00e0 b\u1eb1ng ch\u1ee9ng duy nh\u1ea5t \u0111\u1ec3 t\u00ecm l\u1ea1i m\u1eadt kh\u1ea9u,n\u00ea\u0301u \u0111\u00ea\u0309 l\u00f4\u0323 ho\u0103\u0323c qu\u00ean co\u0301 th\u00ea\u0309 m\u00e2\u0301t ta\u0300i khoa\u0309n!");
        }

        this.currentForm.addCommand(this.okCommand);
        this.currentForm.addCommand(this.backCommand);
        this.currentForm.setCommandListener(this);
        Display.getDisplay(this.config.midlet).setCurrent(this.currentForm);
    }

    /**
     * Shows dialogText in state 11 and records in nextAction what confirming it will do. It resets
     * the shared scroll line so the message starts at its top.
     */
    private void gotoState(byte targetState) {
        GameScreen3.scrollLine = 0;
        super.kind = 11;
        this.nextAction = targetState;
    }

    // Handles a server reply; the stream is always closed afterwards.
    public final void readState(int action, int response, DataInputStream reader) {
        String responseMessage = null;
        byte errorCode = 0;

        try {
            // An error reply starts with a code byte and a message. If the message cannot be read,
            // a fixed text is used instead: a special one for code -99, and a generic one carrying
            // the code otherwise.
            if(response == 1) {
                errorCode = reader.readByte();

                try {
                    responseMessage = reader.readUTF();
                } catch (Exception e) {
                    if(errorCode == -99) {
                        responseMessage = "Xin l\u00f4\u0303i,do c\u00f3 qu\u00e1 nhi\u1ec1u ng\u01b0\u1eddi \u0111\u0103ng nh\u1eadp,ma\u0301y chu\u0309 \u0111ang qu\u00e1 t\u1ea3i,vui lo\u0300ng th\u1eed l\u1ea1i sau.";
                    } else {
                        responseMessage = "L\u00f4\u0303i.(S\u00f4\u0301 hi\u00ea\u0323u:" + errorCode + ")";
                    }
                }
            }

            // The request side of each code is in this class: 1003 comes from sendLogin and the
            // rename form, 1011 from sendEnterGame, 1012 from sendSlotCreate, 1013 and 1024 from
            // handleKey, 1020 from selectServer, and 1027 from sendPing and sendRegisterRequest.
            switch(action) {
            case 1002:
            case 1027:
                if(response == 1) {
                    // Example: a message "Busy&abc" shows "Busy" and keeps "abc" for the
                    // registration form. Without an '&', the whole text is shown and extraInfo is
                    // emptied. The -2 action then opens registration when the dialog is confirmed.
                    int ampIndex = responseMessage.indexOf("&");
                    String displayText = responseMessage;
                    extraInfo = "";
                    if(ampIndex != -1) {
                        displayText = responseMessage.substring(0, ampIndex);
                        extraInfo = responseMessage.substring(ampIndex + 1);
                    }

                    this.dialogText = displayText;
                    this.gotoState((byte)-2);
                    return;
                }

                // A successful 1027 reply carries a phase byte. Phases 1 and 2 are handled here
                // and return. Any other phase falls through to the shared registration success
                // path below.
                if(action == 1027) {
                    byte platformPhase;
                    // Phase 2 answers the poll loop of state 19 and is acted on only while that
                    // state is still current. A non-empty string is shown as the result; an empty
                    // one means there is no answer yet.
                    if((platformPhase = reader.readByte()) == 2) {
                        if(super.kind == 19) {
                            String url;
                            if((url = reader.readUTF()).trim().length() > 0) {
                                this.dialogText = url;
                                this.gotoState((byte)0);
                            } else if(this.pingCount >= 5) {
                                this.dialogText = "Ch\u1edd qua\u0301 l\u00e2u.";
                                this.gotoState((byte)0);
                            } else {
                                // Resetting ticks makes update() send the next poll after another
                                // 200 ticks.
                                super.ticks = 0;
                            }
                        }

                        return;
                    }

                    // Phase 1 answers the registration request of state 18. A returned account
                    // name is written into the account, name, password and confirm fields of the
                    // registration form, and the screen waits in state 9 while that form is shown.
                    if(platformPhase == 1) {
                        if(super.kind == 18) {
                            String account;
                            if((account = reader.readUTF()).trim().length() > 0) {
                                this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                                super.kind = 9;
                                if(this.config.accountHandler == null) {
                                    this.config.accountHandler = new AccountFormHandler(this.config);
                                }

                                this.config.accountHandler.showRegisterForm(true, "");
                                this.config.accountHandler.accountField.setString(account);
                                if(this.config.accountHandler.nameField != null) {
                                    this.config.accountHandler.nameField.setString(account);
                                }

                                this.config.accountHandler.passwordField.setString(account);
                                this.config.accountHandler.confirmPasswordField.setString(account);
                            } else if(this.retryCount == 0) {
                                ++this.retryCount;
                                super.ticks = 0;
                            } else {
                                this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                                super.kind = 9;
                                this.showPending();
                            }
                        }

                        return;
                    }
                }

                // This is the shared success path for 1002 and for 1027 replies of other phases.
                // buildForm(0) recreates rememberChoice, which is read on the next line, and sets
                // formMode 0, so the login sent when the dialog is confirmed is handled as a
                // normal login reply.
                this.buildForm((byte)0);
                this.config.rememberPassword = this.rememberChoice.isSelected(0);
                this.config.saveOptions();
                this.config.savedAccount = this.config.inputAccount;
                this.config.savedPassword = this.config.inputPassword;
                // A newly registered account is always saved as type 1, whatever type the form
                // showed.
                this.config.accountType = 1;
                this.config.savedAccountType = this.config.accountType;
                this.config.savePlayerRecord();
                this.noRoles = true;
                this.firstLogin = true;
                // Two empty slots stand in until reply 1020 replaces them with the real role list.
                this.slotNames = new String[2];
                this.slotIcon = new byte[2];
                this.slotRace = new byte[2];
                this.slotJob = new byte[2];
                this.slotStats = new int[2][9];
                this.slotEquip = new int[2][5];
                this.slotLook = new int[2][5];
                this.slotState = new byte[2];
                this.slotCountdown = new byte[2];
                this.slotPos = new int[2][2];
                this.slotBuffs = new byte[2][9];
                this.slotHair = new byte[2][9];
                this.slotMap = new byte[2];
                // With firstLogin set, confirming this dialog in state 11 sends the login
                // immediately.
                this.dialogText = reader.readUTF();
                this.gotoState((byte)0);
                return;
            case 1003:
                if(response != 1) {
                    // A successful plain login saves the remember choice and credentials, then
                    // reads a notice and a flag. Flag 1 shows the security advice of state 37
                    // first; otherwise the server list of state 15 is entered. serverTypes is
                    // cleared so the list is fetched again.
                    if(this.formMode == 0) {
                        this.config.rememberPassword = this.rememberChoice.isSelected(0);
                        this.config.saveOptions();
                        this.config.savedAccount = this.config.inputAccount;
                        this.config.savedPassword = this.config.inputPassword;
                        this.config.savedAccountType = this.config.accountType;
                        this.config.savePlayerRecord();
                        PacketSender.notice = reader.readUTF();
                        this.serverTypes = null;
                        if(reader.readByte() == 1) {
                            this.setState((byte)37);
                            return;
                        }

                        this.setState((byte)15);
                        return;
                    }

                    // Success of the password and security forms shows only the server text and
                    // returns to the main menu.
                    this.dialogText = reader.readUTF();
                    this.gotoState((byte)0);
                    return;
                }

                // Code 120 offers a web address in state 29; confirming there opens it and exits
                // the app.
                if(errorCode == 120) {
                    GameScreen3.scrollLine = 0;
                    this.dialogText = "M\u01a1\u0300i ho\u0309i" + responseMessage + "B\u01b0\u01a1\u0301c ti\u00ea\u0301p theo.";
                    this.platformUrl = responseMessage;
                    super.kind = 29;
                    return;
                }

                // Codes 100 and 101 go to the rename offer of state 30, code 102 reports a
                // finished rename, and codes 0 and 1 also offer a web address.
                if(errorCode != 100 && errorCode != 101) {
                    if(errorCode == 102) {
                        this.dialogText = responseMessage;
                        // The rename succeeded, so the new name and the password typed in the
                        // rename form become the saved credentials. nextAction -3 then logs in
                        // with them when the dialog is confirmed.
                        this.config.savedAccount = this.newAccountField.getString().trim();
                        this.config.savedPassword = this.passwordField.getString().trim();
                        this.gotoState((byte)-3);
                        return;
                    }

                    GameScreen3.scrollLine = 0;
                    if(errorCode == 0 || errorCode == 1) {
                        this.dialogText = "M\u01a1\u0300i ta\u0323i" + responseMessage + (errorCode == 0?"S\u01b0\u0309a m\u00e2\u0323t kh\u00e2\u0309u.":"\u0110\u1ed5i la\u0323i m\u00e2\u0323t kh\u00e2\u0309u.");
                        this.platformUrl = responseMessage;
                        super.kind = 29;
                        return;
                    }

                    // Any other code shows the message and reopens the login form when confirmed.
                    this.dialogText = responseMessage;
                    this.gotoState((byte)-1);
                    return;
                }

                // Codes 100 and 101 show the message in state 30, whose confirm key opens the
                // rename form and whose back key returns to the menu.
                this.dialogText = responseMessage;
                GameScreen3.scrollLine = 0;
                super.kind = 30;
                return;
            case 1004:
                // On success, the dialog shows a fixed prefix followed by the string the server
                // sends.
                if(response == 1) {
                    this.dialogText = responseMessage;
                    this.gotoState((byte)0);
                    return;
                }

                this.dialogText = "M\u00e2\u0323t kh\u00e2\u0309u la\u0300" + reader.readUTF();
                this.gotoState((byte)0);
                return;
            case 1008:
                // For this reply, response 0 is success. The input account and type are saved with
                // an empty password and role name, so canEnter stays false until a longer password
                // is saved again. The result is shown in state 1, which only offers back.
                if(response == 0) {
                    this.dialogText = reader.readUTF();
                    this.config.savedAccount = this.config.inputAccount;
                    this.config.savedAccountType = this.config.accountType;
                    this.config.savedPassword = "";
                    this.config.roleName = "";
                    this.config.savePlayerRecord();
                } else {
                    this.dialogText = responseMessage;
                }

                GameScreen3.scrollLine = 0;
                super.kind = 1;
                return;
            case 1011:
                // For the enter-game reply, code -124 sends the enter request again at once. Code
                // -125 does nothing, which leaves the waiting state and its timeout in place.
                if(response == 1) {
                    if(errorCode == -124) {
                        this.sendEnterGame();
                        return;
                    }

                    if(errorCode != -125) {
                        // When the message contains a fixed phrase, the dialog is rebuilt around
                        // another slot's role: the last non-empty slot whose name differs from
                        // roleName. If no such slot exists, the name parts are left out.
                        if(responseMessage.indexOf("Nh\u00e2n v\u00e2\u0323t \u0111ang trong game") != -1) {
                            String existingChar = "";

                            for(int s = 0; s < this.slotNames.length; ++s) {
                                if(this.slotNames[s] != null && !this.config.roleName.equals(this.slotNames[s])) {
                                    existingChar = this.slotNames[s];
                                }
                            }

                            this.dialogText = "Ta\u0300i khoa\u0309n na\u0300y co\u0300n nh\u00e2n v\u00e2\u0323t" + (existingChar.trim().length() > 0?"[" + existingChar + "]":"") + "\u0110ang trong game,n\u1ebfu l\u1ea7n tr\u01b0\u1edbc tho\u00e1t kh\u00f4ng \u0111\u00fang tr\u00ecnh t\u1ef1 h\u00e3y ch\u1ecdn nh\u00e2n v\u1eadt tr\u01b0\u1edbc." + (existingChar.trim().length() > 0?"[" + existingChar + "]":"") + "Menu->H\u00ea\u0323 th\u00f4\u0301ng->tho\u00e1t v\u00e0 ti\u00ea\u0301n ha\u0300nh th\u01b0\u0309 la\u0323i.";
                        } else {
                            this.dialogText = responseMessage;
                        }

                        this.gotoState((byte)0);
                    }

                    return;
                }

                // Success: the rest of the reply is one record with a fixed layout, read strictly
                // in order. Any added, removed or reordered read shifts every later field, so this
                // sequence must match the server byte for byte.
                PacketSender.loggedIn = true;
                this.config.enteringGame = true;
                if(!this.config.quickPlay) {
                    this.config.savePlayerRecord();
                }

                // The token and role id come first; the role id is also given to PacketSender for
                // later requests.
                this.config.player.token = reader.readUTF();
                this.config.player.roleId = reader.readInt();
                PacketSender.setRoleId(this.config.player.roleId);
                reader.readLong();
                this.config.serverLine = reader.readByte();
                this.config.player.name = reader.readUTF();
                this.config.player.setRace(reader.readByte());
                this.config.player.setJob(reader.readByte());
                this.config.player.marked = reader.readByte() == 1;
                // The profile is a fixed 50-byte block, handed to the player after a short that
                // follows it is consumed.
                byte[] profileData = new byte[50];
                reader.readFully(profileData);
                reader.readShort();
                this.config.player.setProfile(profileData);
                this.config.player.gold = reader.readInt();
                this.config.player.level = reader.readShort();
                reader.readByte();
                // Nine equipment slots, each sent as an int id followed by level, quality, slot,
                // color and star bytes. Note that level is read before quality.
                this.config.player.equipIds = new int[9];
                this.config.player.equipQuality = new byte[9];
                this.config.player.equipLevel = new byte[9];
                this.config.player.equipSlot = new byte[9];
                this.config.player.equipColor = new byte[9];
                this.config.player.equipStar = new byte[9];

                for(byte i = 0; i < this.config.player.equipIds.length; ++i) {
                    this.config.player.equipIds[i] = reader.readInt();
                    this.config.player.equipLevel[i] = reader.readByte();
                    this.config.player.equipQuality[i] = reader.readByte();
                    this.config.player.equipSlot[i] = reader.readByte();
                    this.config.player.equipColor[i] = reader.readByte();
                    this.config.player.equipStar[i] = reader.readByte();
                }

                // Nine looks as shorts, then nine color bytes, then nine level bytes, each set
                // passed to the player as a whole array.
                int[] looks = new int[9];

                for(byte i = 0; i < looks.length; ++i) {
                    looks[i] = reader.readShort();
                }

                this.config.player.setLooks(looks);
                byte[] lookColors = new byte[9];

                for(byte i = 0; i < lookColors.length; ++i) {
                    lookColors[i] = reader.readByte();
                }

                this.config.player.setLookColors(lookColors);
                byte[] lookLevels = new byte[9];

                for(byte i = 0; i < lookLevels.length; ++i) {
                    lookLevels[i] = reader.readByte();
                }

                this.config.player.setLookLevels(lookLevels);
                // Seven buff entries, each an int id and a flag byte where 1 means active.
                this.config.player.buffIds = new int[7];
                this.config.player.buffActive = new boolean[7];

                for(byte i = 0; i < this.config.player.buffIds.length; ++i) {
                    this.config.player.buffIds[i] = reader.readInt();
                    this.config.player.buffActive[i] = reader.readByte() == 1;
                }

                this.config.player.readExtra(reader);
                // Sixteen bag entries whose length depends on the kind byte. Kind 0 adds one byte,
                // kind 1 adds three, and any other kind adds none, with the missing values left at
                // 0.
                this.config.player.bagItems = new int[16][4];

                for(byte i = 0; i < 16; ++i) {
                    int itemId = reader.readInt();
                    byte itemKind = reader.readByte();
                    byte gioiScroll = 0;
                    byte levelFlag = 0;
                    byte nhanScroll = 0;
                    if(itemKind == 0) {
                        nhanScroll = reader.readByte();
                    } else if(itemKind == 1) {
                        gioiScroll = reader.readByte();
                        levelFlag = reader.readByte();
                        nhanScroll = reader.readByte();
                    }

                    // The single byte of kind 0 goes into the same argument as the last of the
                    // three bytes of kind 1.
                    this.config.player.setBagItem(i, itemId, itemKind, nhanScroll, gioiScroll, levelFlag, false);
                }

                // Twelve quest entries, each a template int, a flag byte and a text, stored by
                // index.
                for(byte i = 0; i < 12; ++i) {
                    int itemTemplate = reader.readInt();
                    byte itemFlags = reader.readByte();
                    String itemDesc = reader.readUTF();
                    this.config.player.setQuestEntry(i, itemTemplate, itemFlags, itemDesc);
                }

                // Three mount entries, each a counter int and a type byte.
                for(byte i = 0; i < 3; ++i) {
                    int counter = reader.readInt();
                    byte mType = reader.readByte();
                    this.config.player.setMountEntry(i, counter, mType);
                }

                // Stats are recomputed once equipment, looks, buffs and bag are all in place,
                // before money and the map are read.
                this.config.player.refreshStats();
                this.config.money = reader.readInt();
                this.config.mapId = reader.readShort();
                this.config.mapLine = reader.readShort();
                // A team id of -1 means no team, and then the state and leader bytes are ignored.
                // A team state of 2 marks the team as full.
                int id = reader.readInt();
                byte teamState = reader.readByte();
                boolean isLeader = reader.readByte() == 1;
                if(id != -1) {
                    this.config.player.teamId = id;
                    this.config.player.inTeam = true;
                    this.config.player.teamLeader = isLeader;
                    if(teamState == 2) {
                        this.config.player.teamFull = true;
                    }
                }

                // A guild id of 0 or more is followed by the guild name, the rank and two ints
                // that are skipped. A negative id has no further fields.
                id = reader.readInt();
                this.config.player.guildId = id;
                if(id >= 0) {
                    this.config.player.guildName = reader.readUTF();
                    this.config.player.guildRank = reader.readByte();
                    reader.readInt();
                    reader.readInt();
                }

                // Marks the game screen as not ready and clears queued messages under their lock
                // before the new session's data is read.
                if(this.config.screen != null) {
                    this.config.screen.ready = false;
                }

                synchronized(this.config.messages) {
                    this.config.messages.removeAllElements();
                }

                // The avatar image bytes follow their length. A length of 0 or less means no
                // avatar, and any earlier image is dropped.
                short avatarLength = reader.readShort();
                if(avatarLength > 0) {
                    byte[] avatarBytes = new byte[avatarLength];
                    reader.readFully(avatarBytes, 0, avatarBytes.length);
                    this.config.avatarImage = Image.createImage(avatarBytes, 0, avatarBytes.length);
                    this.config.player.hasAvatar = true;
                } else {
                    this.config.avatarImage = null;
                    this.config.player.hasAvatar = false;
                }

                this.config.player.honor = reader.readInt();
                GameFlags.readGlobals(reader);
                // Server pairs are two ints each and replace MapData.serverPairs entirely.
                short pairCount = reader.readShort();
                MapData.serverPairs = new int[pairCount][2];

                for(int i = 0; i < pairCount; ++i) {
                    MapData.serverPairs[i][0] = reader.readInt();
                    MapData.serverPairs[i][1] = reader.readInt();
                }

                // The NPC table is the count, then that many bytes and one more byte that are
                // skipped, then four shorts per row.
                short npcCount = reader.readShort();
                this.config.npcTable = new short[npcCount][4];
                reader.skipBytes(npcCount);
                reader.readByte();

                for(short row = 0; row < npcCount; ++row) {
                    for(byte col = 0; col < 4; ++col) {
                        short value = reader.readShort();
                        this.config.npcTable[row][col] = value;
                    }
                }

                // The PK mode byte and the night flag are global to the canvas rather than to the
                // player.
                GameCanvas.pkMode = reader.readByte();
                GameCanvas.nightMode = reader.readByte() == 1;
                byte groupCount;
                // The group table has a byte count; each group is a byte member count followed by
                // that many shorts.
                GameFlags.groupTable = new int[groupCount = reader.readByte()][];

                for(byte i = 0; i < groupCount; ++i) {
                    byte memberCount = reader.readByte();
                    GameFlags.groupTable[i] = new int[memberCount];

                    for(byte k = 0; k < memberCount; ++k) {
                        GameFlags.groupTable[i][k] = reader.readShort();
                    }
                }

                // The task table has a byte count and two shorts per entry. The player's progress
                // and timer arrays are sized to match it.
                this.config.taskTable = new short[reader.readByte()][2];

                for(int i = 0; i < this.config.taskTable.length; ++i) {
                    this.config.taskTable[i][0] = reader.readShort();
                    this.config.taskTable[i][1] = reader.readShort();
                }

                this.config.player.taskProgress = new short[this.config.taskTable.length];
                this.config.player.taskTimers = new short[this.config.taskTable.length];
                this.config.dataLoaded = false;
                this.config.bonusExp = reader.readInt();
                this.config.bonusDrop = reader.readInt();
                this.config.bonusMoney = reader.readInt();
                this.config.bonusSkill = reader.readInt();
                this.config.bonusHonor = reader.readInt();
                this.config.bonusRepair = reader.readInt();
                this.config.connection.serverTime = reader.readLong();
                PacketSender.inGame = true;
                PacketSender.notice = reader.readUTF();
                if(reader.available() > 0) {
                    reader.readByte();
                }

                this.config.player.mapX = reader.readShort();
                this.config.player.mapY = reader.readShort();

                byte hasLimits;
                // Limit values are written into the existing GameFlags.limitTable from index 0,
                // only when the flag byte is 1 and the table exists.
                if((hasLimits = reader.readByte()) == 1 && GameFlags.limitTable != null) {
                    short limitCount = reader.readShort();

                    for(int i = 0; i < limitCount; ++i) {
                        GameFlags.limitTable[i] = reader.readShort();
                    }
                }

                byte hasProgress;
                // Task progress values fill the array sized from the task table, starting at index
                // 0, so the count must not exceed that table's length.
                if((hasProgress = reader.readByte()) == 1) {
                    short progressCount = reader.readShort();

                    for(int i = 0; i < progressCount; ++i) {
                        this.config.player.taskProgress[i] = reader.readShort();
                    }
                }

                reader.readByte();
                byte skillCount;
                GameCanvas.skillIds = new byte[skillCount = reader.readByte()];
                GameCanvas.skillLearned = new boolean[skillCount];
                GameCanvas.skillActive = new boolean[skillCount];
                GameCanvas.skillTypes = new byte[skillCount];
                GameCanvas.skillLevels = new byte[skillCount];
                this.config.skillIcons = new int[skillCount][5];
                this.config.skillIconsAlt = new int[skillCount][5];

                // Each skill is an id, level, type, learned flag and active flag. Index 1 of each
                // icon frame array is set to -1 before loading, and the alternate icons use the
                // skill id plus 16.
                for(byte i = 0; i < skillCount; ++i) {
                    GameCanvas.skillIds[i] = reader.readByte();
                    GameCanvas.skillLevels[i] = reader.readByte();
                    GameCanvas.skillTypes[i] = reader.readByte();
                    GameCanvas.skillLearned[i] = reader.readByte() == 1;
                    GameCanvas.skillActive[i] = reader.readByte() == 1;
                    this.config.skillIcons[i][1] = -1;
                    this.config.skillIconsAlt[i][1] = -1;
                    this.config.iconLoader.loadFrames(GameCanvas.skillIds[i], 0, this.config.skillIcons[i]);
                    this.config.iconLoader.loadFrames(GameCanvas.skillIds[i] + 16, 0, this.config.skillIconsAlt[i]);
                }

                this.config.player.vipPoints = reader.readInt();
                this.config.player.vipExp = reader.readInt();
                this.config.player.vipLevel = reader.readByte();
                this.config.gmLevel = reader.readByte();
                // The connection records the saved account for the session, and GameScreen3 state
                // is reset before the help, tip, shop and hot-item lists are read.
                this.config.connection.setAccount(this.config.savedAccount);
                GameScreen3.resetState();
                byte topicCount;
                GameCanvas.helpTopics = new String[topicCount = reader.readByte()][2];

                for(byte i = 0; i < topicCount; ++i) {
                    GameCanvas.helpTopics[i][0] = reader.readUTF();
                    GameCanvas.helpTopics[i][1] = reader.readUTF();
                }

                byte tipCount;
                GameCanvas.tipTopics = new String[tipCount = reader.readByte()][2];

                for(byte i = 0; i < tipCount; ++i) {
                    GameCanvas.tipTopics[i][0] = reader.readUTF();
                    GameCanvas.tipTopics[i][1] = reader.readUTF();
                }

                byte shopCount;
                GameCanvas.shopIds = new short[shopCount = reader.readByte()];
                GameCanvas.shopFlags = new byte[shopCount][2];
                GameCanvas.shopNames = new String[shopCount];

                for(byte i = 0; i < shopCount; ++i) {
                    GameCanvas.shopIds[i] = reader.readShort();
                    GameCanvas.shopNames[i] = reader.readUTF();
                    GameCanvas.shopFlags[i][0] = reader.readByte();
                    GameCanvas.shopFlags[i][1] = reader.readByte();
                }

                byte hotCount;
                GameCanvas.hotItems = new short[hotCount = reader.readByte()];

                for(byte i = 0; i < hotCount; ++i) {
                    GameCanvas.hotItems[i] = reader.readShort();
                }

                GameCanvas.eventEnabled = reader.readByte() == 1;
                // Once every field has been read, the display is handed from this screen to
                // config.screen.
                this.config.switchScreen(this, this.config.screen);
                return;
            case 1012:
                // If the create request fails, the creation screen is dropped and the error is
                // shown in state 3, whose confirm returns to role selection.
                if(response == 1) {
                    this.config.charSelect = null;
                    this.dialogText = responseMessage;
                    GameScreen3.scrollLine = 0;
                    super.kind = 3;
                    return;
                }

                // On success the server sends a second code byte. 0 means the role was created; 1
                // means the name was not accepted and a message and a suggested name follow. Any
                // other value changes nothing.
                if((errorCode = reader.readByte()) == 0) {
                    this.config.charSelect = null;

                    // The new role goes into the first free slot.
                    for(byte slot = 0; slot < this.slotNames.length; ++slot) {
                        if(this.slotNames[slot] == null) {
                            this.slotNames[slot] = this.selectedName;
                            // slotIcon is drawn as a number under the role, and a new role starts
                            // at 1. The chosen job is also put into the first stat so the slot
                            // draws correctly before a fresh role list arrives.
                            this.slotIcon[slot] = 1;
                            this.slotRace[slot] = this.selRace;
                            this.slotJob[slot] = this.selJob;
                            this.slotStats[slot][0] = this.selJob;
                            this.slotPos[slot][0] = GameCanvas.colorPresets[this.selTemplate][0];
                            this.slotPos[slot][1] = GameCanvas.colorPresets[this.selTemplate][1];
                            this.slotMap[slot] = this.selSex;
                            this.slotState[slot] = 0;
                            this.slotCountdown[slot] = -1;
                            this.selectedSlot = slot;
                            break;
                        }
                    }

                    // Marks the new slot, so entering it first plays the intro poem, and puts the
                    // cursor on the enter action once the dialog is confirmed.
                    this.slotPending = true;
                    this.dialogText = reader.readUTF();
                    GameScreen3.scrollLine = 0;
                    super.kind = 3;
                    this.slotAction = 0;
                    return;
                }

                // The suggested name is kept for state 35, whose confirm puts it into the creation
                // screen and returns to state 10.
                if(errorCode == 1) {
                    this.dialogText = reader.readUTF();
                    this.suggestedName = reader.readUTF();
                    GameScreen3.scrollLine = 0;
                    super.kind = 35;
                }

                return;
            case 1013:
                if(response == 1) {
                    this.dialogText = responseMessage;
                    GameScreen3.scrollLine = 0;
                    super.kind = 3;
                    return;
                }

                // Deletion accepted: the current role gets a countdown of 3, which blocks entering
                // it, and the cursor moves to the second action so cancelling is one key away.
                this.slotCountdown[this.config.roleIndex] = 3;
                this.dialogText = reader.readUTF();
                GameScreen3.scrollLine = 0;
                super.kind = 3;
                this.slotAction = 1;
                return;
            case 1017:
            case 1026:
                if(response == 1) {
                    this.dialogText = responseMessage;
                    this.gotoState((byte)0);
                    return;
                }

                // This reply carries a ready account. Role name, notice, server address, dialog
                // text, server name, account and password are read in that order, then the server
                // flag, level and state.
                this.config.roleName = reader.readUTF();
                PacketSender.notice = reader.readUTF();
                this.config.connection.setAddress(reader.readUTF(), true);
                this.dialogText = reader.readUTF();
                this.config.serverName = reader.readUTF();
                this.config.savedAccount = reader.readUTF();
                this.config.savedPassword = reader.readUTF();
                this.config.savedAccountType = 1;
                this.config.connection.serverFlag = reader.readByte();
                PacketSender.serverLevel = reader.readShort();
                PacketSender.serverState = reader.readShort();
                // The connection opens to the address just read. State 25 then plays the poem, and
                // its key 7 sends the enter request with the roleName set here.
                this.config.connection.connect();
                this.pendingFlag = 0;
                this.setState((byte)25);
                return;
            case 1020:
                if(response == 1) {
                    this.dialogText = responseMessage;
                    this.gotoState((byte)0);
                    return;
                }

                byte roleCount;
                // The count is capped at 2 to match the slot arrays, which are always rebuilt at
                // length 2 below.
                if((roleCount = (byte)Math.min(2, reader.readByte())) == 0) {
                    this.noRoles = true;
                } else {
                    this.noRoles = false;
                }

                this.slotNames = new String[2];
                this.slotIcon = new byte[2];
                this.slotRace = new byte[2];
                this.slotJob = new byte[2];
                this.slotStats = new int[2][9];
                this.slotEquip = new int[2][5];
                this.slotLook = new int[2][5];
                this.slotCountdown = new byte[2];
                this.slotMap = new byte[2];
                this.slotPos = new int[2][2];
                this.slotState = new byte[2];
                this.slotBuffs = new byte[2][9];
                this.slotHair = new byte[2][9];

                // Each role is its name, icon, race, a skipped byte, job and state, then 9 stat
                // shorts, 9 buff bytes, 9 hair bytes, the countdown byte, two position ints and
                // the map byte.
                for(byte slot = 0; slot < roleCount; ++slot) {
                    this.slotNames[slot] = reader.readUTF();
                    this.slotIcon[slot] = reader.readByte();
                    this.slotRace[slot] = reader.readByte();
                    reader.readByte();
                    this.slotJob[slot] = reader.readByte();
                    this.slotState[slot] = reader.readByte();

                    byte k;
                    for(k = 0; k < this.slotStats[slot].length; ++k) {
                        this.slotStats[slot][k] = reader.readShort();
                    }

                    for(k = 0; k < this.slotBuffs[slot].length; ++k) {
                        this.slotBuffs[slot][k] = reader.readByte();
                    }

                    for(k = 0; k < this.slotHair[slot].length; ++k) {
                        this.slotHair[slot][k] = reader.readByte();
                    }

                    this.slotCountdown[slot] = reader.readByte();
                    this.slotPos[slot][0] = reader.readInt();
                    this.slotPos[slot][1] = reader.readInt();
                    this.slotMap[slot] = reader.readByte();
                }

                // A trailing string ends the reply. The account record is saved before the screen
                // moves on to creation or selection.
                reader.readUTF();
                this.config.savePlayerRecord();
                if(this.noRoles) {
                    this.setState((byte)10);
                    return;
                }

                this.setState((byte)7);
                return;
            case 1024:
                if(response == 1) {
                    this.dialogText = responseMessage;
                    GameScreen3.scrollLine = 0;
                    super.kind = 3;
                    return;
                }

                // Cancelling deletion sets the countdown back to -1, so the role can be entered
                // again.
                this.slotCountdown[this.config.roleIndex] = -1;
                this.dialogText = reader.readUTF();
                GameScreen3.scrollLine = 0;
                super.kind = 3;
                this.slotAction = 1;
                return;
            case 6705:
                // The online count and maximum are stored on the canvas without changing state.
                this.config.onlineCount = reader.readInt();
                this.config.maxOnline = reader.readInt();
                return;
            case 9550:
                GameCanvas.readConfig(reader);
                return;
            case 9950:
                // The first string is the newest client version. When it is greater than the 11
                // this client sends, the update screen (state 14) shows the second string.
                String latestVersion = reader.readUTF();
                this.errorText = reader.readUTF();
                if(!isVersionAtMost(latestVersion, "11")) {
                    super.kind = 14;
                    return;
                }

                this.errorText = null;
                this.listSize = reader.readByte();
                this.serverNames = new String[this.listSize];
                this.serverIps = new String[this.listSize];
                this.serverTypes = new String[this.listSize];
                this.serverFlags = new byte[this.listSize];
                this.serverLevels = new short[this.listSize];
                this.serverStates = new short[this.listSize];

                for(int target = 0; target < this.listSize; ++target) {
                    this.serverNames[target] = reader.readUTF();
                    this.serverIps[target] = reader.readUTF();
                    // The status byte must be 0 to 5, the index range of typeNames. Each server's
                    // flag byte follows its status.
                    this.serverTypes[target] = typeNames[reader.readByte()];
                    this.serverFlags[target] = reader.readByte();
                }

                // Levels and states come in a second pass, after all names, addresses, statuses
                // and flags.
                for(int target = 0; target < this.listSize; ++target) {
                    this.serverLevels[target] = reader.readShort();
                    this.serverStates[target] = reader.readShort();
                }

                for(int j = 0; j < this.listSize; ++j) {
                    // With autoEnter, the saved server is entered directly by exact name. This
                    // returns before the server pairs are read, so MapData.serverPairs keeps its
                    // earlier contents in that case.
                    if(this.autoEnter && this.serverNames[j].equals(this.config.serverName)) {
                        this.selectServer(j);
                        return;
                    }
                }

                // The server pairs are two ints each and replace the previous table before the
                // list is shown.
                short pairTotal = reader.readShort();
                MapData.serverPairs = new int[pairTotal][2];

                for(int k = 0; k < pairTotal; ++k) {
                    MapData.serverPairs[k][0] = reader.readInt();
                    MapData.serverPairs[k][1] = reader.readInt();
                }

                this.listCursor = (byte)0;
                this.listOffset = (byte)0;
                super.kind = 16;
                return;
            case 9970:
                this.dialogText = reader.readUTF();
                this.gotoState((byte)0);
                return;
            }
        } catch (Exception e) {
            // Any failure while reading, including a stream that ends early, is only printed. The
            // state stays whatever it was when the failure happened.
            e.printStackTrace();
        } finally {
            // The reader is closed in every case, whether the reply was handled, returned early or
            // failed.
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void sendLogin(byte actionType, boolean autoLogin, boolean silent) {
        // Action 0 logs in. autoLogin copies the saved account, password and type into the input.
        // After registration only buildForm runs, so the input already held in the config is sent.
        // Otherwise the visible form fields are read.
        if(actionType == 0) {
            if(autoLogin) {
                this.buildForm((byte)0);
                this.config.inputAccount = this.config.savedAccount;
                this.config.inputPassword = this.config.savedPassword;
                this.config.accountType = this.config.savedAccountType;
            } else if(!this.firstLogin) {
                this.config.inputAccount = this.accountField.getString();
                this.config.inputPassword = this.passwordField.getString();
                this.config.accountType = (byte)this.accountTypeChoice.getSelectedIndex();
            } else {
                this.buildForm((byte)0);
            }
        } else {
            // Security and rename actions take only the account and type from the form here. Their
            // other fields are read while the packet is written.
            this.config.inputAccount = this.accountField.getString();
            this.config.accountType = (byte)this.accountTypeChoice.getSelectedIndex();
        }

        this.accountType = this.config.accountType;

        try {
            // The connection is created on first use with the fixed default address. selectServer
            // and replies 1017 and 1026 later move it to a server's own address.
            if(this.config.connection == null) {
                this.config.connection = new PacketSender(this.config, "203.0.113.77:9001");
            }

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos;
                (dos = new DataOutputStream(bos)).writeShort(1003);
                // The packet layout is: account, action byte, account type, client id, a constant
                // 6, the fields of the action, then the client version string 11 that reply 9950
                // is compared against.
                dos.writeUTF(this.config.inputAccount.trim() + "");
                dos.writeByte(actionType);
                dos.writeByte(this.accountType);
                dos.writeUTF(GameCanvas.clientId);
                dos.writeByte(6);
                switch(actionType) {
                case 0:
                    dos.writeUTF(this.config.inputPassword.trim());
                    break;
                case 1:
                    dos.writeUTF(this.oldPasswordField.getString().trim());
                    dos.writeUTF(this.newPasswordField.getString().trim());
                    break;
                case 2:
                    dos.writeUTF(this.secureCodeInput.getString().trim());
                    dos.writeUTF(this.newPasswordField.getString().trim());
                    break;
                case 3:
                    dos.writeUTF(this.passwordField.getString().trim());
                    dos.writeUTF(this.secureCodeField.getString().trim());
                    break;
                case 4:
                    dos.writeUTF(this.passwordField.getString().trim());
                    dos.writeUTF(this.newAccountField.getString().trim());
                }

                dos.writeUTF("11");
                PacketSender.send(bos.toByteArray());
                dos.close();
            } catch (Exception e) {
                ;
            }

            // The waiting state 27 is entered even if building or sending failed. It ends either
            // through a reply or through the 6000-tick timeout in update().
            super.kind = 27;
            super.ticks = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The character creation form is checked first, then the rename form, then the login and
        // security form.
        if(this.config.charSelect != null && displayable == this.config.charSelect.form) {
            this.config.charSelect.commandAction(command, displayable);
        } else if(displayable == this.accountForm) {
            // Rename sends action 4 with account type 1, the old account, password and new name,
            // then waits in state 9 while the canvas is shown again.
            if(command == this.okCommand) {
                try {
                    if(this.config.connection == null) {
                        this.config.connection = new PacketSender(this.config, "203.0.113.77:9001");
                    }

                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos;
                        (dos = new DataOutputStream(bos)).writeShort(1003);
                        dos.writeUTF(this.accountField.getString().trim());
                        dos.writeByte(4);
                        dos.writeByte(1);
                        dos.writeUTF(GameCanvas.clientId);
                        dos.writeByte(6);
                        dos.writeUTF(this.passwordField.getString().trim());
                        dos.writeUTF(this.newAccountField.getString().trim());
                        dos.writeUTF("11");
                        PacketSender.send(bos.toByteArray());
                        dos.close();
                    } catch (Exception e) {
                        ;
                    }

                    this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                    super.kind = 9;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Display.getDisplay(this.config.midlet).setCurrent(this.config);
            } else {
                this.setState((byte)0);
                Display.getDisplay(this.config.midlet).setCurrent(this.config);
            }
        } else {
            if(displayable == this.currentForm) {
                if(command == this.okCommand) {
                    // Every mode first requires an account of 1 to 15 characters, as checked by
                    // isValidAccount.
                    if(!GameCanvas.isValidAccount(this.accountField.getString(), 1, 15)) {
                        this.config.showAlert("Ta\u0300i khoa\u0309n 1-15 t\u01b0\u0300.");
                        return;
                    }

                    // Per mode: 0 needs a password of 6 to 16 characters. 1 needs matching new and
                    // confirm fields and both passwords 6 to 16. 2 needs a code of 4 to 10,
                    // matching new and confirm fields and a new password of 4 to 10. 3 needs a
                    // password of 4 to 20 and a code of 4 to 10 that differs from the password and
                    // matches its confirmation.
                    switch(this.formMode) {
                    case 0:
                        if(!GameCanvas.isValidLength(this.passwordField.getString(), 6, 16)) {
                            this.config.showAlert("M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-16 t\u01b0\u0300.");
                            return;
                        }
                        break;
                    case 1:
                        // The match is checked on trimmed text, so "abc123 " and "abc123" count as
                        // equal.
                        if(!this.newPasswordField.getString().trim().equals(this.confirmPasswordField.getString().trim())) {
                            this.config.showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u00f4\u0300ng nh\u00e2\u0301t.");
                            return;
                        }

                        if(!GameCanvas.isValidLength(this.newPasswordField.getString().trim(), 6, 16) || !GameCanvas.isValidLength(this.oldPasswordField.getString().trim(), 6, 16)) {
                            this.config.showAlert("M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-16 t\u01b0\u0300.");
                            return;
                        }
                        break;
                    case 2:
                        if(!GameCanvas.isValidLength(this.secureCodeInput.getString(), 4, 10)) {
                            this.config.showAlert("Ma\u0303 ba\u0309o m\u00e2\u0323t t\u01b0\u0300 4-10 t\u01b0\u0300.");
                            return;
                        }

                        if(!this.newPasswordField.getString().trim().equals(this.confirmPasswordField.getString().trim())) {
                            this.config.showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u00f4\u0300ng nh\u00e2\u0301t.");
                            return;
                        }

                        if(!GameCanvas.isValidLength(this.newPasswordField.getString().trim(), 4, 10)) {
                            this.config.showAlert("M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 4-10 t\u01b0\u0300.");
                            return;
                        }
                        break;
                    case 3:
                        if(!GameCanvas.isValidLength(this.passwordField.getString(), 4, 20)) {
                            this.config.showAlert("M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 4-20 t\u01b0\u0300.");
                            return;
                        }

                        if(!GameCanvas.isValidLength(this.secureCodeField.getString(), 4, 10)) {
                            this.config.showAlert("Ma\u0303 ba\u0309o m\u00e2\u0323t t\u01b0\u0300 4-10 t\u01b0\u0300.");
                            return;
                        }

                        // The code and the password are compared after trimming, so spaces at
                        // either end do not make them differ.
                        if(this.secureCodeField.getString().trim().equals(this.passwordField.getString().trim())) {
                            this.config.showAlert("Ma\u0303 ba\u0309o m\u00e2\u0323t va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng.");
                            return;
                        }

                        if(!this.secureCodeField.getString().trim().equals(this.secureConfirmField.getString().trim())) {
                            this.config.showAlert("Nh\u00e2\u0323p ma\u0303 ba\u0309o m\u00e2\u0323t kh\u00f4ng \u0111\u00f4\u0300ng nh\u00e2\u0301t.");
                            return;
                        }
                    }

                    this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                    super.ticks = 0;
                    Display.getDisplay(this.config.midlet).setCurrent(this.config);
                    // Valid input is not sent yet. State 12 shows the network notice, and its
                    // confirm key calls sendLogin with formMode.
                    this.setState((byte)12);
                    return;
                }

                if(command == this.backCommand) {
                    this.setState((byte)0);
                    Display.getDisplay(this.config.midlet).setCurrent(this.config);
                    return;
                }
            } else if(displayable == null) {
                if(command == this.okCommand) {
                    if(!GameCanvas.isValidCharacterName(((TextField)null).getString())) {
                        this.config.showAlert("\u0110\u1ed9 d\u00e0i t\u00ean nh\u00e2n v\u1eadt y\u00eau c\u1ea7u t\u1eeb 3 \u0111\u1ebfn 8 ch\u1eef.");
                        return;
                    }

                    this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                    super.ticks = 0;
                    super.kind = 9;
                    Display.getDisplay(this.config.midlet).setCurrent(this.config);
                    this.sendSlotCreate();
                }

                if(command == this.backCommand) {
                    this.setState((byte)7);
                    Display.getDisplay(this.config.midlet).setCurrent(this.config);
                    return;
                }
            }

        }
    }

    /**
     * Quick play creates the role through PacketSender.sendQuickCreate with the client id.
     * Otherwise packet 1012 carries the name, job, race, the two preset colors, sex and a trailing
     * 0; job is written before race.
     */
    private void sendSlotCreate() {
        if(this.config.quickPlay) {
            PacketSender.sendQuickCreate(GameCanvas.clientId, this.selRace, this.selJob, GameCanvas.colorPresets[this.selTemplate][0], GameCanvas.colorPresets[this.selTemplate][1], this.selSex);
        } else {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos;
                (dos = new DataOutputStream(bos)).writeShort(1012);
                dos.writeUTF(this.selectedName);
                dos.writeByte(this.selJob);
                dos.writeByte(this.selRace);
                dos.writeInt(GameCanvas.colorPresets[this.selTemplate][0]);
                dos.writeInt(GameCanvas.colorPresets[this.selTemplate][1]);
                dos.writeByte(this.selSex);
                dos.writeByte(0);
                PacketSender.send(bos.toByteArray());
                dos.close();
            } catch (Exception e) {
                ;
            }

        }
    }

    /**
     * Quick-play path after the notice screen: it makes sure a connection exists and opens role
     * creation (state 10) without sending a login.
     */
    private void sendStart() {
        if(this.config.connection == null) {
            this.config.connection = new PacketSender(this.config, "203.0.113.77:9001");
        }

        this.setState((byte)10);
    }

    /**
     * Drops the cover images and the forms; images becomes null rather than an empty array.
     */
    public final void release() {
        if(this.images != null) {
            for(int i = 0; i < this.images.length; ++i) {
                if(this.images[i] != null) {
                    this.images[i] = null;
                }
            }

            this.images = null;
        }

        this.currentForm = null;
        this.passwordForm = null;
    }

    // Key handling for the current screen state.
    public final void handleKey(int key) {
        // Key codes arrive as small numbers. Here 1 and 2 step backward and forward in vertical
        // lists and dialogs, 3 and 4 in horizontal menus, 5 and 6 confirm, and 7 goes back.
        switch(super.kind) {
        case 0:
            this.handleMenuKey(key);
            return;
        case 1:
            // In a plain message, key 1 scrolls up with a floor at 0, keys 2 and 5 scroll down,
            // and key 7 returns to the menu.
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            case 7:
                this.setState((byte)0);
            }

            return;
        case 3:
        case 11:
        case 20:
        case 29:
        case 30:
        case 32:
        case 35:
            // Shared handling for confirm dialogs. Key 6 acts according to kind, and a kind 3
            // dialog falls through to role selection.
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            case 6:
                if(super.kind == 32) {
                    this.showForm((byte)2);
                    return;
                }

                if(super.kind == 20) {
                    this.showForm((byte)3);
                    return;
                }

                if(super.kind == 35) {
                    this.config.charSelect.defaultName = this.suggestedName;
                    super.kind = 10;
                    return;
                }

                if(super.kind == 30) {
                    this.showRenameForm();
                    return;
                }

                // The app is asked to exit even when platformRequest throws, because the flag is
                // set in finally.
                if(super.kind == 29) {
                    try {
                        ((MIDlet)this.config.midlet).platformRequest(this.platformUrl);
                    } catch (Exception e) {
                        ;
                    } finally {
                        this.config.exitRequested = true;
                    }

                    return;
                }

                // Kind 11 runs nextAction. A pending first login takes priority, then -1, -2 and
                // -3; any other value is entered as a state.
                if(super.kind == 11) {
                    if(this.firstLogin) {
                        this.sendLogin((byte)0, false, false);
                        this.firstLogin = false;
                        return;
                    }

                    if(this.nextAction == -1) {
                        this.showForm((byte)0);
                        return;
                    }

                    if(this.nextAction == -2) {
                        super.kind = 9;
                        if(this.config.accountHandler == null) {
                            this.config.accountHandler = new AccountFormHandler(this.config);
                        }

                        this.config.accountHandler.showRegisterForm(true, extraInfo);
                        return;
                    }

                    if(this.nextAction == -3) {
                        this.autoEnter = true;
                        this.sendLogin((byte)0, true, false);
                        return;
                    }

                    this.setState(this.nextAction);
                    return;
                }

                this.setState((byte)7);
                return;
            // Only the web-address and rename offers can be left with key 7. The other dialogs
            // ignore it.
            case 7:
                if(super.kind == 29 || super.kind == 30) {
                    this.setState((byte)0);
                }
            }

            return;
        case 4:
        case 17:
            if(key == 7) {
                this.setState((byte)0);
            }

            return;
        case 5:
            // Every key in settings resets the hint scroll, so a new hint starts from its
            // beginning.
            this.config.settings.scrollOffset = 0;
            this.config.settings.scrollDelay = 20;
            switch(key) {
            case 1:
                --this.optionIndex;
                if(this.optionIndex < 0) {
                    this.optionIndex = (byte)(optionValues.length - 1);
                }
                return;
            case 2:
                ++this.optionIndex;
                if(this.optionIndex > optionValues.length - 1) {
                    this.optionIndex = (byte)0;
                }
                return;
            case 3:
                --optionValues[this.optionIndex];
                if(optionValues[this.optionIndex] < 0) {
                    optionValues[this.optionIndex] = (byte)0;
                }
                return;
            case 4:
                ++optionValues[this.optionIndex];
                if(optionValues[this.optionIndex] > optionChoices[this.optionIndex].length - 1) {
                    optionValues[this.optionIndex] = (byte)(optionChoices[this.optionIndex].length - 1);
                }
                return;
            // Saving maps choice 0 to double buffering on and stores the options, then falls
            // through to leave the screen as key 7 does.
            case 5:
            case 6:
                GameCanvas.doubleBuffered = optionValues[0] == 0;
                this.config.saveOptions();
            case 7:
                this.setState((byte)0);
            default:
                return;
            }
        case 6:
            switch(key) {
            case 5:
            case 6:
                ++this.helpIndex;
                if(this.helpIndex > this.helpCount - 1) {
                    this.helpIndex = (byte)0;
                }
                break;
            case 7:
                this.setState((byte)0);
            }

            return;
        case 7:
            switch(key) {
            // Key 1 picks the enter action only when the slot holds a role; key 2 always picks the
            // second action.
            case 1:
                if(this.slotNames[this.config.roleIndex] != null) {
                    this.slotAction = (byte)0;
                }
                return;
            case 2:
                this.slotAction = (byte)1;
                return;
            // Keys 3 and 4 choose the left or right slot and pick enter for a role or create for
            // an empty slot.
            case 3:
                this.config.roleIndex = (byte)0;
                if(this.slotNames[this.config.roleIndex] != null) {
                    this.slotAction = (byte)0;
                    return;
                }

                this.slotAction = (byte)1;
                return;
            case 4:
                this.config.roleIndex = (byte)1;
                if(this.slotNames[this.config.roleIndex] != null) {
                    this.slotAction = (byte)0;
                    return;
                }

                this.slotAction = (byte)1;
                return;
            case 5:
            case 6:
                // On an empty slot only the create action works, and creation is redirected to
                // slot 0 whenever slot 0 is empty.
                if(this.slotNames[this.config.roleIndex] == null) {
                    if(this.slotAction == 1) {
                        if(this.slotNames[0] == null) {
                            this.config.roleIndex = (byte)0;
                        }

                        this.setState((byte)10);
                    }

                    return;
                }

                // A role counting down to deletion cannot be entered. Its second action opens the
                // cancel-deletion confirmation of state 31.
                if(this.slotCountdown[this.config.roleIndex] >= 0) {
                    if(this.slotAction == 0) {
                        this.dialogText = "\u0110ang \u0111\u01a1\u0323i xoa\u0301,n\u00ea\u0301u mu\u00f4\u0301n s\u01b0\u0309 du\u0323ng,ha\u0303y bo\u0309 xoa\u0301.";
                        this.gotoState((byte)7);
                        return;
                    }

                    if(this.slotAction == 1) {
                        GameScreen3.scrollLine = 0;
                        super.kind = 31;
                    }

                    return;
                }

                // A role created in this session plays the intro poem once; after that, enter
                // sends the request directly.
                if(this.slotAction == 0) {
                    if(this.slotPending && this.selectedSlot == this.config.roleIndex) {
                        this.slotPending = false;
                        this.setState((byte)25);
                        return;
                    }

                    this.sendEnterGame();
                    return;
                }

                if(this.slotAction == 1) {
                    GameScreen3.scrollLine = 0;
                    super.kind = 8;
                }

                return;
            case 7:
                this.setState((byte)0);
            default:
                return;
            }
        case 8:
            // Delete confirmation: keys 1, 2 and 5 scroll, and key 7 returns to role selection.
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            // Packet 1013 carries an empty string and then the role name. The screen then waits in
            // state 9 for the reply.
            case 6:
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos;
                    (dos = new DataOutputStream(bos)).writeShort(1013);
                    dos.writeUTF("");
                    dos.writeUTF(this.slotNames[this.config.roleIndex]);
                    PacketSender.send(bos.toByteArray());
                    dos.close();
                } catch (Exception e) {
                    ;
                }

                this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                super.ticks = 0;
                super.kind = 9;
                Display.getDisplay(this.config.midlet).setCurrent(this.config);
                return;
            case 7:
                this.setState((byte)7);
            }

            return;
        case 10:
            byte selectResult;
            // The creation screen returns 0 when the player confirms and 1 when leaving. Any other
            // result keeps state 10.
            if((selectResult = this.config.charSelect.handleKey(key)) == 0) {
                this.selectedName = this.config.charSelect.getName();
                this.selRace = this.config.charSelect.getRace();
                this.selJob = this.config.charSelect.getJob();
                this.selTemplate = this.config.charSelect.getTemplate();
                this.selSex = this.config.charSelect.getSex();
                if(!this.config.quickPlay) {
                    this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                    super.ticks = 0;
                    super.kind = 9;
                    Display.getDisplay(this.config.midlet).setCurrent(this.config);
                    this.sendSlotCreate();
                    return;
                }

                this.sendSlotCreate();
                super.kind = 9;
                return;
            }

            // This break leaves the outer switch and reaches the final setState(0) back to the
            // menu.
            if(selectResult == 1) {
                break;
            }

            return;
        case 12:
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            case 6:
                // Confirm sends the login for formMode; in quick play it goes straight to role
                // creation.
                if(!this.config.quickPlay) {
                    this.sendLogin(this.formMode, false, false);
                    return;
                }

                this.sendStart();
            }

            return;
        case 13:
            // Only exit is possible on the finished-setup screen.
            if(key == 7) {
                this.config.exitRequested = true;
            }

            return;
        case 14:
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            // The update address is opened and the app is asked to exit, even if opening fails.
            case 6:
                try {
                    ((MIDlet)this.config.midlet).platformRequest(GameCanvas.updateUrl);
                } catch (Exception e) {
                    ;
                } finally {
                    this.config.exitRequested = true;
                }
                break;
            case 7:
                this.config.exitRequested = true;
            }

            return;
        case 16:
            switch(key) {
            case 1:
                --this.listCursor;
                if(this.listCursor < 0) {
                    this.listCursor = (byte)0;
                    --this.listOffset;
                    if(this.listOffset < 0) {
                        this.listOffset = (byte)0;
                    }
                }
                break;
            case 2:
                // This guard stops at the last server. Example: with 10 servers and 6 visible
                // rows, key 2 at cursor 5 and offset 0 keeps the cursor at 5 and moves the offset
                // to 1.
                if(this.listOffset + this.listCursor + 1 >= this.serverNames.length) {
                    return;
                }

                ++this.listCursor;
                if(this.listCursor >= this.visibleRows) {
                    this.listCursor = (byte)(this.visibleRows - 1);
                    if(this.listOffset < this.serverNames.length - this.visibleRows) {
                        ++this.listOffset;
                    }
                }
                break;
            case 5:
            case 6:
                this.selectServer(this.listOffset + this.listCursor);
                return;
            case 7:
                this.setState((byte)0);
                return;
            }

            return;
        case 22:
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            case 7:
                this.setState((byte)0);
            }

            return;
        case 23:
            // While capturing, each key fills the next empty slot with its absolute code, so a
            // negative code is stored as positive.
            if(this.capturingKeys) {
                for(int i = 0; i < this.capturedKeys.length; ++i) {
                    if(this.capturedKeys[i] == 99999) {
                        this.capturedKeys[i] = Math.abs(key);
                        return;
                    }
                }
            } else {
                // Once the countdown is below 0, for example when update() calls handleKey(0), the
                // seven codes are copied into GameCanvas and saved.
                if(this.saveCountdown < 0) {
                    GameCanvas.keyUp = this.capturedKeys[0];
                    GameCanvas.keyDown = this.capturedKeys[1];
                    GameCanvas.keyLeft = this.capturedKeys[2];
                    GameCanvas.keyRight = this.capturedKeys[3];
                    GameCanvas.keyFire = this.capturedKeys[4];
                    GameCanvas.keySoftLeft = this.capturedKeys[5];
                    GameCanvas.keySoftRight = this.capturedKeys[6];
                    GameCanvas.saveKeys();
                    this.setState((byte)0);
                    return;
                }

                // A key pressed while the countdown is still running restarts capture with all
                // seven slots empty.
                this.capturedKeys = new int[]{99999, 99999, 99999, 99999, 99999, 99999, 99999};
                this.saveCountdown = 179;
                this.capturingKeys = true;
            }

            return;
        case 25:
            switch(key) {
            // Key 5 reveals all poem lines at once, and key 7 skips straight to sending the enter
            // request.
            case 5:
                this.introLine = (byte)introLines.length;
                return;
            case 7:
                this.sendEnterGame();
            }

            return;
        case 26:
            return;
        case 28:
            switch(key) {
            case 1:
                --this.forumCursor;
                if(this.forumCursor < 0) {
                    this.forumCursor = (byte)(this.forumOptions.length - 1);
                }

                super.ticks = 0;
                return;
            case 2:
                ++this.forumCursor;
                if(this.forumCursor >= this.forumOptions.length) {
                    this.forumCursor = (byte)0;
                }

                super.ticks = 0;
                return;
            case 5:
                // Only option 0 opens a page. Either option then asks the app to exit.
                switch(this.forumCursor) {
                case 0:
                    this.config.openUrl("http://wap.example");
                }

                this.config.exitRequested = true;
                return;
            case 7:
                this.setState((byte)0);
                return;
            default:
                return;
            }
        case 31:
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            case 6:
                // Packet 1024 carries the role name whose deletion is to be cancelled; the reply
                // sets its countdown back to -1.
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos;
                    (dos = new DataOutputStream(bos)).writeShort(1024);
                    dos.writeUTF(this.slotNames[this.config.roleIndex]);
                    PacketSender.send(bos.toByteArray());
                    dos.close();
                } catch (Exception e) {
                    ;
                }

                this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                super.ticks = 0;
                super.kind = 9;
                Display.getDisplay(this.config.midlet).setCurrent(this.config);
                return;
            case 7:
                this.setState((byte)7);
            }

            return;
        case 33:
            // Any key during the fade jumps to the blinking prompt, and any key on the prompt
            // opens the main menu.
            if(this.introPhase == 0) {
                super.ticks = 0;
                this.introPhase = (byte)3;
                return;
            }

            if(this.introPhase == 3) {
                super.ticks = 0;
                this.introPhase = (byte)5;
                this.setState((byte)0);
            }

            return;
        case 34:
            switch(key) {
            // Both answers store the two SettingsMenu toggles and save before the title screen:
            // key 6 sets them to 1 and key 7 to 0.
            case 6:
                SettingsMenu.toggleSetting0 = 1;
                SettingsMenu.toggleSetting1 = 1;
                this.config.saveOptions();
                this.setState((byte)33);
                return;
            case 7:
                SettingsMenu.toggleSetting0 = 0;
                SettingsMenu.toggleSetting1 = 0;
                this.config.saveOptions();
                this.setState((byte)33);
            }

            return;
        case 36:
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            case 6:
                try {
                    ((MIDlet)this.config.midlet).platformRequest("http://forum.example/a091111_netgame_forum_promotion/index.pih?fid=7301&cid=354");
                } catch (Exception e) {
                    ;
                } finally {
                    this.config.exitRequested = true;
                }
                break;
            case 7:
                this.config.exitRequested = true;
            }

            return;
        case 37:
            switch(key) {
            case 1:
                if(--GameScreen3.scrollLine < 0) {
                    GameScreen3.scrollLine = 0;
                    return;
                }
                break;
            case 2:
            case 5:
                ++GameScreen3.scrollLine;
                return;
            case 6:
                // The security advice offers the security setup form (mode 3), or with key 7 goes
                // on to the server list.
                this.showForm((byte)3);
                return;
            case 7:
                this.setState((byte)15);
            }

            return;
        default:
            return;
        }

        // This is reached only through the creation screen's leave result.
        this.setState((byte)0);
    }

    /**
     * The menus are horizontal rows. Keys 3 and 4 move the cursor with wrap-around, 5 activates an
     * item, and 7 goes back to the main menu.
     */
    private void handleMenuKey(int keyCode) {
        int menuLength = 0;

        // The length of the active menu bounds the wrap. Level 1 uses loginMenu's length, which
        // equals quickMenu's length.
        switch(this.menuLevel) {
        case 0:
            menuLength = mainMenu.length;
            break;
        case 1:
            menuLength = loginMenu.length;
            break;
        case 2:
            menuLength = securityMenu.length;
            break;
        case 3:
            menuLength = settingsMenu.length;
        }

        switch(keyCode) {
        // Example: in the six-item main menu, key 3 at item 0 wraps to item 5.
        case 3:
            --this.menuCursor;
            if(this.menuCursor < 0) {
                this.menuCursor = (byte)(menuLength - 1);
            }
            break;
        case 4:
            ++this.menuCursor;
            if(this.menuCursor >= menuLength) {
                this.menuCursor = (byte)0;
            }
            break;
        case 5:
            switch(this.menuLevel) {
            case 0:
                switch(this.menuCursor) {
                case 0:
                    this.menuCursor = (byte)0;
                    this.menuLevel = (byte)3;
                    return;
                case 1:
                    this.menuCursor = (byte)1;
                    this.menuLevel = (byte)2;
                    return;
                case 2:
                    this.config.getClass();
                    // The saved record is read only if its store already exists, so a first start
                    // keeps the config defaults.
                    if(recordStoreExists("JX2PLAYER")) {
                        this.loadPlayerRecord();
                    }

                    this.autoEnter = false;
                    this.config.quickPlay = false;
                    this.menuCursor = (byte)1;
                    // canEnter is fixed here when the login submenu opens, and it selects both the
                    // labels and the actions of that submenu.
                    this.canEnter = this.config.savedAccount.length() > 0 && this.config.savedPassword.length() > 3 && this.config.serverName.length() > 1;
                    this.menuLevel = 1;
                    return;
                case 3:
                    this.helpIndex = (byte)0;
                    this.helpCount = (byte)(menuItems.length / 2);
                    // The version replaces everything after the last colon of the final page, so
                    // opening help again does not stack versions.
                    menuItems[menuItems.length - 1] = menuItems[menuItems.length - 1].substring(0, menuItems[menuItems.length - 1].lastIndexOf(':') + 1) + version;
                    super.kind = 6;
                    return;
                case 4:
                    super.kind = 22;
                    return;
                case 5:
                    // The last item exits directly, except in publisher mode, where state 36 shows
                    // a page offer first.
                    if(GameCanvas.publisherMode) {
                        GameScreen3.scrollLine = 0;
                        super.kind = 36;
                    } else {
                        this.config.exitRequested = true;
                    }

                    return;
                default:
                    return;
                }
            case 1:
                // With canEnter, index 0 opens the login form, 1 logs straight in with saved data,
                // and 2 opens registration.
                if(this.canEnter) {
                    switch(this.menuCursor) {
                    case 0:
                        this.loadPlayerRecord();
                        this.showForm((byte)0);
                        return;
                    case 1:
                        this.autoEnter = true;
                        this.sendLogin((byte)0, true, false);
                        return;
                    case 2:
                        this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                        super.kind = 9;
                        this.showPending();
                        return;
                    default:
                        return;
                    }
                }

                // Without canEnter, index 0 opens registration, 1 starts quick play through the
                // notice screen, and 2 opens the login form.
                switch(this.menuCursor) {
                case 0:
                    this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                    super.kind = 9;
                    this.showPending();
                    return;
                case 1:
                    this.config.quickPlay = true;
                    this.setState((byte)12);
                    return;
                case 2:
                    this.loadPlayerRecord();
                    this.showForm((byte)0);
                    return;
                default:
                    return;
                }
            case 2:
                switch(this.menuCursor) {
                case 0:
                    this.showForm((byte)2);
                    return;
                case 1:
                    this.showForm((byte)1);
                    return;
                case 2:
                    this.showForm((byte)3);
                    return;
                default:
                    return;
                }
            case 3:
                switch(this.menuCursor) {
                case 0:
                    // The settings screen creates the SettingsMenu helper on first use. Returning
                    // to the menu drops it again.
                    if(this.config.settings == null) {
                        this.config.settings = new SettingsMenu(this.config);
                    }

                    this.config.settings.scrollOffset = 0;
                    this.config.settings.scrollDelay = 20;
                    this.optionIndex = (byte)0;
                    this.config.menuY = 0;
                    optionValues = new byte[optionNames.length];
                    // Choice 0 stands for double buffering on and choice 1 for off.
                    optionValues[0] = (byte)(GameCanvas.doubleBuffered?0:1);
                    super.kind = 5;
                    return;
                case 1:
                    // Key setup starts with all seven slots marked empty and the countdown full.
                    this.capturedKeys = new int[]{99999, 99999, 99999, 99999, 99999, 99999, 99999};
                    this.saveCountdown = 179;
                    this.capturingKeys = true;
                    super.kind = 23;
                    return;
                default:
                    return;
                }
            default:
                return;
            }
        case 7:
            // Back puts the cursor on the main menu item that opened the submenu: 2 for login, 1
            // for security, 0 for settings.
            switch(this.menuLevel) {
            case 1:
                this.menuCursor = (byte)2;
                break;
            case 2:
                this.menuCursor = (byte)1;
                break;
            case 3:
                this.menuCursor = (byte)0;
            }

            this.menuLevel = (byte)0;
        }

    }

    /**
     * Sends packet 1027 with phase 2 and an empty string. The attempt is counted even if sending
     * failed.
     */
    private void sendPing() {
        try {
            if(this.config.connection == null) {
                this.config.connection = new PacketSender(this.config, "203.0.113.77:9001");
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(bos)).writeShort(1027);
            dos.writeByte(2);
            dos.writeUTF("");
            PacketSender.send(bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            ;
        }

        ++this.pingCount;
    }

    /**
     * Packet 1027 with phase 1 carries the device id read in setState(26). The reply may return an
     * account for the registration form.
     */
    private void sendRegisterRequest() {
        try {
            if(this.config.connection == null) {
                this.config.connection = new PacketSender(this.config, "203.0.113.77:9001");
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(bos)).writeShort(1027);
            dos.writeByte(1);
            dos.writeUTF(PacketSender.deviceId);
            PacketSender.send(bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Opens the blank registration form, creating its handler on first use.
     */
    private void showPending() {
        if(this.config.accountHandler == null) {
            this.config.accountHandler = new AccountFormHandler(this.config);
        }

        this.config.accountHandler.showRegisterForm(true, "");
    }

    /**
     * A failed check sets serverTypes to null, so the next entry to state 15 fetches the list
     * again.
     */
    private void selectServer(int index) {
        // The status at typeNames index 5 blocks entry only while menuCursor is below 2, and then
        // returns to the menu through a dialog.
        if(this.menuCursor < 2 && this.serverTypes[index].equals("B\u1ea3o tr\u00ec")) {
            this.dialogText = "[" + this.serverNames[index] + "]\u0110ang ba\u0309o tri\u0300.";
            this.gotoState((byte)0);
            this.serverTypes = null;
        } else if(this.serverTypes[index].equals("\u0110\u00e2\u0300y")) {
            super.ticks = 0;
            super.kind = 17;
            this.serverTypes = null;
        } else {
            // The connection is pointed at the server and opened before the role list request is
            // written.
            this.config.connection.setAddress(this.serverIps[index], true);
            this.config.serverName = this.serverNames[index];
            this.config.connection.serverFlag = this.serverFlags[index];
            PacketSender.serverLevel = this.serverLevels[index];
            PacketSender.serverState = this.serverStates[index];
            this.config.connection.connect();

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos;
                (dos = new DataOutputStream(bos)).writeShort(1020);
                // dos.write sends only the low 8 bits of the platform id.
                dos.write(GameCanvas.platformId);
                PacketSender.send(bos.toByteArray());
                dos.close();
            } catch (Exception e) {
                ;
            }

            this.message = "Xin h\u00e3y \u0111\u1ee3i...";
            super.ticks = 0;
            super.kind = 9;
        }
    }

    /**
     * Outside quick play, the selected slot's name becomes roleName and the options are saved.
     * Quick play keeps the roleName from reply 1017 or 1026.
     */
    private void sendEnterGame() {
        if(!this.config.quickPlay) {
            this.config.roleName = this.slotNames[this.config.roleIndex];
            this.config.saveOptions();
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(bos)).writeShort(1011);
            // Packet 1011 is a 0 byte, then account, role name, platform id, screen width and
            // height as shorts, and two settings bytes. The screen then waits in state 9.
            dos.writeByte(0);
            dos.writeUTF(this.config.savedAccount);
            dos.writeUTF(this.config.roleName);
            dos.writeByte(GameCanvas.platformId);
            dos.writeShort(GameCanvas.screenWidth);
            dos.writeShort(GameCanvas.screenHeight);
            dos.writeByte(SettingsMenu.profileSetting0);
            dos.writeByte(SettingsMenu.chatSetting2);
            PacketSender.send(bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            ;
        }

        this.message = "Xin h\u00e3y \u0111\u1ee3i...";
        super.ticks = 0;
        super.kind = 9;
    }

    /**
     * The pointer position is not passed on; the creation screen reads it itself when asked to
     * update.
     */
    public final void handlePointer(int pointerX) {
        if(super.kind == 10) {
            this.config.charSelect.updatePointer();
        }

    }

    /**
     * Reads record 1 of the player store into the saved account fields. It returns true when a
     * saved password longer than one character was found, and any failure is only printed.
     */
    private boolean loadPlayerRecord() {
        boolean loadedOld = false;

        try {
            RecordStore store;
            this.config.getClass();
            // An empty store first gets a default record: four empty strings, type 1 and the
            // remember flag, so record 1 always exists when read.
            if((store = RecordStore.openRecordStore("JX2PLAYER", true)).getNumRecords() == 0) {
                ByteArrayOutputStream defaults = new ByteArrayOutputStream();
                DataOutputStream defDos;
                (defDos = new DataOutputStream(defaults)).writeUTF("");
                defDos.writeUTF("");
                defDos.writeUTF("");
                defDos.writeUTF("");
                defDos.writeByte(1);
                defDos.writeByte(this.config.rememberPassword?1:0);
                byte[] defData = defaults.toByteArray();
                store.addRecord(defData, 0, defData.length);
                defDos.close();
                defaults.close();
            }

            byte[] recordBytes = store.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(recordBytes);
            DataInputStream dis = new DataInputStream(bis);
            this.config.savedAccount = dis.readUTF().trim();
            this.config.savedPassword = dis.readUTF().trim();
            this.config.roleName = dis.readUTF().trim();
            // Only the password's length decides the return value. The fields after it are still
            // read the same way.
            if(this.config.savedPassword.length() > 1) {
                loadedOld = true;
            }

            this.config.serverName = dis.readUTF().trim();
            this.config.savedAccountType = dis.readByte();
            // The remember byte is optional. Without it, rememberPassword keeps its current value.
            if(dis.available() > 0) {
                this.config.rememberPassword = dis.readByte() == 1;
            }

            dis.close();
            bis.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saved data fills the input only if nothing was typed earlier in this session.
        if(this.config.inputAccount.equals("")) {
            this.config.inputAccount = this.config.savedAccount;
            this.config.inputPassword = this.config.savedPassword;
            this.config.accountType = this.config.savedAccountType;
        }

        return loadedOld;
    }

    private void drawPagedText(String[] lines, int offset) {
        this.config.drawPanel((byte)15, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 1, true);
        this.config.graphics.setColor(GameCanvas.colors[1][0]);
        // Page n uses lines[2n] as the title and lines[2n+1] as the wrapped body. For example,
        // page 3 of menuItems uses entries 6 and 7.
        this.config.graphics.drawString(lines[offset * 2], 14, 4, 20);
        this.config.graphics.setColor(GameCanvas.colors[2][0]);
        this.config.drawWrapped(lines[offset * 2 + 1], 4, 25, GameCanvas.screenWidth - 8);
        this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "Trang sau");
    }

    private void drawInfoList() {
        this.config.drawPanel((byte)15, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 1, true);
        int rowsPerPage = (GameCanvas.screenHeight - 10) / 20;
        if(GameScreen3.scrollLine > helpLines.length / rowsPerPage) {
            GameScreen3.scrollLine = 0;
        }

        for(int i = 0; i < helpLines.length; ++i) {
            if(i >= GameScreen3.scrollLine * rowsPerPage && i < (GameScreen3.scrollLine + 1) * rowsPerPage) {
                this.config.graphics.setColor(16777215);
                // For lines on the current page, the index expression works out to i, and each row
                // is drawn at y 5 + 20 * (i % rowsPerPage).
                this.config.graphics.drawString(helpLines[GameScreen3.scrollLine * rowsPerPage + (i - GameScreen3.scrollLine * rowsPerPage) % rowsPerPage], GameCanvas.screenWidth / 2, 5 + 20 * (i % rowsPerPage), 17);
            }
        }

        this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "");
    }

    public final void update() {
        // Called once per frame: counts the frame, prepares it and advances ticks, then draws the
        // state and runs its timers.
        ++GameCanvas.frameCount;
        this.config.prepareFrame(false);
        ++super.ticks;
        switch(super.kind) {
        case 0:
        case 28:
            // The menu polls the network only once a connection exists.
            if(this.config.connection != null) {
                this.config.pollNetwork();
            }

            this.drawIntro();
            String[] menu = null;
            switch(this.menuLevel) {
            case 0:
                menu = mainMenu;
                break;
            case 1:
                menu = this.canEnter?loginMenu:quickMenu;
                break;
            case 2:
                menu = securityMenu;
                break;
            case 3:
                menu = settingsMenu;
            }

            // Items sit 15 pixels below bottomY, or 10 pixels above it when screenType is 2.
            int baseY = this.bottomY;
            if(GameCanvas.screenType != 2) {
                baseY += 15;
            } else {
                baseY -= 10;
            }

            // The row is centered. Six items are 6 * 18 + 5 * 4 = 128 pixels wide, so a 176-pixel
            // screen starts at x 24.
            int startX = (GameCanvas.screenWidth - (menu.length * 18 + ((menu.length - 1) << 2))) / 2;

            for(byte i = 0; i < menu.length; ++i) {
                int itemY = baseY;
                if(i == this.menuCursor) {
                    itemY -= 5;
                }

                // Items step 22 pixels: an 18-pixel picture plus a 4-pixel gap. The selected item
                // is drawn 5 pixels higher.
                int itemX = startX + i * 22;
                int labelIndex = 0;

                // The item text is matched against labelTable to find its picture column. If
                // nothing matches, column 0 is used.
                for(byte j = 0; j < labelTable.length; ++j) {
                    if(menu[i].equals(labelTable[j])) {
                        labelIndex = j;
                        break;
                    }
                }

                // The source x is labelIndex * 18, and the selected item uses source y 76 instead
                // of 0.
                this.config.drawSprite(itemX, itemY, 18, this.images[this.menuImageIndex].getHeight() / 2, labelIndex * 18, i == this.menuCursor?76:0, this.images[this.menuImageIndex], 0);
            }

            return;
        case 1:
            this.clearScreen();
            this.config.drawMessage(this.dialogText, GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "");
            return;
        case 2:
            // Outside publisher mode the splash lasts 30 ticks before the title. In publisher mode
            // the loading image is shown until tick 50.
            if(super.ticks > 30) {
                if(!GameCanvas.publisherMode) {
                    this.setState((byte)33);
                } else {
                    this.config.graphics.setColor(16777215);
                    this.config.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.config.graphics.drawImage(this.images[this.loadingImageIndex], (GameCanvas.screenWidth - this.images[this.loadingImageIndex].getWidth()) / 2, (GameCanvas.screenHeight - this.images[this.loadingImageIndex].getHeight()) / 2, 0);
                }
            } else {
                this.config.graphics.setColor(16777215);
                this.config.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.config.graphics.drawImage(this.images[0], (GameCanvas.screenWidth - this.images[0].getWidth()) / 2, GameCanvas.screenHeight / 10, 0);
                this.config.graphics.setColor(0);
                this.config.graphics.drawString("", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
                this.config.graphics.drawString("Game mobile mi\u1ec5n ph\u00ed s\u1ed1 1 Vi\u1ec7t Nam", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + GameCanvas.lineHeight + 2, 17);
                this.config.graphics.drawString("\u00a9 2011 Example Studio Inc.", 2, GameCanvas.screenHeight - 1, 36);
            }

            // The publisher branch leaves at tick 51, once the loading image has been shown for 20
            // ticks.
            if(GameCanvas.publisherMode && super.ticks > 50) {
                this.setState((byte)33);
                return;
            }
            break;
        case 3:
        case 11:
        case 20:
        case 32:
        case 35:
            this.clearScreen();
            this.config.drawMessage(this.dialogText, GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("", "X\u00e1c nh\u1eadn");
            return;
        case 4:
            this.clearScreen();
            this.config.drawMessage("Ch\u1edd th\u01a1\u0300i gian! Ha\u0303y th\u01b0\u0309 la\u0323i.", -1, true);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "");
            return;
        case 5:
            this.clearScreen();
            this.config.drawPanel((byte)15, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
            this.config.graphics.setColor(GameCanvas.colors[2][1]);
            this.config.graphics.fillRect(3, this.optionIndex * 34 + 16, GameCanvas.screenWidth - 6, 17);
            this.config.settings.drawMenu((byte)optionNames.length, optionNames, optionChoices, optionValues, this.config.menuY, this.optionIndex);
            this.config.settings.drawHint(optionHelp[this.optionIndex][optionValues[this.optionIndex]]);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "L\u01b0u");
            return;
        case 6:
            this.drawPagedText(menuItems, this.helpIndex);
            return;
        case 7:
            this.clearScreen();
            this.drawDivider(0);
            String pagedText = "ch\u1ecdn nh\u00e2n v\u1eadt";
            this.config.graphics.setColor(15724527);
            this.config.graphics.drawString(pagedText, 14, 4, 0);
            this.slotX = this.config.roleIndex == 0?this.slotXLeft:this.slotXRight;
            this.slotY = (short)(GameCanvas.screenHeight / 2 - 35);
            this.slotH = (short)(GameCanvas.screenType == 0?74:78);
            this.slotW = (short)(GameCanvas.screenWidth / 2 - (GameCanvas.screenType == 0?0:10));
            if(this.slotAction == 0) {
                this.config.drawPanel((byte)15, this.slotX - 5, this.slotY, this.slotW, this.slotH, true);
            } else {
                this.config.drawPanel((byte)15, this.slotX + this.slotW / 2 - 31, this.slotY + this.slotH, 46, 24, true);
            }

            for(byte rows = 0; rows < this.slotNames.length; ++rows) {
                if(this.slotNames[rows] != null) {
                    this.config.drawRole((rows == 0?this.slotXLeft:this.slotXRight) + GameCanvas.screenWidth / 4 - 25, GameCanvas.screenHeight / 2 - 15, this.slotJob[rows], this.slotState[rows], (byte)2, this.slotEquip[rows], super.ticks, this.slotRace[rows], this.slotJob[rows], this.slotStats[rows], this.slotBuffs[rows], this.slotHair[rows], true, this.slotLook[rows], false, this.slotPos[rows][0], this.slotPos[rows][1], this.slotMap[rows]);
                    this.config.drawSprite((rows == 0?this.slotXLeft:this.slotXRight) + GameCanvas.screenWidth / 4 - 25 + 20, GameCanvas.screenHeight / 2 - (GameCanvas.screenType == 0?20:0) + 24, 22, 11, 66, 0, this.config.imageCache[18], 0);
                    this.config.drawNumber((rows == 0?this.slotXLeft:this.slotXRight) + GameCanvas.screenWidth / 4 - 25 + 44, GameCanvas.screenHeight / 2 - (GameCanvas.screenType == 0?17:0) + 27, (long)this.slotIcon[rows], 20);
                    this.config.graphics.setColor(this.config.roleIndex == rows?16777164:11513775);
                    this.config.graphics.drawString(this.slotNames[rows], (rows == 0?this.slotXLeft:this.slotXRight) + this.slotW / 2, GameCanvas.screenHeight / 2 - 15 - 2, 33);
                    if(this.slotCountdown[rows] >= 0) {
                        this.config.graphics.setColor(16711680);
                        this.config.graphics.drawString(Math.max(1, this.slotCountdown[rows]) + "Nga\u0300y sau xoa\u0301", (rows == 0?this.slotXLeft:this.slotXRight) + this.slotW / 2, GameCanvas.screenHeight / 2 - 15 - 2 + GameCanvas.lineHeight, 33);
                    }
                }

                if(this.slotAction == 1 && this.config.roleIndex == rows) {
                    this.config.graphics.setColor(16777164);
                } else {
                    this.config.graphics.setColor(11513775);
                }

                if(this.slotNames[rows] != null && this.slotCountdown[rows] >= 0) {
                    this.config.graphics.drawString("X\u00f3a b\u1ecf", (rows == 0?this.slotXLeft:this.slotXRight) + this.slotW / 2 - 20, this.slotY + this.slotH + 5, 0);
                } else {
                    this.config.graphics.drawString(this.slotNames[rows] != null?"X\u00f3a":"S\u00e1ng ki\u1ebfn", (rows == 0?this.slotXLeft:this.slotXRight) + this.slotW / 2 - 20, this.slotY + this.slotH + 5, 0);
                }
            }

            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "X\u00e1c nh\u1eadn");
            return;
        case 8:
            this.clearScreen();
            this.config.drawMessage("\u786e\u5b9a\u5220\u9664\u8be5\u89d2\u8272?\u6ce8\u610f:\u89d2\u8272\u5c06\u4f1a\u5728\u786e\u5b9a\u5220\u9664\u76843\u5929\u540e\u88ab\u6c38\u4e45\u5220\u9664.\u5728\u8fd9\u4e4b\u524d,\u60a8\u53ef\u4ee5\u968f\u65f6\u53d6\u6d88\u5220\u9664.", GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "X\u00e1c nh\u1eadn");
            return;
        case 9:
        case 27:
            this.config.drawWaiting(this.message);
            // Waiting states give up after 6000 ticks and show the timeout message of state 4.
            if(super.ticks > 6000) {
                super.ticks = 0;
                super.kind = 4;
            }
            break;
        case 10:
            this.clearScreen();
            this.config.charSelect.paint();
            return;
        case 12:
            this.clearScreen();
            this.config.drawMessage(this.dialogText, GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("", "V\u00e0o");
            return;
        case 13:
            this.clearScreen();
            this.config.drawMessage("Hoa\u0300n tha\u0300nh thi\u00ea\u0301t l\u00e2\u0323p,ha\u0303y kh\u01a1\u0309i \u0111\u00f4\u0323ng la\u0323i game.", GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tho\u00e1t ra", "");
            return;
        case 14:
            this.clearScreen();
            this.config.drawMessage(this.errorText, GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tho\u00e1t ra", "C\u1eadp nh\u1eadt");
            return;
        case 15:
            this.config.drawWaiting("khu v\u1ef1c tr\u00f2 ch\u01a1i...");
            // The server list wait has a shorter limit of 3000 ticks before falling back to state
            // 4.
            if(super.ticks > 3000) {
                super.ticks = 0;
                super.kind = 4;
                return;
            }
            break;
        case 16:
            this.clearScreen();
            this.config.drawPanel((byte)15, 0, 20, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.lineHeight - 26, true);
            this.config.graphics.setColor(GameCanvas.colors[2][1]);
            // The highlight bar sits 22 pixels per row below y 23, so row 2 is drawn at y 67.
            this.config.graphics.fillRect(3, 23 + this.listCursor * 22, GameCanvas.screenWidth - 6, 21);

            for(int row = 0; row < this.visibleRows && this.listOffset + row < this.serverNames.length; ++row) {
                this.config.graphics.setColor(GameCanvas.colors[2][0]);
                String name = this.serverNames[this.listOffset + row];
                this.config.graphics.drawString(name, 5, 24 + row * 22, 0);
                String status = this.serverTypes[this.listOffset + row];
                // A row gets an extra note when its first two characters match those of the saved
                // server name.
                if(this.config.serverName.length() > 1 && name.substring(0, 2).equals(this.config.serverName.substring(0, 2))) {
                    status = status + "  \u0110\u0103ng nh\u1eadp tr\u01b0\u1edbc";
                }

                this.config.graphics.drawString(status, GameCanvas.screenWidth / 2, 24 + row * 22, 0);
            }

            // The up arrow shows while rows are hidden above, and the down arrow while more than a
            // page remains below. Both jiggle by a pixel on every sixth tick.
            if(this.listOffset > 0) {
                this.config.drawArrow(GameCanvas.screenWidth - 18, 25 + (super.ticks % 6 == 0?-1:1), 0);
            }

            if(this.listOffset < this.serverNames.length - this.visibleRows) {
                this.config.drawArrow(GameCanvas.screenWidth - 18, 100 + (super.ticks % 6 == 0?1:-1), 2);
            }

            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "V\u00e0o");
            return;
        case 17:
            this.config.drawMessage("Ma\u0301y chu\u0309 \u0111a\u0303 \u0111\u00e2\u0300y,kh\u00f4ng th\u00ea\u0309 va\u0300o.", -1, true);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "");
            return;
        case 18:
            this.config.drawWaiting("\u0110ang \u0111\u0103ng ky\u0301,xin ch\u01a1\u0300...");
            // After one empty registration reply, the request is sent again every 200 ticks. At
            // 6000 ticks the blank registration form is opened instead.
            if(this.retryCount > 0 && super.ticks >= 200) {
                super.ticks = 0;
                this.sendRegisterRequest();
            }

            if(super.ticks >= 6000) {
                super.ticks = 0;
                this.message = "Xin h\u00e3y \u0111\u1ee3i...";
                super.kind = 9;
                this.showPending();
                return;
            }
            break;
        case 19:
            this.config.drawWaiting("Xin h\u00e3y \u0111\u1ee3i...");
            // From tick 200 on, a poll is sent on each frame until a reply resets ticks or ends
            // the state.
            if(super.ticks >= 200) {
                this.sendPing();
                return;
            }
            break;
        case 21:
            this.clearScreen();
            this.config.graphics.setColor(16777215);

            for(int line = 0; line < this.loadingLines.length; ++line) {
                this.config.graphics.drawString(this.loadingLines[line] + (line == this.loadingLines.length - 1?this.loadProgress + "%":""), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - GameCanvas.lineHeight * (this.loadingLines.length - 1 - line), 33);
            }

            // The bar is two thirds of the screen width. On a 240-pixel screen it is 160 wide, and
            // 10% fills (160 - 4) * 10 / 100 = 15 pixels.
            int barWidth = (GameCanvas.screenWidth << 1) / 3;
            this.config.graphics.setColor(0);
            this.config.graphics.fillRect((GameCanvas.screenWidth - barWidth) / 2, GameCanvas.screenHeight / 2 + 3, barWidth, 14);
            this.config.drawPanel((byte)16, (GameCanvas.screenWidth - barWidth) / 2, GameCanvas.screenHeight / 2 + 3, barWidth, 14, true);
            this.config.graphics.setColor(11141120);
            this.config.graphics.fillRect((GameCanvas.screenWidth - barWidth) / 2 + 2, GameCanvas.screenHeight / 2 + 3 + 2, (barWidth - 4) * this.loadProgress / 100, 10);
            this.config.drawPanel((byte)16, (GameCanvas.screenWidth - barWidth) / 2, GameCanvas.screenHeight / 2 + 3, barWidth, 14, false);
            return;
        case 22:
            this.drawInfoList();
            return;
        case 23:
            this.clearScreen();
            int keyIndex = 0;
            boolean found = false;

            // The prompt shows the name of the first slot still empty. When none is left, capture
            // ends.
            for(int i = 0; i < this.capturedKeys.length; ++i) {
                if(this.capturedKeys[i] == 99999) {
                    found = true;
                    keyIndex = i;
                    break;
                }
            }

            if(!found) {
                this.capturingKeys = false;
            }

            if(this.capturingKeys) {
                this.config.drawMessage("Nh\u00e2\u0323p phi\u0301m:{" + this.keyNames[keyIndex] + "}", -1, true);
                return;
            }

            // The countdown shows --saveCountdown / 20 + 1: the first frame shows 178/20 + 1 = 9,
            // and the last shows -1/20 + 1 = 1 before the keys are saved.
            this.config.drawMessage("Hoa\u0300n tha\u0300nh!{" + (--this.saveCountdown / 20 + 1) + "}t\u01b0\u0323 \u0111\u00f4\u0323ng l\u01b0u thi\u00ea\u0301t l\u00e2\u0323p. \u00c2\u0301n phi\u0301m b\u00e2\u0301t ky\u0300 thi\u00ea\u0301t l\u00e2\u0323p la\u0323i.", -1, true);
            if(this.saveCountdown < 0) {
                this.handleKey(0);
                return;
            }
            break;
        case 25:
            this.config.graphics.setColor(0);
            this.config.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Lines are right-aligned (anchor 24) at the right edge of the centered first line, so
            // they all share its right margin.
            int lineWidth = GameCanvas.font.stringWidth(introLines[0]);
            int blockHeight = (GameCanvas.lineHeight + 5) * introLines.length;
            int left = (GameCanvas.screenWidth - lineWidth) / 2;
            int top = (GameCanvas.screenHeight - blockHeight) / 2;

            for(byte line = 0; line < introLines.length; ++line) {
                if(this.introLine >= line) {
                    if(this.introLine == line) {
                        // The current line fades from black to white in steps of 0x111111. Step 15
                        // reaches 0xFFFFFF, step 16 is clamped to it, and the step after that
                        // moves on to the next line.
                        this.config.graphics.setColor(0 + Math.min(16777215, 1118481 * this.introChar));
                        if(super.ticks % 2 == 0) {
                            ++this.introChar;
                            if(this.introChar > 16) {
                                this.introChar = (byte)0;
                                ++this.introLine;
                            }
                        }
                    } else {
                        this.config.graphics.setColor(16777215);
                    }

                    this.config.graphics.drawString(introLines[line], left + lineWidth, top + line * GameCanvas.lineHeight + 5, 24);
                }
            }

            this.config.drawSoftKeys("Bo\u0309 qua", "");
            return;
        case 26:
            // State 26 lasts one frame; the next frame starts loading.
            this.setState((byte)21);
            return;
        case 29:
            this.clearScreen();
            this.config.drawMessage(this.dialogText, GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "Nha\u0309y qua");
            return;
        case 30:
            this.clearScreen();
            this.config.drawMessage(this.dialogText, GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "X\u00e1c nh\u1eadn");
            return;
        case 31:
            this.clearScreen();
            this.config.drawMessage("\u786e\u5b9a\u8981\u53d6\u6d88\u5bf9\u8be5\u89d2\u8272\u7684\u5220\u9664\u8981\u6c42?", GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tr\u1edf v\u1ec1", "X\u00e1c nh\u1eadn");
            return;
        case 33:
            this.drawIntro();
            return;
        case 34:
            this.config.graphics.setColor(0);
            this.config.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.config.drawMessage("\u8bf7\u9009\u62e9\u97f3\u4e50\u5f00\u5173?", GameScreen3.scrollLine, false);
            this.config.drawSoftKeys("T\u0103\u0301t", "M\u01a1\u0309");
            return;
        case 36:
            this.clearScreen();
            this.config.drawMessage("Th\u00f4ng tin game,va\u0300o http://wap.example", GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Tho\u00e1t ra", "Ho\u0309i");
            return;
        case 37:
            this.clearScreen();
            this.config.drawMessage("Chu\u0301ng t\u00f4i khuy\u1ebfn c\u00e1o ba\u0323n ha\u0303y thi\u00ea\u0301t l\u00e2\u0323p{Ma\u0303 ba\u0309o m\u00e2\u0323t},\u0111o\u0301 la\u0300 ca\u0301ch{duy nh\u00e2\u0301t}\u0111\u00ea\u0309 ba\u0323n{ti\u0300m la\u0323i}m\u00e2\u0323t kh\u00e2\u0309u!<LF>{C\u00e1ch thi\u00ea\u0301t l\u00e2\u0323p}:{Giao di\u00ea\u0323n \u0111\u0103ng nh\u00e2\u0323p}->{B\u1ea3o m\u1eadt}->{Thi\u00ea\u0301t l\u00e2\u0323p ba\u0309o m\u00e2\u0323t}<LF>Sau khi thi\u00ea\u0301t l\u00e2\u0323p ma\u0303 ba\u0309o m\u00e2\u0323t se\u0303 kh\u00f4ng th\u00ea\u0309 ti\u0300m la\u0323i va\u0300 s\u01b0\u0309a ch\u01b0\u0303a,ha\u0303y ghi nh\u01a1\u0301 c\u00e2\u0309n th\u00e2\u0323n.<LF>NPH kh\u00f4ng ch\u1ecbu tr\u00e1ch nhi\u1ec7m c\u00e1c tr\u01b0\u1eddng h\u1ee3p m\u1ea5t t\u00e0i kho\u1ea3n.", GameScreen3.scrollLine, true);
            this.config.drawSoftKeys("Ti\u1ebfp t\u1ee5c", "Khoa\u0301");
            return;
        default:
            break;
        }

    }

    private void drawIntro() {
        this.config.graphics.setColor(16777215);
        this.config.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.config.graphics.drawImage(this.images[this.menuBgIndex], GameCanvas.screenWidth / 2, 0, 17);
        this.config.graphics.setColor(0);
        this.config.graphics.drawString("V" + version, GameCanvas.screenWidth - 1, GameCanvas.screenHeight, 40);
        switch(this.introPhase) {
        case 0:
            this.config.drawRgb(this.fadePixels, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // On every second frame each pixel loses 0x11000000, so 0xFF000000 reaches 0 after 15
            // steps, or 30 frames. Then the overlay is dropped and the prompt phase begins.
            if(super.ticks % 2 == 0 && this.fadePixels[0] != 0) {
                for(int i = 0; i < this.fadePixels.length; ++i) {
                    this.fadePixels[i] -= 285212672;
                }
            } else if(this.fadePixels[0] == 0) {
                this.fadePixels = null;
                this.introPhase = (byte)3;
                super.ticks = 0;
            }
            break;
        case 1:
        case 3:
            // The prompt blinks, shown for 5 ticks and hidden for 5.
            if(super.ticks / 5 % 2 == 0) {
                this.config.graphics.setColor(0);
                this.config.graphics.drawString("\u00c2\u0301n phi\u0301m b\u00e2\u0301t ky\u0300 \u0111\u00ea\u0309 va\u0300o", GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 20, 40);
            }
        }

    }

    /**
     * Runs the entry actions for a state and then stores it in kind. State 15 may be redirected to
     * 16, and some entries return early after starting another action, keeping the kind that
     * action set.
     */
    public final void setState(byte state) {
        // Entering the main menu polls the network, drops the settings helper, puts the cursor on
        // item 2 and clears any pending new-role intro.
        switch(state) {
        case 0:
            this.config.pollNetwork();
            this.config.settings = null;
            this.menuCursor = (byte)2;
            this.menuLevel = (byte)0;
            this.slotPending = false;
            break;
        case 2:
            super.ticks = 0;
            break;
        case 7:
            // When either slot is empty, the selection starts on slot 0. The action is create for
            // an empty slot and enter otherwise.
            if(this.slotNames[0] == null || this.slotNames[1] == null) {
                this.config.roleIndex = (byte)0;
            }

            this.slotAction = (byte)(this.slotNames[this.config.roleIndex] == null?1:0);

            for(byte slot = 0; slot < this.slotNames.length; ++slot) {
                if(this.slotNames[slot] != null) {
                    // Sprite frames are loaded for each present role from its job's sprite set,
                    // starting at frame 2, or at 26 for race 1.
                    this.config.roleSprites[this.slotJob[slot]].loadFrames(2 + (this.slotRace[slot] == 1?24:0), 0, this.slotEquip[slot]);
                }
            }

            // With autoEnter, the current role is entered at once. sendEnterGame leaves kind at 9,
            // so state 7 is never shown.
            if(this.autoEnter && this.slotNames[this.config.roleIndex] != null) {
                this.sendEnterGame();
                return;
            }
            break;
        case 10:
            this.selRace = (byte)0;
            this.selJob = (byte)0;
            this.selTemplate = (byte)0;
            // The creation screen asks for a name unless this is quick play.
            this.config.charSelect = new CharSelect(this.config, !this.config.quickPlay);
            break;
        case 12:
            GameScreen3.scrollLine = 0;
            this.dialogText = "\u00c2\u0301n{ Va\u0300o }mobile se\u0303 nh\u0103\u0301c nh\u01a1\u0309 v\u00ea\u0300 ma\u0323ng,ha\u0303y{ cho phe\u0301p li\u00ean k\u00ea\u0301t }va\u0300 xa\u0301c \u0111i\u0323nh \u0111i\u00ea\u0309m truy c\u00e2\u0323p{ ma\u0323ng mobile }; n\u00ea\u0301u li\u00ean k\u00ea\u0301t ma\u0323ng th\u00e2\u0301t ba\u0323i ho\u0103\u0323c qua\u0301 th\u01a1\u0300i gian li\u00ean k\u00ea\u0301t,ha\u0303y{ \u0111\u00f4\u0309i \u0111i\u00ea\u0309m truy c\u00e2\u0323p }ho\u0103\u0323c va\u0300 menu chi\u0301nh cho\u0323n{ thi\u00ea\u0301t l\u00e2\u0323p game }ti\u0300m giu\u0301p \u0111\u01a1\u0303.";
            break;
        case 15:
            if(this.config.connection == null) {
                this.config.connection = new PacketSender(this.config, "203.0.113.77:9001");
            }

            // A cached list is reused. With autoEnter the saved server is entered at once;
            // otherwise the list opens at the top in state 16.
            if(this.serverTypes != null) {
                if(this.autoEnter) {
                    for(int i = 0; i < this.listSize; ++i) {
                        if(this.serverNames[i].equals(this.config.serverName)) {
                            this.selectServer(i);
                            return;
                        }
                    }
                }

                this.listCursor = (byte)0;
                this.listOffset = (byte)0;
                state = 16;
                break;
            }

            // Without a cached list, the list is requested and the screen waits in state 15 for
            // reply 9950.
            PacketSender.requestServerList();
            break;
        case 21:
            this.loadProgress = (byte)0;
            // The notice is wrapped to the bar width, two thirds of the screen.
            this.loadingLines = this.config.wrapText("Trong qu\u00e1 tr\u00ecnh t\u1ea3i t\u01b0 li\u1ec7u,h\u00e3y ki\u00ean nh\u1eabn \u0111\u1ee3i.(m\u1ea5t kho\u1ea3ng m\u1ed9t ph\u00fat)", (GameCanvas.screenWidth << 1) / 3, false);

            try {
                this.config.imageCache[15] = Image.createImage("/img/frame.png");
                this.config.imageCache[16] = Image.createImage("/img/frame2.png");
                this.config.imageCache[36] = Image.createImage("/img/border.png");
                this.config.imageCache[37] = Image.createImage("/img/border2.png");
                this.config.imageCache[39] = Image.createImage("/img/banner.png");
                // The extra frame image is loaded only on screens at least 240 pixels wide. Any
                // failure skips the images after it.
                if(GameCanvas.screenWidth >= 240) {
                    this.config.imageCache[38] = Image.createImage("/img/arc.png");
                }
            } catch (Exception e) {
                ;
            }

            (new Thread(this)).start();
            break;
        case 25:
            this.introLine = (byte)0;
            this.introChar = (byte)0;
            break;
        case 26:
            // The device id is read before the options, so registration requests can send it
            // later.
            PacketSender.deviceId = PacketSender.readDeviceId();
            this.config.getClass();
            if(recordStoreExists("JX2OPTION")) {
                this.optionsLoaded = false;
                this.config.loadOptions();
            } else {
                this.config.resetOptions();
                this.config.saveOptions();
            }

            this.optionsChanged = false;
            break;
        case 33:
            // The overlay starts as opaque black, and the menu row is positioned from the menu
            // sheet's half height before the title music starts.
            this.fadePixels = new int[GameCanvas.screenWidth];

            for(int i = 0; i < this.fadePixels.length; ++i) {
                this.fadePixels[i] = -16777216;
            }

            this.menuHalfHeight = this.images[this.menuImageIndex].getHeight() / 2;
            this.bottomY = GameCanvas.screenHeight - 15 - this.menuHalfHeight;
            super.ticks = 0;
            this.introPhase = (byte)0;
            this.config.startMusic();
            break;
        case 36:
            GameScreen3.scrollLine = 0;
            break;
        default:
            break;
        }

        super.kind = state;
    }

    private void clearScreen() {
        this.config.clearScreen();
    }

    /**
     * Draws the header line across the screen at y 12 in a fixed color.
     */
    private void drawDivider(int offset) {
        this.config.graphics.setColor(15636787);
        this.config.graphics.drawLine(0, 12, GameCanvas.screenWidth, 12);
    }

    /**
     * Compares two decimal version strings as integers. If either cannot be parsed, the check
     * passes, so an unreadable version never shows the update screen.
     */
    private static boolean isVersionAtMost(String version1, String version2) {
        try {
            if(Integer.parseInt(version1) <= Integer.parseInt(version2)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
