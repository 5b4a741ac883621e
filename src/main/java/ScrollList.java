/*
 * Keeps a list of numeric ids with names and draws the visible window of it, marking the selected
 * row with a bar and a cursor. addEntry grows the id and name arrays together. layout derives how
 * many rows fit from the height and re-applies the selection, and select clamps the row and moves
 * first just enough to keep it on screen. paint draws each id from a digit strip image or as text,
 * then the name, plus arrows when rows are hidden above or below.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 编号 + 名字的滚动列表 (图鉴、改变形象)
public final class ScrollList {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int SELECTED_COLOR = 0xFFFF00;
    private static final int BAR_COLOR = 0x3A6EA5;

    private int[] ids;
    private String[] names;
    private int x;
    private int y;
    private int w;
    private int h;
    private Image cursor;
    private Image digits;
    // 可见行数，至少 1
    private int visible = 1;
    private int selected;
    private int first;

    public void addEntry(int id, String name) {
        int n = size();
        int[] grown = new int[n + 1];
        if (n > 0) {
            System.arraycopy(ids, 0, grown, 0, n);
        }
        grown[n] = id;
        ids = grown;
        names = DrawUtil.appendString(names, name);
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void setImages(Image cursor, Image digits) {
        this.cursor = cursor;
        this.digits = digits;
    }

    // 算出可见行数 (高度为 0 时仍显示一行)
    public void layout() {
        // Each row is fontHeight + 2 tall; with fontHeight 16 and h 100 that gives 100 / 18 = 5
        // rows.
        visible = h / (DrawUtil.fontHeight + 2);
        if (visible < 1) {
            visible = 1;
        }
        select(selected);
    }

    // 限制在 0..size-1，并滚动到可见
    public void select(int row) {
        // On an empty list size() - 1 is -1, so selected ends at 0 and selectedId reports -1.
        selected = Math.max(0, Math.min(row, size() - 1));
        first = UiHelper.firstVisible(selected, first, visible);
    }

    public int selectedId() {
        return size() == 0 ? -1 : ids[selected];
    }

    public int selectedRow() {
        return selected;
    }

    public int size() {
        return ids == null ? 0 : ids.length;
    }

    public void paint(Graphics g) {
        int rowH = DrawUtil.fontHeight + 2;
        int n = size();
        // 数字图至少要有 0..9 十个 6x7 字形
        boolean strip = digits != null && digits.getWidth() >= 60 && digits.getHeight() >= 7;
        g.setFont(DrawUtil.font);
        // 高度放不下一行时 (如改变形象的列表)，这一行画在上边缘之上
        int listTop = h < rowH ? y - rowH : y;
        for (int i = 0; i < visible && first + i < n; i++) {
            int row = first + i;
            int top = listTop + i * rowH;
            int tx = x + 16;
            int color = TEXT_COLOR;
            if (row == selected) {
                color = SELECTED_COLOR;
                g.setColor(BAR_COLOR);
                g.fillRect(x, top, w, rowH);
                UiHelper.drawCursor(g, cursor, x, top + rowH / 2);
            }
            g.setColor(color);
            if (strip) {
                DrawUtil.drawNumber(g, ids[row], tx, top + rowH / 2, digits, 6, 7, Graphics.LEFT | Graphics.VCENTER);
                // Three 6 px digits plus a 4 px gap, so the name starts 22 px after the number.
                tx += 3 * 6 + 4;
            } else {
                g.drawString(String.valueOf(ids[row]), tx, top + 1, Graphics.TOP | Graphics.LEFT);
                tx += DrawUtil.font.stringWidth("000") + 4;
            }
            g.drawString(names[row], tx, top + 1, Graphics.TOP | Graphics.LEFT);
        }
        // 上下还有隐藏行时画小三角
        int ax = x + w - 8;
        g.setColor(TEXT_COLOR);
        if (first > 0) {
            g.fillTriangle(ax, listTop, ax - 4, listTop + 5, ax + 4, listTop + 5);
        }
        // The bottom arrow shows when rows remain past the window, e.g. first 2 with 5 visible and
        // 9 entries.
        if (first + visible < n) {
            int bottom = listTop + visible * rowH;
            g.fillTriangle(ax, bottom, ax - 4, bottom - 5, ax + 4, bottom - 5);
        }
    }
}
