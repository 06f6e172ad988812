/*
 * Checks JsonUtils.jsonInBundle. Each field of a JSON object goes into the bundle as a string
 * under its own key (the number 3 becomes "3"), and the fallback name stays unused. Text that is
 * not an object, plain words or a JSON array alike, is stored whole under the given name as the
 * bundle's only entry.
 */
package com.torvotia.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilsTest {
    @Test
    public void objectFieldsGoInAsStringsOtherTextUnderName() {
        Bundle b = new Bundle();
        JsonUtils.jsonInBundle("{\"level\":3,\"spot\":\"shop\"}", b, "gameSpot");
        assertEquals("3", b.getString("level"));
        assertEquals("shop", b.getString("spot"));
        assertFalse(b.containsKey("gameSpot"));

        for (String text : new String[]{"shop_exit", "[1,2]"}) {
            Bundle plain = new Bundle();
            JsonUtils.jsonInBundle(text, plain, "gameSpot");
            assertEquals(text, plain.getString("gameSpot"));
            assertEquals(1, plain.size());
        }
    }
}
