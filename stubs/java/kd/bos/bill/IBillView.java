// Stand-in for the platform: the view of an open bill.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
    void updateView();
}
