/*
 * Checks that ApiUrls rebuilds its static addresses from setHost, builds query strings that carry
 * the stored login token, and reads parameters out of addresses. Because the addresses are static
 * state, tearDown restores the default host after every test.
 */
package com.melredor.zhuanba.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melredor.zhuanba.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

    @After
    public void tearDown() {
        // Restores the default host so later tests in the same JVM do not inherit the one set
        // here.
        ApiUrls.setHost("http://www.shop-main.example", 80);
    }

    @Test
    public void urlsFollowTheHostSetAtStartUp() {
        ApiUrls.setHost("http://127.0.0.1", 5555);
        // The port is joined to the host, and the endpoint path follows it.
        assertEquals("http://127.0.0.1:5555/bannerList", ApiUrls.bannerListUrl);
        // pages built from baseUrl (the user centre's help page) reach the same port
        assertEquals("http://127.0.0.1:5555", ApiUrls.baseUrl);
        // a host saved with its port (as the developer screen does) is not given it twice
        ApiUrls.setHost("http://test.app-server.example:8000", 8000);
        assertEquals("http://test.app-server.example:8000/zdmList", ApiUrls.zdmListUrl);
    }

    @Test
    public void requestUrlCarriesParamsAndTheLoginToken() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageindex", "2");
        // No usertoken has been stored yet, so the guest address carries none.
        String guest = ApiUrls.buildRequestUrl(context, ApiUrls.zdmListUrl, params);
        assertTrue(guest.startsWith(ApiUrls.zdmListUrl + "?"));
        assertTrue(guest.contains("pageindex=2"));
        assertFalse(guest.contains("usertoken="));

        // The token stored under "usertoken" is what the built address appends after the
        // needUserToken marker.
        PrefUtils.putString(context, "usertoken", "tk123");
        String user = ApiUrls.buildUrlWithParams(context, ApiUrls.zdmListUrl + "?needUserToken=1");
        assertTrue(user.contains("?needUserToken=1&"));
        assertTrue(user.contains("&usertoken=tk123"));
        // params the address already has are not added again
        assertEquals(user.length(), ApiUrls.buildUrlWithParams(context, user).length());
    }

    @Test
    public void siteIdIsTheArticleOfAnInAppDealPage() {
        // getSiteId gives the postSysNo only for zdmDetailUrl addresses; the same parameter on
        // another host gives the empty string.
        assertEquals("101", ApiUrls.getSiteId(ApiUrls.zdmDetailUrl + "?postSysNo=101"));
        assertEquals("", ApiUrls.getSiteId("http://other.example/zdmDetail?postSysNo=101"));
        // getUrlParam reads a named parameter from any address.
        assertEquals("8", ApiUrls.getUrlParam("http://h/p?a=1&rebate=8", "rebate"));
    }
}
