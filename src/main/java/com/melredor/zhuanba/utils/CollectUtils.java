/*
 * Checks whether an item already appears in the locally kept collection list, matching by article
 * id.
 */
package com.melredor.zhuanba.utils;

import com.melredor.zhuanba.bean.YouHuiListModle;

import java.util.List;

/**
 * Local collection checks.
 */
public class CollectUtils {

    /** Whether collections hold an item with the same article id as item. */
    public static boolean isCollected(YouHuiListModle item, List<YouHuiListModle> collections) {
        // An item without an article id is never counted as collected.
        if (item == null || collections == null || StringUtils.isEmpty(item.getArticle_id())) {
            return false;
        }
        for (YouHuiListModle collected : collections) {
            if (item.getArticle_id().equals(collected.getArticle_id())) {
                return true;
            }
        }
        return false;
    }
}
