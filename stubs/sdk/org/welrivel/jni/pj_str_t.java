/*
 * Stand-in for the VoIP SDK's native pj_str_t wrapper (not available): a handle to a string in
 * pjsuaJNI's stand-in native memory.
 */
package org.welrivel.jni;

public class pj_str_t {
    private final long nativePtr;

    public pj_str_t(String value) {
        nativePtr = pjsuaJNI.new_pj_str_t(value);
    }

    /**
     * A null wrapper maps to the native null pointer 0.
     */
    protected static long getCPtr(pj_str_t obj) {
        return (obj == null) ? 0 : obj.nativePtr;
    }
}
