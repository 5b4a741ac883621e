/*
 * Draws one text per row for an ItemPanel column, starting at the column's horizontal middle. It
 * uses the normal or the selected color pair depending on whether the row index equals selected.
 */
import javax.microedition.lcdui.Graphics;

// ItemPanel 的文字列；文字从列宽的一半处起画 (调用方把列左边放在图标列左侧)
public final class StatBarGroup extends PanelColumn {
    private byte style;
    // {{文字, 描边} 普通, {文字, 描边} 选中}
    private int[][] colours;
    private String[] texts;

    // style 1 描边文字，0 普通文字
    public StatBarGroup(byte style, int[][] colours) {
        this.style = style;
        this.colours = colours;
    }

    public void addText(String text) {
        texts = DrawUtil.appendString(texts, text);
    }

    void paintRows(Graphics g, int first, int count, int selected) {
        int tx = x + w / 2;
        for (int i = 0; i < count && texts != null && first + i < texts.length; i++) {
            int[] c = colours[first + i == selected ? 1 : 0];
            // Centers the text vertically in the row: rowHeight 20 and fontHeight 12 put it 4 px
            // down.
            int ty = y + i * rowHeight + (rowHeight - DrawUtil.fontHeight) / 2;
            if (style == 1) {
                DrawUtil.drawOutlinedText(g, texts[first + i], tx, ty, c[0], c[1], Graphics.TOP | Graphics.LEFT);
            } else if (texts[first + i] != null) {
                g.setFont(DrawUtil.font);
                g.setColor(c[0]);
                g.drawString(texts[first + i], tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
