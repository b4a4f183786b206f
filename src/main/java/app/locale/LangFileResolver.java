/*
 * Picks a language file name from a language code and a country code by walking an ordered chain
 * of case-insensitive tests, where the first match wins and anything unmatched gets zh-EN.xml. The
 * language is upper-cased for every test, so a null language throws NullPointerException. The
 * country is upper-cased only in branches that reach it, so a null country throws for some
 * languages and not others. langFileUrl is a fixed path under AppConfig.cameraUrl that always
 * names zh-EN.xml, whatever resolveLangFile returns.
 */
package app.locale;

import app.config.AppConfig;
import app.device.DebugLog;

/**
 * Resolves the language file name based on country and language codes.
 */
public class LangFileResolver {

    public static String langFileUrl = AppConfig.cameraUrl + "/usr/share/minigui/res/lang/zh-EN.xml";

    /**
     * Resolves the language file name from the given country and language info.
     *
     * @param country  the country code (e.g., "US", "TW", "CN")
     * @param language the language code (e.g., "EN", "ZH", "JA")
     * @return the name of the language file, "zh-EN.xml" if no other one matches
     */
    public static String resolveLangFile(String country, String language) {
        DebugLog.log("XFSetInfo_V316", "strCountry:" + country + " strLanguage:" + language);

        String langFile;
        // EN matches whatever the country is.
        if ("EN".equals(language.toUpperCase())) {
            langFile = "zh-EN.xml";

        } else if (("ZH".equals(language.toUpperCase()) && "TW".equals(country.toUpperCase()))
                || ("ZH".equals(language.toUpperCase()) && "HK".equals(country.toUpperCase()))
                || ("ZH".equals(language.toUpperCase()) && "MO".equals(country.toUpperCase()))) {
            langFile = "zh-TW.xml";
        } else if (("ZH".equals(language.toUpperCase()) && "CN".equals(country.toUpperCase()))
                || ("ZH".equals(language.toUpperCase()) && "SG".equals(country.toUpperCase()))) {
            // ZH with a country outside TW, HK, MO, CN and SG, such as ZH with US, matches no
            // later test and gets zh-EN.xml.
            langFile = "zh-CN.xml";
        } else if ("TH".equals(language.toUpperCase())) {
            langFile = "zh-TI.xml";
        } else if ("ES".equals(language.toUpperCase())) {
            langFile = "zh-ES.xml";
        } else if ("RU".equals(language.toUpperCase())) {
            langFile = "zh-RU.xml";
        } else if ("PT".equals(language.toUpperCase())) {
            langFile = "zh-PT.xml";
        } else if ("PL".equals(language.toUpperCase())) {
            langFile = "zh-PL.xml";
        } else if ("KO".equals(language.toUpperCase())) {
            langFile = "zh-KO.xml";
        } else if ("JA".equals(language.toUpperCase())) {
            langFile = "zh-JA.xml";
        } else if ("IT".equals(language.toUpperCase())) {
            langFile = "zh-IT.xml";
        } else if ("DE".equals(language.toUpperCase())) {
            langFile = "zh-DE.xml";
        } else if ("FR".equals(language.toUpperCase())) {
            langFile = "zh-FR.xml";
        } else if ("NL".equals(language.toUpperCase())) {
            // File names do not always repeat the code: NL gives zh-DU.xml and TH gives zh-TI.xml.
            langFile = "zh-DU.xml";
        } else if (("CZ".equals(country.toUpperCase())) && ("CS".equals(language.toUpperCase()))) {
            // CS, SV, DA and EL need a matching country too. CS with country SK fails here, also
            // fails the SK test because that test compares the language, and ends at zh-EN.xml.
            langFile = "zh-CZ.xml";
        } else if ("SK".equals(language.toUpperCase())) {
            langFile = "zh-SL.xml";
        } else if (("SE".equals(country.toUpperCase())) && ("SV".equals(language.toUpperCase()))) {
            langFile = "zh-SV.xml";
        } else if (("DK".equals(country.toUpperCase())) && ("DA".equals(language.toUpperCase()))) {
            langFile = "zh-DA.xml";
        } else if ("NO".equals(language.toUpperCase())) {
            langFile = "zh-NR.xml";
        } else if (("GR".equals(country.toUpperCase())) && ("EL".equals(language.toUpperCase()))) {
            langFile = "zh-GR.xml";
        } else if ("HU".equals(language.toUpperCase())) {
            langFile = "zh-HG.xml";
        } else if ("FI".equals(language.toUpperCase())) {
            langFile = "zh-FN.xml";
        } else {
            // EN fallback
            langFile = "zh-EN.xml";
        }

        // Never null: every branch assigns a name.
        return langFile;
    }
}
