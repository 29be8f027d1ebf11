// Stand-in for the platform: an operation's entry of the application log, its name and description given as multilingual texts.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        setOpNameText(opName.loadKDString());
    }

    public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
        setOpDescriptionText(String.format(opDesc.loadKDString(), (Object[]) args));
    }
}
