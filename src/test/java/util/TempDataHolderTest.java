/*
 * TempDataHolder hands an object from one screen to the next by key: a get with false, or with no
 * flag, leaves it in place, while true takes it out, so the lookup after that returns null.
 */
package util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TempDataHolderTest {

    @Test
    public void listPutByOneScreenIsReadByTheNextAndTakenOutWhenAsked() {
        List<String> list = new ArrayList<>();
        list.add("a.jpg");
        TempDataHolder.put("move_or_copy_list", list);
        assertSame(list, TempDataHolder.get("move_or_copy_list", false));
        assertSame(list, TempDataHolder.get("move_or_copy_list"));
        assertSame(list, TempDataHolder.get("move_or_copy_list", true));
        assertNull(TempDataHolder.get("move_or_copy_list", false));
    }
}
