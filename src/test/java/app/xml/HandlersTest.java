/*
 * Feeds small XML strings to each portal handler and checks what its getter returns when an
 * element or attribute is missing or empty. Each test builds a fresh handler, passes it through
 * parse and reads the result straight from the returned handler, so each handler sees one document
 * only.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.model.EmploymentRecord;
import app.model.Identifier;
import app.model.ResultPage;
import app.model.UserProfile;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the portal handlers give for a missing or empty element, the nulls their callers check for.
 * The JVM parser gives local names only when it is namespace aware.
 */
public class HandlersTest {

    /**
     * Each call builds its own parser, and the handler comes back with its type kept, so the test
     * can chain its getter onto the call.
     */
    private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler;
    }

    @Test
    public void loginResponseIsNullWithoutAResultAndLeavesAMissingKeyNull() throws Exception {
        // A document whose root is not result gives no identifier at all, so callers see null
        // rather than an empty identifier.
        assertNull(parse(new LoginResponseHandler(), "<user><id>0</id></user>").getIdentifier());
        Identifier failed = parse(new LoginResponseHandler(),
                "<result><id>1</id><name>密碼錯誤</name></result>").getIdentifier();
        // The result carries both an id and a name, yet only the id is mapped; the description
        // stays null.
        assertEquals("1", failed.getId());
        assertNull(failed.getDescription());
    }

    @Test
    public void searchResultKeepsASectionWithoutHeadingAndAJobNotSaved() throws Exception {
        // Two sections: the first has a heading attribute and a job with a title and company, the
        // second has no heading attribute at all.
        ResultPage page = parse(new ResultXmlHandler(),
                "<result count=\"2\" total=\"153\"><section heading=\"2014-08-31\">"
                + "<job ref=\"124\"><title>司機</title><company>C</company></job>"
                + "</section><section><job ref=\"125\"><title>廚師</title></job></section></result>").getResult();
        // The section without a heading is kept, with a null heading, rather than dropped.
        assertNull(page.getSections().get(1).getHeading());
        // Nothing in this XML marks the job, so it comes out inactive.
        assertFalse(page.getSections().get(0).getDetails().get(0).isActive());
        // One job in each of the two sections gives 2; the total attribute of 153 is not what
        // countItems returns.
        assertEquals(2, page.countItems());
    }

    @Test
    public void accountInfoKeepsWhatIsNotSentAndEmptiesAnEmptyElement() throws Exception {
        // The handler fills the profile it is given instead of making a new one, so the password,
        // absent from the XML, keeps its seeded value.
        UserProfile seed = new UserProfile();
        seed.setPassword("secret");
        seed.setTel("91234567");
        UserProfile p = parse(new AccountInfoHandler(seed), "<user><email>a@b.example</email><tel></tel></user>").getProfile();
        assertSame(seed, p);
        assertEquals("secret", p.getPassword());
        // An element that is present but empty overwrites the seeded tel with the empty string,
        // not null.
        assertEquals("", p.getTel());

        // With a null seed the handler still produces a profile, which holds the email.
        assertEquals("x@y.example", parse(new AccountInfoHandler(null),
                "<user><email>x@y.example</email></user>").getProfile().getEmail());
    }

    @Test
    public void aWorkUpToThePresentHasNoEndDate() throws Exception {
        List<EmploymentRecord> works = parse(new EmploymentHistoryHandler(),
                "<works><work id=\"4\"><title>主任</title><present>true</present></work></works>").getEmploymentRecords();
        assertEquals("true", works.get(0).getPresent());
        // The XML has no end element, so the end date stays null while present holds the text
        // "true".
        assertNull(works.get(0).getTo());
    }

    @Test
    public void jobCountReadsTheCountOrNull() throws Exception {
        // The count is returned as the element's text, a string, not as a number.
        assertEquals("12345", parse(new JobCountXmlHandler(), "<jobs><count>12345</count></jobs>").getJobCount());
        // An empty jobs element gives null rather than zero or an empty string.
        assertNull(parse(new JobCountXmlHandler(), "<jobs/>").getJobCount());
    }
}
