// Stand-in for the platform: the function groups and functions that formulas may call.
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

public class FunctionTypes {
    private final List<String> functionGroups = new ArrayList<>();
    private final List<String> functionTypes = new ArrayList<>();

    /** the common functions: the groups and functions every formula may use */
    public static FunctionTypes getCommonFuncs() {
        FunctionTypes types = new FunctionTypes();
        types.functionGroups.add("common");
        types.functionTypes.add("IF");
        types.functionTypes.add("ROUND");
        return types;
    }

    public List<String> getFunctionGroups() {
        return functionGroups;
    }

    public List<String> getFunctionTypes() {
        return functionTypes;
    }

    public static String serializeToXML(FunctionTypes types) {
        StringBuilder xml = new StringBuilder("<FunctionTypes>");
        for (String group : types.functionGroups) {
            xml.append("<FunctionGroup Id=\"").append(group).append("\"/>");
        }
        for (String function : types.functionTypes) {
            xml.append("<FunctionType Id=\"").append(function).append("\"/>");
        }
        return xml.append("</FunctionTypes>").toString();
    }
}
