// Stand-in for the platform: a multilingual value as a data entity keeps it.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
}
