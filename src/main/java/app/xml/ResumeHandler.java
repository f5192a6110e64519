/*
 * Parses one resume document into an Option. The resume element's date attribute becomes the name,
 * text of path is appended to the type, and text of disclosecv is appended to the value. Split
 * text nodes are joined.
 */
package app.xml;

import app.model.Option;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ResumeHandler extends DefaultHandler
{
	/**
	 * Replaced by each opening resume element, so getResume returns the last one, or null if none
	 * appeared.
	 */
	Option resume;
	String currentTag;

	public Option getResume() {return this.resume;}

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
		if (localName.equals("resume"))
		{
			this.resume = new Option();
			// getValue gives null when the date attribute is absent, leaving the name null.
			this.resume.setName(atts.getValue("date"));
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
		// Both fields append, so a path delivered in chunks such as files, /, cv.pdf is stored as
		// files/cv.pdf.
		if (this.currentTag.equals("path"))
		{
			if (this.resume.getType() == null)
			{
				this.resume.setType(text);
			}
			else
			{
				this.resume.setType(this.resume.getType() + text);
			}
		}
		else if (this.currentTag.equals("disclosecv"))
		{
			if (this.resume.getValue() == null)
			{
				this.resume.setValue(text);
			}
			else
			{
				this.resume.setValue(this.resume.getValue() + text);
			}
		}
	}
}
