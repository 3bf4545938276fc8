/*
 * String map of extra request fields, plus the name MasterAPI sends as the channel field.
 */
package com.sp.sdk.entity;

import java.util.HashMap;

public class CPParams extends HashMap<String, String> {
    private final String mCpName;

    public CPParams(String cpName) {
        mCpName = cpName;
    }

    public String getCpName() {
        return mCpName;
    }
}
