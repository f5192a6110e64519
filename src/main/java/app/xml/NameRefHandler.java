/*
 * Collects Tag objects for whatever element name the constructor receives, so one class serves
 * several lists. Each matching element creates a Tag. Text of a name child is appended to its code
 * and text of a ref child to its label. The closing tag adds the Tag to the list that getItems
 * returns.
 */
package app.xml;

import app.model.Tag;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class NameRefHandler extends DefaultHandler
{
	List<Tag> items = new ArrayList<Tag>();
	Tag item;
	String currentTag;
	private String targetTag;
	//===========================================================
    // Methods
    //===========================================================

    public NameRefHandler(String tag)
	{
		// Compared against localName on both open and close, so the name must match the element
		// exactly.
		this.targetTag = tag;
	}

	public List<Tag> getItems()
	{
		return this.items;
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
		// A nested element with the target name would replace the Tag being filled.
		if (localName.equals(this.targetTag))
		{
			this.item = new Tag();
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		this.currentTag = "";
		if (localName.equals(this.targetTag))
		{
			if (this.item != null)
			{
				this.items.add(this.item);
			}
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		// Text of name and ref goes to the most recently created Tag, even if that element's close
		// has already added it to the list.
		if (this.currentTag.equals("name"))
		{
			if (this.item.getCode() == null)
			{
				this.item.setCode(text);
			}
			else
			{
				this.item.setCode(this.item.getCode() + text);
			}
		}
		else if (this.currentTag.equals("ref"))
		{
			if (this.item.getLabel() == null)
			{
				this.item.setLabel(text);
			}
			else
			{
				this.item.setLabel(this.item.getLabel() + text);
			}
		}
	}
}
