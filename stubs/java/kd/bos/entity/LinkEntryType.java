// Stand-in for the platform: the row type of the entry that records a bill's links to its source bills.
package kd.bos.entity;

public class LinkEntryType extends EntryType {
    public LinkEntryType(String name) {
        super(name);
    }
}
