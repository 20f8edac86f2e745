/*
 * Checks how the video gallery pulls an ID out of a YouTube link and builds a thumbnail URL from
 * it.
 */
package com.evdarel.Video;

import static com.evdarel.Video.VideoGalleryFragment.extractYoutubeId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VideoGalleryFragmentIdTest {

    @Test
    public void shortLinkTakesTextAfterLastSlash() {
        // The host is written in capitals here and still matches, so matching ignores case. The ID
        // is the text after the last slash.
        assertEquals("abc123", extractYoutubeId("https://YOUTU.BE/abc123"));
        assertEquals("http://img.youtube.com/vi/abc123/0.jpg",
                VideoGalleryFragment.getThumbnailUrl("https://youtu.be/abc123"));
    }

    @Test
    public void featureSuffixIsStrippedBeforeShortLinkCut() {
        // The &feature=youtu.be suffix is removed before the cut at the last slash, or it would
        // stay in the ID.
        assertEquals("abc123", extractYoutubeId("https://youtu.be/abc123&feature=youtu.be"));
    }

    @Test
    public void longLinksGiveTheIdUpToItsParameters() {
        // On long links the ID stops at the first & or #. On embed paths it stops at ?. On user
        // video paths it is the last path segment.
        assertEquals("dQw4w9WgXcQ", extractYoutubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5"));
        assertEquals("dQw4w9WgXcQ", extractYoutubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ#top"));
        assertEquals("xyz_9-A", extractYoutubeId("https://www.youtube.com/embed/xyz_9-A?autoplay=1"));
        assertEquals("V1d", extractYoutubeId("https://www.youtube.com/user/school/videos/V1d"));
    }

    @Test
    public void noMatchGivesNullAndNullInThumbnail() {
        // A link that matches no pattern gives null, and string concatenation puts the word null
        // into the thumbnail URL.
        assertNull(extractYoutubeId("https://vimeo.com/12345"));
        assertEquals("http://img.youtube.com/vi/null/0.jpg",
                VideoGalleryFragment.getThumbnailUrl("https://vimeo.com/12345"));
    }
}
