// Stand-in for the platform: the database a statement goes to; all routes share one H2 database here.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute();
}
