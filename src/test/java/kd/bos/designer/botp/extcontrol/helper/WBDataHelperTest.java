/*
 * Exercises a write-back extension-control helper end to end. loadView fills a child view from the
 * designer through the listener list the factory returns, and the test then edits two values in
 * the child. doReceiveXML pulls the child page's values back into the designer by its page id, and
 * getExtControlElements reads the merged result. loadView has to run before doReceiveXML, because
 * the second call reads the page the first one filled.
 */
package kd.bos.designer.botp.extcontrol.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import botp.example.BotpExample;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.mvc.FormView;

public class WBDataHelperTest {

    /**
     * Linear scan that returns the first element whose type and model type both match, or null
     * when none does; callers dereference the result at once, so a missing element shows up as a
     * NullPointerException rather than an assertion failure.
     */
    private static ExtControlElement find(List<ExtControlElement> elements, int type, ExtControlModelEnum model) {
        for (ExtControlElement element : elements) {
            if (element.getType() == type && element.getModelType() == model.getType()) {
                return element;
            }
        }
        return null;
    }

    @Test
    public void elementsLoadIntoTheChildAndComeBackMerged() {
        FormView designer = BotpExample.openWriteBackDesigner();
        FormView child = BotpExample.openWriteBackExtControl(designer);
        WBDataHelper helper = new WBDataHelper();
        helper.loadView(BotpExample.pluginOf(child), ExtControlModelFactory.getWBViewModelListener());
        assertEquals(Boolean.TRUE, child.getModel().getValue("check_global_coltbncopy"));
        assertEquals(Boolean.TRUE, child.getModel().getValue("rewrite_formula_col2", 0));
        assertEquals(Boolean.FALSE, child.getModel().getValue("rewrite_formula_col1", 1));

        child.getModel().setValue("check_global_coltbncopy", false);
        child.getModel().setValue("business_rule_col2", true, 0);
        helper.doReceiveXML(BotpExample.pluginOf(designer), child.getPageId());

        // Eight elements come back in all. The base-info element of type 1 has an empty param list
        // once check_global_coltbncopy is off, while the business rule br_close is stored as
        // no-delete and not enabled.
        List<ExtControlElement> elements = helper.getExtControlElements(designer);
        assertEquals(8, elements.size());
        assertTrue(find(elements, 1, ExtControlModelEnum.BASE_INFO_WB).getExtControlParam().getParams().isEmpty());
        ExtControlParam.Param rule = find(elements, 2, ExtControlModelEnum.BUSINESS_RULE_WB).getExtControlParam().getParams().get(0);
        assertEquals("br_close", rule.getKey());
        assertTrue(rule.isNoDelete() && !rule.isEnable());
        assertEquals("wb_qty", find(elements, 2, ExtControlModelEnum.REWRITE_FORMULA_WB).getExtControlParam().getParams().get(0).getKey());
    }
}
