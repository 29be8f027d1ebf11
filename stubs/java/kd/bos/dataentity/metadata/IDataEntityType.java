// Stand-in for the platform: a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
