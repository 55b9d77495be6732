/*
 * Callback contract that reports a request's start, its typed response, or its Volley error.
 */
package com.bellarix.wesyexpress.Utilites.Interfaces;

import com.android.volley.VolleyError;

public interface RequestsListener<T> {
    void requestStarted();

    void requestCompleted(T response);

    void requestEndedWithError(VolleyError error);
}
