package com.selnolio.incomingcall.pinyin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the Unicode to Hanyu Pinyin mapping loaded from the assets.
 */
public class PinyinDict {

	private Properties properties = null;

    PinyinDict() {
        loadData();
    }


    /**
     * Get the Singleton.
     * @return the pinyin dictionary instance
     */
    public static PinyinDict getInstance() {
        return PinyinDictHolder.get();
    }

    private void setProperties(Properties props) {
		this.properties = props;
	}
   
    /**
     * Only entries wrapped in parentheses count, and the literal "(none0)" entry is rejected, so
     * getPinyinEntry returns null for it.
     */
    private boolean isValidValue(String value) {
        return value != null
            && !value.equals("(none0)")
            && value.startsWith("(") && value.endsWith(")");
    }
    
    private Properties getProperties() {
		return properties;
	}
    
    private void loadData() {
        try {
            // The Properties object is set before loading, so a failed read leaves an empty table
            // and every lookup returns null.
            setProperties(new Properties());
            InputStream is = AssetReader.openAsset("unicode_to_hanyu_pinyin.txt");
            getProperties().load(is);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get proper target entry of the given <code>unicode</code>.
     * @param unicode Unicode value of a character
     * @return a String array holding transformation Pinyins
     * of the given unicode character, or null if no such entry exists
     */
    public String[] getPinyins(char unicode) {
        String pinyinEntry = getPinyinEntry(unicode);
        String[] pinyins = null;
        if (pinyinEntry != null) {
            // Example: the entry "(zhong1,zhong4)" yields ["zhong1", "zhong4"].
            int startIndex = pinyinEntry.indexOf("(");
            int endIndex = pinyinEntry.lastIndexOf(")");
            pinyins =
                pinyinEntry.substring(startIndex + "(".length(), endIndex).split(",");
        }
        return pinyins;
    }
    
    /**
     * Looks up the raw entry for the character by its upper-case hex code.
     * @param unicode Unicode value of a character
     * @return the entry in parentheses, or null if missing or invalid
     */
   public String getPinyinEntry(char unicode) {
       // Keys are upper-case hex with no zero padding, e.g. 0x4E2D gives "4E2D", so asset keys
       // must use the same form.
       String key = Integer.toHexString(unicode).toUpperCase();

       String value =  getProperties().getProperty(key);
       if (isValidValue(value))
       {    
           return value;
       }           
       return null;
   }

}
