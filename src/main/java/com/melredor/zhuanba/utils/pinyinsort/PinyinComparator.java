/*
 * Compares two SearchMallModle entries by getSortLetters(), for ordering an index list.
 */
package com.melredor.zhuanba.utils.pinyinsort;

import com.melredor.zhuanba.bean.SearchMallModle;

import java.util.Comparator;

/**
 * Orders malls by their sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<SearchMallModle> {

    @Override
    public int compare(SearchMallModle o1, SearchMallModle o2) {
        // A null sort letter counts as "#", so it also sorts last.
        String a = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String b = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (a.equals(b)) {
            return 0;
        }
        if ("#".equals(a)) {
            return 1;
        }
        if ("#".equals(b)) {
            return -1;
        }
        // This is plain String order by character code, so a lower-case "a" sorts after "Z".
        return a.compareTo(b);
    }
}
