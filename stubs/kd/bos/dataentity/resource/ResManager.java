// Stand-in for the kd.bos platform: localised texts; the stand-in gives the text itself.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
