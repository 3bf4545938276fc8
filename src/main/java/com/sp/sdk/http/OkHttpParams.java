/*
 * Insertion-ordered, so OkHttp.post sends form fields in the order they were put.
 */
package com.sp.sdk.http;

import java.util.LinkedHashMap;

public class OkHttpParams extends LinkedHashMap<String, Object> {
}
