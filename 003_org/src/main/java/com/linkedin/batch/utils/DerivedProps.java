/*
 * Overrides the Props lookup so that the key "sysdate" yields the current date as text and every
 * other key yields null.
 */
package com.linkedin.batch.utils;

import azkaban.common.utils.Props;

import java.util.Date;

public class DerivedProps extends Props {

    @Override
    public String get(Object keyObj) {

        String key = keyObj.toString();

        if(key.equals("sysdate")) {
            return new Date().toString();
        }
        return null;
    }
}
