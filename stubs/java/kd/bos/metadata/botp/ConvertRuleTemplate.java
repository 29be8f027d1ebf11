// Stand-in for the platform: makes blank rules and turns a rule's data into its difference from the parent rule and back; the difference is kept as JSON (Jackson) where the platform keeps XML.
package kd.bos.metadata.botp;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.servicehelper.DBServiceHelper;

public class ConvertRuleTemplate {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** a new rule of its own, with a new id and a default name, not enabled yet */
    public ConvertRuleMetadata CreateBlankRule() {
        ConvertRuleMetadata rule = new ConvertRuleMetadata();
        rule.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        rule.getRuleElement().setName(new LocaleString("新建转换规则"));
        rule.getRuleElement().setEnabled(false);
        return rule;
    }

    /** the rule's data as its difference from the parent rule's (all of it when there is no parent) */
    public String buildDiffXml(ConvertRuleMetadata rule, ConvertRuleMetadata parentRule, boolean onlyCurrent) {
        if (rule == null) {
            return "";
        }
        JsonNode data = MAPPER.valueToTree(rule.getRuleElement());
        if (parentRule != null) {
            data = diff((ObjectNode) data, (ObjectNode) MAPPER.valueToTree(parentRule.getRuleElement()));
        }
        return data.toString();
    }

    /** the rule that the difference makes over the parent rule (over nothing when there is no parent) */
    public ConvertRuleMetadata getMetadata(String diffXml, ConvertRuleMetadata parentRule) {
        try {
            ObjectNode data = parentRule == null ? MAPPER.createObjectNode()
                    : (ObjectNode) MAPPER.valueToTree(parentRule.getRuleElement());
            merge(data, (ObjectNode) MAPPER.readTree(diffXml));
            ConvertRuleMetadata rule = new ConvertRuleMetadata();
            rule.setRuleElement(MAPPER.treeToValue(data, ConvertRuleElement.class));
            return rule;
        } catch (IOException e) {
            throw new IllegalArgumentException("convert rule data: " + e.getMessage(), e);
        }
    }

    /** the fields of the data that differ from the parent's, objects compared field by field */
    private static ObjectNode diff(ObjectNode data, ObjectNode parent) {
        ObjectNode result = MAPPER.createObjectNode();
        Iterator<Map.Entry<String, JsonNode>> fields = data.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode parentValue = parent.get(field.getKey());
            if (field.getValue().equals(parentValue)) {
                continue;
            }
            if (field.getValue().isObject() && parentValue != null && parentValue.isObject()) {
                result.set(field.getKey(), diff((ObjectNode) field.getValue(), (ObjectNode) parentValue));
            } else {
                result.set(field.getKey(), field.getValue());
            }
        }
        return result;
    }

    private static void merge(ObjectNode data, ObjectNode diff) {
        Iterator<Map.Entry<String, JsonNode>> fields = diff.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode current = data.get(field.getKey());
            if (field.getValue().isObject() && current != null && current.isObject()) {
                merge((ObjectNode) current, (ObjectNode) field.getValue());
            } else {
                data.set(field.getKey(), field.getValue());
            }
        }
    }
}
