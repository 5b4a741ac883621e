/*
 * Static drawing and data helpers shared by the screens: framed panels, centered message boxes, a
 * scroll bar, the list cursor and the scroll rule the lists use to keep their selection visible.
 * It also creates and draws pet sprites, parses shop id lists and copies the pet list from
 * GameDataManager.pets. The class has no fields. The sprite helpers change the sprite they are
 * given, and the pet helpers read the shared static array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 界面辅助：对话框、消息框、滚动条、精灵、商店列表、幻兽列表
public final class UiHelper {
    private UiHelper() {
    }

    // 对话框底板
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x1a2a4a);
        g.fillRect(x, y, w, h);
        g.setColor(0xd8c890);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x506890);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    // 屏幕居中的折行消息框
    public static void drawMessage(Graphics g, String text, int screenW, int screenH) {
        String[] lines = DrawUtil.wrapText(text, screenW - 60);
        // Panel height is the lines plus 16 px of padding. On a 240x320 screen with fontHeight 16
        // and 3 lines, h is 64, the panel top is 128 and the text starts 8 px lower.
        int h = lines.length * DrawUtil.fontHeight + 16;
        drawPanel(g, 20, (screenH - h) / 2, screenW - 40, h);
        g.setFont(DrawUtil.font);
        g.setColor(16777215);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], screenW / 2, (screenH - h) / 2 + 8 + i * DrawUtil.fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // 竖直滚动条；track 与 thumb 为空时用色块画
    public static void drawScrollBar(Graphics g, Image track, Image thumb, int x, int y, int h, int total, int visible, int first) {
        if (track != null) {
            g.drawImage(track, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x303850);
            g.fillRect(x, y, 4, h);
        }
        if (total <= 0) {
            return;
        }
        // Thumb length is the visible share of the track, at least 4 px: h 100, total 20 and
        // visible 5 give 25.
        int thumbH = Math.max(4, h * Math.min(visible, total) / total);
        // first is clamped to total - visible, so the thumb stops at the track end; with first 15
        // the offset is 75 * 15 / 15 = 75. When everything fits, the divisor becomes 1, first
        // clamps to 0 and the thumb stays at y.
        int thumbY = y + (h - thumbH) * Math.min(first, Math.max(0, total - visible)) / Math.max(1, total - visible);
        if (thumb != null) {
            g.drawImage(thumb, x, thumbY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0xd8c890);
            g.fillRect(x, thumbY, 4, thumbH);
        }
    }

    // 列表光标：取左上 15x15，图更小时画整张，左边对齐并垂直居中于 y
    static void drawCursor(Graphics g, Image cursor, int x, int y) {
        if (cursor != null && cursor.getWidth() >= 15 && cursor.getHeight() >= 15) {
            g.drawRegion(cursor, 0, 0, 15, 15, 0, x, y, Graphics.LEFT | Graphics.VCENTER);
        } else if (cursor != null) {
            g.drawImage(cursor, x, y, Graphics.LEFT | Graphics.VCENTER);
        }
    }

    // 选中行 row 可见时的首个可见行
    static int firstVisible(int row, int first, int visible) {
        // Scrolls up to a row above the window, or down just enough for a row below it: row 7,
        // first 0 and visible 5 give 3. Otherwise first is kept.
        if (row < first) {
            return row;
        }
        return row >= first + visible ? row - visible + 1 : first;
    }

    // 放置并画出精灵，animate 时前进一帧
    public static void drawSprite(Graphics g, AvatarSprite sprite, int x, int y, boolean animate, int action) {
        if (sprite == null) {
            return;
        }
        sprite.posX = (short) x;
        sprite.posY = (short) y;
        sprite.setAction(action);
        sprite.paint(g);
        // The frame advances only after painting, so the current frame is shown first.
        if (animate) {
            sprite.update(true);
        }
    }

    // 幻兽精灵 /pet/p<typeId>.av，mirrored 为镜像
    public static AvatarSprite createPetSprite(int typeId, boolean mirrored) {
        AvatarSprite sprite = new AvatarSprite();
        // typeId 3 loads /pet/p3.av.
        sprite.load(new StringBuffer().append("/pet/p").append(typeId).append(".av").toString());
        sprite.mirrored = mirrored;
        return sprite;
    }

    // 商店的 id 列表：key 行到 end 行之间的各行，按 sep 切开；以 skipPrefix 开头的行跳过
    public static short[] parseIdList(String text, String key, String end, String sep, String skipPrefix) {
        String[][] rows = DrawUtil.parseTable(text, key, end, skipPrefix, sep);
        short[] ids = new short[0];
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                // Blank cells are skipped, so trailing separators add no zero ids.
                if (rows[i][j].trim().length() > 0) {
                    ids = DrawUtil.appendShort(ids, DrawUtil.toInt(rows[i][j]));
                }
            }
        }
        return ids;
    }

    // 在分组后追加一组 (可为 null)
    public static short[][][] appendGroup(short[][][] groups, short[][] group) {
        int n = groups == null ? 0 : groups.length;
        short[][][] out = new short[n + 1][][];
        if (groups != null) {
            System.arraycopy(groups, 0, out, 0, n);
        }
        out[n] = group;
        return out;
    }

    // 全部拥有的幻兽 (携带的与寄存的)
    public static PetInstance[] loadOwnedPets() {
        if (GameDataManager.pets == null) {
            return null;
        }
        // Returns a new array holding the same PetInstance references; it is null when there is no
        // pet list.
        PetInstance[] all = new PetInstance[GameDataManager.pets.length];
        System.arraycopy(GameDataManager.pets, 0, all, 0, all.length);
        return all;
    }

    // 寄存中 (未携带) 的幻兽
    public static PetInstance[] loadStoredPets() {
        // Starts as an empty array, not null, so callers get zero length when every pet is carried
        // or none exist.
        PetInstance[] stored = new PetInstance[0];
        for (int i = 0; GameDataManager.pets != null && i < GameDataManager.pets.length; i++) {
            if (!GameDataManager.pets[i].carried) {
                PetInstance[] grown = new PetInstance[stored.length + 1];
                System.arraycopy(stored, 0, grown, 0, stored.length);
                grown[stored.length] = GameDataManager.pets[i];
                stored = grown;
            }
        }
        return stored;
    }
}
