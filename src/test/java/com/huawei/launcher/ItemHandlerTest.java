/*
 * Plain JUnit check of ItemHandler's two comparators: SORTINDEX_ORDER sorts by ascending
 * mSortOrder (1, 2, 3), and TITLE_ORDER puts the null title first, then Alpha before beta.
 */
package com.huawei.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ItemHandlerTest {

    private static ItemInfo item(String title, int sortOrder) {
        ItemInfo item = new ItemInfo();
        item.mTitle = title;
        item.mSortOrder = sortOrder;
        return item;
    }

    @Test
    public void sortIndexOrderIsAscendingAndTitleOrderIgnoresCaseWithNullFirst() {
        ItemInfo b = item("beta", 2);
        ItemInfo a = item("Alpha", 3);
        ItemInfo none = item(null, 1);
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>(Arrays.asList(a, b, none));

        // Each sort reorders the whole list on its own, so the second result does not depend on
        // the first.
        Collections.sort(items, ItemHandler.SORTINDEX_ORDER);
        assertEquals(Arrays.asList(none, b, a), items);

        Collections.sort(items, ItemHandler.TITLE_ORDER);
        assertEquals(Arrays.asList(none, a, b), items);
    }
}
