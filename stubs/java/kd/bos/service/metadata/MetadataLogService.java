// Stand-in for the platform: the log of metadata changes.
package kd.bos.service.metadata;

import java.util.List;

public interface MetadataLogService {
    List<String> queryMetaIds(List<String> metaIds);

    void addBotpMetaLog(String metaId, String metaNumber, String xml, int logType, long logId, String bizAppId, String remark);
}
