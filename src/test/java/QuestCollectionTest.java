/*
 * Checks the quest screen, the appearance list and the party list through key presses. On the
 * quest screen, taskMode 0 is tab choice and 1 is inside a list. FIRE on a list row opens a popup
 * whose first option views the quest (taskMode 3) and whose second drops it after a confirmation
 * (taskMode 5). Drops are checked both in the quest data and in the rebuilt lists. The appearance
 * test changes the hero's sprite file and checks that the status preview follows it, and the party
 * list test checks cursor clamping and one-row scrolling.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Issue 6: quests (menu row 5), appearance (digit 1), party list (digit 2).
public class QuestCollectionTest extends GameTestBase {
    // side list (tab 0) of the new game: quest 3, quest 4, completed quest 5; main list (tab 1): quests 1, 2
    static int[] questIds() {
        // Collects the ids in data order, so a removal shows as a gap in the array.
        int[] ids = new int[GameDataManager.quests.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = GameDataManager.quests[i].id;
        }
        return ids;
    }

    @Test
    public void viewOpensDetailOfChosenQuest() {
        openMenu(5);
        press(FIRE, DOWN, FIRE); // side list, row 1 (quest 4), popup
        paint();
        press(FIRE); // 查看
        paint();
        assertEquals(3, PetManagerScreen.taskMode);
        // selectedQuestIndex indexes the data array, not the list: side row 1 maps to quest 4.
        assertEquals(4, GameDataManager.quests[screen().selectedQuestIndex].id);
    }

    @Test
    public void dropRemovesQuestFromDataAndLists() {
        openMenu(5);
        press(FIRE, FIRE, DOWN, FIRE); // side row 0 (quest 3), 放弃
        paint();
        assertEquals(5, PetManagerScreen.taskMode);
        press(FIRE);
        paint();
        // Confirming returns to taskMode 0; quest 3 is gone from the data, and the side list now
        // starts with quest 4.
        assertEquals(0, PetManagerScreen.taskMode);
        assertArrayEquals(new int[]{1, 2, 4}, questIds());
        assertEquals(2, screen().taskSubList.size());
        assertEquals(4, screen().taskSubList.idAt(0));
        press(RIGHT, FIRE, DOWN, FIRE, DOWN, FIRE, FIRE); // main list row 1 (quest 2), 放弃, confirm
        paint();
        assertArrayEquals(new int[]{1, 4}, questIds());
        assertEquals(1, screen().taskMainList.size());
    }

    @Test
    public void completedQuestGetsNoPopupAndCancelledDropKeepsQuest() {
        openMenu(5);
        press(FIRE, DOWN, DOWN, FIRE); // completed quest 5
        paint();
        // A completed quest opens no popup, so taskMode stays 1.
        assertEquals(1, PetManagerScreen.taskMode);
        press(UP, FIRE, DOWN, FIRE, SOFT_RIGHT); // quest 4, 放弃, back
        paint();
        // Backing out of the confirmation returns to the list with all 4 quests kept.
        assertEquals(1, PetManagerScreen.taskMode);
        assertEquals(4, GameDataManager.quests.length);
    }

    @Test
    public void appearanceGivesHeroPetLookAndRebuiltStatusPreviewUsesIt() {
        digit(1);
        paint();
        for (int i = 0; i < 6; i++) {
            press(DOWN); // discovered 1,2,3,4,5,7,12 -> pet 12
        }
        press(FIRE);
        paint();
        // Choosing a pet sets the hero's sprite file to that pet's .gf path.
        assertEquals("/pet/p12.gf", GameDataManager.party[0].spriteFile);
        AvatarSprite listPreview = PetManagerScreen.previewSprite;
        press(SOFT_RIGHT);
        openMenu(0);
        assertSame(GameDataManager.party[0], PetManagerScreen.hero);
        AvatarSprite preview = PetManagerScreen.previewSprite;
        assertNotNull(preview);
        // The status screen builds a new preview instead of reusing the list's.
        assertNotSame(listPreview, preview);
        // only a sprite read from /pet/p12.av (test fixture, 30 frames) moves when painted
        assertTrue(preview.currentFrame() > 0);
    }

    @Test
    public void partyListScrollsWhenCursorPassesThePage() {
        // A page is the number of rows that fit in 140 pixels at three font lines per row; with a
        // 16-pixel font, 140 / 48 gives 2 rows.
        int page = 140 / (DrawUtil.fontHeight * 3);
        PetInstance[] extra = new PetInstance[page];
        for (int i = 0; i < page; i++) {
            // Copies of a stored pet add one page of rows, so the list is longer than the screen.
            extra[i] = GameDataManager.copyPet(GameDataManager.pets[3]); // stored
        }
        GameDataManager.addPets(extra);
        digit(2);
        paint();
        // Cursor rows run from 0 to storedPets.length, so the last row's index equals the length.
        int last = PetManagerScreen.storedPets.length; // row 0 is the hero
        pressTimes(DOWN, page - 1);
        // After page - 1 DOWN presses the cursor is on the last visible row, and nothing has
        // scrolled.
        assertEquals(0, PetManagerScreen.firstListRow);
        press(DOWN);
        paint();
        assertEquals(page, PetManagerScreen.cursorRow);
        // One more DOWN scrolls by a single row.
        assertEquals(1, PetManagerScreen.firstListRow);
        pressTimes(DOWN, last + 2);
        // Extra presses stop at the last row, and the window then ends there, starting at last -
        // page + 1.
        assertEquals(last, PetManagerScreen.cursorRow);
        assertEquals(last - page + 1, PetManagerScreen.firstListRow);
        pressTimes(UP, last + 2);
        paint();
        // Going up past row 0 clamps the cursor and scrolls back to the top.
        assertEquals(0, PetManagerScreen.cursorRow);
        assertEquals(0, PetManagerScreen.firstListRow);
    }
}
