/*
 * Describes which parts of a page to lock, either a list of field keys or a set of entry-grid
 * rows. The two static factories set a type flag (0 for fields, 1 for rows) and fill only the
 * fields that belong to that mode. Row mode also keeps rows for deletion, numbers excluded from
 * linking, and a map from button number to the row set that button applies to.
 */
package kd.bos.designer.botp.extcontrol.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Instances are built only through the factories; the getters return the stored collections
 * without copying them.
 */
public class PageLockModel {
	/**
	 * A field-mode instance leaves every row-related field null, and a row-mode instance leaves
	 * lockFields null, so callers should check this first.
	 */
	private int type; // 0按字段，1按行
	private String[] lockFields;
	private Set<Integer> lockRows;
	private Set<Integer> delRows;
	private String entryGridNumber;
	private Set<String> noLinkNums;
	/**
	 * Stays null when no button numbers were given.
	 */
	private Map<String, Set<Integer>> buttonForLockRows;
	
	public static PageLockModel createInstanceByFields(String[] fields) {
		PageLockModel pageLock = new PageLockModel();
		pageLock.type = 0;
		pageLock.lockFields = fields;
		return pageLock;
	}
	
	/**
	 * Short form with no delete rows, link exclusions or buttons, so delRows becomes an empty set
	 * and buttonForLockRows stays null.
	 */
	public static PageLockModel createInstanceByRows(String entryGridNumber, Set<Integer> lockRows) {
		return createInstanceByRows(entryGridNumber, lockRows, null, null, null, null);
	}
	
	// model表格明细锁定行设置
	public static PageLockModel createInstanceByRows(String entryGridNumber, Set<Integer> lockRows, Set<Integer> delRows, Set<String> noLinkNums, Set<String> buttonNums, String deleteBtn) {
		PageLockModel pageLock = new PageLockModel();
		pageLock.type = 1;
		pageLock.entryGridNumber = entryGridNumber;
		pageLock.lockRows = lockRows;
		// A null delRows is replaced by an empty set so getDelRows and getDelRowsArr do not fail
		// on a null set.
		if(delRows == null) {
			pageLock.delRows = new HashSet<Integer>(2);
		} else {
			pageLock.delRows = delRows;
		}
		pageLock.noLinkNums = noLinkNums;
		// Example: buttons {"add","del"} with deleteBtn "del" map "add" to lockRows and "del" to
		// delRows. A null deleteBtn matches no button, so every button maps to lockRows.
		if(CollectionUtils.isNotEmpty(buttonNums)) {
			Map<String, Set<Integer>> buttonForLockRows = new HashMap<String, Set<Integer>>(buttonNums.size());
			for(String buttonNum : buttonNums) {
				if(buttonNum.equals(deleteBtn)) {
					buttonForLockRows.put(buttonNum, delRows);
				} else {
					buttonForLockRows.put(buttonNum, lockRows);
				}
			}
			pageLock.buttonForLockRows = buttonForLockRows;
		}
		return pageLock;
	}

	public int getType() {
		return type;
	}
	
	public String getEntryGridNumber() {
		return entryGridNumber;
	}
	
	public Set<Integer> getLockRows() {
		return lockRows;
	}
	
	/**
	 * Needs lockRows to be set, which holds in row mode.
	 */
	public Integer[] getLockRowsArr() {
		return lockRows.toArray(new Integer[0]);
	}
	
	public Set<Integer> getDelRows() {
		return delRows;
	}
	
	public Integer[] getDelRowsArr() {
		return delRows.toArray(new Integer[0]);
	}

	public String[] getLockFields() {
		return lockFields;
	}

	public Set<String> getNoLinkNums() {
		return noLinkNums;
	}

	public Map<String, Set<Integer>> getButtonForLockRows() {
		return buttonForLockRows;
	}

}
