// Stand-in for the platform: the design of a sub-entry entity (an entry of an entry).
package kd.bos.metadata.entity;

public class SubEntryEntity extends EntryEntity {
}
