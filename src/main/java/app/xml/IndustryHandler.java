/*
 * Reads one filter description into a SearchFilter. Status text becomes the keyword, each industry
 * element adds one string to the tags list, and each jobnature element adds one to the categories
 * list. The industries and jobnatures elements create those lists, so each must open before its
 * items.
 */
package app.xml;

import app.model.SearchFilter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class IndustryHandler extends DefaultHandler
{
	/**
	 * Created once per handler, so a handler parses a single document.
	 */
	SearchFilter info = new SearchFilter();
	String currentTag;
	String text;

	public SearchFilter getInfo() {return this.info;}

    @Override
    public void startDocument()
	{
    }

    @Override
    public void endDocument()
	{
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{
    		this.currentTag = localName;
		// Every opening tag clears the buffer, so each item added holds only its own text.
		this.text = "";
		if (localName.equals("industries"))
		{
			this.info.setTags(new ArrayList<String>());
		}
		else if (localName.equals("jobnatures"))
		{
			this.info.setCategories(new ArrayList<String>());
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
		this.currentTag = "";

		List<String> terms;
		// Closing tags other than industry and jobnature add nothing.
		if (localName.equals("industry"))
		{
			terms = this.info.getTags();
		}
		else if (localName.equals("jobnature"))
		{
			terms = this.info.getCategories();
		}
		else
		{
			return;
		}

		// Adds all text gathered since this element opened.
		terms.add(text);
	}

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		if (this.currentTag.equals("status"))
		{
			this.info.setKeyword(this.info.getKeyword() == null ? text : this.info.getKeyword() + text);
		}
		else if (this.currentTag.equals("industry") || this.currentTag.equals("jobnature"))
		{
			// Appends to the field, not to the local variable of the same name. Chunks of one
			// item, such as IT, &, Web, are therefore joined as IT&Web before endElement adds
			// them.
			this.text += text;
		}
	}
}
