/*
 * Turns three embedded PNG data URIs into Bitmaps on demand. Each public getter passes its string
 * to one shared decoder, which strips the data-URI prefix, Base64-decodes the rest and builds a
 * fresh Bitmap on every call, with no caching.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class GNSVideoPlayerIcon {

    /**
     * Each icon is held as a complete data URI, and decodeImage expects exactly this prefix.
     */
    private static String firstIconData = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABP0lEQVRYR+2YWQ7DIAxEw516/xP0TqlSKRVBXmZsKHyQ37C8zNjGpByLP2VxvmMDnuf5vlwqpbwibg1X8Aa84VjQroAXTAvQArKg3QA1KzVA1PYugDWEZGEGMg3IxFjE7hSgtKGXBCxkGJDdqC4xzNwQYCamblBUfRrQgpMyUyo9DCQF6MFpgFZJ8ZLsAYgAeMeVVajRElSP+yugpXD94UsBXmCWzdMVXA4QsXmqxRswU2a0XnAniVbDvAzVjrxpSbL8SYIAtmOmNgtIy0UBSjHVZrXXUXuNa0pBq49jr5OIet+i7tU17T3TtrdroHApQM1uy+LIVSGsIFLDvHhDwiIN2CqJ/vpA4NIWSwoxgEjGd1GwthsBRMB+CkezGJ3n/bfx1umqoLSZdS/24LrGILJZZMxwBSNQj/Ytu8Do+R8B9Dw4eDJh3gAAAABJRU5ErkJggg==";
    private static String secondIconData = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABc0lEQVRYR9WYURLCIAxE5U7e/wTeqQ7O1Elpkt1AQPS37fZ1SZZgeWz+K5vzPf4P8DiO1+lqKeU56vCp16t1cVDCZUG2mlFQCFhBWdEK096rfXRE81aDvYLWUlp6LKTaJFFIVLcjkGYXs5CRGmM1ZWO6McMKIgflC1nNb5OiGGEFI3HCan7qFAHW66yg1sWWPhtpFGAEsgXyoBlIGrAXEi09ajIqqJkysMIcNRByMQ3QCl7k0FJADRIBaqUjVyPVQWvAiC7zdEDkJBoolgB6kNsAWpBbATJjlddIU5pEy01v6F0KWEHYvfv8kOWAkW3xp0HNOunlZMqwcJmAm6NqFLKt1RCgt3TeMTUCOQyIIJmpxnO8TYCwg1bneQ6OPNMNaDkZyTvGySFANCpJAO9s7Lk/DNhCon0WTecpTaK9xDp7MM7dGkNEVYqDsgkYB+U9oZ0E2d9zHU3TqI5THbSWnvn7ziqR6YA9rl/iZ1Rg9vPbO/gGNEVoOKdtYp8AAAAASUVORK5CYII=";
    private static String thirdIconData = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABKklEQVRYR+3YbQ7CIAwGYLmT9z+Bd8JsEdOQQt+3rbFZ5l/5eCiFdWuP4r+W6eu9v1prz8wx04AH7oCVBA5cSaDElQPOuFJADVcGuMKVAO5w8/WScaKpa4bBZWFhYAQnsWxUYeAxSRaSyVUK+A8kDbSQ2hZGTr0LuEOucsyLdANXSOsQsE+fEFBDWkB2YWHgPGFJoEQiQCaKKREcFzFTUaO5mApkS32klryBu6heN4LIyth809oj86g5iHS8gZ8IXCOCTIGJbn34ov51HqLjLy9qdIVoxGQ7Zuztk4QZCIWyY9LASD56vkaYz2JvqW5t6fjfKs9MoPWStIuo9Zpq4c6xI7mD9tXaITgKiEQSBaM4GigrZxQj2zGwb456JkIPQOTEpwGjC7T6vwFMw+Ap4zGwTwAAAABJRU5ErkJggg==";

    /**
     * Returns whatever BitmapFactory.decodeByteArray gives, which is null when the bytes are not a
     * decodable image.
     */
    private static Bitmap decodeImage(String dataString) {
        // Removes the exact data-URI header; a string with a different header keeps it, and the
        // Base64 step then sees non-Base64 text.
        String base64Str = dataString.replace("data:image/png;base64,", "");
        // Base64.DEFAULT decodes the standard alphabet and skips line breaks; malformed input
        // makes Base64.decode throw IllegalArgumentException.
        byte[] bytes = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getThirdIcon() {
        return decodeImage(thirdIconData);
    }

    public static Bitmap getFirstIcon() {
        return decodeImage(firstIconData);
    }

    public static Bitmap getSecondIcon() {
        return decodeImage(secondIconData);
    }

}
