/*
 * Checks that two R classes agree with the packaged resources: each int field whose name and type
 * resolve to a resource id must hold that id, and each class must match exactly 11 such fields.
 */
package com.cyrinex.sgzj;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    @Test
    public void bothRClassesGiveThePackagedIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> r : new Class<?>[]{R.class, com.cyrinex.sgzj.resources.R.class}) {
            int matched = 0;
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field f : type.getFields()) {
                    // Fields that are not a plain int, such as int[] styleable arrays, are
                    // skipped.
                    if (f.getType() != int.class) continue;
                    int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.cyrinex.sgzj");
                    // An id of 0 means no such resource is packaged, so the field is neither
                    // checked nor counted.
                    if (id != 0) {
                        assertEquals(r.getName() + "." + type.getSimpleName() + "." + f.getName(), id, f.getInt(null));
                        matched++;
                    }
                }
            }
            assertEquals(r.getName(), 11, matched);
        }
    }
}
