/*
 * Stand-in for the VoIP SDK's native pjsua library (not available): the entry points
 * HookSipMessagesCallback and pj_str_t call, in plain Java. Native objects live in a table keyed by
 * handle; a connected callback's entry holds its Java object as native code's global reference
 * would: strongly, or through a WeakReference when weak.
 */
package org.welrivel.jni;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.welrivel.utils.Log;

class pjsuaJNI {

    private static final String THIS_FILE = "pjsuaJNI";

    private static final Map<Long, Object> heap = new HashMap<>();
    private static long nextPtr = 1;

    static synchronized long new_pj_str_t(String value) {
        heap.put(nextPtr, value);
        return nextPtr++;
    }

    static synchronized long new_HookSipMessagesCallback() {
        heap.put(nextPtr, "HookSipMessagesCallback");
        return nextPtr++;
    }

    static synchronized void delete_HookSipMessagesCallback(long ptr) {
        if (heap.remove(ptr) == null) {
            throw new IllegalStateException("double free of native object " + ptr);
        }
    }

    static synchronized void HookSipMessagesCallback_director_connect(HookSipMessagesCallback self, long ptr, boolean memOwn, boolean weakGlobal) {
        Log.d(THIS_FILE, "director connected to native object " + ptr);
        heap.put(ptr, weakGlobal ? new WeakReference<>(self) : self);
    }

    static synchronized void HookSipMessagesCallback_change_ownership(HookSipMessagesCallback self, long ptr, boolean takeOrRelease) {
        Log.d(THIS_FILE, "native object " + ptr + (takeOrRelease ? " owned by Java" : " owned by native code"));
        heap.put(ptr, takeOrRelease ? new WeakReference<>(self) : self);
    }

    /**
     * The native default: an UPDATE nobody handles is only logged.
     */
    static synchronized void HookSipMessagesCallback_on_update_received(long ptr, HookSipMessagesCallback self, int callId, int accId,
                                                                         long contentTypePtr, pj_str_t contentType, long bodyPtr, pj_str_t body) {
        Log.d(THIS_FILE, "UPDATE on call " + callId + " account " + accId + " [" + heap.get(contentTypePtr) + "] " + heap.get(bodyPtr));
    }

    static void HookSipMessagesCallback_on_update_receivedSwigExplicitHookSipMessagesCallback(long ptr, HookSipMessagesCallback self, int callId, int accId,
                                                                                               long contentTypePtr, pj_str_t contentType, long bodyPtr, pj_str_t body) {
        HookSipMessagesCallback_on_update_received(ptr, self, callId, accId, contentTypePtr, contentType, bodyPtr, body);
    }
}
