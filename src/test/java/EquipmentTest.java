/*
 * Drives the equipment and forging screens through key presses on a fresh game. It checks the
 * hero's stats, the owned equipment lists, gold, bag counts and screen state. Equipment tests go
 * through weaponOption, which opens menu row 3, steps to an owned weapon and picks a popup option:
 * 0 replaces, 1 unequips, 2 drops and 3 opens socketing. forge opens forging with digit 8 and
 * overrides enhanceRate before confirming, so the outcome is fixed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Equipment (mode 4) and forging (digit 8, mode 16). New game: the hero wears 木剑 (id 1, attack 5)
// and owns weapons 铁剑 (2, attack 12) and 钢刀 (3, attack 20, speed 2); the bag has gems 20 x2, 21 x1.
public class EquipmentTest extends GameTestBase {
    static int[] heroStats() {
        int[] s = GameDataManager.party[0].stats;
        // Takes stats 10 to 14, so before[2] is attack and before[4] is speed.
        return new int[]{s[10], s[11], s[12], s[13], s[14]};
    }

    // weapon slot, owned item at cursor, popup option
    static void weaponOption(int cursor, int option) {
        openMenu(3);
        press(FIRE);
        pressTimes(RIGHT, cursor);
        press(FIRE);
        paint();
        pressTimes(DOWN, option);
        press(FIRE);
        paint();
    }

    @Test
    public void replaceSwapsTheItemsAndTheStats() {
        int[] before = heroStats();
        weaponOption(1, 0);
        EquipItem worn = GameDataManager.party[0].equipment[0];
        assertEquals(3, worn.id);
        // 钢刀 +20 attack +2 speed replaces 木剑 +5 attack
        assertArrayEquals(new int[]{before[0], before[1], before[2] + 15, before[3], before[4] + 2}, heroStats());
        // The removed sword goes back into the owned list in place of the one put on, so {2, 3}
        // becomes {2, 1}.
        assertArrayEquals(new short[]{2, 1}, GameDataManager.equipmentIds[0]);
        assertEquals(0, PetManagerScreen.equipMode);
    }

    @Test
    public void unequipReturnsTheItemAndEmptySlotIsRefused() {
        int[] before = heroStats();
        weaponOption(0, 1);
        assertNull(GameDataManager.party[0].equipment[0]);
        assertEquals(before[2] - 5, heroStats()[2]);
        // Unequipping appends the removed item to the end of the owned list.
        assertArrayEquals(new short[]{2, 3, 1}, GameDataManager.equipmentIds[0]);
        // slot 4 (necklace) is empty
        press(RIGHT, DOWN, FIRE, FIRE, DOWN, FIRE);
        assertEquals(2, PetManagerScreen.equipMode);
        // Unequipping an empty slot changes neither the owned list nor attack, and leaves mode 2.
        assertArrayEquals(new short[]{10}, GameDataManager.equipmentIds[4]);
        assertEquals(before[2] - 5, heroStats()[2]);
    }

    @Test
    public void dropRemovesTheOwnedItem() {
        int[] before = heroStats();
        weaponOption(0, 2);
        // Dropping owned item 0 removes 铁剑, while the worn 木剑 stays.
        assertArrayEquals(new short[]{3}, GameDataManager.equipmentIds[0]);
        assertEquals(1, GameDataManager.party[0].equipment[0].id);
        assertArrayEquals(before, heroStats());
        assertEquals(1, PetManagerScreen.equipMode);
        assertEquals(0, PetManagerScreen.equipCursor);
    }

    @Test
    public void socketingAGemRaisesTheStatAndUsesTheGem() throws Exception {
        weaponOption(0, 3);
        assertEquals(3, PetManagerScreen.equipMode);
        assertEquals(2, PetManagerScreen.gemStones.length);
        press(FIRE);
        paint();
        assertEquals(20, PetManagerScreen.pendingGemId);
        press(FIRE);
        // Waits over a second before painting; the checks below expect the gem to be applied by
        // then.
        Thread.sleep(1100);
        paint();
        EquipItem sword = GameDataManager.equipment[0][0];
        // Gem 20 adds 5 to the 12 attack of the first owned weapon and uses one of the two gems.
        assertEquals(17, sword.attack);
        assertEquals(1, sword.socketCount);
        assertEquals(1, GameDataManager.itemCount(20));
        assertEquals(1, PetManagerScreen.resultState);
        press(LEFT);
        assertEquals(0, PetManagerScreen.resultState);
        assertEquals(1, PetManagerScreen.gemStones[0][1]);
        paint();
        // A second paint must not apply the gem again.
        assertEquals(17, sword.attack);
    }

    @Test
    public void socketPageWithoutGems() {
        GameDataManager.removeItem(20, 2);
        GameDataManager.removeItem(21, 1);
        weaponOption(0, 3);
        assertNull(PetManagerScreen.gemStones);
        press(FIRE);
        paint();
        assertEquals(0, PetManagerScreen.pendingGemId);
        press(SOFT_RIGHT);
        assertEquals(1, PetManagerScreen.equipMode);
    }

    // forging the first owned weapon (铁剑, attack 12) at the given rate
    static EquipItem forge(int rate) {
        digit(8);
        paint();
        assertEquals(16, PetManagerScreen.screenMode);
        press(FIRE, FIRE);
        assertEquals(2, screen().enhanceStep);
        // The rate is set directly so the tests can force success with 100 and failure with 0.
        screen().enhanceRate = (short) rate;
        press(FIRE);
        paint();
        return GameDataManager.equipment[0][0];
    }

    @Test
    public void forgeSucceedsOrFailsByTheRate() {
        assertEquals(17, forge(100).attack);
        // Each forge costs 100 gold, charged on success and on failure alike: 5000, then 4900,
        // then 4800.
        assertEquals(4900, GameDataManager.gold);
        assertEquals(3, screen().enhanceStep);
        assertTrue(PetManagerScreen.enhanceResultText.indexOf("\u6210\u529f") >= 0);
        press(FIRE);
        assertEquals(0, screen().enhanceStep);

        press(FIRE, FIRE);
        screen().enhanceRate = 0;
        press(FIRE);
        paint();
        assertEquals(20, GameDataManager.equipment[0][0].attack);
        assertEquals(4800, GameDataManager.gold);
        assertTrue(PetManagerScreen.enhanceResultText.indexOf("\u5931\u8d25") >= 0);
    }

    @Test
    public void forgeRefusedWithoutGold() {
        GameDataManager.gold = PetManagerScreen.enhanceCost - 1;
        assertEquals(12, forge(100).attack);
        assertEquals(PetManagerScreen.enhanceCost - 1, GameDataManager.gold);
        // Without enough gold the attempt is refused back at step 1, with attack and gold
        // unchanged.
        assertEquals(1, screen().enhanceStep);
    }
}
