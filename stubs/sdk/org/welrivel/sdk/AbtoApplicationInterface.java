/*
 * Stand-in for the VoIP SDK's application interface (not available): how AbtoPhone, its config
 * and the SIP service reach the SDK's database.
 */
package org.welrivel.sdk;

import android.content.ContentProvider;

public interface AbtoApplicationInterface {
    ContentProvider getContentProvider();
}
