/*
 * Loads the skill table into parallel static arrays indexed by table row. loadNames reads the rows
 * between the skill and end markers, skips lines that begin with #, and splits cells on tabs.
 * loadIcons runs loadNames first if the names are not yet loaded, then loads one image per icon
 * file name.
 */
import javax.microedition.lcdui.Image;

// 技能表 /bin/skill.bin
public final class PetData {
    public static int[] ids;
    public static String[] names;
    public static String[] descriptions;
    public static short[] prices;
    // 每个技能的 {类别, 等级} 要求；类别 1 男主角 2 女主角 3 法师 4 宠物
    public static short[][][] requirements;
    public static String[] iconFiles;
    public static Image[] icons;

    private PetData() {
    }

    // 读取技能表 (除图标外)
    public static void loadNames() {
        String[][] rows = DrawUtil.parseTable(DrawUtil.readText("/bin/skill.bin"), "skill", "end", "#", "\t");
        ids = new int[rows.length];
        names = new String[rows.length];
        descriptions = new String[rows.length];
        iconFiles = new String[rows.length];
        prices = new short[rows.length];
        requirements = new short[rows.length][][];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = DrawUtil.toInt(rows[i][0]);
            names[i] = rows[i][1];
            descriptions[i] = rows[i][2];
            iconFiles[i] = rows[i][3];
            prices[i] = (short) DrawUtil.toInt(rows[i][4]);
            // Column 5 holds pairs split on ; and then on , so 1,10;4,5 becomes {{1,10},{4,5}}.
            String[] pairs = DrawUtil.split(rows[i][5], ";");
            requirements[i] = new short[pairs.length][];
            for (int p = 0; p < pairs.length; p++) {
                requirements[i][p] = DrawUtil.splitShorts(pairs[p], ",");
            }
        }
    }

    public static void loadIcons() {
        if (names == null) {
            loadNames();
        }
        icons = ImageLoader.loadIcons(iconFiles);
    }
}
