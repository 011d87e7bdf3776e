/*
 * Parses a VAST string once, in the constructor, taking values from start tags in one forward
 * pass. It throws code 20021 for input it cannot read or that lacks a VAST element. For wrappers,
 * the document fetched from the tag URI is attached with setPassbackParser. From then on
 * getMediaFileUrl answers from that document, and it recurses through any chain of passbacks.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * VAST の XML を読み、Wrapper かどうか、VASTAdTagURI、最初の MediaFile のURLを取り出す。
 */
public class GNSVastXmlParser {

    /**
     * The default of false and the two empty strings stay as they are when a tag is missing, so a
     * document with only a VAST element still parses.
     */
    private boolean wrapper = false;

    private String adTagUri = "";

    private String mediaFileUrl = "";

    /** Wrapper の VASTAdTagURI から取得した VAST */
    private GNSVastXmlParser passbackParser;

    /**
     * Element texts are trimmed (CDATA included).
     *
     * @throws GNSException 20021 if the XML can not be read or has no VAST element
     */
    public GNSVastXmlParser(Context context, String xml, int logPriority) throws GNSException {
        boolean vast = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Only START_TAG events are examined. Tags match by name alone, with no check of
            // nesting or namespace, so a VASTAdTagURI or MediaFile anywhere in the document
            // counts.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("VAST".equals(name)) {
                    vast = true;
                } else if ("Wrapper".equals(name)) {
                    wrapper = true;
                } else if ("VASTAdTagURI".equals(name)) {
                    // A later VASTAdTagURI overwrites an earlier one, so the last one wins.
                    // nextText throws on an element that has child elements, and that ends in the
                    // 20021 error.
                    adTagUri = parser.nextText().trim();
                } else if ("MediaFile".equals(name) && mediaFileUrl.isEmpty()) {
                    mediaFileUrl = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            GNAdLogger.getInstance().debug_e("GNSVastXmlParser", "parse error: " + e);
            throw new GNSException(null, 20021, "VAST parse error: " + e.getMessage());
        }
        // This check runs after a parse that succeeded, so well-formed XML without a VAST element
        // still fails with the same code.
        if (!vast) {
            throw new GNSException(null, 20021, "not a VAST document");
        }
    }

    public boolean isWrapper() {
        return wrapper;
    }

    public String getAdTagUri() {
        return adTagUri;
    }

    public void setPassbackParser(GNSVastXmlParser parser) {
        this.passbackParser = parser;
    }

    /** With a passback VAST set, its media file URL; otherwise this document's ("" if none). */
    public String getMediaFileUrl() {
        // The method delegates recursively, so with a chain of passbacks the deepest document's
        // URL is returned, even if that URL is "".
        if (passbackParser != null) {
            return passbackParser.getMediaFileUrl();
        }
        return mediaFileUrl;
    }
}
