/*
 * Passes callbacks to H5PayActivity by integer id, since a callback object cannot go into an
 * intent bundle. nextParam stores a callback under a new increasing id starting at 1. The activity
 * reads it with getAliPayCallbackParam, then removeParam drops it.
 */
package com.brilavan.pay.alipay;

import java.util.HashMap;

public class H5PayParam {
    public static AliPayCallback getAliPayCallbackParam(int id){
        return mAliPayCallbackHashMap.get(id);
    }
    private static int mCurrentId = 0;

    private static int nextId(){
        mCurrentId++;
        return mCurrentId;
    }

    private static HashMap<Integer, AliPayCallback> mAliPayCallbackHashMap = new HashMap<Integer, AliPayCallback>();

    public static int nextParam(AliPayCallback aliPayCallback){
        int id = nextId();
        putAliPayCallbackParam(id, aliPayCallback);
        return id;
    }

    public static void putAliPayCallbackParam(int id, AliPayCallback aliPayCallback){
        mAliPayCallbackHashMap.put(id, aliPayCallback);
    }

    public static void removeParam(int id){
        mAliPayCallbackHashMap.remove(id);
    }
}
