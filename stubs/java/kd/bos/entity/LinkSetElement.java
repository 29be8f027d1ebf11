// Stand-in for the platform: the link set of a bill: its items and the plug-ins its convert rules take.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

public class LinkSetElement {
    private List<LinkSetItemElement> items = new ArrayList<>();

    private List<CRPlugin> convRulePlugIns = new ArrayList<>();

    public List<LinkSetItemElement> getItems() {
        return items;
    }

    public List<CRPlugin> getConvRulePlugIns() {
        return convRulePlugIns;
    }
}
