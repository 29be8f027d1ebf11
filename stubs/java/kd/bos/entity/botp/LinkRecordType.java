// Stand-in for the platform: whether a conversion records the source-to-target links.
package kd.bos.entity.botp;

public enum LinkRecordType {
    Link, OnlyCopy
}
