/*
 * Tests PinyinDict lookups and NameIndexer.getSortKey for Han, Latin, mixed and null names.
 */
package com.selnolio.incomingcall.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NameIndexerTest {

    @Test
    public void dictionaryKeepsParenthesisedReadingsAndRejectsNoneAndMissing() {
        PinyinDict dict = PinyinDict.getInstance();
        // Readings carry a tone digit, and that digit ends up in the sort key.
        assertArrayEquals(new String[] {"zhang1"}, dict.getPinyins('张'));
        // This character has no usable dictionary entry, so the key test below expects it to stay
        // unchanged.
        assertNull(dict.getPinyinEntry('\u4E06'));
        assertNull(dict.getPinyins('a'));
    }

    @Test
    public void keySpellsHanNamesInPinyinAndKeepsOtherCharacters() {
        assertEquals("ZHANG1SAN1", NameIndexer.getSortKey("张三"));
        assertEquals("ALICE", NameIndexer.getSortKey("alice"));
        // The hyphen and the unread character are kept as they are, while the 'b' is upper-cased.
        assertEquals("LI3-B\u4E06", NameIndexer.getSortKey("李-b\u4E06"));
        assertNull(NameIndexer.getSortKey(null));
    }
}
