package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MemoryCacheTest {
    @Test
    public void valuesStayForTheWholeProcessUntilRemoved() {
        MemoryCache.getInstance().clear();
        MemoryCache.getInstance().put("cus", 7);
        MemoryCache.getInstance().put(3, "three");
        assertEquals(7, MemoryCache.getInstance().get("cus"));
        MemoryCache.getInstance().remove("cus");
        assertNull(MemoryCache.getInstance().get("cus"));
        assertEquals("three", MemoryCache.getInstance().get(3));
        MemoryCache.getInstance().clear();
        assertNull(MemoryCache.getInstance().get(3));
    }
}
