package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.util.Locale;

/**
 * <p>
 * Contains the details of a given supported language in the VKB.
 * </p>
 *
 */
public class LanguageDetails {

    /**
     * Array of possible encodings.
     */
    private static final String[] ENCODINGS = {
        "ASCII",
        "UTF8",
        "ARABIC_ISO",
        "ARABIC",
        "CYRILLIC",
        "CYRILLIC_ISO",
        "CHINESESIMPLIFIED",
        "CHINESETRADITIONAL",
        "EASTERNEUROPEAN",
        "NORTHERNEUROPEAN",
        "GREEK",
        "GREEK_ISO",
        "HEBREW",
        "KOREAN",
        "CYRILLIC_KOI8",
        "VIETNAMESE",
        "EUC",
        "SHIFTJIS",
        "SJIS",
        "JIS",
        "TURKISH"
    };

    /**
     * The full name of the supported language.
     * e.g. "KoreanEUC", "englishUTF8", "japaneseEUC". Default
     * is "englishASCII".
     */
    private String name = "englishASCII";

    /**
     * The language. This is the name minus the encoding.
     * Default is "ENGLISH".
     */
    private String language = "ENGLISH";

    /**
     * The encoding. This is the way in which the name
     * minus the language is written.
     * Default is "ASCII".
     */
    private String encoding = "ASCII";

    /**
     * The number of documents in the VKB for this language's encoding.
     * Default is 0.
     */
    private long documents = 0;

    /**
     * The number of segments in the VKB for this language's encoding.
     * Default is 0.
     */
    private long sections = 0;

    /**
     * Constructor. Simply initialises to the default values.
     */
    public LanguageDetails() {
    }

    /**
     * Constructor. Initialises by performing some rudimentary
     * guesswork on the passed language name.
     *
     * @param sName The full name of the supported language,
     * e.g. "KoreanEUC".
     * @param nDocuments The number of documents in the VKB for this
     * language.
     * @param nSections The number of segments in the VKB for this
     * language.
     */
    public LanguageDetails(String sName, long nDocuments,
            long nSections) {

        if (!StringUtils.strValid(sName)) {
            throw new IllegalArgumentException("Language name must not " +
                "be empty.");
        }
        if (nDocuments < 0) {
            throw new IllegalArgumentException("Document count must " +
                "not be negative.");
        }
        if (nSections < 0) {
            throw new IllegalArgumentException("Section count must " +
                "not be negative.");
        }

        this.name = sName;
        this.documents = nDocuments;
        this.sections = nSections;

        // The language is the name minus whatever suffix guessEncoding matched, in upper case.
        // "KoreanEUC" gives "KOREAN".
        String sLanguage = guessLanguage(sName);
        // A name that is only an encoding, such as "UTF8", leaves an empty language. When strValid
        // rejects that, the default "ENGLISH" stays.
        if (StringUtils.strValid(sLanguage)) {
            this.language = sLanguage.toUpperCase(Locale.ENGLISH);
        }

        String sEncoding = guessEncoding(sName);
        // With no known suffix, guessEncoding returns "" and "ASCII" is kept, so "english" gives
        // language "ENGLISH" and encoding "ASCII".
        if (StringUtils.strValid(sEncoding)) {
            this.encoding = sEncoding;
        }
    }

    /**
     * Constructor. Initialises with the values provided.
     *
     * @param sName The full name of the supported language,
     * e.g. "KoreanEUC".
     * @param sLanguage The name of the supported language,
     * in ALL CAPS, e.g. "KOREAN". This is the full name
     * minus the encoding.
     * @param sEncoding The supported language's encoding, e.g.
     * "EUC".
     * @param nDocuments The number of documents in the VKB for this
     * language.
     * @param nSections The number of segments in the VKB for this
     * language.
     */
    public LanguageDetails(String sName,
            String sLanguage,
            String sEncoding,
            long nDocuments,
            long nSections) {

        if (!StringUtils.strValid(sName)) {
            throw new IllegalArgumentException("Language name must not " +
                "be empty.");
        }
        if (!StringUtils.strValid(sLanguage)) {
            throw new IllegalArgumentException("Language must not " +
                "be empty.");
        }
        if (!StringUtils.strValid(sEncoding)) {
            throw new IllegalArgumentException("Language encoding " +
                "must not be empty.");
        }
        if (nDocuments < 0) {
            throw new IllegalArgumentException("Document count must " +
                "not be negative.");
        }
        if (nSections < 0) {
            throw new IllegalArgumentException("Section count must " +
                "not be negative.");
        }

        // No check is made that the name agrees with the given language and encoding.
        this.name = sName;
        this.language = sLanguage;
        this.encoding = sEncoding;
        this.documents = nDocuments;
        this.sections = nSections;
    }

    /**
     * Retrieves the name of the supported language. For
     * example, "KoreanEUC".
     *
     * @return The name of the supported language.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Retrieves the supported language. For
     * example, "KOREAN". This is the full name minus the
     * encoding.
     *
     * @return The supported language.
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * Retrieves the encoding for the supported language.
     * For example, "EUC".
     *
     * @return The encoding for the supported language.
     */
    public String getEncoding() {
        return this.encoding;
    }

    /**
     * Retrieves the number of documents in the VKB
     * for this supported language.
     *
     * @return The number of documents in the VKB
     * for this supported language.
     */
    public long getDocuments() {
        return this.documents;
    }

    /**
     * Retrieves the number of segments in the VKB
     * for this supported language.
     *
     * @return The number of segments in the VKB
     * for this supported language.
     */
    public long getSections() {
        return this.sections;
    }

    /**
     * Sets the name of the supported language. For
     * example, "KoreanEUC".
     *
     * @param name The name of the supported language.
     */
    public void setName(String name) {
        // An invalid name is ignored and the old one kept, whereas the constructors throw.
        if (StringUtils.strValid(name)) {
            this.name = name;
        }
    }

    /**
     * Sets the supported language, for
     * example, "KOREAN". This is the full name minus the
     * encoding.
     *
     * @param language The supported language.
     */
    public void setLanguage(String language) {
        // An invalid value is ignored and the old one kept.
        if (StringUtils.strValid(language)) {
            this.language = language;
        }
    }

    /**
     * Sets the encoding for the supported language.
     * For example, "EUC".
     *
     * @param encoding The encoding for the supported language.
     */
    public void setEncoding(String encoding) {
        // An invalid value is ignored and the old one kept.
        if (StringUtils.strValid(encoding)) {
            this.encoding = encoding;
        }
    }

    /**
     * Sets the number of documents in the VKB
     * for this supported language.
     *
     * @param documents The number of documents in the VKB
     * for this supported language.
     */
    public void setDocuments(long documents) {
        // A negative count is ignored and the previous count kept.
        if (documents >= 0) {
            this.documents = documents;
        }
    }

    /**
     * Sets the number of segments in the VKB
     * for this supported language.
     *
     * @param sections The number of segments in the VKB
     * for this supported language.
     */
    public void setSections(long sections) {
        // A negative count is ignored and the previous count kept.
        if (sections >= 0) {
            this.sections = sections;
        }
    }

    /**
     * Attempts to work out the encoding from the language name
     * by matching its end against the known encodings, in order.
     * Some encodings share a suffix with others (for example,
     * "SJIS" and "JIS"), so the first match in the list wins.
     *
     * @param sName The name of the language, in the format
     * "[LANGUAGE][ENCODING]" (for example, "EnglishUTF8").
     * @return The encoding that was found, or an empty string if
     * there was no match.
     */
    private static String guessEncoding(String sName) {
        String sApproximateEncoding = "";
        // The name is upper-cased so that mixed-case names such as "englishUtf8" match the
        // upper-case entries, with English case mapping whatever the default locale.
        String sUpperCaseName = sName.toUpperCase(Locale.ENGLISH);

        for (int nLoop = 0; nLoop < ENCODINGS.length; nLoop++) {
            // Only the end of the name is compared, and the loop stops at the first entry that
            // matches.
            if (sUpperCaseName.endsWith(ENCODINGS[nLoop])) {
                sApproximateEncoding = ENCODINGS[nLoop];
                break;
            }
        }

        return sApproximateEncoding;
    }

    /**
     * This works in conjunction with guessEncoding(). It strips
     * the guessed encoding from the end of the language name.
     * See the notes for guessEncoding() for weaknesses of the
     * guesswork.
     *
     * @param sName The full name of the language.
     * @return The name with the guessed encoding removed.
     */
    private static String guessLanguage(String sName) {
        // The encoding is worked out again here, so the constructor scans the list twice.
        String sEncoding = guessEncoding(sName);
        // A suffix of length 0 (no match) returns the whole name. For example, "japaneseEUC" has
        // length 11, minus 3 is 8, giving "japanese".
        String sApproximateLanguage =
            sName.substring(0, sName.length() - sEncoding.length());

        return sApproximateLanguage;
    }

    /**
     * Constructs a string representation of this object.
     *
     * @return The string representation of this object.
     */
    public String toString() {
        // For example: "KoreanEUC, KOREAN, EUC, 0, 0".
        return new StringBuffer().append(this.getName())
            .append(", ").append(this.getLanguage())
            .append(", ").append(this.getEncoding())
            .append(", ").append(this.getDocuments())
            .append(", ").append(this.getSections())
            .toString();
    }
}
