/*
 * Boots the MIDlet once per JVM inside a headless MicroEmulator, using an in-memory record store
 * and a 240x320 device. Before every test it resets to a new game on the main menu. Helpers send
 * key codes straight to GameUI.keyPressed and paint the pet screen into an off-screen image.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

// Starts the real MIDlet headless once, then gives each test a new game on the main menu.
public abstract class GameTestBase {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static GameUI ui;
    static Image canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (ui == null) {
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system",
                    "GameMIDlet"});
            // Polls up to 100 times at 100 ms, about 10 s in all, until the engine and its ui
            // exist.
            for (int i = 0; i < 100 && (GameEngine.instance == null || GameEngine.instance.ui == null); i++) {
                Thread.sleep(100);
            }
            ui = GameEngine.instance.ui;
            canvas = Image.createImage(240, 320);
        }
    }

    @Before
    public void newGame() {
        // Takes the same lock on ui that paint uses.
        synchronized (ui) {
            GameDataManager.newGame();
            ui.openScreen(0, -1, 0);
        }
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            ui.keyPressed(keys[i]);
        }
    }

    static void pressTimes(int key, int times) {
        for (int i = 0; i < times; i++) {
            ui.keyPressed(key);
        }
    }

    static void digit(int d) {
        // KEY_NUM0 + d is the key code for digit d, because KEY_NUM0 to KEY_NUM9 are consecutive.
        ui.keyPressed(Canvas.KEY_NUM0 + d);
    }

    static void paint() {
        synchronized (ui) {
            ui.petScreen.paint(canvas.getGraphics());
        }
    }

    // opens main menu entry row (0-7)
    static void openMenu(int row) {
        // Moves down until menuIndex equals row, then selects it and paints once.
        while (ui.petScreen.menuIndex != row) {
            press(DOWN);
        }
        press(FIRE);
        paint();
    }

    static PetManagerScreen screen() {
        return ui.petScreen;
    }
}
