// 队伍成员 (主角)。stats: 0 等级, 1/2 经验与上限, 3/10 生命与上限, 5/11 法力与上限, 12 攻击, 13 防御, 14 速度
public final class PartyMember {
    public String name;
    public int[] stats = new int[15];
    public Skill[] skills;
    // 四种元素等级
    public byte[] elements;
    // 六个部位: 武器 帽子 衣服 鞋子 项链 戒指
    public EquipItem[] equipment = new EquipItem[6];
    // 职业: 1 男主角 2 女主角 3 法师
    public int characterId;
    // 形象图片名，同名 .av 为其动画
    public String spriteFile;
}
