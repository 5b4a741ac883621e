/*
 * Holds pre-wrapped lines, each with its own color and font, in three parallel arrays and paints
 * them one font height apart. addText wraps a string and grows the arrays so that index i in
 * texts, colors and fonts describes the same line; clear drops all three. paint draws the lines of
 * the panel passed as source, which need not be this one, at this panel's position, limited to
 * maxLines.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 多行彩色文字面板：addText 按宽度折行后存起来，paint 在边界内逐行画出
public final class RichTextPanel {
    // 已折好的行，每行有自己的颜色和字体
    private String[] texts;
    private int[] colors;
    private Font[] fonts;
    private int x;
    private int y;
    private int w;
    private int h;
    private int maxLines;

    public RichTextPanel() {
    }

    public void clear() {
        texts = null;
        colors = null;
        fonts = null;
    }

    // 按 width 折行追加；font 为 null 用 DrawUtil.font
    public void addText(String text, int width, Font font, int color) {
        // A null text adds nothing and leaves the arrays as they were.
        if (text == null) {
            return;
        }
        if (font == null) {
            font = DrawUtil.font;
        }
        String[] wrapped = DrawUtil.wrapText(text, width);
        int n = texts == null ? 0 : texts.length;
        int[] c = new int[n + wrapped.length];
        Font[] f = new Font[n + wrapped.length];
        if (n > 0) {
            System.arraycopy(colors, 0, c, 0, n);
            System.arraycopy(fonts, 0, f, 0, n);
        }
        for (int i = 0; i < wrapped.length; i++) {
            texts = DrawUtil.appendString(texts, wrapped[i]);
            c[n + i] = color;
            f[n + i] = font;
        }
        colors = c;
        fonts = f;
    }

    // lines = 框内能放下的行数
    public void setBounds(int x, int y, int w, int h, int lines) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.maxLines = lines;
    }

    // 画 source 的各行；align 1 靠左，0 居中；clip 时只画在边界内；border 画 1 像素边框
    public void paint(Graphics g, RichTextPanel source, int align, boolean clip, boolean border) {
        // The caller's clip is saved so the clipRect below can be undone at the end.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        if (clip) {
            g.clipRect(x, y, w, h);
        }
        if (source != null && source.texts != null) {
            // At least one line is drawn even when maxLines is 0. With 7 stored lines and maxLines
            // 5, only the first 5 appear; there is no scrolling.
            int n = Math.min(source.texts.length, Math.max(1, maxLines));
            for (int i = 0; i < n; i++) {
                g.setFont(source.fonts[i]);
                g.setColor(source.colors[i]);
                if (align == 0) {
                    g.drawString(source.texts[i], x + w / 2, y + i * DrawUtil.fontHeight, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString(source.texts[i], x, y + i * DrawUtil.fontHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (clip) {
            g.setClip(cx, cy, cw, ch);
        }
        if (border) {
            g.setColor(0xFFFFFF);
            // The border sits 1 px outside the bounds and is drawn after the clip is restored, so
            // the clip does not cut it off.
            g.drawRect(x - 1, y - 1, w + 1, h + 1);
        }
    }
}
