/*
 * Holds an optional heading, null by default, and a list of JobDetail rows; ResultPage reads
 * details directly and merges two sections when their headings are equal.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class Section implements Serializable {

	private String heading = null;
	public List<JobDetail> details;

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setDetails(List<JobDetail> details) {
		this.details = details;
	}

	public List<JobDetail> getDetails() {
		return details;
	}

}
