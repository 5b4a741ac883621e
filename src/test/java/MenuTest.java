import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends GameTestBase {
    @Test
    public void eachMenuEntryOpensItsScreenAndBackReturns() {
        for (int row = 0; row < 8; row++) {
            openMenu(row);
            assertEquals(row + 1, PetManagerScreen.screenMode);
            press(SOFT_RIGHT);
            paint();
            assertEquals(0, PetManagerScreen.screenMode);
        }
    }
}
