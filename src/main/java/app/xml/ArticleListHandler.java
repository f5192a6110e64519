/*
 * Builds a list of Listing objects, one per article element. An opening article creates a Listing
 * from its attributes. Text directly inside the article element is appended to its city. The
 * closing tag adds the finished Listing to the list that getArticles returns.
 */
package app.xml;

import app.model.Listing;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ArticleListHandler extends DefaultHandler
{
	List<Listing> articles = new ArrayList<Listing>();
	Listing article;
	String currentTag;

	//===========================================================
    // Methods
    //===========================================================

	public List<Listing> getArticles()
	{
		return this.articles;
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
		if (localName.equals("article"))
		{
			this.article = new Listing();
			// The id attribute goes to url, date to region and image to date; an absent attribute
			// gives null from getValue.
			this.article.setUrl(atts.getValue("id"));
			this.article.setRegion(atts.getValue("date"));
			this.article.setDate(atts.getValue("image"));
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
    		// After any child element closes, the tag is empty rather than article, so article
    		// text that follows a child is not added to city.
    		this.currentTag = "";
		if (localName.equals("article"))
		{
			if (this.article != null)
			{
				this.articles.add(this.article);
			}
		}
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		// Only chunks read while article is the innermost open element are appended.
		if (this.currentTag.equals("article"))
		{
			if (this.article.getCity() == null)
			{
				this.article.setCity(text);
			}
			else
			{
				this.article.setCity(this.article.getCity() + text);
			}
		}
	}
}
