/*
 * Drives the pet screen's option popup and the storage screen, and checks each action's effect on
 * GameDataManager. petOption opens the pets menu, moves to a bag row and picks a popup option;
 * subMode then names the open dialog (3 abandon confirm, 4 message, 7 rebirth, 8 refine) and is
 * back at 0 once the dialog closes. Renaming goes through a TextBox on the device display, which
 * changes asynchronously, so shown polls the display for it, and field reads GameUI's private
 * commands by reflection. The storage tests open mode 15 with digit 7 and check gold, carried
 * flags and the sizes of both panels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

// Pets (mode 2) and pet storage (mode 15). New game: bag 火狐 (type 1, Lv22), 火龙 (type 3, Lv5),
// 火狼 (type 2); stored 火虎, 火鹰; 2 rebirth stones (item 25), 5000 gold.
public class PetsTest extends GameTestBase {
    // bag row, then the option popup at option row
    static void petOption(int row, int option) {
        openMenu(1);
        pressTimes(DOWN, row);
        press(FIRE);
        paint();
        pressTimes(DOWN, option);
        press(FIRE);
        paint();
    }

    /**
     * Returns the first pet with that name, or null when none has it; the tests use null to
     * confirm that a pet was removed.
     */
    static PetInstance pet(String name) {
        for (int i = 0; i < GameDataManager.pets.length; i++) {
            if (GameDataManager.pets[i].name.equals(name)) {
                return GameDataManager.pets[i];
            }
        }
        return null;
    }

    static Object field(String name) throws Exception {
        Field f = GameUI.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ui);
    }

    // the display switches asynchronously: wait until it shows a c
    static Object shown(Class c) throws Exception {
        // Polls at most 100 times at 20 ms, about two seconds, then returns whatever is shown, so
        // the caller's cast fails if the wait ran out.
        for (int i = 0; i < 100 && !c.isInstance(GameMIDlet.display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        return GameMIDlet.display.getCurrent();
    }

    @Test
    public void renameSetsTheNameAndCancelKeepsIt() throws Exception {
        // Option 4 opens the rename box, filled in with the pet's current name.
        petOption(0, 4);
        TextBox box = (TextBox) shown(TextBox.class);
        assertEquals("\u706b\u72d0", box.getString());
        box.setString("\u5c0f\u7ea2");
        // The private OK command is passed straight to the ui's handler, as the device would pass
        // it.
        ui.commandAction((Command) field("renameOk"), box);
        paint();
        assertEquals("\u5c0f\u7ea2", GameDataManager.pets[0].name);
        assertEquals(0, PetManagerScreen.subMode);
        // After OK, the engine's canvas is shown again.
        assertSame(GameEngine.instance, shown(GameEngine.class));

        // FIRE reopens the popup on row 0, and four DOWN presses reach the rename option again.
        press(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
        box = (TextBox) shown(TextBox.class);
        box.setString("\u4e0d\u8981");
        ui.commandAction((Command) field("renameCancel"), box);
        assertEquals("\u5c0f\u7ea2", GameDataManager.pets[0].name);
        assertEquals(0, PetManagerScreen.subMode);
    }

    @Test
    public void abandonAsksThenRemovesThePet() {
        // Option 3 opens the abandon confirmation; the right soft key first backs out with all 5
        // pets kept.
        petOption(0, 3);
        assertEquals(3, PetManagerScreen.subMode);
        press(SOFT_RIGHT);
        assertEquals(5, GameDataManager.pets.length);
        // The popup is reopened and abandon chosen again, and the FIRE that follows confirms it.
        press(FIRE, DOWN, DOWN, DOWN, FIRE);
        press(FIRE);
        paint();
        assertEquals(4, GameDataManager.pets.length);
        assertEquals(null, pet("\u706b\u72d0"));
        // The bag panel is rebuilt with the two remaining carried pets.
        assertEquals(2, screen().bagPanel.size());
        assertEquals(0, PetManagerScreen.subMode);
    }

    @Test
    public void refineGivesTheGeneItemAndRemovesThePet() {
        // 火狼 (row 2) has no rebirth: 提炼 is option 5; its gene item (column 18) is 31
        petOption(2, 5);
        assertEquals(8, PetManagerScreen.subMode);
        press(FIRE);
        paint();
        // Refining adds one of the pet's gene item.
        assertEquals(1, GameDataManager.itemCount(31));
        assertEquals(null, pet("\u706b\u72fc"));
        assertEquals(2, screen().bagPanel.size());
    }

    @Test
    public void rebirthPlaysThroughToTheNewType() {
        // The discovered list is replaced so that type 2 starts undiscovered, which lets the test
        // see rebirth add it.
        GameDataManager.discoveredPets = new short[]{1, 3};
        petOption(0, 5);
        assertEquals(7, PetManagerScreen.subMode);
        // Rebirth takes both of the new game's 2 stones when it starts.
        assertEquals(0, GameDataManager.itemCount(GameUI.REBIRTH_STONE_ID));
        // The conversion plays over successive paints; up to 200 frames are painted until
        // convertState reaches 1, and the assert fails if it never does.
        for (int i = 0; i < 200 && PetManagerScreen.convertState != 1; i++) {
            paint();
        }
        assertEquals(1, PetManagerScreen.convertState);
        // The reborn pet is appended at the end, yet the count stays 5, so the old entry is gone;
        // its name carries over while its type goes from 1 to 2.
        PetInstance reborn = GameDataManager.pets[GameDataManager.pets.length - 1];
        assertEquals(2, reborn.typeId);
        assertTrue(reborn.reborn);
        assertEquals("\u706b\u72d0", reborn.name);
        assertEquals(5, GameDataManager.pets.length);
        assertTrue(DrawUtil.contains(GameDataManager.discoveredPets, 2));

        // Backing out resets both states, and the bag still shows 3 pets.
        press(SOFT_RIGHT);
        paint();
        assertEquals(0, PetManagerScreen.subMode);
        assertEquals(0, PetManagerScreen.convertState);
        assertEquals(3, screen().bagPanel.size());
    }

    @Test
    public void fightMakesThePetTheOnlyFightingOneInTheList() throws Exception {
        petOption(1, 2); // 火龙, 出战 (火狐 fought)
        assertTrue(pet("\u706b\u9f99").fighting);
        assertFalse(pet("\u706b\u72d0").fighting);
        assertEquals(0, PetManagerScreen.subMode);
        // The list's fighting flags, one per bag row, are private and read by reflection; only row
        // 1 is set.
        Field fighting = ItemGridView.class.getDeclaredField("fighting");
        fighting.setAccessible(true);
        assertArrayEquals(new boolean[]{false, true, false}, (boolean[]) fighting.get(screen().bagPanel));
    }

    @Test
    public void rebirthRefusedBelowTheLevelOrWithoutStones() {
        // 火龙 (row 1) Lv5 needs Lv10
        petOption(1, 5);
        // The refusal opens the message dialog, and its text names the required level.
        assertEquals(4, PetManagerScreen.subMode);
        assertTrue(PetManagerScreen.confirmText.indexOf("10") >= 0);
        // the message box is drawn over the list: its border at the box's left edge
        canvas.getGraphics().fillRect(0, 0, 240, 320);
        paint();
        int[] pixel = new int[1];
        canvas.getRGB(pixel, 0, 1, 20, 160, 1, 1);
        assertEquals(0xd8c890, pixel[0] & 0xffffff);
        // A refused rebirth takes no stones and keeps every pet.
        assertEquals(2, GameDataManager.itemCount(GameUI.REBIRTH_STONE_ID));
        assertEquals(5, GameDataManager.pets.length);
        press(FIRE);
        assertEquals(0, PetManagerScreen.subMode);

        // One stone is left, fewer than the two a rebirth takes.
        GameDataManager.removeItem(GameUI.REBIRTH_STONE_ID, 1);
        // UP returns to row 0, whose pet is Lv22 and meets the level rule, so only the stone count
        // can refuse it.
        press(UP, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, PetManagerScreen.subMode);
        assertNotNull(pet("\u706b\u72d0"));
        assertEquals(1, GameDataManager.itemCount(GameUI.REBIRTH_STONE_ID));
        press(SOFT_RIGHT);
        assertEquals(0, PetManagerScreen.subMode);
    }

    @Test
    public void depositPaysAndStoresThePet() {
        digit(7);
        paint();
        assertEquals(15, PetManagerScreen.screenMode);
        press(FIRE);
        // FIRE on a bag pet opens the deposit confirmation, storage state 1.
        assertEquals(1, screen().storageState);
        press(FIRE);
        paint();
        // The deposit costs 300: 5000 becomes 4700.
        assertEquals(4700, GameDataManager.gold);
        // The pet stays in the data with carried cleared, so it moves from the bag panel (3 to 2)
        // to the storage panel (2 to 3).
        assertFalse(pet("\u706b\u72d0").carried);
        assertEquals(2, screen().bagPanel.size());
        assertEquals(3, screen().storagePanel.size());
        assertEquals(0, screen().storageState);
    }

    @Test
    public void depositRefusedWithoutGold() {
        GameDataManager.gold = 0;
        digit(7);
        // With 0 gold the two FIRE presses end without moving the pet.
        press(FIRE, FIRE);
        paint();
        assertEquals(0, GameDataManager.gold);
        assertTrue(pet("\u706b\u72d0").carried);
        assertEquals(3, screen().bagPanel.size());
    }

    @Test
    public void withdrawUntilTheBagIsFull() {
        digit(7);
        // RIGHT switches to the storage panel, and FIRE opens its popup, where option 0 withdraws.
        press(RIGHT, FIRE);
        paint();
        assertEquals(0, PetManagerScreen.confirmOption);
        press(FIRE);
        paint();
        assertTrue(pet("\u706b\u864e").carried);
        // The bag grows from 3 to 4 and the storage shrinks from 2 to 1.
        assertEquals(4, screen().bagPanel.size());
        assertEquals(1, screen().storagePanel.size());
        // the bag holds bagCapacity (4): the next withdrawal is refused
        press(FIRE, FIRE);
        paint();
        assertFalse(pet("\u706b\u9e70").carried);
        assertEquals(4, screen().bagPanel.size());
        assertEquals(1, screen().storagePanel.size());
    }

    @Test
    public void dropFromStorageRemovesThePet() {
        digit(7);
        // DOWN moves to option 1, which drops the stored pet.
        press(RIGHT, FIRE, DOWN);
        assertEquals(1, PetManagerScreen.confirmOption);
        press(FIRE);
        paint();
        // Dropping removes the pet from the data entirely (5 to 4), and the bag is unchanged.
        assertEquals(null, pet("\u706b\u864e"));
        assertEquals(4, GameDataManager.pets.length);
        assertEquals(1, screen().storagePanel.size());
        assertEquals(3, screen().bagPanel.size());
    }
}
