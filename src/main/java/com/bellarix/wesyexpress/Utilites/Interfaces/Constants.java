/*
 * Holds shared string constants: lookup keys for values such as a phone, system, first-time flag,
 * URL and device details, plus one user agent value.
 */
package com.bellarix.wesyexpress.Utilites.Interfaces;

public interface Constants {

    String KEY_Serializable = "serializable_key";
    String KEY_PHONE = "phone_key";
    String KEY_SYSTEM = "system";
    String KEY_FIRST_TIME = "first_time";

    String KEY_URL = "url";
    String KEY_UDID = "udid";
    String KEY_PHONE_ID = "phone_id";
    String KEY_NAME = "name";
    String KEY_MODEL = "model";

    String USER_AGENT = "UKVOIP";
}
