// 机型信息，由 GameMIDlet 启动时填写
public final class DeviceInfo {
    /**
     * Default values that remain until other code replaces them.
     */
    public static int[] screenSize = {240, 320};
    public static String model = "";
    public static boolean soundSupported = true;
    public static boolean soundEnabled = true;
    // 两个存档位，列表中相隔 65 像素
    public static int saveSlotCount = 2;

    /**
     * There are no instances; every member is static.
     */
    private DeviceInfo() {
    }
}
