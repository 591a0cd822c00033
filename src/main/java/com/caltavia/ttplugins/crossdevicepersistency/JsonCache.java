package com.caltavia.ttplugins.crossdevicepersistency;

import android.app.Activity;
import android.util.Log;

import com.caltavia.ttplugins.core.common.TTPLocalStorage;

import org.json.JSONObject;

/**
 * The JsonCache object is a helper object to store JSON information in local storage
 */
public final class JsonCache {

    public JSONObject  json; //the locally stored JSON object
    /**
     * Every change to json must also be written here under "ttpCDPCachedJson", or it is lost on
     * restart.
     */
    public TTPLocalStorage storage; // where the JSON is to be stored at all times


    public JsonCache(Activity activity) {
        super();

        // A failure while reading or parsing the stored string falls back to an empty object, so
        // construction does not fail.
        try{
            storage = new TTPLocalStorage( activity );
            if( !storage.hasKey("ttpCDPCachedJson") ){
                json = new JSONObject();
            }else{
                String jsonStr = storage.getString("ttpCDPCachedJson");
                if( jsonStr != null ) {
                    json = new JSONObject(jsonStr);
                }else{
                    json = new JSONObject();
                }
            }
        }catch (Exception e){
            json = new JSONObject();
            Log.e( "CachedJson" , "failed to create json. exception - " + e.getMessage() );
        }
    }

    @Override
    public final String toString(){
        return json.toString();
    }
}
