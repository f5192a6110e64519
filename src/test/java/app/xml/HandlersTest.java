package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.model.EmploymentRecord;
import app.model.Identifier;
import app.model.JobDetail;
import app.model.Listing;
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
 * Each new portal handler reads a reply of the shape in its class comment into what its callers
 * read. The JVM parser gives local names only when it is namespace aware.
 */
public class HandlersTest {

    private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler;
    }

    @Test
    public void loginResponseReadsCodeMessageAndKey() throws Exception {
        Identifier ok = parse(new LoginResponseHandler(),
                "<result><id>0</id><name>已儲存</name><description>KEY1</description></result>").getIdentifier();
        assertEquals("0", ok.getId());
        assertEquals("已儲存", ok.getName());
        assertEquals("KEY1", ok.getDescription());

        Identifier failed = parse(new LoginResponseHandler(),
                "<result><id>1</id><name>密碼錯誤</name></result>").getIdentifier();
        assertEquals("1", failed.getId());
        assertNull(failed.getDescription());
    }

    @Test
    public void searchResultReadsPageSectionsAndJobs() throws Exception {
        ResultPage page = parse(new ResultXmlHandler(),
                "<result count=\"2\" total=\"153\">"
                + "<section heading=\"2014-08-31\">"
                + "<job ref=\"123\" saved=\"true\"><title>會計文員</title><company ref=\"C9\">A #38; B</company></job>"
                + "<job ref=\"124\" saved=\"false\"><title>司機</title><company>C</company></job>"
                + "</section><section><job ref=\"125\"><title>廚師</title></job></section></result>").getResult();
        assertEquals(2, page.getPageNumber());
        assertEquals(153, page.getTotalCount());
        assertEquals(2, page.getSections().size());
        assertEquals("2014-08-31", page.getSections().get(0).getHeading());
        assertNull(page.getSections().get(1).getHeading());

        JobDetail first = page.getSections().get(0).getDetails().get(0);
        assertEquals("123", first.getCompany());
        assertEquals("會計文員", first.getWebsite());
        assertEquals("A & B", first.getAddress());
        assertEquals("C9", first.getDescription());
        assertTrue(first.isActive());
        assertFalse(page.getSections().get(0).getDetails().get(1).isActive());
        assertEquals(3, page.countItems());
    }

    @Test
    public void accountInfoFillsThePassedProfileAndKeepsWhatIsNotSent() throws Exception {
        UserProfile seed = new UserProfile();
        seed.setPassword("secret");
        seed.setTel("91234567");
        AccountInfoHandler handler = parse(new AccountInfoHandler(seed),
                "<user><email>a@b.example</email><disclosecv>true</disclosecv><firstname>大文</firstname>"
                + "<lastname>陳</lastname><tel></tel><address>九龍</address><birthdate>1990-01-02</birthdate>"
                + "<gender>M</gender><qualification>DEG</qualification><studyfield>ACC</studyfield>"
                + "<totalworkingexp>3</totalworkingexp><salary>0</salary></user>");
        UserProfile p = handler.getProfile();
        assertSame(seed, p);
        assertEquals("secret", p.getPassword());
        assertEquals("", p.getTel());
        assertEquals("a@b.example", p.getEmail());
        assertEquals("true", p.getDisclose());
        assertEquals("大文", p.getFirstName());
        assertEquals("陳", p.getLastName());
        assertEquals("九龍", p.getAddress());
        assertEquals("1990-01-02", p.getBirthdate());
        assertEquals("M", p.getGender());
        assertEquals("DEG", p.getQualification());
        assertEquals("ACC", p.getStudyField());
        assertEquals("3", p.getWorkExperience());
        assertEquals("0", p.getSalary());

        assertEquals("x@y.example", parse(new AccountInfoHandler(null),
                "<user><email>x@y.example</email></user>").getProfile().getEmail());
    }

    @Test
    public void employmentHistoryReadsOneRecordPerWork() throws Exception {
        List<EmploymentRecord> works = parse(new EmploymentHistoryHandler(),
                "<works><work id=\"3\"><title>文員</title><jobnature>ADM</jobnature><from>2010-01</from>"
                + "<to>2012-06</to><present>false</present><company>甲公司</company><joblevel>JR</joblevel>"
                + "<role>打字</role></work><work id=\"4\"><title>主任</title><present>true</present></work></works>")
                .getEmploymentRecords();
        assertEquals(2, works.size());
        EmploymentRecord w = works.get(0);
        assertEquals("3", w.getId());
        assertEquals("文員", w.getTitle());
        assertEquals("ADM", w.getJobNature());
        assertEquals("2010-01", w.getFrom());
        assertEquals("2012-06", w.getTo());
        assertEquals("false", w.getPresent());
        assertEquals("甲公司", w.getCompany());
        assertEquals("JR", w.getJobLevel());
        assertEquals("打字", w.getRole());
        assertEquals("4", works.get(1).getId());
        assertEquals("true", works.get(1).getPresent());
        assertNull(works.get(1).getTo());
    }

    @Test
    public void eventsMapLikeArticles() throws Exception {
        List<Listing> events = parse(new EventXmlHandler(),
                "<events><event url=\"https://events.example/1\"><title>招聘會</title><date>2014-09-10</date>"
                + "<image>https://events.example/1.png</image></event></events>").getEvents();
        assertEquals(1, events.size());
        Listing e = events.get(0);
        assertEquals("招聘會", e.getCity());
        assertEquals("2014-09-10", e.getRegion());
        assertEquals("https://events.example/1.png", e.getDate());
        assertEquals("https://events.example/1", e.getUrl());
    }

    @Test
    public void jobCountReadsTheCountOrNull() throws Exception {
        assertEquals("12345", parse(new JobCountXmlHandler(), "<jobs><count>12345</count></jobs>").getJobCount());
        assertNull(parse(new JobCountXmlHandler(), "<jobs/>").getJobCount());
    }
}
