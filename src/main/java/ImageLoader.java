import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// 图片加载：资源缺失时返回 null
public final class ImageLoader {
    // mode 2 的图片常驻，界面重建时不再重读
    private static Hashtable kept = new Hashtable();

    private ImageLoader() {
    }

    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image loadWithMode(String path, int mode) {
        if (mode != 2) {
            return load(path);
        }
        Image img = (Image) kept.get(path);
        if (img == null) {
            img = load(path);
            if (img != null) {
                kept.put(path, img);
            }
        }
        return img;
    }
}
