package d.a.a.a;

import static org.junit.Assert.assertEquals;

import d.a.a.a.n.c.e_2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KitOrderTest {
    static class Kit extends i<Void> {
        @Override public String k() { return "1"; }
        @Override public String i() { return getClass().getSimpleName(); }
        @Override protected Void d() { return null; }
    }

    static class Core extends Kit {}
    static class Beta extends Kit {}
    static class CoreChild extends Core {}

    @e_2({Core.class})
    static class NeedsCore extends Kit {}

    @e_2({Beta.class})
    static class NeedsBeta extends Kit {}

    @Test
    public void dependentSortsAfterItsDependency() {
        Kit needsCore = new NeedsCore(), core = new Core();
        assertEquals(1, needsCore.compareTo(core));
        assertEquals(-1, core.compareTo(needsCore));

        List<Kit> kits = new ArrayList<>(Arrays.asList(needsCore, core));
        Collections.sort(kits);
        assertEquals(Arrays.asList(core, needsCore), kits);
    }

    @Test
    public void listedSuperclassCoversSubclassKit() {
        Kit needsCore = new NeedsCore(), child = new CoreChild();
        assertEquals(1, needsCore.compareTo(child));
        assertEquals(-1, child.compareTo(needsCore));
    }

    @Test
    public void annotatedSortsAfterUnannotatedWithoutDependency() {
        Kit needsBeta = new NeedsBeta(), core = new Core();
        assertEquals(1, needsBeta.compareTo(core));
        assertEquals(-1, core.compareTo(needsBeta));

        List<Kit> kits = new ArrayList<>(Arrays.asList(needsBeta, core));
        Collections.sort(kits);
        assertEquals(Arrays.asList(core, needsBeta), kits);
    }

    @Test
    public void unrelatedKitsTie() {
        assertEquals(0, new Core().compareTo(new Beta()));
        assertEquals(0, new NeedsCore().compareTo(new NeedsBeta()));
    }
}
