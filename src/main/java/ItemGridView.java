/*
 * Keeps pets as parallel arrays (pets index, fighting flag, name, level), each grown by one per
 * addEntry, tracks the selected row and first visible row, and paints the visible rows with the
 * selected one highlighted. Call setBounds before select or paint, since the visible row count
 * comes from the height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 幻兽列表：名字、等级、出战标记
public final class ItemGridView {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int SELECTED_COLOR = 0xFFFF00;
    private static final int BAR_COLOR = 0x3A6EA5;
    private static final int FIGHT_COLOR = 0xFF8040;

    public Image cursorImage;
    // 每行在 pets 中的下标
    private int[] indexes;
    private boolean[] fighting;
    private String[] names;
    private int[] levels;
    private int x;
    private int y;
    private int w;
    private int h;
    private int selected;
    private int first;

    // typeId 只用于调用方，列表不显示
    public void addEntry(int typeId, int index, boolean fighting, String name, int level) {
        // indexes, fighting and levels are copied into arrays one slot longer, so row n lines up
        // across them with the name appended below.
        int n = size();
        int[] ix = new int[n + 1];
        boolean[] fx = new boolean[n + 1];
        int[] lx = new int[n + 1];
        if (n > 0) {
            System.arraycopy(indexes, 0, ix, 0, n);
            System.arraycopy(this.fighting, 0, fx, 0, n);
            System.arraycopy(levels, 0, lx, 0, n);
        }
        ix[n] = index;
        fx[n] = fighting;
        lx[n] = level;
        indexes = ix;
        this.fighting = fx;
        levels = lx;
        names = DrawUtil.appendString(names, name);
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    // 可见行数，高度不够时也显示一行
    private int visibleRows() {
        // Each row is fontHeight plus 4 pixels; e.g. h 60 with fontHeight 12 gives 60 / 16 = 3
        // rows.
        int v = h / (DrawUtil.fontHeight + 4);
        return v < 1 ? 1 : v;
    }

    public void select(int row) {
        // Clamps to 0..size-1, e.g. row 7 among 5 entries becomes 4; on an empty list it becomes
        // 0.
        selected = Math.max(0, Math.min(row, size() - 1));
        first = UiHelper.firstVisible(selected, first, visibleRows());
    }

    public int selectedIndex() {
        // Returns the pets index stored for the row, not the row itself, or -1 when the list is
        // empty.
        return size() == 0 ? -1 : indexes[selected];
    }

    public int selectedRow() {
        return selected;
    }

    public int size() {
        return indexes == null ? 0 : indexes.length;
    }

    public void paint(Graphics g) {
        int rowH = DrawUtil.fontHeight + 4;
        int v = visibleRows();
        int n = size();
        String fightText = "\u51fa\u6218";
        int fightW = DrawUtil.font.stringWidth(fightText);
        g.setFont(DrawUtil.font);
        for (int i = 0; i < v && first + i < n; i++) {
            int row = first + i;
            int top = y + i * rowH;
            int ty = top + 2;
            int color = TEXT_COLOR;
            if (row == selected) {
                color = SELECTED_COLOR;
                g.setColor(BAR_COLOR);
                g.fillRect(x, top, w, rowH);
                UiHelper.drawCursor(g, cursorImage, x + 1, top + rowH / 2);
            }
            g.setColor(color);
            g.drawString(names[row], x + 18, ty, Graphics.TOP | Graphics.LEFT);
            // The level ends 8 + fightW pixels from the right edge, leaving a fixed slot for the
            // fight text, which ends 4 pixels from the edge, so levels stay aligned whether or not
            // the pet is fighting.
            g.drawString("Lv" + levels[row], x + w - 8 - fightW, ty, Graphics.TOP | Graphics.RIGHT);
            if (fighting[row]) {
                g.setColor(FIGHT_COLOR);
                g.drawString(fightText, x + w - 4, ty, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
