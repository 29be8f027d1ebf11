// Stand-in for the platform: the buttons a confirmation offers.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
