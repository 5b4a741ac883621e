/*
 * Full-screen canvas whose run loop bumps frameCount and repaints about every 100 ms until the
 * thread is interrupted. Painting clears to black and draws the GameUI's petScreen, and each key
 * goes to GameUI and is followed by a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 游戏画布：全屏，每秒约 10 帧重画，按键交给 GameUI
public final class GameEngine extends Canvas implements Runnable {
    public static GameEngine instance;
    public int frameCount;
    public GameUI ui;

    public GameEngine() {
        instance = this;
        setFullScreenMode(true);
    }

    public void run() {
        while (true) {
            frameCount++;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        if (ui == null) {
            return;
        }
        // The lock is the GameUI object that its synchronized key and command handlers also take,
        // so painting and key handling never interleave.
        synchronized (ui) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            ui.petScreen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (ui != null) {
            ui.keyPressed(keyCode);
            repaint();
        }
    }
}
