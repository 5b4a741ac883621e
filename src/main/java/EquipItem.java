/*
 * Holds the equipment table as parallel static arrays indexed by table row, and individual pieces
 * of equipment as instances. loadNames parses the equip section of the table file; it must run
 * before icons or instances are made, and GameDataManager.equipIndex runs it on first use. Each
 * instance copies its row's six base stats into its own fields. Later code may overwrite those
 * fields, as GameDataManager.readEquip does when restoring a save.
 */
import javax.microedition.lcdui.Image;

// 装备：属性来自 /bin/equip.bin，镶嵌宝石后会增加
public final class EquipItem {
    public static int[] ids;
    public static String[] names;
    public static String[] descriptions;
    public static short[] prices;
    // 部位 0-5
    public static byte[] slots;
    public static Image[] icons;
    private static String[] iconFiles;
    // 每行: 攻击 防御 速度 生命上限 法力上限 幸运
    private static short[][] baseStats;

    public int id;
    public int attack;
    public int defense;
    public int speed;
    public int maxHp;
    public int maxMp;
    public int luck;
    public int socketCount;

    public EquipItem(int id) {
        this.id = id;
        // An id missing from the table gives index -1, and this access throws.
        short[] base = baseStats[GameDataManager.equipIndex(id)];
        attack = base[0];
        defense = base[1];
        speed = base[2];
        maxHp = base[3];
        maxMp = base[4];
        luck = base[5];
    }

    /**
     * These return the instance's current values, not the table's.
     */
    public int attackBonus() {
        return attack;
    }

    public int defenseBonus() {
        return defense;
    }

    public int speedBonus() {
        return speed;
    }

    public int maxHpBonus() {
        return maxHp;
    }

    public int maxMpBonus() {
        return maxMp;
    }

    // 读取装备表 (除图标外)
    public static void loadNames() {
        String[][] rows = DrawUtil.parseTable(DrawUtil.readText("/bin/equip.bin"), "equip", "end", "#", "\t");
        ids = new int[rows.length];
        names = new String[rows.length];
        descriptions = new String[rows.length];
        prices = new short[rows.length];
        slots = new byte[rows.length];
        iconFiles = new String[rows.length];
        // Columns are id, slot, name, description, icon file and price, then the six stats; a row
        // with fewer than 12 cells throws.
        baseStats = new short[rows.length][6];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = DrawUtil.toInt(rows[i][0]);
            slots[i] = (byte) DrawUtil.toInt(rows[i][1]);
            names[i] = rows[i][2];
            descriptions[i] = rows[i][3];
            iconFiles[i] = rows[i][4];
            prices[i] = (short) DrawUtil.toInt(rows[i][5]);
            for (int s = 0; s < 6; s++) {
                baseStats[i][s] = (short) DrawUtil.toInt(rows[i][6 + s]);
            }
        }
    }

    public static void loadIcons() {
        // iconFiles is filled only by loadNames, so loadNames must run before icons are loaded.
        if (names == null) {
            loadNames();
        }
        icons = ImageLoader.loadIcons(iconFiles);
    }

    // 属性加成文字，如 "攻击+5 防御+3"
    public static String describe(EquipItem item) {
        String[] labels = {"\u653b\u51fb", "\u9632\u5fa1", "\u901f\u5ea6", "\u751f\u547d", "\u6cd5\u529b", "\u5e78\u8fd0"};
        int[] values = {item.attack, item.defense, item.speed, item.maxHp, item.maxMp, item.luck};
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                // Zero stats are skipped; positive values get an explicit plus and negative ones
                // keep their own minus, so speed -2 shows its label then -2. trim removes the
                // trailing space.
                text.append(labels[i]).append(values[i] > 0 ? "+" : "").append(values[i]).append(" ");
            }
        }
        if (item.socketCount > 0) {
            text.append("\u9576\u5d4c").append(item.socketCount);
        }
        return text.toString().trim();
    }
}
