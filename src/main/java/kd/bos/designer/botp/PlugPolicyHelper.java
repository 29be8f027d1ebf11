/*
 * Manages the "pluginpolicy" entry grid of a conversion-rule editor. It opens forms to add, pick
 * or edit plugins, and writes what those forms return into grid rows. Each row keeps a serialized
 * CRPlugin in f_pl_plugin next to display columns, and the type stored in that JSON picks the edit
 * form and the receive path. Each show method gives the calling plugin and an action key
 * ("btnaddplug", "btnaddjsplug", "btnaddtsplug", "selectts" or "btnmodifyplug") to a
 * CloseCallBack. The modify-receive methods write to the model's current row, so that row has to
 * stay the same between opening the form and getting its result.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.common.RuleFormHelper;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

import org.apache.commons.collections4.CollectionUtils;

class PlugPolicyHelper {
    /**
     * Used only in showAddTSPlugForm, to record a failed app lookup and carry on.
     */
    private static Log logger = LogFactory.getLog(PlugPolicyHelper.class);
    /**
     * These key strings are used both to build the maps sent to the registration forms and to read
     * the maps those forms return, so both sides use the same spelling.
     */
    private static final String CLASS_NAME = "ClassName";
    private static final String ENABLED = "Enabled";
    private static final String DISPLAY_NAME = "DisplayName";
    private static final String DESCRIPTION = "Description";

    /**
     * Opens the Java plugin registration form as a modal dialog. The "plugins" parameter lists the
     * class names already in the grid, taken from getPlugins. The form's result has the map shape
     * that convertToPlugin reads.
     */
    public static void showAddPlugForm(IFormView view, AbstractFormPlugin plugin) {
        Map<String, Object> para = new HashMap();
        para.put("formId", "ide_registerplugin");
        FormShowParameter fsp = FormShowParameter.createFormShowParameter(para);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(plugin, "btnaddplug"));
        fsp.setCustomParam("plugins", getPlugins(view));
        view.showForm(fsp);
    }

    /**
     * Appends one Java-type row (type 0) built from the returned map. A non-Map returnData fails
     * the cast with ClassCastException. A null returnData means the dialog gave nothing back, and
     * nothing is added.
     */
    public static void receiveNewPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }

        Map<String, Object> plugParams = (Map) returnData;
        CRPlugin crPlugin = convertToPlugin(plugParams);
        String json = SerializationUtils.toJsonString(crPlugin);

        // createNewEntryRow appends at the end, so the count has to be read after it to find the
        // new row. For example, with 3 existing rows the count becomes 4 and the values go to
        // index 3.
        view.getModel().createNewEntryRow("pluginpolicy");
        int rowCount = view.getModel().getEntryRowCount("pluginpolicy");
        view.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), rowCount - 1);
        view.getModel().setValue("f_pl_classname", crPlugin.getClassName(), rowCount - 1);
        view.getModel().setValue("f_pl_displayname", crPlugin.getDisplayName(), rowCount - 1);
        view.getModel().setValue("f_pl_description", crPlugin.getDescription(), rowCount - 1);
        // The full plugin is kept as JSON in this column. showModifyPlugForm, receiveModifyPlug
        // and getPlugins read it back; the other columns are display copies.
        view.getModel().setValue("f_pl_plugin", json, rowCount - 1);
        view.getModel().setValue("f_pl_type", String.valueOf(crPlugin.getType()), rowCount - 1);
    }

    /**
     * Opens the script plugin picker for the rule's source entity, filtered to conversion plugins.
     * The preselection "value" is an empty list, which serializes to "[]".
     */
    public static void showAddJSPlugForm(IFormView view, AbstractFormPlugin plugin) {
        String scriptTypeFilter = "convertplugin";
        String bizAppId = "";

        String entityNumber = RuleFormHelper.getSourceEntityNumber(view);
        List<Map<String, Object>> plugIns = new ArrayList();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_register_ks_plugin");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "btnaddjsplug"));
        parameter.setCustomParam("bizpagenumber", entityNumber);
        parameter.setCustomParam("scripttypefilter", scriptTypeFilter);
        if (StringUtils.isNotBlank(bizAppId)) {
            parameter.setCustomParam("bizappid", bizAppId);
        }
        parameter.setCustomParam("value", SerializationUtils.toJsonString(plugIns));
        view.showForm(parameter);
    }

    /**
     * Opens the KingScript registration form. The app is resolved from the form metadata of the
     * editor's source entity.
     */
    public static void showAddTSPlugForm(IFormView view, ConvertRuleEdit plugin) {
        String bizAppId = FormMetadataCache.getFormAppId(plugin.getRuleFormHelper().getSourceEntityNumber());
        AppInfo appInfo = null;
        // If the app lookup throws, the exception is logged and appInfo stays null, so the form
        // opens without "bizappid" and is not aborted.
        try {
            appInfo = AppMetadataCache.getAppInfoByNumber(bizAppId);
        } catch (Exception e) {
            logger.warn(e);
        }

        FormShowParameter parameter = new FormShowParameter();
        // The dialog is shown without a title bar or close button.
        parameter.setShowTitle(false);
        parameter.setShowClose(false);
        parameter.setFormId("ide_register_kingscript");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "btnaddtsplug"));
        parameter.setCustomParam("bizpagenumber", RuleFormHelper.getSourceEntityNumber(view));
        parameter.setCustomParam("modelType", "ConvertRuleModel");
        parameter.setCustomParam("scripttypefilter", "convertplugin");
        if (appInfo != null) {
            parameter.setCustomParam("bizappid", appInfo.getId());
        }

        parameter.setCustomParam("plugins", getPlugins(view));
        view.showForm(parameter);
    }

    /**
     * Opens the script picker under the "selectts" key with engineType "1" and a localized
     * caption. The value from getFormAppId is passed to AppReader.getAppIdByNumber. "bizappid" is
     * sent only when that value is non-blank.
     */
    public static void openPluginJavaScript(IFormView view, ConvertRuleEdit plugin)
    {
        String appNumber = FormMetadataCache.getFormAppId(plugin.getRuleFormHelper().getSourceEntityNumber());

        FormShowParameter parameter = new FormShowParameter();
        parameter.setCaption(ResManager.getLocaleString("选择脚本", "PluginsPlugin_10", "bos-designer-plugin").getLocaleValue());
        parameter.setFormId("ide_register_ks_plugin");

        parameter.getOpenStyle().setShowType(ShowType.Modal);

        parameter.setCloseCallBack(new CloseCallBack(plugin, "selectts"));

        parameter.setCustomParam("bizpagenumber", RuleFormHelper.getSourceEntityNumber(view));
        parameter.setCustomParam("engineType", "1");
        parameter.setCustomParam("modelType", "ConvertRuleModel");
        parameter.setCustomParam("scripttypefilter", "convertplugin");

        if (StringUtils.isNotBlank(appNumber))
        {
            String appId = AppReader.getAppIdByNumber(appNumber);
            parameter.setCustomParam("bizappid", appId);
        }

        // The preselection list is always empty here, so "value" is "[]".
        List<Map<String, Object>> value = new ArrayList(1);
        parameter.setCustomParam("value", SerializationUtils.toJsonString(value));

        view.showForm(parameter);
    }

    /**
     * Appends a type-1 row for each selected script whose class name is not already in the grid
     * and has not appeared earlier in the same selection.
     */
    public static void receiveNewJSPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        int rowCount = view.getModel().getEntryRowCount("pluginpolicy");

        // Collects the class names already in the grid so that picked scripts are not added twice.
        // Blank names are not collected.
        HashSet<String> classNames = new HashSet();
        for (int row = 0; row < rowCount; row++) {
            String className = (String) view.getModel().getValue("f_pl_classname", row);
            // This reads as "skip if blank or already seen".
            if ((!StringUtils.isNotBlank(className)) || (classNames.contains(className)))
                continue;
            classNames.add(className);
        }

        // returnData must be a List of maps, or the cast fails.
        List<Map<String, Object>> selectItems = (List) returnData;
        if (selectItems.size() > 0) {
            // New rows are appended after the existing ones, and row advances only when a row is
            // actually created. For example, with 2 existing rows and 3 picks of which one is a
            // duplicate, values go to rows 2 and 3.
            int row = rowCount;
            for (Map<String, Object> item : selectItems) {
                String name = (String) item.get(CLASS_NAME);
                if (!(classNames.contains(name))) {
                    classNames.add(name);

                    CRPlugin crPlugin = new CRPlugin();
                    crPlugin.setType(1);
                    crPlugin.setClassName(name);
                    crPlugin.setEnabled(true);
                    // The script id under "FPK" is required later. showModifyJSPlugForm opens
                    // nothing when it is blank.
                    crPlugin.setScriptId((String) item.get("FPK"));
                    String json = SerializationUtils.toJsonString(crPlugin);

                    view.getModel().createNewEntryRow("pluginpolicy");
                    view.getModel().setValue("f_pl_classname", crPlugin.getClassName(), row);
                    view.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), row);
                    view.getModel().setValue("f_pl_type", crPlugin.getType(), row);
                    view.getModel().setValue("f_pl_plugin", json, row);
                    row++;
                }
            }
        }
    }

    /**
     * Adds one type-4 row unless a row with the same class name exists. The cast of a null
     * returnData succeeds, and the null check then returns. The returned map must hold non-null
     * ClassName and Enabled values, or toString throws NullPointerException.
     */
    public static void receiveNewTSPlug(IFormView view, ConvertRuleEdit edit, Object returnData) {
        Map<String, Object> plugin = (Map) returnData;
        if (returnData == null) {
            return;
        }
        CRPlugin crPlugin = new CRPlugin();
        crPlugin.setType(4);
        crPlugin.setClassName(plugin.get(CLASS_NAME).toString());
        // Parsing the string form accepts both a Boolean and the text "true". Any other value
        // gives false.
        crPlugin.setEnabled(Boolean.parseBoolean(plugin.get(ENABLED).toString()));
        crPlugin.setScriptId((String) plugin.get("FPK"));
        crPlugin.setDescription((String) plugin.get(DESCRIPTION));
        crPlugin.setDisplayName((String) plugin.get(DISPLAY_NAME));
        // The JSON records type 4 and the returned DisplayName.
        String json = SerializationUtils.toJsonString(crPlugin);
        DynamicObjectCollection entity = view.getModel().getEntryEntity("pluginpolicy");
        boolean isNewPlugin = true;
        // Stops at the first row whose class name equals the returned ClassName.
        for (DynamicObject dynamicObject : entity) {
            if (dynamicObject.getString("f_pl_classname").equals(plugin.get(CLASS_NAME))) {
                isNewPlugin = false;
                break;
            }
        }
        if (isNewPlugin) {
            view.getModel().createNewEntryRow("pluginpolicy");
            int rowCount = view.getModel().getEntryRowCount("pluginpolicy");
            // The columns are filled straight from the returned map. The display name comes from
            // "ScriptName" rather than DisplayName, and the type column is String.valueOf the
            // map's "Type" entry, not the 4 set in the JSON.
            view.getModel().setValue("f_pl_enabled", plugin.get(ENABLED), rowCount - 1);
            view.getModel().setValue("f_pl_classname", plugin.get(CLASS_NAME), rowCount - 1);
            view.getModel().setValue("f_pl_displayname", plugin.get("ScriptName"), rowCount - 1);
            view.getModel().setValue("f_pl_description", plugin.get(DESCRIPTION), rowCount - 1);
            view.getModel().setValue("f_pl_plugin", json, rowCount - 1);
            view.getModel().setValue("f_pl_type", String.valueOf(plugin.get("Type")), rowCount - 1);
        }
    }

    /**
     * Passes each picked map to receiveNewTSPlug, which drops class names already in the grid. A
     * null or empty list returns at once.
     */
    public static void selectTSPlug(IFormView view, ConvertRuleEdit edit, Object returnData) {
        List<Map<String, Object>> plugins = (List) returnData;
        if (CollectionUtils.isEmpty(plugins)) {
            return;
        }
        for (Map<String, Object> plugin : plugins) {
            boolean bExist = false;
            if (bExist)
                continue;
            receiveNewTSPlug(view, edit, plugin);
        }
    }

    /**
     * Opens the edit form that matches the type of the current row's stored plugin. A row with
     * blank JSON opens nothing.
     */
    public static void showModifyPlugForm(IFormView view, AbstractFormPlugin plugin) {
        int row = view.getModel().getEntryCurrentRowIndex("pluginpolicy");

        String json = (String) view.getModel().getValue("f_pl_plugin", row);

        if (StringUtils.isBlank(json)) {
            return;
        }
        CRPlugin crPlugin = SerializationUtils.fromJsonString(json, CRPlugin.class);

        // The enabled column is the source of truth for the flag, since it can be toggled in the
        // grid without touching the JSON. The column must hold a value, or unboxing throws.
        boolean enabled = (Boolean) view.getModel().getValue("f_pl_enabled", row);

        crPlugin.setEnabled(enabled);
        // type 0: Java plugin, 1: JS script plugin, 4: KingScript plugin
        if (crPlugin.getType() == 0) {
            // The Java edit form gets the row index, the current plugin as a parameter map, and
            // the full class-name list, with isEdit set. Types other than 0, 1 and 4 open nothing.
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_registerplugin");
            Map<String, Object> currentPlugin = convertToParams(crPlugin);
            parameter.setCustomParam("rowKey", row);
            parameter.setCustomParam("plugin", currentPlugin);

            parameter.getOpenStyle().setShowType(ShowType.Modal);

            parameter.setCloseCallBack(new CloseCallBack(plugin, "btnmodifyplug"));

            parameter.setCustomParam("plugins", getPlugins(view));
            parameter.setCustomParam("isEdit", Boolean.valueOf(true));
            view.showForm(parameter);
        } else if (crPlugin.getType() == 1) {
            showModifyJSPlugForm(view, plugin, crPlugin);
        } else if (crPlugin.getType() == 4) {
            showModifyTSPlugForm(view, plugin, crPlugin);
        }
    }

    /**
     * Looks up which app owns the stored script. Without a script id, or without an app found for
     * it, no form opens.
     */
    private static void showModifyJSPlugForm(IFormView view, AbstractFormPlugin plugin, CRPlugin crPlugin) {
        if (StringUtils.isBlank(crPlugin.getScriptId())) {
            return;
        }

        String bizAppId = null;

        ORM orm = ORM.create();
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("id", "=", crPlugin.getScriptId());

        // Reads id and bizappid from ide_pluginscript for the stored script id. Only the first
        // matching row is used.
        DataSet ds = orm.queryDataSet("kd.bos.designer.botp.ConvertRuleEdit.PlugPolicyHelper",
                "ide_pluginscript", "id,bizappid", filters);
        // This works like try-with-resources. The DataSet is always closed, and if the read threw,
        // a failure while closing is attached to that error as suppressed instead of replacing it.
        Throwable primaryError = null;
        try {
            if (ds.hasNext()) {
                bizAppId = ds.next().getString("bizappid");
            }

        } catch (Throwable error) {
            primaryError = error;
            throw error;
        } finally {
            if (ds != null)
                if (primaryError != null)
                    try {
                        ds.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                else {
                    ds.close();
                }
        }
        if (StringUtils.isBlank(bizAppId)) {
            return;
        }

        // The edit form gets the script id, type, class name, owning app and enabled flag.
        Map<String, Object> currentPlugin = new HashMap();
        currentPlugin.put("FPK", crPlugin.getScriptId());
        currentPlugin.put("Type", crPlugin.getType());
        currentPlugin.put(CLASS_NAME, crPlugin.getClassName());
        currentPlugin.put("BizAppId", bizAppId);
        currentPlugin.put(ENABLED, crPlugin.isEnabled());
        AbstractGrid grid = (AbstractGrid) view.getControl("pluginpolicy");
        // rowKey is the grid's focus row, not the model's current row that receiveModifyPlug later
        // writes to.
        int rowKey = grid.getEntryState().getFocusRow();
        FormShowParameter param = new FormShowParameter();
        param.setFormId("ide_edit_ks_plugin");
        param.setCustomParam("rowKey", rowKey);
        param.setCustomParam("plugin", currentPlugin);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(new CloseCallBack(plugin, "btnmodifyplug"));
        view.showForm(param);
    }

    /**
     * Same lookup as the JS case, but it also needs KingScript to be enabled for
     * "DynamicFormModel". If it is not, a tip is shown and nothing opens.
     */
    private static void showModifyTSPlugForm(IFormView view, AbstractFormPlugin plugin, CRPlugin crPlugin) {
        if (StringUtils.isBlank(crPlugin.getScriptId())) {
            return;
        }

        if (!Plugin.enableKingScript("DynamicFormModel")) {
            view.showTipNotification(ResManager.loadKDString("脚本开发平台未启用，暂不支持编辑。", "PluginsPlugin_11", "bos-designer-plugin", new Object[0]));
            return;
        }

        String bizAppId = null;

        ORM orm = ORM.create();
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("id", "=", crPlugin.getScriptId());

        // Same single-row query and close handling as in showModifyJSPlugForm.
        DataSet ds = orm.queryDataSet("kd.bos.designer.botp.ConvertRuleEdit.PlugPolicyHelper",
                "ide_pluginscript", "id,bizappid", filters);
        Throwable primaryError = null;
        try {
            if (ds.hasNext()) {
                bizAppId = ds.next().getString("bizappid");
            }

        } catch (Throwable error) {
            primaryError = error;
            throw error;
        } finally {
            if (ds != null)
                if (primaryError != null)
                    try {
                        ds.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                else {
                    ds.close();
                }
        }
        if (StringUtils.isBlank(bizAppId)) {
            return;
        }

        Map<String, Object> currentPlugin = new HashMap();
        currentPlugin.put("FPK", crPlugin.getScriptId());
        currentPlugin.put("Type", crPlugin.getType());
        currentPlugin.put(CLASS_NAME, crPlugin.getClassName());
        currentPlugin.put("BizAppId", bizAppId);
        currentPlugin.put(ENABLED, crPlugin.isEnabled());
        AbstractGrid grid = (AbstractGrid) view.getControl("pluginpolicy");
        int rowKey = grid.getEntryState().getFocusRow();
        FormShowParameter param = new FormShowParameter();
        // This form opens in a new window rather than as a modal dialog, without a title bar or
        // close button.
        param.setShowTitle(false);
        param.setShowClose(false);
        param.setFormId("ide_register_ts_plugin");
        param.setCustomParam("isEdit", "isEdit");
        param.setCustomParam("rowKey", rowKey);
        param.setCustomParam("plugin", currentPlugin);
        param.setCustomParam("scripttypefilter", "convertplugin");

        String sourceEntityNumber = RuleFormHelper.getSourceEntityNumber(view);
        param.setCustomParam("bizpagenumber", sourceEntityNumber);
        // The app id of the source entity's form config is passed as "ServiceAppId".
        FormConfig formConfig = FormMetadataCache.getFormConfig(sourceEntityNumber);
        param.setCustomParam("ServiceAppId", formConfig.getAppId());
        param.getOpenStyle().setShowType(ShowType.NewWindow);
        param.setCloseCallBack(new CloseCallBack(plugin, "btnmodifyplug"));
        view.showForm(param);
    }

    /**
     * Applies an edit result to the model's current row. The branch is chosen by the type in the
     * row's JSON before the edit: types 1 and 4 update only the enabled flag, and anything else,
     * including blank JSON, is rewritten as a Java plugin.
     */
    public static void receiveModifyPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map) returnData;
        int row = view.getModel().getEntryCurrentRowIndex("pluginpolicy");
        String oldJson = (String) view.getModel().getValue("f_pl_plugin", row);

        if (StringUtils.isNotBlank(oldJson)) {
            CRPlugin oldPlugin = SerializationUtils.fromJsonString(oldJson, CRPlugin.class);
            if (oldPlugin.getType() == 1) {
                receiveModifyJsPlug(view, plugin, returnData);
                return;
            }
            if (oldPlugin.getType() == 4) {
                receiveModifyTsPlug(view, plugin, returnData);
                return;
            }
        }
        // convertToPlugin sets type 0. f_pl_type is not rewritten here.
        CRPlugin crPlugin = convertToPlugin(plugParams);
        String json = SerializationUtils.toJsonString(crPlugin);

        view.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), row);
        view.getModel().setValue("f_pl_classname", crPlugin.getClassName(), row);
        view.getModel().setValue("f_pl_displayname", crPlugin.getDisplayName(), row);
        view.getModel().setValue("f_pl_description", crPlugin.getDescription(), row);
        view.getModel().setValue("f_pl_plugin", json, row);
    }

    /**
     * Only the enabled column changes and the stored JSON is left as it is. This holds because
     * showModifyPlugForm reads the flag from this column.
     */
    public static void receiveModifyJsPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map) returnData;

        int row = view.getModel().getEntryCurrentRowIndex("pluginpolicy");
        view.getModel().setValue("f_pl_enabled", plugParams.get(ENABLED), row);
    }

    /**
     * Same as receiveModifyJsPlug: only the enabled column of the current row is updated.
     */
    public static void receiveModifyTsPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map) returnData;

        int row = view.getModel().getEntryCurrentRowIndex("pluginpolicy");
        view.getModel().setValue("f_pl_enabled", plugParams.get(ENABLED), row);
    }

    /**
     * Builds the parameter map the Java registration form edits, with "_Type_" set to "Plugin".
     * The keys mirror convertToPlugin, so class name, display name, description and enabled
     * survive the round trip.
     */
    private static Map<String, Object> convertToParams(CRPlugin crPlugin) {
        Map<String, Object> plugParams = new HashMap();
        plugParams.put("_Type_", "Plugin");
        plugParams.put(CLASS_NAME, crPlugin.getClassName());
        plugParams.put(DISPLAY_NAME, crPlugin.getDisplayName());
        plugParams.put(DESCRIPTION, crPlugin.getDescription());
        plugParams.put(ENABLED, crPlugin.isEnabled());

        return plugParams;
    }

    /**
     * Every plugin built here is type 0, and Enabled must be a Boolean or null for the cast to
     * succeed.
     */
    private static CRPlugin convertToPlugin(Map<String, Object> plugParams) {
        CRPlugin crPlugin = new CRPlugin();
        crPlugin.setClassName((String) plugParams.get(CLASS_NAME));
        crPlugin.setEnabled((Boolean) plugParams.get(ENABLED));
        crPlugin.setType(0);
        crPlugin.setDescription((String) plugParams.get(DESCRIPTION));
        crPlugin.setDisplayName((String) plugParams.get(DISPLAY_NAME));

        return crPlugin;
    }

    /**
     * Returns one map per row holding only the ClassName. Rows with blank JSON are skipped, so the
     * list can be shorter than the row count.
     */
    private static List<Map<String, Object>> getPlugins(IFormView view) {
        int rowCount = view.getModel().getEntryRowCount("pluginpolicy");
        List<Map<String, Object>> list = new ArrayList(rowCount);
        for (int row = 0; row < rowCount; row++) {
            Map<String, Object> pluginMap = new HashMap();
            String crplugJson = (String) view.getModel().getValue("f_pl_plugin", row);
            if (StringUtils.isBlank(crplugJson)) {
                continue;
            }
            CRPlugin crPlugin = SerializationUtils.fromJsonString(crplugJson, CRPlugin.class);
            pluginMap.put(CLASS_NAME, crPlugin.getClassName());
            list.add(pluginMap);
        }
        return list;
    }
}
