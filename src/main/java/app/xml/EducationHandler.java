/*
 * Parses a list of education entries into PostalAddress objects, one per education element, using
 * the address fields as slots. The id attribute goes to street, qualification text to city,
 * institute to phone, studyfield to state, from to country, and to to zip. Every field appends
 * later chunks, so split text is joined. Closing an education element adds the current object to
 * the list that getEducations returns.
 */
package app.xml;

import app.model.PostalAddress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EducationHandler extends DefaultHandler
{
	List<PostalAddress> educations = new ArrayList<PostalAddress>();
	PostalAddress education;
	String currentTag;

	//===========================================================
    // Methods
    //===========================================================

	public List<PostalAddress> getEducations()
	{
		return this.educations;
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
		if (localName.equals("education"))
		{
			this.education = new PostalAddress();
			// The id attribute is stored in the street field.
			this.education.setStreet(atts.getValue("id"));
		}
		if (localName.equals("educations"))
		{
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		this.currentTag = "";
		// Adds the object made by the last opening education tag without a null check.
		if (localName.equals("education"))
		{
			this.educations.add(this.education);
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		// Child elements must sit inside an education element, because their text is written into
		// the object that element created.
		if (this.currentTag.equals("qualification"))
		{
			if (this.education.getCity() == null)
			{
				this.education.setCity(text);
			}
			else
			{
				this.education.setCity(this.education.getCity() + text);
			}
		}
		else if (this.currentTag.equals("institute"))
		{
			if (this.education.getPhone() == null)
			{
				this.education.setPhone(text);
			}
			else
			{
				this.education.setPhone(this.education.getPhone() + text);
			}
		}
		else if (this.currentTag.equals("studyfield"))
		{
			// studyfield, from and to append each chunk, as qualification and institute do.
			this.education.setState(this.education.getState() == null ? text : this.education.getState() + text);
		}
		else if (this.currentTag.equals("from"))
		{
			this.education.setCountry(this.education.getCountry() == null ? text : this.education.getCountry() + text);
		}
		else if (this.currentTag.equals("to"))
		{
			this.education.setZip(this.education.getZip() == null ? text : this.education.getZip() + text);
		}
	}
}
