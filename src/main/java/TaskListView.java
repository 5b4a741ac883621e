/*
 * Keeps rows of id, state and name in parallel arrays and draws the part of them that fits the
 * height. add grows all three arrays together. select clamps the row to the list and scrolls first
 * so the row stays visible. release empties everything and resets the selection. paint fills a bar
 * and draws the cursor on the selected row, and adds a right-aligned fixed label in its own color
 * to rows whose state is 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 任务列表 (主线)：每行为任务在 quests 中的下标，state 1 为已完成。选中行以颜色显示，拿到光标时另画光标
public class TaskListView {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int SELECTED_COLOR = 0xFFFF00;
    private static final int BAR_COLOR = 0x3A6EA5;
    private static final int DONE_COLOR = 0x80FF80;

    public Image cursorImage;
    private int[] ids;
    private int[] states;
    private String[] names;
    private int x;
    private int y;
    private int w;
    private int h;
    private int selected;
    private int first;

    public void addTask(int questIndex, int type, String name, boolean completed) {
        // Only questIndex, name and the completed flag are stored; completed becomes state 1,
        // otherwise 0.
        add(questIndex, completed ? 1 : 0, name);
    }

    final void add(int id, int state, String name) {
        int n = size();
        int[] ix = new int[n + 1];
        int[] sx = new int[n + 1];
        if (n > 0) {
            System.arraycopy(ids, 0, ix, 0, n);
            System.arraycopy(states, 0, sx, 0, n);
        }
        ix[n] = id;
        sx[n] = state;
        ids = ix;
        states = sx;
        names = DrawUtil.appendString(names, name);
    }

    public void release() {
        ids = null;
        states = null;
        names = null;
        selected = 0;
        first = 0;
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int size() {
        return ids == null ? 0 : ids.length;
    }

    private int visibleRows() {
        // Rows are fontHeight + 4 tall: fontHeight 12 and h 60 give 3 rows, and a height under one
        // row still yields 1.
        int v = h / (DrawUtil.fontHeight + 4);
        return v < 1 ? 1 : v;
    }

    public void select(int row) {
        selected = Math.max(0, Math.min(row, size() - 1));
        first = UiHelper.firstVisible(selected, first, visibleRows());
    }

    public int selectedRow() {
        return selected;
    }

    /**
     * Rows out of range give -1 instead of an exception; stateAt does the same.
     */
    public int idAt(int row) {
        if (row < 0 || row >= size()) {
            return -1;
        }
        return ids[row];
    }

    public int stateAt(int row) {
        if (row < 0 || row >= size()) {
            return -1;
        }
        return states[row];
    }

    public void paint(Graphics g) {
        int rowH = DrawUtil.fontHeight + 4;
        int v = visibleRows();
        int n = size();
        g.setFont(DrawUtil.font);
        for (int i = 0; i < v && first + i < n; i++) {
            int row = first + i;
            int top = y + i * rowH;
            int color = TEXT_COLOR;
            if (row == selected) {
                color = SELECTED_COLOR;
                g.setColor(BAR_COLOR);
                g.fillRect(x, top, w, rowH);
            }
            if (row == selected) {
                UiHelper.drawCursor(g, cursorImage, x + 1, top + rowH / 2);
            }
            g.setColor(color);
            // Names start 18 px in, leaving room for the cursor drawn at x + 1.
            g.drawString(names[row], x + 18, top + 2, Graphics.TOP | Graphics.LEFT);
            if (states[row] == 1) {
                g.setColor(DONE_COLOR);
                g.drawString("\u5df2\u5b8c\u6210", x + w - 4, top + 2, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
