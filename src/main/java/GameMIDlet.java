/*
 * Entry point: on first start it shows the canvas, records screen size and platform in DeviceInfo,
 * builds GameUI, and then starts the frame thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 程序入口
public final class GameMIDlet extends MIDlet {
    static Display display;
    private GameEngine engine;

    protected void startApp() {
        // startApp runs again when the MIDlet resumes after a pause, and this guard keeps a single
        // engine, GameUI and frame thread.
        if (engine != null) {
            return;
        }
        display = Display.getDisplay(this);
        engine = new GameEngine();
        display.setCurrent(engine);
        DeviceInfo.screenSize = new int[]{engine.getWidth(), engine.getHeight()};
        String platform = System.getProperty("microedition.platform");
        DeviceInfo.model = platform == null ? "" : platform;
        engine.ui = new GameUI();
        new Thread(engine).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
