/*
 * Parses one job document into a Vacancy. Each child element's text is appended to a Vacancy field
 * with a different name: title to region, company to company, description to salary,
 * relevantworkingexp to employment, totalworkingexp to location, qualification to category,
 * jobnature to date, jobtype to contact and salary to url. The job element creates the Vacancy and
 * supplies attribute values, and a company element also sets area from its ref attribute.
 */
package app.xml;

import app.model.Vacancy;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class JobHandler extends DefaultHandler
{
	/**
	 * Replaced by each opening job element, so getJob returns the last one.
	 */
	Vacancy job;
	String currentTag;

	public Vacancy getJob() {return this.job;}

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
		if (localName.equals("job"))
		{
			this.job = new Vacancy();

			atts.getValue("ref");
			// The ref attribute is passed to ignoreUrl, date goes into title, and href is passed
			// to ignoreDate.
			this.job.ignoreUrl(atts.getValue("ref"));

			this.job.setTitle(atts.getValue("date"));
			this.job.ignoreDate(atts.getValue("href"));

		}
		else if (localName.equals("company"))
		{
			// A company element must come after a job element opens, because it writes into that
			// job's Vacancy.
			this.job.setArea(atts.getValue("ref"));
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		this.currentTag = "";
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		// Each branch appends rather than assigns, so a field split across several characters
		// calls, such as a long description, arrives whole.
		if (this.currentTag.equals("title"))
		{
			if (this.job.getRegion() == null)
			{
				this.job.setRegion(text);
			}
			else
			{
				this.job.setRegion(this.job.getRegion() + text);
			}
		}
		else if (this.currentTag.equals("company"))
		{
			if (this.job.getCompany() == null)
			{
				this.job.setCompany(text);
			}
			else
			{
				this.job.setCompany(this.job.getCompany() + text);
			}
		}
		else if (this.currentTag.equals("description"))
		{
			if (this.job.getSalary() == null)
			{
				this.job.setSalary(text);
			}
			else
			{
				this.job.setSalary(this.job.getSalary() + text);
			}
		}
		else if (this.currentTag.equals("relevantworkingexp"))
		{
			if (this.job.getEmployment() == null)
			{
				this.job.setEmployment(text);
			}
			else
			{
				this.job.setEmployment(this.job.getEmployment() + text);
			}
		}
		else if (this.currentTag.equals("totalworkingexp"))
		{
			if (this.job.getLocation() == null)
			{
				this.job.setLocation(text);
			}
			else
			{
				this.job.setLocation(this.job.getLocation() + text);
			}
		}
		else if (this.currentTag.equals("qualification"))
		{
			if (this.job.getCategory() == null)
			{
				this.job.setCategory(text);
			}
			else
			{
				this.job.setCategory(this.job.getCategory() + text);
			}
		}
		else if (this.currentTag.equals("jobnature"))
		{
			if (this.job.getDate() == null)
			{
				this.job.setDate(text);
			}
			else
			{
				this.job.setDate(this.job.getDate() + text);
			}
		}
		else if (this.currentTag.equals("jobtype"))
		{
			if (this.job.getContact() == null)
			{
				this.job.setContact(text);
			}
			else
			{
				this.job.setContact(this.job.getContact() + text);
			}
		}
		else if (this.currentTag.equals("salary"))
		{
			if (this.job.getUrl() == null)
			{
				this.job.setUrl(text);
			}
			else
			{
				this.job.setUrl(this.job.getUrl() + text);
			}
		}
	}
}
