/*
 * Collects the text of content elements into one string. Text from several content elements is
 * joined with nothing between them, and getContent returns null if none appeared.
 */
package app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ContentHandler extends DefaultHandler
{
	String currentTag;
	/**
	 * Stays null until a content element yields text.
	 */
	String content = null;

	public String getContent() {return this.content;}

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
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		// Emptying the tag keeps text outside content elements out of the result.
    		this.currentTag = "";
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		if (this.currentTag.equals("content"))
		{
			if (this.content == null)
			{
				this.content = text;
			}
			else
			{
				this.content = this.content + text;
			}
		}
	}
}
