/*
 * Loads the cpu_features native library and asks it whether the CPU has a feature, named by a
 * one-bit flag from Feature.
 */
package no.dorvinix.jni;

/**
 * CPU Features
 *
 */
public class CpuFeatures {

    static {
        System.loadLibrary("cpu_features");
    }

    public static native boolean supported(int id);

    public class Feature {

        public static final int ARMV7 = 1<<0;
        public static final int VFPV3 = 1<<1;
        public static final int NEON  = 1<<2;
    }
}
