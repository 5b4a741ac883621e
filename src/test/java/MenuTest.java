/*
 * Drives the pet manager's main menu through the key presses and painting of GameTestBase and
 * checks the results against the new-game data. Each of the eight menu rows opens screen mode row
 * + 1, and the right soft key returns to mode 0. The tests also check three things: the
 * tab-separated table parser, the id-to-row lookups of the item, equipment and skill tables, and
 * the collection detail, which decodes a pet's levels and clears that pet's new flag. Screen state
 * is read from static fields, and private list fields are read by reflection, so the tests depend
 * on those field names.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MenuTest extends GameTestBase {
    /**
     * Takes column 0 of each row of one inventory tab; column 1 holds the count, as the check on
     * inventoryGrid[0][0][1] shows.
     */
    static short[] ids(short[][] tab) {
        short[] ids = new short[tab.length];
        for (int i = 0; i < tab.length; i++) {
            ids[i] = tab[i][0];
        }
        return ids;
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndBackReturns() {
        // All eight rows run in one test, so each back press must restore mode 0 before the next
        // openMenu, or the next row would start from the wrong screen.
        for (int row = 0; row < 8; row++) {
            openMenu(row);
            // The mode is the row plus one: row 0 opens mode 1 and row 7 opens mode 8.
            assertEquals(row + 1, PetManagerScreen.screenMode);
            PetManagerScreen s = screen();
            switch (row) {
                case 0:
                    // The status screen holds the party's first member itself, not a copy, hence
                    // assertSame.
                    assertSame(GameDataManager.party[0], PetManagerScreen.hero);
                    break;
                case 1:
                    // new game: 3 carried pets, 2 stored
                    assertEquals(3, s.bagPanel.size());
                    assertEquals(2, s.storagePanel.size());
                    break;
                case 2:
                    assertEquals(GameDataManager.party[0].skills.length, s.heroSkillPanel.size());
                    break;
                case 3:
                    // worn 木剑; owned weapons 铁剑, 钢刀
                    assertEquals("\u6728\u5251", EquipItem.names[GameDataManager.equipIndex(GameDataManager.party[0].equipment[0].id)]);
                    assertArrayEquals(new short[]{2, 3}, GameDataManager.equipmentIds[0]);
                    break;
                case 4:
                    // tabs by category: 1 | 2, 5, 6 | 3, 4
                    assertEquals(3, PetManagerScreen.inventoryGrid.length);
                    // The grid holds one array per category tab, and ids are ascending within each
                    // tab.
                    assertArrayEquals(new short[]{1, 2, 3}, ids(PetManagerScreen.inventoryGrid[0]));
                    assertArrayEquals(new short[]{10, 11, 20, 21, 30}, ids(PetManagerScreen.inventoryGrid[1]));
                    assertArrayEquals(new short[]{25, 26}, ids(PetManagerScreen.inventoryGrid[2]));
                    // Item 1, the first entry of tab 0, is held 5 times.
                    assertEquals(5, PetManagerScreen.inventoryGrid[0][0][1]);
                    break;
                case 5:
                    // side: open 3, 4 and completed 5; main: 1, 2
                    assertEquals(3, s.taskSubList.size());
                    assertEquals(2, s.taskMainList.size());
                    break;
                case 6:
                    // The unlocked list has one row per discovered pet, while the all list always
                    // has 140 rows, discovered or not.
                    assertEquals(GameDataManager.discoveredPets.length, s.petListUnlocked.size());
                    assertEquals(140, s.petListAll.size());
                    break;
                case 7:
                    // The system menu drops one entry when the device reports no sound support.
                    assertEquals(DeviceInfo.soundSupported ? 5 : 4, PetManagerScreen.menuItems.length);
                    break;
            }
            // The mode is checked after a paint, so the switch back to 0 is seen once a frame has
            // been drawn.
            press(SOFT_RIGHT);
            paint();
            assertEquals(0, PetManagerScreen.screenMode);
        }
    }

    @Test
    public void parseTableKeepsEmptyColumnsAndSkipsPrefixedLines() {
        // The text holds a row before "start" and a row after "end" that must be ignored, a '#'
        // line, a blank line, and two tabs in a row.
        String text = "x\ta\nstart\n#comment\na\t\tb\n\nc\td\nend\ny\tz\n";
        String[][] rows = DrawUtil.parseTable(text, "start", "end", "#", "\t");
        // Only the two data rows between the markers survive; the comment line and the blank line
        // yield no row.
        assertEquals(2, rows.length);
        // Consecutive tabs keep an empty column instead of merging, so this row has three columns.
        assertArrayEquals(new String[]{"a", "", "b"}, rows[0]);
        assertArrayEquals(new String[]{"c", "d"}, rows[1]);
        // Without the start marker nothing is read, and the result is an empty array, not null.
        assertEquals(0, DrawUtil.parseTable(text, "none", "end", "#", "\t").length);
    }

    @Test
    public void tableIndexesMapIdsToRows() {
        // Lookups return a table row, not an id, and -1 for an id the table lacks: item 20 sits at
        // row 5, while skill 9 is missing although skill 8 sits at row 7.
        assertEquals(5, GameDataManager.itemIndex(20));
        assertEquals(-1, GameDataManager.itemIndex(999));
        assertEquals(2, GameDataManager.equipIndex(3));
        assertEquals(-1, GameDataManager.equipIndex(0));
        assertEquals(7, GameDataManager.skillIndex(8));
        assertEquals(-1, GameDataManager.skillIndex(9));
    }

    @Test
    public void collectionDetailDecodesLevelsAndStars() throws Exception {
        openMenu(6);
        // 火狐 (id 1): column 2 "6a34", star columns 2|0 3|1 4|2 5|3 6|4
        assertEquals(1, screen().petListUnlocked.selectedId());
        assertEquals(true, GameDataManager.newPetFlags[0]);
        press(FIRE);
        paint();
        assertEquals(1, PetManagerScreen.petTab);
        assertEquals(0, PetManagerScreen.selectedPetIndex);
        // Each character of "6a34" becomes one level, so 'a' is read as 10.
        assertArrayEquals(new byte[]{6, 10, 3, 4}, PetManagerScreen.petAttributeLevels);
        assertArrayEquals(new byte[]{2, 3, 4, 5, 6}, PetManagerScreen.petSkillLevels);
        // Opening the detail clears only the viewed pet's new flag; the next pet's flag stays set.
        assertFalse(GameDataManager.newPetFlags[0]);
        assertTrue(GameDataManager.newPetFlags[1]);

        // the all list names undiscovered pets ？？？ (id 6 is undiscovered)
        press(FIRE, RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN);
        ScrollList all = screen().petListAll;
        assertEquals(6, all.selectedId());
        // The list keeps its row names in a private field, so it is read by reflection.
        Field names = ScrollList.class.getDeclaredField("names");
        names.setAccessible(true);
        String[] listed = (String[]) names.get(all);
        assertEquals("\uff1f\uff1f\uff1f", listed[5]);
        assertEquals("\u706b\u72d0", listed[0]);
        press(FIRE);
        // The detail index follows the list row, not the id: row 5 holds id 6.
        assertEquals(5, PetManagerScreen.selectedPetIndex);

        // the detail shows the pet in the portrait (only /pet/p12.av, a test fixture, moves when
        // painted); back on the menu, status shows the hero's (empty) sprite again
        press(FIRE);
        pressTimes(DOWN, 6);
        press(FIRE);
        paint();
        // A frame past 0 shows that the preview was rebuilt from the chosen pet's sprite.
        assertTrue(PetManagerScreen.previewSprite.currentFrame() > 0);
        press(FIRE, SOFT_RIGHT);
        openMenu(0);
        // Reopening the status screen rebuilds the preview from the hero, so the frame is back at
        // 0.
        assertEquals(0, PetManagerScreen.previewSprite.currentFrame());
    }
}
