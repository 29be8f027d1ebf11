/*
 * Builds form layout metadata in memory, made of flex panels, field and label items and checkbox
 * fields, from the parameter list of an ExtControlParam. One public method makes a panel with a
 * checkbox for each parameter. The other makes one row per parameter, holding a description cell
 * and three checkbox columns. Control keys are constant prefixes plus the parameter key, so they
 * stay distinct as long as the parameter keys differ. Only the stored params are shared state;
 * each call returns a new tree, so the builders can be called in any order.
 */
package kd.bos.designer.botp.extcontrol.helper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.ExtControlParam.Param;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;

/**
 * Implements ExtControlConstant only to use its keys without qualification.
 */
public class ControlApHelper implements ExtControlConstant {
    private ExtControlParam extControlParam;

    /**
     * Stores the reference as given; a null params object fails only when a builder calls
     * getParams.
     */
    public ControlApHelper(ExtControlParam params) {
        this.extControlParam = params;
    }

    /**
     * 构建全局条件
     */
    public FlexPanelAp buildGlobalCondition() {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(FLEX_GLOBAL_CONDITION);
        // Example: a parameter with key "1" gets the id and key "check_global_col1" on both the
        // field item and its checkbox field.
        for (Param param : extControlParam.getParams()) {
            FieldAp fieldAp = new FieldAp();
            // The item is added before it is configured; the panel holds the same object, so the
            // setters below still apply to it.
            flexPanelAp.getItems().add(fieldAp);
            fieldAp.setId(CHECK_GLOBAL_COL + param.getKey());
            fieldAp.setKey(CHECK_GLOBAL_COL + param.getKey());
            fieldAp.setName(new LocaleString(param.getDesc()));
            // Each checkbox is 200px wide with a 10px right and 12px bottom margin, so the items
            // sit spaced out inside the panel.
            fieldAp.setWidth(new LocaleString("200px"));
            fieldAp.setSectionMagnifier(true);
            Margin margin = new Margin();
            margin.setRight("10px");
            margin.setBottom("12px");
            Style style = new Style();
            style.setMargin(margin);
            fieldAp.setStyle(style);

            // The field reuses the item's id and key and shows the parameter description as its
            // caption, starting unchecked.
            CheckBoxField field = new CheckBoxField();
            fieldAp.setField(field);
            field.setId(CHECK_GLOBAL_COL + param.getKey());
            field.setKey(CHECK_GLOBAL_COL + param.getKey());
            field.setName(new LocaleString(param.getDesc()));
            field.setDefValue(false);
            field.setShowStyle(2);
        }
        return flexPanelAp;
    }

    /**
     * 构建多流程选择内容，每个参数一行
     */
    public FlexPanelAp buildMultiSelectContext() {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(FLEX_MULTI_SELECT_CONTENT);
        // Parameter order sets the top-to-bottom order of the rows.
        for (Param param : extControlParam.getParams()) {
            buildFlexPanelAp4SelectRow(flexPanelAp, param);
        }
        return flexPanelAp;
    }

    /**
     * 构建选择行
     */
    private void buildFlexPanelAp4SelectRow(FlexPanelAp flexMultiSelectContent, Param param) {
        // Full width, no wrap and shrink 0 keep each row at full width and its four cells on one
        // line.
        FlexPanelAp flexMultiSelectRow = new FlexPanelAp();
        flexMultiSelectRow.setId(FLEX_MULTI_SELECT_ROW + param.getKey());
        flexMultiSelectRow.setKey(FLEX_MULTI_SELECT_ROW + param.getKey());
        flexMultiSelectRow.setName(new LocaleString(flexMultiSelectRow.getKey()));
        flexMultiSelectRow.setWidth(new LocaleString("100%"));
        flexMultiSelectRow.setAlignItems("flex-start");
        flexMultiSelectRow.setJustifyContent("flex-start");
        flexMultiSelectRow.setWrap(false);
        flexMultiSelectRow.setShrink(0);
        flexMultiSelectContent.getItems().add(flexMultiSelectRow);
        // Cells are appended after the row is added; the row object is shared, so they still
        // appear inside it.
        buildFlexPanelAp4TableData(flexMultiSelectRow, param);
    }

    /**
     * The order of the adds sets the left-to-right order: the description cell, then columns 1, 2
     * and 3.
     */
    private void buildFlexPanelAp4TableData(FlexPanelAp flexPanelAp, Param param) {
        // 表格内容
        FlexPanelAp tableData = buildTableDataAp(param);
        // 勾选列
        FlexPanelAp tableDataCol1 = buildTableDataColAp(FLEX_TABLE_DATA_COL_1, param, null);
        FlexPanelAp tableDataCol2 = buildTableDataColAp(FLEX_TABLE_DATA_COL_2, param, null);
        // 最后一列带右边距
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("16px");
        style.setMargin(margin);
        FlexPanelAp tableDataCol3 = buildTableDataColAp(FLEX_TABLE_DATA_COL_3, param, style);

        flexPanelAp.getItems().add(tableData);
        flexPanelAp.getItems().add(tableDataCol1);
        flexPanelAp.getItems().add(tableDataCol2);
        flexPanelAp.getItems().add(tableDataCol3);
    }

    private FlexPanelAp buildTableDataAp(Param param) {
        FlexPanelAp tableData = new FlexPanelAp();
        tableData.setId(FLEX_TABLE_DATA + param.getKey());
        tableData.setKey(FLEX_TABLE_DATA + param.getKey());
        tableData.setName(new LocaleString(tableData.getKey()));
        // At 25% width with grow 1, this cell takes the space left over by the fixed 100px
        // checkbox columns.
        tableData.setWidth(new LocaleString("25%"));
        tableData.setHeight(new LocaleString("32px"));
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("16px");
        style.setPadding(padding);
        tableData.setStyle(style);
        tableData.setAlignItems("center");
        tableData.setJustifyContent("flex-start");
        tableData.setGrow(1);
        tableData.setWrap(false);
        LabelAp textTableDataAp = new LabelAp();
        textTableDataAp.setId(TEXT_TABLE_DATA + param.getKey());
        textTableDataAp.setKey(TEXT_TABLE_DATA + param.getKey());
        // The label shows the parameter description, so the row needs no checkbox captions.
        textTableDataAp.setName(new LocaleString(param.getDesc()));
        tableData.getItems().add(textTableDataAp);
        return tableData;
    }

    /**
     * The panel, its field item and its checkbox all get the same id and key, the prefix plus the
     * parameter key; for FLEX_TABLE_DATA_COL_2 and key "1" that is "flex_table_data_col_21".
     */
    private FlexPanelAp buildTableDataColAp(String key, Param param, Style style) {
        FlexPanelAp tableDataColAp = new FlexPanelAp();
        tableDataColAp.setId(key + param.getKey());
        tableDataColAp.setKey(key + param.getKey());
        tableDataColAp.setName(new LocaleString(tableDataColAp.getKey()));
        tableDataColAp.setWidth(new LocaleString("100px"));
        tableDataColAp.setHeight(new LocaleString("32px"));
        // With a null style, which columns 1 and 2 pass, the panel keeps its default style.
        if (style != null) {
            tableDataColAp.setStyle(style);
        }
        // Grow 0 keeps the column at 100px; shrink 1 with hidden overflow lets it narrow when the
        // row is tight.
        tableDataColAp.setGrow(0);
        tableDataColAp.setShrink(1);
        tableDataColAp.setOverflow("hidden");
        tableDataColAp.setJustifyContent("flex-start");
        tableDataColAp.setAlignItems("center");
        tableDataColAp.setWrap(true);

        FieldAp checkTableDataColAp = new FieldAp();
        checkTableDataColAp.setId(key + param.getKey());
        checkTableDataColAp.setKey(key + param.getKey());
        checkTableDataColAp.setWidth(new LocaleString("100%"));
        checkTableDataColAp.setHeight(new LocaleString("32px"));
        checkTableDataColAp.setSectionMagnifier(true);
        checkTableDataColAp.setLabelWidth(new LocaleString("52"));
        checkTableDataColAp.setCustomeStyles(
                "eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuJCBkaXYge1xuICBqdXN0aWZ5LWNvbnRlbnQ6IGNlbnRlciAhaW1wb3J0YW50O1xuICBhbGlnbi1pdGVtczogZmxleC1zdGFydCAhaW1wb3J0YW50O1xufVxuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbiJ9");
        // This margin, 8px left and 30px right, belongs to the checkbox item and is separate from
        // the column panel's style.
        Style cstyle = new Style();
        Margin margin = new Margin();
        margin.setLeft("8px");
        margin.setRight("30px");
        cstyle.setMargin(margin);
        checkTableDataColAp.setStyle(cstyle);

        CheckBoxField checkTableDataCol = new CheckBoxField();
        checkTableDataCol.setId(key + param.getKey());
        checkTableDataCol.setKey(key + param.getKey());
        // Empty caption, with the default left unchecked, so the box shows no text.
        checkTableDataCol.setName(new LocaleString(""));
        checkTableDataCol.setDefValue(false);
        checkTableDataCol.setShowStyle(2);
        checkTableDataColAp.setField(checkTableDataCol);
        tableDataColAp.getItems().add(checkTableDataColAp);
        return tableDataColAp;
    }

}
