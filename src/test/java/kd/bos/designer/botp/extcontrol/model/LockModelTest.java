/*
 * Checks how the convert-rule extension-control models turn the elements cached under
 * botp_convertrul_extcontrol_xml into locks on the rule designer. The @Before step adds two
 * business-rule rows and caches a JSON list of three elements: a global-condition base-info
 * element, a multi-select field-mapping element and a multi-select business-rule element. Each
 * test builds a fresh model and asks it for a PageLockModel. It may then apply extendLock or
 * extendUnlock to the same designer, so the cached JSON is the state the models read back.
 */
package kd.bos.designer.botp.extcontrol.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import botp.example.BotpExample;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.convert.BaseInfoModel;
import kd.bos.designer.botp.extcontrol.model.convert.BusinessRuleModel;
import kd.bos.designer.botp.extcontrol.model.convert.FieldMappingModel;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormView;

public class LockModelTest {
    private FormView designer;

    /** the designer shows a rule (its field map lists the target bill's fields: billno, customer, material, qty) with two
     * business rules, and holds its extension-control elements */
    @Before
    public void showRule() {
        designer = BotpExample.openRuleDesigner();
        for (String rule : new String[]{"br1", "br2"}) {
            // createNewEntryRow returns the new row index, so br1 lands in row 0 and br2 in row 1;
            // the business-rule test relies on that order.
            designer.getModel().setValue("br_id", rule, designer.getModel().createNewEntryRow("bizrulepolicy"));
        }
        ExtControlElement buildRule = ExtControlElement.createNewInstanceByGlobalCondition(ExtControlModelEnum.BASE_INFO.getType());
        // Only check_global_colbtnext is true, so btnext is the one lock field expected, and the
        // false tbncopy entry stays editable.
        buildRule.getExtControlParam().addParam(new ExtControlParam.Param("check_global_colbtnext", true))
                .addParam(new ExtControlParam.Param("check_global_coltbncopy", false));
        ExtControlElement fields = ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.FIELD_MAPING.getType());
        fields.getExtControlParam().addParam(new ExtControlParam.Param("material", true));
        ExtControlElement rules = ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.BUSINESS_RULE.getType());
        // The business-rule test expects br1 to end up in the lock rows and under btnmodifyaction
        // (row 0), and br2 in the delete rows and under btndelaction (row 1).
        rules.getExtControlParam().addParam(new ExtControlParam.Param("br1", true, false, false))
                .addParam(new ExtControlParam.Param("br2", false, false, true));
        // The models read their elements back from this page-cache key as a JSON list, so the key
        // must be the one they look up.
        designer.getPageCache().put("botp_convertrul_extcontrol_xml",
                SerializationUtils.toJsonString(Arrays.asList(buildRule, fields, rules)));
    }

    @Test
    public void globalConditionLocksItsFields() {
        BaseInfoModel model = new BaseInfoModel();
        // A lock field is the param key without its check_global_col prefix; for example,
        // check_global_colbtnext becomes btnext.
        assertArrayEquals(new String[]{"btnext"}, model.getPageLocksForBuildRule(designer).getLockFields());
        model.extendLock(designer);
        assertFalse(designer.isEnable("btnext", -1));
        assertTrue(designer.isEnable("tbncopy", -1));
        // extendUnlock re-enables what extendLock disabled, so lock and unlock are applied as a
        // pair on the same view.
        model.extendUnlock(designer);
        assertTrue(designer.isEnable("btnext", -1));
    }

    @Test
    public void multiSelectLocksTheMatchingRows() {
        FieldMappingModel model = new FieldMappingModel();
        PageLockModel lock = model.getPageLocksFromField(designer);
        // The one material param locks a single row, index 5 of fieldmappolicy, and extendNoLink
        // reports fclearsourcefield as the field to leave unlinked.
        assertEquals(Collections.singleton(5), lock.getLockRows());
        assertEquals(Collections.singleton("fclearsourcefield"), model.extendNoLink(designer).get().getNoLinkNums());
        model.extendLock(designer);
        // extendLock pushes the same row set onto the EntryGrid, so its locked rows equal the
        // model's lock rows.
        assertEquals(Collections.singleton(5), ((EntryGrid) designer.getControl("fieldmappolicy")).getLockedRows());
    }

    @Test
    public void deleteButtonStopsAtTheNoDeleteRows() {
        PageLockModel lock = new BusinessRuleModel().extendButtonTip(designer).get();
        assertEquals(Collections.singleton(0), lock.getLockRows());
        assertEquals(Collections.singleton(1), lock.getDelRows());
        assertEquals(Collections.singleton(1), lock.getButtonForLockRows().get("btndelaction"));
        assertEquals(Collections.singleton(0), lock.getButtonForLockRows().get("btnmodifyaction"));
        // BaseInfoModel returns an empty Optional here, so callers check isPresent before calling
        // get.
        assertFalse(new BaseInfoModel().extendButtonTip(designer).isPresent());
    }
}
