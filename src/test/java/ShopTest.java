/*
 * Exercises the four shops opened by digits 3 to 6 and checks gold, learners' skill arrays, item
 * counts and owned equipment. learn moves the shop's cursor to a row, picks the skill, moves to a
 * learner and fires through the remaining steps, then backs out to the list. Refused purchases
 * must leave gold and data unchanged and return the shop to its list stage. The last test checks
 * that each shop fills shopItemIds with its own ids.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Issue 7: hero skill shop (digit 3), pet skill shop (digit 4), item shop (digit 5), equipment shop (digit 6).
public class ShopTest extends GameTestBase {
    /**
     * Keeps the order of the array, so a learned skill shows where it was added.
     */
    static int[] skillIds(Skill[] skills) {
        int[] ids = new int[skills.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = skills[i].id;
        }
        return ids;
    }

    /**
     * Returns null when the learner lacks the skill.
     */
    static Skill skill(Skill[] skills, int id) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].id == id) {
                return skills[i];
            }
        }
        return null;
    }

    // skill shop: list row, learner (hero, or the stored pet at learnerRow), confirm, back to the list
    static void learn(int row, int learnerRow) {
        // Steps the cursor one row per press toward the target row.
        while (PetManagerScreen.learnPanel.selectedIndex() != row) {
            press(PetManagerScreen.learnPanel.selectedIndex() < row ? DOWN : UP);
        }
        press(FIRE);
        paint();
        pressTimes(DOWN, learnerRow);
        press(FIRE);
        paint();
        press(FIRE);
        paint();
        press(SOFT_RIGHT);
    }

    @Test
    public void heroLearnsSkillAtLevelOneAndPaysItsPrice() {
        digit(3); // skillShop1: 1, 2, 4, 8
        paint();
        learn(1, 0); // 冰箭 (id 2), 300, needs level 5
        // The price of 300 is taken: 5000 becomes 4700.
        assertEquals(4700, GameDataManager.gold);
        // The new skill is appended after the known skills 1 and 3.
        assertArrayEquals(new int[]{1, 3, 2}, skillIds(GameDataManager.party[0].skills));
        assertEquals(1, skill(GameDataManager.party[0].skills, 2).level);
    }

    @Test
    public void learningIsRefusedForLowLevelKnownSkillAndShortGold() {
        digit(3);
        paint();
        learn(2, 0); // 雷击 (id 4) needs level 20, hero is 15
        learn(0, 0); // 火球术 (id 1) already known
        // Both refusals leave gold untouched.
        assertEquals(5000, GameDataManager.gold);
        GameDataManager.gold = 0;
        // The hero meets the level rule here, but 0 gold is short of the 300 price.
        learn(1, 0);
        assertEquals(0, GameDataManager.gold);
        assertArrayEquals(new int[]{1, 3}, skillIds(GameDataManager.party[0].skills));
        // After each refusal skillStage is back at 0, and the hero's skills are unchanged.
        assertEquals(0, PetManagerScreen.skillStage);
    }

    @Test
    public void petSkillShopTeachesTheChosenStoredPet() {
        digit(4); // skillShop2: 5, 6, 7, 8; stored pets: 火虎 (level 12), 火鹰 (level 15)
        paint();
        learn(2, 1); // 隐身 (id 7), 600, needs pet level 12
        PetInstance hawk = GameDataManager.pets[4];
        assertEquals("火鹰", hawk.name);
        // The price of 600 is taken: 5000 becomes 4400.
        assertEquals(4400, GameDataManager.gold);
        assertArrayEquals(new int[]{5, 7}, skillIds(hawk.skills));
        assertEquals(1, skill(hawk.skills, 7).level);
        // The other stored pet and the hero are unchanged.
        assertArrayEquals(new int[]{6}, skillIds(GameDataManager.pets[3].skills));
        assertArrayEquals(new int[]{1, 3}, skillIds(GameDataManager.party[0].skills));
    }

    @Test
    public void itemShopBuysChosenCount() {
        digit(5); // itemShop1: 回复药 (id 1, 50) first
        paint();
        press(FIRE, RIGHT);
        paint();
        // One RIGHT press leaves the count at 2.
        assertEquals(2, PetManagerScreen.buyCount);
        press(FIRE);
        paint();
        // Two at 50 cost 100, and the count of item 1 rises from the new game's 5 to 7.
        assertEquals(4900, GameDataManager.gold);
        assertEquals(7, GameDataManager.itemCount(1));
    }

    @Test
    public void boughtEquipmentJoinsOwnedListOfItsSlotUnlessGoldIsShort() {
        digit(6); // equipShop1: 2, 3, 5, 7, 9, 10, 11
        paint();
        for (int i = 0; i < 5; i++) {
            press(DOWN); // 玉坠 (id 10), slot 4, 800
        }
        press(FIRE, FIRE);
        paint();
        // 800 is taken, leaving 4200; slot 4 already owned one id 10, so it now lists two, and
        // equipment[4] grows to match.
        assertEquals(4200, GameDataManager.gold);
        assertArrayEquals(new short[]{10, 10}, GameDataManager.equipmentIds[4]);
        assertEquals(2, GameDataManager.equipment[4].length);
        // The purchase leaves the other slots alone.
        assertArrayEquals(new short[]{2, 3}, GameDataManager.equipmentIds[0]);
        GameDataManager.gold = 0;
        press(FIRE, FIRE);
        paint();
        assertEquals(0, GameDataManager.gold);
        assertArrayEquals(new short[]{10, 10}, GameDataManager.equipmentIds[4]);
        // The refused purchase keeps the shop at stage 1 and adds nothing.
        assertEquals(1, PetManagerScreen.learnStage);
    }

    @Test
    public void secondShopListsOnlyItsOwnIds() {
        digit(5);
        paint();
        // The item shop lists its own ids.
        assertArrayEquals(new short[]{1, 2, 3, 10, 20, 21, 25}, PetManagerScreen.shopItemIds);
        press(SOFT_RIGHT);
        paint();
        digit(6);
        paint();
        // Opening the equipment shop replaces the ids, and the panel's int ids match them.
        assertArrayEquals(new short[]{2, 3, 5, 7, 9, 10, 11}, PetManagerScreen.shopItemIds);
        assertArrayEquals(new int[]{2, 3, 5, 7, 9, 10, 11}, PetManagerScreen.itemShopPanel.itemIds);
    }
}
