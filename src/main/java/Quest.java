// 任务：type 1 支线，2 和 3 主线
public final class Quest {
    public int id;
    public int type;
    public String name;
    public boolean completed;
    public String description;
    public String reward;
}
