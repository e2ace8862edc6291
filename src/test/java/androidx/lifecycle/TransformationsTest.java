/*
 * Checks Transformations.distinctUntilChanged: a value reaches the observer only when it differs
 * from the last value delivered, and null counts as a value.
 */
package androidx.lifecycle;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformationsTest {
    private static List<Integer> feed(Integer... values) {
        MutableLiveData<Integer> source = new MutableLiveData<>();
        List<Integer> seen = new ArrayList<>();
        // observeForever keeps the observer active without a lifecycle owner, so each setValue
        // below is delivered at once.
        Transformations.distinctUntilChanged(source).observeForever(seen::add);
        for (Integer v : values) source.setValue(v);
        return seen;
    }

    @Test
    public void equalRepeatsAreDropped() {
        assertEquals(Arrays.asList(1, 2, null), feed(1, 1, 2, 2, null, null));
    }

    @Test
    public void firstNullIsDeliveredThenAValue() {
        // The first null is delivered because nothing has been delivered yet; the second null is
        // then a repeat and is dropped.
        assertEquals(Arrays.asList(null, 3), feed(null, null, 3));
    }
}
