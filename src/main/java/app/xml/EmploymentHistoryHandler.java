/*
 * Parses a works reply with SAX into a list of EmploymentRecord, one per work element, which
 * getEmploymentRecords returns. startElement records the current tag and opens a record on each
 * work element. characters copies text into that record's field for the current tag, and
 * endElement clears the tag and appends the finished record. Text may arrive in several chunks, so
 * each field joins its chunks, either onto the value already set or through a buffer cleared at
 * each element start.
 */
package app.xml;

import app.model.EmploymentRecord;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One EmploymentRecord per work of users/view?type=works:
 * <works><work id="3"><title/><jobnature/><from>YYYY-MM</from><to>YYYY-MM</to>
 *   <present>false</present><company/><joblevel/><role/></work></works>
 * jobnature and joblevel hold the ref labels, as the update sends them.
 */
public class EmploymentHistoryHandler extends DefaultHandler
{
	List<EmploymentRecord> works = new ArrayList<EmploymentRecord>();
	EmploymentRecord work;
	String currentTag;
	StringBuilder currentText = new StringBuilder();

	public List<EmploymentRecord> getEmploymentRecords()
	{
		return this.works;
	}

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts)
	{
    		this.currentTag = localName;
    		// Clearing here lets the from, to, present, jobnature and joblevel branches rebuild
    		// the whole text from the buffer on each chunk; for example, chunks "2014-" then "08"
    		// set from to "2014-08".
    		this.currentText.setLength(0);
		if (localName.equals("work"))
		{
			this.work = new EmploymentRecord();
			this.work.setId(atts.getValue("id"));
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		// Clearing the tag makes whitespace between elements, such as the indent before the
    		// next tag, match no branch.
    		this.currentTag = "";
		if (localName.equals("work") && this.work != null)
		{
			this.works.add(this.work);
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		if (this.currentTag.equals("title"))
		{
			this.work.setTitle((this.work.getTitle() == null) ? text : (this.work.getTitle() + text));
		}
		else if (this.currentTag.equals("company"))
		{
			this.work.setCompany((this.work.getCompany() == null) ? text : (this.work.getCompany() + text));
		}
		else if (this.currentTag.equals("role"))
		{
			this.work.setRole((this.work.getRole() == null) ? text : (this.work.getRole() + text));
		}
		else if (this.currentTag.equals("jobnature"))
		{
			this.work.setJobNature(this.currentText.append(text).toString());
		}
		else if (this.currentTag.equals("joblevel"))
		{
			this.work.setJobLevel(this.currentText.append(text).toString());
		}
		else if (this.currentTag.equals("from"))
		{
			this.work.setFrom(this.currentText.append(text).toString());
		}
		else if (this.currentTag.equals("to"))
		{
			this.work.setTo(this.currentText.append(text).toString());
		}
		else if (this.currentTag.equals("present"))
		{
			this.work.setPresent(this.currentText.append(text).toString());
		}
	}
}
