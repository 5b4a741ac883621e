/*
 * Static helpers shared by the drawing and data-loading code: sprite-sheet and digit-strip
 * drawing, outlined or shadowed text in one shared font, resource text reading, splitting and
 * table parsing, and grow-by-one array appends. The data side forms a chain. readText returns a
 * whole resource as a string, parseTable picks one tagged section and splits its lines into cells,
 * and toInt, splitInts, splitShorts and splitBytes turn cells into numbers. Every append helper
 * returns a new array one element longer and treats null as empty, so callers must keep the
 * returned array.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 绘图与数据工具：字体、数字图、帧图、描边文字、文本表解析、数组追加
public final class DrawUtil {
    /**
     * Used by every text helper here; fontHeight and charWidth below are computed from it once,
     * when the class loads.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int fontHeight = font.getHeight();
    // 一个汉字的宽度
    public static int charWidth = font.charWidth('\u4e2d');

    private DrawUtil() {
    }

    // 用数字图 (第 i 个字形在 x = i * glyphW) 画一个数
    public static void drawNumber(Graphics g, int value, int x, int y, Image img, int glyphW, int glyphH, int anchor) {
        if (img == null) {
            return;
        }
        // Math.abs drops the sign, so only digits are drawn. Example: value -123, glyphW 8, anchor
        // RIGHT at x 100 gives width 24 and left 76, so the digits land at 76, 84 and 92.
        String digits = String.valueOf(Math.abs(value));
        int w = digits.length() * glyphW;
        int left = x;
        if ((anchor & Graphics.RIGHT) != 0) {
            left = x - w;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            left = x - w / 2;
        }
        int top = y;
        if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - glyphH;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            top = y - glyphH / 2;
        }
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            g.drawRegion(img, d * glyphW, 0, glyphW, glyphH, 0, left + i * glyphW, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 画帧图中的第 frame 帧；横排或竖排由图片大小算出
    public static void drawFrame(Graphics g, Image img, int frameW, int frameH, int frame, int x, int y, int anchor, int transform) {
        if (img == null || frameW <= 0 || frameH <= 0) {
            return;
        }
        // Frames run row by row in as many columns as fit the image width; an image narrower than
        // one frame counts as one column. Example: width 96, frameW 32, frameH 48 gives 3 columns,
        // so frame 4 is read from (32, 48).
        int columns = img.getWidth() / frameW;
        if (columns < 1) {
            columns = 1;
        }
        int fx = frame % columns * frameW;
        int fy = frame / columns * frameH;
        // A frame number past the end of the sheet draws nothing instead of reading outside the
        // image.
        if (fx + frameW > img.getWidth() || fy + frameH > img.getHeight()) {
            return;
        }
        g.drawRegion(img, fx, fy, frameW, frameH, transform, x, y, anchor);
    }

    // 文字不支持 VCENTER：换成 TOP 并上移半行
    private static int textAnchor(int anchor) {
        return (anchor & Graphics.VCENTER) != 0 ? (anchor & ~Graphics.VCENTER) | Graphics.TOP : anchor;
    }

    /**
     * Example: with fontHeight 16 and VCENTER, y 100 becomes 92, the top of a line centred on 100.
     */
    private static int textY(int y, int anchor) {
        return (anchor & Graphics.VCENTER) != 0 ? y - fontHeight / 2 : y;
    }

    // 描边文字
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int edgeColor, int anchor) {
        if (text == null) {
            return;
        }
        int a = textAnchor(anchor);
        y = textY(y, anchor);
        // Four edge copies, offset one pixel left, right, up and down, are drawn first so the main
        // colour lands on top; the font and colour stay set on g afterwards.
        g.setFont(font);
        g.setColor(edgeColor);
        g.drawString(text, x - 1, y, a);
        g.drawString(text, x + 1, y, a);
        g.drawString(text, x, y - 1, a);
        g.drawString(text, x, y + 1, a);
        g.setColor(color);
        g.drawString(text, x, y, a);
    }

    // 阴影文字
    public static void drawShadowText(Graphics g, String text, int x, int y, int color, int edgeColor, int anchor) {
        if (text == null) {
            return;
        }
        int a = textAnchor(anchor);
        y = textY(y, anchor);
        g.setFont(font);
        g.setColor(edgeColor);
        // The shadow is offset one pixel down and right and is drawn before the text, so the text
        // covers it.
        g.drawString(text, x + 1, y + 1, a);
        g.setColor(color);
        g.drawString(text, x, y, a);
    }

    // 读取 UTF-8 文本资源，没有时返回 null
    public static String readText(String path) {
        try {
            InputStream in = DrawUtil.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[4096];
            byte[] all = new byte[0];
            int n;
            // The whole resource is gathered by growing an array after each read; the loop ends
            // once read returns no more bytes.
            while ((n = in.read(buf)) > 0) {
                byte[] grown = new byte[all.length + n];
                System.arraycopy(all, 0, grown, 0, all.length);
                System.arraycopy(buf, 0, grown, all.length, n);
                all = grown;
            }
            in.close();
            return new String(all, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // 按分隔符切开，保留空列
    public static String[] split(String text, String sep) {
        String[] parts = null;
        int from = 0;
        int at;
        // Every separator ends a part, so empty parts are kept and the result always has at least
        // one element. Example: "a,,b" split on "," gives {"a", "", "b"}, and "" gives {""}.
        while ((at = text.indexOf(sep, from)) >= 0) {
            parts = appendString(parts, text.substring(from, at));
            from = at + sep.length();
        }
        return appendString(parts, text.substring(from));
    }

    // 取 startTag 行与 endTag 行之间的各行并按 separator 切开；以 skipPrefix 开头的行跳过
    public static String[][] parseTable(String text, String startTag, String endTag, String skipPrefix, String separator) {
        String[][] rows = new String[0][];
        if (text == null) {
            return rows;
        }
        String[] lines = split(text, "\n");
        boolean inside = false;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Removes a trailing carriage return so that files with CRLF line ends still match the
            // tags.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (!inside) {
                // The tag line itself is never a row; tags are compared after trimming.
                inside = line.trim().equals(startTag);
            } else if (line.trim().equals(endTag)) {
                // Only the first section with startTag is read. Without an end line the rows run
                // to the end of the text, and without a start line the result is empty.
                break;
            } else if (line.trim().length() > 0 && (skipPrefix == null || !line.startsWith(skipPrefix))) {
                String[][] grown = new String[rows.length + 1][];
                System.arraycopy(rows, 0, grown, 0, rows.length);
                grown[rows.length] = split(line, separator);
                rows = grown;
            }
        }
        return rows;
    }

    public static int[] splitInts(String text, String sep) {
        String[] parts = split(text, sep);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = toInt(parts[i]);
        }
        return values;
    }

    public static short[] splitShorts(String text, String sep) {
        int[] values = splitInts(text, sep);
        short[] out = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 16 bits, so values outside the short range wrap.
            out[i] = (short) values[i];
        }
        return out;
    }

    public static byte[] splitBytes(String text, String sep) {
        int[] values = splitInts(text, sep);
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits; for example 200 becomes -56.
            out[i] = (byte) values[i];
        }
        return out;
    }

    public static int toInt(String text) {
        // Trims first, so padded cells parse; an empty or non-numeric cell throws
        // NumberFormatException.
        return Integer.parseInt(text.trim());
    }

    public static boolean contains(short[] values, int value) {
        // A null array is treated as empty and gives false.
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static short[] appendShort(short[] values, int value) {
        int n = values == null ? 0 : values.length;
        short[] out = new short[n + 1];
        if (values != null) {
            System.arraycopy(values, 0, out, 0, n);
        }
        out[n] = (short) value;
        return out;
    }

    public static byte[] appendByte(byte[] values, int value) {
        int n = values == null ? 0 : values.length;
        byte[] out = new byte[n + 1];
        if (values != null) {
            System.arraycopy(values, 0, out, 0, n);
        }
        out[n] = (byte) value;
        return out;
    }

    public static String[] appendString(String[] values, String value) {
        int n = values == null ? 0 : values.length;
        String[] out = new String[n + 1];
        if (values != null) {
            System.arraycopy(values, 0, out, 0, n);
        }
        out[n] = value;
        return out;
    }

    public static short[][] appendRow(short[][] rows, short[] row) {
        int n = rows == null ? 0 : rows.length;
        short[][] out = new short[n + 1][];
        if (rows != null) {
            System.arraycopy(rows, 0, out, 0, n);
        }
        // The row array is stored as given, not copied.
        out[n] = row;
        return out;
    }

    // 连接两个数组，null 当作空数组
    public static short[] concatShorts(short[] a, short[] b) {
        int na = a == null ? 0 : a.length;
        int nb = b == null ? 0 : b.length;
        short[] out = new short[na + nb];
        if (a != null) {
            System.arraycopy(a, 0, out, 0, na);
        }
        if (b != null) {
            System.arraycopy(b, 0, out, na, nb);
        }
        return out;
    }

    // 按宽度折行，遇 \n 换行
    public static String[] wrapText(String text, int width) {
        String[] lines = null;
        if (text == null) {
            return new String[0];
        }
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each newline ends the current line even when it is empty, so consecutive newlines
            // give blank lines.
            if (c == '\n') {
                lines = appendString(lines, line.toString());
                line.setLength(0);
                continue;
            }
            // A line breaks only when it already holds text, so a character wider than width still
            // gets a line of its own. Example: width 30 and 12-pixel characters turn "abc" into
            // {"ab", "c"}.
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
                lines = appendString(lines, line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // Leftover text is added unless it is empty; empty input still yields one empty line, and
        // a trailing newline adds no extra line.
        if (line.length() > 0 || lines == null) {
            lines = appendString(lines, line.toString());
        }
        return lines;
    }
}
