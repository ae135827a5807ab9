/*
 * Maps text to pinyin initials through a shared instance. toPinyin keeps ASCII characters and
 * passes the others to initial(). initial() encodes the character in GB2312, joins its two bytes
 * into one code, and picks the letter whose range in STARTS contains that code.
 */
package com.melredor.zhuanba.utils.pinyinsort;

import java.io.UnsupportedEncodingException;

/**
 * Chinese text to pinyin initials, for sorting names by letter. Each GB2312 hanzi of level one
 * (the common characters, ordered by pinyin) becomes the upper-case first letter of its reading,
 * found from the GB2312 code ranges of the letters; other characters stay as they are.
 */
public class CharacterParser {

    /** First GB2312 code of the readings starting with each letter in LETTERS. */
    private static final int[] STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};
    /**
     * Paired with STARTS index by index: both hold 23 entries, and STARTS must stay in ascending
     * order for the downward scan in initial().
     */
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'W', 'X', 'Y', 'Z'};
    /** End (exclusive) of level one hanzi in GB2312. */
    private static final int END = 0xD7FA;

    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** text with every common hanzi replaced by its pinyin initial: "北京" gives "BJ". */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // ASCII characters are kept unchanged, so "a1" stays "a1" and letters keep their case.
            sb.append(c < 0x80 ? c : initial(c));
        }
        return sb.toString();
    }

    private char initial(char c) {
        byte[] bytes;
        try {
            // A character with no GB2312 form encodes to a single replacement byte, which the
            // length check below rejects.
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        if (bytes.length != 2) {
            return c;
        }
        // The & 0xff turns the signed bytes into 0 to 255 before joining them high byte first; the
        // bytes 0xB0 and 0xA1 give 0xB0A1, which equals STARTS[0] and yields 'A'.
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        // Codes outside level one, such as symbols and level-two hanzi, keep the character as it
        // is.
        if (code < STARTS[0] || code >= END) {
            return c;
        }
        // Scanning from the top returns the last start that is not above the code. A code between
        // STARTS[1] and STARTS[2] - 1 gives LETTERS[1], 'B'.
        for (int i = STARTS.length - 1; i >= 0; i--) {
            if (code >= STARTS[i]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
