package org.welrivel.jni;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class HookSipMessagesCallbackTest {

    /** The native stand-in refuses a double free, so a repeated delete must free nothing. */
    @Test
    public void secondDeleteIsANoOp() {
        HookSipMessagesCallback callback = new HookSipMessagesCallback();
        callback.delete();
        callback.delete();
    }

    /** A callback dropped without delete(), as garbage-collected use does, must be collectable. */
    @Test
    public void droppedCallbackIsCollected() throws InterruptedException {
        WeakReference<HookSipMessagesCallback> ref = new WeakReference<>(new HookSipMessagesCallback());
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.get());
    }
}
