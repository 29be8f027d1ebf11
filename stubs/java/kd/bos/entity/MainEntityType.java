// Stand-in for the platform: the head entity type of a bill or a form.
package kd.bos.entity;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }
}
