/*
 * Starts ApiServer on a free port for each test, calls it over plain HTTP and parses each answer
 * as a JSON object with Gson. Each test starts its own server in setUp and stops it in tearDown.
 * The tests cover paging, keyword search with filter and sort, phone binding with an issued code,
 * per-user favourites, stored comments, and the signed daily sign-in reward.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class ApiServerTest {

    private static final String TOKEN = "tk0a1b2c3d4e5f60718293a4b5";
    private ApiServer server;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port; getHost gives the address to call.
        server = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHost() + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the scanner return the whole body as one token.
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    private static List<String> ids(JsonObject answer) {
        List<String> ids = new ArrayList<>();
        // Collects the article_id of every row, keeping the server's order.
        for (Object row : answer.getAsJsonArray("rows")) ids.add(((JsonObject) row).get("article_id").getAsString());
        return ids;
    }

    @Test
    public void listsArePagedByPageindexAndPagesize() throws Exception {
        List<String> first = ids(get("/zdmList?pagesize=3&pageindex=1"));
        List<String> second = ids(get("/zdmList?pagesize=3&pageindex=2"));
        assertEquals(3, first.size());
        assertTrue(second.size() > 0);
        // Page 2 shares no id with page 1, and a page far past the end gives an empty rows array
        // rather than an error.
        for (String id : second) assertTrue(!first.contains(id));
        assertEquals(0, get("/zdmList?pagesize=3&pageindex=99").getAsJsonArray("rows").size());
    }

    @Test
    public void searchFindsByKeywordAndAppliesFilterAndSort() throws Exception {
        String keyword = URLEncoder.encode("耳机", "UTF-8");
        // URL-encoded so the hanzi keyword survives the query string; it matches only article 101.
        assertEquals(Arrays.asList("101"), ids(get("/searchResult?keyword=" + keyword)));
        List<String> cheapFirst = ids(get("/searchList?sort=price_asc&high_price=40"));
        // Filtered to a high_price of 40 and sorted by ascending price, the rows come back as 202,
        // 201, 203.
        assertEquals(Arrays.asList("202", "201", "203"), cheapFirst);
        JsonObject tips = get("/searchSuggest?keyword=" + keyword);
        assertEquals("耳机", tips.get("keyword").getAsString());
        assertEquals(2, tips.getAsJsonArray("tips").size());
    }

    @Test
    public void phoneBindingNeedsTheCodeTheServerIssued() throws Exception {
        String msg = get("/mobileBind?action=getcode&mobile=13900000001").get("msg").getAsString();
        // Keeps only the digits of the message, which the test takes as the code the server
        // issued.
        String code = msg.replaceAll("\\D", "");
        assertEquals("1", get("/mobileBind?action=bind&mobile=13900000001&mobilecode=000000&usertoken=" + TOKEN)
                .get("error_code").getAsString().substring(0, 1));
        assertEquals("0", get("/mobileBind?action=bind&mobile=13900000001&mobilecode=" + code + "&usertoken=" + TOKEN)
                .get("error_code").getAsString());
        // After a good bind, the user's amount answer reports a phone.
        assertEquals("1", get("/userAmount?usertoken=" + TOKEN).get("isHasPhone").getAsString());
    }

    @Test
    public void favouritesAreKeptPerUser() throws Exception {
        get("/userAction?actiontype=100&postSysNo=103&usertoken=" + TOKEN);
        // Action type 100 has just added post 103 for this token, and type 101 below removes it
        // again.
        assertEquals(Arrays.asList("103"), ids(get("/favorites?usertoken=" + TOKEN)));
        // Without a usertoken, the favourites call fails with error_code 1001.
        assertEquals("1001", get("/favorites").get("error_code").getAsString());
        get("/userAction?actiontype=101&postSysNo=103&usertoken=" + TOKEN);
        assertEquals(0, get("/favorites?usertoken=" + TOKEN).getAsJsonArray("rows").size());
    }

    @Test
    public void commentsAreStoredAndListedBack() throws Exception {
        get("/commentSubmit?postSysNo=102&content=" + URLEncoder.encode("好用", "UTF-8") + "&usertoken=" + TOKEN);
        JsonArray rows = get("/commentListV2?postSysNo=102&type=all").getAsJsonArray("rows");
        assertEquals(1, rows.size());
        assertEquals("好用", rows.get(0).getAsJsonObject().get("comment_content").getAsString());
    }

    @Test
    public void dailySignInPaysOnceAndNeedsAValidSign() throws Exception {
        String date = "20240601120000";
        // The sign parts join fixed fields with the first 20 characters of the token and the sign
        // date; Store.md5Short8 computes the expected sign from the same parts.
        List<String> parts = Arrays.asList("f:android_", "c:7_", "i:null_", "u:" + TOKEN.substring(0, 20) + "_",
                "a:10005_", "k:YOUR_SIGN_KEY_", "t:" + date);
        String query = "/userActionMonitor?actiontype=10005&version=7&signdate=" + date + "&usertoken=" + TOKEN + "&sign=";
        // A sign that doesn't match is refused with error_code 1.
        assertEquals("1", get(query + "00000000").get("error_code").getAsString());
        JsonObject first = get(query + Store.md5Short8(parts));
        assertEquals("0", first.get("error_code").getAsString());
        // A valid sign-in pays coins, after which the balance reads 130.
        assertEquals("130", get("/userAmount?usertoken=" + TOKEN).get("currentCoin").getAsString());
        // Repeating the same signed request no longer succeeds, so the reward is paid only once.
        assertNotEquals("0", get(query + Store.md5Short8(parts)).get("error_code").getAsString());
    }
}
