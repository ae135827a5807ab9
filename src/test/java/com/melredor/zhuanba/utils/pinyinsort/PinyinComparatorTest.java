/*
 * Checks pinyin handling of mall names: CharacterParser turns each hanzi into its uppercase pinyin
 * initial and keeps other characters, and PinyinComparator orders SearchMallModle items by their
 * sort letters.
 */
package com.melredor.zhuanba.utils.pinyinsort;

import static org.junit.Assert.assertEquals;

import com.melredor.zhuanba.bean.SearchMallModle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Mall names sort by the pinyin initial of their name, A to Z, with "#" (no letter) last. */
public class PinyinComparatorTest {

    /**
     * Builds a mall with only its sort letters set; the name stays unset.
     */
    private static SearchMallModle mall(String letters) {
        SearchMallModle mall = new SearchMallModle();
        mall.setSortLetters(letters);
        return mall;
    }

    @Test
    public void hanziGiveTheirInitialsAndOtherCharactersStay() {
        assertEquals("BJ", CharacterParser.getInstance().toPinyin("北京"));
        assertEquals("TM", CharacterParser.getInstance().toPinyin("天猫"));
        // With mixed input, the two hanzi become "JD", while the Latin "a" keeps its lower case
        // and the digit "1" stays as it is.
        assertEquals("JDa1", CharacterParser.getInstance().toPinyin("京东a1"));
    }

    @Test
    public void lettersSortAToZWithHashLast() {
        List<SearchMallModle> malls = new ArrayList<>();
        // The input is out of order and includes a null: sorting gives A, J, T, then "#", and the
        // null lands after "#", so a missing letter sorts last of all.
        for (String letters : new String[]{"#", "T", null, "A", "J"}) {
            malls.add(mall(letters));
        }
        Collections.sort(malls, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SearchMallModle mall : malls) {
            order.append(mall.getSortLetters()).append(' ');
        }
        assertEquals("A J T # null ", order.toString());
    }
}
