/*
 * Checks resolveLangFile(country, language) against a table of locales. The assertion message
 * shows the country and language pair that failed.
 */
package app.locale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LangFileResolverTest {
    private static void assertFile(String file, String country, String language) {
        assertEquals(country + "_" + language, file, LangFileResolver.resolveLangFile(country, language));
    }

    @Test
    public void mapsTheLocaleToTheCamerasLanguageFile() {
        // The language is checked first: English in Taiwan gives zh-EN.xml. Chinese gives
        // zh-TW.xml in Hong Kong, zh-CN.xml in Singapore and zh-EN.xml in the US. Czech gives
        // zh-CZ.xml only with CZ. An empty locale gives zh-EN.xml.
        assertFile("zh-EN.xml", "TW", "en");
        assertFile("zh-TW.xml", "HK", "zh");
        assertFile("zh-CN.xml", "SG", "zh");
        assertFile("zh-EN.xml", "US", "zh");
        assertFile("zh-DU.xml", "NL", "nl");
        assertFile("zh-SL.xml", "SK", "sk");
        assertFile("zh-CZ.xml", "CZ", "cs");
        assertFile("zh-EN.xml", "SK", "cs");
        assertFile("zh-GR.xml", "GR", "el");
        assertFile("zh-EN.xml", "", "");
    }
}
