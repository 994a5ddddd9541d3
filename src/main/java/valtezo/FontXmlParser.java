/*
 * Turns a font-family XML resource into either a ProviderFontFamily, which describes a
 * downloadable-font request, or a FontFamily that lists local FontFileEntry items. parseXml finds
 * the first element and passes control through parseFontFamilyTag to parseFontFamilyElement. That
 * method reads the family attributes, then either skips every child or parses each font child with
 * parseFontElement. skip consumes whole subtrees. loadCertificates and decodeCertificates turn
 * base64 string arrays into the certificate byte lists a FontRequest carries. Each TypedArray is
 * recycled once its values are copied out.
 */
package valtezo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import androidx.core.R;
import androidx.core.provider.FontRequest;

/**
 * Parser for font-family xml resources.
 */
public class FontXmlParser {
    /**
     * Parse xml resource based on the parser given.
     *
     * @param parser    parser
     * @param resources {@link Resources} to access the attributes if it has to parse using resource.
     * @return the {@link FontFamilyResult} model
     */
    public static FontFamilyResult parseXml(
            XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // next() in the condition does all the work, stepping past leading events until the first
        // element opens or the input ends.
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFontFamilyTag(parser, resources);
    }

    private static int getAttributeType(TypedArray typedArray, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return typedArray.getType(index);
        }
        // Use the given TypedArray's assetCookie and resource ID to get the top level TypedValue of
        // the attribute
        TypedValue tv = new TypedValue();
        // Before Lollipop TypedArray has no getType, so the value is copied into a TypedValue and
        // its type field is read instead.
        typedArray.getValue(index, tv);
        return tv.type;
    }

    private static FontFamilyResult parseFontFamilyTag(
            XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // Throws XmlPullParserException unless the current event is a start tag named font-family,
        // so any other root element fails here rather than producing null.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        final String tag = parser.getName();
        if (tag.equals("font-family")) {
            return parseFontFamilyElement(parser, resources);
        } else {
            skip(parser);
            return null;
        }
    }

    private static FontFamilyResult parseFontFamilyElement(XmlPullParser parser,
                                                           Resources resources)
            throws XmlPullParserException, IOException {
        // Attributes come from the start tag the parser is on now, so they must be read before any
        // parser.next() call moves off it.
        TypedArray a =
                resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamily);
        String authority = a.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = a.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = a.getString(R.styleable.FontFamily_fontProviderQuery);
        // Defaults when attributes are absent: certsId 0, which loadCertificates treats as no
        // certificates, fetch strategy 1 and a timeout of 500.
        int certsId = a.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        int strategy = a.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int timeoutMs = a.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        String systemFontFamilyName = a.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);

        // Every needed value is already copied into locals, so the array can be recycled before
        // parsing goes on.
        a.recycle();

        // Only with authority, package and query all present is this a provider request; if any
        // one is missing, the element is parsed as a list of font children instead.
        if (authority != null && providerPackage != null && query != null) {
            // Children of a provider family are consumed unread, leaving the parser on the
            // font-family end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                skip(parser);
            }
            List<List<byte[]>> certs = loadCertificates(resources, certsId);
            FontRequest request = new FontRequest(authority, providerPackage, query, certs);
            return new ProviderFontFamily(request, strategy, timeoutMs, systemFontFamilyName);
        }

        List<FontFileEntry> fonts = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            final String tag = parser.getName();
            if (tag.equals("font")) {
                fonts.add(parseFontElement(parser, resources));
            } else {
                skip(parser);
            }
        }
        if (fonts.isEmpty()) {
            // The family doesn't have any fonts, so we can just skip it.
            return null;
        }
        return new FontFamily(fonts.toArray(new FontFileEntry[fonts.size()]));
    }

    private static FontFileEntry parseFontElement(XmlPullParser parser,
                                                  Resources resources)
            throws XmlPullParserException, IOException {
        int weight;
        boolean italic;
        String variationSettings;
        int ttcIndex;
        String fileName;
        int resourceId;

        TypedArray a =
                resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);
        // Each attribute is taken from the app namespace when present, otherwise from the android
        // namespace; weight defaults to 400.
        if (a.hasValue(R.styleable.FontFamilyFont_fontWeight)) {
            weight = a.getInt(R.styleable.FontFamilyFont_fontWeight, 400);
        } else {
            weight = a.getInt(R.styleable.FontFamilyFont_android_fontWeight, 400);
        }
        if (a.hasValue(R.styleable.FontFamilyFont_fontStyle)) {
            // Only a style value of 1 counts as italic; any other value, or a missing attribute,
            // gives false.
            italic = 1 == a.getInt(R.styleable.FontFamilyFont_fontStyle, 0);
        } else {
            italic = 1 == a.getInt(R.styleable.FontFamilyFont_android_fontStyle, 0);
        }
        // These lines pick attribute indexes, not values, so the reads below apply the same
        // app-over-android choice to ttcIndex, variation settings and the font file.
        int ttcIndexId = a.hasValue(R.styleable.FontFamilyFont_ttcIndex) ? R.styleable.FontFamilyFont_ttcIndex : R.styleable.FontFamilyFont_android_ttcIndex;
        int variationSettingsId = a.hasValue(R.styleable.FontFamilyFont_fontVariationSettings) ? R.styleable.FontFamilyFont_fontVariationSettings : R.styleable.FontFamilyFont_android_fontVariationSettings;
        int fontFileId = a.hasValue(R.styleable.FontFamilyFont_font) ? R.styleable.FontFamilyFont_font : R.styleable.FontFamilyFont_android_font;
        variationSettings = a.getString(variationSettingsId);
        ttcIndex = a.getInt(ttcIndexId, 0);
        // The font attribute is read twice: as a resource id, 0 when absent, and as its string
        // value, null when absent.
        resourceId = a.getResourceId(fontFileId, 0);
        fileName = a.getString(fontFileId);
        a.recycle();
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }
        return new FontFileEntry(fileName, weight, italic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Skip the current tag.
     */
    private static void skip(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Must be called with the parser on a start tag, where depth starts at 1. For <a><b/></a>
        // entered at <a>: the start of b makes depth 2, its end makes 1, and </a> makes 0, leaving
        // the parser on </a>.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Loads the certificates from a resource array and returns them. If no certificates are to be
     * loaded (e.g. not using downloadable fonts or no resource given) then the returned list
     * will be empty.
     *
     * @return list of certificates
     */
    public static List<List<byte[]>> loadCertificates(
            Resources resources, int certificatesId) {
        // An id of 0, the default when the family has no certificates attribute, yields an empty
        // list without touching resources.
        if (certificatesId == 0) {
            return Collections.emptyList();
        }
        TypedArray array = resources.obtainTypedArray(certificatesId);
        try {
            if (array.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> result = new ArrayList<>();
            // Only the first item's type is checked, and it decides the layout of the whole array:
            // a reference means each item names a further string array.
            if (getAttributeType(array, 0) == TypedValue.TYPE_REFERENCE) {
                // Multiple sets of certificates list. Result is a list of list of byte[]:
                // |- array                  <- result
                //    |- array               <- sub
                //       |- array            <- ids
                //          |- resource (1)
                //          |- resource (2)
                //       |- array            <- ids
                //          |- resource (3)
                //          |- resource (4)
                for (int i = 0; i < array.length(); i++) {
                    int certificatesArrayResourceId = array.getResourceId(i, 0);
                    // Items whose resource id is 0 are skipped, so the result can hold fewer sets
                    // than the array has items.
                    if (certificatesArrayResourceId != 0) {
                        String[] certificatesArray = resources.getStringArray(
                                certificatesArrayResourceId);
                        result.add(decodeCertificates(certificatesArray));
                    }
                }
            } else {
                // Single set of certificates list. Result is a list of byte[]:
                // |- array                  <- result
                //    |- array               <- sub
                //       |- array            <- ids
                //          |- resource (1)
                //          |- resource (2)
                String[] certificatesArray = resources.getStringArray(certificatesId);
                result.add(decodeCertificates(certificatesArray));
            }
            return result;
        } finally {
            // Recycles the array on every exit, including the early empty return and any exception
            // thrown while reading or decoding.
            array.recycle();
        }
    }

    /**
     * Convert base64 strings contained within a String[] into a a byte[] that may be compared to
     * signatures returned from the fontProviderAuthority.
     *
     * @param certificates base64 encoded strings
     * @return List of decoded certificates
     */
    private static List<byte[]> decodeCertificates(String[] certificates) {
        // Keeps the input order, one byte array per string; Base64.decode throws
        // IllegalArgumentException on malformed input, and that exception reaches the caller.
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < certificates.length; i++) {
            result.add(Base64.decode(certificates[i], Base64.DEFAULT));
        }
        return result;
    }

    /**
     * The result object for the parsed xml.
     */
    public interface FontFamilyResult {
    }

    /**
     * A font family fetched from a font provider.
     */
    public static final class ProviderFontFamily implements FontFamilyResult {
        private final FontRequest request;
        private final int strategy;
        private final int timeoutMs;
        private final String systemFontFamilyName;

        public ProviderFontFamily(
                FontRequest request,
                int fetchStrategy,
                int timeoutMs,
                String systemFontFamilyName) {
            this.request = request;
            this.strategy = fetchStrategy;
            this.timeoutMs = timeoutMs;
            this.systemFontFamilyName = systemFontFamilyName;
        }

        public int getStrategy() {
            return strategy;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }

        public FontRequest getRequest() {
            return request;
        }

        public String getSystemFontFamilyName() {
            return systemFontFamilyName;
        }
    }

    public static final class FontFamily implements FontFamilyResult {
        /**
         * The constructor stores the caller's array itself, and getEntries returns that same
         * reference, so a change made through either is seen by both.
         */
        private final FontFileEntry[] entries;

        public FontFamily(
                FontFileEntry[] entries) {
            this.entries = entries;
        }

        public FontFileEntry[] getEntries() {
            return entries;
        }
    }

    /**
     * A font file entry of a font family.
     */
    public static final class FontFileEntry {
        private final String fileName;
        private int weight;
        private boolean italic;
        private String variationSettings;
        private int ttcIndex;
        private int resourceId;
        public FontFileEntry(String fileName, int weight, boolean italic,
                      String variationSettings, int ttcIndex, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public String getVariationSettings() {
            return variationSettings;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public int getResourceId() {
            return resourceId;
        }
    }
}
