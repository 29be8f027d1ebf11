// Stand-in for the platform: a form's definition, read from forms/<formId>.json on the class path: caption, plug-ins, fields, entries and controls.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public class FormDefinition {
    private final String formId;
    private final JsonNode root;
    private final MainEntityType entityType;
    /** control key to its kind: a field's type, "entry", or the kind a control is declared with */
    private final Map<String, String> controlKinds = new LinkedHashMap<>();

    private FormDefinition(String formId, JsonNode root) {
        this.formId = formId;
        this.root = root;
        this.entityType = "bill".equals(root.path("type").asText()) ? newBillType(formId, root)
                : "basedata".equals(root.path("type").asText()) ? newBasedataType(formId, root) : new MainEntityType(formId);
        entityType.setDisplayName(getCaption());
        addFields(entityType, root.path("fields"));
        Iterator<Map.Entry<String, JsonNode>> entries = root.path("entries").fields();
        while (entries.hasNext()) {
            Map.Entry<String, JsonNode> entry = entries.next();
            EntryType entryType = new EntryType(entry.getKey());
            entryType.setDisplayName(new LocaleString(entry.getValue().path("caption").asText(entry.getKey())));
            addFields(entryType, entry.getValue().path("fields"));
            entityType.addProperty(new EntryProp(entryType));
            controlKinds.put(entry.getKey(), "entry");
            addSubEntries(entryType, entry.getValue().path("entries"));
        }
        Iterator<Map.Entry<String, JsonNode>> controls = root.path("controls").fields();
        while (controls.hasNext()) {
            Map.Entry<String, JsonNode> control = controls.next();
            controlKinds.put(control.getKey(), control.getValue().isObject()
                    ? control.getValue().path("kind").asText() : control.getValue().asText());
        }
    }

    public static FormDefinition load(String formId) {
        try (InputStream in = FormDefinition.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? null : new FormDefinition(formId, new ObjectMapper().readTree(in));
        } catch (IOException e) {
            throw new IllegalStateException("form definition " + formId, e);
        }
    }

    private void addFields(DynamicObjectType type, JsonNode fields) {
        DynamicProperty id = new DynamicProperty();
        id.setName("id");
        type.addProperty(id);
        Iterator<Map.Entry<String, JsonNode>> it = fields.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> field = it.next();
            String kind = field.getValue().path("type").asText("text");
            FieldProp property = newProperty(kind, field.getValue());
            property.setName(field.getKey());
            property.setDisplayName(new LocaleString(field.getValue().path("caption").asText(field.getKey())));
            property.setConvertTote(field.getValue().path("convertTote").asBoolean(true));
            property.setVisible(field.getValue().path("visible").asBoolean(true));
            property.setAlias(field.getValue().path("alias").asText("f" + field.getKey()));
            type.addProperty(property);
            controlKinds.put(field.getKey(), kind);
        }
    }

    private static FieldProp newProperty(String kind, JsonNode field) {
        switch (kind) {
            case "combo":
                ComboProp combo = new ComboProp();
                Iterator<Map.Entry<String, JsonNode>> items = field.path("items").fields();
                while (items.hasNext()) {
                    Map.Entry<String, JsonNode> item = items.next();
                    combo.getComboItems().add(new ValueMapItem(item.getKey(), new LocaleString(item.getValue().asText())));
                }
                return combo;
            case "basedata":
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(field.path("entity").asText());
                return basedata;
            case "billtype":
                kd.bos.entity.property.BillTypeProp billType = new kd.bos.entity.property.BillTypeProp();
                billType.setBaseEntityId("bos_billtype");
                return billType;
            case "checkbox":
                BooleanProp checkbox = new BooleanProp();
                checkbox.setDefaultValue(field.path("default").asBoolean(false));
                return checkbox;
            case "billstatus":
                kd.bos.entity.property.BillStatusProp status = new kd.bos.entity.property.BillStatusProp();
                Iterator<Map.Entry<String, JsonNode>> statuses = field.path("items").fields();
                while (statuses.hasNext()) {
                    Map.Entry<String, JsonNode> item = statuses.next();
                    status.getComboItems().add(new ValueMapItem(item.getKey(), new LocaleString(item.getValue().asText())));
                }
                return status;
            case "billno":
                return new kd.bos.entity.property.BillNoProp();
            case "mulbasedata":
                MulBasedataProp mulBasedata = new MulBasedataProp();
                mulBasedata.setBaseEntityId(field.path("entity").asText());
                return mulBasedata;
            case "multilang":
                return new kd.bos.entity.property.MultiLangTextProp();
            case "org":
                kd.bos.entity.property.OrgProp org = new kd.bos.entity.property.OrgProp();
                org.setBaseEntityId("bos_org");
                return org;
            default:
                return new TextProp();
        }
    }

    public LocaleString getCaption() {
        return new LocaleString(root.path("caption").asText(formId));
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public Map<String, String> getControlKinds() {
        return controlKinds;
    }

    public List<String> getPlugins() {
        List<String> plugins = new ArrayList<>();
        for (JsonNode plugin : root.path("plugins")) {
            plugins.add(plugin.asText());
        }
        return plugins;
    }

    /** a control declared as an object: {"kind": ..., "items": [control keys], "caption": ..., "parent": ...} */
    public JsonNode getControl(String key) {
        return root.path("controls").path(key);
    }

    private static BillEntityType newBillType(String formId, JsonNode root) {
        BillEntityType type = new BillEntityType(formId);
        type.setBillNo(root.path("billNo").asText(null));
        type.setMainOrg(root.path("mainOrg").asText(null));
        return type;
    }

    /** the number of the application the form belongs to */
    public String getAppNumber() {
        return root.path("app").asText(null);
    }

    /** the net-control groups of the entity (definition key "netctrl": {group id: [operation keys]}), each with its operations */
    public Map<String, List<Map<String, Object>>> getNetCtrlOperate() {
        if (root.path("netctrl").isMissingNode()) {
            return null;
        }
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> it = root.path("netctrl").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> group = it.next();
            List<Map<String, Object>> operations = new ArrayList<>();
            for (JsonNode key : group.getValue()) {
                Map<String, Object> operation = new LinkedHashMap<>();
                operation.put("operationKey", key.asText());
                operations.add(operation);
            }
            groups.put(group.getKey(), operations);
        }
        return groups;
    }

    /** basedata: its status field ("billStatus") */
    private static kd.bos.entity.BasedataEntityType newBasedataType(String formId, JsonNode root) {
        kd.bos.entity.BasedataEntityType type = new kd.bos.entity.BasedataEntityType(formId);
        type.setBillStatus(root.path("billStatus").asText(null));
        return type;
    }

    /** the sub-entries of an entry ("entries" under the entry), each under its entry */
    private void addSubEntries(EntryType entryType, JsonNode subEntries) {
        Iterator<Map.Entry<String, JsonNode>> it = subEntries.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> subEntry = it.next();
            kd.bos.entity.SubEntryType subEntryType = new kd.bos.entity.SubEntryType(subEntry.getKey());
            subEntryType.setDisplayName(new LocaleString(subEntry.getValue().path("caption").asText(subEntry.getKey())));
            subEntryType.setParent(entryType);
            addFields(subEntryType, subEntry.getValue().path("fields"));
            entryType.addProperty(new EntryProp(subEntryType));
            controlKinds.put(subEntry.getKey(), "entry");
        }
    }
}
