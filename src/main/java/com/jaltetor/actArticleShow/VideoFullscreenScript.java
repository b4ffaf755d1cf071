package com.jaltetor.actArticleShow;

/**
 * Utility class for generating JavaScript to trigger fullscreen mode on various video platforms.
 */
public class VideoFullscreenScript {

    /**
     * Generates a JavaScript string that triggers fullscreen mode on a video player based on the URL.
     *
     * @param url The URL of the video
     * @return JavaScript code to make the video play in fullscreen mode
     */
    public static String buildFullscreenScript(String url) {
        // Hooks the first element with the player's fullscreen class so a click calls
        // local_obj.FullScreen(), an object the page must have exposed. Unsupported URLs get a
        // bare "javascript:" that does nothing.
        return findFullscreenButtonClass(url) != null ? "javascript:" + "document.getElementsByClassName('" + findFullscreenButtonClass(url) + "')[0].addEventListener('click',function(){local_obj.FullScreen();return false;});" : "javascript:";
    }

    /**
     * Finds the appropriate CSS class name for the fullscreen button based on the video URL.
     *
     * @param url The URL of the video
     * @return The CSS class name for the fullscreen button, or null if platform not supported
     */
    public static String findFullscreenButtonClass(String url) {
        // Plain substring checks where the first match wins. "qq" matches any URL containing those
        // letters.
        if (url.contains("letv")) {
            //乐视
            return "hv_ico_screen";
        } else if (url.contains("youku")) {
            //优酷
            return "x-zoomin";
        } else if (url.contains("bilibili")) {
            //bili
            return "icon-widescreen";
        } else if (url.contains("qq")) {
            //腾讯
            return "tvp_fullscreen_button";
        } else {
            return null;
        }
    }
}
