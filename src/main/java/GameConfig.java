// 游戏常量
public final class GameConfig {
    // 包裹格数：6 列 6 行
    public static final int bagSize = 36;

    private GameConfig() {
    }
}
