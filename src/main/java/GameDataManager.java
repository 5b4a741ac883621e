/*
 * Keeps the whole game state in static fields and moves it between three sources: item, equipment
 * and quest tables read from text resources, a starting state built by newGame from a sectioned
 * text file, and save slots in RMS. Lookup helpers load their table on first use, so callers need
 * not order the loads. save writes one record: a short header (title, sprite, date) followed by
 * the full state. loadSaveHeaders reads only that header for the slot list, and load reads the
 * full record back. load must read fields in exactly the order save writes them, so a change to
 * one needs the same change in the other.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏数据：队伍、幻兽、包裹、装备、任务、图鉴，物品表，存档
public final class GameDataManager {
    public static PartyMember[] party;
    // 拥有的全部幻兽 (携带的和寄存的)
    public static PetInstance[] pets;
    public static int gold;
    public static int score;
    // 每项 {物品 id, 数量}
    public static short[][] inventory;
    // 每个部位拥有 (未穿) 的装备，equipmentIds 为同序的 id
    public static EquipItem[][] equipment = new EquipItem[6][];
    public static short[][] equipmentIds = new short[6][];
    public static Quest[] quests;
    public static short[] completedQuestIds;
    public static short[] discoveredPets;
    /**
     * One flag per pet number 1 to 140, stored at index number - 1. save and load write and read
     * every element, so the array length is part of the save layout.
     */
    public static boolean[] newPetFlags = new boolean[140];
    public static int volume = 50;
    public static int musicIndex;
    public static String[] musicLabels = {"\u97f3\u4e50\uff1a\u5f00", "\u97f3\u4e50\uff1a\u5173"};
    public static String titleText;

    // 物品表 /bin/item.bin
    public static int[] itemIds;
    public static String[] itemNames;
    public static String[] itemDescriptions;
    public static Image[] itemIcons;
    public static short[] itemPrices;
    public static short[] itemSellPrices;
    // 1 道具, 2 素材, 3 任务, 4 其他, 5 宝石, 6 基因
    public static byte[] itemCategories;
    // "类型,数值"：1 攻击 2 防御 3 速度 4 生命 5 法力 6 幸运；空为无效果
    public static String[] itemEffects;
    private static String[] itemIconFiles;

    // 存档位信息
    public static boolean saveDataLoaded;
    /**
     * The save* arrays are parallel, one element per slot, and are rebuilt by loadSaveHeaders;
     * saveSlotUsed is 1 for a readable slot and 0 otherwise.
     */
    public static byte[] saveSlotUsed;
    public static String[] saveSlotTitles;
    public static String[] saveSprites;
    public static short[] saveYears;
    public static byte[] saveMonths;
    public static byte[] saveDays;
    public static byte[] saveHours;
    public static byte[] saveMinutes;

    private GameDataManager() {
    }

    public static void loadItemNames() {
        // Columns are id, name, description, icon file, buy price, sell price and category, plus
        // an optional effect that becomes an empty string when absent.
        String[][] rows = DrawUtil.parseTable(DrawUtil.readText("/bin/item.bin"), "item", "end", "#", "\t");
        itemIds = new int[rows.length];
        itemNames = new String[rows.length];
        itemDescriptions = new String[rows.length];
        itemIconFiles = new String[rows.length];
        itemPrices = new short[rows.length];
        itemSellPrices = new short[rows.length];
        itemCategories = new byte[rows.length];
        itemEffects = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            itemIds[i] = DrawUtil.toInt(rows[i][0]);
            itemNames[i] = rows[i][1];
            itemDescriptions[i] = rows[i][2];
            itemIconFiles[i] = rows[i][3];
            itemPrices[i] = (short) DrawUtil.toInt(rows[i][4]);
            itemSellPrices[i] = (short) DrawUtil.toInt(rows[i][5]);
            itemCategories[i] = (byte) DrawUtil.toInt(rows[i][6]);
            itemEffects[i] = rows[i].length > 7 ? rows[i][7] : "";
        }
    }

    public static void loadItemIcons() {
        if (itemNames == null) {
            loadItemNames();
        }
        itemIcons = new Image[itemIconFiles.length];
        for (int i = 0; i < itemIconFiles.length; i++) {
            // Each icon path is /icon/ plus the table's file name plus .gf, loaded in mode 2
            // through ImageLoader.loadWithMode.
            itemIcons[i] = ImageLoader.loadWithMode(new StringBuffer().append("/icon/").append(itemIconFiles[i]).append(".gf").toString(), 2);
        }
    }

    /**
     * Linear scan returning the first matching row, or -1 when the id is absent.
     */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // id 到表行号
    public static int itemIndex(int id) {
        // Loads the table on first use, so lookups work before any explicit load.
        if (itemIds == null) {
            loadItemNames();
        }
        return indexOf(itemIds, id);
    }

    public static int equipIndex(int id) {
        if (EquipItem.ids == null) {
            EquipItem.loadNames();
        }
        return indexOf(EquipItem.ids, id);
    }

    public static int skillIndex(int id) {
        // Looks the id up in PetData.ids, loading that table first if needed.
        if (PetData.ids == null) {
            PetData.loadNames();
        }
        return indexOf(PetData.ids, id);
    }

    // 从任务表读出任务；state 非 0 为已完成 (已完成列表用 -1)
    public static Quest loadQuest(int id, int state) {
        // The quest file is read and parsed again on each call; an id not in the table gives null,
        // which callers here still append.
        String[][] rows = DrawUtil.parseTable(DrawUtil.readText("/bin/quest.bin"), "quest", "end", "#", "\t");
        for (int i = 0; i < rows.length; i++) {
            if (DrawUtil.toInt(rows[i][0]) == id) {
                Quest quest = new Quest();
                quest.id = id;
                quest.type = DrawUtil.toInt(rows[i][1]);
                quest.name = rows[i][2];
                quest.description = rows[i][3];
                quest.reward = rows[i][4];
                // Example: load passes 1 or 0 from the saved flag, so only quests saved as
                // completed come back completed.
                quest.completed = state != 0;
                return quest;
            }
        }
        return null;
    }

    public static int itemCount(int id) {
        for (int i = 0; inventory != null && i < inventory.length; i++) {
            // Returns the count of the first entry with this id, or 0 when the bag is null or
            // lacks the id.
            if (inventory[i][0] == id) {
                return inventory[i][1];
            }
        }
        return 0;
    }

    public static void addItem(int id, int count) {
        for (int i = 0; inventory != null && i < inventory.length; i++) {
            if (inventory[i][0] == id) {
                // Merges into the existing entry; the compound assignment narrows back to short,
                // so totals above 32767 wrap.
                inventory[i][1] += count;
                return;
            }
        }
        // A new id gets its own two-element row at the end.
        inventory = DrawUtil.appendRow(inventory, new short[]{(short) id, (short) count});
    }

    // 用去 count 个，用完的一项从包裹中移除
    public static void removeItem(int id, int count) {
        short[][] left = null;
        for (int i = 0; inventory != null && i < inventory.length; i++) {
            if (inventory[i][0] == id) {
                // Subtracts from the matching entry, then keeps only entries with a positive
                // count. Removing more than is held drops the entry, and if nothing remains,
                // inventory becomes null.
                inventory[i][1] -= count;
            }
            if (inventory[i][1] > 0) {
                left = DrawUtil.appendRow(left, inventory[i]);
            }
        }
        inventory = left;
    }

    public static PetInstance copyPet(PetInstance pet) {
        PetInstance copy = new PetInstance();
        copy.name = pet.name;
        copy.typeId = pet.typeId;
        // stats, skills and elements are fresh copies, so changing the copy leaves the original
        // alone; the name string is shared.
        copy.stats = (int[]) pet.stats.clone();
        if (pet.skills != null) {
            copy.skills = new Skill[pet.skills.length];
            for (int i = 0; i < pet.skills.length; i++) {
                copy.skills[i] = new Skill();
                copy.skills[i].id = pet.skills[i].id;
                copy.skills[i].level = pet.skills[i].level;
                copy.skills[i].proficiency = pet.skills[i].proficiency;
                copy.skills[i].maxProficiency = pet.skills[i].maxProficiency;
            }
        }
        copy.carried = pet.carried;
        copy.fighting = pet.fighting;
        copy.reborn = pet.reborn;
        copy.elements = pet.elements == null ? null : (byte[]) pet.elements.clone();
        return copy;
    }

    public static void addPets(PetInstance[] added) {
        int n = pets == null ? 0 : pets.length;
        PetInstance[] all = new PetInstance[n + added.length];
        if (pets != null) {
            System.arraycopy(pets, 0, all, 0, n);
        }
        // added must be non-null; its elements follow the existing pets in order.
        System.arraycopy(added, 0, all, n, added.length);
        pets = all;
    }

    public static void removePet(PetInstance pet) {
        PetInstance[] left = new PetInstance[0];
        for (int i = 0; pets != null && i < pets.length; i++) {
            // Compares by reference, so only that exact object is removed; when no pets remain,
            // the result is an empty array, never null.
            if (pets[i] != pet) {
                PetInstance[] grown = new PetInstance[left.length + 1];
                System.arraycopy(left, 0, grown, 0, left.length);
                grown[left.length] = pets[i];
                left = grown;
            }
        }
        pets = left;
    }

    // 拥有的装备：加入或移出某部位的列表，id 列表同步
    public static void addEquipment(int slot, EquipItem item) {
        int n = equipment[slot] == null ? 0 : equipment[slot].length;
        EquipItem[] grown = new EquipItem[n + 1];
        if (n > 0) {
            System.arraycopy(equipment[slot], 0, grown, 0, n);
        }
        grown[n] = item;
        equipment[slot] = grown;
        // Keeps equipmentIds[slot] the same length and order as equipment[slot].
        equipmentIds[slot] = DrawUtil.appendShort(equipmentIds[slot], item.id);
    }

    public static EquipItem removeEquipment(int slot, int index) {
        // An index outside the slot's list throws here, before anything changes.
        EquipItem item = equipment[slot][index];
        EquipItem[] left = null;
        short[] leftIds = null;
        for (int i = 0; i < equipment[slot].length; i++) {
            if (i != index) {
                int n = left == null ? 0 : left.length;
                EquipItem[] grown = new EquipItem[n + 1];
                if (left != null) {
                    System.arraycopy(left, 0, grown, 0, n);
                }
                grown[n] = equipment[slot][i];
                left = grown;
                leftIds = DrawUtil.appendShort(leftIds, equipment[slot][i].id);
            }
        }
        // When the last item of a slot is removed, both lists become null rather than empty.
        equipment[slot] = left;
        equipmentIds[slot] = leftIds;
        return item;
    }

    private static Skill[] parseSkills(String text) {
        Skill[] skills = null;
        // Skills are separated by ';', each holding id, level, proficiency and maximum proficiency
        // separated by ','. Example: "3,1,0,100;5,2,10,200" gives two skills.
        String[] parts = DrawUtil.split(text, ";");
        for (int i = 0; i < parts.length; i++) {
            int[] v = DrawUtil.splitInts(parts[i], ",");
            Skill skill = new Skill();
            skill.id = v[0];
            skill.level = v[1];
            skill.proficiency = v[2];
            skill.maxProficiency = v[3];
            Skill[] grown = new Skill[i + 1];
            if (skills != null) {
                System.arraycopy(skills, 0, grown, 0, i);
            }
            grown[i] = skill;
            skills = grown;
        }
        return skills;
    }

    // 新游戏：读入 /bin/newgame.bin
    public static void newGame() {
        String text = DrawUtil.readText("/bin/newgame.bin");
        // Each section is parsed from the whole text again; a section read with [0] must have at
        // least one row or this throws.
        titleText = DrawUtil.parseTable(text, "title", "end", "#", "\t")[0][0];
        String[] h = DrawUtil.parseTable(text, "hero", "end", "#", "\t")[0];
        PartyMember hero = new PartyMember();
        hero.name = h[0];
        hero.spriteFile = h[1];
        hero.characterId = DrawUtil.toInt(h[2]);
        // Hero row columns: name, sprite file, character id, stats, elements, skills, and six worn
        // equipment ids, where 0 or less means an empty slot.
        hero.stats = DrawUtil.splitInts(h[3], ",");
        hero.elements = DrawUtil.splitBytes(h[4], ",");
        hero.skills = parseSkills(h[5]);
        // The equipment table must be loaded before EquipItem instances are built.
        EquipItem.loadNames();
        int[] worn = DrawUtil.splitInts(h[6], ",");
        for (int i = 0; i < 6; i++) {
            hero.equipment[i] = worn[i] > 0 ? new EquipItem(worn[i]) : null;
        }
        party = new PartyMember[]{hero};
        String[][] rows = DrawUtil.parseTable(text, "pets", "end", "#", "\t");
        pets = new PetInstance[rows.length];
        for (int i = 0; i < rows.length; i++) {
            PetInstance pet = new PetInstance();
            pet.name = rows[i][0];
            pet.typeId = DrawUtil.toInt(rows[i][1]);
            pet.stats = DrawUtil.splitInts(rows[i][2], ",");
            pet.elements = DrawUtil.splitBytes(rows[i][3], ",");
            pet.skills = parseSkills(rows[i][4]);
            // Pet columns: name, type id, stats, elements and skills, then the carried and
            // fighting flags, where only "1" means true.
            pet.carried = rows[i][5].equals("1");
            pet.fighting = rows[i][6].equals("1");
            pets[i] = pet;
        }
        inventory = null;
        rows = DrawUtil.parseTable(text, "inventory", "end", "#", "\t");
        for (int i = 0; i < rows.length; i++) {
            // addItem merges repeated ids into one entry.
            addItem(DrawUtil.toInt(rows[i][0]), DrawUtil.toInt(rows[i][1]));
        }
        equipment = new EquipItem[6][];
        equipmentIds = new short[6][];
        rows = DrawUtil.parseTable(text, "equipment", "end", "#", "\t");
        for (int i = 0; i < rows.length; i++) {
            int id = DrawUtil.toInt(rows[i][0]);
            // The slot comes from the equipment table, not from the start file.
            addEquipment(EquipItem.slots[equipIndex(id)], new EquipItem(id));
        }
        quests = null;
        rows = DrawUtil.parseTable(text, "quests", "end", "#", "\t");
        for (int i = 0; i < rows.length; i++) {
            addQuest(loadQuest(DrawUtil.toInt(rows[i][0]), DrawUtil.toInt(rows[i][1])));
        }
        completedQuestIds = DrawUtil.splitShorts(DrawUtil.parseTable(text, "completed", "end", "#", "\t")[0][0], ",");
        discoveredPets = DrawUtil.splitShorts(DrawUtil.parseTable(text, "discovered", "end", "#", "\t")[0][0], ",");
        // Flags are reset first. Discovered pet numbers are 1-based, so number 1 sets index 0.
        newPetFlags = new boolean[140];
        for (int i = 0; i < discoveredPets.length; i++) {
            newPetFlags[discoveredPets[i] - 1] = true;
        }
        String[] money = DrawUtil.parseTable(text, "money", "end", "#", "\t")[0];
        gold = DrawUtil.toInt(money[0]);
        score = DrawUtil.toInt(money[1]);
    }

    private static void addQuest(Quest quest) {
        int n = quests == null ? 0 : quests.length;
        Quest[] grown = new Quest[n + 1];
        if (quests != null) {
            System.arraycopy(quests, 0, grown, 0, n);
        }
        grown[n] = quest;
        quests = grown;
    }

    public static void removeQuest(int index) {
        // index must lie within quests; elements after it shift down by one.
        Quest[] left = new Quest[quests.length - 1];
        System.arraycopy(quests, 0, left, 0, index);
        System.arraycopy(quests, index + 1, left, index, quests.length - index - 1);
        quests = left;
    }

    // ===== 存档：每个存档位一个 RecordStore，记录 1 为全部数据 =====
    private static void writeInts(DataOutputStream out, int[] v) throws Exception {
        // Array format: a short count followed by the values, which readInts reads back.
        out.writeShort(v.length);
        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws Exception {
        int[] v = new int[in.readShort()];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    private static void writeShorts(DataOutputStream out, short[] v) throws Exception {
        // null is written as count 0, and readShorts returns null for count 0, so both null and
        // empty arrays come back as null.
        out.writeShort(v == null ? 0 : v.length);
        for (int i = 0; v != null && i < v.length; i++) {
            out.writeShort(v[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws Exception {
        int n = in.readShort();
        short[] v = null;
        for (int i = 0; i < n; i++) {
            v = DrawUtil.appendShort(v, in.readShort());
        }
        return v;
    }

    private static void writeBytes(DataOutputStream out, byte[] v) throws Exception {
        // Unlike writeShorts, v must be non-null here.
        out.writeShort(v.length);
        out.write(v);
    }

    private static byte[] readBytes(DataInputStream in) throws Exception {
        byte[] v = new byte[in.readShort()];
        in.readFully(v);
        return v;
    }

    private static void writeSkills(DataOutputStream out, Skill[] skills) throws Exception {
        out.writeShort(skills == null ? 0 : skills.length);
        for (int i = 0; skills != null && i < skills.length; i++) {
            // Each skill is stored as a four-int array: id, level, proficiency, maximum
            // proficiency.
            writeInts(out, new int[]{skills[i].id, skills[i].level, skills[i].proficiency, skills[i].maxProficiency});
        }
    }

    private static Skill[] readSkills(DataInputStream in) throws Exception {
        int n = in.readShort();
        // A count of 0 restores as null, matching a hero or pet saved without skills.
        if (n == 0) {
            return null;
        }
        Skill[] skills = new Skill[n];
        for (int i = 0; i < n; i++) {
            int[] v = readInts(in);
            skills[i] = new Skill();
            skills[i].id = v[0];
            skills[i].level = v[1];
            skills[i].proficiency = v[2];
            skills[i].maxProficiency = v[3];
        }
        return skills;
    }

    private static void writeEquip(DataOutputStream out, EquipItem e) throws Exception {
        // All stats and the socket count are saved, not just the id, so changed values survive a
        // load.
        writeInts(out, new int[]{e.id, e.attack, e.defense, e.speed, e.maxHp, e.maxMp, e.luck, e.socketCount});
    }

    private static EquipItem readEquip(DataInputStream in) throws Exception {
        int[] v = readInts(in);
        // The constructor fills the table stats first, which needs the table loaded, and the saved
        // values then replace them.
        EquipItem e = new EquipItem(v[0]);
        e.attack = v[1];
        e.defense = v[2];
        e.speed = v[3];
        e.maxHp = v[4];
        e.maxMp = v[5];
        e.luck = v[6];
        e.socketCount = v[7];
        return e;
    }

    // 存入存档位 slot (0 起)
    public static void save(int slot) throws Exception {
        PartyMember hero = party[0];
        Calendar now = Calendar.getInstance();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header comes first (a title built from the hero name and stats[0], the sprite file,
        // and five date ints) so loadSaveHeaders can stop after it.
        out.writeUTF(new StringBuffer().append(hero.name).append(" ").append(hero.stats[0]).append("\u7ea7").toString());
        out.writeUTF(hero.spriteFile);
        // Calendar.MONTH counts from 0, hence the + 1; a January save stores 1.
        writeInts(out, new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)});
        out.writeUTF(hero.name);
        out.writeInt(hero.characterId);
        writeInts(out, hero.stats);
        writeBytes(out, hero.elements);
        writeSkills(out, hero.skills);
        // For each of the six slots: a worn flag and the worn item if present, then the count and
        // list of owned items for that slot.
        for (int i = 0; i < 6; i++) {
            out.writeBoolean(hero.equipment[i] != null);
            if (hero.equipment[i] != null) {
                writeEquip(out, hero.equipment[i]);
            }
            out.writeShort(equipment[i] == null ? 0 : equipment[i].length);
            for (int j = 0; equipment[i] != null && j < equipment[i].length; j++) {
                writeEquip(out, equipment[i][j]);
            }
        }
        out.writeShort(pets == null ? 0 : pets.length);
        for (int i = 0; pets != null && i < pets.length; i++) {
            out.writeUTF(pets[i].name);
            out.writeInt(pets[i].typeId);
            writeInts(out, pets[i].stats);
            writeBytes(out, pets[i].elements);
            writeSkills(out, pets[i].skills);
            out.writeBoolean(pets[i].carried);
            out.writeBoolean(pets[i].fighting);
            out.writeBoolean(pets[i].reborn);
        }
        out.writeShort(inventory == null ? 0 : inventory.length);
        for (int i = 0; inventory != null && i < inventory.length; i++) {
            writeShorts(out, inventory[i]);
        }
        out.writeShort(quests == null ? 0 : quests.length);
        for (int i = 0; quests != null && i < quests.length; i++) {
            out.writeInt(quests[i].id);
            out.writeBoolean(quests[i].completed);
        }
        writeShorts(out, completedQuestIds);
        writeShorts(out, discoveredPets);
        // All 140 flags are written, one boolean each.
        for (int i = 0; i < newPetFlags.length; i++) {
            out.writeBoolean(newPetFlags[i]);
        }
        writeInts(out, new int[]{gold, score, volume, musicIndex});
        out.writeUTF(titleText);
        byte[] data = bytes.toByteArray();
        // One store per slot, named save plus the slot number, created if missing.
        RecordStore store = RecordStore.openRecordStore("save" + slot, true);
        // The single record is added the first time and overwritten as record 1 afterwards, since
        // RMS numbers the first record 1.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
        // Refreshes the slot headers so a save list shows the new entry at once.
        loadSaveHeaders();
    }

    private static DataInputStream openSlot(int slot) throws Exception {
        // Stores are listed first so that a missing slot returns null; opening a missing store
        // with createIfNecessary false would throw.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals("save" + slot)) {
                RecordStore store = RecordStore.openRecordStore(names[i], false);
                byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
                store.closeRecordStore();
                // The record is copied out and the store closed before the stream is returned; an
                // existing but empty store also gives null.
                return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
            }
        }
        return null;
    }

    // 读出各存档位的标题、形象与时间
    public static void loadSaveHeaders() {
        int n = DeviceInfo.saveSlotCount;
        saveSlotUsed = new byte[n];
        saveSlotTitles = new String[n];
        saveSprites = new String[n];
        saveYears = new short[n];
        saveMonths = new byte[n];
        saveDays = new byte[n];
        saveHours = new byte[n];
        saveMinutes = new byte[n];
        for (int i = 0; i < n; i++) {
            try {
                DataInputStream in = openSlot(i);
                if (in != null) {
                    saveSlotTitles[i] = in.readUTF();
                    saveSprites[i] = in.readUTF();
                    int[] date = readInts(in);
                    saveYears[i] = (short) date[0];
                    saveMonths[i] = (byte) date[1];
                    saveDays[i] = (byte) date[2];
                    saveHours[i] = (byte) date[3];
                    saveMinutes[i] = (byte) date[4];
                    saveSlotUsed[i] = 1;
                }
            } catch (Exception e) {
                // A read failure marks this slot unused without stopping the loop, so one damaged
                // slot does not hide the others.
                saveSlotUsed[i] = 0;
            }
        }
        saveDataLoaded = true;
    }

    // 读取存档位 slot；空位返回 false
    public static boolean load(int slot) throws Exception {
        DataInputStream in = openSlot(slot);
        if (in == null) {
            return false;
        }
        // The header title and date ints are read and dropped; the sprite file between them is
        // kept.
        in.readUTF();
        PartyMember hero = new PartyMember();
        hero.spriteFile = in.readUTF();
        readInts(in);
        hero.name = in.readUTF();
        hero.characterId = in.readInt();
        hero.stats = readInts(in);
        hero.elements = readBytes(in);
        hero.skills = readSkills(in);
        // Owned equipment lists are reset and rebuilt through addEquipment so the id lists stay in
        // step.
        equipment = new EquipItem[6][];
        equipmentIds = new short[6][];
        for (int i = 0; i < 6; i++) {
            hero.equipment[i] = in.readBoolean() ? readEquip(in) : null;
            int owned = in.readShort();
            for (int j = 0; j < owned; j++) {
                addEquipment(i, readEquip(in));
            }
        }
        pets = new PetInstance[in.readShort()];
        for (int i = 0; i < pets.length; i++) {
            PetInstance pet = new PetInstance();
            pet.name = in.readUTF();
            pet.typeId = in.readInt();
            pet.stats = readInts(in);
            pet.elements = readBytes(in);
            pet.skills = readSkills(in);
            pet.carried = in.readBoolean();
            pet.fighting = in.readBoolean();
            pet.reborn = in.readBoolean();
            pets[i] = pet;
        }
        inventory = null;
        int items = in.readShort();
        for (int i = 0; i < items; i++) {
            inventory = DrawUtil.appendRow(inventory, readShorts(in));
        }
        quests = null;
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            // Quest details come from the quest table; the save holds only the id and the
            // completed flag.
            addQuest(loadQuest(id, in.readBoolean() ? 1 : 0));
        }
        completedQuestIds = readShorts(in);
        discoveredPets = readShorts(in);
        // Reads into the existing array, so its length must equal the 140 flags that save wrote.
        for (int i = 0; i < newPetFlags.length; i++) {
            newPetFlags[i] = in.readBoolean();
        }
        int[] values = readInts(in);
        gold = values[0];
        score = values[1];
        volume = values[2];
        musicIndex = values[3];
        titleText = in.readUTF();
        // The hero becomes the only party member, matching save, which writes only party[0].
        party = new PartyMember[]{hero};
        return true;
    }
}
