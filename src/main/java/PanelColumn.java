import javax.microedition.lcdui.Graphics;

// ItemPanel 的一列 (图标、文字或标签)：位置、行高，按行绘制
public abstract class PanelColumn {
    int x;
    int w;
    int h;
    // ItemPanel 读取：列顶和行高
    int y;
    int rowHeight = DrawUtil.fontHeight;

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    // 从 first 行起画 count 行，selected 为选中行
    abstract void paintRows(Graphics g, int first, int count, int selected);
}
