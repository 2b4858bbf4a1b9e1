/*
 * Pairs keys[i] with values[i] in a new HashMap; note that values come first. It returns an empty
 * map when either array is null or their lengths differ. A repeated key keeps its last value: keys
 * {a, a} with values {1, 2} gives a→2.
 */
package com.melvedor.thinkapps.irctc.helpers;

import java.util.HashMap;
import java.util.Map;

public class HashMapHelper {

    public static Map<String,String> getMapWithArrays(String[] values,String[] keys){

        Map<String,String> responsemap = new HashMap<>();
        if(values==null || keys==null){
            return responsemap;
        }
        if(keys.length!= values.length){
            return responsemap;
        }
        int totallengh = keys.length;
        for (int i = 0; i < totallengh; i++) {
            responsemap.put(keys[i],values[i]);
        }
        return responsemap;
    }

}
