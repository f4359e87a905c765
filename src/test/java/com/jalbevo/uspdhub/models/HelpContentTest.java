/*
 * Checks that HelpContent.collection makes one item per HelpDetails element, unescapes its
 * HtmlContent, and ignores a HelpName that lies outside any HelpDetails.
 */
package com.jalbevo.uspdhub.models;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpContentTest {

    @Test
    public void parsesEachHelpDetailsAndIgnoresFieldsBetweenThem() {
        // The second HelpDetails holds only a name, and the stray HelpName between the two must
        // neither become an item nor change a name.
        String xml = "<HelpContent><HelpDetails><HelpName>Search</HelpName><HtmlContent>&lt;b&gt;x&lt;/b&gt;</HtmlContent>"
                + "<HelpType>S</HelpType></HelpDetails><HelpName>stray</HelpName>"
                + "<HelpDetails><HelpName>Home</HelpName></HelpDetails></HelpContent>";
        List<HelpContent> list = HelpContent.collection(xml);
        assertEquals(2, list.size());
        assertEquals("Search", list.get(0).getHelpName());
        assertEquals("<b>x</b>", list.get(0).getHtmlContent());
        assertEquals("Home", list.get(1).getHelpName());
        assertEquals("S", list.get(0).getHelpType());
    }
}
