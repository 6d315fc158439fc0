/*
 * Turns a contact name into an upper-case sort key by putting each Han character's first
 * PinyinDict reading in its place. This lets names in Han characters and names in Latin letters
 * sort within one alphabet.
 */
package com.selnolio.incomingcall.pinyin;

/**
 * Builds the key that the contact index groups names by.
 */
public class NameIndexer {

    /**
     * Spells the name with PinyinDict: each Han character becomes its first pinyin reading, any
     * other character stays as it is, and the whole key is upper-cased. Example: "张三" gives
     * "ZHANG1SAN1". A null name gives null.
     */
    public static String getSortKey(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        // Each UTF-16 unit is looked up on its own, so a character made of a surrogate pair is
        // treated as two characters.
        for (char c : name.toCharArray()) {
            String[] pinyins = PinyinDict.getInstance().getPinyins(c);
            if (pinyins != null && pinyins.length > 0) {
                key.append(pinyins[0]);
            } else {
                key.append(c);
            }
        }
        // Upper-casing happens once at the end and also covers the readings, which is why the test
        // expects "ZHANG1SAN1".
        return key.toString().toUpperCase();
    }
}
