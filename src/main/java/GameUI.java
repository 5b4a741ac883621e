/*
 * Turns raw key codes into six logical keys and routes them by PetManagerScreen.screenMode to one
 * handler per page. Each handler is a small state machine whose current step lives in a static
 * field of PetManagerScreen, such as subMode, equipMode, itemMode or taskMode. Handlers change
 * data in GameDataManager and then reload, refresh or rebuild the screen so it shows the change.
 * Main-menu pages switch mode on the same screen object, while the numbered service pages (modes
 * 11-16) replace that object through openScreen and return through closeService.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// 菜单界面的按键控制：在 PetManagerScreen 的各状态间移动并执行选项
public final class GameUI implements CommandListener {
    /**
     * Logical keys produced by keyPressed; 0 means an unmapped key, which is dropped before
     * dispatch.
     */
    static final int UP = 1;
    static final int DOWN = 2;
    static final int LEFT = 3;
    static final int RIGHT = 4;
    static final int OK = 5;
    static final int BACK = 6;
    // 转生石的物品 id
    static final int REBIRTH_STONE_ID = 25;
    // 宝石类物品
    static final int GEM_CATEGORY = 5;
    /**
     * Gold taken from the player for each pet moved from the carried list into storage.
     */
    static final int DEPOSIT_FEE = 300;

    /**
     * openScreen replaces this object, so any panel taken from it must be read again after each
     * openScreen call.
     */
    public PetManagerScreen petScreen;
    private Random random = new Random();
    /**
     * Created anew for each rename in petOption and read back in commandAction.
     */
    private TextBox renameBox;
    private Command renameOk = new Command("\u786e\u5b9a", Command.OK, 1);
    private Command renameCancel = new Command("\u53d6\u6d88", Command.CANCEL, 1);
    // 任务弹出框来自的列表 (1 支线, 2 主线)
    private byte questListMode;

    public GameUI() {
        GameDataManager.newGame();
        GameDataManager.loadSaveHeaders();
        // Starts on the main menu (mode 0) with no shop: shop type -1 and shop id 0.
        openScreen(0, -1, 0);
    }

    // 打开界面 (开始时与服务界面开关时)：释放旧界面，载入商店，新建界面
    void openScreen(int mode, int shopType, int shopId) {
        if (petScreen != null) {
            // The old screen's data is released before the static shop fields are overwritten and
            // a new screen is built.
            petScreen.releaseData();
        }
        // shopType and the shop items are static and are set before the new screen exists, so
        // anything the new screen reads during construction or buildAllPanels sees the new shop.
        PetManagerScreen.shopType = (byte) shopType;
        PetManagerScreen.loadShopItems(shopId);
        petScreen = new PetManagerScreen();
        petScreen.setScreenMode((byte) mode, (byte) 0);
        petScreen.buildAllPanels();
    }

    private void toast(String text) {
        // Every toast uses the same duration of 15, in whatever unit showToast counts.
        petScreen.showToast(text, 15);
    }

    public synchronized void keyPressed(int keyCode) {
        int key = 0;
        // Codes -6 and -7 map straight to OK and BACK, ahead of any game-action lookup.
        if (keyCode == -6) {
            key = OK;
        } else if (keyCode == -7) {
            key = BACK;
        } else if (PetManagerScreen.screenMode == 0 && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM8) {
            openService(keyCode - Canvas.KEY_NUM0);
            return;
        } else {
            int action;
            try {
                // getGameAction throws IllegalArgumentException for a code that is not a valid key
                // code, and such a press is dropped.
                action = GameEngine.instance.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
                return;
            }
            if (action == Canvas.UP) {
                key = UP;
            } else if (action == Canvas.DOWN) {
                key = DOWN;
            } else if (action == Canvas.LEFT) {
                key = LEFT;
            } else if (action == Canvas.RIGHT) {
                key = RIGHT;
            } else if (action == Canvas.FIRE) {
                key = OK;
            }
        }
        // A game action other than the five mapped ones leaves key at 0 and does nothing.
        if (key == 0) {
            return;
        }
        // Modes 9 and 10, and any mode not listed, ignore keys.
        switch (PetManagerScreen.screenMode) {
            case 0:
                mainMenuKey(key);
                break;
            // Modes 1 and 3 are view-only pages; only mode 3 scrolls, through the hero skill
            // panel.
            case 1:
            case 3:
                if (key == BACK) {
                    backToMenu();
                } else if (PetManagerScreen.screenMode == 3 && (key == UP || key == DOWN)) {
                    petScreen.heroSkillPanel.select(petScreen.heroSkillPanel.selectedIndex() + (key == UP ? -1 : 1));
                }
                break;
            case 2:
                petKey(key);
                break;
            case 4:
                equipKey(key);
                break;
            case 5:
                bagKey(key);
                break;
            case 6:
                questKey(key);
                break;
            case 7:
                collectionKey(key);
                break;
            case 8:
                systemKey(key);
                break;
            case 11:
                appearanceKey(key);
                break;
            case 12:
                partyListKey(key);
                break;
            case 13:
                skillShopKey(key);
                break;
            case 14:
                shopKey(key);
                break;
            case 15:
                storageKey(key);
                break;
            case 16:
                forgeKey(key);
                break;
            default:
                break;
        }
    }

    // ===== 主菜单 =====
    private void mainMenuKey(int key) {
        if (key == UP) {
            // The eight entries wrap: adding 7 modulo 8 is one step up, so UP from row 0 lands on
            // row 7.
            petScreen.menuIndex = (byte) ((petScreen.menuIndex + 7) % 8);
        } else if (key == DOWN) {
            petScreen.menuIndex = (byte) ((petScreen.menuIndex + 1) % 8);
        } else if (key == OK) {
            // Menu row n opens mode n+1, so rows 0-7 reach modes 1-8. Shared cursors, tabs and
            // offsets are zeroed first so each page opens at its top.
            int mode = petScreen.menuIndex + 1;
            PetManagerScreen.petOptionSel = 0;
            PetManagerScreen.equipSlot = 0;
            PetManagerScreen.equipCursor = 0;
            PetManagerScreen.listOffset = 0;
            PetManagerScreen.itemTabSel = 0;
            PetManagerScreen.taskTab = 0;
            petScreen.tabCursor = 0;
            petScreen.menuCursor = 0;
            petScreen.setScreenMode((byte) mode, (byte) 0);
            // The pet page also needs its first row selected, because selection is what creates
            // the pet sprite.
            if (mode == 2) {
                selectPetRow(0);
            }
        }
    }

    /**
     * Keeps the current screen object and only switches mode and resets panel cursors, unlike
     * closeService, which rebuilds the screen.
     */
    private void backToMenu() {
        petScreen.setScreenMode((byte) 0, (byte) 0);
        petScreen.resetPanelCursors();
    }

    // 世界中的服务界面，由主菜单的数字键打开
    private void openService(int digit) {
        // Digit to page: 1 appearance (11), 2 pet list (12), 3-4 skill shop (13), 5-6 shop (14), 7
        // storage (15), 8 forge (16).
        switch (digit) {
            case 1:
                openScreen(11, -1, 0);
                break;
            case 2:
                PetManagerScreen.cursorRow = 0;
                PetManagerScreen.firstListRow = 0;
                openScreen(12, -1, 0);
                break;
            case 3:
            case 4:
                // Digit 3 uses the party leader's characterId with shop id 1, and digit 4 uses
                // category 4, which skillShopKey treats as the pet shop, with shop id 2.
                PetManagerScreen.shopCategory = digit == 3 ? GameDataManager.party[0].characterId : 4;
                openScreen(13, 2, digit == 3 ? 1 : 2);
                break;
            case 5:
            case 6:
                PetManagerScreen.learnStage = 0;
                PetManagerScreen.buyCount = 1;
                // Digit 5 gives shop type 0 and digit 6 gives type 1, which shopKey prices and
                // stocks as equipment.
                openScreen(14, digit - 5, 1);
                break;
            case 7:
                openScreen(15, -1, 0);
                // storageTab and storageState belong to the screen instance, so they are set after
                // openScreen has replaced it; static fields such as cursorRow can be set before.
                petScreen.storageTab = 0;
                petScreen.storageState = 0;
                break;
            case 8:
                PetManagerScreen.equipSlot = 0;
                PetManagerScreen.equipCursor = 0;
                PetManagerScreen.listOffset = 0;
                openScreen(16, -1, 0);
                // enhanceStep is an instance field of the new screen, so it too is set only after
                // openScreen.
                petScreen.enhanceStep = 0;
                break;
            default:
                break;
        }
    }

    private void closeService() {
        openScreen(0, -1, 0);
    }

    // 按当前数据重建界面，头像回到主角的形象；菜单光标不变
    private void rebuildScreen(int mode) {
        // menuIndex and menuCursor sit on the instance that openScreen replaces, so they are saved
        // before the call and copied onto the new screen after it.
        byte row = petScreen.menuIndex;
        int cursor = petScreen.menuCursor;
        openScreen(mode, -1, 0);
        petScreen.menuIndex = row;
        petScreen.menuCursor = cursor;
    }

    // ===== 幻兽 =====
    private PetInstance selectedPet() {
        // The bag panel's selected index is used directly as an index into the static pets array,
        // so the panel and the array are expected to be in the same order.
        return PetManagerScreen.pets[petScreen.bagPanel.selectedIndex()];
    }

    // 选中背包列表的一行，幻兽精灵随之改变
    private void selectPetRow(int row) {
        ItemGridView list = petScreen.bagPanel;
        // With no panel or an empty list nothing is selected, and the sprite keeps its old value.
        if (list == null || list.size() == 0) {
            return;
        }
        list.select(row);
        // The sprite follows the selection, so every row change on the pet page goes through this
        // method.
        petScreen.petSprite = UiHelper.createPetSprite(selectedPet().typeId, true);
    }

    // 幻兽改变后重新载入并重建列表
    private void reloadPets(int row) {
        // The owned list is reloaded and the panels rebuilt after any pet is added, removed, moved
        // or converted.
        PetManagerScreen.pets = UiHelper.loadOwnedPets();
        petScreen.refreshPanels();
        // The row is clamped to the last entry; for example row 4 with 3 pets left selects row 2.
        // With no pets left the clamp gives -1, but selectPetRow returns before using it.
        selectPetRow(Math.min(row, petScreen.bagPanel.size() - 1));
        // When the storage panel is not empty it is put back on its first row.
        if (petScreen.storagePanel.size() > 0) {
            petScreen.storagePanel.select(0);
        }
    }

    private int[] petOptions() {
        // Pets without rebirthInfo get the option list without rebirth, and petOptionSel indexes
        // whichever list is current.
        return selectedPet().rebirthInfo != null ? PetManagerScreen.petOptionIds : PetManagerScreen.petOptionIdsNoRebirth;
    }

    private void petKey(int key) {
        int row = petScreen.bagPanel.selectedRow();
        switch (PetManagerScreen.subMode) {
            case 0:
                if (key == UP || key == DOWN) {
                    selectPetRow(row + (key == UP ? -1 : 1));
                } else if (key == OK && petScreen.bagPanel.size() > 0) {
                    int[] ids = petOptions();
                    String[] labels = new String[ids.length];
                    // Labels are looked up by option id rather than by position, so each id shows
                    // the same name in both option lists.
                    String[] names = {"\u5c5e\u6027", "\u6280\u80fd", "\u51fa\u6218", "\u4f11\u606f", "\u629b\u5f03", "\u6539\u540d", "\u8f6c\u751f",
                            "\u63d0\u70bc"};
                    for (int i = 0; i < ids.length; i++) {
                        labels[i] = names[ids[i]];
                    }
                    PetManagerScreen.petOptionLabels = labels;
                    PetManagerScreen.petOptionSel = 0;
                    petScreen.setScreenMode((byte) 2, (byte) 1);
                } else if (key == BACK) {
                    backToMenu();
                }
                break;
            case 1:
                if (key == UP || key == DOWN) {
                    // Wraps like the main menu: UP adds n-1 modulo n.
                    int n = petOptions().length;
                    PetManagerScreen.petOptionSel = (byte) ((PetManagerScreen.petOptionSel + (key == UP ? n - 1 : 1)) % n);
                } else if (key == OK) {
                    petOption(petOptions()[PetManagerScreen.petOptionSel], row);
                } else if (key == BACK) {
                    PetManagerScreen.subMode = 0;
                }
                break;
            case 5:
                if (key == UP || key == DOWN) {
                    petScreen.petSkillPanel.select(petScreen.petSkillPanel.selectedIndex() + (key == UP ? -1 : 1));
                } else if (key == BACK || key == OK) {
                    PetManagerScreen.subMode = 0;
                }
                break;
            case 3:
            case 8:
                if (key == OK) {
                    PetInstance pet = selectedPet();
                    // Sub-modes 3 and 8 are both confirm pages that remove the pet; only 8 grants
                    // an item first.
                    if (PetManagerScreen.subMode == 8) {
                        // 提炼：第18列的基因物品放入包裹
                        byte[] genes = DrawUtil.splitBytes(PetManagerScreen.petDataTable[pet.typeId - 1][18], ",");
                        GameDataManager.addItem(genes[0], 1);
                    }
                    GameDataManager.removePet(pet);
                    // reloadPets keeps the same row, clamped if the removed pet was the last one.
                    reloadPets(row);
                    PetManagerScreen.subMode = 0;
                } else if (key == BACK) {
                    PetManagerScreen.subMode = 0;
                }
                break;
            case 7:
                // 转生动画播完后确定或返回回到列表
                if (PetManagerScreen.convertState == 1 && (key == OK || key == BACK)) {
                    PetManagerScreen.convertState = 0;
                    petScreen.animFrame = 0;
                    petScreen.finishTimer = 0;
                    PetManagerScreen.subMode = 0;
                    // Reloads from row 0 so the list includes the pet that replaced the converted
                    // one.
                    reloadPets(0);
                }
                break;
            default:
                // 2 属性页, 4 提示
                if (key == OK || key == BACK) {
                    PetManagerScreen.subMode = 0;
                }
                break;
        }
    }

    private void petOption(int id, int row) {
        PetInstance pet = selectedPet();
        if (id == 0) {
            petScreen.setScreenMode((byte) 2, (byte) 2);
        } else if (id == 1) {
            petScreen.setScreenMode((byte) 2, (byte) 5);
        } else if (id == 2) {
            // The chosen pet becomes the only fighting pet, matched by reference; every other pet
            // is cleared.
            for (int i = 0; i < GameDataManager.pets.length; i++) {
                GameDataManager.pets[i].fighting = GameDataManager.pets[i] == pet;
            }
            reloadPets(row);
            PetManagerScreen.subMode = 0;
        } else if (id == 4) {
            PetManagerScreen.subMode = 3;
        } else if (id == 5) {
            // A TextBox holding the current name, limited to 8 characters of any input, replaces
            // the canvas until commandAction puts the canvas back.
            renameBox = new TextBox("\u6539\u540d", pet.name, 8, TextField.ANY);
            renameBox.addCommand(renameOk);
            renameBox.addCommand(renameCancel);
            renameBox.setCommandListener(this);
            GameMIDlet.display.setCurrent(renameBox);
        } else if (id == 6) {
            int stones = GameDataManager.itemCount(REBIRTH_STONE_ID);
            // Level (stats[0]) is checked against rebirthInfo[1] before the stone count is checked
            // against rebirthInfo[2]. For example, a level 30 pet with rebirthInfo[1] of 40 gets
            // the level message on sub-mode 4 and is not checked for stones.
            if (pet.stats[0] < pet.rebirthInfo[1]) {
                PetManagerScreen.confirmText = new StringBuffer().append("\u7b49\u7ea7\u4e0d\u8db3").append(pet.rebirthInfo[1])
                        .append("\u7ea7\uff0c\u4e0d\u80fd\u8f6c\u751f").toString();
                PetManagerScreen.subMode = 4;
            } else if (stones < pet.rebirthInfo[2]) {
                PetManagerScreen.confirmText = new StringBuffer().append("\u8f6c\u751f\u9700\u8981\u8f6c\u751f\u77f3")
                        .append(pet.rebirthInfo[2]).append("\u4e2a\uff0c\u73b0\u6709").append(stones).append("\u4e2a").toString();
                PetManagerScreen.subMode = 4;
            } else {
                // 用去转生石，原幻兽在第8帧由转生后的幻兽替换
                GameDataManager.removeItem(REBIRTH_STONE_ID, pet.rebirthInfo[2]);
                // The old pet leaves the data at once; the list is reloaded only after the
                // animation, when the player dismisses it in sub-mode 7.
                GameDataManager.removePet(pet);
                PetManagerScreen.convertState = 0;
                petScreen.animFrame = 0;
                petScreen.finishTimer = 0;
                PetManagerScreen.subMode = 7;
            }
        } else if (id == 7) {
            PetManagerScreen.subMode = 8;
        }
    }

    // 改名框的命令：确定为 0，取消为 1
    public synchronized void commandAction(Command c, Displayable d) {
        // The row is read before renamePet runs so that the same row can be selected again
        // afterwards.
        int row = petScreen.bagPanel.selectedRow();
        // Any command other than renameOk counts as cancel (code 1).
        petScreen.renamePet(c == renameOk ? 0 : 1, renameBox.getString());
        selectPetRow(row);
        PetManagerScreen.subMode = 0;
        GameMIDlet.display.setCurrent(GameEngine.instance);
    }

    // ===== 寄存 =====
    private void storageKey(int key) {
        // Tab 0 lists carried pets in bagPanel and tab 1 stored pets; both map into the same pets
        // array through selectedIndex.
        ItemGridView list = petScreen.storageTab == 0 ? petScreen.bagPanel : petScreen.storagePanel;
        // State 0 browses the two lists, and state 1 confirms an action on the selected pet.
        if (petScreen.storageState == 0) {
            if (key == LEFT || key == RIGHT) {
                petScreen.storageTab = (byte) (key == LEFT ? 0 : 1);
            } else if (key == UP || key == DOWN) {
                list.select(list.selectedRow() + (key == UP ? -1 : 1));
            } else if (key == OK && list.size() > 0) {
                PetManagerScreen.confirmOption = 0;
                petScreen.storageState = 1;
            } else if (key == BACK) {
                closeService();
            }
            return;
        }
        if (key == BACK) {
            petScreen.storageState = 0;
        } else if (petScreen.storageTab == 1 && (key == UP || key == DOWN)) {
            // Only stored pets have two choices, and 1 - x flips between 0 and 1.
            PetManagerScreen.confirmOption = (byte) (1 - PetManagerScreen.confirmOption);
        } else if (key == OK) {
            PetInstance pet = PetManagerScreen.pets[list.selectedIndex()];
            if (petScreen.storageTab == 0) {
                // A deposit needs a free storage place and DEPOSIT_FEE gold; either failure shows
                // a toast and still falls through to the reload below.
                if (petScreen.storagePanel.size() >= petScreen.storageCapacity) {
                    toast("\u5bc4\u5b58\u7a7a\u95f4\u5df2\u6ee1");
                } else if (GameDataManager.gold < DEPOSIT_FEE) {
                    toast("\u91d1\u5e01\u4e0d\u8db3");
                } else {
                    GameDataManager.gold -= DEPOSIT_FEE;
                    pet.carried = false;
                    pet.fighting = false;
                }
            } else if (PetManagerScreen.confirmOption == 0) {
                if (petScreen.bagPanel.size() >= petScreen.bagCapacity) {
                    toast("\u80cc\u5305\u7a7a\u95f4\u5df2\u6ee1");
                } else {
                    pet.carried = true;
                }
            } else {
                GameDataManager.removePet(pet);
            }
            // Every OK reloads the lists and returns to state 0, whether or not the action was
            // carried out.
            reloadPets(0);
            petScreen.storageState = 0;
        }
    }

    // ===== 装备 =====
    private int ownedCount(int slot) {
        // Counts owned items not worn for one slot; a null row counts as 0.
        return GameDataManager.equipment[slot] == null ? 0 : GameDataManager.equipment[slot].length;
    }

    // 穿上或卸下时按装备加成改变主角属性 10-14
    private static void applyBonus(PartyMember hero, EquipItem item, int sign) {
        // sign is 1 to add and -1 to take away, so equipping and then removing the same item
        // leaves stats 10-14 as they were.
        hero.stats[10] += sign * item.maxHpBonus();
        hero.stats[11] += sign * item.maxMpBonus();
        hero.stats[12] += sign * item.attackBonus();
        hero.stats[13] += sign * item.defenseBonus();
        hero.stats[14] += sign * item.speedBonus();
    }

    // 在拥有装备的格子里移动光标并滚动
    private void moveGridCursor(int key, int count) {
        // LEFT and RIGHT move by one and UP and DOWN by a row; a move outside 0..count-1 is
        // dropped, so the cursor never wraps.
        int perRow = PetManagerScreen.slotsPerRow;
        int cursor = PetManagerScreen.equipCursor;
        if (key == LEFT) {
            cursor--;
        } else if (key == RIGHT) {
            cursor++;
        } else if (key == UP) {
            cursor -= perRow;
        } else if (key == DOWN) {
            cursor += perRow;
        }
        if (cursor < 0 || cursor >= count) {
            return;
        }
        PetManagerScreen.equipCursor = (short) cursor;
        // Scrolls so the cursor row stays visible; for example with 4 per row and 2 visible rows
        // at offset 0, cursor 9 is row 2, so the offset becomes 1.
        int row = cursor / perRow;
        if (row < PetManagerScreen.listOffset) {
            PetManagerScreen.listOffset = (byte) row;
        } else if (row >= PetManagerScreen.listOffset + PetManagerScreen.slotsVisibleRows) {
            PetManagerScreen.listOffset = (byte) (row - PetManagerScreen.slotsVisibleRows + 1);
        }
    }

    // 包裹中的宝石 {id, 数量}
    private static short[][] bagGems() {
        // Stays null when there is no inventory or no gem, which gemKey treats as an empty list.
        short[][] gems = null;
        for (int i = 0; GameDataManager.inventory != null && i < GameDataManager.inventory.length; i++) {
            // Each inventory row is {id, count}, and the id is mapped to a catalogue index to read
            // its category.
            if (GameDataManager.itemCategories[GameDataManager.itemIndex(GameDataManager.inventory[i][0])] == GEM_CATEGORY) {
                gems = DrawUtil.appendRow(gems, GameDataManager.inventory[i]);
            }
        }
        return gems;
    }

    private void equipKey(int key) {
        PartyMember hero = PetManagerScreen.hero;
        int slot = PetManagerScreen.equipSlot;
        switch (PetManagerScreen.equipMode) {
            case 0:
                // Six slots in two columns of three: slot % 3 is the row, slots 0-2 are the left
                // column and 3-5 the right, so RIGHT from slot 1 goes to 4.
                if (key == UP && slot % 3 > 0 || key == DOWN && slot % 3 < 2) {
                    PetManagerScreen.equipSlot = (byte) (slot + (key == UP ? -1 : 1));
                } else if (key == LEFT && slot >= 3 || key == RIGHT && slot < 3) {
                    PetManagerScreen.equipSlot = (byte) (slot + (key == LEFT ? -3 : 3));
                } else if (key == OK) {
                    // Opening a slot's item grid starts at its first item with no scroll.
                    PetManagerScreen.equipCursor = 0;
                    PetManagerScreen.listOffset = 0;
                    petScreen.setScreenMode((byte) 4, (byte) 1);
                } else if (key == BACK) {
                    backToMenu();
                }
                break;
            case 1:
                if (key == OK) {
                    // Option 0 is the replace action when the slot is worn and the equip action
                    // otherwise; the ids and labels keep the same order that equipOptionSel
                    // indexes.
                    boolean worn = hero.equipment[slot] != null;
                    PetManagerScreen.equipOptionIds = new int[]{worn ? 10 : 8, 9, 12, 11};
                    PetManagerScreen.equipOptionLabels = new String[]{worn ? "\u66ff\u6362" : "\u7a7f\u4e0a", "\u5378\u4e0b", "\u4e22\u5f03",
                            "\u9576\u5d4c"};
                    PetManagerScreen.equipOptionSel = 0;
                    PetManagerScreen.equipMode = 2;
                } else if (key == BACK) {
                    PetManagerScreen.equipMode = 0;
                } else {
                    moveGridCursor(key, ownedCount(slot));
                }
                break;
            case 2:
                if (key == UP || key == DOWN) {
                    // The four options wrap: UP adds 3 modulo 4.
                    PetManagerScreen.equipOptionSel = (byte) ((PetManagerScreen.equipOptionSel + (key == UP ? 3 : 1)) % 4);
                } else if (key == BACK) {
                    PetManagerScreen.equipMode = 1;
                } else if (key == OK) {
                    equipOption(hero, slot);
                }
                break;
            case 3:
                gemKey(key);
                break;
            default:
                break;
        }
    }

    private void equipOption(PartyMember hero, int slot) {
        int cursor = PetManagerScreen.equipCursor;
        // The cursor can point past the owned items, for example at 0 when the slot owns none, so
        // owned guards every option that takes an item.
        boolean owned = cursor < ownedCount(slot);
        int option = PetManagerScreen.equipOptionSel;
        // Option 1 (unequip) needs no selected item, so it runs before the owned check; the worn
        // item's bonus is taken away and the item goes back to the owned list.
        if (option == 1) {
            if (hero.equipment[slot] == null) {
                toast("\u8be5\u90e8\u4f4d\u6ca1\u6709\u88c5\u5907");
                return;
            }
            applyBonus(hero, hero.equipment[slot], -1);
            GameDataManager.addEquipment(slot, hero.equipment[slot]);
            hero.equipment[slot] = null;
            PetManagerScreen.equipMode = 0;
            return;
        }
        if (!owned) {
            toast("\u6ca1\u6709\u9009\u4e2d\u7684\u88c5\u5907");
            return;
        }
        if (option == 0) {
            // The new item is taken out first and the worn one is returned only afterwards, so the
            // cursor index still names the chosen item when it is removed.
            EquipItem item = GameDataManager.removeEquipment(slot, cursor);
            if (hero.equipment[slot] != null) {
                applyBonus(hero, hero.equipment[slot], -1);
                GameDataManager.addEquipment(slot, hero.equipment[slot]);
            }
            hero.equipment[slot] = item;
            applyBonus(hero, item, 1);
            PetManagerScreen.equipMode = 0;
        } else if (option == 2) {
            GameDataManager.removeEquipment(slot, cursor);
            // After a discard the cursor is clamped to the new last item, or to 0 if none are
            // left, and the scroll row is set to the cursor's row; for example cursor 5 with 5
            // items left becomes 4.
            PetManagerScreen.equipCursor = (short) Math.max(0, Math.min(cursor, ownedCount(slot) - 1));
            PetManagerScreen.listOffset = (byte) (PetManagerScreen.equipCursor / PetManagerScreen.slotsPerRow);
            PetManagerScreen.equipMode = 1;
        } else {
            // Option 3 opens the socket page with a fresh gem list and all gem state cleared.
            PetManagerScreen.gemStones = bagGems();
            PetManagerScreen.gemCursor = 0;
            PetManagerScreen.gemScroll = 0;
            PetManagerScreen.pendingGemId = 0;
            PetManagerScreen.resultState = 0;
            PetManagerScreen.socketPending = false;
            petScreen.setScreenMode((byte) 4, (byte) 3);
        }
    }

    // 镶嵌页：先选宝石，再确定镶嵌；成功提示由任意键关闭
    private void gemKey(int key) {
        // A shown result closes on any key, and the gem list is read from the bag again.
        if (PetManagerScreen.resultState == 1) {
            PetManagerScreen.resultState = 0;
            PetManagerScreen.gemStones = bagGems();
            PetManagerScreen.gemCursor = 0;
            PetManagerScreen.gemScroll = 0;
            return;
        }
        // While socketPending is set every key is ignored.
        if (PetManagerScreen.socketPending) {
            return;
        }
        short[][] gems = PetManagerScreen.gemStones;
        if (key == UP || key == DOWN) {
            int cursor = PetManagerScreen.gemCursor + (key == UP ? -1 : 1);
            // Moves only within the list and scrolls by visibleRowCount in the same way as
            // moveGridCursor.
            if (gems != null && cursor >= 0 && cursor < gems.length) {
                PetManagerScreen.gemCursor = cursor;
                if (cursor < PetManagerScreen.gemScroll) {
                    PetManagerScreen.gemScroll = cursor;
                } else if (cursor >= PetManagerScreen.gemScroll + PetManagerScreen.visibleRowCount) {
                    PetManagerScreen.gemScroll = cursor - PetManagerScreen.visibleRowCount + 1;
                }
            }
        } else if (key == OK && gems != null) {
            // The first OK picks the gem at the cursor, and a second OK with a gem picked starts
            // socketing and records its start time.
            if (PetManagerScreen.pendingGemId == 0) {
                PetManagerScreen.pendingGemId = gems[PetManagerScreen.gemCursor][0];
            } else {
                PetManagerScreen.socketStartTime = System.currentTimeMillis();
                PetManagerScreen.socketPending = true;
            }
        } else if (key == BACK) {
            // BACK first drops a picked gem; with none picked it returns to the item grid.
            if (PetManagerScreen.pendingGemId != 0) {
                PetManagerScreen.pendingGemId = 0;
            } else {
                PetManagerScreen.equipMode = 1;
            }
        }
    }

    // ===== 强化 =====
    private void forgeKey(int key) {
        // Steps: 0 picks an item from slot 0's owned list, 1 and 2 confirm, and 3 shows the
        // result; any key on step 3 returns to step 0.
        switch (petScreen.enhanceStep) {
            case 0:
                if (key == OK && ownedCount(0) > 0) {
                    petScreen.enhanceStep = 1;
                } else if (key == BACK) {
                    closeService();
                } else {
                    moveGridCursor(key, ownedCount(0));
                }
                break;
            case 1:
                if (key == OK) {
                    petScreen.enhanceStep = 2;
                } else if (key == BACK) {
                    petScreen.enhanceStep = 0;
                }
                break;
            case 2:
                if (key == BACK) {
                    petScreen.enhanceStep = 1;
                } else if (key == OK) {
                    // Too little gold shows a toast and falls back to step 1 without charging.
                    if (GameDataManager.gold < PetManagerScreen.enhanceCost) {
                        toast("\u91d1\u5e01\u4e0d\u8db3");
                        petScreen.enhanceStep = 1;
                        return;
                    }
                    GameDataManager.gold -= PetManagerScreen.enhanceCost;
                    // The item changed is the owned item under equipCursor, not a worn one.
                    EquipItem weapon = GameDataManager.equipment[0][PetManagerScreen.equipCursor];
                    // nextInt(100) gives 0-99, so an enhanceRate of 30 succeeds on 30 of the 100
                    // values.
                    if (random.nextInt(100) < petScreen.enhanceRate) {
                        // Success adds 5 attack; on failure the attack is set to 20, whatever it
                        // was before.
                        weapon.attack += 5;
                        PetManagerScreen.enhanceResultText = new StringBuffer().append("\u5f3a\u5316\u6210\u529f\uff0c\u653b\u51fb\u63d0\u5347\u4e3a")
                                .append(weapon.attack).toString();
                    } else {
                        weapon.attack = 20;
                        PetManagerScreen.enhanceResultText = "\u5f3a\u5316\u5931\u8d25\uff0c\u653b\u51fb\u53d8\u4e3a20";
                    }
                    petScreen.enhanceStep = 3;
                }
                break;
            default:
                petScreen.enhanceStep = 0;
                break;
        }
    }

    // ===== 包裹 =====
    private short[][] currentTab() {
        // Returns the item rows of the selected tab (0-2), or null while the grid is not built.
        short[][][] grid = PetManagerScreen.inventoryGrid;
        return grid == null ? null : grid[PetManagerScreen.itemTabSel];
    }

    private void bagKey(int key) {
        short[][] tab = currentTab();
        int count = tab == null ? 0 : tab.length;
        switch (PetManagerScreen.itemMode) {
            case 0:
                if (key == LEFT || key == RIGHT) {
                    // The three tabs wrap: LEFT adds 2 modulo 3, and the cursor and scroll reset
                    // on each change.
                    PetManagerScreen.itemTabSel = (byte) ((PetManagerScreen.itemTabSel + (key == LEFT ? 2 : 1)) % 3);
                    PetManagerScreen.itemCursor = 0;
                    PetManagerScreen.bagRowOffset = 0;
                } else if ((key == DOWN || key == OK) && count > 0) {
                    PetManagerScreen.itemCursor = 0;
                    PetManagerScreen.bagRowOffset = 0;
                    PetManagerScreen.itemMode = 1;
                } else if (key == BACK) {
                    backToMenu();
                }
                break;
            case 1:
                if (key == OK) {
                    PetManagerScreen.bagOptionLabels = new String[]{"\u4f7f\u7528", "\u51fa\u552e", "\u4e22\u5f03"};
                    PetManagerScreen.bagOptionSel = 0;
                    PetManagerScreen.itemMode = 2;
                } else if (key == BACK) {
                    PetManagerScreen.itemMode = 0;
                } else {
                    int cols = PetManagerScreen.gridColumns;
                    // Any other key moves the cursor: LEFT by -1, RIGHT by +1, UP by -cols, and
                    // DOWN, the only key left, by +cols.
                    int cursor = PetManagerScreen.itemCursor + (key == LEFT ? -1 : key == RIGHT ? 1 : key == UP ? -cols : cols);
                    // Out-of-range moves are ignored, and the scroll keeps the cursor row within
                    // the gridRows visible rows.
                    if (cursor >= 0 && cursor < count) {
                        PetManagerScreen.itemCursor = (byte) cursor;
                        int row = cursor / cols;
                        if (row < PetManagerScreen.bagRowOffset) {
                            PetManagerScreen.bagRowOffset = (byte) row;
                        } else if (row >= PetManagerScreen.bagRowOffset + PetManagerScreen.gridRows) {
                            PetManagerScreen.bagRowOffset = (byte) (row - PetManagerScreen.gridRows + 1);
                        }
                    }
                }
                break;
            case 2:
                if (key == UP || key == DOWN) {
                    // The three options wrap: UP adds 2 modulo 3.
                    PetManagerScreen.bagOptionSel = (byte) ((PetManagerScreen.bagOptionSel + (key == UP ? 2 : 1)) % 3);
                } else if (key == OK) {
                    PetManagerScreen.chosenCount = 1;
                    // Option id 14 (sell) goes to mode 3 and every other option to mode 4; both
                    // start at a count of 1.
                    PetManagerScreen.itemMode = (byte) (PetManagerScreen.bagOptionIds[PetManagerScreen.bagOptionSel] == 14 ? 3 : 4);
                } else if (key == BACK) {
                    PetManagerScreen.itemMode = 1;
                }
                break;
            default:
                // 3 出售, 4 使用或丢弃的数量框
                short[] entry = tab[PetManagerScreen.itemCursor];
                // The count stays between 1 and the stack size entry[1].
                if (key == LEFT && PetManagerScreen.chosenCount > 1) {
                    PetManagerScreen.chosenCount--;
                } else if (key == RIGHT && PetManagerScreen.chosenCount < entry[1]) {
                    PetManagerScreen.chosenCount++;
                } else if (key == BACK) {
                    PetManagerScreen.itemMode = 2;
                } else if (key == OK) {
                    useItem(entry[0], PetManagerScreen.chosenCount, PetManagerScreen.bagOptionIds[PetManagerScreen.bagOptionSel]);
                }
                break;
        }
    }

    private void useItem(int id, int count, int option) {
        // Option 13 applies an effect and 14 sells; any other option only removes. Removal,
        // refresh and cursor clamping follow every path except a refused use.
        int item = GameDataManager.itemIndex(id);
        if (option == 13) {
            // 只有道具 (第1类) 能使用；宝石的加成来自镶嵌
            String effect = GameDataManager.itemEffects[item];
            if (GameDataManager.itemCategories[item] != 1 || effect == null || effect.length() == 0) {
                toast("\u8be5\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528");
                PetManagerScreen.itemMode = 1;
                return;
            }
            // The effect is a type and an amount, applied count times; for example '4,50' with
            // stats[3] at 80 and stats[10] at 100 restores to 100, not 130.
            int[] v = DrawUtil.splitInts(effect, ",");
            int[] stats = PetManagerScreen.hero.stats;
            for (int i = 0; i < count; i++) {
                // 1-3 加攻击 防御 速度，4 5 回复生命 法力 (不超过上限)
                if (v[0] >= 1 && v[0] <= 3) {
                    // Types 1-3 map to stats 12-14, so type 2 raises stats[13].
                    stats[11 + v[0]] += v[1];
                } else if (v[0] == 4) {
                    stats[3] = Math.min(stats[10], stats[3] + v[1]);
                } else if (v[0] == 5) {
                    stats[5] = Math.min(stats[11], stats[5] + v[1]);
                }
            }
        } else if (option == 14) {
            // The sale price is per unit times count; for example a price of 20 and a count of 3
            // add 60 gold.
            GameDataManager.gold += GameDataManager.itemSellPrices[item] * count;
        }
        GameDataManager.removeItem(id, count);
        PetManagerScreen.refreshInventory();
        short[][] tab = currentTab();
        int left = tab == null ? 0 : tab.length;
        // The cursor is clamped to the shrunken tab and the scroll row moved back so the cursor
        // stays visible; an emptied tab sends the player back to tab browsing (mode 0).
        PetManagerScreen.itemCursor = (byte) Math.max(0, Math.min(PetManagerScreen.itemCursor, left - 1));
        PetManagerScreen.bagRowOffset = (byte) Math.min(PetManagerScreen.bagRowOffset, PetManagerScreen.itemCursor / PetManagerScreen.gridColumns);
        PetManagerScreen.itemMode = (byte) (left > 0 ? 1 : 0);
    }

    // ===== 任务 =====
    private void questKey(int key) {
        switch (PetManagerScreen.taskMode) {
            case 0:
                if (key == LEFT || key == RIGHT) {
                    // Two tabs: 0 for the side list (taskSubList) and 1 for the main list; 1 - x
                    // flips between them.
                    PetManagerScreen.taskTab = (byte) (1 - PetManagerScreen.taskTab);
                } else if (key == DOWN || key == OK) {
                    int size = PetManagerScreen.taskTab == 0 ? petScreen.taskSubList.size() : petScreen.taskMainList.size();
                    if (size > 0) {
                        // questListMode records which list the popup came from, so BACK from later
                        // pages returns to taskMode 1 or 2 as needed.
                        questListMode = (byte) (PetManagerScreen.taskTab == 0 ? 1 : 2);
                        petScreen.setScreenMode((byte) 6, questListMode);
                    }
                } else if (key == BACK) {
                    backToMenu();
                }
                break;
            case 1:
            case 2:
                if (key == UP || key == DOWN) {
                    int delta = key == UP ? -1 : 1;
                    if (questListMode == 1) {
                        petScreen.taskSubList.select(petScreen.taskSubList.selectedRow() + delta);
                    } else {
                        petScreen.taskMainList.select(petScreen.taskMainList.selectedRow() + delta);
                    }
                } else if (key == OK) {
                    // Only side quests are checked; a side quest whose state at the selected row
                    // is 1 is refused with a toast.
                    if (questListMode == 1 && petScreen.taskSubList.stateAt(petScreen.taskSubList.selectedRow()) == 1) {
                        toast("\u8be5\u4efb\u52a1\u5df2\u5b8c\u6210");
                        return;
                    }
                    PetManagerScreen.taskOptionSel = 0;
                    PetManagerScreen.taskMode = 4;
                } else if (key == BACK) {
                    petScreen.taskMainList.cursorImage = null;
                    petScreen.taskSubList.cursorImage = null;
                    PetManagerScreen.taskMode = 0;
                }
                break;
            case 4:
                if (key == UP || key == DOWN) {
                    PetManagerScreen.taskOptionSel = (byte) (1 - PetManagerScreen.taskOptionSel);
                } else if (key == OK) {
                    // The quest's position is resolved when an option is confirmed: option 0 opens
                    // details (page 3) and option 1 asks to confirm removal (page 5).
                    petScreen.selectedQuestIndex = selectedQuest();
                    if (PetManagerScreen.taskOptionSel == 0) {
                        petScreen.setScreenMode((byte) 6, (byte) 3);
                    } else {
                        PetManagerScreen.taskMode = 5;
                    }
                } else if (key == BACK) {
                    PetManagerScreen.taskMode = questListMode;
                }
                break;
            case 5:
                if (key == OK) {
                    // Removes by position in quests, then clears the selection and returns to the
                    // tab page.
                    GameDataManager.removeQuest(petScreen.selectedQuestIndex);
                    petScreen.selectedQuestIndex = -1;
                    petScreen.setScreenMode((byte) 6, (byte) 0);
                } else if (key == BACK) {
                    PetManagerScreen.taskMode = questListMode;
                }
                break;
            default:
                // 3 详情
                if (key == OK || key == BACK) {
                    PetManagerScreen.taskMode = questListMode;
                }
                break;
        }
    }

    // 选中的任务在 quests 中的位置
    private int selectedQuest() {
        // A main-list row's idAt is used directly as the position, while a side-list row holds an
        // id that is searched for in quests, giving -1 when it is absent.
        if (questListMode == 2) {
            return petScreen.taskMainList.idAt(petScreen.taskMainList.selectedRow());
        }
        int id = petScreen.taskSubList.idAt(petScreen.taskSubList.selectedRow());
        for (int i = 0; i < GameDataManager.quests.length; i++) {
            if (GameDataManager.quests[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    // ===== 图鉴 =====
    private void collectionKey(int key) {
        // A detail page (petTab not 0) closes on OK or BACK and takes no other key.
        if (PetManagerScreen.petTab != 0) {
            if (key == OK || key == BACK) {
                PetManagerScreen.petTab = 0;
            }
            return;
        }
        // tabCursor 0 shows petListUnlocked and 1 shows petListAll; either may be null, which
        // disables moving and opening.
        ScrollList list = petScreen.tabCursor == 0 ? petScreen.petListUnlocked : petScreen.petListAll;
        if (key == LEFT || key == RIGHT) {
            petScreen.tabCursor = key == LEFT ? 0 : 1;
        } else if ((key == UP || key == DOWN) && list != null) {
            list.select(list.selectedRow() + (key == UP ? -1 : 1));
        } else if (key == OK && list != null && list.size() > 0) {
            PetManagerScreen.selectPet(list.selectedId());
            petScreen.setScreenMode((byte) 7, (byte) 1);
        } else if (key == BACK) {
            // 详情把头像换成了幻兽
            rebuildScreen(0);
            // rebuildScreen gives a fresh screen with mode 0, and backToMenu then resets that
            // screen's panel cursors.
            backToMenu();
        }
    }

    // ===== 系统 =====
    private void systemKey(int key) {
        switch (PetManagerScreen.subScreen) {
            case 0:
                int n = PetManagerScreen.menuItems.length;
                if (key == UP || key == DOWN) {
                    // The menu wraps over however many items menuItems holds: UP adds n-1 modulo
                    // n.
                    petScreen.menuCursor = (petScreen.menuCursor + (key == UP ? n - 1 : 1)) % n;
                } else if (key == OK) {
                    // Menu rows map to sub-screens through targets; without sound the volume page
                    // (target 3) is left out, so row 3 leads to target 4 there.
                    int[] targets = DeviceInfo.soundSupported ? new int[]{6, 1, 2, 3, 4} : new int[]{6, 1, 2, 4};
                    int target = targets[petScreen.menuCursor];
                    // Save (1) and load (2) both start at slot 0 with the slot sprites loaded for
                    // display.
                    if (target == 1 || target == 2) {
                        PetManagerScreen.saveSlot = 0;
                        PetManagerScreen.saveLoadMode = 0;
                        loadSlotSprites();
                    }
                    PetManagerScreen.subScreen = (byte) target;
                } else if (key == BACK) {
                    backToMenu();
                }
                break;
            case 1:
            case 2:
                if (key == UP || key == DOWN) {
                    // UP and DOWN both step forward, wrapping at saveSlotCount.
                    PetManagerScreen.saveSlot = (byte) ((PetManagerScreen.saveSlot + 1) % DeviceInfo.saveSlotCount);
                } else if (key == OK) {
                    saveOrLoad(PetManagerScreen.subScreen == 1, PetManagerScreen.saveSlot);
                } else if (key == BACK) {
                    PetManagerScreen.subScreen = 0;
                }
                break;
            case 3:
                if (key == LEFT || key == RIGHT) {
                    // Volume moves in steps of 10 and stays within 0-100; musicIndex becomes 1 at
                    // zero volume and 0 otherwise.
                    GameDataManager.volume = Math.max(0, Math.min(100, GameDataManager.volume + (key == LEFT ? -10 : 10)));
                    GameDataManager.musicIndex = GameDataManager.volume == 0 ? 1 : 0;
                } else if (key == OK || key == BACK) {
                    // Leaving clears menuItems and enters mode 8 again at sub-screen 0.
                    PetManagerScreen.menuItems = null;
                    petScreen.setScreenMode((byte) 8, (byte) 0);
                }
                break;
            case 4:
                if (key == OK) {
                    backToMenu();
                } else if (key == BACK) {
                    PetManagerScreen.subScreen = 0;
                }
                break;
            case 6:
                if (key == OK) {
                    // The current score is submitted, the returned rank is shown in a toast, and
                    // the page closes.
                    int rank = RankingService.submit(GameDataManager.score);
                    toast(new StringBuffer().append("\u4e0a\u4f20\u6210\u529f\uff0c\u5f53\u524d\u6392\u540d\u7b2c").append(rank)
                            .append("\u540d").toString());
                    PetManagerScreen.subScreen = 0;
                } else if (key == BACK) {
                    PetManagerScreen.subScreen = 0;
                }
                break;
            default:
                // 5 消息
                if (key == OK || key == BACK) {
                    PetManagerScreen.saveLoadMode = 0;
                    PetManagerScreen.subScreen = 0;
                }
                break;
        }
    }

    // 已用存档位显示存档时主角的形象
    private static void loadSlotSprites() {
        // The array is rebuilt on each call, and unused slots stay null. The sprite path swaps the
        // stored file name's extension for .av, so 'p3.gf' becomes 'p3.av'.
        PetManagerScreen.slotSprites = new AvatarSprite[DeviceInfo.saveSlotCount];
        for (int i = 0; i < DeviceInfo.saveSlotCount; i++) {
            if (GameDataManager.saveSlotUsed[i] == 1) {
                String file = GameDataManager.saveSprites[i];
                PetManagerScreen.slotSprites[i] = new AvatarSprite();
                PetManagerScreen.slotSprites[i].load(new StringBuffer().append(file.substring(0, file.indexOf("."))).append(".av").toString());
            }
        }
    }

    private void saveOrLoad(boolean save, int slot) {
        try {
            if (save) {
                GameDataManager.save(slot);
                loadSlotSprites();
                PetManagerScreen.messageText = "\u8fdb\u5ea6\u5df2\u4fdd\u5b58";
                PetManagerScreen.saveLoadMode = 1;
            } else if (GameDataManager.saveSlotUsed[slot] != 1 || !GameDataManager.load(slot)) {
                PetManagerScreen.messageText = "\u8be5\u8bb0\u5f55\u4e3a\u7a7a";
                PetManagerScreen.saveLoadMode = 2;
            } else {
                // 读档后按读入的数据重建界面
                petScreen.clearCaches();
                rebuildScreen(8);
                PetManagerScreen.messageText = "\u8fdb\u5ea6\u5df2\u8bfb\u53d6";
                PetManagerScreen.saveLoadMode = 2;
            }
        } catch (Exception e) {
            PetManagerScreen.messageText = "\u64cd\u4f5c\u5931\u8d25";
        }
        // Every path ends on message sub-screen 5, which OK or BACK closes.
        PetManagerScreen.subScreen = 5;
    }

    // ===== 改变形象 =====
    private void appearanceKey(int key) {
        ScrollList list = petScreen.petPanelList;
        if (key == UP || key == DOWN) {
            list.select(list.selectedRow() + (key == UP ? -1 : 1));
            // The preview sprite is created again on every move.
            PetManagerScreen.previewSprite = UiHelper.createPetSprite(list.selectedId(), true);
        } else if (key == OK && list.size() > 0) {
            // Only the hero's sprite path changes, built as /pet/p<id>.gf from the selected id.
            PetManagerScreen.hero.spriteFile = new StringBuffer().append("/pet/p").append(list.selectedId()).append(".gf").toString();
            toast("\u5f62\u8c61\u5df2\u6539\u53d8");
        } else if (key == BACK) {
            closeService();
        }
    }

    // ===== 幻兽列表 (首行为主角) =====
    private void partyListKey(int key) {
        // Rows are the hero plus every stored pet, so there is always at least one.
        int total = 1 + (PetManagerScreen.storedPets == null ? 0 : PetManagerScreen.storedPets.length);
        // Rows per page: with fontHeight 12 this gives 140 / 36 = 3.
        int page = 140 / (DrawUtil.fontHeight * 3);
        // Keys other than UP, DOWN and BACK leave the row where it is.
        int row = PetManagerScreen.cursorRow + (key == UP ? -1 : key == DOWN ? 1 : 0);
        if (key == BACK) {
            closeService();
        } else if (row >= 0 && row < total) {
            PetManagerScreen.cursorRow = (byte) row;
            if (row < PetManagerScreen.firstListRow) {
                PetManagerScreen.firstListRow = (byte) row;
            } else if (row >= PetManagerScreen.firstListRow + page) {
                PetManagerScreen.firstListRow = (byte) (row - page + 1);
            }
        }
    }

    // ===== 技能商店 =====
    private void skillShopKey(int key) {
        ItemPanel list = PetManagerScreen.learnPanel;
        boolean petShop = PetManagerScreen.shopCategory == 4;
        // Stages: 0 picks a skill, 1 picks the learner, and 2 confirms; confirming or backing out
        // of stage 2 returns to stage 1.
        switch (PetManagerScreen.skillStage) {
            case 0:
                if (key == UP || key == DOWN) {
                    list.select(list.selectedIndex() + (key == UP ? -1 : 1));
                } else if (key == OK && list.size() > 0) {
                    // Stored pets are reloaded on each entry, and the pet shop needs at least one
                    // of them.
                    PetManagerScreen.storedPets = UiHelper.loadStoredPets();
                    if (petShop && PetManagerScreen.storedPets.length == 0) {
                        toast("\u6ca1\u6709\u53ef\u4ee5\u5b66\u4e60\u7684\u5e7b\u517d");
                        return;
                    }
                    PetManagerScreen.selectedRowIndex = 0;
                    PetManagerScreen.firstVisibleRow = 0;
                    petScreen.rebuildPanels();
                    PetManagerScreen.skillStage = 1;
                } else if (key == BACK) {
                    closeService();
                }
                break;
            case 1:
                // Outside the pet shop only the hero can learn, so there is a single row; page
                // size and scrolling work as in partyListKey.
                int total = petShop ? PetManagerScreen.storedPets.length : 1;
                int page = 140 / (DrawUtil.fontHeight * 3);
                int row = PetManagerScreen.selectedRowIndex + (key == UP ? -1 : key == DOWN ? 1 : 0);
                if (key == OK) {
                    PetManagerScreen.skillStage = 2;
                } else if (key == BACK) {
                    PetManagerScreen.skillStage = 0;
                } else if (row >= 0 && row < total) {
                    PetManagerScreen.selectedRowIndex = row;
                    if (row < PetManagerScreen.firstVisibleRow) {
                        PetManagerScreen.firstVisibleRow = row;
                    } else if (row >= PetManagerScreen.firstVisibleRow + page) {
                        PetManagerScreen.firstVisibleRow = row - page + 1;
                    }
                }
                break;
            default:
                if (key == OK) {
                    learnSkill(list.idAt(list.selectedIndex()), petShop);
                    PetManagerScreen.skillStage = 1;
                } else if (key == BACK) {
                    PetManagerScreen.skillStage = 1;
                }
                break;
        }
    }

    private void learnSkill(int id, boolean petShop) {
        int skill = GameDataManager.skillIndex(id);
        Skill[] known;
        int level;
        PetInstance pet = null;
        if (petShop) {
            pet = PetManagerScreen.storedPets[PetManagerScreen.selectedRowIndex];
            known = pet.skills;
            level = pet.stats[0];
        } else {
            known = PetManagerScreen.hero.skills;
            level = PetManagerScreen.hero.stats[0];
        }
        // required is the level listed for this shop's category in the skill's requirements; with
        // no matching entry it stays -1 and learning is refused.
        int required = -1;
        short[][] requirements = PetData.requirements[skill];
        for (int i = 0; i < requirements.length; i++) {
            if (requirements[i][0] == PetManagerScreen.shopCategory) {
                required = requirements[i][1];
                break;
            }
        }
        // Checks run in order (already known, level, gold), and gold is taken only after all three
        // pass.
        for (int i = 0; known != null && i < known.length; i++) {
            if (known[i].id == id) {
                toast("\u5df2\u7ecf\u5b66\u4f1a\u8be5\u6280\u80fd");
                return;
            }
        }
        if (required < 0 || level < required) {
            toast("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u4e0d\u80fd\u5b66\u4e60");
            return;
        }
        if (GameDataManager.gold < PetData.prices[skill]) {
            toast("\u91d1\u5e01\u4e0d\u8db3");
            return;
        }
        GameDataManager.gold -= PetData.prices[skill];
        Skill learned = new Skill();
        learned.id = id;
        learned.level = 1;
        learned.maxProficiency = 100;
        // The skill array is replaced by a copy one entry longer, so a null array becomes a
        // one-element array.
        int n = known == null ? 0 : known.length;
        Skill[] grown = new Skill[n + 1];
        if (known != null) {
            System.arraycopy(known, 0, grown, 0, n);
        }
        grown[n] = learned;
        // The grown array is stored on the pet in the pet shop and on the hero otherwise, matching
        // where known came from.
        if (pet != null) {
            pet.skills = grown;
        } else {
            PetManagerScreen.hero.skills = grown;
        }
        toast(new StringBuffer().append("\u5b66\u4f1a\u4e86").append(PetData.names[skill]).toString());
    }

    // ===== 商店 =====
    private void shopKey(int key) {
        ItemPanel list = PetManagerScreen.itemShopPanel;
        if (PetManagerScreen.learnStage == 0) {
            if (key == UP || key == DOWN) {
                list.select(list.selectedIndex() + (key == UP ? -1 : 1));
            } else if (key == OK && list.size() > 0) {
                PetManagerScreen.buyCount = 1;
                PetManagerScreen.learnStage = 1;
            } else if (key == BACK) {
                closeService();
            }
            return;
        }
        if (key == LEFT && PetManagerScreen.buyCount > 1) {
            PetManagerScreen.buyCount--;
        } else if (key == RIGHT && PetManagerScreen.buyCount < 99) {
            PetManagerScreen.buyCount++;
        } else if (key == BACK) {
            PetManagerScreen.learnStage = 0;
        } else if (key == OK) {
            int id = list.idAt(list.selectedIndex());
            int count = PetManagerScreen.buyCount;
            boolean equip = PetManagerScreen.shopType == 1;
            // Shop type 1 takes its price from the equipment table and any other type from the
            // item table; for example a price of 50 times 3 needs 150 gold.
            int price = equip ? EquipItem.prices[GameDataManager.equipIndex(id)] : GameDataManager.itemPrices[GameDataManager.itemIndex(id)];
            if (GameDataManager.gold < price * count) {
                toast("\u91d1\u5e01\u4e0d\u8db3");
                return;
            }
            GameDataManager.gold -= price * count;
            // Each piece of equipment bought is a separate EquipItem added to its slot's list,
            // while items are added as one stack.
            for (int i = 0; equip && i < count; i++) {
                GameDataManager.addEquipment(EquipItem.slots[GameDataManager.equipIndex(id)], new EquipItem(id));
            }
            if (!equip) {
                GameDataManager.addItem(id, count);
            }
            toast("\u8d2d\u4e70\u6210\u529f");
            PetManagerScreen.learnStage = 0;
        }
    }
}
