/*
 * Checks that the link preview parser reads Open Graph meta tags from an HTML head and resolves
 * them against the page address. Each case feeds markup through a StringReader with the same
 * message id, second id and page URL, so image paths resolve against the news.example host.
 */
package app.linkpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import chat.message.model.LinkPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkPreviewParserTest {

    private static LinkPreview parse(String html) {
        return new LinkPreviewParser().parse(new StringReader(html), "m1", "c1", "https://news.example/a/b.html");
    }

    @Test
    public void readsOpenGraphTagsOfAnHtmlHeadUpToTheBody() {
        LinkPreview p = parse("<!DOCTYPE html><html><head><meta charset=utf-8>"
                + "<title>ignored</title>"
                + "<meta property=\"og:title\" content=\"First\">"
                + "<meta content=\"A story &amp; more\" property=\"og:description\">"
                + "<meta property=\"og:title\" content=\"Headline\"/>"
                + "<meta property=\"og:image\" content=\"/img/cover.png\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body><meta property=\"og:site_name\" content=\"too late\"></body></html>");
        // Two og:title tags appear and the later "Headline" replaces "First"; the <title> element
        // is never used as the title.
        assertEquals("Headline", p.getTitle());
        // The parser decodes &amp; to a plain ampersand, and it finds the content attribute even
        // when it comes before property.
        assertEquals("A story & more", p.getDescription());
        // A root-relative path "/img/cover.png" resolves against the page's scheme and host, not
        // against its /a/ directory.
        assertEquals("https://news.example/img/cover.png", p.getImage());
        // The og:site_name tag sits inside <body>, after </head>, so it is not read.
        assertNull(p.getSiteName());
        assertEquals("m1", p.getMessageId());
        assertFalse(p.isEmpty());
    }

    @Test
    public void protocolRelativeImageIsDroppedAndPageWithoutTagsIsEmpty() {
        LinkPreview p = parse("<html><head><meta property=\"og:image\" content=\"//cdn.example/x.png\"></head></html>");
        // A protocol-relative "//cdn.example/x.png" is not resolved into an image URL. With no
        // other tag left, the preview counts as empty.
        assertNull(p.getImage());
        assertTrue(p.isEmpty());
    }
}
