// 幻兽。stats: 0 等级, 1/2 生命与上限, 4/5 法力与上限, 7 攻击, 9 防御, 11 速度, 13/14 经验与上限
public final class PetInstance {
    public String name;
    // petdata 的行号 + 1
    public int typeId;
    public int[] stats = new int[15];
    public Skill[] skills;
    public boolean carried;
    public boolean fighting;
    // 转生后类型, 转生等级, 转生石数量
    public int[] rebirthInfo;
    public boolean reborn;
    public byte[] geneIds;
    public byte[] elements;
}
