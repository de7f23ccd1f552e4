/*
 * Serves fixed emoji sets as lists of LocalEmojiModel for a chosen client type. Each set is held
 * in parallel arrays, one per field: entry i of the key, url, name, English-name and text arrays
 * together make one emoji. getListEmoji builds a set's list from its arrays on the first request
 * and keeps it in a static list, so later calls return that same list object. Gsx and Weishi have
 * their own sets, and every other type shares the GaoTu set.
 */
package com.valravia.android.zenberix_basesdk.emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiLoader {

    /**
     * Picks a set in getListEmoji. Common and Gaotu both map to the GaoTu set, so they get the
     * same list instance.
     */
    public enum EmotionClientType {
        Common,
        Gaotu,
        Gsx,
        Weishi
    }

    /**
     * One static cache per set, empty until first requested and then filled once. The caches are
     * shared by all callers, so changing a returned list changes what later calls get, and
     * clearing one makes the next call rebuild it.
     */
    private final static List<LocalEmojiModel> listEmojiGsx = new ArrayList<>();
    private final static List<LocalEmojiModel> listEmojiGaoTu = new ArrayList<>();
    private final static List<LocalEmojiModel> listEmojiWeishi = new ArrayList<>();

    /**
     * Keys for the Gsx set. Its length, 16, drives the build loop, so every other Gsx array needs
     * at least as many entries or the build throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] arrayKeyGsx ={ "cb","dk","dy","fz","hk",
            "hx","jy","lh","pz","se",
            "sh","tp","wx","wy","yu","yw"};



    /**
     * Display names, matched to keys by position: index 0 pairs key cb with the first name here.
     */
    private static final String[] arrayNameGsx={ "看好你呦","加油","优秀","努力","来呀学习啊",
            "好滴","赞","牛","好棒","暗中观察",
            "谢谢","解除封印","开心","嗯嗯","顶呱呱",
            "疑问"};
    /**
     * English names, a single-space entry for each key.
     */
    private static final String[] arrayNameEnGsx={ " "," "," "," "," ",
            " "," "," "," "," ",
            " "," "," "," "," "," "};
    /**
     * Text values, again a single-space entry for each key.
     */
    private static final String[] arrayTextGsx={ " "," "," "," "," ",
            " "," "," "," "," ",
            " "," "," "," "," "," "};
    /**
     * Image addresses in key order: index k is the picture for arrayKeyGsx[k].
     */
    private static final String[] arrayUrlGsx={"https://img.cdn.example/tools/set-a-emoji/khn.gif",
            "https://img.cdn.example/tools/set-a-emoji/jy.gif",
            "https://img.cdn.example/tools/set-a-emoji/yx.gif",
            "https://img.cdn.example/tools/set-a-emoji/nl.gif",
            "https://img.cdn.example/tools/set-a-emoji/lxx.gif",
            "https://img.cdn.example/tools/set-a-emoji/hd.gif",
            "https://img.cdn.example/tools/set-a-emoji/zz.gif",
            "https://img.cdn.example/tools/set-a-emoji/nn.gif",
            "https://img.cdn.example/tools/set-a-emoji/hb.gif",
            "https://img.cdn.example/tools/set-a-emoji/azgc.gif",
            "https://img.cdn.example/tools/set-a-emoji/xx.gif",
            "https://img.cdn.example/tools/set-a-emoji/jcfy.gif",
            "https://img.cdn.example/tools/set-a-emoji/kx.gif",
            "https://img.cdn.example/tools/set-a-emoji/ee.gif",
            "https://img.cdn.example/tools/set-a-emoji/dgg.gif",
            "https://img.cdn.example/tools/set-a-emoji/yw.gif"
    };

    /**
     * Keys for the GaoTu set, 41 entries: 25 entries followed by lta to ltf and then n0 to n9 at
     * the end.
     */
    private static final String[] arrayKeyGaoTu ={  "100","666","an","bbd","cmxx",
            "easy","gfpw","gs","gz","jdgz",
            "jxnl","jy2","kx","md","ng",
            "sd","tmhl","wl","xb","xx",
            "yjb","yw2","yx","zan","zhhxx",
            "lta","ltb","ltc","ltd","lte",
            "ltf","n0","n1", "n2", "n3",
            "n4","n5","n6", "n7", "n8",
            "n9"};

    /**
     * One image for each key, in the same order. The comma after the last entry adds no element,
     * so the array still holds 41 entries.
     */
    private static final String[] arrayUrlGaoTu={  "https://img.cdn.example/tools/set-b-emoji/100.png",
            "https://img.cdn.example/tools/set-b-emoji/666.png",
            "https://img.cdn.example/tools/set-b-emoji/an.png",
            "https://img.cdn.example/tools/set-b-emoji/bbd.png",
            "https://img.cdn.example/tools/set-b-emoji/cmxx.png",
            "https://img.cdn.example/tools/set-b-emoji/easy.png",
            "https://img.cdn.example/tools/set-b-emoji/gfpw.png",
            "https://img.cdn.example/tools/set-b-emoji/gs.png",
            "https://img.cdn.example/tools/set-b-emoji/gz.png",
            "https://img.cdn.example/tools/set-b-emoji/jdgz.png",
            "https://img.cdn.example/tools/set-b-emoji/jxnl.png",
            "https://img.cdn.example/tools/set-b-emoji/jy2.png",
            "https://img.cdn.example/tools/set-b-emoji/kx.png",
            "https://img.cdn.example/tools/set-b-emoji/md.png",
            "https://img.cdn.example/tools/set-b-emoji/ng.png",
            "https://img.cdn.example/tools/set-b-emoji/sd.png",
            "https://img.cdn.example/tools/set-b-emoji/tmhl.png",
            "https://img.cdn.example/tools/set-b-emoji/wl.png",
            "https://img.cdn.example/tools/set-b-emoji/xb.png",
            "https://img.cdn.example/tools/set-b-emoji/xx.png",
            "https://img.cdn.example/tools/set-b-emoji/yjb.png",
            "https://img.cdn.example/tools/set-b-emoji/yw2.png",
            "https://img.cdn.example/tools/set-b-emoji/yx.png",
            "https://img.cdn.example/tools/set-b-emoji/zan.png",
            "https://img.cdn.example/tools/set-b-emoji/zhhxx.png",
            "https://img.cdn.example/tools/set-b-emoji/lta.png",
            "https://img.cdn.example/tools/set-b-emoji/ltb.png",
            "https://img.cdn.example/tools/set-b-emoji/ltc.png",
            "https://img.cdn.example/tools/set-b-emoji/ltd.png",
            "https://img.cdn.example/tools/set-b-emoji/lte.png",
            "https://img.cdn.example/tools/set-b-emoji/ltf.png",
            "https://img.cdn.example/tools/set-b-emoji/n0.png",
            "https://img.cdn.example/tools/set-b-emoji/n1.png",
            "https://img.cdn.example/tools/set-b-emoji/n2.png",
            "https://img.cdn.example/tools/set-b-emoji/n3.png",
            "https://img.cdn.example/tools/set-b-emoji/n4.png",
            "https://img.cdn.example/tools/set-b-emoji/n5.png",
            "https://img.cdn.example/tools/set-b-emoji/n6.png",
            "https://img.cdn.example/tools/set-b-emoji/n7.png",
            "https://img.cdn.example/tools/set-b-emoji/n8.png",
            "https://img.cdn.example/tools/set-b-emoji/n9.png",
    };

    /**
     * Names in key order. The last 16 are the letters A to F and the digits 0 to 9, matching the
     * lt and n keys.
     */
    private static final String[] arrayNameGaoTu ={  "100分","666","爱你","棒棒哒","沉迷学习",
            "so easy","高分喷雾","高手","鼓掌","记得更正",
            "继续努力","加油","开心","妙答","难过",
            "收到","太马虎了","捂脸","学霸","谢谢",
            "有进步","疑问","优秀","赞","再好好想想",
            "A","B","C","D","E",
            "F","0","1", "2", "3",
            "4","5","6", "7", "8",
            "9"};
    /**
     * 41 English names, one for each key.
     */
    private static final String[] arrayNameEnGaoTu={  "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            ""};
    /**
     * Text is stored apart from the key and does not always equal it. Index 0 has key 100 but text
     * 100f, index 24 has key zhhxx but text zhhx, and the lta to ltf keys carry lowercase a to f.
     */
    private static final String[] arrayTextGaoTu={  "100f","666","an","bbd","cmxx",
            "easy","gfpw","gs","gz","jdgz",
            "jxnl","jy2","kx","md","ng",
            "sd","tmhl","wl","xb","xx",
            "yjb","yw2","yx","zan","zhhx",
            "a","b","c","d","e",
            "f","0","1", "2", "3",
            "4","5","6", "7", "8",
            "9"};
    /**
     * The same 16 keys as Gsx, in a different order. For example, hk is at index 2 here and at
     * index 4 in arrayKeyGsx, so positions cannot be swapped between the two sets, and a key alone
     * does not say which set's image or name it means.
     */
    private static final String[] arrayKeyWS ={"cb","dk","hk","dy","fz",
            "lh","hx","jy","pz","se",
            "sh","tp","wx","wy","yu",
            "yw"};

    /**
     * Names aligned with the arrayKeyWS positions, not with the Gsx order.
     */
    private static final String[] arrayNameWS={"崇拜","大哭","好困","得意","奋战",
            "厉害","憨笑","惊讶","撇嘴","色",
            "衰","调皮","微笑","无语","晕",
            "疑问"};
    /**
     * English names, a single-space entry for each of the 16 keys.
     */
    private static final String[] arrayNameEnWS={" "," "," "," "," ",
            " "," "," "," "," ",
            " "," "," "," "," "," "};
    /**
     * Text values, also 16 entries, the same length as arrayKeyWS, which the loop needs.
     */
    private static final String[] arrayTextWS={" "," "," "," "," ",
            " "," "," "," "," ",
            " "," "," "," "," "," "};
    /**
     * Image addresses in arrayKeyWS order, each entry at the index of its key.
     */
    private static final String[] arrayUrlWS={"https://img.cdn.example/tools/94873528b42efbfed61c2d866b498dc7/cb.png",
            "https://img.cdn.example/tools/3891652091d99ac23a5d01d8b6d7c71a/dk.png",
            "https://img.cdn.example/tools/91f7d38bfe85c28891154f043bc0f75a/hk.png",
            "https://img.cdn.example/tools/498c36438cc3f07720edd8ee229376c0/dy.png",
            "https://img.cdn.example/tools/eb4d9d1e968a19cd8001ed634e7863ab/fz.png",
            "https://img.cdn.example/tools/06d14cf5deb0ee45766b59a5d38b088a/lh.png",
            "https://img.cdn.example/tools/c20563766f25bf2c953173508dd92fe2/hx.png",
            "https://img.cdn.example/tools/a59a912265ca0b853a832fb90a4a2ced/jy.png",
            "https://img.cdn.example/tools/5c0e44899476851d88f7d3ff16f13e6c/pz.png",
            "https://img.cdn.example/tools/4c546914d508c5d829f5b4a6b033674a/se.png",
            "https://img.cdn.example/tools/9fa5856f65e8eda66496d84a31621705/sh.png",
            "https://img.cdn.example/tools/e722061de8094c52f2d2662b3db2c73d/tp.png",
            "https://img.cdn.example/tools/09caef61c44a80d61363b6fd0851e0ac/wx.png",
            "https://img.cdn.example/tools/4beee91a378f94da53458e70c0e32699/wy.png",
            "https://img.cdn.example/tools/77ae1fd290cf6e8fc54bdb674afe44a1/yu.png",
            "https://img.cdn.example/tools/46717612182b70b0ca41ca36bb852700/yw.png"
    };

    /**
     * Returns the cached list for the type, building it first if it is empty. For example, the
     * first Gsx call runs the loop 16 times and returns a 16-element list; a second Gsx call skips
     * the loop and returns that same list. A null type matches neither branch and gets the GaoTu
     * list.
     */
    public static List<LocalEmojiModel> getListEmoji(EmotionClientType type){
        if(type == EmotionClientType.Gsx){
            // size() == 0 is the only rebuild trigger, so a list is filled once per process unless
            // a caller empties it.
            if(listEmojiGsx.size() == 0) {
                for (int i = 0; i < arrayKeyGsx.length; i++) {
                    // Entry i takes element i of each of the five arrays, in the constructor's
                    // order: key, url, name, nameEn, text.
                    listEmojiGsx.add(new LocalEmojiModel(arrayKeyGsx[i], arrayUrlGsx[i], arrayNameGsx[i], arrayNameEnGsx[i], arrayTextGsx[i]));
                }
            }
            return listEmojiGsx;
        }else if(type == EmotionClientType.Weishi){
            if(listEmojiWeishi.size() == 0) {
                for (int i = 0; i < arrayKeyWS.length; i++) {
                    listEmojiWeishi.add(new LocalEmojiModel(arrayKeyWS[i], arrayUrlWS[i], arrayNameWS[i], arrayNameEnWS[i], arrayTextWS[i]));
                }
            }
            return listEmojiWeishi;
        }
        // every other client type falls back to the GaoTu set
        if(listEmojiGaoTu.size() == 0) {
            // Builds 41 models, one for each GaoTu key.
            for (int i = 0; i < arrayKeyGaoTu.length; i++) {
                listEmojiGaoTu.add(new LocalEmojiModel(arrayKeyGaoTu[i], arrayUrlGaoTu[i], arrayNameGaoTu[i], arrayNameEnGaoTu[i], arrayTextGaoTu[i]));
            }
        }
        return listEmojiGaoTu;
    }
}
