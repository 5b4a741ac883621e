/*
 * Reads a key=value animation description, then plays one chosen action a step at a time and draws
 * that step's frame from a sprite sheet. load must run first: it resets all state, collects the
 * frame size and one frame-number list per action line, and loads the image last. setAction picks
 * a list and update moves the position within it. paint looks up the frame number at that position
 * and passes it to DrawUtil.drawFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * 动画精灵，读取本项目自定的 .av 文本文件 (UTF-8，一行一项，空行和 # 开头的行忽略)：
 *
 *   image=/ft/chr1.png      帧图路径 (交给 ImageLoader.load)
 *   frame=32,48             每帧宽,高；帧在图中从左到右、从上到下排列，编号从 0 起
 *   action=0,1,2,1          一行一个动作，列出该动作依次播放的帧号；第一行为动作 0
 *   action=3,4
 *
 * 文件缺失或读不懂时精灵为空：没有动作，什么也不画。图片缺失时仍保留动作，照常播放，只是不画。
 * 画在 posX/posY，以底边中点对齐。
 */
public final class AvatarSprite {
    public short posX;
    public short posY;
    // true 时左右翻转
    public boolean mirrored;
    private Image image;
    /**
     * Frame size in pixels from the frame= line; load does not reset it, so a file without that
     * line keeps the previous size.
     */
    private int frameW;
    private int frameH;
    // actions[动作] = 帧号序列
    private short[][] actions;
    private int action;
    // 在当前动作中的位置
    private int frame;

    /**
     * Clears image, actions and position first, so a missing or unreadable file leaves an empty
     * sprite instead of the previous one.
     */
    public void load(String path) {
        image = null;
        actions = null;
        action = 0;
        frame = 0;
        String text = DrawUtil.readText(path);
        if (text == null) {
            return;
        }
        try {
            String imagePath = null;
            String[] lines = DrawUtil.split(text, "\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                int eq = line.indexOf('=');
                // A line counts only if it has an '='; unknown keys are skipped, and a repeated
                // image= line replaces the earlier path.
                if (line.length() == 0 || line.startsWith("#") || eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("image")) {
                    imagePath = value;
                } else if (key.equals("frame")) {
                    // Needs two comma-separated integers; fewer cells or a non-number throws, and
                    // the catch below empties the sprite.
                    int[] size = DrawUtil.splitInts(value, ",");
                    frameW = size[0];
                    frameH = size[1];
                } else if (key.equals("action")) {
                    actions = DrawUtil.appendRow(actions, DrawUtil.splitShorts(value, ","));
                }
            }
            if (imagePath != null) {
                image = ImageLoader.load(imagePath);
            }
        } catch (Exception e) {
            // 读不懂的文件当作空精灵
            image = null;
            actions = null;
        }
    }

    // 换到别的动作从第一帧开始；同一动作保持当前帧；越界忽略
    public void setAction(int action) {
        // Also rejects every call before a successful load, when actions is null, leaving action
        // and frame unchanged.
        if (actions == null || action < 0 || action >= actions.length || action == this.action) {
            return;
        }
        this.action = action;
        frame = 0;
    }

    public void paint(Graphics g) {
        if (image == null || actions == null || action >= actions.length || actions[action].length == 0) {
            return;
        }
        // frame is a position in the action list; the value stored there is the frame number on
        // the sheet.
        int n = actions[action][frame];
        // A negative entry draws nothing for that step.
        if (n < 0) {
            return;
        }
        DrawUtil.drawFrame(g, image, frameW, frameH, n, posX, posY, Graphics.BOTTOM | Graphics.HCENTER,
                mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }

    // 前进一帧；到动作末尾时 loop 回到 0，否则停在最后一帧
    public void update(boolean loop) {
        if (actions == null || action >= actions.length || actions[action].length == 0) {
            return;
        }
        // Example: action 0,1,2,1 has length 4; from position 3 the step gives 4, which becomes 0
        // when looping or stays at 3 otherwise.
        frame++;
        if (frame >= actions[action].length) {
            frame = loop ? 0 : actions[action].length - 1;
        }
    }

    /**
     * Returns the position within the current action, not the sheet frame number.
     */
    public int currentFrame() {
        return frame;
    }
}
