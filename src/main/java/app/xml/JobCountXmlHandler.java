package app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the number of open jobs from jobs/count:
 * <jobs><count>12345</count></jobs>
 * getJobCount is the count text as sent, or null when there is no count element.
 */
public class JobCountXmlHandler extends DefaultHandler
{
	String currentTag;
	String jobCount = null;

	public String getJobCount() {return this.jobCount;}

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts)
	{
    		this.currentTag = localName;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		// Reset so text after the count element is not appended to the count.
    		this.currentTag = "";
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		if (this.currentTag.equals("count"))
		{
			// Chunks are joined untrimmed and unparsed, e.g. "12" then "345" give "12345".
			this.jobCount = (this.jobCount == null) ? text : (this.jobCount + text);
		}
	}
}
