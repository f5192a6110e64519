/*
 * Parses one article document into a KeyValue. An article element creates the object, text inside
 * content elements is appended to its value, and text inside image elements is appended to its
 * key. A SAX parser may split one text node over several characters calls, so each field starts
 * from the first chunk and appends the rest.
 */
package app.xml;

import app.model.KeyValue;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ArticleHandler extends DefaultHandler
{
	/**
	 * Replaced by each opening article element, so getArticle returns the last one parsed, or null
	 * if none appeared.
	 */
	KeyValue article;
	String currentTag;

	public KeyValue getArticle() {return this.article;}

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
		// Matches on localName, which SAX fills only when the parser is namespace-aware.
		if (localName.equals("article"))
		{
			this.article = new KeyValue();
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
		// Clearing the tag stops whitespace between elements from being appended to the last
		// field.
		this.currentTag = "";
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		String text = new String(ch, start, length);
		if (this.currentTag.equals("content"))
		{
			if (this.article.getValue() == null)
			{
				this.article.setValue(text);
			}
			else
			{
				this.article.setValue(this.article.getValue() + text);
			}
		}
		else if (this.currentTag.equals("image"))
		{
			if (this.article.getKey() == null)
			{
				this.article.setKey(text);
			}
			else
			{
				this.article.setKey(this.article.getKey() + text);
			}
		}
	}
}
