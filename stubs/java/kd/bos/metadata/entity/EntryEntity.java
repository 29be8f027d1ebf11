// Stand-in for the platform: the design of an entry entity.
package kd.bos.metadata.entity;

public class EntryEntity extends Entity<Object, Object> {
}
