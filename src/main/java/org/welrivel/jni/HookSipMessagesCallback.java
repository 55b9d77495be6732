/*
 * Wraps a native callback object for Java: it keeps the native pointer and a flag for whether Java
 * owns that memory. delete frees the native object only when owned, then zeroes the pointer so
 * repeat calls do nothing, and finalize calls delete. The no-argument constructor creates the
 * native object and connects it as a director, so native code can reach Java overrides.
 */
package org.welrivel.jni;

public class HookSipMessagesCallback {
  private transient long nativePtr;
  protected transient boolean swigCMemOwn;

  protected HookSipMessagesCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePtr = cPtr;
  }

  protected static long getCPtr(HookSipMessagesCallback obj) {
    // A null wrapper maps to zero, the native null pointer.
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsuaJNI.delete_HookSipMessagesCallback(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public void on_update_received(int call_id, int acc_id, pj_str_t content_type, pj_str_t body) {
    // An instance of exactly this class calls the native handler directly; a subclass instance
    // calls the explicit base variant instead.
    if (getClass() == HookSipMessagesCallback.class) pjsuaJNI.HookSipMessagesCallback_on_update_received(nativePtr, this, call_id, acc_id, pj_str_t.getCPtr(content_type), content_type, pj_str_t.getCPtr(body), body); else pjsuaJNI.HookSipMessagesCallback_on_update_receivedSwigExplicitHookSipMessagesCallback(nativePtr, this, call_id, acc_id, pj_str_t.getCPtr(content_type), content_type, pj_str_t.getCPtr(body), body);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    pjsuaJNI.HookSipMessagesCallback_change_ownership(this, nativePtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    pjsuaJNI.HookSipMessagesCallback_change_ownership(this, nativePtr, true);
  }

  public HookSipMessagesCallback() {
    this(pjsuaJNI.new_HookSipMessagesCallback(), true);
    pjsuaJNI.HookSipMessagesCallback_director_connect(this, nativePtr, swigCMemOwn, true);
  }

}
