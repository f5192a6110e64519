/*
 * Builds a list of Category objects, one per category element. The opening tag creates the object
 * with its id attribute, the element's own text becomes its name, and the closing tag appends it
 * to the list that getCategories returns.
 */
package app.xml;

import app.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler
{
	List<Category> categories = new ArrayList<Category>();
	Category category;
	String currentTag;

	//===========================================================
    // Methods
    //===========================================================

	public List<Category> getCategories()
	{
		return this.categories;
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
		if (localName.equals("category"))
		{
			this.category = new Category();
			// getValue returns null when the id attribute is absent, leaving the id null.
			this.category.setId(atts.getValue("id"));
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		// Because the tag is cleared on every close, category text after a nested child is not
    		// appended to the name.
    		this.currentTag = "";
		if (localName.equals("category"))
		{
			if (this.category != null)
			{
				this.categories.add(this.category);
			}
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		// Split chunks such as Sales, &, Marketing are joined into one name, Sales&Marketing.
		if (this.currentTag.equals("category"))
		{
			if (this.category.getName() == null)
			{
				this.category.setName(text);
			}
			else
			{
				this.category.setName(this.category.getName() + text);
			}
		}
	}
}
