/*
 * Covers the system menu: saving to slot 0, loading it, loading the empty slot 1, volume,
 * returning to the title, and uploading the score. The @Before opens mode 8 for each test, and
 * choose moves menuCursor down to a row and fires it. Load tests change the data after saving and
 * check that loading restores gold, pets, the screen's pet array, the hero reference and the
 * hero's sprite file. Upload ranks come from RankingService, which keeps every score sent during
 * the run, so they depend on the scores uploaded before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

// Issue 8: the system menu (menu row 7, mode 8). Only slot 0 is ever saved here; slot 1 stays empty.
public class SystemMenuTest extends GameTestBase {
    @Before
    public void openSystem() {
        openMenu(7);
        assertEquals(8, PetManagerScreen.screenMode);
    }

    // rows: 0 超值服务, 1 储存进度, 2 读取进度, 3 音乐, 4 返回标题
    static void choose(int row) {
        // Only DOWN is pressed, so the cursor must reach the row by moving down.
        while (screen().menuCursor != row) {
            press(DOWN);
        }
        press(FIRE);
        paint();
    }

    @Test
    public void loadRestoresStateSavedInSlot() {
        // A look differing from the one the portrait was built from lets the later load be told
        // apart.
        GameDataManager.party[0].spriteFile = "/pet/p12.gf"; // saved look, not the one the portrait was built from
        choose(1);
        press(FIRE); // slot 0
        paint();
        assertEquals(5, PetManagerScreen.subScreen);
        // Saving marks slot 0 as used with 1, and subScreen 5 shows the result message.
        assertEquals(1, GameDataManager.saveSlotUsed[0]);
        press(FIRE);
        // The sprite, gold and first pet are changed after the save, and the load must undo every
        // change.
        GameDataManager.party[0].spriteFile = "/pic/D01.gf";
        GameDataManager.gold = 1;
        GameDataManager.removePet(GameDataManager.pets[0]);
        choose(2);
        press(FIRE);
        paint();
        assertEquals(5, PetManagerScreen.subScreen);
        assertTrue(GameDataManager.saveDataLoaded);
        assertEquals(5000, GameDataManager.gold);
        assertEquals(5, GameDataManager.pets.length);
        assertEquals("火狐", GameDataManager.pets[0].name);
        // The screen's own pet array is refreshed too, and the hero is bound to the loaded party
        // member.
        assertEquals(5, PetManagerScreen.pets.length);
        assertSame(GameDataManager.party[0], PetManagerScreen.hero);
        // the portrait follows the loaded look: only /pet/p12.av (test fixture) moves when painted
        press(FIRE, SOFT_RIGHT);
        openMenu(0);
        // The portrait is rebuilt from the loaded sprite file.
        assertTrue(PetManagerScreen.previewSprite.currentFrame() > 0);
    }

    @Test
    public void loadingEmptySlotChangesNothing() {
        // The array reference is kept to prove that loading an empty slot leaves it in place.
        PetInstance[] pets = GameDataManager.pets;
        GameDataManager.gold = 1234;
        choose(2);
        press(DOWN, FIRE); // slot 1
        paint();
        assertEquals(5, PetManagerScreen.subScreen);
        assertEquals(0, GameDataManager.saveSlotUsed[1]);
        assertEquals(1234, GameDataManager.gold);
        assertSame(pets, GameDataManager.pets);
        assertEquals("\u8be5\u8bb0\u5f55\u4e3a\u7a7a", PetManagerScreen.messageText);
    }

    @Test
    public void volumeMovesByTenWithinBoundsAndZeroTurnsMusicOff() {
        choose(3);
        assertEquals(3, PetManagerScreen.subScreen);
        pressTimes(RIGHT, 12);
        // Volume moves in steps of 10 and stops at 100: from 50, twelve presses stop there.
        assertEquals(100, GameDataManager.volume);
        assertEquals(0, GameDataManager.musicIndex);
        pressTimes(LEFT, 12);
        assertEquals(0, GameDataManager.volume);
        // Music index 1 at volume 0, and 0 for any volume above it.
        assertEquals(1, GameDataManager.musicIndex);
        press(RIGHT);
        paint();
        // One step up from 0 gives 10 and turns the music back on.
        assertEquals(10, GameDataManager.volume);
        assertEquals(0, GameDataManager.musicIndex);
        press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE); // back to 50
        paint();
        assertEquals(0, PetManagerScreen.subScreen);
    }

    @Test
    public void returnToTitleConfirmGoesToMainMenu() {
        choose(4);
        press(SOFT_RIGHT);
        // Backing out of the confirmation returns to subScreen 0.
        assertEquals(0, PetManagerScreen.subScreen);
        choose(4);
        press(FIRE);
        paint();
        // Confirming leaves the pet manager at mode 0.
        assertEquals(0, PetManagerScreen.screenMode);
    }

    @Test
    public void scoreUploadTellsTheScoresRank() throws Exception {
        // The toast text is private, so it is read by reflection.
        Field toast = PetManagerScreen.class.getDeclaredField("toastText");
        toast.setAccessible(true);
        // RankingService ranks a score at one plus the number of stored scores strictly above it,
        // so 2000000000 ranks 1 when nothing higher was sent in this run.
        GameDataManager.score = 2000000000;
        choose(0);
        assertEquals(6, PetManagerScreen.subScreen);
        press(FIRE);
        // Confirming the upload returns to subScreen 0 without a paint.
        assertEquals(0, PetManagerScreen.subScreen);
        assertEquals("\u4e0a\u4f20\u6210\u529f\uff0c\u5f53\u524d\u6392\u540d\u7b2c1\u540d", toast.get(screen()));
        // This score is one below the previous upload, so it ranks 2.
        GameDataManager.score = 1999999999;
        choose(0);
        press(FIRE);
        assertEquals("\u4e0a\u4f20\u6210\u529f\uff0c\u5f53\u524d\u6392\u540d\u7b2c2\u540d", toast.get(screen()));
    }
}
