// 技能 (主角与幻兽共用)
public final class Skill {
    /**
     * Fields are public with no logic of their own; defaults are zero.
     */
    public int id;
    public int level;
    public int proficiency;
    public int maxProficiency;
}
