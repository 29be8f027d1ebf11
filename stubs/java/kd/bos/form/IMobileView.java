// Stand-in for the platform: the view of a form opened on a mobile client.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
