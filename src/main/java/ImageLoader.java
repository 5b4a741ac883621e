/*
 * Loads images from resources, turns any load failure into null, builds icon paths from names, and
 * caches mode-2 images in a static table shared by every caller.
 */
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

    // 图标 /icon/<name>.gf，缺失的为 null
    public static Image[] loadIcons(String[] names) {
        Image[] icons = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            icons[i] = load(new StringBuffer().append("/icon/").append(names[i]).append(".gf").toString());
        }
        return icons;
    }

    public static Image loadWithMode(String path, int mode) {
        if (mode != 2) {
            return load(path);
        }
        // Only successful loads are cached, so a missing image is retried on every call; other
        // modes never read or fill the cache.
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
