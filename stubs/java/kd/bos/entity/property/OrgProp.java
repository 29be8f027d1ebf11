// Stand-in for the platform: an organization field: a basedata field on the organizations.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private String orgFunc;

    /** the business function its organisations serve */
    public String getOrgFunc() {
        return orgFunc;
    }
}
