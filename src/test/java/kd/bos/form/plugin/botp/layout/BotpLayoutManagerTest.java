/*
 * Tests BotpLayoutManager against the sample data that BotpExample sets up once for the class. It
 * covers which layout numbers the layout queries return for the target bill, with and without the
 * default layout and for PC only or all clients. It also covers how resetMobileLayout turns a bill
 * layout's number and name into those of its mobile form.
 */
package kd.bos.form.plugin.botp.layout;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import botp.example.BotpExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class BotpLayoutManagerTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own manager.
     */
    private final BotpLayoutManager manager = new BotpLayoutManager();

    @BeforeClass
    public static void setUp() {
        BotpExample.setUpSampleData();
    }

    /**
     * Layout numbers in the order the manager returned the layouts; the asserts depend on that
     * order.
     */
    private static List<String> numbers(List<LayoutInfo> layouts) {
        List<String> numbers = new ArrayList<>();
        for (LayoutInfo layout : layouts) {
            numbers.add(layout.getLayoutNumber());
        }
        return numbers;
    }

    @Test
    public void defaultLayoutIsLeftOutOnRequest() {
        List<String> formIds = Arrays.asList(BotpExample.TARGET_BILL);
        // With true the default layout demo_tgtbill comes first. With false it is left out and the
        // two other layouts remain.
        assertEquals(Arrays.asList("demo_tgtbill", "demo_tgtbill_ext", "demo_tgtbill_mobx"),
                numbers(manager.queryLayoutByFormId(formIds, true)));
        assertEquals(Arrays.asList("demo_tgtbill_ext", "demo_tgtbill_mobx"), numbers(manager.queryLayoutByFormId(formIds, false)));
    }

    @Test
    public void pcAndMobileLayoutsFollowTheModelType() {
        // The second argument is null in both calls. The last argument true lists only the two PC
        // layouts, while false adds the mobile layout demo_tgtbill_mobx.
        assertEquals(Arrays.asList("demo_tgtbill", "demo_tgtbill_ext"),
                manager.queryLayoutNumberListFromCache(BotpExample.TARGET_BILL, null, true));
        assertEquals(Arrays.asList("demo_tgtbill", "demo_tgtbill_ext", "demo_tgtbill_mobx"),
                manager.queryLayoutNumberListFromCache(BotpExample.TARGET_BILL, null, false));
    }

    @Test
    public void billLayoutShowsAsItsMobileForm() {
        DynamicObject layout = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_formmeta"));
        layout.set("number", BotpExample.TARGET_BILL);
        layout.set("name", "示例目标单");
        layout.set("modeltype", "BillFormModel");
        // A BillFormModel layout gets "_mob" added to its number and the mobile marker added to
        // its name.
        manager.resetMobileLayout(layout);
        assertEquals("demo_tgtbill_mob", layout.getString("number"));
        assertEquals("示例目标单（移动）", layout.getString("name"));
        layout.set("modeltype", "MobileBillFormModel");
        // Run again on a MobileBillFormModel layout, the call leaves the number unchanged, so the
        // suffix is never added twice.
        manager.resetMobileLayout(layout);
        assertEquals("demo_tgtbill_mob", layout.getString("number"));
    }
}
