/*
 * Robolectric tests that every RecyclerView and ListView adapter of the app creates and binds one
 * row for each item it is given. Rows come from the Store's answers, with the "{host}" placeholder
 * swapped for a loopback address, and are parsed by JsonUtils into the app's beans. setUp loads
 * the lists that several adapters share. recyclerAdapters and listAdapters build named adapters
 * fed the way their hosts feed them. The two tests lay each adapter out in a list tall enough for
 * every row, and gather failures into one string, so a single run reports every broken adapter
 * with the first app frame where it broke.
 */
package com.melredor.zhuanba.adapter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.adapter.emoji.EmojiGridAdapter;
import com.melredor.zhuanba.adapter.msg.MsgAdapter;
import com.melredor.zhuanba.adapter.msg.MsgShow1Adapter;
import com.melredor.zhuanba.adapter.msg.MsgShow2Adapter;
import com.melredor.zhuanba.adapter.msg.MsgShow3Adapter;
import com.melredor.zhuanba.adapter.msg.NavigationAdapter;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.CategoryItemModle;
import com.melredor.zhuanba.bean.CategoryListModle;
import com.melredor.zhuanba.bean.CategoryModle;
import com.melredor.zhuanba.bean.CommentModle;
import com.melredor.zhuanba.bean.DynamicAddImagesModle;
import com.melredor.zhuanba.bean.EmojiModle;
import com.melredor.zhuanba.bean.HomeModle;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.bean.RecommendNavigaitonModle;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.bean.SearchNavigationItemModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.bean.TaoKeSearchMenuModel;
import com.melredor.zhuanba.bean.UserSignInfo;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import server.Store;

/**
 * Every list adapter of the app binds rows of real data: the server replacement's answers, parsed
 * by the app's own JsonUtils into its beans, each row created and bound as its list would.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Loaded once per test-class instance; JUnit makes a new instance for each test method, so
     * both tests read their own Store.
     */
    private final Store store = Store.load();
    private BaseActivity activity;
    /**
     * Filled in setUp before each test and shared by several adapters, which each get their own
     * copy through with or list.
     */
    private List<YouHuiListModle> deals, coupons, tasks, posts;
    private List<BannerModle> categories;

    @Before
    public void setUp() {
        // A real BaseActivity taken through its lifecycle is the context of every adapter and the
        // host whose content view each list replaces.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        deals = rows(YouHuiListModle.class, "zdmList", "rows");
        coupons = rows(YouHuiListModle.class, "searchList", "rows");
        tasks = rows(YouHuiListModle.class, "taskList", "rows");
        // Same endpoint as deals, narrowed by the youhuitype parameter.
        posts = rows(YouHuiListModle.class, "zdmList", "rows", "youhuitype", "19");
        categories = banners("guid_category");
    }

    /** The rows at path (keys split by '/') in the server's answer to endpoint, as the app parses them. */
    private <T> List<T> rows(Class<T> cls, String endpoint, String path, String... params) {
        // params are read as key, value pairs, so ("postSysNo", "101") becomes one entry; an odd
        // count throws ArrayIndexOutOfBoundsException at params[i + 1].
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        try {
            // The answer is turned into text and reparsed so that every "{host}" in image and link
            // addresses becomes a loopback address the rows can carry as a well-formed URL.
            JSONObject found = new JSONObject(store.call(endpoint, p).toString().replace("{host}", "http://127.0.0.1:9"));
            // For "signInfo/SignInfoList" the loop descends into the signInfo object and the last
            // key names the array; a single key such as "rows" skips the loop.
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                found = found.getJSONObject(keys[i]);
            }
            return JsonUtils.parseList(found.getJSONArray(keys[keys.length - 1]), cls);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<BannerModle> banners(String key) {
        // Every banner list comes from the one bannerList answer for identifier home; key picks
        // which of its arrays is read.
        return rows(BannerModle.class, "bannerList", key, "identifier", "home");
    }

    private List<SearchMallModle> malls() {
        return rows(SearchMallModle.class, "store", "malls");
    }

    private List<CommentModle> comments() {
        return rows(CommentModle.class, "commentList", "rows", "postSysNo", "101");
    }

    private List<MsgTypeModle> messages() {
        return rows(MsgTypeModle.class, "messageList", "rows", "type", "1");
    }

    private List<SearchNavigatonNewModle> navigation() {
        return rows(SearchNavigatonNewModle.class, "searchFilter", "search_fenlei");
    }

    /** A section of the home list over some of the server's banners. */
    private static HomeModle section(String showType, List<BannerModle> banners) throws JSONException {
        // section_params is a JSON string rather than an object, and the banners are written out
        // with JsonUtils.toJson and read back, so HomeModle parses them through the app's own
        // path.
        JSONObject section = new JSONObject().put("bannerSectionContent", new JSONObject()
                .put("section_show_type", showType).put("section_params", "{\"show_divider\":\"1\"}"))
                .put("bannerList", new JSONArray(JsonUtils.toJson(banners)));
        return JsonUtils.parseObject(section, HomeModle.class);
    }

    /**
     * The rows are copied into a new ArrayList<T>, which lets a List<YouHuiListModle> feed a
     * BaseModle adapter and keeps the shared lists out of the adapter's hands.
     */
    private static <T, A extends BaseRecyclerAdapter<T>> A with(A adapter, List<? extends T> rows) {
        adapter.setItems(new ArrayList<T>(rows));
        return adapter;
    }

    /**
     * BaseListAdapter rows are appended rather than set.
     */
    private static <T, A extends BaseListAdapter<T>> A list(A adapter, List<? extends T> rows) {
        adapter.appendItems(new ArrayList<T>(rows));
        return adapter;
    }

    /** The adapter after the host's own way of handing it rows. */
    private static <A> A fed(A adapter, Consumer<A> feed) {
        // The feed runs at once, inside listAdapters, so an exception here fails the whole test
        // before the per-adapter try in the loop can record it.
        feed.accept(adapter);
        return adapter;
    }

    private Map<String, RecyclerView.Adapter<?>> recyclerAdapters() throws JSONException {
        // Insertion order is kept, so failures are reported in the order adapters are listed here.
        Map<String, RecyclerView.Adapter<?>> all = new LinkedHashMap<>();
        all.put("Article", with(ArticleAdapter.create(activity, null), tasks));
        all.put("BannerAdapter2", with(BannerAdapter2.create(activity), banners("small_navigation")));
        all.put("CategoryBanner", with(CategoryBannerAdapter.create(activity), categories));
        all.put("Discover", with(DiscoverAdapter.create(activity), deals));
        all.put("DynamicList", with(DynamicListAdapter.create(activity), posts));
        all.put("Gift", with(GiftAdapter.create(activity), coupons));
        // The home list mixes types: HomeModle rows from the zhuankeusersetting banner, three
        // built sections, then task rows, so the adapter meets several view types in one pass.
        List<BaseModle> home = new ArrayList<BaseModle>(rows(HomeModle.class, "bannerList", "banner", "identifier", "zhuankeusersetting"));
        // the home page's banner lists as the sections that show them: slider, hot categories, bulletin
        home.add(section("1", banners("rows")));
        home.add(section("2", categories));
        home.add(section("12", banners("welfare_bulletin")));
        home.addAll(tasks);
        all.put("Home", with(HomeAdapter.newInstance(activity, new Bundle()), home));
        all.put("Home2", with(HomeAdapter2.create(activity, 300, "3"), rows(YouHuiListModle.class, "superCouponDetail", "goods", "postSysNo", "201")));
        all.put("HotMall", with(HotMallAdapter.create(activity), rows(SearchMallModle.class, "store", "hot_malls")));
        all.put("HotTopic", with(HotTopicAdapter.newInstance(activity), banners("hot_topics")));
        all.put("MultiTypeDeal", with(MultiTypeDealAdapter.create(activity), deals));
        all.put("NavigationImage", with(NavigationImageAdapter.newInstance(activity), categories));
        all.put("News", with(NewsAdapter.newInstance(activity), rows(YouHuiListModle.class, "newsList", "rows")));
        // The one image bean is built in place rather than taken from the server.
        all.put("PostImage", with(PostImageAdapter.create(activity), Collections.singletonList(JsonUtils.parseObject(
                new JSONObject().put("path", "/sdcard/DCIM/a.png").put("name", "a.png"), DynamicAddImagesModle.class))));
        all.put("Rank", with(RankAdapter.create(activity), coupons));
        all.put("RecommendNavigation", with(new RecommendNavigationAdapter(activity),
                rows(RecommendNavigaitonModle.class, "searchSuggest", "tips", "keyword", "耳机")));
        // Menu entries and coupon rows share one list, so the adapter must tell the two types
        // apart.
        List<BaseModle> menu = new ArrayList<BaseModle>(rows(TaoKeSearchMenuModel.class, "superCouponSearchPage", "taoKeSearchMenuModels"));
        menu.addAll(coupons);
        all.put("SearchMenu", with(SearchMenuAdapter.create(activity), menu));
        all.put("SearchNavigation3", with(new SearchNavigationAdapter3(activity, null), navigation()));
        all.put("SearchTip", with(SearchTipAdapter.create(activity), rows(SearchUrlModle.class, "searchSuggest", "tips", "keyword", "耳机")));
        // A single picture taken from the first coupon; an empty coupons list would throw
        // IndexOutOfBoundsException here.
        all.put("ShowThumbnail", with(ShowThumbnailAdapter.create(activity, false), Collections.singletonList(coupons.get(0).getArticle_pic())));
        all.put("SignInCoin", with(new SignInCoinAdapter(activity), rows(UserSignInfo.SignInfoListBean.class, "userAmount",
                "signInfo/SignInfoList", "usertoken", "tk0a1b2c3d4e5f60718293a4b5")));
        all.put("SimpleDynamic", with(SimpleDynamicAdapter.create(activity), posts));
        all.put("SmallNavigation", with(new SmallNavigationAdapter(activity), banners("small_navigation")));
        all.put("Store", with(StoreAdapter.newInstance(activity), rows(SearchMallModle.class, "kfcStore", "rows")));
        all.put("SuperQuan", with(SuperQuanAdapter.create(activity), coupons));
        all.put("TabNavigation", with(TabNavigationAdapter.newInstance(activity), banners("hot_youhui")));
        all.put("TaoKaList", with(TaoKaListAdapter.create(activity), coupons));
        all.put("TaoKeGrid", with(TaoKeGridAdapter.create(activity), coupons));
        all.put("TaoKeList", with(TaoKeListAdapter.create(activity), coupons));
        all.put("TaskIcon", with(new TaskIconAdapter(activity), categories));
        all.put("YouHuiList", with(new YouHuiListAdapter(activity), deals));
        all.put("YouHuiList4", with(YouHuiListAdapter4.create(activity), deals));
        all.put("YouHuiRecycler", with(YouHuiRecyclerAdapter.create(activity), deals));
        all.put("YouHuiSearch", with(new YouHuiSearchAdapter(activity), coupons));
        all.put("msg.Navigation", with(new NavigationAdapter(activity), banners("small_navigation")));
        return all;
    }

    private Map<String, BaseAdapter> listAdapters() throws JSONException {
        Map<String, BaseAdapter> all = new LinkedHashMap<>();
        // shops is reused by Category3 and, as its own LinkedList copy, by the single
        // CategoryListModle.
        final List<CategoryModle> shops = rows(CategoryModle.class, "store", "malls");
        all.put("Banner", fed(BannerAdapter.newInstance(activity), a -> a.setBanners(categories)));
        all.put("BannerCategory", fed(new BannerCategoryAdapter(activity), a -> a.addBanners(categories)));
        all.put("BannerTab", fed(BannerTabAdapter.create(activity), a -> a.addItems(banners("hot_youhui"))));
        all.put("Category", fed(CategoryAdapter.create(activity), a -> a.setItems(categories)));
        all.put("Category2", fed(CategoryAdapter2.create(activity), a -> a.addCategories(rows(CategoryItemModle.class, "store", "malls"))));
        all.put("Category3", fed(CategoryAdapter3.create(activity), a -> a.setCategories(shops)));
        all.put("CategoryList", fed(CategoryListAdapter.create(activity),
                a -> a.addCategories(Collections.singletonList(new CategoryListModle("商城", new LinkedList<>(shops))))));
        all.put("Comment", list(CommentAdapter.create(activity), comments()));
        all.put("CommentList", list(CommentListAdapter.create(activity), comments()));
        all.put("Coupon", list(CouponAdapter.newInstance(activity), coupons));
        all.put("Kdj", fed(KdjListAdapter.create(activity), a -> a.addItems(rows(YouHuiListModle.class, "kfcCouponList", "rows"))));
        all.put("MallGrid", fed(MallGridAdapter.create(activity), a -> a.setItems(banners("little_banner"))));
        List<SearchMallModle> sorted = malls();
        for (SearchMallModle mall : sorted) {
            // as MallListFragment does before handing the malls over: the letter of the English name
            mall.setSortLetters(mall.getEname().substring(0, 1).toUpperCase());
        }
        all.put("MallList", fed(new MallListAdapter(activity), a -> a.setMalls(sorted)));
        all.put("MyCenter", fed(MyCenterAdapter.create(activity), a -> a.addItems(categories)));
        all.put("ParentComment", fed(new ParentCommentAdapter(activity), a -> a.setComments(comments())));
        // The first navigation group's items feed both SearchFilter and SearchNavigation.
        List<SearchNavigationItemModle> sorts = navigation().get(0).getItemModles();
        all.put("SearchFilter", fed(new SearchFilterAdapter(activity), a -> a.addItems(sorts)));
        all.put("SearchHistory", new SearchHistoryAdapter(activity, new String[]{"耳机", "保温杯"}));
        all.put("SearchMall", fed(SearchMallAdapter.create(activity), a -> a.setItems(malls())));
        all.put("SearchNavigation", fed(new SearchNavigationAdapter(activity), a -> a.addItems(sorts)));
        // as SearchFragment does: the filter groups, each without its first item, which is its title
        List<SearchNavigatonNewModle> filters = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // navigation() parses afresh on each call, so the remove(0) below changes only these
        // groups and leaves sorts whole.
        for (SearchNavigatonNewModle group : navigation()) {
            if ("filter".equals(group.getType())) {
                // An empty filter group would make remove(0) throw IndexOutOfBoundsException.
                titles.add(group.getItemModles().remove(0).getTitle());
                filters.add(group);
            }
        }
        all.put("SearchNavigation2", fed(new SearchNavigationAdapter2(activity, null), a -> {
            a.setFilterTitles(titles);
            a.addModels(filters);
        }));
        all.put("SearchStore", new SearchStoreAdapter(activity, malls()));
        all.put("YouHuiList2", list(YouHuiListAdapter2.create(activity), deals));
        all.put("YouHuiList3", list(YouHuiListAdapter3.create(activity), deals));
        // as home.YouHuiListFragment shows its rows: through the animation wrapper
        all.put("NoOpAnimation", new NoOpAnimationAdapter(list(YouHuiListAdapter3.create(activity), deals)));
        all.put("msg.Msg", list(MsgAdapter.newInstance(activity), rows(MsgTypeModle.class, "messageTypeList", "rows")));
        all.put("msg.MsgShow1", list(MsgShow1Adapter.newInstance(activity), messages()));
        all.put("msg.MsgShow2", list(MsgShow2Adapter.newInstance(activity), messages()));
        all.put("msg.MsgShow3", list(MsgShow3Adapter.newInstance(activity), messages()));
        // Only the first three emoji of the asset are used; subList throws if the file holds
        // fewer.
        all.put("emoji.EmojiGrid", new EmojiGridAdapter(JsonUtils.parseList(new JSONArray(
                CommonUtils.readAssetFile(activity, "emoji/emoji.txt")), EmojiModle.class).subList(0, 3), activity));
        return all;
    }

    /** One line per adapter that failed: its name, the exception and where in the app it arose. */
    private static String failure(String name, Throwable e) {
        // Throwable.toString gives the exception class and message; the loop then appends the
        // first frame in an app class that is not a test class, or nothing if there is none.
        StringBuilder line = new StringBuilder(name).append(": ").append(e);
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("com.melredor") && !frame.getClassName().endsWith("Test")) {
                return line.append(" at ").append(frame).append('\n').toString();
            }
        }
        return line.append('\n').toString();
    }

    /** Measures and lays out a list tall enough for every row to be created, bound and placed. */
    private static void layOut(View list) {
        // Both sizes are EXACTLY: 1080 wide and 100000 tall, so every row fits and becomes a
        // child; a screen-height list would create only the visible rows and fail the count check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
    }

    @Test
    public void everyRecyclerAdapterCreatesAndBindsEachRowItIsGiven() throws Exception {
        StringBuilder failures = new StringBuilder();
        for (Map.Entry<String, RecyclerView.Adapter<?>> entry : recyclerAdapters().entrySet()) {
            // A fresh RecyclerView per adapter, so no holder recycled from an earlier adapter
            // reaches the next one.
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            // Setting it as the content view attaches the list to the activity's window before the
            // adapter is set.
            activity.setContentView(list);
            try {
                list.setAdapter(entry.getValue());
                layOut(list);
                // An empty adapter counts as a failure, so a parse that yields no rows cannot pass
                // without binding anything.
                if (entry.getValue().getItemCount() == 0 || list.getChildCount() != entry.getValue().getItemCount()) {
                    throw new AssertionError(list.getChildCount() + " of " + entry.getValue().getItemCount() + " rows shown");
                }
            } catch (Throwable e) {
                failures.append(failure(entry.getKey(), e));
            }
        }
        // Comparing with the empty string puts every recorded failure line into the assertion
        // message.
        assertEquals("", failures.toString());
    }

    @Test
    public void everyListAdapterShowsEachRowAlsoInARecycledView() throws Exception {
        StringBuilder failures = new StringBuilder();
        for (Map.Entry<String, BaseAdapter> entry : listAdapters().entrySet()) {
            ListView list = new ListView(activity);
            activity.setContentView(list);
            try {
                // An AnimationAdapter must know its AbsListView before it is set on the list.
                if (entry.getValue() instanceof AnimationAdapter) {
                    ((AnimationAdapter) entry.getValue()).setAbsListView(list);
                }
                list.setAdapter(entry.getValue());
                layOut(list);
                // the second pass gets each row's old view back to bind again
                entry.getValue().notifyDataSetChanged();
                // The count is checked after this second pass, so it counts rows bound into
                // recycled views.
                layOut(list);
                // As in the recycler test, an empty adapter fails, and every item must have become
                // a child.
                if (entry.getValue().getCount() == 0 || list.getChildCount() != entry.getValue().getCount()) {
                    throw new AssertionError(list.getChildCount() + " of " + entry.getValue().getCount() + " rows shown");
                }
            } catch (Throwable e) {
                failures.append(failure(entry.getKey(), e));
            }
        }
        assertEquals("", failures.toString());
    }
}
