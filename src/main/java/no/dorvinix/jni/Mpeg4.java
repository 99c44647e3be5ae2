/*
 * One native call from an input file path to an output path, returning a boolean.
 */
package no.dorvinix.jni;

public class Mpeg4 {

    private static final String TAG = Mpeg4.class.getName();

    public static native boolean normalize(String fileIn, String fileOut);
}
