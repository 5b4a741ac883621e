/*
 * Lays out up to three optional columns (icons, text, labels) side by side and scrolls them
 * together. The row count comes from itemIds, the row pitch from the tallest column, and paint
 * hands each column the same first row, row count and selection. Nothing is drawn while itemIds is
 * null or empty.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 图标列 + 文字列 + 标签列组成的列表 (技能、商店)
public final class ItemPanel {
    private static final int BAR_COLOR = 0x3A6EA5;

    // 每行对应的编号
    public int[] itemIds;
    private int x;
    private int y;
    private int w;
    private int h;
    private IconList icons;
    private StatBarGroup texts;
    private LabelList labels;
    private Image cursor;
    private int cursorX;
    private int selected;
    private int first;

    public ItemPanel(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Each column slot holds one column; adding again replaces it.
     */
    public void addIconColumn(IconList column) {
        icons = column;
    }

    public void addTextColumn(StatBarGroup column) {
        texts = column;
    }

    public void addLabelColumn(LabelList column) {
        labels = column;
    }

    // 光标画在选中行的 x 处；null 不画
    public void setCursor(Image cursor, int x) {
        this.cursor = cursor;
        this.cursorX = x;
    }

    // 行距取各列行高的最大值
    private int pitch() {
        int p = 0;
        if (icons != null && icons.rowHeight > p) {
            p = icons.rowHeight;
        }
        if (texts != null && texts.rowHeight > p) {
            p = texts.rowHeight;
        }
        if (labels != null && labels.rowHeight > p) {
            p = labels.rowHeight;
        }
        // E.g. icon rows of 20 and text rows of 16 give a pitch of 20; with no column set,
        // fontHeight is used.
        return p > 0 ? p : DrawUtil.fontHeight;
    }

    private int visibleRows() {
        int v = h / pitch();
        return v < 1 ? 1 : v;
    }

    public void select(int row) {
        selected = Math.max(0, Math.min(row, size() - 1));
        first = UiHelper.firstVisible(selected, first, visibleRows());
    }

    public int selectedIndex() {
        // Returns the row, unlike ItemGridView.selectedIndex; use idAt for the row's id.
        return selected;
    }

    public int idAt(int row) {
        if (itemIds == null || row < 0 || row >= itemIds.length) {
            return -1;
        }
        return itemIds[row];
    }

    public int size() {
        return itemIds == null ? 0 : itemIds.length;
    }

    public void paint(Graphics g) {
        int n = size();
        if (n == 0) {
            return;
        }
        int p = pitch();
        // Limits drawing to rows that exist after first, e.g. 3 visible rows with n 5 and first 4
        // gives 1.
        int count = Math.min(visibleRows(), n - first);
        // 选中行的底色以文字列 (没有时图标列、标签列) 的行位置为准
        int top = y;
        if (texts != null) {
            top = texts.y;
        } else if (icons != null) {
            top = icons.y;
        } else if (labels != null) {
            top = labels.y;
        }
        int rowTop = top + (selected - first) * p;
        g.setColor(BAR_COLOR);
        // The bar is filled before the columns and the cursor drawn after them, so icons and text
        // sit on the bar and the cursor on top.
        g.fillRect(x, rowTop, w, p);
        if (icons != null) {
            icons.paintRows(g, first, count, selected);
        }
        if (texts != null) {
            texts.paintRows(g, first, count, selected);
        }
        if (labels != null) {
            labels.paintRows(g, first, count, selected);
        }
        UiHelper.drawCursor(g, cursor, cursorX, rowTop + p / 2);
    }
}
