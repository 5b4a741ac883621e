/*
 * Draws one label per panel row, centred in the column: labels made only of digits are drawn from
 * a strip of digit glyphs when the strip is usable, the rest as plain or, for style 1, outlined
 * text with the selected row in its own color.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ItemPanel 的标签列 (价格等)；全数字的标签用数字图，其余用文字，居中于列
public final class LabelList extends PanelColumn {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int SELECTED_COLOR = 0xFFFF00;
    private static final int EDGE_COLOR = 0x203040;

    private byte style;
    private int glyphCount;
    private Image digits;
    private String[] labels;

    // glyphCount: 数字图中字形个数 (字形宽 = 图宽 / glyphCount)；style 1 描边文字
    public LabelList(byte style, int glyphCount, Image digits) {
        this.style = style;
        this.glyphCount = glyphCount;
        this.digits = digits;
    }

    public void addLabel(String label) {
        labels = DrawUtil.appendString(labels, label);
    }

    void paintRows(Graphics g, int first, int count, int selected) {
        int cx = x + w / 2;
        for (int i = 0; i < count && labels != null && first + i < labels.length; i++) {
            String label = labels[first + i];
            if (label == null) {
                continue;
            }
            int top = y + i * rowHeight;
            // An empty label starts as non-numeric; any character outside 0-9, such as a minus
            // sign, also clears the flag.
            boolean numeric = label.length() > 0;
            for (int k = 0; k < label.length(); k++) {
                if (label.charAt(k) < '0' || label.charAt(k) > '9') {
                    numeric = false;
                }
            }
            // 数字图需至少 10 个字形，否则取图会越界
            if (numeric && digits != null && glyphCount >= 10 && digits.getWidth() >= glyphCount) {
                DrawUtil.drawNumber(g, Integer.parseInt(label), cx, top + rowHeight / 2, digits, digits.getWidth() / glyphCount,
                        digits.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                continue;
            }
            int color = first + i == selected ? SELECTED_COLOR : TEXT_COLOR;
            // Centres the text line in the row; e.g. rowHeight 20 and fontHeight 12 put it 4
            // pixels down.
            int ty = top + (rowHeight - DrawUtil.fontHeight) / 2;
            if (style == 1) {
                DrawUtil.drawOutlinedText(g, label, cx, ty, color, EDGE_COLOR, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setFont(DrawUtil.font);
                g.setColor(color);
                g.drawString(label, cx, ty, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
