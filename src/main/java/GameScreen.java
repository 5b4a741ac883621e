/*
 * Declares a single callback that draws a screen onto a Graphics.
 */
import javax.microedition.lcdui.Graphics;

// 界面接口
public interface GameScreen {
    void paint(Graphics g);
}
