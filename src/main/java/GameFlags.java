import java.io.DataInputStream;

/**
 * The player, filled by the enter-game reply (1011), and the skill tables that reply carries.
 *
 * Stats (getStat): 0 HP, 1 max HP, 2 Ngoại công, 3 Gân cốt, 4 Nội công, 5 Nguyên khí, 6 MP,
 * 7 max MP, 8 the figure beside the level, 9 to 13 the five crystals, 14 level, 15 Cống hiến
 * bang, 16 Thiện ác, 17 Thân pháp, 18 Tinh khí, 19 intimacy, 28/30/32/34 the bonus sources of
 * stats 2/3/4/5, 36 unspent attribute points.
 */
final class GameFlags {

    /**
     * Job names, indexed by the job byte.
     */
    static String[] typeNames = new String[]{"Thiếu Lâm", "Võ Đang", "Nga My", "Cái Bang", "Đường Môn"};
    static String[] meridianNames = new String[]{"Kim", "Mộc", "Thủy", "Hỏa", "Thổ"};
    static int[][] groupTable;
    static short[] limitTable;

    // Skill tables, one row per skill, in the order readGlobals reads them.
    private static int prerequisiteSlots;
    private static short[] tableIds = new short[0];
    private static String[] tableNames;
    private static byte[] tableFlags;
    private static byte[] tableTargets;
    private static short[] tableRequirements;
    private static short[] tableCooldowns;
    private static byte[] tableDamageTypes;
    private static byte[] tableMeridians;
    private static short[] tableBaseCosts;
    private static short[] tableLevelCosts;
    private static short[][] tableLinks;
    private static short[][] tableLinkLevels;

    String token;
    int roleId;
    String name = "";
    boolean marked;
    short level;
    byte race;
    byte job;
    byte[] profile;
    int gold;
    int[] equipIds;
    byte[] equipQuality;
    byte[] equipLevel;
    byte[] equipSlot;
    byte[] equipColor;
    byte[] equipStar;
    int[] looks = new int[9];
    byte[] lookColors = new byte[9];
    byte[] lookLevels = new byte[9];
    int[] buffIds;
    boolean[] buffActive;
    int[][] bagItems;
    int[] questTemplates = new int[12];
    byte[] questFlags = new byte[12];
    String[] questDescs = new String[12];
    int[][] mounts = new int[3][2];
    short[] taskProgress;
    short[] taskTimers;
    short mapX;
    short mapY;
    boolean hasAvatar;
    int honor;
    int vipPoints;
    int vipExp;
    byte vipLevel;
    int teamId = -1;
    boolean inTeam;
    boolean teamLeader;
    boolean teamFull;
    int guildId = -1;
    String guildName = "";
    byte guildRank;
    boolean foundingGuild;
    int camp = -1;
    int campSide;
    boolean chatFlag;
    int tutorialStep;
    int sceneId;
    int slotIndex;
    int marriageState = -1;
    int randomSeed;
    long flags;
    boolean locked;
    int power;
    int maxPower;
    int shownMaxPower;
    int chi;
    int shownChi;
    int goldMain;
    int goldSub;
    private int[] stats = new int[40];
    /**
     * Hotkey rows: [0] the skill id, [1] the type, 0 a skill and -1 empty. Two banks of eight.
     */
    short[][] hotkeys = new short[16][2];
    /**
     * The skill names on the current bank's eight keys, for the status view.
     */
    String[] hotkeyLabels = new String[8];

    GameFlags(GameCanvas canvas) {
        randomSeed = (int) System.currentTimeMillis();
        clearSlot((byte) 0, (byte) (hotkeys.length - 1));
    }

    final void setRace(byte race) {
        this.race = race;
    }

    final void setJob(byte job) {
        this.job = job;
    }

    final void setProfile(byte[] data) {
        profile = data;
    }

    final void setLooks(int[] looks) {
        this.looks = looks;
    }

    final void setLookColors(byte[] colors) {
        lookColors = colors;
    }

    final void setLookLevels(byte[] levels) {
        lookLevels = levels;
    }

    /**
     * The stats block of 1011, also the whole reply to 1015: byte count, that many int stats,
     * long status flags, byte locked.
     */
    final void readExtra(DataInputStream in) throws Exception {
        byte count = in.readByte();
        for (int i = 0; i < count; i++) {
            stats[i] = in.readInt();
        }
        flags = in.readLong();
        locked = in.readByte() == 1;
    }

    final void setBagItem(byte slot, int id, byte kind, byte a, byte b, byte c, boolean flag) {
        bagItems[slot][0] = id;
        bagItems[slot][1] = kind;
        bagItems[slot][2] = a;
        bagItems[slot][3] = b;
    }

    final void setQuestEntry(byte slot, int template, byte flags, String desc) {
        questTemplates[slot] = template;
        questFlags[slot] = flags;
        questDescs[slot] = desc;
    }

    final void setMountEntry(byte slot, int counter, byte type) {
        mounts[slot][0] = counter;
        mounts[slot][1] = type;
    }

    /**
     * Keeps stat 14 in step with the level read from the reply.
     */
    final void refreshStats() {
        stats[14] = level;
    }

    final int getStat(byte id) {
        return stats[id];
    }

    final boolean isLocked() {
        return locked;
    }

    /**
     * The MP cost of a skill at a level.
     */
    final int getCost(short id, byte level) {
        int row = row(id);
        return row < 0 ? 0 : tableBaseCosts[row] + tableLevelCosts[row] * (level - 1);
    }

    final void setHotkey(byte slot, short id, byte type, byte level, byte a, byte b, boolean refresh) {
        hotkeys[slot][0] = id;
        hotkeys[slot][1] = type;
        if (refresh) {
            refreshHotkeys();
        }
    }

    final void clearSlot(byte from, byte to) {
        for (int i = from; i <= to; i++) {
            hotkeys[i][0] = -1;
            hotkeys[i][1] = -1;
        }
        refreshHotkeys();
    }

    final void refreshHotkeys() {
        for (int i = 0; i < 8; i++) {
            hotkeyLabels[i] = hotkeys[i][1] == 0 ? skillName(hotkeys[i][0]) : "";
        }
    }

    /**
     * The skill tables of 1011: byte prerequisite slots, short count, then per skill short id,
     * UTF name, byte flags (1 charged, 2 against enemies), byte target (0 group), short level
     * required, short cooldown, byte damage type, byte meridian, short base cost, short cost per
     * level, and per slot short prerequisite id (-1 none) and short level required.
     */
    static void readGlobals(DataInputStream in) throws Exception {
        prerequisiteSlots = in.readByte();
        int count = in.readShort();
        tableIds = new short[count];
        tableNames = new String[count];
        tableFlags = new byte[count];
        tableTargets = new byte[count];
        tableRequirements = new short[count];
        tableCooldowns = new short[count];
        tableDamageTypes = new byte[count];
        tableMeridians = new byte[count];
        tableBaseCosts = new short[count];
        tableLevelCosts = new short[count];
        tableLinks = new short[count][prerequisiteSlots];
        tableLinkLevels = new short[count][prerequisiteSlots];
        for (int i = 0; i < count; i++) {
            tableIds[i] = in.readShort();
            tableNames[i] = in.readUTF();
            tableFlags[i] = in.readByte();
            tableTargets[i] = in.readByte();
            tableRequirements[i] = in.readShort();
            tableCooldowns[i] = in.readShort();
            tableDamageTypes[i] = in.readByte();
            tableMeridians[i] = in.readByte();
            tableBaseCosts[i] = in.readShort();
            tableLevelCosts[i] = in.readShort();
            for (int j = 0; j < prerequisiteSlots; j++) {
                tableLinks[i][j] = in.readShort();
                tableLinkLevels[i][j] = in.readShort();
            }
        }
    }

    private static int row(short id) {
        for (int i = 0; i < tableIds.length; i++) {
            if (tableIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    static int slotCount() {
        return prerequisiteSlots;
    }

    static short linkedSkill(short id, byte slot) {
        int row = row(id);
        return row < 0 ? -1 : tableLinks[row][slot];
    }

    static int getSlotLevel(short id, byte slot) {
        int row = row(id);
        return row < 0 ? 0 : tableLinkLevels[row][slot];
    }

    static String skillName(short id) {
        int row = row(id);
        return row < 0 ? "" : tableNames[row];
    }

    static boolean isSustained(short id) {
        int row = row(id);
        return row >= 0 && (tableFlags[row] & 1) != 0;
    }

    static boolean isEnemy(short id) {
        int row = row(id);
        return row >= 0 && (tableFlags[row] & 2) != 0;
    }

    static int getTarget(short id) {
        int row = row(id);
        return row < 0 ? 0 : tableTargets[row];
    }

    static int getRequirement(short id) {
        int row = row(id);
        return row < 0 ? 0 : tableRequirements[row];
    }

    static int getCooldown(short id) {
        int row = row(id);
        return row < 0 ? 0 : tableCooldowns[row];
    }

    static int getDamageType(short id) {
        int row = row(id);
        return row < 0 ? 0 : tableDamageTypes[row];
    }

    static int getMeridian(short id) {
        int row = row(id);
        return row < 0 ? 0 : tableMeridians[row];
    }
}
