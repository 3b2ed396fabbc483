package com.zenvolio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

/** The numeric id classes must hold the same values as the R that aapt generates. */
public class ResourceIdsTest {

    private static void assertPinned(Class<?> ids, Class<?> r) throws Exception {
        int checked = 0;
        for (Field f : ids.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
            assertEquals(ids.getSimpleName() + "." + f.getName(), r.getField(f.getName()).getInt(null), f.getInt(null));
            checked++;
        }
        assertTrue(ids.getSimpleName() + " holds no ids", checked > 0);
    }

    @Test
    public void everyPinnedIdEqualsTheGeneratedOne() throws Exception {
        assertPinned(AttrIds.class, R.attr.class);
        assertPinned(BoolIds.class, R.bool.class);
        assertPinned(ColorIds.class, R.color.class);
        assertPinned(DimenIds.class, R.dimen.class);
        assertPinned(ViewIds.class, R.id.class);
        assertPinned(IndicatorIds.class, R.integer.class);
        assertPinned(LayoutIds.class, R.layout.class);
        assertPinned(MenuIds.class, R.menu.class);
        assertPinned(RawResources.class, R.raw.class);
        assertPinned(StringResourceIds.class, R.string.class);
        assertPinned(StyleIds.class, R.style.class);
        assertPinned(XmlResources.class, R.xml.class);
    }
}
