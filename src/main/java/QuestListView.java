// 支线任务列表：每行为任务 id，state 1 为已完成
public final class QuestListView extends TaskListView {
    /**
     * Passes state through unchanged; addTask instead maps completed to 1 or 0.
     */
    public void addQuest(int id, int state, String name) {
        add(id, state, name);
    }
}
