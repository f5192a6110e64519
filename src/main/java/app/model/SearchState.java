package app.model;

import java.io.Serializable;

/**
 * State information for a keyword search. { keyword : [string, string?... ],
 * total: [number], pageNo: [number], subtitle: [string], breadcrumbs: [string,
 * ... ] }
 * 
 * 
 */
public class SearchState implements Serializable {
	/**
	 * The total, pageNo and label fields follow the subtitle format above; breadcrumbs have no
	 * field.
	 */
	private String keyword;
	private int total;
	private int pageNo;

	public String getLabel() {
		return label;
	}

	/**
	 * Ignores its argument; setLabel is the only setter for the label.
	 */
	public void ignoreLabel(String subtitle) {
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setLabel(String subtitle) {
		this.label = subtitle;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	private String label;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getTotal() {
		return total;
	}
}
