/*
 * A serializable value, so a country can be passed in a Bundle. registerRequest sends its code and
 * prefix as separate parameters.
 */
package com.bellarix.wesyexpress.Models;

import java.io.Serializable;

/**
 * One row of assets/countries_list.csv: ISO code;calling prefix;country name.
 */
public class Country implements Serializable {

    private String code;
    /**
     * The prefix is stored as digits without a plus sign, for example "49" for Germany, which the
     * sign-up screen shows as "+49".
     */
    private String prefix;
    private String description;

    public Country(String code, String prefix, String description) {
        this.code = code;
        this.prefix = prefix;
        this.description = description;
    }

    public String getCode() { return code; }

    public String getPrefix() { return prefix; }

    public String getDescription() { return description; }
}
