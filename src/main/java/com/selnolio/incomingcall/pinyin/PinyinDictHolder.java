package com.selnolio.incomingcall.pinyin;

import java.lang.ref.SoftReference;

class PinyinDictHolder {

	/**
     * A soft reference of the pinyin dictionary instance.
     */
    static SoftReference<PinyinDict> instance = new SoftReference<PinyinDict>(new PinyinDict());

    /**
     * Get the pinyin dictionary instance.
     * @return the intialized pinyin dictionary
     */
    static PinyinDict get() {
        // The soft reference lets the GC drop the dictionary under memory pressure; the next call
        // rebuilds it and reloads the asset.
        // The local keeps the dictionary strongly reachable until it is returned.
        PinyinDict dict = PinyinDictHolder.instance.get();
        if (dict == null) {
            dict = new PinyinDict();
            PinyinDictHolder.instance = new SoftReference<PinyinDict>(dict);
        }
        return dict;
    }
}
