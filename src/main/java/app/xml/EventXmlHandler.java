/*
 * Parses an events reply with SAX into a list of Listing, one per event element. startElement
 * opens a Listing on each event and takes its url attribute. characters appends text to the field
 * chosen by the current tag, joining split chunks onto any earlier value. endElement clears the
 * tag and adds the finished event.
 */
package app.xml;

import app.model.Listing;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One Listing per event of events/list:
 * <events><event url="https://..."><title>..</title><date>..</date><image>URL</image></event></events>
 * Mapped as ArticleListHandler maps an article: title to city, date to region, image to date,
 * url to url.
 */
public class EventXmlHandler extends DefaultHandler
{
	List<Listing> events = new ArrayList<Listing>();
	Listing event;
	String currentTag;

	public List<Listing> getEvents()
	{
		return this.events;
	}

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts)
	{
    		this.currentTag = localName;
		if (localName.equals("event"))
		{
			this.event = new Listing();
			// A missing url attribute leaves url null.
			this.event.setUrl(atts.getValue("url"));
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		// Without this reset, whitespace after </title> would be appended to the city field.
    		this.currentTag = "";
		if (localName.equals("event") && this.event != null)
		{
			this.events.add(this.event);
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		if (this.currentTag.equals("title"))
		{
			this.event.setCity((this.event.getCity() == null) ? text : (this.event.getCity() + text));
		}
		else if (this.currentTag.equals("date"))
		{
			this.event.setRegion((this.event.getRegion() == null) ? text : (this.event.getRegion() + text));
		}
		else if (this.currentTag.equals("image"))
		{
			this.event.setDate((this.event.getDate() == null) ? text : (this.event.getDate() + text));
		}
	}
}
