/*
 * Parses a result reply with SAX into one Identifier, which is created at the result element and
 * returned by getIdentifier. characters appends each text chunk to the id, name or description
 * field named by the current tag, so text split across calls is joined. endElement clears the tag
 * so whitespace between elements is not added.
 */
package app.xml;

import app.model.Identifier;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the result of a portal write or login:
 * <result><id>0</id><name>message</name><description>KEY</description></result>
 * id "0" is success, name is the message shown, description the login key (login only).
 */
public class LoginResponseHandler extends DefaultHandler
{
	Identifier identifier;
	String currentTag;

	public Identifier getIdentifier() {return this.identifier;}

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts)
	{
    		this.currentTag = localName;
		if (localName.equals("result"))
		{
			this.identifier = new Identifier();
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
		// Text before <result> is dropped, and getIdentifier stays null when the reply has no
		// result element.
		if (this.identifier == null)
		{
			return;
		}
		if (this.currentTag.equals("id"))
		{
			this.identifier.setId(this.identifier.getId() == null ? text : this.identifier.getId() + text);
		}
		else if (this.currentTag.equals("name"))
		{
			this.identifier.setName(this.identifier.getName() == null ? text : this.identifier.getName() + text);
		}
		else if (this.currentTag.equals("description"))
		{
			this.identifier.setDescription(this.identifier.getDescription() == null ? text : this.identifier.getDescription() + text);
		}
	}
}
