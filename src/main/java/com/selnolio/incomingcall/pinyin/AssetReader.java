package com.selnolio.incomingcall.pinyin;

import com.selnolio.incomingcall.InComingCallApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    /**
     * Read Asset content.
     * @param fileName asset file name
     * @return BufferedInputStream of the asset
     */
    public static BufferedInputStream openAsset(String fileName) {
        InputStream is = AssetReader.class.getResourceAsStream(fileName);
        // The Android asset stream wins; if opening it throws, the class-resource stream from the
        // line above is kept.
        try {
        	is = InComingCallApplication.getInstance().getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return new BufferedInputStream(is);
    }
}
