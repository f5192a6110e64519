/*
 * Builds a list of JobDetail objects, one per job element. The opening tag stores the ref
 * attribute as the company. Text of title children is appended to website and text of company
 * children to address. The closing tag adds the object to the list that getJobs returns.
 */
package app.xml;

import app.model.JobDetail;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class JobListHandler extends DefaultHandler
{
	List<JobDetail> jobs = new ArrayList<JobDetail>();
	JobDetail job;
	String currentTag;

	/**
	 * The element name that starts and ends each entry, compared against localName in both
	 * handlers.
	 */
	private String jobTag = "job";
	//===========================================================
    // Methods
    //===========================================================

	public List<JobDetail> getJobs()
	{
		return this.jobs;
	}

    @Override
    public void startDocument()
	{
    }

    @Override
    public void endDocument()
	{
    }

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts)
	{
    		this.currentTag = localName;
		if (localName.equals(jobTag))
		{
			this.job = new JobDetail();
			// An absent ref attribute leaves the company null.
			this.job.setCompany(atts.getValue("ref"));
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		this.currentTag = "";
		if (localName.equals(jobTag))
		{
			if (this.job != null)
			{
				this.jobs.add(this.job);
			}
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		// Each chunk has the text #38; replaced by an ampersand, so R#38;D becomes R&D. A sequence
		// split across two chunks is not replaced.
		text = text.replace("#38;", "&");

		// title and company are matched as the innermost open element, so their text goes to the
		// JobDetail made by the last job tag.
		if (this.currentTag.equals("title"))
		{
			this.job.setWebsite((this.job.getWebsite() == null) ? text : (this.job.getWebsite() + text));

		}
		else if (this.currentTag.equals("company"))
		{
			this.job.setAddress((this.job.getAddress() == null) ? text : (this.job.getAddress() + text));
		}
	}
}
