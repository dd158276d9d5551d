/*
 * Contract for sending a named tracking event with string parameters.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

import java.util.HashMap;

public interface TjManagerService {
    void event(Context context, String eventName, HashMap<String, String> params);
}
