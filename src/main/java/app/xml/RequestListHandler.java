/*
 * Builds a list of ContactPerson objects from a requests element. The requests element opens a new
 * list and remembers its unread attribute. Each request creates a person with id in last name,
 * read in email and that unread value in first name. Text of title and company children fills
 * phone and mobile, and closing a request adds it to the list.
 */
package app.xml;

import app.model.ContactPerson;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RequestListHandler extends DefaultHandler
{
	/**
	 * Stays null until a requests element opens, so getRequests returns null for a document
	 * without one.
	 */
	List<ContactPerson> requests;
	ContactPerson request;
	String currentTag;
	String unreadFlag;

	public List<ContactPerson> getRequests() {return this.requests;}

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
		if (localName.equals("requests"))
		{
			this.requests = new ArrayList<ContactPerson>();
			// Every request copies this same value, so all entries in one list share their
			// parent's unread attribute.
			this.unreadFlag = atts.getValue("unread");
		}
		else if (localName.equals("request"))
		{
			this.request = new ContactPerson();
			// The id attribute goes to last name and read to email; absent attributes give null.
			this.request.setLastName(atts.getValue("id"));
			this.request.setEmail(atts.getValue("read"));
			this.request.setFirstName(this.unreadFlag);
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		this.currentTag = "";
		// Requests must sit inside a requests element, whose opening tag created the list this
		// adds to.
		if (localName.equals("request"))
		{
			this.requests.add(this.request);
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		if (this.currentTag.equals("title"))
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
		else if (this.currentTag.equals("company"))
		{
			if (this.request.getMobile() == null)
			{
				this.request.setMobile(text);
			}
			else
			{
				this.request.setMobile(this.request.getMobile() + text);
			}
		}
	}
}
