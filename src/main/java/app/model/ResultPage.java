/*
 * Holds one or more loaded pages of results as an ordered list of Sections, each with a list of
 * JobDetail rows, and maps between a flat row index and a position within a section. append folds
 * a newly loaded page into this one, joining sections across the page boundary when their headings
 * match.
 */
package app.model;

import app.list.SectionedListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultPage implements Serializable {
	private int pageNumber;
	private int totalCount = 0;

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Adds the sizes of sections 0 to position-1 to the given total; with sizes 3, 5 and 2,
	 * countBefore(2, 0) returns 8.
	 */
	public int countBefore(int position, int total) {
		for (int i = 0; i < position; i++) {
			total += sections.get(i).getDetails().size();
		}
		return total;
	}

	/**
	 * Walks the running totals of the section sizes; with sizes 3 and 5, index 4 passes section 0
	 * (total 3) and falls in section 1, giving offset 1 and section index 1. Returns null when i
	 * is at least the total row count.
	 */
	public SectionedListAdapter.FlatPosition locate(int i) {
		int total=0;
		for (int j = 0; j<sections.size(); j++) {

			int newTotal = total + sections.get(j).details.size();
			if (i < newTotal) {
				return new SectionedListAdapter.FlatPosition(i-total, j);
			}
			total=newTotal;
		}
		return null;
	}

	/**
	 * Takes the incoming page's number and total, then moves its first section's rows into this
	 * page's last section when both headings are equal and non-null, removing that section from
	 * the incoming page's list before the remaining sections are appended.
	 */
	public void append(ResultPage page) {
		if (page == null || page.sections.size()<1)
			return;
		this.pageNumber = page.pageNumber;
		this.totalCount = page.totalCount;
		Section lastSection = sections.get(sections.size() - 1);
		if (lastSection != null && lastSection.getHeading() != null) {
			Section firstSection = page.getSections().get(0);
			if (firstSection != null && firstSection.getHeading() != null
					&&firstSection.getHeading().equals(lastSection.getHeading())) {
				List<JobDetail> details = lastSection.details;
				details.addAll(firstSection.details);
				lastSection.details = details;
				page.sections.remove(0);
			}
		}
		if(page.sections!=null&&page.sections.size()>0){
		sections.addAll(page.sections);
		}
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<Section> getSections() {
		return sections;
	}

	public List<Section> sections = new ArrayList<Section>();

	public void setPageNumber(int pageNo) {
		this.pageNumber = pageNo;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Returns the total number of rows across all sections, or 0 when sections is null.
	 */
	public int countItems() {
		if (sections == null)
			return 0;
		int total=0;
		for (int i=0; i<sections.size();i++)
			total+=sections.get(i).details.size();
		return total;
	}
}
