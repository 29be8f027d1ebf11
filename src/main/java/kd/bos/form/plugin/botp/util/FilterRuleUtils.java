/*
 * Narrows a list of candidate target bills to those having at least one conversion rule whose run
 * condition passes for the current push operation. For each bill, push arguments are built from
 * the operation parameter and that bill's entity number, and the conversion service checks them.
 * getFilterBills keeps the first non-empty result in the instance and returns it on later calls
 * whatever arguments are passed.
 */
package kd.bos.form.plugin.botp.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.args.PushArgsFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class FilterRuleUtils {
    private List<ConvertBill> filterBills = new ArrayList<>();

    public List<ConvertBill> filterBill(List<ConvertBill> billList, ConvertOpParameter opParameter) {
        List<ConvertBill> bills = new ArrayList<>(billList.size());
        for (ConvertBill bill : billList) {
            List<ConvertRuleElement>  rules = doCheck(opParameter,bill.getEntityNumber());
            // A null or empty rule list drops the bill; kept bills have their rule list replaced
            // in place, so the caller's objects change too.
            if (rules!=null&&rules.size() > 0) {
                bill.getRules().clear();
                for (ConvertRuleElement rule : rules) {
                    ConvertOpRule opRule = new ConvertOpRule(rule.getId(), rule.getName().toString());
                    opRule.setVisibled(rule.isVisibled());
                    bill.getRules().add(opRule);
                }
                bills.add(bill);
            }
        }
        return bills;
    }


    private List<ConvertRuleElement> doCheck(ConvertOpParameter opParameter,String targetEntityNumber) {
        PushArgs args = buildPushArgs(opParameter,targetEntityNumber);
        if (args == null) return null;
        return ConvertServiceHelper.checkRunRuleCondition(args);
    }

    private PushArgs buildPushArgs(ConvertOpParameter opParameter,String targetEntityNumber) {
        PushArgs args = PushArgsFactory.newInstances();
        // The app id is copied only when non-blank, otherwise the factory default stays.
        if (StringUtils.isNotBlank(opParameter.getAppId())) {
            args.setAppId(opParameter.getAppId());
        }
        args.setSourceEntityNumber(opParameter.getEntityNumber());
        args.setTargetEntityNumber(targetEntityNumber);
        args.setSelectedRows(opParameter.getSelectedRows());
        args.setBuildConvReport(true);
        args.getCustomParams().putAll(opParameter.getCustomParams());
        args.setOpInfo(opParameter.getOpInfo());
        return args;
    }

    public List<ConvertBill> getFilterBills(List<ConvertBill> billList, ConvertOpParameter opParameter){
        // An empty result is not kept, so filtering runs again on each call until some bill
        // passes.
        if(filterBills.size()>0)
            return  filterBills;
        filterBills= filterBill(billList,opParameter);
        return filterBills;
    }
}
