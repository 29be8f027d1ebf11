// Stand-in for the platform: one target field's mapping in a convert rule.
package kd.bos.entity.botp;

public class FieldMapItem {
    private String targetFieldKey;

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public void setTargetFieldKey(String targetFieldKey) {
        this.targetFieldKey = targetFieldKey;
    }

    private String sourceFieldKey;

    private FieldConvertType fieldConvertType = FieldConvertType.SourceField;

    private FieldSumType fieldSumType = FieldSumType.First;

    private CRFormula formula;

    private CRValByConditions valByConditions;

    private CRFormula constant;

    private boolean drawFilter;

    private boolean drawAgainFilter;

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }

    public void setSourceFieldKey(String sourceFieldKey) {
        this.sourceFieldKey = sourceFieldKey;
    }

    public FieldConvertType getFieldConvertType() {
        return fieldConvertType;
    }

    public void setFieldConvertType(FieldConvertType fieldConvertType) {
        this.fieldConvertType = fieldConvertType;
    }

    public FieldSumType getFieldSumType() {
        return fieldSumType;
    }

    public void setFieldSumType(FieldSumType fieldSumType) {
        this.fieldSumType = fieldSumType;
    }

    public CRFormula getFormula() {
        return formula;
    }

    public void setFormula(CRFormula formula) {
        this.formula = formula;
    }

    public CRValByConditions getValByConditions() {
        return valByConditions;
    }

    public void setValByConditions(CRValByConditions valByConditions) {
        this.valByConditions = valByConditions;
    }

    public CRFormula getConstant() {
        return constant;
    }

    public void setConstant(CRFormula constant) {
        this.constant = constant;
    }

    public boolean isDrawFilter() {
        return drawFilter;
    }

    public void setDrawFilter(boolean drawFilter) {
        this.drawFilter = drawFilter;
    }

    public boolean isDrawAgainFilter() {
        return drawAgainFilter;
    }

    public void setDrawAgainFilter(boolean drawAgainFilter) {
        this.drawAgainFilter = drawAgainFilter;
    }
}
