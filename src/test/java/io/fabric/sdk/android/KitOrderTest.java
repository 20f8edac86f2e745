/*
 * Tests how Kit.compareTo orders kits using the DependsOn annotation: a dependent sorts after what
 * it lists or any subclass of it, an annotated kit sorts after an unannotated one, and unrelated
 * kits of the same kind tie. TestKit gives the three abstract methods fixed bodies so kits can be
 * built without setup.
 */
package io.fabric.sdk.android;

import static org.junit.Assert.assertEquals;

import io.fabric.sdk.android.services.concurrency.DependsOn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KitOrderTest {
    static class TestKit extends Kit<Void> {
        @Override public String k() { return "1"; }
        @Override public String i() { return getClass().getSimpleName(); }
        @Override protected Void d() { return null; }
    }

    /**
     * Core and Beta carry no annotation, and CoreChild extends Core to test subclass coverage.
     */
    static class Core extends TestKit {}
    static class Beta extends TestKit {}
    static class CoreChild extends Core {}

    @DependsOn({Core.class})
    static class NeedsCore extends TestKit {}

    @DependsOn({Beta.class})
    static class NeedsBeta extends TestKit {}

    @Test
    public void dependentSortsAfterItsDependency() {
        TestKit needsCore = new NeedsCore(), core = new Core();
        // compareTo returns exactly 1 and -1 here, not just any positive or negative value.
        assertEquals(1, needsCore.compareTo(core));
        assertEquals(-1, core.compareTo(needsCore));

        List<TestKit> kits = new ArrayList<>(Arrays.asList(needsCore, core));
        Collections.sort(kits);
        assertEquals(Arrays.asList(core, needsCore), kits);
    }

    @Test
    public void listedSuperclassCoversSubclassKit() {
        TestKit needsCore = new NeedsCore(), child = new CoreChild();
        assertEquals(1, needsCore.compareTo(child));
        assertEquals(-1, child.compareTo(needsCore));
    }

    @Test
    public void annotatedSortsAfterUnannotatedWithoutDependency() {
        TestKit needsBeta = new NeedsBeta(), core = new Core();
        assertEquals(1, needsBeta.compareTo(core));
        assertEquals(-1, core.compareTo(needsBeta));

        List<TestKit> kits = new ArrayList<>(Arrays.asList(needsBeta, core));
        Collections.sort(kits);
        assertEquals(Arrays.asList(core, needsBeta), kits);
    }

    @Test
    public void unrelatedKitsTie() {
        assertEquals(0, new Core().compareTo(new Beta()));
        assertEquals(0, new NeedsCore().compareTo(new NeedsBeta()));
    }
}
