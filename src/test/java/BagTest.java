import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

// Issue 5: the bag (menu row 4, mode 5): use, sell, drop, and the regrouping after a change.
public class BagTest extends GameTestBase {
    int[] hero;

    @Before
    public void openBag() {
        hero = GameDataManager.party[0].stats;
        openMenu(4);
        assertEquals(5, PetManagerScreen.screenMode);
    }

    // from the grid (or the tab row): popup, pick option (0 use, 1 sell, 2 drop), count, confirm
    static void act(int option, int count) {
        press(FIRE);
        paint();
        pressTimes(DOWN, option);
        press(FIRE);
        paint();
        pressTimes(RIGHT, count - 1);
        paint();
        press(FIRE);
        paint();
    }

    static short[] entry(int tab, int i) {
        return PetManagerScreen.inventoryGrid[tab][i];
    }

    @Test
    public void useHealsHeroUpToMaxHpAndCountFalls() {
        press(FIRE); // into the grid, 回复药 (id 1, "4,50") x5
        act(0, 1);
        assertEquals(230, hero[3]);
        assertEquals(4, GameDataManager.itemCount(1));
        act(0, 2); // 180 + 150 would pass max hp 300
        assertEquals(300, hero[3]);
        assertEquals(2, GameDataManager.itemCount(1));
    }

    @Test
    public void sellAddsSellPriceTimesCountAndDropOnlyRemoves() {
        int price = GameDataManager.itemSellPrices[GameDataManager.itemIndex(1)];
        press(FIRE);
        act(1, 2);
        assertEquals(5000 + price * 2, GameDataManager.gold);
        assertEquals(3, GameDataManager.itemCount(1));
        act(2, 1);
        assertEquals(5000 + price * 2, GameDataManager.gold);
        assertEquals(2, GameDataManager.itemCount(1));
        assertEquals(180, hero[3]);
    }

    @Test
    public void regroupingShowsNewCountsInThreeTabsAndDropsUsedUpItem() {
        press(FIRE);
        act(0, 1);
        assertEquals(3, PetManagerScreen.inventoryGrid.length);
        assertArrayEquals(new short[]{1, 4}, entry(0, 0));
        press(RIGHT, RIGHT); // 力量果 (id 3) x1, "1,2"
        act(0, 1);
        assertEquals(47, hero[12]);
        assertEquals(0, GameDataManager.itemCount(3));
        assertEquals(3, PetManagerScreen.inventoryGrid.length);
        assertEquals(2, PetManagerScreen.inventoryGrid[0].length);
        assertArrayEquals(new short[]{1, 4}, entry(0, 0));
        assertArrayEquals(new short[]{2, 3}, entry(0, 1));
        assertEquals(5, PetManagerScreen.inventoryGrid[1].length);
        assertEquals(2, PetManagerScreen.inventoryGrid[2].length);
        assertEquals(1, PetManagerScreen.itemCursor);
        // dropping all of a tab leaves it null and returns to the tab row
        press(LEFT);
        act(2, 4);
        act(2, 3);
        assertNull(PetManagerScreen.inventoryGrid[0]);
        assertEquals(0, PetManagerScreen.itemMode);
    }

    @Test
    public void itemWithoutEffectOrGemIsRefusedOnUseAndStays() {
        int[] before = (int[]) hero.clone();
        press(RIGHT); // tab 1: 铁矿石 (id 10) x8 first
        paint();
        press(FIRE);
        act(0, 1);
        assertEquals(8, GameDataManager.itemCount(10));
        assertArrayEquals(new short[]{10, 8}, entry(1, 0));
        assertArrayEquals(before, hero);
        assertEquals(1, PetManagerScreen.itemMode);
        press(RIGHT, RIGHT); // 攻击宝石 (id 20, "1,5"): its bonus comes from socketing
        act(0, 1);
        assertEquals(2, GameDataManager.itemCount(20));
        assertArrayEquals(before, hero);
    }
}
