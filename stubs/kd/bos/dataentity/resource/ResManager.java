/*
 * Stand-in for the platform's multilingual resources: gives the default text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String module) {
        return text;
    }
}
