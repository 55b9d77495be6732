/*
 * Names five numeric status codes as enum constants, each given as text.
 */
package com.bellarix.wesyexpress.Utilites.Enums;

public enum Codes {

    e201("201"),
    e400("400"),
    e403("403"),
    e414("414"),
    e405("405");

    Codes (String value)
    {

    }
}
