/*
 * Turns JSON text into plain Java maps and lists. jsonStringToMap copies a JSON object's top-level
 * keys into a HashMap. fromRingtoneSettingJsonToList parses a JSON array of ringtone settings into
 * maps of name, count and sound, each built by createRingtoneSetting. Both log bad input and
 * return what they have collected instead of throwing.
 */
package melteria.merchant.com.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityUtil {
    private static final String TAG = "==ActivityUtil==";

    // JSON 对象转 Map；没有或不是 JSON 时返回空 Map
    public static Map<String, Object> jsonStringToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) return map;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay as org.json returns them, so a nested object stays a JSONObject or
                // JSONArray and does not become a Map.
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            Log.i(TAG, "不是 JSON：" + json);
        }
        return map;
    }

    public static Map<String, Object> createRingtoneSetting(String name, int count, String sound) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("count", count);
        map.put("sound", sound);
        return map;
    }

    // Flutter 端保存的铃声设置 JSON 列表转 List
    public static List<Map<String, Object>> fromRingtoneSettingJsonToList(String json) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // An item that lacks any of the three keys, or whose count cannot be read as an
                // int, throws and ends the loop. Items added before it are kept and the rest are
                // dropped.
                list.add(createRingtoneSetting(item.getString("name"), item.getInt("count"), item.getString("sound")));
            }
        } catch (JSONException e) {
            Log.i(TAG, "铃声设置不是 JSON 列表：" + json);
        }
        return list;
    }
}
