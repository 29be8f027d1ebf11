/*
 * Serializable bean for one layout configuration entry, as deserialized from the JSON bill
 * parameter: a source form, an operation option and a target form. It carries parallel PC and
 * mobile arrays of layout ids, numbers and names, and the isPc accessors pick one of the two sets.
 */
package kd.bos.form.plugin.botp.layout;

import java.io.Serializable;

/**
 * 布局配置项
 *
 */
public class LayoutConfigItem implements Serializable{
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3001944207828386457L;

	/** 原始单据标识 */
	private String fromFormId;
	/** 配置类别：push，draw **/
	private String option;
	/** 目标单据标识 **/
	private String toFormId;
	/** PC布局标识集合 */
	private String[] pcLayoutIds;
	/** PC布局编码集合 */
	private String[] pcLayoutNumbers;
	/** PC布局名称集合 */
	private String[] pcLayoutNames;
	
	/** 移动布局标识集合 */
	private String[] mobileLayoutIds;
	/** 移动布局编码集合 */
	private String[] mobileLayoutNumbers;
	/** 移动布局名称集合 */
	private String[] mobileLayoutNames;
	
	public LayoutConfigItem() {
		super();
	}

	/**
	 * The arrays are stored as passed, without copying.
	 */
	public LayoutConfigItem(String fromFormId, String option, String toFormId, String[] pcLayoutIds,
			String[] pcLayoutNumbers, String[] pcLayoutNames, String[] mobileLayoutIds, String[] mobileLayoutNumbers,
			String[] mobileLayoutNames) {
		super();
		this.fromFormId = fromFormId;
		this.option = option;
		this.toFormId = toFormId;
		this.pcLayoutIds = pcLayoutIds;
		this.pcLayoutNumbers = pcLayoutNumbers;
		this.pcLayoutNames = pcLayoutNames;
		this.mobileLayoutIds = mobileLayoutIds;
		this.mobileLayoutNumbers = mobileLayoutNumbers;
		this.mobileLayoutNames = mobileLayoutNames;
	}

	public String getFromFormId() {
		return fromFormId;
	}
	public void setFromFormId(String fromFormId) {
		this.fromFormId = fromFormId;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getToFormId() {
		return toFormId;
	}
	public void setToFormId(String toFormId) {
		this.toFormId = toFormId;
	}
	
	public String[] getPcLayoutIds() {
		return pcLayoutIds;
	}
	public void setPcLayoutIds(String[] pcLayoutIds) {
		this.pcLayoutIds = pcLayoutIds;
	}
	public String[] getPcLayoutNumbers() {
		return pcLayoutNumbers;
	}
	public void setPcLayoutNumbers(String[] pcLayoutNumbers) {
		this.pcLayoutNumbers = pcLayoutNumbers;
	}
	public String[] getPcLayoutNames() {
		return pcLayoutNames;
	}
	public void setPcLayoutNames(String[] pcLayoutNames) {
		this.pcLayoutNames = pcLayoutNames;
	}
	public String[] getMobileLayoutIds() {
		return mobileLayoutIds;
	}
	public void setMobileLayoutIds(String[] mobileLayoutIds) {
		this.mobileLayoutIds = mobileLayoutIds;
	}
	public String[] getMobileLayoutNumbers() {
		return mobileLayoutNumbers;
	}
	public void setMobileLayoutNumbers(String[] mobileLayoutNumbers) {
		this.mobileLayoutNumbers = mobileLayoutNumbers;
	}
	public String[] getMobileLayoutNames() {
		return mobileLayoutNames;
	}
	public void setMobileLayoutNames(String[] mobileLayoutNames) {
		this.mobileLayoutNames = mobileLayoutNames;
	}

	/**
	 * 获取布局标识
	 * @param isPc 是否pc单据
	 * @return
	 */
	public String[] getLayoutIds(boolean isPc){
		return isPc ? getPcLayoutIds() : getMobileLayoutIds();
	}

	/**
	 * 获取布局编码
	 * @param isPc 是否pc单据
	 * @return
	 */
	public String[] getLayoutNumbers(boolean isPc){
		return isPc ? getPcLayoutNumbers() : getMobileLayoutNumbers();
	}

	/**
	 * 获取布局名称
	 * @param isPc 是否pc单据
	 * @return
	 */
	public String[] getLayoutNames(boolean isPc){
		return isPc ? getPcLayoutNames() : getMobileLayoutNames();
	}

}
