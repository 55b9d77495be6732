/*
 * Enumerates the three call directions: incoming, outgoing and missed.
 */
package com.bellarix.wesyexpress.Utilites.Enums;

public enum  CallDirection {

    Incoming("Incoming"),
    Outgoing("Outgoing"),
    Missed("Missed");

    CallDirection (String value)
    {

    }
}
