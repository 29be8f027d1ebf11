// Stand-in for the platform: the base of form plug-ins: the view it serves and the events the view fires.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin implements ClickListener, IDataModelChangeListener {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void click(EventObject e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    public void pageRelease(EventObject e) {
    }

    /** registers this plug-in on the toolbars with these keys */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control instanceof kd.bos.form.control.Toolbar) {
                ((kd.bos.form.control.Toolbar) control).addItemClickListener(new kd.bos.form.control.events.ItemClickListener() {
                    public void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
                        AbstractFormPlugin.this.beforeItemClick(evt);
                    }

                    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
                        AbstractFormPlugin.this.itemClick(evt);
                    }
                });
            }
        }
    }

    public void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
    }

    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
    }

    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent evt) {
    }

    public void createNewData(kd.bos.entity.datamodel.events.BizDataEventArgs e) {
    }

    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs e) {
    }
}
