/*
 * Keeps one image per panel row and draws the visible rows for ItemPanel, placing row i of the run
 * at y + i * rowHeight and optionally framing each icon.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ItemPanel 的图标列
public final class IconList extends PanelColumn {
    private boolean framed;
    private Image[] icons;

    // framed: 每个图标外画 1 像素框
    public IconList(boolean framed) {
        this.framed = framed;
    }

    public void addIcon(Image icon) {
        int n = icons == null ? 0 : icons.length;
        Image[] grown = new Image[n + 1];
        if (n > 0) {
            System.arraycopy(icons, 0, grown, 0, n);
        }
        // Null is stored too, so a missing icon keeps later rows aligned; paintRows skips it.
        grown[n] = icon;
        icons = grown;
    }

    // 从 first 行起画 count 行；图标在行内竖直居中，靠列左边
    void paintRows(Graphics g, int first, int count, int selected) {
        for (int i = 0; i < count && icons != null && first + i < icons.length; i++) {
            Image icon = icons[first + i];
            if (icon == null) {
                continue;
            }
            int iy = y + i * rowHeight + (rowHeight - icon.getHeight()) / 2;
            g.drawImage(icon, x, iy, Graphics.TOP | Graphics.LEFT);
            if (framed) {
                g.setColor(first + i == selected ? 0xFFFF00 : 0x8CA0C8);
                // drawRect spans width plus one pixel, so starting at x-1 and iy-1 puts the frame
                // one pixel outside each side of the icon.
                g.drawRect(x - 1, iy - 1, icon.getWidth() + 1, icon.getHeight() + 1);
            }
        }
    }
}
