package org.welrivel.jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HookSipMessagesCallbackTest {

    /** The native stand-in refuses a double free, so a repeated delete must free nothing. */
    @Test
    public void secondDeleteIsANoOp() {
        HookSipMessagesCallback callback = new HookSipMessagesCallback();
        callback.delete();
        callback.delete();
    }
}
