/*
 * Serializable holder for one row of the layout query: the layout's id, number, name, owning
 * entity number and model type. Every field is set by the constructor, and only the name has a
 * setter; the model type drives the PC and mobile filtering.
 */
package kd.bos.form.plugin.botp.layout;

import java.io.Serializable;

/**
 * 布局信息
 */
public class LayoutInfo implements Serializable{

	private static final long serialVersionUID = 3883050127418134720L;
	/** 布局标识*/
	private String layoutId;
	/** 布局编码 */
	private String layoutNumber;
	/** 布局名称 */
	private String layoutName;
	/** 实体标识*/
	private String entityNumber;
	/** 模型类型*/
	private String modelType;

	public LayoutInfo() {
		super();
	}
	
	/**
	 * As filled by the query, layoutName is the localized name, or the layout number when that
	 * name is blank.
	 */
	public LayoutInfo(String layoutId, String layoutNumber, String layoutName, String entityNumber,String modelType) {
		super();
		this.layoutId = layoutId;
		this.layoutNumber = layoutNumber;
		this.layoutName = layoutName;
		this.entityNumber = entityNumber;
		this.modelType = modelType;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public String getLayoutNumber() {
		return layoutNumber;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getModelType() {
		return modelType;
	}

}
