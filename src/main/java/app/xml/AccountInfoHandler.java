package app.xml;

import app.model.UserProfile;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a UserProfile from users/view?type=general|personal:
 * <user><email/><disclosecv>true</disclosecv><jobalert>D</jobalert><firstname/><lastname/><tel/><address/>
 *   <birthdate>YYYY-MM-DD</birthdate><gender>M</gender><qualification/><studyfield/>
 *   <totalworkingexp/><salary/></user>
 * qualification, studyfield, totalworkingexp and gender hold ref labels; salary "0" is negotiable;
 * jobalert is "D" for daily job alerts and "N" for none.
 * The profile passed in is filled, so fields the reply leaves out keep their values; each element
 * sent replaces its field, which is why text is gathered per element and set at its end.
 */
public class AccountInfoHandler extends DefaultHandler
{
	UserProfile profile;
	StringBuilder text = new StringBuilder();

	public AccountInfoHandler(UserProfile profile)
	{
		this.profile = profile;
	}

	public UserProfile getProfile() {return this.profile;}

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts)
	{
		// Cleared at each start tag, so whitespace before a child is not part of its value.
		this.text.setLength(0);
		// A profile passed in is filled, not replaced; one is created only when none was given.
		if (localName.equals("user") && this.profile == null)
		{
			this.profile = new UserProfile();
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
	{
		// With no profile passed in, elements before the user element are dropped.
		if (this.profile == null)
		{
			return;
		}
		String value = this.text.toString();
		// An empty element sets its field to "", not null.
		if (localName.equals("email")) this.profile.setEmail(value);
		else if (localName.equals("disclosecv")) this.profile.setDisclose(value);
		else if (localName.equals("jobalert")) this.profile.setJobAlert(value);
		else if (localName.equals("firstname")) this.profile.setFirstName(value);
		else if (localName.equals("lastname")) this.profile.setLastName(value);
		else if (localName.equals("tel")) this.profile.setTel(value);
		else if (localName.equals("address")) this.profile.setAddress(value);
		else if (localName.equals("birthdate")) this.profile.setBirthdate(value);
		else if (localName.equals("gender")) this.profile.setGender(value);
		else if (localName.equals("qualification")) this.profile.setQualification(value);
		else if (localName.equals("studyfield")) this.profile.setStudyField(value);
		else if (localName.equals("totalworkingexp")) this.profile.setWorkExperience(value);
		else if (localName.equals("salary")) this.profile.setSalary(value);
		// Cleared so the next end tag does not begin with this element's text.
		this.text.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length)
	{
		// SAX may split one text node over several calls; appending keeps the whole value.
		this.text.append(ch, start, length);
	}
}
