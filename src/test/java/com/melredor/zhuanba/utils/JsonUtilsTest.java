/*
 * Parses JSON into BannerModle objects and string maps through JsonUtils, checking its lenient
 * conversions of numbers, nested objects and values that are not objects.
 */
package com.melredor.zhuanba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melredor.zhuanba.bean.BannerModle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** JSON to models: text fields take any value, lists skip what is no object, maps never fail. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void textFieldsTakeNumbersAndObjectsAsText() throws Exception {
        // The number 7 reads as the text "7", the params object is kept as text that getParam can
        // read, and the unknown key is ignored.
        BannerModle banner = JsonUtils.parseObject(new JSONObject(
                "{\"banner_id\":7,\"banner_params\":{\"skip_to\":\"my_msg\"},\"unknown\":1}"), BannerModle.class);
        assertEquals("7", banner.getBanner_id());
        assertEquals("my_msg", JsonUtils.getParam(banner.getBanner_params(), "skip_to"));

        // The number 3 and the null are skipped, so two models remain and index 1 holds the "b"
        // one.
        List<BannerModle> list = JsonUtils.parseList(new JSONArray("[{\"banner_id\":\"a\"},3,null,{\"banner_id\":\"b\"}]"), BannerModle.class);
        assertEquals(2, list.size());
        assertEquals("b", list.get(1).getBanner_id());
    }

    @Test
    public void mapsOfParamsAreEmptyForTextThatIsNoObject() {
        HashMap<String, String> params = JsonUtils.toMap("{\"youhuitype\":21,\"isKfc\":\"1\"}");
        assertEquals("21", params.get("youhuitype"));
        assertEquals("1", params.get("isKfc"));
        assertTrue(JsonUtils.toMap("not json").isEmpty());
        assertTrue(JsonUtils.toMap(null).isEmpty());
        // A JSON array is not an object, so getParam gives an empty string.
        assertEquals("", JsonUtils.getParam("[1]", "isKfc"));
    }
}
