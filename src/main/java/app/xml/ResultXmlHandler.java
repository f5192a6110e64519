/*
 * Parses one jobs search page with SAX into a ResultPage of Sections, each holding JobDetail
 * entries. startElement creates the page, each section and each job from their attributes, and
 * characters fills the job's title and company text. endElement attaches each job to the current
 * section and each section to the page when they close, so an object joins the page only once its
 * element is complete.
 */
package app.xml;

import app.model.JobDetail;
import app.model.ResultPage;
import app.model.Section;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one page of jobs/search:
 * <result count="20" total="153"><section heading="2014-08-31">
 *   <job ref="123" saved="false"><title>..</title><company ref="COMPANYREF">..</company></job>
 * </section></result>
 * count is the number of jobs on this page (kept as the page number), job@ref goes to company,
 * title to website, company text to address, company@ref to description, saved="true" to active.
 */
public class ResultXmlHandler extends DefaultHandler
{
	ResultPage result;
	Section section;
	JobDetail job;
	String currentTag;

	public ResultPage getResult() {return this.result;}

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts)
	{
    		this.currentTag = localName;
		if (localName.equals("result"))
		{
			this.result = new ResultPage();
			this.result.setPageNumber(toInt(atts.getValue("count")));
			this.result.setTotalCount(toInt(atts.getValue("total")));
		}
		else if (localName.equals("section"))
		{
			this.section = new Section();
			this.section.setHeading(atts.getValue("heading"));
			this.section.setDetails(new ArrayList<JobDetail>());
		}
		else if (localName.equals("job"))
		{
			this.job = new JobDetail();
			this.job.setCompany(atts.getValue("ref"));
			this.job.setActive("true".equals(atts.getValue("saved")));
		}
		else if (localName.equals("company") && this.job != null)
		{
			// The null check skips a company element met before the first job.
			this.job.setDescription(atts.getValue("ref"));
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		this.currentTag = "";
		if (localName.equals("job") && this.section != null)
		{
			this.section.details.add(this.job);
		}
		else if (localName.equals("section") && this.result != null)
		{
			this.result.sections.add(this.section);
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		// Each chunk has "#38;" turned into "&" before it is joined, so "A#38;B" becomes "A&B".
		String text = new String(ch, start, length).replace("#38;", "&");
		if (this.currentTag.equals("title"))
		{
			this.job.setWebsite((this.job.getWebsite() == null) ? text : (this.job.getWebsite() + text));
		}
		else if (this.currentTag.equals("company"))
		{
			this.job.setAddress((this.job.getAddress() == null) ? text : (this.job.getAddress() + text));
		}
	}

	private static int toInt(String value)
	{
		try
		{
			// trim allows spaces around the number, and a missing attribute or non-numeric text is
			// caught and gives 0; for example, " 20 " gives 20 and "abc" gives 0.
			return Integer.parseInt(value.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
