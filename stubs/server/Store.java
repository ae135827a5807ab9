package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server, part 2: the data (loaded from /server/data.json) and what
 * each endpoint does with it. Users are known by the usertoken parameter; every JSON answer
 * carries error_code ("0" = done) and error_msg.
 */
public class Store {

    static final String SIGN_KEY = "YOUR_SIGN_KEY", SIGN_SALT = "YOUR_SIGN_SALT";
    static final String[] WEB_PAGES = {"integralList", "coinsHistory", "withdrawHistory", "cashWithdraw",
            "checkinTask", "hongbaoInvite", "forumCenter", "t/help/help_zhuanke.aspx"};

    private final JsonObject data;
    private final JsonArray users, articles, comments, messages;
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Set<String> done = new HashSet<>();          // "kind|user|id": votes, claims, tasks, sign-ins
    private final Map<String, List<String>> coinLog = new HashMap<>();
    private final Map<String, Long> nextGold = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();  // mobile or session -> issued code
    private final Map<String, List<JsonObject>> claims = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, JsonObject> wallAwards = new HashMap<>(); // "wall|mid|site|adid" -> award not yet fetched
    private final Random random = new Random();
    private int nextId = 9000;

    public Store(JsonObject data) {
        this.data = data;
        users = data.getAsJsonArray("users");
        articles = data.getAsJsonArray("articles");
        comments = data.getAsJsonArray("comments");
        messages = data.getAsJsonArray("messages");
    }

    public static Store load() {
        return new Store(JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/server/data.json"), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject());
    }

    /** The HTML of a web page endpoint, or null when the endpoint answers JSON. */
    public synchronized String page(String name, Map<String, String> p) {
        if (name.startsWith("go/") || name.startsWith("files/")) {
            JsonObject a = article(name.substring(name.lastIndexOf('/') + 1));
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + (a == null ? name : s(a, "article_title"))
                    + "</h3></body></html>";
        }
        if (!java.util.Arrays.asList(WEB_PAGES).contains(name)) {
            return null;
        }
        JsonObject u = user(p);
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(s(data.getAsJsonObject("pages"), name)).append("</title></head><body><h3>")
                .append(s(data.getAsJsonObject("pages"), name)).append("</h3><ul>");
        List<String> lines = u == null ? Collections.<String>emptyList() : log(u);
        if ("coinsHistory".equals(name) || "integralList".equals(name) || "checkinTask".equals(name)) {
            for (String line : lines) {
                sb.append("<li>").append(line).append("</li>");
            }
        }
        if (u != null) {
            sb.append("<li>").append(s(u, "name")).append(": ").append(s(u, "currentCoin")).append("</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    /** The JSON answer of endpoint name for the decoded query/form params p. */
    public synchronized JsonObject call(String name, Map<String, String> p) {
        JsonObject u = user(p);
        switch (name) {
            case "bannerList":
            case "quanGet":
            case "zdmListNew":
                // a search result page asks for its header by searchType, without an identifier
                return missions(config(p.containsKey("identifier") ? p.get("identifier") : p.containsKey("searchType") ? "search" : "menu", p), u);
            case "barList":
                // a time bar names its slots by day: {today} and {tomorrow} are those dates (yyyyMMdd)
                String bar = merge(ok(), data.getAsJsonObject("bars").getAsJsonObject(p.containsKey("bar") ? p.get("bar") : "home")).toString();
                return JsonParser.parseString(bar.replace("{today}", day(0).replace("-", ""))
                        .replace("{tomorrow}", day(1).replace("-", ""))).getAsJsonObject();
            case "zdmList":
            case "youhuiList":
            case "searchList":
            case "newsList":
            case "taskList":
                return list(name, p, u);
            case "searchResult":
                if ("0".equals(p.get("searchType"))) {
                    return ok("bannerlist", data.get("search_tabs"));
                }
                JsonObject r = list(name, p, u);
                r.add("search_fenlei", data.get("navigation"));
                r.add("storelist", malls("mall", p.get("keyword")));
                return r;
            case "searchFilter":
                return ok("search_fenlei", data.get("navigation"));
            case "searchPage":
                JsonObject sp = ok("tag", data.getAsJsonObject("search_tags").get(p.containsKey("searchpage") ? p.get("searchpage") : "default"));
                sp.add("banner", config("search", p).get("banner"));
                return sp;
            case "searchSuggest":
                return suggest(p.get("keyword"));
            case "superCouponSearchPage":
                JsonObject menu = merge(ok(), data.getAsJsonObject("super_coupon_page"));
                menu.addProperty("quan_total_count", String.valueOf(select("coupon").size()));
                return menu;
            case "superCouponDetail":
                JsonObject similar = ok("title", data.getAsJsonObject("pages").get("similar"));
                similar.add("goods", pageOf(similar(article(p.get("postSysNo"))), p));
                return similar;
            case "zdmDetail":
                return detail(p.get("postSysNo"), u);
            case "zhuanKeDetail":
                return appTask(detail(p.get("postSysNo"), u), u);
            case "couponDetail":
                // a guest's draw (the coupon is taken on the shop's side) is not recorded
                return "drawcoupon".equals(p.get("actionType")) ? (u == null ? ok() : claim(u, p.get("postSysNo")))
                        : couponDetail(article(p.get("postSysNo")), u);
            case "fanliInfo":
                JsonObject mall = find(data.getAsJsonArray("malls"), "site", p.get("sid"));
                return mall == null ? err("1", "商城不存在") : merge(ok(), mall.getAsJsonObject("fanli"));
            case "captcha":
                return null; // an image, see captcha()
            case "coupon":
                return coupon(u, p);
            case "quanMyQuans":
                if (u == null) return needLogin();
                List<JsonElement> mine = new ArrayList<>();
                // the coupon wallet's tabs: couponId 14 the expired coupons, any other the usable ones
                for (JsonObject c : claimsOf(u)) {
                    boolean expired = !empty(s(c, "article_endtime")) && s(c, "article_endtime").compareTo(now("yyyy-MM-dd")) < 0;
                    if (!empty(p.get("couponId")) && "14".equals(p.get("couponId")) != expired) continue;
                    JsonObject row = copy(c);
                    row.addProperty("article_is_timeout", expired ? "1" : "0");
                    if (empty(s(row, "article_simpletitle"))) row.addProperty("article_simpletitle", s(row, "article_title"));
                    mine.add(row);
                }
                return ok("rows", pageOf(mine, p));
            case "userAction":
                return userAction(u, p);
            case "favorites":
                return favouriteList(u, p);
            case "commentList":
            case "commentListV2":
            case "commentChildList":
            case "myComments":
                return commentList(name, u, p);
            case "commentSubmit":
                return commentSubmit(u, p);
            case "commentRating":
                return commentRating(u, p);
            case "infoSubmit":
                return post(u, p);
            case "userLogin":
                return login(p);
            case "userAmount":
                return u == null ? needLogin() : account(u);
            case "mobileBind":
                return bind(u, p);
            case "userActionMonitor":
                return monitor(u, p);
            case "messageTypeList":
                return messageTypes(u);
            case "messageList":
                List<JsonElement> msgs = new ArrayList<>();
                for (JsonElement m : messages) {
                    if (s(m, "Type").equals(p.get("type")) && visible(m, u)) msgs.add(m);
                }
                return ok("rows", pageOf(msgs, p));
            case "store":
                if ("detail".equals(p.get("type"))) {
                    return list(name, p, u);
                }
                JsonObject stores = ok("malls", malls("mall", null));
                stores.add("hot_malls", malls("hot", null));
                return stores;
            case "kfcStore":
                return ok("rows", malls("kfc", null));
            case "kfcStoreCategoryList":
                JsonObject site = find(data.getAsJsonArray("malls"), "site", p.get("site"));
                return ok("hot_youhui", site == null ? new JsonArray() : site.get("categories"));
            case "kfcCouponList":
                return list(name, p, u);
            case "forumComplaint":
                return ok("rows", data.get("forum_sections"));
            case "huodong":
                return ok("isDone", u != null && done.contains("read|" + id(u) + "|" + p.get("sysno")) ? "1" : "0");
            case "hongbaoShare":
                return share(u);
            case "downloadCallback":
                return taskReward(u, p);
            case "feedbackSubmit":
                feedback.add(p.get("postSysNo") + ":" + p.get("content"));
                return ok("msg", "感谢您的反馈");
            case "trackMonitor":
                return ok();
            default:
                return err("404", "no such endpoint: " + name);
        }
    }

    // ---- pages, lists and search ----

    private JsonObject config(String identifier, Map<String, String> p) {
        JsonObject cfg = data.getAsJsonObject("banners").getAsJsonObject(identifier);
        JsonObject r = cfg == null ? ok() : merge(ok(), cfg);
        // a page's hot malls are named by kind ("hot") and listed from the malls
        if (r.has("hot_malls") && r.get("hot_malls").isJsonPrimitive()) {
            r.add("hot_malls", malls(r.get("hot_malls").getAsString(), null));
        }
        r.addProperty("ip_address", p.get("_ip"));
        return r;
    }

    /** Milestone missions (sections of show type 22): one the user has been paid for shows as taken. */
    private JsonObject missions(JsonObject r, JsonObject u) {
        if (u == null || !r.has("banner")) return r;
        for (JsonElement section : r.getAsJsonArray("banner")) {
            if (!"22".equals(s(section.getAsJsonObject().get("bannerSectionContent"), "section_show_type"))) continue;
            for (JsonElement b : section.getAsJsonObject().getAsJsonArray("bannerList")) {
                JsonObject mission = JsonParser.parseString(s(b, "banner_params")).getAsJsonObject();
                if (done.contains("milestone|" + id(u) + "|" + s(mission, "taskType"))) {
                    mission.addProperty("taskMilestoneStatus", "0");
                    mission.addProperty("taskMilestoneBtnDes", "已领取");
                    b.getAsJsonObject().addProperty("banner_params", mission.toString());
                }
            }
        }
        return r;
    }

    /** Articles of the endpoint's channel, filtered, sorted and paged. */
    private JsonObject list(String name, Map<String, String> p, JsonObject u) {
        String channel = name.equals("taskList") ? "task" : name.equals("newsList") ? "news"
                : name.equals("kfcCouponList") ? "kfc" : name.startsWith("search") ? "coupon" : "deal";
        List<JsonElement> rows = new ArrayList<>();
        String keyword = p.get("keyword"), type = p.get("youhuitype");
        boolean byType = !empty(type) && !"0".equals(type);
        double low = num(p.get("low_price"), -1), high = num(p.get("high_price"), Double.MAX_VALUE);
        for (JsonElement e : articles) {
            JsonObject a = e.getAsJsonObject();
            String c = s(a, "channel");
            // deal lists given a youhuitype show that type from any channel but the store coupons
            boolean inChannel = c.equals(channel) || (channel.equals("deal") && (c.equals("post") || (byType && !c.equals("kfc"))))
                    || (channel.equals("coupon") && c.equals("deal") && !empty(keyword));
            if (!inChannel || (byType && !type.equals(s(a, "youhuitype")))
                    || (!empty(p.get("subcategoryno")) && !"0".equals(p.get("subcategoryno")) && !p.get("subcategoryno").equals(s(a, "subcategoryno")))
                    || (!empty(p.get("site")) && !p.get("site").equals(s(a, "article_site")))
                    || (!empty(p.get("category")) && !p.get("category").equals(s(a, "article_category")))
                    || (!empty(p.get("tagSysNo")) && !p.get("tagSysNo").equals(s(a, "tagSysNo")))
                    || (!empty(p.get("brand")) && !p.get("brand").equals(s(a, "brand")))
                    || ("1".equals(p.get("mytopic")) && (u == null || !id(u).equals(s(a, "author"))))
                    || (!empty(keyword) && !(s(a, "article_title") + s(a, "article_vicetitle")).toLowerCase().contains(keyword.toLowerCase()))
                    || num(s(a, "article_price"), 0) < low || num(s(a, "article_price"), 0) > high) {
                continue;
            }
            rows.add(withUser(a, u));
        }
        sort(rows, p.get("sort"));
        JsonObject r = ok("rows", pageOf(rows, p));
        // the first page of a page's unsorted list carries that page's small navigation (its sort choices)
        JsonObject cfg = empty(p.get("identifier")) ? null : data.getAsJsonObject("banners").getAsJsonObject(p.get("identifier"));
        if (cfg != null && cfg.has("small_navigation") && num(p.get("pageindex"), 1) <= 1 && empty(p.get("sort"))) {
            r.add("small_navigation", cfg.get("small_navigation"));
        }
        // the first page of a keyword search recommends the narrower words of the titles it found
        if (!empty(keyword) && num(p.get("pageindex"), 1) <= 1) {
            r.add("recommend_navigation", words(rows, keyword));
        }
        return r;
    }

    /** The words of the rows' titles that hold the keyword and say more than it, in the rows' order. */
    private JsonArray words(List<JsonElement> rows, String keyword) {
        Set<String> words = new LinkedHashSet<>();
        for (JsonElement row : rows) {
            for (String word : s(row, "article_title").split(" ")) {
                if (word.toLowerCase().contains(keyword.toLowerCase()) && !word.equalsIgnoreCase(keyword)) words.add(word);
            }
        }
        JsonArray r = new JsonArray();
        for (String word : words) {
            JsonObject w = new JsonObject();
            w.addProperty("value", word);
            r.add(w);
        }
        return r;
    }

    private void sort(List<JsonElement> rows, String sort) {
        if (empty(sort)) {
            return;
        }
        final String key = sort.startsWith("price") ? "article_price" : sort.startsWith("hot") ? "article_collection" : "article_date";
        final int dir = sort.endsWith("_asc") ? 1 : -1;
        Collections.sort(rows, new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                return key.equals("article_date") ? dir * s(a, key).compareTo(s(b, key))
                        : dir * Double.compare(num(s(a, key), 0), num(s(b, key), 0));
            }
        });
    }

    private JsonObject suggest(String keyword) {
        JsonArray tips = new JsonArray();
        for (JsonElement e : articles) {
            String title = s(e, "article_title");
            if (!empty(keyword) && title.toLowerCase().contains(keyword.toLowerCase()) && tips.size() < 10) {
                JsonObject t = new JsonObject();
                t.addProperty("type", "keyword");
                t.addProperty("value", title);
                t.addProperty("name", title);
                tips.add(t);
            }
        }
        JsonObject r = ok("tips", tips);
        r.addProperty("keyword", keyword);
        return r;
    }

    private JsonArray malls(String kind, String keyword) {
        JsonArray r = new JsonArray();
        for (JsonElement m : data.getAsJsonArray("malls")) {
            boolean match = empty(keyword) ? s(m, "kind").contains(kind) : s(m, "name").contains(keyword);
            if (match) {
                JsonObject o = copy(m.getAsJsonObject());
                o.remove("categories");
                o.remove("fanli");
                r.add(o);
            }
        }
        return r;
    }

    private List<JsonElement> similar(JsonObject a) {
        List<JsonElement> r = new ArrayList<>();
        for (JsonElement e : articles) {
            if (a != null && e != a && s(e, "subcategoryno").equals(s(a, "subcategoryno"))
                    && s(e, "channel").equals(s(a, "channel"))) {
                r.add(e);
            }
        }
        return r;
    }

    private JsonObject detail(String id, JsonObject u) {
        JsonObject a = article(id);
        if (a == null) {
            return err("1", "内容不存在");
        }
        a.addProperty("article_read_count", String.valueOf((int) num(s(a, "article_read_count"), 0) + 1));
        JsonObject row = withUser(a, u);
        // the detail screen reads these as numbers: an article that has none of them answers 0
        for (String k : new String[]{"article_link_type_value", "article_worthy", "article_unworthy"}) {
            if (empty(s(row, k))) row.addProperty(k, "0");
        }
        JsonArray rows = new JsonArray();
        rows.add(row);
        return ok("rows", rows);
    }

    private JsonObject couponDetail(JsonObject a, JsonObject u) {
        if (a == null) {
            return err("1", "内容不存在");
        }
        JsonObject d = ok();
        d.addProperty("article_id", s(a, "article_id"));
        d.addProperty("coupon_detail_sysno", s(a, "article_id"));
        d.addProperty("title", s(a, "article_title"));
        d.addProperty("zk_price", s(a, "article_price"));
        d.addProperty("raw_price", s(a, "article_oldPrice"));
        d.addProperty("month_sales", s(a, "article_flashed_count"));
        d.addProperty("url", s(a, "article_link"));
        d.addProperty("share_url", s(a, "article_link"));
        d.addProperty("is_collect", u != null && favs(u).contains(s(a, "article_id")) ? "1" : "0");
        JsonArray pics = new JsonArray();
        pics.add(s(a, "article_pic"));
        d.add("cover_pics", pics);
        d.addProperty("detail_url", s(a, "article_link"));
        d.addProperty("product_type", empty(s(a, "coupon_info")) ? "0" : "1");
        d.addProperty("platform_id", "tmall".equals(s(a, "article_site")) ? "2" : "taobao".equals(s(a, "article_site")) ? "1" : "0");
        d.add("shop", shop(a, d.get("platform_id").getAsString()));
        JsonObject ticket = new JsonObject();
        ticket.addProperty("coupon_price", s(a, "coupon_info"));
        ticket.addProperty("coupon_time", s(a, "article_endtime"));
        ticket.addProperty("ticket_url", s(a, "article_couponout_url"));
        d.add("ticket", ticket);
        d.add("goods", pageOf(similar(a), new HashMap<String, String>()));
        return d;
    }

    /**
     * The goods' shop: name, logo and scores of its mall; its action opens the shop page (the
     * TaoKeShopDetailActivity screen, given the shop and its goods as "modle"), whose own action
     * lists the mall's deals.
     */
    private JsonObject shop(JsonObject a, String platform) {
        JsonObject mall = find(data.getAsJsonArray("malls"), "site", s(a, "article_site"));
        if (mall == null) {
            return null;
        }
        JsonObject shop = new JsonObject();
        shop.addProperty("shop_name", s(mall, "name"));
        shop.addProperty("shop_logo", s(mall, "pic"));
        shop.addProperty("shop_score", s(mall, "shop_score"));
        shop.addProperty("shop_score_level", s(mall, "shop_score_level"));
        JsonArray goods = new JsonArray();
        for (JsonElement e : articles) {
            if (e != a && s(e, "channel").equals(s(a, "channel")) && s(e, "article_site").equals(s(a, "article_site"))) goods.add(e);
        }
        JsonObject page = new JsonObject();
        page.addProperty("platform_id", platform);
        page.add("shop", copy(shop));
        page.getAsJsonObject("shop").add("shop_action", banner("全部商品", "site", s(mall, "site"), null));
        page.add("goods", goods);
        JsonObject params = new JsonObject();
        params.addProperty("modle", page.toString());
        shop.add("shop_action", banner("进店逛逛", "push", "com.melredor.zhuanba.activity.TaoKeShopDetailActivity", params.toString()));
        return shop;
    }

    private static JsonObject banner(String title, String subType, String subValue, String params) {
        JsonObject b = new JsonObject();
        b.addProperty("banner_title", title);
        b.addProperty("sub_type", subType);
        b.addProperty("sub_value", subValue);
        b.addProperty("banner_params", params == null ? "{}" : params);
        return b;
    }

    // ---- user actions ----

    private JsonObject userAction(JsonObject u, Map<String, String> p) {
        if (u == null) {
            return needLogin();
        }
        String type = String.valueOf(p.get("actiontype"));
        String uid = id(u);
        switch (type) {
            case "1":
            case "2":
                JsonObject a = article(p.get("postSysNo"));
                if (a == null) return err("1", "内容不存在");
                if (!done.add("vote|" + uid + "|" + s(a, "article_id"))) return err("1", "您已经评价过了");
                String key = "1".equals(type) ? "article_worthy" : "article_unworthy";
                a.addProperty(key, String.valueOf((int) num(s(a, key), 0) + 1));
                JsonObject r = ok("msg", "评价成功");
                r.addProperty("worthy_num", s(a, "article_worthy"));
                r.addProperty("unworthy_num", s(a, "article_unworthy"));
                return r;
            case "100":
            case "200":
            case "101":
            case "201":
                boolean add = type.endsWith("00");
                for (String id : String.valueOf(p.get("postSysNo")).split(",")) {
                    JsonObject art = article(id);
                    if (art == null) continue;
                    boolean changed = add ? favs(u).add(id) : favs(u).remove(id);
                    if (changed) art.addProperty("article_collection",
                            String.valueOf(Math.max(0, (int) num(s(art, "article_collection"), 0) + (add ? 1 : -1))));
                }
                return ok("msg", add ? "收藏成功" : "已取消收藏");
            default:
                return ok();
        }
    }

    private JsonObject favouriteList(JsonObject u, Map<String, String> p) {
        if (u == null) {
            return needLogin();
        }
        String type = empty(p.get("youhuitype")) ? p.get("type") : p.get("youhuitype");
        List<JsonElement> rows = new ArrayList<>();
        for (String id : favs(u)) {
            JsonObject a = article(id);
            if (a != null && (empty(type) || "0".equals(type) || type.equals(s(a, "youhuitype")))) {
                rows.add(withUser(a, u));
            }
        }
        Collections.reverse(rows);
        return ok("rows", pageOf(rows, p));
    }

    private JsonObject commentList(String name, JsonObject u, Map<String, String> p) {
        List<JsonElement> rows = new ArrayList<>();
        String article = p.get("postSysNo"), parent = p.get("cmtsysno");
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            boolean take;
            if ("myComments".equals(name)) {
                if (u == null) return needLogin();
                take = "send".equals(p.get("type")) ? id(u).equals(s(c, "user_id"))
                        : !id(u).equals(s(c, "user_id")) && isMine(u, c);
            } else if ("commentChildList".equals(name)) {
                take = s(c, "comment_parentid").equals(parent);
            } else {
                // the plain list shows replies too, each with the comments it answers (parent_data)
                take = s(c, "article_id").equals(article) && ("commentList".equals(name)
                        || empty(s(c, "comment_parentid")) || "0".equals(s(c, "comment_parentid")));
            }
            if (take) rows.add(withReplies(c));
        }
        Collections.reverse(rows);
        if (!"commentListV2".equals(name)) {
            JsonObject r = ok("rows", pageOf(rows, p));
            r.add("hotcmt", new JsonArray());
            return r;
        }
        if ("hot".equals(p.get("type"))) {
            List<JsonElement> hot = new ArrayList<>(rows);
            sortComments(hot);
            JsonObject r = ok("hotcmt", pageOf(hot.subList(0, Math.min(3, hot.size())), new HashMap<String, String>()));
            r.add("rows", pageOf(hot, p));
            return r;
        }
        if ("hot".equals(p.get("sort"))) {
            sortComments(rows);
        }
        JsonObject r = ok("rows", pageOf(rows, p));
        JsonArray sorts = data.getAsJsonArray("comment_sorts");
        r.add("allsort", sorts);
        JsonElement selected = sorts.get(0);
        for (JsonElement sortItem : sorts) {
            if (s(sortItem, "sort").equals(p.get("sort"))) selected = sortItem;
        }
        r.add("selectsort", selected);
        return r;
    }

    private void sortComments(List<JsonElement> rows) {
        Collections.sort(rows, new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                return Double.compare(num(s(b, "support_count"), 0), num(s(a, "support_count"), 0));
            }
        });
    }

    private boolean isMine(JsonObject u, JsonObject c) {
        JsonObject parent = find(comments, "comment_id", s(c, "comment_parentid"));
        JsonObject a = article(s(c, "article_id"));
        return (parent != null && id(u).equals(s(parent, "user_id"))) || (a != null && id(u).equals(s(a, "author")));
    }

    private JsonObject withReplies(JsonObject c) {
        JsonObject r = copy(c);
        int n = 0;
        for (JsonElement e : comments) {
            if (s(e, "comment_parentid").equals(s(c, "comment_id"))) n++;
        }
        r.addProperty("replyNum", String.valueOf(n));
        JsonArray parents = new JsonArray();
        for (JsonObject p = find(comments, "comment_id", s(c, "comment_parentid")); p != null && parents.size() < 10;
             p = find(comments, "comment_id", s(p, "comment_parentid"))) {
            parents.add(copy(p));
        }
        r.add("parent_data", parents);
        return r;
    }

    private JsonObject commentSubmit(JsonObject u, Map<String, String> p) {
        if (u == null) return needLogin();
        JsonObject a = article(p.get("postSysNo"));
        if (a == null) return err("1", "内容不存在");
        if (empty(p.get("content"))) return err("1", "评论内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", String.valueOf(nextId++));
        c.addProperty("article_id", s(a, "article_id"));
        c.addProperty("post_title", s(a, "article_title"));
        c.addProperty("user_id", id(u));
        c.addProperty("comment_author", s(u, "name"));
        c.addProperty("head", s(u, "head"));
        c.addProperty("comment_content", p.get("content"));
        String parent = !empty(p.get("cmtsysno")) ? p.get("cmtsysno") : p.get("parentid");
        c.addProperty("comment_parentid", empty(parent) ? "0" : parent);
        c.addProperty("support_count", "0");
        c.addProperty("oppose_count", "0");
        c.addProperty("comment_date", now("yyyy-MM-dd HH:mm:ss"));
        c.addProperty("format_date", now("MM-dd HH:mm"));
        comments.add(c);
        a.addProperty("article_comment", String.valueOf((int) num(s(a, "article_comment"), 0) + 1));
        return ok("msg", "评论成功");
    }

    private JsonObject commentRating(JsonObject u, Map<String, String> p) {
        if (u == null) return needLogin();
        JsonObject c = find(comments, "comment_id", p.get("commentid"));
        if (c == null) return err("1", "评论不存在");
        if (!done.add("rate|" + id(u) + "|" + s(c, "comment_id"))) return err("1", "您已经评价过了");
        String key = "1".equals(p.get("ratingtype")) ? "support_count" : "oppose_count";
        c.addProperty(key, String.valueOf((int) num(s(c, key), 0) + 1));
        JsonObject r = ok("msg", "评价成功");
        r.addProperty("ding", s(c, "support_count"));
        r.addProperty("cai", s(c, "oppose_count"));
        return r;
    }

    private JsonObject post(JsonObject u, Map<String, String> p) {
        if (u == null) return needLogin();
        if (empty(p.get("title")) || empty(p.get("content"))) return err("1", "标题和内容不能为空");
        JsonObject a = new JsonObject();
        a.addProperty("article_id", String.valueOf(nextId++));
        a.addProperty("channel", "post");
        a.addProperty("author", id(u));
        // a forum board picked (sent as youhuitype) puts the post in the forum (19), under that board's tab
        String type = empty(p.get("youhuitype")) ? "19" : p.get("youhuitype");
        if (isBoard(data.getAsJsonArray("forum_sections"), type)) {
            a.addProperty("subcategoryno", type);
            type = "19";
        }
        a.addProperty("youhuitype", type);
        a.addProperty("article_title", p.get("title"));
        a.addProperty("article_vicetitle", p.get("content"));
        a.addProperty("article_filter_content", p.get("content"));
        a.addProperty("article_referrals", s(u, "name"));
        a.addProperty("article_date", now("yyyy-MM-dd HH:mm:ss"));
        a.addProperty("article_format_date", now("MM-dd HH:mm"));
        JsonArray images = new JsonArray();
        for (int i = 1; p.containsKey("imagInfo" + i); i++) images.add(p.get("imagInfo" + i));
        a.add("imageList", images);
        articles.add(a);
        return ok("msg", "发布成功");
    }

    private static boolean isBoard(JsonArray sections, String type) {
        for (JsonElement e : sections) {
            if (type.equals(s(e, "youhuitype")) || (e.getAsJsonObject().has("child") && isBoard(e.getAsJsonObject().getAsJsonArray("child"), type))) return true;
        }
        return false;
    }

    // ---- coupons and rewards ----

    /** The captcha PNG for a session; its text is kept for the next coupon claim. */
    public synchronized byte[] captcha(String session) throws java.io.IOException {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put("captcha|" + session, code);
        return png(80, 30, Color.WHITE, code);
    }

    /** A plain picture for an image path of the data file: a colour of its name. */
    static byte[] picture(String path) throws java.io.IOException {
        return png(120, 120, new Color(0x808080 | (path.hashCode() & 0x7F7F7F)), "");
    }

    /** An app package for a download path: 256 KB of bytes drawn from its name. */
    static byte[] apk(String path) {
        // Real Android packages are ZIP archives that the installer checks, but these 256 KB are
        // random bytes seeded by the path's hash, so the same path always gets the same bytes and
        // no path gets a package that Android would install.
        byte[] bytes = new byte[256 * 1024];
        new Random(path.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static byte[] png(int w, int h, Color background, String text) throws java.io.IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        g.drawString(text, 12, 23);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject coupon(JsonObject u, Map<String, String> p) {
        if (u == null) return needLogin();
        String id = p.get("postSysNo");
        String token = id(u);
        List<String> parts = new ArrayList<>();
        parts.add(token.length() >= 20 ? token.substring(0, 20) : token);
        parts.add(id);
        parts.add(SIGN_SALT);
        if (!md5Short8(parts).equals(p.get("sign"))) return err("1", "签名错误");
        JsonObject a = article(id);
        if ("1".equals(s(a, "article_has_verifycode"))) {
            String expected = codes.remove("captcha|" + p.get("_session"));
            if (expected == null || !expected.equals(p.get("verifycode"))) return err("2", "验证码错误");
        }
        return claim(u, id);
    }

    private JsonObject claim(JsonObject u, String id) {
        if (u == null) return needLogin();
        JsonObject a = article(id);
        if (a == null) return err("1", "优惠券不存在");
        for (JsonObject c : claimsOf(u)) {
            if (s(c, "article_id").equals(id)) return ok("msg", s(c, "article_coupon_code"));
        }
        int left = (int) num(s(a, "article_remaincount"), 0);
        if (left <= 0) return err("1", "优惠券已领完");
        a.addProperty("article_remaincount", String.valueOf(left - 1));
        JsonObject c = withUser(a, u);
        c.addProperty("article_coupon_code", "Q" + id + "-" + (100000 + random.nextInt(900000)));
        claimsOf(u).add(c);
        return ok("msg", s(c, "article_coupon_code"));
    }

    private JsonObject taskReward(JsonObject u, Map<String, String> p) {
        if (u == null) return needLogin();
        JsonObject a = article(p.get("taskDetailNo"));
        if (a == null) return err("1", "任务不存在");
        String token = id(u);
        List<String> parts = new ArrayList<>();
        parts.add(token.length() >= 20 ? token.substring(5, 20) : token);
        parts.add(s(a, "article_id"));
        parts.add(SIGN_SALT);
        parts.add(p.get("isInvalidUserFlag"));
        if (!md5Short8(parts).equals(p.get("sign"))) return err("1", "签名错误");
        if (!done.add("task|" + token + "|" + s(a, "article_id"))) return err("1", "奖励已领取");
        // an app installed before the task was taken earns nothing
        int amount = "1".equals(p.get("isInvalidUserFlag")) ? 0 : (int) num(s(a, "article_my_reward"), 0);
        addCoins(u, amount, s(a, "article_title"));
        JsonObject r = ok("msg", amount > 0 ? "任务奖励已到账" : "已安装过该应用，无奖励");
        r.addProperty("amount", String.valueOf(amount));
        return r;
    }

    /** An app task's detail as the task screen reads it: the app's package as its title, done per user. */
    private JsonObject appTask(JsonObject r, JsonObject u) {
        if (r.has("rows")) {
            JsonObject a = r.getAsJsonArray("rows").get(0).getAsJsonObject();
            a.addProperty("article_title", s(a, "article_package_name"));
            a.addProperty("article_record_history", u != null && done.contains("task|" + id(u) + "|" + s(a, "article_id")) ? "1" : "0");
        }
        return r;
    }

    /**
     * Third-party task walls: the wall's own server reports a finished task (actiontype "report":
     * site, adid, uid = the user's mid, taskname, taskaward in coins), which credits the user; the app
     * asks with actiontype "appquery" and gets the award once. No award: an empty list.
     */
    public synchronized JsonElement wallTask(Map<String, String> p) {
        JsonObject owner = find(users, "mid", p.get("uid"));
        if (owner == null) return needLogin();
        String key = "wall|" + s(owner, "mid") + "|" + p.get("site") + "|" + p.get("adid");
        if ("report".equals(p.get("actiontype"))) {
            if (!done.add(key)) return err("1", "任务已上报");
            int coins = (int) num(p.get("taskaward"), 0);
            addCoins(owner, coins, p.get("taskname"));
            JsonObject award = ok("taskOrderId", String.valueOf(nextId++));
            award.addProperty("taskname", p.get("taskname"));
            award.addProperty("taskaward", String.valueOf(coins));
            award.addProperty("title", s(data.getAsJsonObject("pages"), "wall_award"));
            wallAwards.put(key, award);
            return ok();
        }
        JsonObject award = wallAwards.remove(key);
        return award == null ? new JsonArray() : award;
    }

    private JsonObject share(JsonObject u) {
        if (u == null) return needLogin();
        int money = data.getAsJsonObject("rules").get("share_coins").getAsInt();
        if (!done.add("share|" + id(u) + "|" + now("yyyy-MM-dd"))) return ok("money", "0");
        addCoins(u, money, "分享红包");
        return ok("money", String.valueOf(money));
    }

    /** Signed coin actions: 10005 daily sign-in, 302 timed gold coin, 20002 milestone award, 409 reading task, 401/403 detail read/share. */
    private JsonObject monitor(JsonObject u, Map<String, String> p) {
        if (u == null) return needLogin();
        String action = p.get("actiontype");
        String token = id(u);
        List<String> parts = new ArrayList<>();
        parts.add("f:android_");
        parts.add("c:" + p.get("version") + "_");
        parts.add("i:" + (p.containsKey("imei") ? p.get("imei") : "null") + "_");
        parts.add("u:" + (token.length() > 20 ? token.substring(0, 20) : token) + "_");
        parts.add("a:" + action + "_");
        parts.add("k:" + SIGN_KEY + "_");
        parts.add("t:" + p.get("signdate"));
        if (!md5Short8(parts).equals(p.get("sign"))) return err("1", "签名错误");
        JsonObject rules = data.getAsJsonObject("rules");
        int coins;
        String title;
        JsonObject r = ok();
        if ("10005".equals(action)) {
            if (!done.add("sign|" + token + "|" + now("yyyy-MM-dd"))) return err("1", "今天已经签到过了");
            int days = done.contains("sign|" + token + "|" + day(-1)) ? (int) num(s(u, "serialDays"), 0) + 1 : 1;
            u.addProperty("serialDays", String.valueOf(days));
            coins = rules.get("sign_coins").getAsInt() + Math.min(days - 1, 6);
            title = "签到成功";
        } else if ("302".equals(action)) {
            long now = System.currentTimeMillis();
            Long next = nextGold.get(token);
            if (next != null && now < next) return err("1", "还未到领取时间");
            int wait = rules.get("gold_seconds").getAsInt();
            nextGold.put(token, now + wait * 1000L);
            coins = rules.get("gold_coins").getAsInt();
            title = "领取成功";
            r.addProperty("time", wait);
        } else if ("20002".equals(action)) {
            if (!done.add("milestone|" + token + "|" + p.get("taskType"))) return err("1", "奖励已领取");
            coins = rules.get("milestone_coins").getAsInt();
            title = "奖励已到账";
        } else if ("409".equals(action)) {
            // a reading task read to the end: its rebate once
            if (!done.add("read|" + token + "|" + p.get("sysno"))) return err("1", "任务已完成");
            coins = (int) num(p.get("rebate"), 0);
            title = "阅读任务";
        } else if ("401".equals(action) || "403".equals(action)) {
            // a detail read for more than 4 s, or shared: coins once per user, article and day
            boolean read = "401".equals(action);
            if (!done.add(action + "|" + token + "|" + p.get("postSysNo") + "|" + now("yyyy-MM-dd"))) {
                return err("1", read ? "今天已读过" : "今天已分享过");
            }
            coins = rules.get(read ? "read_coins" : "share_coins").getAsInt();
            title = read ? "阅读奖励" : "分享奖励";
        } else {
            return err("1", "未知操作");
        }
        addCoins(u, coins, title);
        r.addProperty("title", title);
        r.addProperty("desc", "+" + coins);
        r.addProperty("coins", String.valueOf(coins));
        r.addProperty("coin_msg", title);
        r.addProperty("coin_count", String.valueOf(coins));
        JsonObject banner = new JsonObject();
        banner.addProperty("banner_title", title + " +" + coins);
        banner.addProperty("sub_type", "web");
        banner.addProperty("sub_value", p.get("_host") + "/coinsHistory");
        r.add("banner", banner);
        return r;
    }

    // ---- users ----

    private JsonObject login(Map<String, String> p) {
        if (empty(p.get("mid"))) return err("1", "登录信息不完整");
        JsonObject u = find(users, "mid", p.get("mid"));
        // a phone login (or a phone account) needs the code that getcode issued to that phone
        if ("mobile".equals(p.get("type")) || (u != null && "mobile".equals(s(u, "type")))) {
            String code = codes.get("mobile|" + p.get("mid"));
            if (code == null || !code.equals(p.get("mobilecode"))) return err("1", "验证码错误");
            codes.remove("mobile|" + p.get("mid"));
        }
        if (u == null) {
            u = new JsonObject();
            u.addProperty("mid", p.get("mid"));
            u.addProperty("id", token());
            u.addProperty("uId", String.valueOf(nextId++));
            u.addProperty("currentCoin", "0");
            u.addProperty("isOldUser", "0");
            users.add(u);
        }
        for (String k : new String[]{"head", "name", "type"}) {
            if (!empty(p.get(k))) u.addProperty(k, p.get(k));
        }
        if ("mobile".equals(s(u, "type"))) {
            u.addProperty("MobilePhone", s(u, "mid"));
            if (empty(s(u, "name")) && s(u, "mid").length() == 11) u.addProperty("name", s(u, "mid").substring(0, 3) + "****" + s(u, "mid").substring(7));
        }
        return account(u);
    }

    private JsonObject account(JsonObject u) {
        JsonObject r = merge(ok(), u);
        int coins = (int) num(s(u, "currentCoin"), 0);
        r.addProperty("currentCoinMoney", String.format("%.2f", coins / 100.0));
        r.addProperty("isHasPhone", empty(s(u, "MobilePhone")) ? "0" : "1");
        JsonObject sign = new JsonObject();
        sign.addProperty("IsSignToday", done.contains("sign|" + id(u) + "|" + now("yyyy-MM-dd")) ? "1" : "0");
        sign.addProperty("SerialDays", empty(s(u, "serialDays")) ? "0" : s(u, "serialDays"));
        sign.addProperty("Coins", s(u, "currentCoin"));
        // the week's sign-in coins (day n earns sign_coins + n - 1, at most 6 more) and the button
        boolean signed = "1".equals(s(sign, "IsSignToday"));
        int days = (int) num(s(sign, "SerialDays"), 0), base = data.getAsJsonObject("rules").get("sign_coins").getAsInt();
        JsonArray week = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            JsonObject day = new JsonObject();
            day.addProperty("Coins", String.valueOf(base + d - 1));
            day.addProperty("AddCoins", d > 1 ? "+" + (d - 1) : "");
            day.addProperty("BottomDesc", d <= days ? "已签" : "第" + d + "天");
            week.add(day);
        }
        sign.add("SignInfoList", week);
        JsonObject button = new JsonObject();
        button.addProperty("banner_title", signed ? "已签到" : "签到");
        button.addProperty("sub_type", "web");
        button.addProperty("sub_value", "{host}/checkinTask");
        sign.add("SignInBanner", button);
        r.add("signInfo", sign);
        // my_center's sign button: the sign-in page of this user
        r.addProperty("signTitle", s(button, "banner_title"));
        r.addProperty("signUrl", "{host}/checkinTask?needUserToken=1");
        return r;
    }

    private JsonObject bind(JsonObject u, Map<String, String> p) {
        String mobile = p.get("mobile");
        if (empty(mobile) || !mobile.matches("1\\d{10}")) return err("1", "手机号格式不正确");
        if ("getcode".equals(p.get("action"))) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put("mobile|" + mobile, code);
            return ok("msg", "验证码已发送：" + code);
        }
        if (u == null) return needLogin();
        String code = codes.get("mobile|" + mobile);
        if (code == null || !code.equals(p.get("mobilecode"))) return err("1", "验证码错误");
        JsonObject other = find(users, "MobilePhone", mobile);
        if (other != null && other != u) return err("1", "该手机号已绑定其他账号");
        codes.remove("mobile|" + mobile);
        u.addProperty("MobilePhone", mobile);
        return ok("msg", "绑定成功");
    }

    private JsonObject messageTypes(JsonObject u) {
        JsonArray rows = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("message_types")) {
            JsonObject type = copy(t.getAsJsonObject());
            for (JsonElement m : messages) {
                if (s(m, "Type").equals(s(type, "Type")) && visible(m, u)
                        && s(m, "LatestMessageDate").compareTo(s(type, "LatestMessageDate")) > 0) {
                    type.addProperty("LatestMessageDate", s(m, "LatestMessageDate"));
                    type.addProperty("Summary", s(m, "Name"));
                }
            }
            rows.add(type);
        }
        return ok("rows", rows);
    }

    private boolean visible(JsonElement message, JsonObject u) {
        return empty(s(message, "user")) || (u != null && s(message, "user").equals(s(u, "mid")));
    }

    private void addCoins(JsonObject u, int n, String reason) {
        u.addProperty("currentCoin", String.valueOf((int) num(s(u, "currentCoin"), 0) + n));
        log(u).add(0, now("yyyy-MM-dd HH:mm") + " " + reason + " +" + n);
    }

    private List<String> log(JsonObject u) {
        if (!coinLog.containsKey(id(u))) coinLog.put(id(u), new ArrayList<String>());
        return coinLog.get(id(u));
    }

    private Set<String> favs(JsonObject u) {
        if (!favourites.containsKey(id(u))) favourites.put(id(u), new LinkedHashSet<String>());
        return favourites.get(id(u));
    }

    private List<JsonObject> claimsOf(JsonObject u) {
        if (!claims.containsKey(id(u))) claims.put(id(u), new ArrayList<JsonObject>());
        return claims.get(id(u));
    }

    private JsonObject user(Map<String, String> p) {
        return empty(p.get("usertoken")) ? null : find(users, "id", p.get("usertoken"));
    }

    private JsonObject withUser(JsonObject a, JsonObject u) {
        JsonObject r = copy(a);
        r.addProperty("article_isfav", u != null && favs(u).contains(s(a, "article_id")) ? "1" : "0");
        return r;
    }

    private String token() {
        StringBuilder sb = new StringBuilder("tk");
        while (sb.length() < 26) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    // ---- helpers ----

    private JsonObject article(String id) {
        return find(articles, "article_id", id);
    }

    private List<JsonElement> select(String channel) {
        List<JsonElement> r = new ArrayList<>();
        for (JsonElement e : articles) if (s(e, "channel").equals(channel)) r.add(e);
        return r;
    }

    static JsonArray pageOf(List<JsonElement> rows, Map<String, String> p) {
        int size = (int) num(p.get("pagesize"), 20), index = Math.max(1, (int) num(p.get("pageindex"), 1));
        JsonArray r = new JsonArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) r.add(rows.get(i));
        return r;
    }

    static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list) if (value.equals(s(e, key))) return e.getAsJsonObject();
        return null;
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(String v, double def) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return def;
        }
    }

    static boolean empty(String v) {
        return v == null || v.length() == 0;
    }

    static String id(JsonObject u) {
        return s(u, "id");
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        if (from != null) for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue().deepCopy());
        return into;
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("error_code", "0");
        r.addProperty("error_msg", "");
        return r;
    }

    static JsonObject ok(String key, Object value) {
        JsonObject r = ok();
        r.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return r;
    }

    static JsonObject err(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("error_code", code);
        r.addProperty("error_msg", msg);
        return r;
    }

    static JsonObject needLogin() {
        return err("1001", "请先登录");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static String md5Short8(List<String> parts) {
        try {
            StringBuilder in = new StringBuilder();
            for (String part : parts) in.append(part);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(in.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.substring(12, 20);
        } catch (Exception e) {
            return "";
        }
    }
}
