/*
 * Parses one request document into a Contact. The request element's id attribute is passed to
 * ignoreEmail, text of content elements is appended to phone, and text of job elements is appended
 * to email. Split chunks are joined.
 */
package app.xml;

import app.model.Contact;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RequestHandler extends DefaultHandler
{
	/**
	 * Replaced by each opening request element, so getRequest returns the last one, or null if
	 * none appeared.
	 */
	Contact request;
	String currentTag;

	public Contact getRequest() {return this.request;}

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
		if (localName.equals("request"))
		{
			this.request = new Contact();
			// getValue returns null when the id attribute is absent.
			this.request.ignoreEmail(atts.getValue("id"));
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
		// Because the tag is cleared on every close, only text whose innermost element is content
		// or job is kept.
		if (this.currentTag.equals("content"))
		{
			if (this.request.getPhone() == null)
			{
				this.request.setPhone(text);
			}
			else
			{
				this.request.setPhone(this.request.getPhone() + text);
			}
		}
		else if (this.currentTag.equals("job"))
		{
			if (this.request.getEmail() == null)
			{
				this.request.setEmail(text);
			}
			else
			{
				this.request.setEmail(this.request.getEmail() + text);
			}
		}
	}
}
