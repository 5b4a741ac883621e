/*
 * Draws a bordered box with two sections, each an optional outlined title followed by outlined
 * body lines. setSections wraps both texts once and stores the lines. paint then draws the border,
 * clips to the inside and starts the second section 4 px below wherever the first ended, restoring
 * the caller's clip at the end. The title outline color also colors the border.
 */
import javax.microedition.lcdui.Graphics;

// 带两个标题段的说明框 (任务说明 / 任务奖励)
public final class MessageBox {
    private int x;
    private int y;
    private int w;
    private int h;
    // {标题色, 标题描边, 正文色, 正文描边}
    private int[] colors = {0xFFFFFF, 0x000000, 0xFFFFFF, 0x000000};
    private String title1;
    private String title2;
    private String[] lines1;
    private String[] lines2;

    public MessageBox(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void setColors(int[] c) {
        colors = c;
    }

    // 正文按框宽折行
    public void setSections(String title1, String text1, String title2, String text2) {
        this.title1 = title1;
        this.title2 = title2;
        // Wrapping at w - 12 leaves 6 px on either side of the body lines, which are drawn at x +
        // 6.
        lines1 = DrawUtil.wrapText(text1, w - 12);
        lines2 = DrawUtil.wrapText(text2, w - 12);
    }

    public void paint(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setColor(colors[1]);
        g.drawRect(x, y, w - 1, h - 1);
        g.clipRect(x + 1, y + 1, w - 2, h - 2);
        int ty = paintSection(g, title1, lines1, y + 4);
        // Example with y 10, fontHeight 12, a title and three lines: the first section moves ty
        // from 14 to 28 to 64, so the second starts at 68.
        paintSection(g, title2, lines2, ty + 4);
        g.setClip(cx, cy, cw, ch);
    }

    // 画一段标题和正文，返回下一段的 y
    private int paintSection(Graphics g, String title, String[] lines, int ty) {
        if (title != null) {
            DrawUtil.drawOutlinedText(g, title, x + 4, ty, colors[0], colors[1], Graphics.TOP | Graphics.LEFT);
            ty += DrawUtil.fontHeight + 2;
        }
        for (int i = 0; lines != null && i < lines.length; i++) {
            DrawUtil.drawOutlinedText(g, lines[i], x + 6, ty, colors[2], colors[3], Graphics.TOP | Graphics.LEFT);
            ty += DrawUtil.fontHeight;
        }
        return ty;
    }

    // 调试输出
    public static void trace(String msg) {
        System.out.println(msg);
    }
}
