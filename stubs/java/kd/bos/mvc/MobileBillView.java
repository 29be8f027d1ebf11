// Stand-in for the platform: an open bill on a mobile client.
package kd.bos.mvc;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.IMobileView;

public class MobileBillView extends BillView implements IMobileView {
    MobileBillView(MobileBillShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
    }
}
