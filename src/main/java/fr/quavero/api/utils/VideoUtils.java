package fr.quavero.api.utils;

import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * Group 1 must capture the identifier: 11 characters for YouTube, 7 for Dailymotion, 8 for
     * Vimeo. Text after the identifier is ignored.
     */
    private static String VIDEO_REGEX_YOUTUBE = "http(?:s)?://(?:www\\.)?(?:m.)?youtu(?:be\\.com/watch\\?v=|\\.be/|be\\.com/embed/)([a-zA-Z0-9_-]{11})";
    private static String VIDEO_REGEX_DAILYMOTION = "http(?:s)?://(?:www\\.)?dailymotion(?:\\.fr|\\.com)/embed/video/([a-zA-Z0-9_-]{7})";
    private static String VIDEO_REGEX_VIMEO = "http(?:s)?://(?:www\\.)?(?:player\\.)?vimeo(?:\\.fr|\\.com)/video/([a-zA-Z0-9_-]{8})";

    /**
     * The identifier fills %1$s. Links always use http.
     */
    private static String VIDEO_LINK_YOUTUBE = "http://www.youtube.com/embed/%1$s";
    private static String VIDEO_LINK_DAILYMOTION = "http://www.dailymotion.com/video/%1$s";
    private static String VIDEO_LINK_VIMEO = "http://vimeo.com/%1$s";

    private static String VIDEO_IMAGE_YOUTUBE = "http://img.youtube.com/vi/%1$s/0.jpg";
    private static String VIDEO_IMAGE_DAILYMOTION = "http://www.dailymotion.com/thumbnail/video/%1$s";
    /**
     * Here the identifier goes into the query string, not the path.
     */
    private static String VIDEO_IMAGE_VIMEO = "http://secure-a.vimeocdn.com/images_v6/logo.png?%1$s";

    // Youtube fixes, fixes[0] is regex, fixes[1] is link format and fixes[2] is image format
    public static String[] VIDEO_FIXES_YOUTUBE = new String[] {VIDEO_REGEX_YOUTUBE, VIDEO_LINK_YOUTUBE, VIDEO_IMAGE_YOUTUBE};
    // Dailymotion fixes, fixes[0] is regex, fixes[1] is link format and fixes[2] is image format
    public static String[] VIDEO_FIXES_DAILYMOTION = new String[] {VIDEO_REGEX_DAILYMOTION, VIDEO_LINK_DAILYMOTION, VIDEO_IMAGE_DAILYMOTION};
    // Vimeo fixes, fixes[0] is regex, fixes[1] is link format and fixes[2] is image format
    public static String[] VIDEO_FIXES_VIMEO = new String[] {VIDEO_REGEX_VIMEO, VIDEO_LINK_VIMEO, VIDEO_IMAGE_VIMEO};
    // Video source fix.
    private static String[][] VIDEO_FIXES = new String[][] {VIDEO_FIXES_YOUTUBE, VIDEO_FIXES_DAILYMOTION, VIDEO_FIXES_VIMEO};

    /**
     * <p>
     *     Get video fixes (regex, format..).
     * </p>
     *
     * @param webLink The video web link.
     * @return The video source fixes.
     */
    public static String[] getVideoFixes(String webLink) {
        String[] videoFixes = null;
        // The first matching source wins, so order matters if patterns overlap.
        for (String[] videoFixe : VIDEO_FIXES) {
            // Patterns are compiled again on every call.
            Pattern videoFixePattern = Pattern.compile(videoFixe[0]);
            Matcher videoFixeMatcher = videoFixePattern.matcher(webLink);
            if (videoFixeMatcher.find()) {
                videoFixes = videoFixe;
                break;
            }
        }
        // Null when no source matches. A null webLink throws NullPointerException.
        return videoFixes;
    }

    /**
     * <p>
     *     Get video identifier from source fixes and video web link.
     * </p>
     *
     * @param videoFixes The video source fixes.
     * @param webLink The video web link.
     * @return The video identifier.
     */
    public static String getVideoId(String[] videoFixes, String webLink) {
        String videoId = null;
        // videoFixes must be one of the arrays above, with its regex at index 0.
        Pattern videoIdPattern = Pattern.compile(videoFixes[0]);
        Matcher videoIdMatcher = videoIdPattern.matcher(webLink);
        if (videoIdMatcher.find()) {
            videoId = videoIdMatcher.group(1);
        }
        return videoId;
    }

    /**
     * <p>
     *     Get video identifier from video web link.
     * </p>
     *
     * @param webLink The video web link.
     * @return The video identifier.
     */
    public static String getVideoId(String webLink) {
        String videoId = null;
        String[] videoFixes = getVideoFixes(webLink);
        if (videoFixes != null) {
            videoId = getVideoId(videoFixes, webLink);
        }
        return videoId;
    }

    /**
     * <p>
     *     Get video image link from source fixes and video identifier.
     * </p>
     *
     * @param videoFixes The video source fixes.
     * @param videoId The video identifier.
     * @return The video image link.
     */
    public static String getVideoImage(String[] videoFixes, String videoId) {
        // Index 2 holds the image format.
        return String.format(videoFixes[2], videoId);
    }

    /**
     * <p>
     *     Get video image link from video web link.
     * </p>
     *
     * @param webLink The video web link.
     * @return The video image link.
     */
    public static String getVideoImage(String webLink) {
        String videoImage = null;
        String[] videoFixes = getVideoFixes(webLink);
        if (videoFixes != null) {
            String videoId = getVideoId(videoFixes, webLink);
            // Skips formatting when no identifier was captured, so null is returned instead of a
            // link built from nothing.
            if (!TextUtils.isEmpty(videoId)) {
                videoImage = getVideoImage(videoFixes, videoId);
            }
        }
        return videoImage;
    }

    /**
     * <p>
     *     Get video web link from source fixes and video identifier.
     * </p>
     *
     * @param videoFixes The video source fixes.
     * @param videoId The video identifier.
     * @return The video web link.
     */
    public static String getVideoLink(String[] videoFixes, String videoId) {
        return String.format(videoFixes[1], videoId);
    }

    /**
     * <p>
     *     Get video link from video web link.
     * </p>
     *
     * @param webLink The video web link.
     * @return The video web link.
     */
    public static String getVideoLink(String webLink) {
        // Rewrites any recognized link to the stored format, e.g. a youtu.be short link becomes
        // the embed form.
        String videoLink = null;
        String[] videoFixes = getVideoFixes(webLink);
        if (videoFixes != null) {
            String videoId = getVideoId(videoFixes, webLink);
            if (!TextUtils.isEmpty(videoId)) {
                videoLink = getVideoLink(videoFixes, videoId);
            }
        }
        return videoLink;
    }

}
