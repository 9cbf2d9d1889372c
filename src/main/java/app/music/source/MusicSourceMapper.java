/*
 * Maps a music source tag to a numeric code string: for example "music_from_main" gives "3", any
 * unlisted tag leaves the result at its empty initial value, and a null tag throws
 * NullPointerException from the string switch.
 */
package app.music.source;

public class MusicSourceMapper {

    public static String toSourceCode(String s) {
        String result = "";
        switch (s) {
            case "music_from_edit":
                result = "2";
                break;
            case "music_from_record":
                result = "1";
                break;
            case "music_from_main":
                result = "3";
                break;
            case "edit_music_from_edit":
                result = "4";
                break;
            case "music_from_push":
                result = "5";
                break;
        }
        return result;
    }
}
