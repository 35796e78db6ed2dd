/*
 * Holds an age group, where -1 means unset, a gender string, and two string maps stored under
 * "contact" and "remark". The JSON constructor reads these keys, filling defaults when any is
 * absent. a() writes them back to a new JSONObject, leaving out an unset age, a gender rejected by
 * com.umeng.common.util.b.c, and null or empty maps. a(Map) and b() replace and expose the contact
 * map directly.
 */
package com.umeng.fb.d;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料类，用来管理用户填写的资料，如联系方式，其它备注等
 */

public class k {
    private static final String e = k.class.getName();
    int a = -1 ;
    String b_3 = "" ;
    Map c ;
    Map d ;
    
    public k(){
        this.c = new HashMap();
        this.d = new HashMap();
    }
    
    /**
     * Missing keys leave the defaults of -1, an empty string and empty maps. getString coerces
     * non-string values inside contact and remark to strings.
     */
    k(JSONObject userObj) throws JSONException {
        this.a = userObj.optInt("age_group", -1) ;
        this.b_3 = userObj.optString("gender", "") ;
        this.c = new HashMap();
        this.d = new HashMap();
        JSONObject jsonObject = userObj.optJSONObject("contact");
        if (jsonObject != null) {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                this.c.put(key, jsonObject.getString(key));
            }
        }
        JSONObject remarkObj = userObj.optJSONObject("remark");
        // Logs the remark object, which becomes the text "null" when it is absent.
        com.umeng.common.a_2.c(e,remarkObj+"") ;
        
        if (remarkObj != null) {
            Iterator<String> it = remarkObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                this.d.put(key, remarkObj.getString(key));
            }
        }
    }

    /**
     * 将用户资料序列化成JSONObject
     */
    public JSONObject a() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Any value of -1 or below is left out, while 0 is written.
            if (this.a > -1){
                jsonObject.put("age_group", this.a);
            }
            if (!com.umeng.common.util.b.c(this.b_3)) {
                jsonObject.put("gender", this.b_3);
            }
            if (this.c != null && this.c.size() > 0) {
                JSONObject contactObj = new JSONObject();
                Iterator<Map.Entry> iterator = this.c.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    contactObj.put((String) entry.getKey(), entry.getValue());
                }
                jsonObject.put("contact", contactObj);
            }
            if (this.d != null && this.d.size() > 0) {
                JSONObject remarkObj = new JSONObject();
                Iterator<Map.Entry> iterator = this.d.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    remarkObj.put((String) entry.getKey(), entry.getValue());
                }
                jsonObject.put("remark", remarkObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Stores the caller's map itself; a null map is later skipped by a().
     */
    public void a(Map contact) {
        this.c = contact;
    }

    /**
     * Returns the live map, so a caller's changes show up in the next a() call.
     */
    public Map b() {
        return c;
    }
}
