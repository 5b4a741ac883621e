/*
 * Draws and sets up an in-game menu with many pages: hero status, pets, skills, equipment, bag,
 * tasks, pet catalogue, system, shops, pet storage and enhancement. The static screenMode picks
 * the page and a per-page sub-state byte picks what it shows. Callers fill the static hero
 * (loadShopItems does this), construct the screen, which reads hero to find a sprite file, then
 * call buildAllPanels or setScreenMode to build the list views a page needs. paint reads
 * screenMode every frame and hands off to one draw method per page. Cursor, scroll and sub-state
 * values are static fields that are mostly read here, not changed, so whatever sets them decides
 * what paint shows. Most pages draw inside a 176×208 box centred on the screen, and a timed toast
 * is drawn over every page last.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 宠物管理界面类 (状态/幻兽/技能/装备/包裹/任务/图鉴/系统/商店)，实现GameScreen接口
public final class PetManagerScreen implements GameScreen {
    // 装备替换时的属性差值
    private int attackDelta = 0;
    /**
     * Like attackDelta, these are written only by drawEquipScreen. In candidate and popup modes
     * they hold a projected change. In slot-browse mode they hold the equipped item's own bonuses
     * instead.
     */
    private int defenseDelta = 0;
    private int speedDelta = 0;
    private int maxHpDelta = 0;
    private int maxMpDelta = 0;
    /**
     * Shared text box used by most pages. Each draw method clears it, or creates it the first
     * time, before adding lines, so text from the previous frame is dropped.
     */
    private RichTextPanel richPanel;
    /**
     * Counts paint calls from 0 up to 7 at the start of the rebirth effect; even values trigger
     * the full-screen flash. Nothing in this class sets it back to 0.
     */
    public int animFrame = 0;       // 转生动画计数
    /**
     * Counts paint calls once the rebirth effect has finished; past 10 the success toast is
     * re-armed each frame. Nothing in this class resets it.
     */
    public int finishTimer = 0;     // 转生完成后的计时
    /**
     * Static hero record. The constructor reads hero.spriteFile, so hero must be set before a
     * PetManagerScreen is built; loadShopItems sets it to GameDataManager.party[0].
     */
    public static PartyMember hero;
    /**
     * Owned pets, carried and stored. Paint and the dialogs index it with bagPanel.selectedIndex()
     * or storagePanel.selectedIndex(), and refreshPanels gives each list entry the pet's index in
     * this array.
     */
    public static PetInstance[] pets;
    /**
     * Filled by UiHelper.loadStoredPets when mode 12 opens, or by drawSkillLearn if still null. In
     * the party list every row after the hero row maps onto it.
     */
    public static PetInstance[] storedPets;
    /**
     * Selected row of the pet option popup. It is an index into petOptionIds or
     * petOptionIdsNoRebirth, not an option id.
     */
    static byte petOptionSel;
    /**
     * Equipment slot 0 to 5. It indexes hero.equipment and picks the per-slot candidate arrays
     * GameDataManager.equipmentIds and equipment. Values 3 to 5 are the right-hand column of the
     * slot display.
     */
    static byte equipSlot;
    /**
     * Absolute index into the candidate list of the current slot, or of slot 0 on the enhance
     * page. The on-screen row is equipCursor / slotsPerRow − listOffset.
     */
    static short equipCursor;
    /**
     * Number of candidate-grid rows scrolled past, so the first visible cell is entry slotsPerRow
     * × listOffset.
     */
    static byte listOffset;
    static byte equipOptionSel;
    /**
     * Bag tab 0, 1 or 2. It indexes inventoryGrid, the three stacked tab frames and bagNames.
     */
    static byte itemTabSel;
    /**
     * Bag rows scrolled past; multiplied by gridColumns it gives the first entry shown.
     */
    static byte bagRowOffset;
    /**
     * Absolute entry index within the selected bag tab, not a cell position on screen.
     */
    static byte itemCursor;
    static byte bagOptionSel;
    /**
     * Task tab: 0 shows taskSubList and 1 shows taskMainList.
     */
    static byte taskTab;
    static byte reservedState;
    static byte taskOptionSel;
    /**
     * Highlighted save slot. Its cursor sits 65 px per slot down the list, and its sprite plays
     * action 0 while the other slots play action 4.
     */
    static byte saveSlot;
    /**
     * Zero-based row of petDataTable for the catalogue detail. selectPet sets it to its one-based
     * argument minus 1, and buildPetList resets it to 0.
     */
    static int selectedPetIndex;
    /**
     * Absolute selected row of the party list, with the hero row counted as 0.
     */
    static byte cursorRow;
    static byte firstListRow;
    /**
     * System menu rows. initMenuLabels builds them once and they stay until releaseData clears
     * them; there are four or five rows depending on sound support.
     */
    static String[] menuItems;
    /**
     * Set to 3 on every twelfth frame and 0 otherwise. It is added to cursor and arrow positions
     * so they jump briefly.
     */
    private byte blinkOffset;
    // 当前界面状态
    // 0=主菜单, 1=状态, 2=幻兽, 3=技能, 4=装备, 5=包裹, 6=任务, 7=图鉴, 8=系统,
    // 11=改变形象, 12=幻兽列表, 13=技能商店, 14=商店, 15=寄存, 16=强化
    public static byte screenMode;
    public boolean needsRedraw = false;
    public boolean busyFlag = false;
    /**
     * Enhance page step. 0 picks an item from the grid, 1 shows it in the target slot, 2 adds the
     * cost and rate dialog, and 3 shows enhanceResultText. Any other value draws no page content.
     */
    public byte enhanceStep;
    public byte storageState;
    public byte storageTab;
    /**
     * Row selected in the withdraw dialog; it indexes storageOptions.
     */
    public static byte confirmOption;
    /**
     * System page state. 0 is the menu, 3 the volume row, and 1, 2 and 5 the save-slot list, with
     * 5 adding messageText. 4 and 6 draw only a message box.
     */
    public static byte subScreen;
    /**
     * Pet page state, taken from setScreenMode's param. 0 is the bag list, 1 the option popup, 2
     * the detail, 5 the skill page and 7 the rebirth effect. 3, 4 and 8 draw confirmation boxes
     * over the list.
     */
    public static byte subMode;
    /**
     * Rebirth effect phase: 0 plays the effect and 1 counts finishTimer toward the toast.
     */
    public static byte convertState;
    /**
     * Equipment page state. 0 browses the six slots, 1 picks from the slot's candidate grid, 2
     * shows the option popup with projected stats, and 3 is gem socketing.
     */
    public static byte equipMode;
    /**
     * Set to 1 when a socketing completes. While it is 1 the success box is drawn and no further
     * socketing is applied.
     */
    public static byte resultState = 0;
    /**
     * Bag page state. 0 has focus on the tab row, 1 shows the grid cursor, 2 the option popup, 3 a
     * count box with a total price, and 4 a count box without one.
     */
    public static byte itemMode;
    /**
     * Task page state. 0 has focus on the tab row, 1 and 2 on a list, 3 shows quest detail, 4 an
     * option popup and 5 a confirm box.
     */
    public static byte taskMode;
    /**
     * 0 item shop, 1 equipment shop, 2 skill shop. It picks the shop.bin section in loadShopItems
     * and the tables that fill itemShopPanel.
     */
    public static byte shopType;
    /**
     * Catalogue page: 0 shows the list, and any other value shows the detail of selectedPetIndex.
     */
    public static byte petTab;
    /**
     * Catalogue list tab: 0 shows petListUnlocked and 1 shows petListAll. The highlight box moves
     * 55 px per step.
     */
    public int tabCursor = 0;
    /**
     * Skill shop stage: 0 is the skill list, 1 the target list, and 2 the target list with a
     * confirm box.
     */
    public static byte skillStage = 0;
    /**
     * Target of a purchase. 1 and 2 show the hero row and 4 shows stored pets; rebuildPanels and
     * the skill requirement lookup also key on it.
     */
    public static int shopCategory;
    /**
     * Denominator of the storage count on the storage page; this class only draws it.
     */
    public int storageCapacity = 6;
    public int bagCapacity = 4;
    /**
     * Item or equipment shop stage: 0 is the list, and 1 adds the count box.
     */
    public static byte learnStage = 0;
    /**
     * Text of the message box drawn over the slot list when subScreen is 5.
     */
    static String messageText;
    /**
     * Gems offered for socketing, each row {item id, count}, drawn as a scrolling list on the gem
     * page.
     */
    public static short[][] gemStones;
    /**
     * Absolute row of the highlighted gem.
     */
    public static int gemCursor = 0;
    /**
     * Gem rows scrolled past.
     */
    public static int gemScroll = 0;
    /**
     * Gem rows shown at once; setScreenMode(4, …) and loadCharSprite set it to 2.
     */
    public static int visibleRowCount = 0;
    /**
     * Item id of the gem chosen for socketing, 0 when none. It is spent one second after
     * socketPending is set.
     */
    public static int pendingGemId = 0;
    /**
     * Copied from DeviceInfo.screenSize in the constructor; used to reset clips and to centre
     * dialogs.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Highlighted main-menu row, 0 to 7. On other pages it also picks the title frame.
     */
    public byte menuIndex = 0;
    /**
     * Built by buildTaskPanels; holds quests of types 2 and 3.
     */
    TaskListView taskMainList;
    /**
     * Built by buildTaskPanels; holds type 1 quests, with state 0 for those in quests and state 1
     * for completed ids.
     */
    QuestListView taskSubList;
    /**
     * Quest description and reward box, created when taskMode becomes 3.
     */
    MessageBox taskDialog;
    /**
     * Static. It is loaded only when null, so one copy is shared by every instance until
     * releaseData or clearCaches drops it.
     */
    private static AvatarSprite mainSprite;
    /**
     * Sprite of the pet shown on the pet pages. refreshPanels creates it once, and the rebirth
     * effect replaces it.
     */
    AvatarSprite petSprite;
    /**
     * Effect sprite played over the pet during rebirth. Its current frame number drives the
     * conversion.
     */
    private AvatarSprite inspectSprite;
    private AvatarSprite characterSprite;
    /**
     * Static sprite reused by several pages: the hero (from the constructor), the catalogue pet
     * (selectPet) and the look-change preview (mode 11).
     */
    static AvatarSprite previewSprite;
    /**
     * One sprite per save slot, positioned and animated by drawSaveLoad.
     */
    static AvatarSprite[] slotSprites;
    private Image frameBorderImage;
    private Image slotImage;
    private Image gaugeImage;
    /**
     * Strip of 6×7 px glyph cells. The code draws the cell at x 0 before one-digit date parts and
     * the cell at x 60 between paired numbers.
     */
    private Image digitImage;
    private Image menuBarImage;
    Image cursorImage;
    private Image partInfoImage;
    private Image starImage;
    private Image taskNameImage;
    private Image traitImage;
    private Image taskNameImageAlt;
    private Image flagImage;
    private Image goodsImage;
    private Image goodsHighlightImage;
    private Image potionImage;
    /**
     * While these stay null, drawOptionList falls back to optionLabels text.
     */
    private Image[] tabImages = new Image[2];
    private Image tabImage;
    private Image subTabImage;
    private Image cornerImage;
    private Image backgroundImage2;
    private Image titleBarImage;
    private Image backgroundImage;
    private Image itemTabImage;
    private Image valueBarImage;
    private Image scrollImage;
    private Image backButtonImage;
    private Image iconDecoImage;
    private Image settingsImage;
    private Image sliderImage;
    private Image bulletImage;
    private Image proficiencyImage;
    private Image dotImage;
    private Image counterImage;
    private Image countIconImage;
    private Image statIconImage;
    private Image tabLeftImage;
    private Image tabRightImage;
    private Image numberImage2;
    private Image numberImage3;
    private Image numberImage4;
    private Image numberImage5;
    // 选项文字 (属性/技能/出战/休息/抛弃 等)
    private String[] optionLabels = {"\u5c5e\u6027", "\u6280\u80fd", "\u51fa\u6218", "\u4f11\u606f", "\u629b\u5f03",
            "\u6539\u540d", "\u8f6c\u751f", "\u63d0\u70bc", "\u7a7f\u4e0a", "\u5378\u4e0b", "\u66ff\u6362",
            "\u9576\u5d4c", "\u4e22\u5f03", "\u4f7f\u7528", "\u51fa\u552e", "\u67e5\u770b", "\u653e\u5f03",
            "\u786e\u5b9a", "\u53d6\u6d88"};
    private int offsetX = 0;
    private int offsetY = 0;
    int boxAnimTime = 0;
    /**
     * Discovered pets for the look-change page, rebuilt each time mode 11 opens.
     */
    public ScrollList petPanelList;
    public ScrollList petListAll;
    private ScrollList petListFiltered;
    public ScrollList petListUnlocked;
    /**
     * Ids offered by the current shop. loadShopItems appends to it, and only releaseData sets it
     * back to null.
     */
    public static short[] shopItemIds;
    /**
     * {left, top, width, height} of the 176×208 menu box centred on the screen; every page
     * positions itself from it.
     */
    int[] screenLayout;
    public static ItemPanel learnPanel;
    public static ItemPanel itemShopPanel;
    public ItemPanel heroSkillPanel;
    public ItemPanel petSkillPanel;
    public ItemGridView storagePanel;
    public ItemGridView bagPanel;
    private ItemGridView partyPanel;
    /**
     * Nine page names. The main menu draws the first eight, and the shop pages use the ninth as
     * their title.
     */
    private String[] menuLabels = {"\u72b6\u6001", "\u5e7b\u517d", "\u6280\u80fd", "\u88c5\u5907", "\u5305\u88f9",
            "\u4efb\u52a1", "\u56fe\u9274", "\u7cfb\u7edf", "\u5546\u5e97"};
    /**
     * Quantity in the shop count box; the total shown is the unit price × buyCount.
     */
    public static int buyCount = 1;
    /**
     * EquipItem for the highlighted equipment shop row, rebuilt only when the highlighted id
     * changes.
     */
    private EquipItem learnEquip;
    /**
     * Rows that fit in the 140 px target list; set by drawSkillLearn.
     */
    public static int rowsPerPage;
    /**
     * Absolute selected row of the skill shop's target list.
     */
    public static int selectedRowIndex;
    public static int firstVisibleRow;
    /**
     * Rows that fit in the party list; set as a side effect of drawPartyList.
     */
    static byte pageRows;
    /**
     * Rows of /bin/petdata.bin, where row = pet type id − 1. Columns read here are 0 name, 2 a
     * four-character attribute code, 4, 6, 8, 10 and 12 skill data, 18 gene item ids, and 19
     * rebirth data. Several methods load it lazily; releaseData and clearCaches drop it.
     */
    static String[][] petDataTable;
    /**
     * Catalogue names in petDataTable order, with undiscovered pets replaced by a placeholder.
     */
    private static String[] petNamesList;
    static byte[] petAttributeLevels;
    static byte[] petSkillLevels;
    /**
     * Texts for the two catalogue tabs, drawn when tabRightImage is missing. Its length also sets
     * how many tab frames tabRightImage is cut into.
     */
    public static String[] sortLabels = {"\u6700\u65b0", "\u5168\u90e8"};
    /**
     * Set when a gem has been chosen. The gem page applies it once at least 1000 ms have passed
     * since socketStartTime.
     */
    static boolean socketPending;
    static long socketStartTime;
    /**
     * Number of hero skills, set by buildHeroSkillPanel only when hero.skills is not null.
     */
    static short skillCount;
    /**
     * Also picks the save or load title. With 0 on the system page, the slot cursor is drawn.
     */
    static byte saveLoadMode;
    int menuCursor;
    /**
     * Names of every quest, appended by buildTaskPanels and cleared by releaseData.
     */
    static String[] questNames;
    /**
     * Index into GameDataManager.quests of the quest whose detail is open. It starts at −1, so it
     * must be set before taskMode 3 is used.
     */
    int selectedQuestIndex;
    private String[] questTypeLabels;
    /**
     * The static defaults 7×5 are replaced by 6×4 in the constructor. The bag grid draws
     * gridColumns × gridRows cells 27 px apart.
     */
    public static short gridColumns = 7;
    public static short gridRows = 5;
    /**
     * Bag contents by tab, where [tab][entry] = {item id, count}; rebuilt by refreshInventory.
     */
    static short[][][] inventoryGrid = null;
    /**
     * Only its length is read here, to size the bag popup.
     */
    static String[] bagOptionLabels;
    /**
     * Option ids for the bag popup; drawOptionList uses them to pick frames or optionLabels texts.
     */
    static int[] bagOptionIds = {13, 14, 12};
    /**
     * Quantity in the bag count box; reset to 1 when the bag page opens.
     */
    static short chosenCount;
    private String[] bagNames;
    /**
     * Candidate grid size for the equipment and enhance pages. The static defaults are 7 and 2,
     * the constructor sets 6 and 1, and drawEnhanceScreen sets the row count back to 2.
     */
    static short slotsPerRow;
    static short slotsVisibleRows;
    /**
     * Labels of the equipment popup. drawEquipScreen compares the selected label's text to decide
     * whether to show projected stats.
     */
    static String[] equipOptionLabels;
    static int[] equipOptionIds;
    private Image leftHalfImage;
    private Image rightHalfImage;
    /**
     * Only its length enters the pet popup height here.
     */
    public static String[] petOptionLabels;
    public static int[] petOptionIds;
    public static int[] petOptionIdsNoRebirth;
    /**
     * Message of the box drawn for pet subMode 4.
     */
    public static String confirmText;
    /**
     * Four colours: 0 to 2 fill the three stat bars, and 3 is the thin divider line used on
     * several pages.
     */
    private int[] barColors;
    /**
     * Shown on the enhance confirm box; this class only displays it.
     */
    public static short enhanceCost;
    public short enhanceRate;
    public static String enhanceResultText;
    /**
     * Rows of the withdraw dialog, highlighted by confirmOption.
     */
    public static String[] storageOptions;
    /**
     * Frame of sliderImage drawn on one soft key. setTabFrame changes it, and setScreenMode resets
     * it to 0.
     */
    private int tabFrame;
    /**
     * Toast text, visibility flag and remaining paint calls; see showToast and drawToast.
     */
    private String toastText;
    private boolean toastVisible;
    private int toastTicks;

    static {
        // Static defaults. The constructor overwrites slotsPerRow, slotsVisibleRows, gridColumns
        // and gridRows on every construction. petOptionIdsNoRebirth is petOptionIds without id 6
        // and is used when the selected pet has no rebirthInfo.
        slotsPerRow = 7;
        slotsVisibleRows = 2;
        equipOptionIds = new int[]{10, 9, 12, 11};
        petOptionIds = new int[]{0, 1, 2, 4, 5, 6, 7};
        petOptionIdsNoRebirth = new int[]{0, 1, 2, 4, 5, 7};
        enhanceCost = 100;
        storageOptions = new String[]{"\u53d6\u51fa", "\u4e22\u5f03"};
    }

    // ============================================================
    // PetManagerScreen 构造函数：计算布局并加载界面图片
    // ============================================================
    public PetManagerScreen() {
        // Sets per-instance defaults, fixes the 176×208 menu box, and loads every UI image and the
        // hero preview sprite, so hero must already be set.
        menuCursor = 0;
        selectedQuestIndex = -1;
        questTypeLabels = new String[]{"\u652f\u7ebf", "\u4e3b\u7ebf"};
        bagNames = new String[]{"\u9053\u5177", "\u7d20\u6750", "\u5176\u4ed6"};
        barColors = new int[]{16660536, 12175614, 15964940, 9693914};
        enhanceRate = 90;
        tabFrame = 0;
        // These statics are shared, so each new instance resets grid sizes that earlier code
        // changed.
        slotsPerRow = 6;
        slotsVisibleRows = 1;
        gridColumns = 6;
        gridRows = 4;
        screenLayout = new int[4];
        // Centres the box. On a 240×320 screen the origin is (32, 56); on a screen narrower than
        // 176 px the left edge goes negative and the box is cut off.
        screenLayout[0] = (DeviceInfo.screenSize[0] - 176) / 2;
        screenLayout[1] = (DeviceInfo.screenSize[1] - 208) / 2;
        screenLayout[2] = 176;
        screenLayout[3] = 208;
        // Instance image fields start null, so each guarded load below runs once per construction.
        if (menuBarImage == null) {
            menuBarImage = ImageLoader.load("/pic/menubar.gf");
        }
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.load("/pic/back.jpg");
        }
        if (tabImage == null) {
            tabImage = ImageLoader.load("/pic/xttb.gf");
        }
        if (subTabImage == null) {
            subTabImage = ImageLoader.load("/pic/ui11.gf");
        }
        if (slotImage == null) {
            slotImage = ImageLoader.load("/pic/slot.gf");
        }
        if (backgroundImage2 == null) {
            backgroundImage2 = ImageLoader.load("/pic/back2.gf");
        }
        if (cornerImage == null) {
            cornerImage = ImageLoader.load("/pic/corner.gf");
        }
        if (titleBarImage == null) {
            titleBarImage = ImageLoader.load("/pic/ui05.gf");
        }
        if (tabLeftImage == null) {
            tabLeftImage = ImageLoader.load("/pic/D20.gf");
        }
        if (tabRightImage == null) {
            tabRightImage = ImageLoader.load("/pic/D21.gf");
        }
        if (backButtonImage == null) {
            backButtonImage = ImageLoader.load("/pic/D23.gf");
        }
        if (valueBarImage == null) {
            valueBarImage = ImageLoader.loadWithMode("/pic/D02.gf", 2);
        }
        if (itemTabImage == null) {
            itemTabImage = ImageLoader.load("/pic/tjitem.gf");
        }
        if (scrollImage == null) {
            scrollImage = ImageLoader.load("/pic/D11.gf");
        }
        if (partInfoImage == null) {
            partInfoImage = ImageLoader.load("/pic/partInfo.gf");
        }
        if (goodsImage == null) {
            goodsImage = ImageLoader.load("/pic/goodsPc.gf");
        }
        if (goodsHighlightImage == null) {
            goodsHighlightImage = ImageLoader.load("/pic/goodsPc1.gf");
        }
        if (starImage == null) {
            starImage = ImageLoader.loadWithMode("/pic/star.gf", 2);
        }
        if (flagImage == null) {
            flagImage = ImageLoader.load("/pic/D15.gf");
        }
        if (taskNameImageAlt == null) {
            taskNameImageAlt = ImageLoader.load("/pic/taskNameArr.gf");
        }
        if (iconDecoImage == null) {
            iconDecoImage = ImageLoader.load("/pic/D05.gf");
        }
        if (statIconImage == null) {
            statIconImage = ImageLoader.load("/pic/D10.gf");
        }
        if (countIconImage == null) {
            countIconImage = ImageLoader.load("/pic/D09.gf");
        }
        if (sliderImage == null) {
            sliderImage = ImageLoader.load("/pic/D06.gf");
        }
        if (taskNameImage == null) {
            taskNameImage = ImageLoader.load("/pic/taskNameArr1.gf");
        }
        if (numberImage4 == null) {
            numberImage4 = ImageLoader.loadWithMode("/pic/number04.gf", 2);
        }
        if (numberImage3 == null) {
            numberImage3 = ImageLoader.loadWithMode("/pic/number03.gf", 2);
        }
        if (numberImage2 == null) {
            numberImage2 = ImageLoader.loadWithMode("/pic/number02.gf", 2);
        }
        if (counterImage == null) {
            counterImage = ImageLoader.load("/pic/D08.gf");
        }
        // Reached with scrollImage already set, unless the earlier load returned null; in that
        // case the load is tried once more.
        if (scrollImage == null) {
            scrollImage = ImageLoader.load("/pic/D11.gf");
        }
        if (proficiencyImage == null) {
            proficiencyImage = ImageLoader.load("/pic/shulian.gf");
        }
        if (dotImage == null) {
            dotImage = ImageLoader.load("/pic/D07.gf");
        }
        if (bulletImage == null) {
            bulletImage = ImageLoader.load("/pic/D13.gf");
        }
        if (potionImage == null) {
            potionImage = ImageLoader.load("/pic/taoz.gf");
        }
        if (cursorImage == null) {
            cursorImage = ImageLoader.loadWithMode("/pic/arrow.gf", 2);
        }
        if (traitImage == null) {
            traitImage = ImageLoader.load("/pic/tzjy.gf");
        }
        if (gaugeImage == null) {
            gaugeImage = ImageLoader.load("/pic/D10.gf");
        }
        if (frameBorderImage == null) {
            frameBorderImage = ImageLoader.load("/pic/D23.gf");
        }
        if (digitImage == null) {
            digitImage = ImageLoader.loadWithMode("/pic/number01.gf", 2);
        }
        boxAnimTime = 20;
        if (settingsImage == null) {
            settingsImage = ImageLoader.load("/pic/setup.gf");
        }
        if (numberImage5 == null) {
            numberImage5 = ImageLoader.loadWithMode("/pic/number05.gf", 2);
        }
        // mainSprite is static, so it is loaded only by the first instance or after releaseData or
        // clearCaches set it to null.
        if (mainSprite == null) {
            mainSprite = new AvatarSprite();
            mainSprite.load("/pic/D01.av");
        }
        previewSprite = new AvatarSprite();
        // 由主角精灵文件名换成 .av 文件
        int dotIndex = hero.spriteFile.indexOf(".");
        String spriteFile = new StringBuffer().append(hero.spriteFile.substring(0, dotIndex)).append(".av").toString();
        previewSprite.load(spriteFile);
        // Cached for clip resets and dialog centring in the paint code.
        screenWidth = DeviceInfo.screenSize[0];
        screenHeight = DeviceInfo.screenSize[1];
    }

    // ============================================================
    // 改变当前界面并初始化
    // ============================================================
    public final void setScreenMode(byte mode, byte param) {
        // Records the page and runs the set-up that page needs. param is stored as that page's
        // sub-state: subMode, equipMode, taskMode, subScreen or petTab. Pages 0, 1, 3 and 13 to 16
        // only get the soft-key reset.
        screenMode = mode;
        // Debug trace of the new page number to standard output.
        System.out.println(new StringBuffer().append("\u7576\u524d\u72c0\u614b").append(screenMode).toString());
        // A new page starts with soft-key frame 0.
        if (tabFrame != 0) {
            tabFrame = 0;
        }
        if (screenMode != 1) {
            if (screenMode == 2) {
                // param 0 rebuilds the bag list from fresh panels. 1 only hides the list cursor,
                // so bagPanel must already exist. 5 builds the skill page for the selected bag
                // pet.
                subMode = param;
                if (param == 0) {
                    refreshPanels();
                    if (bagPanel != null) {
                        bagPanel.cursorImage = null;
                    }
                } else if (subMode == 1) {
                    bagPanel.cursorImage = null;
                } else if (subMode == 5) {
                    // 幻兽技能面板
                    int x = screenLayout[0];
                    int y = screenLayout[1];
                    int layoutW = screenLayout[2];
                    int panelW = layoutW - 15;
                    int panelY = y + 19 + 100;
                    petSkillPanel = new ItemPanel(x, panelY, panelW, 60);
                    int[][] colors = {{9106415, 1128657}, {16580583, 6036810}};
                    StatBarGroup textColumn = new StatBarGroup((byte) 1, colors);
                    IconList iconColumn = new IconList(true);
                    // Only names are loaded here; icons are read file by file below instead of
                    // from PetData.icons.
                    if (PetData.names == null) {
                        PetData.loadNames();
                    }
                    // A pet without skills gets an empty panel, with no itemIds and no columns.
                    if (pets[bagPanel.selectedIndex()].skills != null) {
                        petSkillPanel.itemIds = new int[pets[bagPanel.selectedIndex()].skills.length];
                        for (int i1 = 0; i1 < pets[bagPanel.selectedIndex()].skills.length; i1++) {
                            // skillIndex turns a skill id into the row shared by PetData.names,
                            // iconFiles and descriptions.
                            int skill = GameDataManager.skillIndex(pets[bagPanel.selectedIndex()].skills[i1].id);
                            textColumn.addText(new StringBuffer().append(PetData.names[skill]).append("  ")
                                    .append(pets[bagPanel.selectedIndex()].skills[i1].level).append(" \u7ea7").toString());
                            Image icon = ImageLoader.load(new StringBuffer().append("/icon/").append(PetData.iconFiles[skill])
                                    .append(".gf").toString());
                            // itemIds runs parallel to the pet's skills array, so the panel's
                            // selected index also indexes skills when the page is painted.
                            petSkillPanel.itemIds[i1] = pets[bagPanel.selectedIndex()].skills[i1].id;
                            iconColumn.addIcon(icon);
                        }
                        iconColumn.setRowHeight(DrawUtil.fontHeight + 3);
                        textColumn.setRowHeight(DrawUtil.fontHeight + 3);
                        iconColumn.setBounds(x + 10, panelY + 2, 40, 60);
                        textColumn.setBounds(x - 40, panelY + 2, panelW, 60);
                        petSkillPanel.addIconColumn(iconColumn);
                        petSkillPanel.addTextColumn(textColumn);
                    }
                }
            } else if (screenMode == 4) {
                // The gem list shows 2 rows. Equipment names and icons must be loaded before
                // drawEquipScreen runs.
                visibleRowCount = 2;
                EquipItem.loadNames();
                EquipItem.loadIcons();
                equipMode = param;
            } else if (screenMode != 3) {
                if (screenMode == 6) {
                    taskMode = param;
                    if (param == 0) {
                        // 0 rebuilds both lists, 2 and 1 give the main or sub list its cursor, and
                        // 3 builds the detail box.
                        buildTaskPanels();
                    } else if (taskMode == 2) {
                        taskMainList.cursorImage = cursorImage;
                    } else if (taskMode == 1) {
                        taskSubList.cursorImage = cursorImage;
                    } else if (taskMode == 3) {
                        // The detail box reads selectedQuestIndex, which must point into
                        // GameDataManager.quests.
                        int x = screenLayout[0];
                        int y = screenLayout[1] + 42;
                        int layoutW = screenLayout[2];
                        taskDialog = new MessageBox(x, y, layoutW - 5, 140);
                        int[] colors = {16514974, 10571302, 16705870, 9194010};
                        taskDialog.setColors(colors);
                        taskDialog.setSections("\u4efb\u52a1\u8bf4\u660e", GameDataManager.quests[selectedQuestIndex].description,
                                "\u4efb\u52a1\u5956\u52b1", GameDataManager.quests[selectedQuestIndex].reward);
                    }
                } else if (screenMode == 5) {
                    // Opening the bag reloads names and icons and regroups the inventory. It
                    // scrolls to the top, puts the cursor on entry 0 and sets the count to 1;
                    // itemTabSel is kept.
                    GameDataManager.loadItemNames();
                    GameDataManager.loadItemIcons();
                    refreshInventory();
                    bagRowOffset = 0;
                    itemCursor = 0;
                    chosenCount = 1;
                    itemMode = 0;
                    // These loads run only if the constructor's loads returned null.
                    if (goodsImage == null) {
                        goodsImage = ImageLoader.load("/pic/goodsPc.gf");
                    }
                    if (goodsHighlightImage == null) {
                        goodsHighlightImage = ImageLoader.load("/pic/goodsPc1.gf");
                    }
                } else if (screenMode == 8) {
                    // scrollImage is always reloaded here, and the null check after it retries
                    // once if that load failed.
                    scrollImage = ImageLoader.load("/pic/D11.gf");
                    // Builds the menu only while menuItems is null.
                    initMenuLabels();
                    if (scrollImage == null) {
                        scrollImage = ImageLoader.load("/pic/D11.gf");
                    }
                    subScreen = param;
                } else if (screenMode == 7) {
                    petTab = param;
                    // param 0 rebuilds the catalogue lists and gives each one the cursor image;
                    // other values keep the current lists.
                    if (param == 0) {
                        buildPetList();
                        if (petListAll != null) {
                            petListAll.setImages(cursorImage, digitImage);
                        }
                        if (petListUnlocked != null) {
                            petListUnlocked.setImages(cursorImage, digitImage);
                        }
                        if (petListFiltered != null) {
                            petListFiltered.setImages(cursorImage, digitImage);
                        }
                    }
                } else if (screenMode == 12) {
                    // Refreshes the stored pets from UiHelper each time page 12 opens.
                    storedPets = UiHelper.loadStoredPets();
                } else if (screenMode == 11) {
                    // Builds a fresh list of discovered pets. Entries carry one-based type ids,
                    // matching petDataTable row + 1.
                    petPanelList = new ScrollList();
                    if (petDataTable == null) {
                        String petFile = DrawUtil.readText("/bin/petdata.bin");
                        petDataTable = DrawUtil.parseTable(petFile, "petdata", "end", null, "\t");
                    }
                    // 只列出已发现的幻兽
                    for (int i1 = 0; i1 < 140; i1++) {
                        String petName = petDataTable[i1][0];
                        if (DrawUtil.contains(GameDataManager.discoveredPets, i1 + 1)) {
                            petPanelList.addEntry(i1 + 1, petName);
                        }
                    }
                    // Placed at the bottom edge of the box with height 0, like the lists in
                    // rebuildPanels.
                    petPanelList.setBounds(screenLayout[0] + 8, screenLayout[1] + screenLayout[3], screenLayout[2], 0);
                    petPanelList.setImages(cursorImage, digitImage);
                    petPanelList.layout();
                    // The preview starts as the list's selected pet.
                    previewSprite = UiHelper.createPetSprite(petPanelList.selectedId(), true);
                }
            }
        }
    }

    // ============================================================
    // 刷新宠物列表：携带的进背包列表，其余进寄存列表
    // ============================================================
    public final void refreshPanels() {
        // Rebuilds the two pet lists from pets: carried pets go into bagPanel and the rest into
        // storagePanel. petDataTable must be loaded, because each pet's rebirth data is read from
        // it. storagePanel gets bounds only on the storage page (mode 15).
        if (storagePanel != null) {
            storagePanel = null;
        }
        if (bagPanel != null) {
            bagPanel = null;
        }
        storagePanel = new ItemGridView();
        bagPanel = new ItemGridView();
        storagePanel.cursorImage = null;
        bagPanel.cursorImage = null;
        if (screenMode == 15) {
            storagePanel.setBounds(screenLayout[0], screenLayout[1] + 34, screenLayout[2], 124);
        }
        bagPanel.setBounds(screenLayout[0], screenLayout[1] + 34, screenLayout[2], 124);
        if (pets != null) {
            for (int i1 = 0; i1 < pets.length; i1++) {
                // 第19列为转生数据，-1 表示不能转生
                if (!petDataTable[pets[i1].typeId - 1][19].equals("-1")) {
                    pets[i1].rebirthInfo = DrawUtil.splitInts(petDataTable[pets[i1].typeId - 1][19], ",");
                }
                if (pets[i1] != null) {
                    // Each entry also gets i, the pet's index in pets.
                    if (pets[i1].carried) {
                        bagPanel.addEntry(pets[i1].typeId, i1, pets[i1].fighting, pets[i1].name, pets[i1].stats[0]);
                    } else {
                        storagePanel.addEntry(pets[i1].typeId, i1, pets[i1].fighting, pets[i1].name, pets[i1].stats[0]);
                    }
                }
            }
            // The effect sprite is loaded once and kept.
            if (inspectSprite == null) {
                inspectSprite = new AvatarSprite();
                inspectSprite.load("/ft/zhencha.av");
            }
            // Because of this guard, petSprite is chosen only on the first call, from the bag's
            // selected entry; later calls keep it.
            if (petSprite == null) {
                petSprite = new AvatarSprite();
                // Debug traces around sprite creation.
                MessageBox.trace("\u4e4b\u524d");
                if (bagPanel.size() > 0) {
                    petSprite = UiHelper.createPetSprite(pets[bagPanel.selectedIndex()].typeId, true);
                }
                MessageBox.trace("\u4e4b\u540e");
            }
        }
    }

    // ============================================================
    // 加载角色精灵
    // ============================================================
    private void loadCharSprite() {
        // Prepares the equipment page. It sets 2 gem rows, loads equipment names and icons, and
        // loads the body sprite "/ft/chr<characterId>.av" (characterId 2 loads /ft/chr2.av). The
        // cursor returns to slot 0 in browse mode.
        visibleRowCount = 2;
        EquipItem.loadNames();
        EquipItem.loadIcons();
        characterSprite = new AvatarSprite();
        characterSprite.load(new StringBuffer().append("/ft/chr").append(hero.characterId).append(".av").toString());
        equipSlot = 0;
        equipMode = 0;
    }

    // ============================================================
    // 构建主角技能面板
    // ============================================================
    private void buildHeroSkillPanel() {
        // Lists the hero's skills for mode 3. itemIds follows hero.skills order, so
        // heroSkillPanel's selected index addresses hero.skills directly when painting.
        PetData.loadNames();
        // Names and icons are reloaded on every call, while the pet skill page loads names only
        // when they are null.
        PetData.loadIcons();
        if (heroSkillPanel != null) {
            heroSkillPanel = null;
        }
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        int panelW = layoutW - 5;
        int panelY = y + 19 + 100;
        heroSkillPanel = new ItemPanel(x, panelY, panelW, 60);
        int[][] colors = {{9106415, 1128657}, {16777215, 16777215}};
        StatBarGroup textColumn = new StatBarGroup((byte) 1, colors);
        IconList iconColumn = new IconList(true);
        // With no hero skills the panel stays empty and skillCount keeps its old value.
        if (hero.skills != null) {
            heroSkillPanel.itemIds = new int[hero.skills.length];
            for (int i1 = 0; i1 < hero.skills.length; i1++) {
                int skill = GameDataManager.skillIndex(hero.skills[i1].id);
                heroSkillPanel.itemIds[i1] = hero.skills[i1].id;
                textColumn.addText(new StringBuffer().append(PetData.names[skill]).append(" ").append(hero.skills[i1].level)
                        .append("\u7ea7").toString());
                iconColumn.addIcon(PetData.icons[skill]);
            }
            iconColumn.setRowHeight(DrawUtil.fontHeight + 3);
            textColumn.setRowHeight(DrawUtil.fontHeight + 3);
            iconColumn.setBounds(x + 10, panelY + 2, 40, 60);
            // The text column starts 30 px left of the box, where the pet version uses 40 px,
            // leaving room for the icon column at box left + 10.
            textColumn.setBounds(x - 30, panelY + 2, panelW, 60);
            heroSkillPanel.addIconColumn(iconColumn);
            heroSkillPanel.addTextColumn(textColumn);
            skillCount = (short) hero.skills.length;
        }
    }

    /**
     * 构建任务面板 - 加载所有任务并创建主线任务列表和支线任务列表
     */
    public final void buildTaskPanels() {
        // Old lists are released before the new ones are built.
        if (taskMainList != null) {
            taskMainList.release();
            taskMainList = null;
        }
        if (taskSubList != null) {
            taskSubList.release();
            taskSubList = null;
        }
        // Both lists start without a cursor; setScreenMode gives one to the list that takes focus.
        taskSubList = new QuestListView();
        taskSubList.cursorImage = null;
        taskMainList = new TaskListView();
        taskMainList.cursorImage = null;
        // Type 1 quests go to taskSubList (tab 0) by quest id, with state 0. Types 2 and 3 go to
        // taskMainList (tab 1) by their index in quests, together with their completed flag. Other
        // types appear in neither list. Every name is appended to questNames, which is not reset
        // here, so it grows with each call until releaseData clears it.
        for (int i1 = 0; GameDataManager.quests != null && i1 < GameDataManager.quests.length; i1++) {
            questNames = DrawUtil.appendString(questNames, GameDataManager.quests[i1].name);
            if (GameDataManager.quests[i1].type == 1) {
                taskSubList.addQuest(GameDataManager.quests[i1].id, 0, GameDataManager.quests[i1].name);
            } else if (GameDataManager.quests[i1].type == 2 || GameDataManager.quests[i1].type == 3) {
                taskMainList.addTask(i1, GameDataManager.quests[i1].type, GameDataManager.quests[i1].name,
                        GameDataManager.quests[i1].completed);
            }
        }
        // Completed ids are loaded one at a time with loadQuest(id, −1). Only type 1 is added,
        // with state 1, after the entries added above.
        if (GameDataManager.completedQuestIds != null && GameDataManager.completedQuestIds.length > 0) {
            for (int i = 0; i < GameDataManager.completedQuestIds.length; i++) {
                Quest task = GameDataManager.loadQuest(GameDataManager.completedQuestIds[i], -1);
                if (task.type == 1) {
                    taskSubList.addQuest(task.id, 1, task.name);
                }
            }
        }
        // The main list starts at box left + 15 and is 161 px wide in the 176 px box. The sub list
        // starts at box left − 5 and is 171 px wide. Both are 140 px tall, starting 40 px below
        // the box top.
        int x = screenLayout[0];
        int y = screenLayout[1] + 40;
        int listW = screenLayout[2] - 5;
        taskMainList.setBounds(x + 15, y, listW - 10, 140);
        taskSubList.setBounds(x - 5, y, listW, 140);
    }

    // ============================================================
    // 重新加载物品数据
    // ============================================================
    public final void reloadItemData() {
        // The same steps the bag page runs when it opens, without resetting cursors or counts.
        GameDataManager.loadItemNames();
        GameDataManager.loadItemIcons();
        refreshInventory();
    }

    // ============================================================
    // 初始化系统菜单项
    // ============================================================
    private static void initMenuLabels() {
        // Built only while menuItems is null; the fourth row of the five-row version is replaced
        // by the current music label. drawSaveLoad spaces rows by i × 90 / count: five rows land
        // 0, 18, 36, 54 and 72 px below the first base, four rows 0, 22, 45 and 67.
        if (DeviceInfo.soundSupported) {
            if (menuItems == null) {
                menuItems = new String[]{"\u8d85\u503c\u670d\u52a1", "\u50a8\u5b58\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6",
                        "\u97f3\u4e50\u8bbe\u7f6e", "\u8fd4\u56de\u6807\u9898"};
                menuItems[3] = GameDataManager.musicLabels[GameDataManager.musicIndex];
            }
        } else if (menuItems == null) {
            menuItems = new String[]{"\u8d85\u503c\u670d\u52a1", "\u50a8\u5b58\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6",
                    "\u8fd4\u56de\u6807\u9898"};
        }
    }

    /**
     * 选择宠物 - 设置预览精灵和属性级别
     * @param petIndex 宠物编号 (从1开始)
     */
    public static void selectPet(int petIndex) {
        // Fills the catalogue detail data for the one-based type petIndex: the preview sprite,
        // four attribute levels and five skill counts. It then clears the pet's new flag and
        // stores petIndex − 1.
        petAttributeLevels = null;
        petSkillLevels = null;
        previewSprite = UiHelper.createPetSprite(petIndex, false);
        if (petDataTable[petIndex - 1][2] != null) {
            // 第2列每个字符为一项属性等级，"a" 表示 10
            for (int i = 0; i < 4; i++) {
                // For example, code "5a37" gives {5, 10, 3, 7}. Exactly four characters are read,
                // so a shorter code throws.
                String ch = petDataTable[petIndex - 1][2].substring(i, i + 1);
                if (ch.equals("a")) {
                    petAttributeLevels = DrawUtil.appendByte(petAttributeLevels, 10);
                } else {
                    petAttributeLevels = DrawUtil.appendByte(petAttributeLevels, DrawUtil.toInt(ch));
                }
            }
        }
        // Reads columns 4, 6, 8, 10 and 12. Only the first "|" field of each is kept, so "3|12"
        // contributes 3, which drawImageRow later draws as a count of 3.
        for (int i = 0; i < 5; i++) {
            byte[] slotData = DrawUtil.splitBytes(petDataTable[petIndex - 1][4 + i * 2], "|");
            petSkillLevels = DrawUtil.appendByte(petSkillLevels, slotData[0]);
        }
        // Viewing a pet clears its new-entry flag.
        if (GameDataManager.newPetFlags[petIndex - 1]) {
            GameDataManager.newPetFlags[petIndex - 1] = false;
        }
        selectedPetIndex = petIndex - 1;
    }

    /**
     * 构建图鉴列表 - 加载宠物数据并按解锁状态和属性分类
     */
    public final void buildPetList() {
        // Builds three catalogue lists over every row of petDataTable. petListAll holds every pet
        // with undiscovered ones masked, petListUnlocked only discovered ones (null if none), and
        // petListFiltered pets strong in an attribute. Entries use one-based type ids. It also
        // rebuilds petNamesList and resets selectedPetIndex.
        int x = screenLayout[0];
        int y = screenLayout[1] + 19;
        int xw = screenLayout[2];
        selectedPetIndex = 0;
        if (petDataTable == null) {
            String petFile = DrawUtil.readText("/bin/petdata.bin");
            petDataTable = DrawUtil.parseTable(petFile, "petdata", "end", null, "\t");
        }
        petListAll = new ScrollList();
        short[] atkPets = null;
        short[] defPets = null;
        short[] hpPets = null;
        short[] spdPets = null;
        petNamesList = null;
        petListUnlocked = null;
        petListFiltered = null;
        for (int idx = 0; idx < petDataTable.length; idx++) {
            String petName = petDataTable[idx][0];
            short[] stats = null;
            // Uses the same four-character decoding as selectPet, storing shorts here.
            for (int s = 0; s < 4; s++) {
                String ch = petDataTable[idx][2].substring(s, s + 1);
                if (ch.equals("a")) {
                    stats = DrawUtil.appendShort(stats, 10);
                } else {
                    stats = DrawUtil.appendShort(stats, DrawUtil.toInt(ch));
                }
            }
            // 按属性分类
            if (stats[0] > 5) {
                atkPets = DrawUtil.appendShort(atkPets, idx);
            }
            if (stats[1] > 5) {
                defPets = DrawUtil.appendShort(defPets, idx);
            }
            if (stats[2] > 5) {
                hpPets = DrawUtil.appendShort(hpPets, idx);
            }
            if (stats[3] > 5) {
                spdPets = DrawUtil.appendShort(spdPets, idx);
            }
            // 按解锁状态分配列表
            if (DrawUtil.contains(GameDataManager.discoveredPets, idx + 1)) {
                if (petListUnlocked == null) {
                    petListUnlocked = new ScrollList();
                }
                petListUnlocked.addEntry(idx + 1, petName);
                petNamesList = DrawUtil.appendString(petNamesList, petName);
                petListAll.addEntry(idx + 1, petName);
            } else {
                // Undiscovered pets get the placeholder text in both the name list and petListAll.
                petNamesList = DrawUtil.appendString(petNamesList, "\uff1f\uff1f\uff1f");
                petListAll.addEntry(idx + 1, "\uff1f\uff1f\uff1f");
            }
        }
        if (petListFiltered == null) {
            petListFiltered = new ScrollList();
        }
        // The groups are concatenated in order, so a pet in two groups appears twice in
        // petListFiltered.
        short[] combined = DrawUtil.concatShorts(DrawUtil.concatShorts(DrawUtil.concatShorts(
                DrawUtil.concatShorts(null, atkPets), defPets), hpPets), spdPets);
        for (int i = 0; i < combined.length; i++) {
            short petId = combined[i];
            String petName = petDataTable[petId][0];
            if (DrawUtil.contains(GameDataManager.discoveredPets, combined[i] + 1)) {
                petListFiltered.addEntry(combined[i] + 1, petName);
            } else {
                petListFiltered.addEntry(combined[i] + 1, "\uff1f\uff1f\uff1f");
            }
        }
        if (petListUnlocked != null) {
            // Each list sits one text line below the header and fills the rest of the 130 px area.
            petListUnlocked.setBounds(x, y + DrawUtil.fontHeight, xw, 130 - DrawUtil.fontHeight);
            // No cursor image yet; setScreenMode(7, 0) supplies it.
            petListUnlocked.setImages(null, digitImage);
            petListUnlocked.layout();
        }
        petListAll.setBounds(x, y + DrawUtil.fontHeight, xw, 130 - DrawUtil.fontHeight);
        petListAll.setImages(null, digitImage);
        petListAll.layout();
        petListFiltered.setBounds(x, y + DrawUtil.fontHeight, xw, 130 - DrawUtil.fontHeight);
        petListFiltered.setImages(null, digitImage);
        petListFiltered.layout();
    }

    /**
     * 加载商店物品 - 从商店数据中加载指定类型的物品
     * @param shopId 商店ID
     */
    public static void loadShopItems(int shopId) {
        // Reads shop.bin on every call and refreshes hero and pets. The section key is the shop
        // kind plus shopId and a colon, so shopType 1 with shopId 3 reads "equipShop3:" up to
        // "end".
        String shopFile = DrawUtil.readText("/bin/shop.bin");
        hero = GameDataManager.party[0];
        pets = UiHelper.loadOwnedPets();
        short[] items = null;
        if (shopType == 0) {
            items = UiHelper.parseIdList(shopFile, new StringBuffer().append("itemShop").append(shopId).append(":").toString(), "end", ",", "lib");
        } else if (shopType == 1) {
            items = UiHelper.parseIdList(shopFile, new StringBuffer().append("equipShop").append(shopId).append(":").toString(), "end", ",", "lib");
        } else if (shopType == 2) {
            items = UiHelper.parseIdList(shopFile, new StringBuffer().append("skillShop").append(shopId).append(":").toString(), "end", ",", "lib");
        }
        // Ids are appended to whatever shopItemIds already holds. A shopType outside 0 to 2 leaves
        // items null and adds nothing.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                shopItemIds = DrawUtil.appendShort(shopItemIds, items[i]);
            }
        }
    }

    /**
     * 释放数据资源 - 清除所有精灵和数据数组
     */
    public final void releaseData() {
        // Sets caches and panels to null. Later set-up calls rebuild what they need, but
        // mainSprite is reloaded only by a new instance. storagePanel, petListAll, the task lists
        // and the shop panels are kept.
        mainSprite = null;
        petDataTable = null;
        slotSprites = null;
        previewSprite = null;
        inventoryGrid = null;
        shopItemIds = null;
        menuItems = null;
        equipOptionLabels = null;
        petOptionLabels = null;
        questNames = null;
        if (petNamesList != null) {
            petNamesList = null;
        }
        if (bagOptionLabels != null) {
            bagOptionLabels = null;
        }
        if (heroSkillPanel != null) {
            heroSkillPanel = null;
        }
        if (petSkillPanel != null) {
            petSkillPanel = null;
        }
        if (petListUnlocked != null) {
            petListUnlocked = null;
        }
        if (petListFiltered != null) {
            petListFiltered = null;
        }
        if (petPanelList != null) {
            petPanelList = null;
        }
        if (bagPanel != null) {
            bagPanel = null;
        }
        if (partyPanel != null) {
            partyPanel = null;
        }
    }

    /**
     * 重置面板光标 - 清除所有列表面板的选中项
     */
    public final void resetPanelCursors() {
        // Hides cursors and selects row 0 on each built list. bagPanel moves only when it has
        // entries; the other lists move regardless.
        if (partyPanel != null) {
            partyPanel.cursorImage = null;
            partyPanel.select(0);
        }
        if (bagPanel != null) {
            bagPanel.cursorImage = null;
            if (bagPanel.size() > 0) {
                bagPanel.select(0);
            }
        }
        if (heroSkillPanel != null) {
            // The skill panel hides its cursor through setCursor, anchored at the box's left edge.
            heroSkillPanel.setCursor(null, screenLayout[0]);
            heroSkillPanel.select(0);
        }
        if (petListAll != null) {
            petListAll.setImages(null, digitImage);
            petListAll.select(0);
        }
        if (petListUnlocked != null) {
            petListUnlocked.setImages(null, digitImage);
            petListUnlocked.select(0);
        }
        if (petListFiltered != null) {
            petListFiltered.setImages(null, digitImage);
            petListFiltered.select(0);
        }
    }

    /**
     * 重建背包/队伍面板
     */
    public final void rebuildPanels() {
        // Category 4 rebuilds bagPanel from every entry in pets, carried or not. Any other
        // category rebuilds partyPanel from the party, with fighting set to false. Both lists are
        // placed at the bottom edge of the layout box with a height of 0.
        if (shopCategory == 4) {
            // Unlike refreshPanels, this list includes every pet, carried or not, and storagePanel
            // is left alone.
            if (bagPanel != null) {
                bagPanel = null;
            }
            bagPanel = new ItemGridView();
            bagPanel.cursorImage = null;
            bagPanel.setBounds(screenLayout[0], screenLayout[1] + screenLayout[3], screenLayout[2], 0);
            if (pets != null) {
                for (int i = 0; i < pets.length; i++) {
                    bagPanel.addEntry(pets[i].typeId, i, pets[i].fighting, pets[i].name, pets[i].stats[0]);
                }
            }
        } else {
            if (partyPanel != null) {
                partyPanel = null;
            }
            partyPanel = new ItemGridView();
            partyPanel.cursorImage = null;
            partyPanel.setBounds(screenLayout[0], screenLayout[1] + screenLayout[3], screenLayout[2], 0);
            if (GameDataManager.party != null) {
                for (int i = 0; i < GameDataManager.party.length; i++) {
                    // Party members are listed by characterId, passed where refreshPanels passes
                    // typeId.
                    partyPanel.addEntry(GameDataManager.party[i].characterId, i, false, GameDataManager.party[i].name,
                            GameDataManager.party[i].stats[0]);
                }
            }
        }
    }

    /**
     * 清除缓存数据
     */
    public final void clearCaches() {
        // A lighter releaseData that drops only the pet table, the static main sprite and the bag
        // grid.
        petDataTable = null;
        mainSprite = null;
        inventoryGrid = null;
    }

    /**
     * 构建商店面板并初始化各子界面数据
     */
    public final void buildAllPanels() {
        // The pet table is loaded first because refreshPanels and buildPetList below read it.
        if (petDataTable == null) {
            String petFile = DrawUtil.readText("/bin/petdata.bin");
            petDataTable = DrawUtil.parseTable(petFile, "petdata", "end", null, "\t");
        }
        // Skill shop (mode 13): learnPanel lists shopItemIds with icon, name and price columns, so
        // loadShopItems must have filled shopItemIds.
        if (screenMode == 13) {
            if (PetData.names == null) {
                PetData.loadNames();
            }
            if (PetData.icons == null) {
                PetData.loadIcons();
            }
            pets = UiHelper.loadOwnedPets();
            skillStage = 0;
            int x = screenLayout[0];
            int y = screenLayout[1] + 20;
            int xw = screenLayout[2];
            // The panel is 140 px tall, starting 20 px below the box top. Icons go at left + 10,
            // names over the left half, and prices in the last quarter (left + 132 and 44 px wide
            // in the 176 px box).
            learnPanel = new ItemPanel(x, y, xw, 140);
            int[][] colors = {{16711680, 16777215}, {16580583, 6036810}};
            StatBarGroup nameColumn = new StatBarGroup((byte) 1, colors);
            IconList iconList = new IconList(true);
            LabelList labelList = new LabelList((byte) 1, 10, numberImage3);
            learnPanel.itemIds = new int[shopItemIds.length];
            // 输出技能商店内容
            short[] ids = shopItemIds;
            String listName = "\u6280\u80fd\u4fbf\u5229\u5e97";
            if (ids == null) {
                System.out.println(new StringBuffer().append(listName).append(" is null!").toString());
            } else {
                System.out.println(new StringBuffer().append(listName).append("={").toString());
                for (int i = 0; i < ids.length; i++) {
                    if (i < ids.length - 1) {
                        System.out.println(new StringBuffer().append("").append(ids[i]).append(",").toString());
                    } else {
                        System.out.println(new StringBuffer().append("").append(ids[i]).toString());
                    }
                }
                System.out.println(" }");
                System.out.println(new StringBuffer().append("length=").append(ids.length).toString());
            }
            // Each id is mapped through skillIndex once per column; itemIds keeps the raw ids in
            // list order.
            for (int i = 0; i < shopItemIds.length; i++) {
                iconList.addIcon(PetData.icons[GameDataManager.skillIndex(shopItemIds[i])]);
                nameColumn.addText(PetData.names[GameDataManager.skillIndex(shopItemIds[i])]);
                labelList.addLabel(String.valueOf(PetData.prices[GameDataManager.skillIndex(shopItemIds[i])]));
                learnPanel.itemIds[i] = shopItemIds[i];
            }
            iconList.setRowHeight(DrawUtil.fontHeight + 8);
            nameColumn.setRowHeight(DrawUtil.fontHeight + 8);
            labelList.setRowHeight(DrawUtil.fontHeight + 8);
            iconList.setBounds(x + 10, y + 4, xw, 140);
            nameColumn.setBounds(x, y + 4, xw / 2, 140);
            labelList.setBounds(x + xw * 3 / 4, y + 4, xw / 4, 140);
            learnPanel.addIconColumn(iconList);
            learnPanel.addTextColumn(nameColumn);
            learnPanel.addLabelColumn(labelList);
            learnPanel.setCursor(cursorImage, screenLayout[0]);
        } else if (screenMode == 14) {
            int x = screenLayout[0];
            int y = screenLayout[1] + 20;
            int xw = screenLayout[2];
            // shopType 0 lists items and 1 lists equipment. Any other type leaves itemShopPanel
            // as it was.
            if (shopType == 0) {
                // Item shop: the same three-column layout, filled from GameDataManager's item
                // tables through itemIndex.
                if (GameDataManager.itemNames == null) {
                    GameDataManager.loadItemNames();
                }
                if (GameDataManager.itemIcons == null) {
                    GameDataManager.loadItemIcons();
                }
                itemShopPanel = new ItemPanel(x, y, xw, 140);
                int[][] colors = {{16580583, 6036810}, {16580583, 5247562}};
                StatBarGroup nameColumn = new StatBarGroup((byte) 1, colors);
                IconList iconList = new IconList(true);
                LabelList labelList = new LabelList((byte) 1, 10, numberImage3);
                itemShopPanel.itemIds = new int[shopItemIds.length];
                for (int i = 0; i < shopItemIds.length; i++) {
                    iconList.addIcon(GameDataManager.itemIcons[GameDataManager.itemIndex(shopItemIds[i])]);
                    nameColumn.addText(GameDataManager.itemNames[GameDataManager.itemIndex(shopItemIds[i])]);
                    labelList.addLabel(String.valueOf(GameDataManager.itemPrices[GameDataManager.itemIndex(shopItemIds[i])]));
                    itemShopPanel.itemIds[i] = shopItemIds[i];
                }
                iconList.setRowHeight(DrawUtil.fontHeight + 8);
                nameColumn.setRowHeight(DrawUtil.fontHeight + 8);
                labelList.setRowHeight(DrawUtil.fontHeight + 8);
                iconList.setBounds(x + 10, y + 4, xw, 140);
                nameColumn.setBounds(x, y + 4, xw / 2, 140);
                labelList.setBounds(x + xw * 3 / 4, y + 4, xw / 4, 140);
                itemShopPanel.addIconColumn(iconList);
                itemShopPanel.addTextColumn(nameColumn);
                itemShopPanel.addLabelColumn(labelList);
                itemShopPanel.setCursor(cursorImage, screenLayout[0]);
            } else if (shopType == 1) {
                // Equipment shop: the same layout, filled from EquipItem's tables through
                // equipIndex.
                if (EquipItem.names == null) {
                    EquipItem.loadNames();
                }
                if (EquipItem.icons == null) {
                    EquipItem.loadIcons();
                }
                itemShopPanel = new ItemPanel(x, y, xw, 140);
                int[][] colors = {{16580583, 6036810}, {16580583, 5247562}};
                StatBarGroup nameColumn = new StatBarGroup((byte) 1, colors);
                IconList iconList = new IconList(true);
                LabelList labelList = new LabelList((byte) 1, 10, numberImage3);
                itemShopPanel.itemIds = new int[shopItemIds.length];
                for (int i = 0; i < shopItemIds.length; i++) {
                    iconList.addIcon(EquipItem.icons[GameDataManager.equipIndex(shopItemIds[i])]);
                    nameColumn.addText(EquipItem.names[GameDataManager.equipIndex(shopItemIds[i])]);
                    labelList.addLabel(String.valueOf(EquipItem.prices[GameDataManager.equipIndex(shopItemIds[i])]));
                    itemShopPanel.itemIds[i] = shopItemIds[i];
                }
                iconList.setRowHeight(DrawUtil.fontHeight + 8);
                nameColumn.setRowHeight(DrawUtil.fontHeight + 8);
                labelList.setRowHeight(DrawUtil.fontHeight + 8);
                iconList.setBounds(x + 10, y + 4, xw, 140);
                nameColumn.setBounds(x, y + 4, xw / 2, 140);
                labelList.setBounds(x + xw * 3 / 4, y + 4, xw / 4, 140);
                itemShopPanel.addIconColumn(iconList);
                itemShopPanel.addTextColumn(nameColumn);
                itemShopPanel.addLabelColumn(labelList);
                itemShopPanel.setCursor(cursorImage, screenLayout[0]);
            }
        }
        // The common set-up runs for every page in this order. buildPetList runs last and resets
        // selectedPetIndex to 0.
        refreshPanels();
        loadCharSprite();
        buildHeroSkillPanel();
        buildTaskPanels();
        reloadItemData();
        initMenuLabels();
        buildPetList();
    }

    // ============================================================
    // 渲染宠物管理界面
    // ============================================================
    public final void paint(Graphics g) {
        // 光标闪动偏移
        if (GameEngine.instance.frameCount % 12 == 0) {
            blinkOffset = 3;
        } else {
            blinkOffset = 0;
        }
        // Main menu: eight bars 25 px apart starting at screen height − 200, so rows fall at 120,
        // 145 … 295 on a 320 px screen. The selected bar is drawn at x 0 and the others 20 px
        // further left, with their icon and label shifted to match.
        if (screenMode == 0) {
            int textX;
            // On screens under 240 px wide the title is pushed 110 px right.
            if (DeviceInfo.screenSize[0] < 240) {
                textX = 110;
            } else {
                textX = 0;
            }
            DrawUtil.drawOutlinedText(g, GameDataManager.titleText, textX + 2, 2, 65370, 0, 20);
            int y = DeviceInfo.screenSize[1] - 200;
            // No back-key hint is drawn on model E2.
            if (!DeviceInfo.model.equals("E2")) {
                if (backButtonImage != null) {
                    // backButtonImage holds two frames side by side; frame 0 goes at the lower
                    // left and frame 1 at the lower right.
                    DrawUtil.drawFrame(g, backButtonImage, backButtonImage.getWidth() / 2, backButtonImage.getHeight(), 0, 2,
                            DeviceInfo.screenSize[1] - 10, 20, 0);
                    DrawUtil.drawFrame(g, backButtonImage, backButtonImage.getWidth() / 2, backButtonImage.getHeight(), 1,
                            DeviceInfo.screenSize[0] - 15, DeviceInfo.screenSize[1] - 15, 20, 0);
                } else {
                    DrawUtil.drawOutlinedText(g, "\u8fd4\u56de", DeviceInfo.screenSize[0] - 35, DeviceInfo.screenSize[1] - 30,
                            16777050, 0, 20);
                }
            }
            for (int i1 = 0; i1 < 8; i1++) {
                if (menuIndex == i1) {
                    g.drawImage(menuBarImage, 0, y + i1 * 25, 20);
                    // tabImage holds eight frames side by side (width >> 3) and subTabImage eight
                    // stacked (height >> 3), one per menu row. Without subTabImage the text label
                    // is used.
                    DrawUtil.drawFrame(g, tabImage, tabImage.getWidth() >> 3, tabImage.getHeight(), i1,
                            menuBarImage.getWidth() - 12 - (tabImage.getWidth() >> 3), y - 8 + menuBarImage.getHeight() + i1 * 25, 36, 0);
                    if (subTabImage != null) {
                        DrawUtil.drawFrame(g, subTabImage, subTabImage.getWidth(), subTabImage.getHeight() >> 3, i1, 15,
                                y - 8 + menuBarImage.getHeight() + i1 * 25, 36, 0);
                    } else {
                        DrawUtil.drawOutlinedText(g, menuLabels[i1], 15, y - 3 + menuBarImage.getHeight() + i1 * 25, 16711423, 8957126, 36);
                    }
                } else {
                    g.drawImage(menuBarImage, -20, y + i1 * 25, 20);
                    DrawUtil.drawFrame(g, tabImage, tabImage.getWidth() >> 3, tabImage.getHeight(), i1,
                            menuBarImage.getWidth() - 20 - 12 - (tabImage.getWidth() >> 3), y - 8 + menuBarImage.getHeight() + i1 * 25, 36, 0);
                    if (subTabImage != null) {
                        DrawUtil.drawFrame(g, subTabImage, subTabImage.getWidth(), subTabImage.getHeight() >> 3, i1, 4,
                                y - 8 + menuBarImage.getHeight() + i1 * 25, 36, 0);
                    } else {
                        DrawUtil.drawOutlinedText(g, menuLabels[i1], 4, y - 3 + menuBarImage.getHeight() + i1 * 25, 16711423, 8957126, 36);
                    }
                }
            }
        } else {
            // Every other page starts with the shared frame. That is a black surround on wide
            // screens, the background, a base fill, a 25 px bottom strip for soft keys and gold,
            // and the title band.
            int x = screenLayout[0];
            int y = screenLayout[1];
            int layoutW = screenLayout[2];
            int layoutH = screenLayout[3];
            if (DeviceInfo.screenSize[0] > 240) {
                g.setColor(0);
                g.fillRect(x - 2, y - 2, layoutW + 4, layoutH + 4);
            }
            if (backgroundImage != null) {
                g.drawImage(backgroundImage, x, y, 20);
            }
            // The black rectangle, 1 px larger on each side, leaves a border around the box.
            fillRectColor(g, x - 1, y - 1, layoutW + 2, layoutH + 2, 0);
            fillRectColor(g, x, y, layoutW, layoutH, 2104373);
            fillRectColor(g, x, y + layoutH - 25, layoutW, 25, 2893388);
            if (backgroundImage2 != null) {
                g.drawImage(backgroundImage2, x, y, 20);
            }
            // Fills the title band to the right of backgroundImage2, with a 1 px line along its
            // top.
            fillRectColor(g, x + backgroundImage2.getWidth(), y + 7, layoutW - backgroundImage2.getWidth(),
                    backgroundImage2.getHeight() - 7, 4748978);
            fillRectColor(g, x + backgroundImage2.getWidth(), y + 7, layoutW - backgroundImage2.getWidth(), 1, 6202853);
            // 标题
            if (screenMode != 13 && screenMode != 14) {
                if (screenMode == 15) {
                    if (subTabImage != null) {
                        DrawUtil.drawFrame(g, subTabImage, subTabImage.getWidth(), subTabImage.getHeight() / 8, 1, x + 4, y + 3, 20, 0);
                    } else {
                        DrawUtil.drawOutlinedText(g, "\u5e7b\u517d", x + 4, y + 1, 16711423, 8957126, 20);
                    }
                } else if (subTabImage != null) {
                    DrawUtil.drawFrame(g, subTabImage, subTabImage.getWidth(), subTabImage.getHeight() / 8, menuIndex, x + 4, y + 3, 20, 0);
                } else {
                    DrawUtil.drawOutlinedText(g, menuLabels[menuIndex], x + 4, y + 1, 16711423, 8957126, 20);
                }
            } else {
                DrawUtil.drawOutlinedText(g, menuLabels[8], x + 4, y, 16711423, 8957126, 20);
            }
            // E2/V8 机型左右软键位置互换
            if (!DeviceInfo.model.equals("E2") && !DeviceInfo.model.equals("V8")) {
                DrawUtil.drawFrame(g, sliderImage, sliderImage.getWidth(), sliderImage.getHeight() / 3, tabFrame, x + 26, y + layoutH - 14, 3, 0);
                DrawUtil.drawFrame(g, sliderImage, sliderImage.getWidth(), sliderImage.getHeight() / 3, 1, x + layoutW - 26, y + layoutH - 14, 3, 0);
            } else {
                DrawUtil.drawFrame(g, sliderImage, sliderImage.getWidth(), sliderImage.getHeight() / 3, 1, x + 26, y + layoutH - 14, 3, 0);
                DrawUtil.drawFrame(g, sliderImage, sliderImage.getWidth(), sliderImage.getHeight() / 3, tabFrame, x + layoutW - 26,
                        y + layoutH - 14, 3, 0);
            }
            // Gold is drawn at the bottom centre, with its icon just left of the number.
            g.drawImage(statIconImage, x + layoutW / 2 - 5, y + layoutH - 20, 24);
            DrawUtil.drawNumber(g, GameDataManager.gold, x + layoutW / 2, y + layoutH - 17, numberImage3, 6, 8, 20);
            // Hero status. Three bars pair stats[3]/[10], [5]/[11] and [1]/[2] as current and
            // maximum. stats[12] to [14] are listed with icons, and hero.elements feeds the
            // attribute block.
            if (screenMode == 1) {
                int left = screenLayout[0];
                int top = screenLayout[1];
                int width = screenLayout[2];
                int[][] stats = new int[3][2];
                stats[0][0] = hero.stats[3];
                stats[0][1] = hero.stats[10];
                stats[1][0] = hero.stats[5];
                stats[1][1] = hero.stats[11];
                stats[2][0] = hero.stats[1];
                stats[2][1] = hero.stats[2];
                int[] values = new int[3];
                values[0] = hero.stats[12];
                values[1] = hero.stats[13];
                values[2] = hero.stats[14];
                // The split used by several pages: a 100 px upper band from box top + 19, lines at
                // +100 and +160, and a 5 px strip below.
                int base = top + 19;
                fillRectColor(g, left, base, width, 100, 4748978);
                fillRectColor(g, left, base + 100, width, 1, 7902904);
                fillRectColor(g, left, base + 100 + 60, width, 1, 7902904);
                fillRectColor(g, left, base + 100 + 60 + 1, width, 5, 5195138);
                // The sprite stands on the band's lower line near the right edge.
                UiHelper.drawSprite(g, previewSprite, left + width - 47, base + 100, true, 0);
                DrawUtil.drawOutlinedText(g, hero.name, left + width - 50, base + 10, 16777215, 0, 33);
                fillRectColor(g, left + 3, top + 35, 80, 2, barColors[3]);
                DrawUtil.drawNumber(g, hero.stats[0], left + 40, top + 24, digitImage, 6, 7, 17);
                DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 0, left + 3, top + 20, 20, 0);
                drawStatBars(g, left + 3, top + 60, 25, stats);
                drawIconValues(g, left + 5, base + 100 + 15, 20, width / 2, values);
                drawPetAttributes(g, left - 10 + width * 3 / 4, base + 100 + 20, 60, hero.elements);
            } else if (screenMode == 2) {
                // Needs pets and a bagPanel with at least one entry; otherwise only a centred
                // notice is drawn.
                if (pets != null && bagPanel.size() > 0) {
                    int left = screenLayout[0];
                    int top = screenLayout[1];
                    int width = screenLayout[2];
                    int height = screenLayout[3];
                    // Sub-states 0, 1, 3, 4 and 8 draw the bag list, with an optional popup on top.
                    // Sub-states 2, 5 and 7 replace it with a full page.
                    if (subMode != 0 && subMode != 1 && subMode != 3 && subMode != 4 && subMode != 8) {
                        if (subMode == 7) {
                            // 转生动画
                            PetInstance pet = pets[bagPanel.selectedIndex()];
                            if (pet.rebirthInfo == null) {
                                if (petDataTable == null) {
                                    String petFile = DrawUtil.readText("/bin/petdata.bin");
                                    petDataTable = DrawUtil.parseTable(petFile, "petdata", "end", null, "\t");
                                }
                                pet.rebirthInfo = DrawUtil.splitInts(petDataTable[pet.typeId - 1][19], ",");
                            }
                            int px = screenLayout[0] + 60;
                            int py = screenLayout[1] + 30;
                            int pw = screenLayout[2];
                            int ph = screenLayout[3];
                            if (petSprite != null) {
                                // Clips to the pet area, draws the sprite, then resets the clip to
                                // the full screen.
                                g.setClip(px, py, screenLayout[2] / 2, ph / 2);
                                UiHelper.drawSprite(g, petSprite, px + (pw >> 2), py + ph / 2, true, 0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            // In phase 0, the first seven paints only count animFrame; after that
                            // the effect sprite plays over the pet each paint.
                            if (convertState == 0) {
                                if (animFrame < 7) {
                                    animFrame++;
                                } else {
                                    UiHelper.drawSprite(g, inspectSprite, px + (pw >> 2), py + ph / 2, true, 0);
                                    // The conversion happens at effect frame 8. The pet object
                                    // itself gets type rebirthInfo[0] before copyPet is called.
                                    // The copy, marked reborn, is added, the sprite is rebuilt for
                                    // the new type, and that type is recorded as discovered once.
                                    if (inspectSprite.currentFrame() == 8) {
                                        int newTypeId = pet.rebirthInfo[0];
                                        pet.typeId = newTypeId;
                                        PetInstance rebornPet = GameDataManager.copyPet(pet);
                                        rebornPet.reborn = true;
                                        GameDataManager.addPets(new PetInstance[]{rebornPet});
                                        petSprite = UiHelper.createPetSprite(newTypeId, true);
                                        if (!DrawUtil.contains(GameDataManager.discoveredPets, rebornPet.typeId)) {
                                            GameDataManager.discoveredPets = DrawUtil.appendShort(GameDataManager.discoveredPets, rebornPet.typeId);
                                        }
                                    }
                                    // When the effect returns to frame 0, phase 1 begins.
                                    if (inspectSprite.currentFrame() == 0) {
                                        convertState = 1;
                                    }
                                }
                                // 闪白
                                if (animFrame % 2 == 0) {
                                    // setColor keeps only the low 24 bits, so this fills the whole
                                    // screen white. animFrame is 2, 4 and 6 on the flash frames;
                                    // once it stops at 7 no more flashes occur.
                                    g.setColor(268435455);
                                    g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
                                    g.fillRect(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
                                }
                            } else if (convertState == 1) {
                                // After more than 10 paints in phase 1, showToast is called on
                                // GameEngine.instance.ui.petScreen every paint, each call setting
                                // 5 ticks again.
                                finishTimer++;
                                if (finishTimer > 10) {
                                    GameEngine.instance.ui.petScreen.showToast("\u8f6c\u751f\u6210\u529f", 5);
                                }
                            }
                        } else if (subMode == 2) {
                            // Full detail page of the selected bag pet.
                            drawPetDetail(g, pets[bagPanel.selectedIndex()]);
                        } else if (subMode == 5) {
                            // Pet skill page, which needs petSkillPanel from setScreenMode(2, 5).
                            // It shows the selected skill's proficiency over its maximum; the ids
                            // in the list below show a maximum of 0.
                            PetInstance pet = pets[bagPanel.selectedIndex()];
                            int textX = screenLayout[0];
                            int petTop = screenLayout[1];
                            int petW = screenLayout[2];
                            int petH = screenLayout[3];
                            int base = petTop + 19;
                            fillRectColor(g, textX, base, petW, 100, 4748978);
                            fillRectColor(g, textX, base + 100, petW, 1, 7902904);
                            fillRectColor(g, textX, base + 100 + 60, petW, 1, 7902904);
                            fillRectColor(g, textX, base + 100 + 60 + 1, petW, 5, 5195138);
                            if (proficiencyImage != null) {
                                g.drawImage(proficiencyImage, textX + petW / 2 + 2, base + 10, 33);
                                // textX moves past the proficiency image. The current value ends
                                // at textX, the separator cell sits at textX, and the maximum
                                // starts at textX + 6.
                                textX = textX + petW / 2 + proficiencyImage.getWidth() + 10;
                            }
                            DrawUtil.drawNumber(g, pets[bagPanel.selectedIndex()].skills[petSkillPanel.selectedIndex()].proficiency,
                                    textX, base + 10, digitImage, 6, 7, 40);
                            g.drawRegion(digitImage, 60, 0, 6, 7, 0, textX, base + 10, 36);
                            int maxValue = 0;
                            if (!DrawUtil.contains(new short[]{7, 29, 30, 31, 32, 35, 36, 37, 38},
                                    petSkillPanel.idAt(petSkillPanel.selectedIndex()))) {
                                maxValue = pets[bagPanel.selectedIndex()].skills[petSkillPanel.selectedIndex()].maxProficiency;
                            }
                            DrawUtil.drawNumber(g, maxValue, textX + 6, base + 10, digitImage, 6, 7, 36);
                            int petLeft = screenLayout[0];
                            if (petSprite != null) {
                                g.setClip(petLeft, petTop, petW / 2, petH / 2);
                                UiHelper.drawSprite(g, petSprite, petLeft + petW / 4, petTop - 10 + petH / 2, true, 0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            fillRectColor(g, petLeft + 4, base + 100 - DrawUtil.fontHeight, petW / 2 - 10, DrawUtil.fontHeight, 5195138);
                            DrawUtil.drawShadowText(g, pet.name, petLeft + petW / 4, petTop + petH / 2, 9502459, 540331, 33);
                            DrawUtil.drawShadowText(g, new StringBuffer().append(pet.stats[0]).append("  \u7ea7").toString(),
                                    petLeft + petW / 4, base + 100, 16646122, 6102605, 33);
                            if (petSkillPanel != null) {
                                petSkillPanel.paint(g);
                            }
                            if (richPanel != null) {
                                richPanel.clear();
                            } else {
                                richPanel = new RichTextPanel();
                            }
                            int panelTop = screenLayout[1];
                            int skill = GameDataManager.skillIndex(petSkillPanel.idAt(petSkillPanel.selectedIndex()));
                            richPanel.addText(PetData.descriptions[skill], petW / 2 - 4, null, 16777215);
                            // The last argument is the visible line count, e.g. 80 / 13 = 6 lines
                            // with a 13 px font.
                            richPanel.setBounds(petLeft + petW / 2, panelTop + 40, petW / 2 - 10, 80, 80 / DrawUtil.fontHeight);
                            richPanel.paint(g, richPanel, 1, true, false);
                        }
                    } else {
                        // List view, also drawn under the boxes of sub-states 1, 3, 4 and 8. It is
                        // a 124 px list from box top + 34 with the bag count, such as 3/4, above
                        // it.
                        int listTop = top + 34;
                        fillRectColor(g, left, top + 19, width, height - 45, 4748978);
                        fillRectColor(g, left, listTop, width, 124, 1912647);
                        fillRectColor(g, left, listTop, width, 1, 7580107);
                        fillRectColor(g, left, listTop + 124, width, 1, 7580107);
                        DrawUtil.drawOutlinedText(g, "\u80cc\u5305\u7a7a\u95f4" + bagPanel.size() + "/" + bagCapacity,
                                left + 40 + width / 4, screenLayout[1] + 14, 15987164, 6036307, 17);
                        if (bagPanel != null) {
                            bagPanel.paint(g);
                            if (richPanel != null) {
                                richPanel.clear();
                            } else {
                                richPanel = new RichTextPanel();
                            }
                            // 可转生时显示转生条件
                            if (pets[bagPanel.selectedIndex()].rebirthInfo != null && !pets[bagPanel.selectedIndex()].reborn) {
                                richPanel.addText("\u8f6c\u751f\u7b49\u7ea7" + pets[bagPanel.selectedIndex()].rebirthInfo[1]
                                        + "\u9700\u8981\u8f6c\u751f\u77f3" + pets[bagPanel.selectedIndex()].rebirthInfo[2] + "\u4e2a",
                                        width - 10, null, 16777215);
                            }
                            richPanel.setBounds(left + 4, listTop + 124 - 2, width - 10, DrawUtil.fontHeight + 4, 1);
                            richPanel.paint(g, richPanel, 1, true, false);
                        }
                        if (subMode != 0) {
                            if (subMode == 1) {
                                // Popup width is two wide characters plus 10 px. Height is 16 px
                                // per option plus 2 px per label gap, since + binds before <<; 7
                                // options and 7 labels give 112 + 12 = 124.
                                short boxWidth = (short) (10 + DrawUtil.font.stringWidth("\u4f73\u4f73"));
                                short boxHeight = (short) ((petOptionIds.length << 4) + (petOptionLabels.length - 1 << 1));
                                short boxY = (short) ((screenHeight - boxHeight) / 2 - 2 * DrawUtil.fontHeight);
                                // Pets without rebirth data get the six-option list and a box 10
                                // px shorter.
                                if (pets[bagPanel.selectedIndex()].rebirthInfo != null) {
                                    drawOptionList(g, petOptionIds, petOptionSel, screenWidth / 2, boxY + 6, boxWidth, boxHeight);
                                } else {
                                    drawOptionList(g, petOptionIdsNoRebirth, petOptionSel, screenWidth / 2, boxY + 6, boxWidth, boxHeight - 10);
                                }
                            } else if (subMode == 3) {
                                // Sub-states 3, 8 and 4 draw a message box: 3 includes the pet's
                                // name and 4 shows confirmText.
                                UiHelper.drawMessage(g, new StringBuffer().append("\u786e\u5b9a\u8981\u629b\u5f03\u5ba0\u7269\uff1a ")
                                        .append(pets[bagPanel.selectedIndex()].name).append("\uff1f").toString(), screenWidth, screenHeight);
                            } else if (subMode == 8) {
                                UiHelper.drawMessage(g,
                                        "\u662f\u5426\u63d0\u70bc\u83b7\u5f97\u8be5\u5ba0\u7269\u80fd\u529b\u57fa\u56e0\uff0c\u63d0\u70bc\u540e\u5ba0\u7269\u4f1a\u6d88\u5931\uff1f",
                                        screenWidth, screenHeight);
                            } else if (subMode == 4) {
                                UiHelper.drawMessage(g, confirmText, screenWidth, screenHeight);
                            }
                        }
                    }
                } else {
                    // Shown when there are no pets or the bag list is empty.
                    g.setColor(16777215);
                    g.drawString("\u6ca1\u6709\u5ba0\u7269", screenWidth / 2, screenHeight / 2, 17);
                }
            } else if (screenMode == 8) {
                drawSaveLoad(g);
            } else if (screenMode == 4) {
                drawEquipScreen(g);
            } else if (screenMode == 5) {
                drawInventoryScreen(g);
            } else if (screenMode == 6) {
                drawTaskScreen(g);
            } else if (screenMode == 3) {
                // 主角技能
                int textX = screenLayout[0];
                int top = screenLayout[1];
                int width = screenLayout[2];
                int base = top + 19;
                fillRectColor(g, textX, base, width, 100, 4748978);
                fillRectColor(g, textX, base + 100, width, 1, 7902904);
                fillRectColor(g, textX, base + 100 + 60, width, 1, 7902904);
                fillRectColor(g, textX, base + 100 + 60 + 1, width, 5, 5195138);
                UiHelper.drawSprite(g, previewSprite, textX + 60, base + 100, true, 0);
                if (proficiencyImage != null) {
                    g.drawImage(proficiencyImage, textX + width / 2 + 22, base + 10, 33);
                    textX = textX + width / 2 + proficiencyImage.getWidth() + 20;
                }
                // heroSkillPanel's selection indexes hero.skills directly. Skill id 39 and the ids
                // in the list below show 0 as the maximum.
                DrawUtil.drawNumber(g, hero.skills[heroSkillPanel.selectedIndex()].proficiency, textX, base + 10, digitImage, 6, 7, 40);
                g.drawRegion(digitImage, 60, 0, 6, 7, 0, textX, base + 10, 36);
                int maxValue = 0;
                if (!DrawUtil.contains(new short[]{7, 29, 30, 31, 32, 35, 36, 37, 38}, heroSkillPanel.idAt(heroSkillPanel.selectedIndex()))) {
                    maxValue = hero.skills[heroSkillPanel.selectedIndex()].maxProficiency;
                }
                // Skill id 39 also shows a maximum of 0.
                if (heroSkillPanel.idAt(heroSkillPanel.selectedIndex()) == 39) {
                    maxValue = 0;
                }
                DrawUtil.drawNumber(g, maxValue, textX + 6, base + 10, digitImage, 6, 7, 36);
                int left = screenLayout[0];
                if (heroSkillPanel != null && heroSkillPanel.size() > 0) {
                    heroSkillPanel.paint(g);
                }
                if (richPanel != null) {
                    richPanel.clear();
                } else {
                    richPanel = new RichTextPanel();
                }
                int panelTop = screenLayout[1];
                int skill = GameDataManager.skillIndex(heroSkillPanel.idAt(heroSkillPanel.selectedIndex()));
                richPanel.addText(PetData.descriptions[skill], width / 2 - 4, null, 16777215);
                richPanel.setBounds(left + width / 2, panelTop + 40, width / 2 - 10, 80, 80 / DrawUtil.fontHeight);
                richPanel.paint(g, richPanel, 1, true, false);
            } else if (screenMode == 15) {
                drawStorageScreen(g);
            } else if (screenMode == 16) {
                drawEnhanceScreen(g);
            } else if (screenMode == 7) {
                drawPetScreen(g);
            } else if (screenMode == 12) {
                drawPartyList(g);
            } else if (screenMode == 11) {
                // Look-change page: the list, the preview sprite standing 20 px above the box
                // bottom, and a caption under the box.
                petPanelList.paint(g);
                int left = screenLayout[0];
                int bottom = screenLayout[1] + screenLayout[3] - 20;
                int width = screenLayout[2];
                UiHelper.drawSprite(g, previewSprite, left + (width >> 1), bottom, true, 0);
                DrawUtil.drawOutlinedText(g, "\u5c06\u6539\u53d8\u6210\u4ee5\u4e0b\u5f62\u8c61", screenLayout[0] + screenLayout[2] / 2 + 10,
                        screenLayout[1] + screenLayout[3], 9240572, 2315140, 17);
            } else if (screenMode == 13) {
                // Skill shop: stage 0 shows the skill list, 1 who can learn it, and 2 adds a
                // confirm box naming the highlighted skill.
                if (skillStage == 0) {
                    drawShopList(g);
                } else if (skillStage == 1 || skillStage == 2) {
                    drawSkillLearn(g);
                    if (skillStage == 2) {
                        // 确认学习技能对话框
                        int boxX = screenLayout[0] + screenLayout[2] / 4;
                        int boxY = screenLayout[3] / 2 - 25;
                        int boxW = screenLayout[2] / 2 + 10;
                        UiHelper.drawPanel(g, boxX - 5, boxY + 2, boxW + 15, 47);
                        g.setColor(14017767);
                        g.drawString("\u786e\u8ba4\u5b66\u4e60\u6280\u80fd", boxX + boxW / 2, boxY, 17);
                        int skill = GameDataManager.skillIndex(learnPanel.idAt(learnPanel.selectedIndex()));
                        DrawUtil.drawOutlinedText(g, PetData.names[skill], boxX + boxW / 2, boxY + 15 + 6, 16510027, 8866072, 17);
                        g.setColor(14017767);
                        // The trailing mark goes just right of the centred name, at the centre
                        // plus half the name width plus 4.
                        g.drawString(" \uff1f", boxX + boxW / 2 + 4 + DrawUtil.font.stringWidth(PetData.names[skill]) / 2,
                                boxY + 15 + 6, 17);
                    }
                }
            } else if (screenMode == 14) {
                // Item or equipment shop: the list and the description of the highlighted row.
                // Stage 1 adds a count box with the unit price, a limit of 99 and buyCount.
                if (learnStage == 0 || learnStage == 1) {
                    if (richPanel != null) {
                        richPanel.clear();
                    } else {
                        richPanel = new RichTextPanel();
                    }
                    int left = screenLayout[0];
                    int width = screenLayout[2];
                    int textLeft = screenLayout[0];
                    int top = screenLayout[1] + 20;
                    int textWidth = screenLayout[2];
                    fillRectColor(g, left, top, width, 140, 1912647);
                    fillRectColor(g, left, top + 140, width, 1, 7646154);
                    itemShopPanel.paint(g);
                    if (shopType == 0) {
                        int item = GameDataManager.itemIndex(itemShopPanel.idAt(itemShopPanel.selectedIndex()));
                        richPanel.addText(GameDataManager.itemDescriptions[item], textWidth - 10, null, 16777215);
                        richPanel.setBounds(textLeft + 4, top + 140 - 2, textWidth - 10, DrawUtil.fontHeight, 1);
                        richPanel.paint(g, richPanel, 1, true, false);
                    } else if (shopType == 1) {
                        int equip = GameDataManager.equipIndex(itemShopPanel.idAt(itemShopPanel.selectedIndex()));
                        // Reused across frames while the same row stays highlighted.
                        if (learnEquip == null || learnEquip.id != itemShopPanel.idAt(itemShopPanel.selectedIndex())) {
                            learnEquip = new EquipItem(itemShopPanel.idAt(itemShopPanel.selectedIndex()));
                        }
                        richPanel.addText(new StringBuffer().append(EquipItem.names[equip]).append(" ").append(EquipItem.descriptions[equip])
                                .toString(), textWidth - 10, null, 16777215);
                        richPanel.addText(EquipItem.describe(learnEquip), textWidth - 10, null, 16777215);
                        richPanel.setBounds(textLeft + 4, top + 140 - 2, textWidth - 10, DrawUtil.fontHeight, 1);
                        richPanel.paint(g, richPanel, 1, true, false);
                    }
                    if (learnStage == 1) {
                        short price;
                        if (shopType == 1) {
                            int equip = GameDataManager.equipIndex(itemShopPanel.idAt(itemShopPanel.selectedIndex()));
                            price = EquipItem.prices[equip];
                        } else {
                            int item = GameDataManager.itemIndex(itemShopPanel.idAt(itemShopPanel.selectedIndex()));
                            price = GameDataManager.itemPrices[item];
                        }
                        drawCountBox(g, true, 99, price, buyCount);
                    }
                }
            }
        }
        // Drawn after every page so the toast sits on top.
        drawToast(g);
    }

    // ============================================================
    // 商店队伍列表 (主角或幻兽)
    // ============================================================
    private void drawSkillLearn(Graphics g) {
        // Target list for the skill shop. Categories 1 and 2 show one hero row with stats[3]/[10]
        // and [5]/[11]. Category 4 lists storedPets, without a hero row, with stats[1]/[2] and
        // [4]/[5]. Any other category draws only the cursor. Rows are three text lines tall.
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        int headerY = y + 19;
        fillRectColor(g, x, headerY, layoutW, 20, 4748978);
        int left = screenLayout[0];
        int listTop = headerY + 20;
        int width = screenLayout[2];
        fillRectColor(g, x, listTop, layoutW, 140, 1912647);
        fillRectColor(g, x, listTop + 140, layoutW, 1, 7646154);
        int rowTop = listTop;
        int total = 1;
        if (shopCategory != 1 && shopCategory != 2) {
            if (shopCategory == 4 && storedPets != null) {
                total = storedPets.length;
            }
        } else {
            total = 1;
        }
        // A 13 px font gives 39 px rows and 140 / 39 = 3 rows per page. The scroll bar appears
        // only when there are more rows than that.
        short rowH = (short) (DrawUtil.fontHeight * 3);
        rowsPerPage = 140 / rowH;
        if (total > rowsPerPage) {
            UiHelper.drawScrollBar(g, null, null, screenLayout[0] + screenLayout[2] - 25, rowTop, rowH * rowsPerPage, total, rowsPerPage,
                    firstVisibleRow);
        }
        if (shopCategory != 1 && shopCategory != 2) {
            if (shopCategory == 4) {
                if (storedPets == null) {
                    storedPets = UiHelper.loadStoredPets();
                }
                // Rows start at firstVisibleRow; slots past the end of storedPets stay blank.
                for (int i = 0; i < rowsPerPage; i++) {
                    if (firstVisibleRow + i < storedPets.length) {
                        DrawUtil.drawShadowText(g, storedPets[firstVisibleRow + i].name, screenLayout[0] + 5, rowTop + rowH * i, 9502459, 540331, 20);
                        if (bulletImage == null) {
                            bulletImage = ImageLoader.load("/pic/D13.gf");
                        }
                        if (counterImage == null) {
                            counterImage = ImageLoader.load("/pic/D08.gf");
                        }
                        if (counterImage != null) {
                            g.drawImage(counterImage, screenWidth / 2 + 50, rowTop + rowH * i + DrawUtil.fontHeight / 2, 3);
                        }
                        DrawUtil.drawNumber(g, storedPets[firstVisibleRow + i].stats[0], screenWidth / 2 + 26,
                                rowTop + rowH * i + DrawUtil.fontHeight / 2, digitImage, 6, 7, 3);
                        DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 1, left + 25,
                                rowTop + 6 + DrawUtil.fontHeight + 4 + rowH * i, 3, 0);
                        g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * i, 20);
                        DrawUtil.drawNumber(g, storedPets[firstVisibleRow + i].stats[1], left + width / 2 - 6,
                                rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * i, digitImage, 6, 7, 24);
                        DrawUtil.drawNumber(g, storedPets[firstVisibleRow + i].stats[2], left + width / 2 + 6,
                                rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * i, digitImage, 6, 7, 20);
                        DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 2, left + 25,
                                rowTop + 6 + (DrawUtil.fontHeight << 1) + 4 + rowH * i, 3, 0);
                        g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + (DrawUtil.fontHeight << 1) + 4 + rowH * i, 20);
                        DrawUtil.drawNumber(g, storedPets[firstVisibleRow + i].stats[4], left - 6 + width / 2,
                                rowTop + 3 + (DrawUtil.fontHeight << 1) + 4 + rowH * i, digitImage, 6, 7, 24);
                        DrawUtil.drawNumber(g, storedPets[firstVisibleRow + i].stats[5], left + 6 + width / 2,
                                rowTop + 3 + (DrawUtil.fontHeight << 1) + 4 + rowH * i, digitImage, 6, 7, 20);
                    }
                }
            }
        } else {
            DrawUtil.drawShadowText(g, hero.name, left + 5, rowTop, 9502459, 540331, 20);
            DrawUtil.drawNumber(g, hero.stats[0], screenWidth / 2 + 26, rowTop + DrawUtil.fontHeight / 2, digitImage, 6, 7, 3);
            if (counterImage == null) {
                counterImage = ImageLoader.load("/pic/D08.gf");
            }
            if (counterImage != null) {
                g.drawImage(counterImage, screenWidth / 2 + 50, rowTop + DrawUtil.fontHeight / 2, 3);
            }
            if (bulletImage == null) {
                bulletImage = ImageLoader.load("/pic/D13.gf");
            }
            DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 1, left + 25,
                    rowTop + 6 + DrawUtil.fontHeight + 4, 3, 0);
            g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + DrawUtil.fontHeight + 4, 20);
            DrawUtil.drawNumber(g, hero.stats[3], left + width / 2 - 6, rowTop + 3 + DrawUtil.fontHeight + 4, digitImage, 6, 7, 24);
            DrawUtil.drawNumber(g, hero.stats[10], left + width / 2 + 6, rowTop + 3 + DrawUtil.fontHeight + 4, digitImage, 6, 7, 20);
            DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 2, left + 25,
                    rowTop + 6 + (DrawUtil.fontHeight << 1), 3, 0);
            g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + (DrawUtil.fontHeight << 1), 20);
            DrawUtil.drawNumber(g, hero.stats[5], left + width / 2 - 6, rowTop + 3 + (DrawUtil.fontHeight << 1), digitImage, 6, 7, 24);
            DrawUtil.drawNumber(g, hero.stats[11], left + width / 2 + 6, rowTop + 3 + (DrawUtil.fontHeight << 1), digitImage, 6, 7, 20);
        }
        // The cursor sits in row selectedRowIndex − firstVisibleRow, centred vertically.
        if (cursorImage != null) {
            g.drawRegion(cursorImage, 0, 0, 15, 15, 0, screenLayout[0] + 8 + blinkOffset,
                    rowTop + rowH / 2 + rowH * (selectedRowIndex - firstVisibleRow), 3);
        }
    }

    // ============================================================
    // 技能商店列表及说明
    // ============================================================
    private void drawShopList(Graphics g) {
        // Skill list with a one-line description made of the skill text, the level required for
        // the current shopCategory, and the price.
        if (richPanel != null) {
            richPanel.clear();
        } else {
            richPanel = new RichTextPanel();
        }
        int left = screenLayout[0];
        int width = screenLayout[2];
        int textLeft = screenLayout[0];
        int top = screenLayout[1] + 20;
        int textWidth = screenLayout[2];
        fillRectColor(g, left, top, width, 140, 1912647);
        fillRectColor(g, left, top + 140, width, 1, 7646154);
        if (learnPanel != null && learnPanel.size() > 0) {
            learnPanel.paint(g);
            String requirement = "";
            int skill = GameDataManager.skillIndex(learnPanel.idAt(learnPanel.selectedIndex()));
            short[][] requirements = PetData.requirements[skill];
            // requirements rows are {category, level}, and the first row matching shopCategory is
            // used. With rows {1, 10} and {4, 15} and shopCategory 4, level 15 is shown; with no
            // match the level part is left out.
            for (int i = 0; i < requirements.length; i++) {
                if (requirements[i][0] == shopCategory) {
                    requirement = new StringBuffer().append(requirement).append(",\u7b49\u7ea7:").append(requirements[i][1]).toString();
                    break;
                }
            }
            String costText = new StringBuffer().append(requirement).append(";\u9700\u91d1\u5e01:").append(PetData.prices[skill])
                    .append("\u3002").toString();
            richPanel.addText(new StringBuffer().append(PetData.descriptions[skill]).append(costText).toString(), textWidth - 10, null, 16777215);
            richPanel.setBounds(textLeft + 4, top + 140, textWidth - 10, DrawUtil.fontHeight, 1);
            richPanel.paint(g, richPanel, 1, true, false);
        }
    }

    // ============================================================
    // 幻兽列表 (首行为主角)
    // ============================================================
    private void drawPartyList(Graphics g) {
        // Row 0 is always the hero, and row n ≥ 1 is storedPets[n - 1]. firstListRow is the first
        // visible row and cursorRow the absolute selected row, both counting the hero row. With
        // firstListRow 1 the top row shows storedPets[0].
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        int headerY = y + 19;
        fillRectColor(g, x, headerY, layoutW, 20, 4748978);
        int left = screenLayout[0];
        int listTop = headerY + 20;
        int width = screenLayout[2];
        fillRectColor(g, x, listTop, layoutW, 140, 1912647);
        fillRectColor(g, x, listTop + 140, layoutW, 1, 7646154);
        int rowTop = listTop;
        int total = 1;
        if (storedPets != null) {
            total = 1 + storedPets.length;
        }
        // pageRows is stored in the static field, and rows is capped at total, so with only the
        // hero a single row is drawn.
        int rowH = DrawUtil.fontHeight * 3;
        int rows = pageRows = (byte) (140 / rowH);
        if (total < rows) {
            rows = total;
        }
        // With a 13 px font, rows are 39 px and pageRows is 3; five stored pets make total 6, so
        // the scroll bar shows.
        if (total > pageRows) {
            UiHelper.drawScrollBar(g, null, null, left + width - 10, rowTop, rowH * pageRows, total, pageRows, firstListRow);
        }
        for (int row = 0; row < rows; row++) {
            if (row + firstListRow == 0) {
                DrawUtil.drawShadowText(g, hero.name, left + 5, rowTop + rowH * row, 9502459, 540331, 20);
                DrawUtil.drawNumber(g, hero.stats[0], screenWidth / 2 + 26, rowTop + rowH * row + DrawUtil.fontHeight / 2, digitImage, 6, 7, 3);
                if (counterImage == null) {
                    counterImage = ImageLoader.load("/pic/D08.gf");
                }
                if (counterImage != null) {
                    g.drawImage(counterImage, screenWidth / 2 + 50, rowTop + rowH * row + DrawUtil.fontHeight / 2, 3);
                }
                if (bulletImage == null) {
                    bulletImage = ImageLoader.load("/pic/D13.gf");
                }
                DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 1, left + 25,
                        rowTop + 6 + DrawUtil.fontHeight + 4 + rowH * row, 3, 0);
                g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * row, 20);
                DrawUtil.drawNumber(g, hero.stats[3], left + width / 2 - 6, rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * row, digitImage, 6, 7, 24);
                DrawUtil.drawNumber(g, hero.stats[10], left + width / 2 + 6, rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * row, digitImage, 6, 7, 20);
                DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 2, left + 25,
                        rowTop + 6 + (DrawUtil.fontHeight << 1) + rowH * row, 3, 0);
                g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + (DrawUtil.fontHeight << 1) + rowH * row, 20);
                DrawUtil.drawNumber(g, hero.stats[5], left + width / 2 - 6, rowTop + 3 + (DrawUtil.fontHeight << 1) + rowH * row, digitImage, 6, 7, 24);
                DrawUtil.drawNumber(g, hero.stats[11], left + width / 2 + 6, rowTop + 3 + (DrawUtil.fontHeight << 1) + rowH * row, digitImage, 6, 7, 20);
            } else {
                // Shows storedPets[firstListRow + row − 1]; with firstListRow 2 the top row is
                // storedPets[1].
                DrawUtil.drawShadowText(g, storedPets[firstListRow + row - 1].name, left + 5, rowTop + rowH * row, 9502459, 540331, 20);
                if (bulletImage == null) {
                    bulletImage = ImageLoader.load("/pic/D13.gf");
                }
                if (counterImage == null) {
                    counterImage = ImageLoader.load("/pic/D08.gf");
                }
                DrawUtil.drawNumber(g, storedPets[firstListRow + row - 1].stats[0], screenWidth / 2 + 26,
                        rowTop + rowH * row + DrawUtil.fontHeight / 2, digitImage, 6, 7, 3);
                if (counterImage != null) {
                    g.drawImage(counterImage, screenWidth / 2 + 50, rowTop + rowH * row + DrawUtil.fontHeight / 2, 3);
                }
                DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 1, left + 25,
                        rowTop + 6 + DrawUtil.fontHeight + 4 + rowH * row, 3, 0);
                g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * row, 20);
                DrawUtil.drawNumber(g, storedPets[firstListRow + row - 1].stats[1], left + width / 2 - 6,
                        rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * row, digitImage, 6, 7, 24);
                DrawUtil.drawNumber(g, storedPets[firstListRow + row - 1].stats[2], left + width / 2 + 6,
                        rowTop + 3 + DrawUtil.fontHeight + 4 + rowH * row, digitImage, 6, 7, 20);
                DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, 2, left + 25,
                        rowTop + 6 + (DrawUtil.fontHeight << 1) + 4 + rowH * row, 3, 0);
                g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + width / 2, rowTop + 3 + (DrawUtil.fontHeight << 1) + 4 + rowH * row, 20);
                DrawUtil.drawNumber(g, storedPets[firstListRow + row - 1].stats[4], left - 6 + width / 2,
                        rowTop + 3 + (DrawUtil.fontHeight << 1) + 4 + rowH * row, digitImage, 6, 7, 24);
                DrawUtil.drawNumber(g, storedPets[firstListRow + row - 1].stats[5], left + 6 + width / 2,
                        rowTop + 3 + (DrawUtil.fontHeight << 1) + 4 + rowH * row, digitImage, 6, 7, 20);
            }
        }
        // The cursor sits cursorRow − firstListRow rows down.
        if (cursorImage != null) {
            g.drawRegion(cursorImage, 0, 0, 15, 15, 0, left + 8 + blinkOffset, rowTop + rowH / 2 + rowH * (cursorRow - firstListRow), 3);
        }
    }

    // ============================================================
    // 图鉴界面 (列表/详情)
    // ============================================================
    private void drawPetScreen(Graphics g) {
        // Catalogue page. petTab 0 shows a list with a found count and two tabs. Any other value
        // shows details of selectedPetIndex from data prepared by selectPet.
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        int layoutH = screenLayout[3];
        if (petTab == 0) {
            int left = screenLayout[0];
            int top = screenLayout[1] + 20;
            int petListW = screenLayout[2];
            fillRectColor(g, x, top, layoutW, 130, 1912647);
            fillRectColor(g, x, top + 130, layoutW, 1, 7646154);
            int tabTop = top + 130 + 1;
            fillRectColor(g, x, tabTop, layoutW, 34, 5195138);
            fillRectColor(g, x, tabTop + 7, layoutW, 20, 1253177);
            // top moves up 6 px only after tabTop is taken, so only the count row shifts.
            top -= 6;
            // found is the number of discovered pets, shown against a fixed 140.
            int found = 0;
            if (petListUnlocked != null) {
                found = petListUnlocked.size();
            }
            if (itemTabImage != null) {
                DrawUtil.drawFrame(g, itemTabImage, itemTabImage.getWidth(), itemTabImage.getHeight() >> 1, 0, left + 10, top + 8, 6, 0);
                DrawUtil.drawFrame(g, itemTabImage, itemTabImage.getWidth(), itemTabImage.getHeight() >> 1, 1, left + (petListW >> 1), top + 8, 3, 0);
                DrawUtil.drawNumber(g, found, left - 6 + 14 + petListW * 3 / 4, top + 8, digitImage, 6, 7, 10);
                g.drawRegion(digitImage, 60, 0, 6, 7, 0, left + 14 + petListW * 3 / 4, top + 8, 6);
                DrawUtil.drawNumber(g, 140, left + 6 + 14 + petListW * 3 / 4, top + 8, digitImage, 6, 7, 6);
            } else {
                DrawUtil.drawOutlinedText(g, "\u53d1\u73b0\u6570\uff1a", left + (petListW >> 2), top + 4, 16771916, 8931863, 17);
                DrawUtil.drawOutlinedText(g, new StringBuffer().append(" ").append(found).append("/140").toString(), left + (petListW >> 1),
                        top + 4, 16646121, 7545885, 17);
            }
            if (tabLeftImage != null) {
                DrawUtil.drawFrame(g, tabLeftImage, tabLeftImage.getWidth() / 2, tabLeftImage.getHeight(), 0, x + 4, tabTop + 17, 6, 0);
                DrawUtil.drawFrame(g, tabLeftImage, tabLeftImage.getWidth() / 2, tabLeftImage.getHeight(), 1, x - 8 + layoutW, tabTop + 17, 10, 0);
            }
            if (tabRightImage != null) {
                // Tab frames are stacked in tabRightImage, one per sortLabels entry, and placed 55
                // px apart.
                for (int i1 = 0; i1 < sortLabels.length; i1++) {
                    DrawUtil.drawFrame(g, tabRightImage, tabRightImage.getWidth(), tabRightImage.getHeight() / sortLabels.length, i1,
                            x + 10 + layoutW / 4 + i1 * 55, tabTop + 17, 3, 0);
                }
                g.setColor(65280);
                g.drawRect(x + 12 + layoutW / 4 - DrawUtil.charWidth - 4 + tabCursor * 55, tabTop + 17 - DrawUtil.fontHeight / 2,
                        DrawUtil.charWidth << 1, DrawUtil.fontHeight - 2);
            } else {
                for (int i1 = 0; i1 < sortLabels.length; i1++) {
                    DrawUtil.drawOutlinedText(g, sortLabels[i1], x + 10 + layoutW / 4 + i1 * 55, tabTop + 17 - DrawUtil.fontHeight / 2,
                            16771916, 8931863, 17);
                }
                g.setColor(65280);
                g.drawRect(x + 10 + layoutW / 4 - DrawUtil.charWidth - 4 + tabCursor * 55, tabTop + 17 - DrawUtil.fontHeight / 2,
                        (DrawUtil.charWidth << 1) + 4, DrawUtil.fontHeight + 2);
            }
            int bottom = y + layoutH;
            // Tab 1 paints petListAll and returns. Tab 0 paints petListUnlocked, or a notice when
            // nothing is unlocked. petListFiltered is not painted here.
            if (tabCursor != 0) {
                if (tabCursor == 1 && petListAll != null) {
                    petListAll.paint(g);
                }
                return;
            }
            if (petListUnlocked != null) {
                petListUnlocked.paint(g);
            } else {
                g.setColor(16777215);
                g.drawString("\u60a8\u8fd8\u6ca1\u5f00\u542f\u56fe\u96c6", x + screenLayout[2] / 2, bottom / 2, 17);
            }
        } else {
            // Detail view: five star rows from petSkillLevels, the attribute block from
            // petAttributeLevels, the first gene item from column 18 with its description, and the
            // pet's sprite and name on the left.
            if (GameDataManager.itemNames == null) {
                GameDataManager.loadItemNames();
            }
            if (richPanel != null) {
                richPanel.clear();
            } else {
                richPanel = new RichTextPanel();
            }
            int base = y + 19;
            fillRectColor(g, x, base, layoutW, 100, 4748978);
            fillRectColor(g, x, base + 100, layoutW, 1, 7902904);
            fillRectColor(g, x, base + 100 + 60, layoutW, 1, 7902904);
            fillRectColor(g, x, base + 100 + 60 + 1, layoutW, 5, 5195138);
            for (int i = 0; i < 5; i++) {
                fillRectColor(g, x + 5 + layoutW / 2, base + 20 + i * 16, 80, 2, barColors[3]);
                if (bulletImage != null) {
                    // The first two rows use icon frames 1 and 2 and the rest use 4, 5 and 6, so
                    // frame 3 is skipped.
                    if (i < 2) {
                        DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, i + 1, x + layoutW / 2 + 10,
                                base + 8 + (i << 4), 20, 0);
                    } else {
                        DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, i + 2, x + layoutW / 2 + 10,
                                base + 8 + (i << 4), 20, 0);
                    }
                }
                // Each star row starts to the right of the bullet icon column.
                drawImageRow(g, starImage, bulletImage.getWidth() + x + layoutW / 2 + 25, base + 16 + (i << 4), petSkillLevels[i], 3);
            }
            drawPetAttributes(g, x + layoutW * 3 / 4, base + 100 + 16, 30, petAttributeLevels);
            if (traitImage != null) {
                g.drawImage(traitImage, x + 2, base + 100, 20);
            } else {
                DrawUtil.drawShadowText(g, "\u7279\u5f81\u57fa\u56e0", x + 2, base + 100, 16706636, 9128217, 20);
            }
            // 第18列为特征基因
            byte[] geneIds = DrawUtil.splitBytes(petDataTable[selectedPetIndex][18], ",");
            if (GameDataManager.itemNames == null) {
                GameDataManager.loadItemNames();
            }
            // Only the first gene id is shown.
            int gene = GameDataManager.itemIndex(geneIds[0]);
            int labelWidth = DrawUtil.font.stringWidth("\u7279\u5f81\u57fa\u56e0  ");
            g.drawImage(GameDataManager.itemIcons[gene], x + 2 + labelWidth, base + 100 + 2, 20);
            richPanel.addText(new StringBuffer().append(GameDataManager.itemNames[gene]).append(GameDataManager.itemDescriptions[gene]).toString(),
                    90, null, 9502459);
            // Description box below the trait label, 90 px wide. Its line count is (48 − font
            // height) / font height, e.g. 2 with a 13 px font.
            richPanel.setBounds(screenLayout[0] + 4, base + 100 - 3 + DrawUtil.fontHeight, 90, 48 - DrawUtil.fontHeight,
                    (48 - DrawUtil.fontHeight) / DrawUtil.fontHeight);
            int width = screenLayout[2];
            if (previewSprite != null) {
                g.setClip(x, y, screenLayout[2] / 2, layoutH / 2);
                UiHelper.drawSprite(g, previewSprite, x + (width >> 2), y + layoutH / 2, true, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            fillRectColor(g, x + 4, base + 100 - DrawUtil.fontHeight, width / 2 - 10, DrawUtil.fontHeight, 5195138);
            // petNamesList keeps the placeholder for undiscovered pets, so their detail shows it
            // too.
            DrawUtil.drawShadowText(g, petNamesList[selectedPetIndex], x + width / 4, base + 100, 16646122, 6102605, 33);
            richPanel.paint(g, richPanel, 1, true, false);
        }
    }

    // 按半格绘制一排图片 (每两级一整格)
    private static void drawImageRow(Graphics g, Image img, int x, int y, int count, int align) {
        // Draws count as full and half icons. The left half of img is drawn count / 2 times,
        // spaced by half the image width, and the right half once more if count is odd. count 5
        // gives left halves at x and x + w/2 and a right half at x + w.
        int half = count / 2;
        for (int i = 0; half > 0 && i < half; i++) {
            g.drawRegion(img, 0, 0, img.getWidth() / 2, img.getHeight(), 0, x + i * img.getWidth() / 2, y, 3);
        }
        if (count % 2 != 0) {
            g.drawRegion(img, img.getWidth() / 2, 0, img.getWidth() / 2, img.getHeight(), 0, x + half * img.getWidth() / 2, y, 3);
        }
    }

    // ============================================================
    // 系统界面 (菜单/存档/读档/音量)
    // ============================================================
    private void drawSaveLoad(Graphics g) {
        // System page. subScreen 0 shows menu rows. 1, 2 and 5 show the save-slot list with a
        // title, and 5 adds a message box. 3 shows the volume. 4 and 6 show message boxes only.
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        if (subScreen == 0) {
            int headerY = y + 19;
            int left = screenLayout[0];
            int listTop = headerY + 20;
            int width = screenLayout[2];
            fillRectColor(g, x, headerY, layoutW, 20, 4748978);
            fillRectColor(g, x, listTop, layoutW, 130, 1912647);
            fillRectColor(g, x, listTop + 130, layoutW, 1, 7646154);
            for (int i1 = 0; i1 < menuItems.length; i1++) {
                if (menuCursor == i1) {
                    // The highlighted row uses shadow text, with the cursor a quarter of the width
                    // in.
                    DrawUtil.drawShadowText(g, menuItems[i1], left + width / 2, listTop + 20 + i1 * 90 / menuItems.length, 13695224, 1393321, 17);
                    if (cursorImage != null) {
                        g.drawRegion(cursorImage, 0, 0, 15, 15, 0, left + blinkOffset + width / 4,
                                listTop + 20 + i1 * 90 / menuItems.length, 17);
                    }
                } else {
                    g.setColor(13629944);
                    g.drawString(menuItems[i1], left + width / 2, listTop + 20 + i1 * 90 / menuItems.length, 17);
                }
            }
            return;
        }
        if (subScreen != 1 && subScreen != 2 && subScreen != 5) {
            if (subScreen == 3) {
                // 音量设置
                if (settingsImage != null) {
                    DrawUtil.drawFrame(g, settingsImage, settingsImage.getWidth(), settingsImage.getHeight() / 2, 1, screenWidth / 2,
                            screenLayout[1] + screenLayout[3], 3, 0);
                } else {
                    DrawUtil.drawShadowText(g, "\u6e38\u620f\u97f3\u91cf", screenWidth / 2, screenLayout[1] + screenLayout[3] - DrawUtil.fontHeight / 2,
                            14286332, 2979009, 17);
                }
                g.setColor(12961221);
                int volumeY = screenHeight / 2 + 20;
                // A volume below 10 shows the off text even though the value is not zero; volume 5
                // gives level 0.
                int level = GameDataManager.volume / 10;
                if (DeviceInfo.soundEnabled && level != 0) {
                    DrawUtil.drawNumber(g, GameDataManager.volume, screenWidth / 2, volumeY + 5 + 4 + DrawUtil.fontHeight / 2, digitImage, 6, 7, 3);
                } else {
                    g.setColor(16777215);
                    g.drawString("\u5173", screenWidth / 2, volumeY + 5 + 4, 17);
                }
                // The left and right arrows spread apart by blinkOffset on the blink frame.
                DrawUtil.drawFrame(g, scrollImage, scrollImage.getWidth() / 2, scrollImage.getHeight(), 0,
                        screenWidth / 2 - DrawUtil.fontHeight - blinkOffset, volumeY + 5 + 2 + DrawUtil.fontHeight / 2, 20, 0);
                DrawUtil.drawFrame(g, scrollImage, scrollImage.getWidth() / 2, scrollImage.getHeight(), 1,
                        screenWidth / 2 + DrawUtil.fontHeight + blinkOffset, volumeY + 5 + 2 + DrawUtil.fontHeight / 2, 24, 0);
                return;
            }
            if (subScreen == 4) {
                UiHelper.drawMessage(g, "\u786e\u5b9a\u8fd4\u56de\u5230\u4e3b\u5355\u83dc\u754c\u9762\uff1f", screenWidth, screenHeight);
                return;
            }
            if (subScreen == 6) {
                UiHelper.drawMessage(g, new StringBuffer().append("\u5f53\u524d\u79ef\u5206: ").append(GameDataManager.score)
                        .append("\uff0c\u662f\u5426\u4e0a\u4f20\uff1f").toString(), screenWidth, screenHeight);
            }
            return;
        }
        int headerY = y + 19;
        fillRectColor(g, x, headerY, layoutW, 20, 4748978);
        int left = screenLayout[0];
        int listTop = headerY + 20;
        int width = screenLayout[2];
        fillRectColor(g, x, listTop, layoutW, 130, 1912647);
        fillRectColor(g, x, listTop + 130, layoutW, 1, 7646154);
        // subScreen 1 or saveLoadMode 1 picks one title, and subScreen 2 or saveLoadMode 2 the
        // other.
        if (subScreen != 1 && saveLoadMode != 1) {
            if (subScreen == 2 || saveLoadMode == 2) {
                DrawUtil.drawOutlinedText(g, "\u8bfb\u53d6\u8bb0\u5f55", x + layoutW / 2, headerY + 10 - DrawUtil.fontHeight / 2, 14286332, 2979009, 17);
            }
        } else {
            DrawUtil.drawOutlinedText(g, "\u4fdd\u5b58\u8bb0\u5f55", x + layoutW / 2, headerY + 10 - DrawUtil.fontHeight / 2, 14286332, 2979009, 17);
        }
        int rowTop = listTop;
        // Slots are 65 px apart, and DeviceInfo.saveSlotCount sets how many are drawn.
        for (int i1 = 0; i1 < DeviceInfo.saveSlotCount; i1++) {
            int slotLeft = screenLayout[0];
            // With saveLoadMode 0 on the system page, the cursor marks saveSlot's row.
            if (saveLoadMode == 0 && cursorImage != null && screenMode == 8) {
                g.drawRegion(cursorImage, 0, 0, 15, 15, 0, slotLeft + 15 + blinkOffset, rowTop + 32 + saveSlot * 65, 3);
            }
            // Before save data is loaded, every slot shows the placeholder.
            if (GameDataManager.saveDataLoaded) {
                // Only used slots that have a sprite get the sprite, title and date.
                if (GameDataManager.saveSlotUsed[i1] == 1 && slotSprites != null && slotSprites[i1] != null) {
                    slotSprites[i1].posX = (short) (slotLeft + 45);
                    slotSprites[i1].posY = (short) (rowTop - DrawUtil.fontHeight + 65 + i1 * 65);
                    if (i1 == saveSlot) {
                        slotSprites[i1].setAction(0);
                    } else {
                        slotSprites[i1].setAction(4);
                    }
                    slotSprites[i1].paint(g);
                    // update(true) runs on every paint, so the slot sprites keep animating.
                    slotSprites[i1].update(true);
                    DrawUtil.drawOutlinedText(g, GameDataManager.saveSlotTitles[i1], screenLayout[0] - 15 + screenLayout[2],
                            rowTop + DrawUtil.fontHeight + i1 * 65, 3532779, 146244, 24);
                    // 存档时间 年/月/日 时:分
                    int dateX = left - 15 + width / 2;
                    int dateY = rowTop + i1 * 65 + (DrawUtil.fontHeight << 1);
                    short year = GameDataManager.saveYears[i1];
                    byte month = GameDataManager.saveMonths[i1];
                    byte day = GameDataManager.saveDays[i1];
                    byte hour = GameDataManager.saveHours[i1];
                    byte minute = GameDataManager.saveMinutes[i1];
                    // Date parts go at fixed offsets: the year at dateX and a separator at +26.
                    // The month starts at +30, with a zero cell there and the digit at +36 when
                    // below 10. The day starts at +48, with its digit at +53 when below 10. Hour
                    // and minute end at +75 and +93, with zero cells at +60 and +78.
                    if (digitImage != null) {
                        DrawUtil.drawNumber(g, year, dateX, dateY, digitImage, 6, 7, 20);
                        g.drawRegion(digitImage, 60, 0, 6, 7, 0, dateX + 26, dateY, 20);
                        if (month < 10) {
                            g.drawRegion(digitImage, 0, 0, 6, 7, 0, dateX + 30, dateY, 20);
                            DrawUtil.drawNumber(g, month, dateX + 36, dateY, digitImage, 6, 7, 20);
                        } else {
                            DrawUtil.drawNumber(g, month, dateX + 30, dateY, digitImage, 6, 7, 20);
                        }
                        g.drawRegion(digitImage, 60, 0, 6, 7, 0, dateX + 42, dateY, 20);
                        if (day < 10) {
                            g.drawRegion(digitImage, 0, 0, 6, 7, 0, dateX + 48, dateY, 20);
                            DrawUtil.drawNumber(g, day, dateX + 53, dateY, digitImage, 6, 7, 20);
                        } else {
                            DrawUtil.drawNumber(g, day, dateX + 48, dateY, digitImage, 6, 7, 20);
                        }
                        DrawUtil.drawNumber(g, hour, dateX + 75, dateY, digitImage, 6, 7, 24);
                        if (hour < 10) {
                            g.drawRegion(digitImage, 0, 0, 6, 7, 0, dateX + 60, dateY, 20);
                        }
                        g.drawRegion(digitImage, 78, 0, 6, 7, 0, dateX + 75, dateY, 20);
                        DrawUtil.drawNumber(g, minute, dateX + 93, dateY, digitImage, 6, 7, 24);
                        if (minute < 10) {
                            g.drawRegion(digitImage, 0, 0, 6, 7, 0, dateX + 78, dateY, 20);
                        }
                    }
                }
            } else {
                g.setColor(16777215);
                g.drawString(" \u7a7a ", screenWidth / 2, rowTop + i1 * 65, 17);
            }
        }
        // Message box over the slot list for subScreen 5.
        if (subScreen == 5) {
            UiHelper.drawMessage(g, messageText, screenWidth, screenHeight);
        }
    }

    // ============================================================
    // 任务界面
    // ============================================================
    private void drawTaskScreen(Graphics g) {
        // Task page. taskMode 0, 1, 2, 4 and 5 show two tabs and the current tab's list; 4 adds a
        // popup with option ids 15 and 16, and 5 a confirm box. taskMode 3 shows the quest's name,
        // a done flag and the detail box.
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        int left = x;
        int top = y + 19;
        int width = layoutW;
        fillRectColor(g, x, top, layoutW, 20, 4748978);
        // left moves 15 px in for the tab and name text only; the fills still use x.
        left += 15;
        int listTop = top + 20;
        fillRectColor(g, x, listTop, layoutW, 140, 2104371);
        fillRectColor(g, x, listTop, layoutW, 1, 5129345);
        fillRectColor(g, x, listTop + 140, layoutW, 1, 6452126);
        // top moves up 6 px after listTop is fixed, so the tab row and quest name rise while the
        // list stays.
        top -= 6;
        if (taskMode != 0 && taskMode != 1 && taskMode != 2 && taskMode != 4 && taskMode != 5) {
            if (taskMode == 3) {
                g.setColor(9306109);
                g.drawString(GameDataManager.quests[selectedQuestIndex].name, left + 4, top + 6, 20);
                // flagImage holds two frames side by side: frame 0 for completed quests and 1
                // otherwise.
                if (GameDataManager.quests[selectedQuestIndex].completed) {
                    DrawUtil.drawFrame(g, flagImage, flagImage.getWidth() / 2, flagImage.getHeight(), 0, x + width - 12, top + 9, 3, 0);
                } else {
                    DrawUtil.drawFrame(g, flagImage, flagImage.getWidth() / 2, flagImage.getHeight(), 1, x + width - 12, top + 9, 3, 0);
                }
                if (taskDialog != null) {
                    taskDialog.paint(g);
                }
            }
        } else {
            for (int i1 = 0; i1 < 2; i1++) {
                if (taskNameImage != null) {
                    if (taskTab == i1) {
                        // The tab cursor is drawn only while the tab row itself has focus
                        // (taskMode 0).
                        if (cursorImage != null && screenMode == 6 && taskMode == 0) {
                            g.drawRegion(cursorImage, 0, 0, 15, 15, 0, left + 10 + blinkOffset + layoutW / 2, top + 10, 3);
                        }
                        DrawUtil.drawFrame(g, taskNameImageAlt, taskNameImageAlt.getWidth(), taskNameImageAlt.getHeight() >> 1, i1,
                                left + layoutW / 4 + i1 * layoutW / 2, top + 10, 3, 0);
                    } else {
                        DrawUtil.drawFrame(g, taskNameImage, taskNameImage.getWidth(), taskNameImage.getHeight() >> 1, i1,
                                left + layoutW / 4 + i1 * layoutW / 2, top + 10, 3, 0);
                    }
                } else if (taskTab == i1) {
                    if (cursorImage != null && screenMode == 6 && taskMode == 0) {
                        g.drawRegion(cursorImage, 0, 0, 15, 15, 0, left + 10 + blinkOffset + i1 * layoutW / 2, top + 10, 3);
                    }
                    // (20 − fontHeight) >> 1, since − binds before >>, centres the text in the 20
                    // px band: 4 px with a 12 px font.
                    DrawUtil.drawOutlinedText(g, questTypeLabels[i1], left - 4 + layoutW / 4 + i1 * layoutW / 2,
                            top + (20 - DrawUtil.fontHeight >> 1), 15987164, 6036307, 17);
                } else {
                    DrawUtil.drawOutlinedText(g, questTypeLabels[i1], left - 4 + layoutW / 4 + i1 * layoutW / 2,
                            top + (20 - DrawUtil.fontHeight >> 1), 9306107, 2380419, 17);
                }
            }
            // Tab 0 paints taskSubList and tab 1 taskMainList. An empty or missing list gives a
            // centred notice.
            if (taskTab == 0) {
                if (taskSubList != null && taskSubList.size() > 0) {
                    taskSubList.paint(g);
                } else {
                    g.setColor(16777215);
                    g.drawString("\u4efb\u52a1\u5217\u8868\u4e3a\u7a7a", DeviceInfo.screenSize[0] >> 1, DeviceInfo.screenSize[1] >> 1, 17);
                }
            } else if (taskMainList != null && taskMainList.size() > 0) {
                taskMainList.paint(g);
            } else {
                g.setColor(16777215);
                g.drawString("\u4efb\u52a1\u5217\u8868\u4e3a\u7a7a", DeviceInfo.screenSize[0] >> 1, DeviceInfo.screenSize[1] >> 1, 17);
            }
            // The popup height is fixed at 44 px for its two options.
            if (taskMode == 4) {
                short boxWidth = (short) (10 + DrawUtil.font.stringWidth("\u4f73\u4f73"));
                short boxY = (short) ((screenHeight - 34) / 2 - 2 * DrawUtil.fontHeight);
                drawOptionList(g, new int[]{15, 16}, taskOptionSel, screenWidth / 2, boxY, boxWidth, 44);
                return;
            }
            if (taskMode == 5) {
                UiHelper.drawMessage(g, "\u786e\u5b9a\u5220\u9664\u5f53\u524d\u6240\u9009\u4efb\u52a1\uff1f", screenWidth, screenHeight);
            }
        }
    }

    // ============================================================
    // 包裹界面
    // ============================================================
    private void drawInventoryScreen(Graphics g) {
        // Bag page: three tab headers and the selected tab's grid of gridRows × gridColumns cells.
        // For itemMode 1 to 4 it adds a description of the entry at itemCursor plus that mode's
        // overlay.
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        int left = x;
        int top = y + 19;
        fillRectColor(g, x, top, layoutW, 20, 4748978);
        left += 15;
        int gridTop = top + 20;
        fillRectColor(g, x, gridTop, layoutW, 110, 2104371);
        fillRectColor(g, x, gridTop, layoutW, 1, 5129345);
        fillRectColor(g, x, gridTop + 110, layoutW, 33, 5129345);
        fillRectColor(g, x, gridTop + 110, layoutW, 1, 6452126);
        // 分类标签 (道具/素材/其他)
        for (int i1 = 0; i1 < 3; i1++) {
            // The goods images stack three tab frames, and the highlighted version marks
            // itemTabSel. Without those images the bagNames text is drawn.
            if (goodsHighlightImage != null) {
                if (i1 == itemTabSel) {
                    g.drawRegion(goodsHighlightImage, 0, goodsHighlightImage.getHeight() / 3 * i1, goodsHighlightImage.getWidth(),
                            goodsHighlightImage.getHeight() / 3, 0, left + goodsImage.getWidth() / 2 + layoutW / 3 * i1, top + 10, 3);
                    // The tab cursor is drawn only while the tab row has focus (itemMode 0).
                    if (cursorImage != null && screenMode == 5 && itemMode == 0) {
                        g.drawRegion(cursorImage, 0, 0, 15, 15, 0, left - 5 + blinkOffset + layoutW / 3 * i1, top + 10, 3);
                    }
                } else {
                    g.drawRegion(goodsImage, 0, goodsImage.getHeight() / 3 * i1, goodsImage.getWidth(), goodsImage.getHeight() / 3, 0,
                            left + goodsImage.getWidth() / 2 + layoutW / 3 * i1, top + 10, 3);
                }
            } else if (i1 == itemTabSel) {
                DrawUtil.drawOutlinedText(g, bagNames[i1], left + 12 + layoutW / 3 * i1, top + 10 - DrawUtil.fontHeight / 2, 15987164, 6036307, 17);
                if (cursorImage != null && screenMode == 5 && itemMode == 0) {
                    g.drawRegion(cursorImage, 0, 0, 15, 15, 0, left - 8 + blinkOffset + layoutW / 3 * i1, top + 10, 3);
                }
            } else {
                DrawUtil.drawOutlinedText(g, bagNames[i1], left + 12 + layoutW / 3 * i1, top + 10 - DrawUtil.fontHeight / 2, 9306107, 2380419, 17);
            }
        }
        // Cells are 27 px apart, so a 6 × 4 grid spans 162 × 108 px; descTop lies just below the
        // last row.
        int frameTop = gridTop + 3;
        int cellLeft = screenLayout[0] + 5;
        int cellTop = frameTop + 1;
        int descTop = cellTop + 27 * gridRows;
        for (int i2 = 0; i2 < gridRows; i2++) {
            for (int i1 = 0; i1 < gridColumns; i1++) {
                drawSlotFrame(g, cellLeft + i1 * 27, cellTop + i2 * 27, 15589356, 6963805);
            }
        }
        // The scroll bar counts rows of the whole bag, bagSize / gridColumns, with bagRowOffset as
        // the top row.
        UiHelper.drawScrollBar(g, null, null, cellLeft + 27 * gridColumns, cellTop, gridRows * 27 - 7, GameConfig.bagSize / gridColumns,
                gridRows, bagRowOffset);
        if (inventoryGrid != null && inventoryGrid[itemTabSel] != null) {
            for (int i2 = 0; i2 < gridRows; i2++) {
                for (int i1 = 0; i1 < gridColumns; i1++) {
                    // The flat index is bagRowOffset * gridColumns + column + row * gridColumns, so
                    // bagRowOffset counts scrolled rows. With 6 columns, bagRowOffset
                    // 2, row 1 and column 3 read entry 12 + 3 + 6 = 21 of the selected tab. Cells
                    // past the end of the tab stay empty.
                    if (bagRowOffset * gridColumns + i1 + i2 * gridColumns < inventoryGrid[itemTabSel].length) {
                        int item = GameDataManager.itemIndex(inventoryGrid[itemTabSel][bagRowOffset * gridColumns + i1 + i2 * gridColumns][0]);
                        if (GameDataManager.itemIcons[item] != null) {
                            g.drawImage(GameDataManager.itemIcons[item], cellLeft + 11 + i1 * 27, cellTop + 11 + i2 * 27, 3);
                        }
                        DrawUtil.drawNumber(g, inventoryGrid[itemTabSel][bagRowOffset * gridColumns + i1 + i2 * gridColumns][1],
                                cellLeft + 11 + i1 * 27, cellTop + 20 + i2 * 27, digitImage, 6, 7, 33);
                    }
                }
            }
        } else {
            // An empty or missing tab shows a notice where the description would go.
            DrawUtil.drawOutlinedText(g, "\u6ca1\u6709\u76f8\u5173\u7269\u54c1", DeviceInfo.screenSize[0] >> 1, descTop + 2, 13695223, 1196461, 17);
        }
        // Entered for itemMode 1, 2, 3 or 4.
        if (itemMode != 0 && (itemMode == 1 || itemMode == 2 || itemMode == 4 || itemMode == 3)) {
            // The description is drawn only when itemCursor points at a real entry of the tab.
            if (inventoryGrid != null && inventoryGrid[itemTabSel] != null && itemCursor < inventoryGrid[itemTabSel].length) {
                if (richPanel != null) {
                    richPanel.clear();
                } else {
                    richPanel = new RichTextPanel();
                }
                int item = GameDataManager.itemIndex(inventoryGrid[itemTabSel][itemCursor][0]);
                richPanel.addText(new StringBuffer().append(GameDataManager.itemNames[item]).append(":")
                        .append(GameDataManager.itemDescriptions[item]).toString(), screenLayout[2] - 14, null, 218103807);
                richPanel.setBounds(cellLeft, descTop + 5, screenLayout[2] - 14, 30, 30 / DrawUtil.fontHeight);
                richPanel.paint(g, richPanel, 1, true, false);
            }
            if (itemMode == 1) {
                // itemCursor is absolute, so the on-screen row is itemCursor / gridColumns -
                // bagRowOffset.
                short column = (short) (itemCursor % gridColumns);
                short row = (short) (itemCursor / gridColumns - bagRowOffset);
                if (cursorImage != null) {
                    g.drawRegion(cursorImage, 0, 0, 15, 15, 0, cellLeft + column * 27 + blinkOffset, cellTop + 11 + row * 27, 3);
                }
                return;
            }
            if (itemMode == 2) {
                short boxWidth = (short) (10 + DrawUtil.font.stringWidth("\u7530\u7530"));
                // Height is 16 px per option plus 4 px per label gap; 3 options and 3 labels give
                // 48 + 8 = 56.
                short boxHeight = (short) ((bagOptionIds.length << 4) + (bagOptionLabels.length - 1 << 2));
                short boxY = (short) ((screenHeight - boxHeight) / 2 - 2 * DrawUtil.fontHeight);
                drawOptionList(g, bagOptionIds, bagOptionSel, screenWidth / 2, boxY, boxWidth, boxHeight);
                return;
            }
            // Count box for itemMode 4, limited to the stack count and without a price.
            if (itemMode == 4) {
                drawCountBox(g, false, inventoryGrid[itemTabSel][itemCursor][1], 0, chosenCount);
                return;
            }
            // Count box for itemMode 3, limited to the stack count, with the unit price from
            // itemSellPrices.
            if (itemMode == 3) {
                drawCountBox(g, true, inventoryGrid[itemTabSel][itemCursor][1],
                        GameDataManager.itemSellPrices[GameDataManager.itemIndex(inventoryGrid[itemTabSel][itemCursor][0])], chosenCount);
            }
        }
    }

    /**
     * 按物品类别整理背包格子
     */
    public static void refreshInventory() {
        // Groups GameDataManager.inventory into three tabs by item category. Category 1 goes to
        // tab 0; 2, 5 and 6 to tab 1; 3 and 4 to tab 2. Other categories are left out. Each entry
        // is a new {id, count} pair, and inventory order is kept within a tab.
        short[][] itemGroup = null;
        short[][] materialGroup = null;
        short[][] otherGroup = null;
        if (GameDataManager.inventory != null) {
            for (int i1 = 0; i1 < GameDataManager.inventory.length; i1++) {
                int item = GameDataManager.itemIndex(GameDataManager.inventory[i1][0]);
                short[] entry = DrawUtil.appendShort(DrawUtil.appendShort(null, GameDataManager.inventory[i1][0]),
                        GameDataManager.inventory[i1][1]);
                if (GameDataManager.itemCategories[item] == 1) {
                    itemGroup = DrawUtil.appendRow(itemGroup, entry);
                } else if (GameDataManager.itemCategories[item] == 2) {
                    materialGroup = DrawUtil.appendRow(materialGroup, entry);
                } else if (GameDataManager.itemCategories[item] == 3) {
                    otherGroup = DrawUtil.appendRow(otherGroup, entry);
                } else if (GameDataManager.itemCategories[item] == 4) {
                    otherGroup = DrawUtil.appendRow(otherGroup, entry);
                } else if (GameDataManager.itemCategories[item] == 5) {
                    materialGroup = DrawUtil.appendRow(materialGroup, entry);
                } else if (GameDataManager.itemCategories[item] == 6) {
                    materialGroup = DrawUtil.appendRow(materialGroup, entry);
                }
            }
        }
        // The groups are passed in the same order itemTabSel 0, 1 and 2 reads them, into a new grid.
        inventoryGrid = UiHelper.appendGroup(UiHelper.appendGroup(UiHelper.appendGroup(null, itemGroup), materialGroup), otherGroup);
    }

    // 物品格边框 (颜色参数未使用)
    private static void drawSlotFrame(Graphics g, int x, int y, int lightColor, int darkColor) {
        // Draws a 21 px square outline (drawRect covers width + 1), an inner outline and a 17 px
        // fill. The grids place cells 26 or 27 px apart.
        g.setColor(6963805);
        g.drawRect(x, y, 20, 20);
        g.setColor(15589356);
        g.drawRect(x + 1, y + 1, 18, 18);
        g.setColor(2697251);
        g.fillRect(x + 2, y + 2, 17, 17);
    }

    // ============================================================
    // 装备界面 (装备栏/更换/镶嵌宝石)
    // ============================================================
    private void drawEquipScreen(Graphics g) {
        // Equipment page. equipMode 0 browses the six slots and describes the selected one. 1 and
        // 2 add equipSlot's candidate grid: 1 draws its cursor, 2 the option popup with projected
        // stats. 3 is the gem socketing page.
        if (richPanel != null) {
            richPanel.clear();
        } else {
            richPanel = new RichTextPanel();
        }
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        if (equipMode != 3) {
            int top = y + 19;
            fillRectColor(g, x, top, layoutW, 100, 4748978);
            fillRectColor(g, x, top + 100, layoutW, 1, 7902904);
            fillRectColor(g, x, top + 100 + 60, layoutW, 1, 7902904);
            fillRectColor(g, x, top + 100 + 60 + 1, layoutW, 5, 5195138);
            // The hero sprite is clipped to a 100 px square on the right half.
            g.setClip(x + layoutW / 2 - 10, top, 100, 100);
            UiHelper.drawSprite(g, previewSprite, x + layoutW - 35, top + 100, true, 0);
            g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
            for (int i1 = 0; i1 < 5; i1++) {
                fillRectColor(g, x + 5, top + 15 + i1 * 20, layoutW / 2 - 8, 2, barColors[3]);
            }
            // 属性值
            int statX = x + 20;
            // stats[10] to [14] in row order. They are hidden in mode 2, where projected values
            // take their place.
            int[] values = {hero.stats[10], hero.stats[11], hero.stats[12], hero.stats[13], hero.stats[14]};
            for (int i1 = 0; i1 < 5; i1++) {
                if (bulletImage != null) {
                    if (i1 < 2) {
                        DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, i1 + 1, statX,
                                top + i1 * 20 + 10, 3, 0);
                        if (equipMode != 2) {
                            DrawUtil.drawNumber(g, values[i1], statX + 5 + bulletImage.getWidth(), top + 10 + i1 * 20, digitImage, 6, 7, 3);
                        }
                    } else {
                        DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, i1 + 2, statX,
                                top + 10 + i1 * 20, 3, 0);
                        if (equipMode != 2) {
                            DrawUtil.drawNumber(g, values[i1], statX + 5 + bulletImage.getWidth(), top + 10 + i1 * 20, digitImage, 6, 7, 3);
                        }
                    }
                }
            }
            // 装备栏 (两列各三格)
            int slotX = x + layoutW / 2;
            int slotY = top + 10;
            // Slot index is row + column * 3, so slots 0 to 2 form the left column and 3 to 5 the
            // right. In the 176 px box the right column sits 93 - 29 = 64 px right of the left
            // one.
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 2; column++) {
                    // 93 px in the 176 px box.
                    int columnOffset = screenLayout[2] / 2 + 5;
                    if (column == 0) {
                        drawSlotFrame(g, slotX, slotY + row * 30, 15589356, 6963805);
                    } else {
                        drawSlotFrame(g, slotX + columnOffset - 29, slotY + row * 30, 15589356, 6963805);
                    }
                    // Slot index is row + column × 3.
                    if (hero.equipment[row + column * 3] != null) {
                        int equip = GameDataManager.equipIndex(hero.equipment[row + column * 3].id);
                        if (EquipItem.icons[equip] != null) {
                            if (column == 0) {
                                g.drawImage(EquipItem.icons[equip], slotX + 13 - 2, slotY + 12 + row * 30 - 2, 3);
                            } else {
                                g.drawImage(EquipItem.icons[equip], slotX + columnOffset - 18, slotY + 12 + row * 30 - 2, 3);
                            }
                        }
                    }
                }
            }
            if (equipMode != 0) {
                // The projected change is the candidate's bonus minus the equipped bonus, or the
                // candidate's own bonus on an empty slot; attack 12 over 8 gives +4. With no
                // candidate it is minus the equipped bonus. With neither, the previous values
                // stay.
                if (equipMode == 1 || equipMode == 2) {
                    // 计算更换后属性变化
                    if (GameDataManager.equipmentIds[equipSlot] != null && equipCursor < GameDataManager.equipmentIds[equipSlot].length) {
                        // The count checked here comes from equipmentIds, while equipment supplies
                        // the objects, so the two are used as parallel arrays per slot.
                        if (hero.equipment[equipSlot] != null) {
                            attackDelta = GameDataManager.equipment[equipSlot][equipCursor].attackBonus() - hero.equipment[equipSlot].attackBonus();
                            defenseDelta = GameDataManager.equipment[equipSlot][equipCursor].defenseBonus() - hero.equipment[equipSlot].defenseBonus();
                            speedDelta = GameDataManager.equipment[equipSlot][equipCursor].speedBonus() - hero.equipment[equipSlot].speedBonus();
                            maxHpDelta = GameDataManager.equipment[equipSlot][equipCursor].maxHpBonus() - hero.equipment[equipSlot].maxHpBonus();
                            maxMpDelta = GameDataManager.equipment[equipSlot][equipCursor].maxMpBonus() - hero.equipment[equipSlot].maxMpBonus();
                        } else {
                            attackDelta = GameDataManager.equipment[equipSlot][equipCursor].attackBonus();
                            defenseDelta = GameDataManager.equipment[equipSlot][equipCursor].defenseBonus();
                            speedDelta = GameDataManager.equipment[equipSlot][equipCursor].speedBonus();
                            maxHpDelta = GameDataManager.equipment[equipSlot][equipCursor].maxHpBonus();
                            maxMpDelta = GameDataManager.equipment[equipSlot][equipCursor].maxMpBonus();
                        }
                    } else if (hero.equipment[equipSlot] != null) {
                        attackDelta = -hero.equipment[equipSlot].attackBonus();
                        defenseDelta = -hero.equipment[equipSlot].defenseBonus();
                        speedDelta = -hero.equipment[equipSlot].speedBonus();
                        maxHpDelta = -hero.equipment[equipSlot].maxHpBonus();
                        maxMpDelta = -hero.equipment[equipSlot].maxMpBonus();
                    }
                    int gridTop = top + 100 + 3;
                    int gridLeft = screenLayout[0] + 10;
                    // The cell index is column + row × slotsPerRow + slotsPerRow × listOffset.
                    // With 6 per row and listOffset 1, row 0 column 2 shows entry 8.
                    for (int i2 = 0; i2 < slotsVisibleRows; i2++) {
                        for (int i1 = 0; i1 < slotsPerRow; i1++) {
                            drawSlotFrame(g, gridLeft + i1 * 26, gridTop + i2 * 26, 15589356, 6963805);
                            if (GameDataManager.equipmentIds[equipSlot] != null
                                    && i1 + i2 * slotsPerRow + slotsPerRow * listOffset < GameDataManager.equipmentIds[equipSlot].length) {
                                int equip = GameDataManager.equipIndex(GameDataManager.equipmentIds[equipSlot][i1 + i2 * slotsPerRow + slotsPerRow * listOffset]);
                                if (EquipItem.icons[equip] != null) {
                                    g.drawImage(EquipItem.icons[equip], gridLeft + 11 + i1 * 26, gridTop + 11 + i2 * 26, 3);
                                }
                            }
                        }
                    }
                    // Name of the candidate under the cursor, with its stats and description on
                    // one line to its right.
                    if (GameDataManager.equipment[equipSlot] != null && equipCursor < GameDataManager.equipment[equipSlot].length) {
                        int equip = GameDataManager.equipIndex(GameDataManager.equipment[equipSlot][equipCursor].id);
                        DrawUtil.drawOutlinedText(g, EquipItem.names[equip], screenLayout[0] + 5, gridTop - 5 + 26 * slotsVisibleRows,
                                13695224, 1130666, 20);
                        richPanel.addText(EquipItem.describe(GameDataManager.equipment[equipSlot][equipCursor]),
                                screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]), null, 16777215);
                        richPanel.addText(EquipItem.descriptions[equip], screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]),
                                null, 16777215);
                        richPanel.setBounds(screenLayout[0] + 5 + DrawUtil.font.stringWidth(EquipItem.names[equip]),
                                gridTop - 5 + 26 * slotsVisibleRows, screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]),
                                DrawUtil.fontHeight, 1);
                        richPanel.paint(g, richPanel, 1, true, false);
                    }
                    if (scrollImage != null) {
                        // On N7610 the first paint only cuts the two arrow images. From the next
                        // paint both arrows are drawn whatever listOffset is.
                        if (DeviceInfo.model.equals("N7610")) {
                            // 该机型预先切出上下箭头
                            if (leftHalfImage == null) {
                                leftHalfImage = Image.createImage(scrollImage, 0, 0, scrollImage.getWidth() >> 1, scrollImage.getHeight(), 7);
                            } else {
                                g.drawImage(leftHalfImage, screenLayout[0] + screenLayout[2] - 8, gridTop + 15 + blinkOffset, 17);
                            }
                            if (rightHalfImage == null) {
                                rightHalfImage = Image.createImage(scrollImage, scrollImage.getWidth() >> 1, 0, scrollImage.getWidth() >> 1,
                                        scrollImage.getHeight(), 7);
                            } else {
                                g.drawImage(rightHalfImage, screenLayout[0] + screenLayout[2] - 8, gridTop - blinkOffset, 17);
                            }
                        } else {
                            // The up arrow shows while rows are scrolled past. The down arrow
                            // shows while listOffset + visible rows < bagSize / slotsPerRow;
                            // bagSize 30 with 6 per row gives 5, so with 1 visible row it shows up
                            // to listOffset 3.
                            if (listOffset > 0) {
                                DrawUtil.drawFrame(g, scrollImage, scrollImage.getWidth() >> 1, scrollImage.getHeight(), 1,
                                        screenLayout[0] + screenLayout[2] - 8, gridTop - blinkOffset, 17, 7);
                            }
                            if (listOffset + slotsVisibleRows < GameConfig.bagSize / slotsPerRow) {
                                DrawUtil.drawFrame(g, scrollImage, scrollImage.getWidth() >> 1, scrollImage.getHeight(), 0,
                                        screenLayout[0] + screenLayout[2] - 8, gridTop + 15 + blinkOffset, 17, 7);
                            }
                        }
                    }
                    // The cursor cell comes from equipCursor: column equipCursor % slotsPerRow,
                    // row equipCursor / slotsPerRow − listOffset.
                    if (equipMode == 1) {
                        short column = (short) (equipCursor % slotsPerRow);
                        short row = (short) (equipCursor / slotsPerRow - listOffset);
                        if (cursorImage != null) {
                            g.drawRegion(cursorImage, 0, 0, 15, 15, 0, gridLeft + column * 26 + blinkOffset, gridTop + 11 + row * 26, 3);
                        }
                        return;
                    }
                    if (equipMode == 2) {
                        short boxWidth = (short) (10 + DrawUtil.font.stringWidth("\u4f73\u4f73"));
                        // Height is 18 px per option plus 2 px per label gap, and boxY is two font
                        // heights below centre.
                        short boxHeight = (short) (equipOptionIds.length * 18 + (equipOptionLabels.length - 1 << 1));
                        short boxY = (short) ((screenHeight - boxHeight) / 2 + 2 * DrawUtil.fontHeight);
                        drawOptionList(g, equipOptionIds, equipOptionSel, screenWidth / 2, boxY, boxWidth, boxHeight);
                        int valueX = screenLayout[0] + 20 + bulletImage.getWidth();
                        // 替换/穿上/卸下 时显示更换后的属性，增加用绿色，减少用红色
                        if (equipOptionLabels[equipOptionSel].equals("\u66ff\u6362") || equipOptionLabels[equipOptionSel].equals("\u7a7f\u4e0a")
                                || equipOptionLabels[equipOptionSel].equals("\u5378\u4e0b")) {
                            // Rows pair stats[10] with the max-HP change, [11] with max MP, [12]
                            // attack, [13] defense and [14] speed. Rising totals use numberImage4,
                            // falling ones numberImage5, and unchanged ones digitImage.
                            int[] deltas = {maxHpDelta, maxMpDelta, attackDelta, defenseDelta, speedDelta};
                            int[] totals = {maxHpDelta + hero.stats[10], maxMpDelta + hero.stats[11], attackDelta + hero.stats[12],
                                    defenseDelta + hero.stats[13], speedDelta + hero.stats[14]};
                            // The vertical start depends on bulletImage's width / 5, plus 25 below
                            // the box top.
                            int valueY = screenLayout[1] + bulletImage.getWidth() / 5 + 25;
                            for (int i2 = 0; i2 < deltas.length; i2++) {
                                if (deltas[i2] > 0) {
                                    DrawUtil.drawNumber(g, totals[i2], valueX + 7, valueY + i2 * 20, numberImage4, numberImage4.getWidth() / 11,
                                            numberImage4.getHeight(), 3);
                                } else if (deltas[i2] < 0) {
                                    DrawUtil.drawNumber(g, totals[i2], valueX + 7, valueY + i2 * 20, numberImage5, numberImage5.getWidth() / 11,
                                            numberImage5.getHeight(), 3);
                                } else {
                                    DrawUtil.drawNumber(g, totals[i2], valueX + 5, valueY + i2 * 20, digitImage, 6, 7, 3);
                                }
                            }
                            return;
                        }
                        // Other options show the unchanged stats at the same positions.
                        int valueY = screenLayout[1] + bulletImage.getWidth() / 5 + 25;
                        DrawUtil.drawNumber(g, hero.stats[10], valueX + 5, valueY, digitImage, 6, 7, 3);
                        DrawUtil.drawNumber(g, hero.stats[11], valueX + 5, valueY + 20, digitImage, 6, 7, 3);
                        DrawUtil.drawNumber(g, hero.stats[12], valueX + 5, valueY + 40, digitImage, 6, 7, 3);
                        DrawUtil.drawNumber(g, hero.stats[13], valueX + 5, valueY + 60, digitImage, 6, 7, 3);
                        DrawUtil.drawNumber(g, hero.stats[14], valueX + 5, valueY + 80, digitImage, 6, 7, 3);
                    }
                }
                return;
            }
            // In browse mode the deltas are set to the equipped item's bonuses; nothing in this
            // branch draws them.
            if (equipSlot < 6 && hero.equipment[equipSlot] != null) {
                attackDelta = hero.equipment[equipSlot].attackBonus();
                maxMpDelta = hero.equipment[equipSlot].maxMpBonus();
                defenseDelta = hero.equipment[equipSlot].defenseBonus();
                speedDelta = hero.equipment[equipSlot].speedBonus();
                maxHpDelta = hero.equipment[equipSlot].maxHpBonus();
            }
            // Slot cursor: slots 0–2 are in the left column 30 px apart, and 3–5 are shifted right
            // by half the width − 25 (63 px).
            int cursorX = x + layoutW / 2;
            int cursorY = top;
            int halfWidth = layoutW / 2;
            if (screenMode == 4) {
                if (equipSlot < 3) {
                    if (cursorImage != null) {
                        g.drawRegion(cursorImage, 0, 0, 15, 15, 0, cursorX + blinkOffset, cursorY + 3 + 15 + 30 * equipSlot, 3);
                    }
                } else if (equipSlot < 6 && cursorImage != null) {
                    g.drawRegion(cursorImage, 0, 0, 15, 15, 0, cursorX + blinkOffset + halfWidth - 25, cursorY + 3 + 15 + 30 * (equipSlot - 3), 3);
                }
            }
            if (equipSlot < 6) {
                if (hero.equipment[equipSlot] != null) {
                    int equip = GameDataManager.equipIndex(hero.equipment[equipSlot].id);
                    richPanel.addText(EquipItem.names[equip], screenLayout[2] - 10, null, 65280);
                    richPanel.addText(EquipItem.describe(hero.equipment[equipSlot]), screenLayout[2] - 10, null, 16777215);
                    richPanel.addText(EquipItem.descriptions[equip], screenLayout[2] - 10, null, 16777215);
                } else {
                    // For an empty slot, the part name comes from this six-entry table, indexed by
                    // equipSlot.
                    String[] partNames = {"\u6b66\u5668", "\u5e3d\u5b50", "\u8863\u670d", "\u978b\u5b50", "\u9879\u94fe", "\u6212\u6307"};
                    richPanel.addText(new StringBuffer().append(partNames[equipSlot]).append("\u90e8\u4f4d").toString(), screenLayout[2] - 10,
                            null, 16777215);
                }
            }
            // Description area below the upper band, 56 px tall.
            richPanel.setBounds(screenLayout[0] + 2, cursorY + 100, layoutW - 10, 56, 56 / DrawUtil.fontHeight);
            richPanel.paint(g, richPanel, 1, true, false);
        } else {
            // 镶嵌宝石
            int left = x;
            // Gem page: the top band shows the weapon (candidate equipCursor of equipSlot) and the
            // pending gem. Below come the gemStones list with counts and the help text.
            int top = y + 19;
            int width = layoutW;
            fillRectColor(g, x, top, layoutW, 50, 4748978);
            left += 15;
            int listTop = top + 50;
            fillRectColor(g, x, listTop, layoutW, 80, 2104371);
            fillRectColor(g, x, listTop, layoutW, 1, 5129345);
            fillRectColor(g, x, listTop + 80, layoutW, 33, 5129345);
            fillRectColor(g, x, listTop + 80, layoutW, 1, 6452126);
            int rowH = DrawUtil.fontHeight + 5;
            DrawUtil.drawOutlinedText(g, "\u6b66\u5668: ", left, top + 2, 9240572, 2315140, 20);
            DrawUtil.drawOutlinedText(g, "\u5b9d\u77f3\uff1a", left, top - 13 + 42, 16711585, 10570787, 20);
            int labelWidth = DrawUtil.font.stringWidth("\u7530\u7530:");
            drawSlotFrame(g, left + labelWidth, top + 2, 15589356, 6963805);
            drawSlotFrame(g, left + labelWidth, top - 13 + 40 + 2, 15589356, 6963805);
            // The weapon comes from equipmentIds[equipSlot][equipCursor], so equipCursor must be
            // in range.
            int equip = GameDataManager.equipIndex(GameDataManager.equipmentIds[equipSlot][equipCursor]);
            if (EquipItem.icons[equip] != null) {
                g.drawImage(EquipItem.icons[equip], left + labelWidth + 10, top + 2 + 10, 3);
                DrawUtil.drawOutlinedText(g, EquipItem.names[equip], left + layoutW - 55, top, 16311264, 5899082, 24);
            }
            if (pendingGemId > 0) {
                g.drawImage(GameDataManager.itemIcons[GameDataManager.itemIndex(pendingGemId)], left + labelWidth + 10, top - 13 + 42 + 10, 3);
                DrawUtil.drawOutlinedText(g, GameDataManager.itemNames[GameDataManager.itemIndex(pendingGemId)], left + layoutW - 55,
                        top - 13 + 42, 16311264, 5899082, 24);
            }
            // Shows visibleRowCount rows, or fewer when there are fewer gems.
            int rows = visibleRowCount;
            int rowTop;
            if (gemStones != null) {
                if (gemStones.length < visibleRowCount) {
                    rows = gemStones.length;
                }
                DrawUtil.drawOutlinedText(g, "\u5b9d\u77f3\u7d20\u6750", x + 4, listTop, 16640843, 8997145, 20);
                DrawUtil.drawOutlinedText(g, "\u6570\u91cf", x - 13 + width - 40, listTop, 16640843, 8997145, 20);
                rowTop = listTop + DrawUtil.fontHeight;
                for (int i1 = 0; i1 < rows; i1++) {
                    drawSlotFrame(g, x + 20, rowTop + rowH * i1, 15589356, 6963805);
                    // Rows start at gemScroll. The row equal to gemCursor gets the cursor, a
                    // highlighted name and its description.
                    if (i1 + gemScroll < gemStones.length) {
                        int gem = GameDataManager.itemIndex(gemStones[gemScroll + i1][0]);
                        g.drawImage(GameDataManager.itemIcons[gem], x + 30, rowTop + 10 + rowH * i1, 3);
                        if (i1 + gemScroll == gemCursor) {
                            if (cursorImage != null) {
                                g.drawRegion(cursorImage, 0, 0, 15, 15, 0, x + 10 + blinkOffset, rowTop + 10 + rowH * i1, 3);
                            }
                            DrawUtil.drawOutlinedText(g, GameDataManager.itemNames[gem], screenWidth >> 1, rowTop + rowH * i1, 16773120, 15867651, 17);
                            richPanel.addText(new StringBuffer().append(GameDataManager.itemNames[gem]).append(" ")
                                    .append(GameDataManager.itemDescriptions[gem]).toString(), screenLayout[2] - 8, null, 16777215);
                        } else {
                            DrawUtil.drawOutlinedText(g, GameDataManager.itemNames[gem], screenWidth >> 1, rowTop + rowH * i1, 16311264, 5899082, 17);
                        }
                        DrawUtil.drawNumber(g, gemStones[gemScroll + i1][1], x + width - 35, rowTop + 10 + rowH * i1, digitImage, 6, 7, 3);
                    }
                }
                // The scroll bar appears only when there are more gems than visible rows.
                if (gemStones.length > visibleRowCount) {
                    UiHelper.drawScrollBar(g, null, null, x + width - 20, rowTop - 10 + (rowH >> 1), visibleRowCount * DrawUtil.fontHeight,
                            gemStones.length, visibleRowCount, gemScroll);
                }
            } else {
                rowTop = listTop + DrawUtil.fontHeight;
                g.setColor(16777215);
                g.drawString("\u65e0\u53ef\u4f9b\u9009\u62e9\u5b9d\u77f3", DeviceInfo.screenSize[0] >> 1, rowTop + (rowH >> 1), 17);
            }
            richPanel.addText("\u4e2d\u952e\u9009\u4e2d\u7684\u5b9d\u77f3,\u4e0a\u4e0b\u952e\u79fb\u52a8\u9009\u62e9\u5b9d\u77f3,\u786e\u5b9a\u8fdb\u884c\u9576\u5d4c,\u8fd4\u56de\u53d6\u6d88",
                    screenLayout[2], null, 16777215);
            richPanel.setBounds(screenLayout[0] + 4, rowTop - DrawUtil.fontHeight + 80, screenLayout[2] - 8, 30, 1);
            richPanel.paint(g, richPanel, 1, true, false);
            // 镶嵌一秒后生效：扣除宝石并按宝石效果加成
            if (socketPending && resultState == 0 && System.currentTimeMillis() - socketStartTime >= 1000L) {
                // Applied once, since socketPending is cleared first. The gem is removed and its
                // effect text split as {type, amount}; "2,15" adds 15 to defense on the object in
                // the equipment array. Types 1 to 6 map to attack, defense, speed, max HP, max MP
                // and luck; any other type only raises socketCount.
                socketPending = false;
                GameDataManager.removeItem(pendingGemId, 1);
                EquipItem target = GameDataManager.equipment[equipSlot][equipCursor];
                String effectText = GameDataManager.itemEffects[GameDataManager.itemIndex(pendingGemId)];
                short[] effect = DrawUtil.splitShorts(effectText, ",");
                if (effect[0] == 1) {
                    target.attack += effect[1];
                } else if (effect[0] == 2) {
                    target.defense += effect[1];
                } else if (effect[0] == 3) {
                    target.speed += effect[1];
                } else if (effect[0] == 4) {
                    target.maxHp += effect[1];
                } else if (effect[0] == 5) {
                    target.maxMp += effect[1];
                } else if (effect[0] == 6) {
                    target.luck += effect[1];
                }
                // socketCount rises in every case, and pendingGemId 0 clears the gem slot on
                // screen.
                target.socketCount++;
                pendingGemId = 0;
                resultState = 1;
            }
            // The success box stays while resultState is 1.
            if (resultState == 1) {
                UiHelper.drawMessage(g, "\u606d\u559c\u60a8,\u88c5\u5907\u9576\u5d4c\u6210\u529f", screenWidth, screenHeight);
            }
        }
    }

    // 三条当前值/最大值进度条
    private void drawStatBars(Graphics g, int x, int y, int spacing, int[][] stats) {
        // Three bars, spacing px apart, each 80 px wide at full. Width is 80 × current / maximum,
        // so 45 of 60 gives 60 px; a zero maximum throws ArithmeticException. Above each bar the
        // current value, a separator and the maximum are drawn.
        for (int i = 0; i < 3; i++) {
            int rowY = y + spacing * i;
            g.setColor(barColors[i]);
            g.fillRect(x, rowY, 80 * stats[i][0] / stats[i][1], 3);
            g.setColor(0);
            g.drawRect(x - 1, rowY - 1, 81, 4);
            g.setColor(15988459);
            g.drawRoundRect(x - 2, rowY - 2, 83, 6, 4, 4);
            // The numbers centre 2.5 bullet-icon widths to the right, 12 px above the bar.
            int numberX = x - 3 + bulletImage.getWidth() * 5 / 2;
            int numberY = rowY - 12;
            g.drawRegion(digitImage, 60, 0, 6, 7, 0, numberX, numberY, 17);
            DrawUtil.drawNumber(g, stats[i][0], numberX - 3, numberY, digitImage, 6, 7, 24);
            DrawUtil.drawNumber(g, stats[i][1], numberX + 3, numberY, digitImage, 6, 7, 20);
            // Icon frames 1 to 3, one per bar.
            DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, i + 1, x, rowY - 16, 20, 0);
        }
    }

    // 三项带图标的数值
    private void drawIconValues(Graphics g, int x, int y, int spacing, int cellSize, int[] values) {
        // Three rows with bullet frames 4 to 6; each value starts half of cellSize to the right.
        for (int i = 0; i < 3; i++) {
            int rowY = y + i * spacing;
            DrawUtil.drawFrame(g, bulletImage, bulletImage.getWidth(), bulletImage.getHeight() / 7, i + 4, x, rowY - 8, 20, 0);
            DrawUtil.drawNumber(g, values[i], x + 5 + cellSize / 2, rowY - 4, digitImage, 6, 7, 20);
        }
    }

    // ============================================================
    // 强化界面
    // ============================================================
    private void drawEnhanceScreen(Graphics g) {
        // Enhance page, always working on equipment slot 0's candidates. Steps 0 to 3 share one
        // layout: a target slot at the top, a 2-row candidate grid and the highlighted item's name
        // and stats. Steps 2 and 3 add a dialog.
        if (richPanel != null) {
            richPanel.clear();
        } else {
            richPanel = new RichTextPanel();
        }
        int x = screenLayout[0];
        int y = screenLayout[1];
        int layoutW = screenLayout[2];
        if (enhanceStep == 0 || enhanceStep == 1 || enhanceStep == 2 || enhanceStep == 3) {
            int left = x;
            int top = y + 19;
            fillRectColor(g, x, top + 1, layoutW, 30, 4748978);
            left += 15;
            int gridTop = top + 30;
            fillRectColor(g, x, gridTop, layoutW, 80, 2104371);
            fillRectColor(g, x, gridTop, layoutW, 1, 5129345);
            fillRectColor(g, x, gridTop + 80, layoutW, 33, 5129345);
            fillRectColor(g, x, gridTop + 80, layoutW, 1, 6452126);
            DrawUtil.drawOutlinedText(g, "\u5f3a\u5316\u6b66\u5668: ", left, top, 9240572, 2315140, 20);
            int labelWidth = DrawUtil.font.stringWidth("\u7530\u7530\u7530\u7530:");
            drawSlotFrame(g, left + labelWidth + 15, top, 15589356, 6963805);
            int gridLeft = screenLayout[0] + 26 - 10;
            // The cursor cell comes from equipCursor, as on the equipment grid.
            short column = (short) (equipCursor % slotsPerRow);
            short row = (short) (equipCursor / slotsPerRow - listOffset);
            // slotsVisibleRows is static, so after this page the equipment grid also shows 2 rows.
            slotsVisibleRows = 2;
            int arrowTop = gridTop + 3;
            for (int i2 = 0; i2 < slotsVisibleRows; i2++) {
                for (int i1 = 0; i1 < slotsPerRow; i1++) {
                    // Frames sit 5 px below gridTop, and icons are centred 16 px down, 11 px into
                    // each frame.
                    drawSlotFrame(g, gridLeft + i1 * 26, gridTop + i2 * 26 + 5, 15589356, 6963805);
                    if (GameDataManager.equipmentIds[0] != null && i1 + i2 * slotsPerRow + slotsPerRow * listOffset < GameDataManager.equipmentIds[0].length) {
                        int equip = GameDataManager.equipIndex(GameDataManager.equipmentIds[0][i1 + i2 * slotsPerRow + slotsPerRow * listOffset]);
                        if (EquipItem.icons[equip] != null) {
                            g.drawImage(EquipItem.icons[equip], gridLeft + 11 + i1 * 26, gridTop + 16 + i2 * 26, 3);
                        }
                    }
                }
            }
            // From step 1 the chosen item's icon fills the target slot, and the cursor moves
            // there.
            if (enhanceStep != 0) {
                int equip = GameDataManager.equipIndex(GameDataManager.equipmentIds[0][equipCursor]);
                if (EquipItem.icons[equip] != null) {
                    g.drawImage(EquipItem.icons[equip], left + labelWidth + 17, top, 20);
                }
            }
            if (cursorImage != null) {
                if (enhanceStep == 0) {
                    g.drawRegion(cursorImage, 0, 0, 15, 15, 0, gridLeft + column * 26 + blinkOffset, gridTop + 16 + row * 26, 3);
                } else {
                    g.drawRegion(cursorImage, 0, 0, 15, 15, 0, left + labelWidth + 6 + blinkOffset, top, 20);
                }
            }
            if (GameDataManager.equipment[0] != null && equipCursor < GameDataManager.equipment[0].length) {
                int equip = GameDataManager.equipIndex(GameDataManager.equipment[0][equipCursor].id);
                // Step 0 also adds the description; later steps show only the stats line.
                if (enhanceStep == 0) {
                    if (richPanel != null) {
                        richPanel.clear();
                    } else {
                        richPanel = new RichTextPanel();
                    }
                    DrawUtil.drawOutlinedText(g, EquipItem.names[equip], screenLayout[0] + 5, gridTop + 26 * slotsVisibleRows, 13695224, 1130666, 20);
                    richPanel.addText(EquipItem.describe(GameDataManager.equipment[0][equipCursor]),
                            screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]), null, 16777215);
                    richPanel.addText(EquipItem.descriptions[equip], screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]),
                            null, 16777215);
                    richPanel.setBounds(screenLayout[0] + 5 + DrawUtil.font.stringWidth(EquipItem.names[equip]), gridTop - 5 + 26 * slotsVisibleRows,
                            screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]), DrawUtil.fontHeight, 1);
                } else {
                    if (richPanel != null) {
                        richPanel.clear();
                    } else {
                        richPanel = new RichTextPanel();
                    }
                    DrawUtil.drawOutlinedText(g, EquipItem.names[equip], screenLayout[0] + 5, gridTop + 26 * slotsVisibleRows, 13695224, 1130666, 20);
                    richPanel.addText(EquipItem.describe(GameDataManager.equipment[0][equipCursor]),
                            screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]), null, 16777215);
                    richPanel.setBounds(screenLayout[0] + 5 + DrawUtil.font.stringWidth(EquipItem.names[equip]), gridTop - 5 + 26 * slotsVisibleRows,
                            screenLayout[2] - 12 - DrawUtil.font.stringWidth(EquipItem.names[equip]), DrawUtil.fontHeight, 1);
                }
                richPanel.paint(g, richPanel, 1, true, false);
            }
            if (scrollImage != null) {
                if (listOffset > 0) {
                    DrawUtil.drawFrame(g, scrollImage, scrollImage.getWidth() >> 1, scrollImage.getHeight(), 1, screenLayout[0] + screenLayout[2] - 8,
                            arrowTop - blinkOffset, 17, 7);
                }
                // The down arrow is drawn 45 px below the up arrow.
                if (listOffset + slotsVisibleRows < GameConfig.bagSize / slotsPerRow) {
                    DrawUtil.drawFrame(g, scrollImage, scrollImage.getWidth() >> 1, scrollImage.getHeight(), 0, screenLayout[0] + screenLayout[2] - 8,
                            arrowTop + 45 + blinkOffset, 17, 7);
                }
            }
            // Confirm dialog with four centred lines: the rate, the cost, the confirmation naming
            // the item, and a fixed line.
            if (enhanceStep == 2) {
                int equip = GameDataManager.equipIndex(GameDataManager.equipment[0][equipCursor].id);
                String confirmLine = new StringBuffer().append("\u786e\u5b9a\u5f3a\u5316").append(EquipItem.names[equip]).append("\u5417?").toString();
                String costLine = new StringBuffer().append("\u5f3a\u5316\u8d39\u7528 ").append(enhanceCost).toString();
                String rateLine = new StringBuffer().append("\u6210\u529f\u7387 ").append(enhanceRate).append("%").toString();
                String failLine = "\u5931\u8d25\u653b\u51fb\u5c06\u53d8\u4e3a20";
                // The panel is 30 px narrower than the screen, centred on its middle, and 4 text
                // lines + 10 px tall.
                UiHelper.drawPanel(g, 15, DeviceInfo.screenSize[1] / 2 - 2 * DrawUtil.fontHeight - 5, DeviceInfo.screenSize[0] - 30,
                        4 * DrawUtil.fontHeight + 10);
                g.setColor(16777215);
                g.drawString(rateLine, DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 - 2 * DrawUtil.fontHeight, 17);
                g.drawString(costLine, DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 - DrawUtil.fontHeight, 17);
                g.drawString(confirmLine, DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 17);
                g.drawString(failLine, DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 + DrawUtil.fontHeight, 17);
            }
            if (enhanceStep == 3) {
                if (richPanel != null) {
                    richPanel.clear();
                } else {
                    richPanel = new RichTextPanel();
                }
                UiHelper.drawPanel(g, 15, DeviceInfo.screenSize[1] / 2 - 2 * DrawUtil.fontHeight - 5, DeviceInfo.screenSize[0] - 30,
                        4 * DrawUtil.fontHeight + 10);
                // The result text is wrapped into the same panel, up to 4 lines.
                richPanel.addText(enhanceResultText, DeviceInfo.screenSize[0] - 30 - 10, null, 16777215);
                richPanel.setBounds(20, DeviceInfo.screenSize[1] / 2 - 2 * DrawUtil.fontHeight, DeviceInfo.screenSize[0] - 30 - 10,
                        4 * DrawUtil.fontHeight, 4);
                richPanel.paint(g, richPanel, 0, true, false);
            }
        }
    }

    // ============================================================
    // 幻兽寄存界面
    // ============================================================
    private void drawStorageScreen(Graphics g) {
        // Titles and count text are placed against a 240×320 reference rather than screenLayout.
        // On 240×320, baseX is 0 and they centre at x 115; on a 176×208 screen, baseX is −32 and
        // they centre at 83.
        int baseX = (DeviceInfo.screenSize[0] - 240) / 2;
        int baseY = (DeviceInfo.screenSize[1] - 320) / 2;
        int titleX = baseX + 45;
        int titleY = baseY + 20;
        // The same background and 124 px list area as the bag list.
        fillRectColor(g, screenLayout[0], screenLayout[1] + 19, screenLayout[2], screenLayout[3] - 45, 4748978);
        fillRectColor(g, screenLayout[0], screenLayout[1] + 34, screenLayout[2], 124, 1912647);
        fillRectColor(g, screenLayout[0], screenLayout[1] + 34, screenLayout[2], 1, 7580107);
        fillRectColor(g, screenLayout[0], screenLayout[1] + 34 + 124, screenLayout[2], 1, 7580107);
        // storageState 0 shows the list and 1 adds a dialog. storageTab 0 lists the bag for
        // depositing and shows the storage count against storageCapacity. Tab 1 lists storage for
        // withdrawing and shows the bag count against bagCapacity.
        if (storageState == 0 || storageState == 1) {
            if (storageTab == 0) {
                DrawUtil.drawOutlinedText(g, "\u5bc4\u5b58\u5e7b\u517d", titleX + 10 + 60, titleY + (124 - DrawUtil.fontHeight >> 1), 15987164, 6036307, 17);
                if (bagPanel != null) {
                    if (bagPanel.size() > 0) {
                        bagPanel.paint(g);
                    } else {
                        g.setColor(16777215);
                        g.drawString("\u6ca1\u6709\u5e7b\u517d", screenWidth / 2, screenHeight / 2, 17);
                    }
                } else {
                    g.setColor(16777215);
                    g.drawString("\u5217\u8868\u4e3a\u7a7a", screenWidth / 2, screenHeight / 2, 17);
                }
                // The deposit tab shows the storage count over storageCapacity, so storagePanel
                // must exist on this tab too.
                DrawUtil.drawOutlinedText(g, new StringBuffer().append("\u5bc4\u5b58\u7a7a\u95f4").append(storagePanel.size()).append("/")
                        .append(storageCapacity).toString(), titleX + 10 + 60, screenLayout[1] + 34 + 124, 15987164, 6036307, 17);
            } else if (storageTab == 1) {
                DrawUtil.drawOutlinedText(g, "\u53d6\u51fa\u5e7b\u517d", titleX + 10 + 60, titleY + (124 - DrawUtil.fontHeight >> 1), 15987164, 6036307, 17);
                if (storagePanel != null) {
                    if (storagePanel.size() > 0) {
                        storagePanel.paint(g);
                    } else {
                        g.setColor(16777215);
                        g.drawString("\u6ca1\u6709\u5e7b\u517d", screenWidth / 2, screenHeight / 2, 17);
                    }
                } else {
                    g.setColor(16777215);
                    g.drawString("\u5217\u8868\u4e3a\u7a7a", screenWidth / 2, screenHeight / 2, 17);
                }
                // The withdraw tab shows the bag count over bagCapacity.
                DrawUtil.drawOutlinedText(g, new StringBuffer().append("\u80cc\u5305\u7a7a\u95f4").append(bagPanel.size()).append("/")
                        .append(bagCapacity).toString(), titleX + 10 + 60, screenLayout[1] + 34 + 124, 15987164, 6036307, 17);
            }
            if (storageState == 1) {
                if (storageTab == 0) {
                    if (bagPanel.size() > 0) {
                        // The deposit prompt is sized to its first line, which names the selected
                        // bag pet; the second line sits one font height lower.
                        short boxWidth = (short) (10 + DrawUtil.font.stringWidth(new StringBuffer()
                                .append("\u662f\u5426\u5bc4\u5b58\u5e7b\u517d ").append(pets[bagPanel.selectedIndex()].name).toString()));
                        // Height is 124 + font height − 95, which is 29 px plus one line.
                        UiHelper.drawPanel(g, screenWidth / 2 - boxWidth / 2, screenHeight / 2, boxWidth, 124 + DrawUtil.fontHeight - 95);
                        g.setColor(16777215);
                        g.drawString(new StringBuffer().append("\u662f\u5426\u5bc4\u5b58\u5e7b\u517d ").append(pets[bagPanel.selectedIndex()].name)
                                .toString(), screenWidth / 2, screenHeight / 2, 17);
                        g.drawString("\u5e76\u652f\u4ed8300\u5143", screenWidth / 2, screenHeight / 2 + DrawUtil.fontHeight, 17);
                    }
                } else if (storageTab == 1 && storagePanel.size() > 0) {
                    // The withdraw dialog lists storageOptions; the row at confirmOption is
                    // redrawn highlighted with the cursor beside it.
                    short boxWidth = (short) (10 + DrawUtil.font.stringWidth(new StringBuffer()
                            .append("\u662f\u5426\u53d6\u51fa\u5e7b\u517d").append(pets[storagePanel.selectedIndex()].name).toString()));
                    // The panel is 248 px tall, starting at the screen's middle.
                    UiHelper.drawPanel(g, screenWidth / 2 - boxWidth / 2, screenHeight / 2, boxWidth, 248);
                    g.setColor(16777215);
                    for (int i = 0; i < storageOptions.length; i++) {
                        g.drawString(storageOptions[i], screenWidth / 2, 5 + screenHeight / 2 + DrawUtil.fontHeight * i, 17);
                    }
                    DrawUtil.drawOutlinedText(g, storageOptions[confirmOption], screenWidth / 2, 5 + screenHeight / 2 + DrawUtil.fontHeight * confirmOption,
                            9502459, 540331, 17);
                    if (cursorImage != null) {
                        g.drawRegion(cursorImage, 0, 0, 15, 15, 0, screenWidth / 2 + blinkOffset - 25,
                                15 + screenHeight / 2 + DrawUtil.fontHeight * confirmOption, 3);
                    }
                }
            }
        }
    }

    // ============================================================
    // 幻兽详情
    // ============================================================
    private void drawPetDetail(Graphics g, PetInstance pet) {
        // Detail of one pet. Bars pair stats[1]/[2], [4]/[5] and [13]/[14]; stats[7], [9] and [11]
        // are listed with icons. elements feed the attribute block, and the first gene item from
        // column 18 is described at the lower left.
        int x = screenLayout[0];
        int y = screenLayout[1];
        int width = screenLayout[2];
        int height = screenLayout[3];
        int[][] stats = new int[3][2];
        stats[0][0] = pet.stats[1];
        stats[0][1] = pet.stats[2];
        stats[1][0] = pet.stats[4];
        stats[1][1] = pet.stats[5];
        stats[2][0] = pet.stats[13];
        stats[2][1] = pet.stats[14];
        int[] values = new int[3];
        values[0] = pet.stats[7];
        values[1] = pet.stats[9];
        values[2] = pet.stats[11];
        if (GameDataManager.itemNames == null) {
            GameDataManager.loadItemNames();
        }
        if (richPanel != null) {
            richPanel.clear();
        } else {
            richPanel = new RichTextPanel();
        }
        // geneIds is read from the pet table once and kept on the pet.
        if (pet.geneIds == null) {
            if (petDataTable == null) {
                String petFile = DrawUtil.readText("/bin/petdata.bin");
                petDataTable = DrawUtil.parseTable(petFile, "petdata", "end", null, "\t");
            }
            pet.geneIds = DrawUtil.splitBytes(petDataTable[pet.typeId - 1][18], ",");
        }
        int base = y + 19;
        fillRectColor(g, x, base, width, 100, 4748978);
        fillRectColor(g, x, base + 100, width, 1, 7902904);
        fillRectColor(g, x, base + 100 + 60, width, 1, 7902904);
        fillRectColor(g, x, base + 100 + 60 + 1, width, 5, 5195138);
        // Three divider lines under the icon values, 16 px apart.
        for (int i = 0; i < 3; i++) {
            fillRectColor(g, x + 5 + width / 2, base + 64 + i * 16, 80, 2, barColors[3]);
        }
        drawStatBars(g, x - 5 + width / 2, base + 4, 21, stats);
        drawIconValues(g, x - 5 + width / 2, base + 60, 16, width / 2, values);
        drawPetAttributes(g, x + width * 3 / 4, base + 100 + 16, 48, pet.elements);
        if (traitImage != null) {
            g.drawImage(traitImage, x + 2, base + 100, 20);
        } else {
            DrawUtil.drawShadowText(g, "\u7279\u5f81\u57fa\u56e0", x + 2, base + 100, 16706636, 9128217, 20);
        }
        int gene = GameDataManager.itemIndex(pet.geneIds[0]);
        int labelWidth = DrawUtil.font.stringWidth("\u7279\u5f81\u57fa\u56e0  ");
        g.drawImage(GameDataManager.itemIcons[gene], x + 2 + labelWidth, base + 100 + 2, 20);
        richPanel.addText(new StringBuffer().append(GameDataManager.itemNames[gene]).append(GameDataManager.itemDescriptions[gene]).toString(),
                90, null, 9502459);
        richPanel.setBounds(screenLayout[0] + 4, base + 100 - 3 + DrawUtil.fontHeight, 90, 48 - DrawUtil.fontHeight,
                (48 - DrawUtil.fontHeight) / DrawUtil.fontHeight);
        int layoutW = screenLayout[2];
        if (petSprite != null) {
            g.setClip(x, y, screenLayout[2] / 2, height / 2);
            UiHelper.drawSprite(g, petSprite, x + (layoutW >> 2), y + height / 2, true, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        fillRectColor(g, x + 4, base + 100 - DrawUtil.fontHeight, layoutW / 2 - 10, DrawUtil.fontHeight, 5195138);
        DrawUtil.drawShadowText(g, pet.name, x + layoutW / 4, y + height / 2, 9502459, 540331, 33);
        DrawUtil.drawShadowText(g, new StringBuffer().append(pet.stats[0]).append("  \u7ea7").toString(), x + layoutW / 4, base + 100,
                16646122, 6102605, 33);
        richPanel.paint(g, richPanel, 1, true, false);
    }

    // 四种元素属性等级
    private void drawPetAttributes(Graphics g, int x, int y, int spacing, byte[] levels) {
        // Draws up to four attribute levels, each with a quarter of valueBarImage: level 0 the
        // lower right, 1 the upper right, 2 the upper left, 3 the lower left. Zero levels are
        // skipped and later rows move up, so {0, 3, 0, 5} with spacing 60 gives rows at y and y +
        // 30. levels needs four entries.
        if (levels[0] > 0) {
            g.drawRegion(valueBarImage, valueBarImage.getWidth() / 2, valueBarImage.getHeight() / 2, valueBarImage.getWidth() / 2,
                    valueBarImage.getHeight() / 2, 0, x, y, 3);
            DrawUtil.drawNumber(g, levels[0], x + 30, y, digitImage, 6, 7, 3);
            y += spacing / 2;
        }
        if (levels[1] > 0) {
            g.drawRegion(valueBarImage, valueBarImage.getWidth() / 2, 0, valueBarImage.getWidth() / 2, valueBarImage.getHeight() / 2, 0, x, y, 3);
            DrawUtil.drawNumber(g, levels[1], x + 30, y, digitImage, 6, 7, 3);
            y += spacing / 2;
        }
        // Levels 2 and 3 use numberImage3 digits, while levels 0 and 1 use digitImage.
        if (levels[2] > 0) {
            g.drawRegion(valueBarImage, 0, 0, valueBarImage.getWidth() / 2, valueBarImage.getHeight() / 2, 0, x, y, 3);
            DrawUtil.drawNumber(g, levels[2], x + 30, y, numberImage3, 6, 7, 3);
            y += spacing / 2;
        }
        if (levels[3] > 0) {
            g.drawRegion(valueBarImage, 0, valueBarImage.getHeight() / 2, valueBarImage.getWidth() / 2, valueBarImage.getHeight() / 2, 0, x, y, 3);
            DrawUtil.drawNumber(g, levels[3], x + 30, y, numberImage3, 6, 7, 3);
        }
    }

    /**
     * 设置软键图标帧
     */
    public final void setTabFrame(int frame) {
        // Picks the frame (sliderImage holds three stacked frames) for the soft key that shows
        // tabFrame.
        tabFrame = frame;
    }

    private static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        // Leaves the colour set on g for later drawing.
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // 数量选择框，showTotal 为 true 时显示总价
    private void drawCountBox(Graphics g, boolean showTotal, int maxCount, int unitPrice, int count) {
        // A 140×56 box a third of the way down, centred: on a 240 px screen the text starts at 50
        // and the panel at 45. The first row holds the left arrow, count, separator, maximum and
        // right arrow. With showTotal a second row shows unitPrice × count, so 3 at 120 shows 360.
        int boxY = screenHeight / 3;
        int boxX = (screenWidth - 140) / 2;
        UiHelper.drawPanel(g, boxX - 5, boxY, 140, 56);
        DrawUtil.drawOutlinedText(g, "\u6570\u76ee:", boxX + 10, boxY + 8, 2547412, 411780, 20);
        if (scrollImage == null) {
            scrollImage = ImageLoader.load("/pic/D11.gf");
        }
        if (scrollImage != null) {
            g.drawRegion(scrollImage, 0, 0, scrollImage.getWidth() / 2, scrollImage.getHeight(), 0,
                    boxX + DrawUtil.font.stringWidth("\u6570\u76ee:") + 20 - blinkOffset, boxY + 8 + DrawUtil.fontHeight / 2, 3);
            // The separator is 25 px right of the left arrow, the count 12 px, and the maximum 37
            // px. The arrows move apart by blinkOffset.
            g.drawRegion(digitImage, 60, 0, 6, 7, 0, boxX + DrawUtil.font.stringWidth("\u6570\u76ee:") + 20 + 25,
                    boxY + 8 + DrawUtil.fontHeight / 2, 3);
            DrawUtil.drawNumber(g, count, boxX + DrawUtil.font.stringWidth("\u6570\u76ee:") + 20 + 12, boxY + 8 + DrawUtil.fontHeight / 2,
                    digitImage, 6, 7, 3);
            DrawUtil.drawNumber(g, maxCount, boxX + DrawUtil.font.stringWidth("\u6570\u76ee:") + 20 + 25 + 12, boxY + 8 + DrawUtil.fontHeight / 2,
                    digitImage, 6, 7, 3);
            g.drawRegion(scrollImage, scrollImage.getWidth() / 2, 0, scrollImage.getWidth() / 2, scrollImage.getHeight(), 0,
                    boxX + DrawUtil.font.stringWidth("\u6570\u76ee:") + 70 + blinkOffset, boxY + 8 + DrawUtil.fontHeight / 2, 3);
        }
        if (showTotal) {
            if (gaugeImage != null) {
                g.drawImage(gaugeImage, boxX + 16, boxY + 8 + DrawUtil.fontHeight + 6, 20);
            }
            DrawUtil.drawNumber(g, unitPrice * count, screenWidth / 2, boxY + 8 + DrawUtil.fontHeight + 6 + gaugeImage.getHeight() / 2,
                    digitImage, 6, 7, 3);
        }
    }

    // 弹出选项列表
    private void drawOptionList(Graphics g, int[] optionIds, int selectedOption, int centerX, int topY, int maxWidth, int totalHeight) {
        // Frame images hold 17 frames stacked and are picked by option id. While they are null,
        // the text optionLabels[id] is drawn instead. Rows are 17 px apart and the selected row gets the
        // cursor.
        UiHelper.drawPanel(g, (screenWidth - maxWidth) / 2, topY + 1, maxWidth, totalHeight);
        // selectedOption is a row index into optionIds, not an option id.
        for (int i = 0; i < optionIds.length; i++) {
            if (i == selectedOption) {
                if (tabImages[1] != null) {
                    DrawUtil.drawFrame(g, tabImages[1], tabImages[1].getWidth(), tabImages[1].getHeight() / 17, optionIds[i], centerX,
                            topY + 5 + i * 17, 17, 0);
                } else {
                    // Text rows start 5 px higher than image rows.
                    DrawUtil.drawOutlinedText(g, optionLabels[optionIds[i]], centerX + 3, topY + i * 17, 16711573, 11469828, 17);
                }
                if (cursorImage != null) {
                    // The cursor sits at the box's left edge, 11 px into the row.
                    g.drawRegion(cursorImage, 0, 0, 15, 15, 0, (screenWidth - maxWidth) / 2 + blinkOffset, topY + 5 + 6 + i * 17, 3);
                }
            } else if (tabImages[0] != null) {
                DrawUtil.drawFrame(g, tabImages[0], tabImages[0].getWidth(), tabImages[0].getHeight() / 17, optionIds[i], centerX,
                        topY + 5 + i * 17, 17, 0);
            } else {
                DrawUtil.drawOutlinedText(g, optionLabels[optionIds[i]], centerX + 3, topY + i * 17, 9306107, 2380419, 17);
            }
        }
    }

    /**
     * 幻兽改名
     */
    public final void renamePet(int idx, String newName) {
        // Only idx 0 applies the new name; any other idx changes nothing. The bag list is rebuilt
        // so it shows the new name, and the page returns to the list.
        if (idx == 0) {
            pets[bagPanel.selectedIndex()].name = newName;
            refreshPanels();
            subMode = 0;
        }
    }

    /**
     * 显示提示条
     */
    public final void showToast(String msg, int duration) {
        // duration counts paint calls: the toast shows for that many paints and is cleared on the
        // next one. A new call replaces any toast still showing.
        this.toastText = msg;
        toastTicks = duration;
        toastVisible = true;
    }

    private void drawToast(Graphics g) {
        // While ticks remain, the text is wrapped to screen width − 32 and drawn on a centred
        // panel, one line per font height.
        if (toastVisible) {
            if (toastTicks > 0) {
                // Ticks still drop when the text is null or empty, so the flag clears on schedule.
                if (toastText != null && !toastText.equals("")) {
                    String[] lines = DrawUtil.wrapText(toastText, screenWidth - 32);
                    UiHelper.drawPanel(g, 12, screenHeight / 2 - lines.length * DrawUtil.fontHeight / 2 - 5, screenWidth - 24,
                            lines.length * DrawUtil.fontHeight + 10);
                    for (int i = 0; i < lines.length; i++) {
                        g.setColor(16777215);
                        g.drawString(lines[i], screenWidth / 2, screenHeight / 2 - lines.length * DrawUtil.fontHeight / 2 + i * DrawUtil.fontHeight, 17);
                    }
                }
                toastTicks--;
                return;
            }
            // At zero ticks the text and the flag are cleared on this paint, and nothing is drawn.
            toastText = null;
            toastVisible = false;
        }
    }
}
