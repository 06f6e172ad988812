package com.torvotia.general.ad;

import com.torvotia.general.utils.LogUtils;

import java.util.Random;

/**
 * 广告工具类
 */
public class AdUtils {
    private static int[] nextIdIndex = new int[10];

    /**
     * Returns [ids] when there is no comma; a null ids is caught and gives a one-element array
     * holding null. String.split drops trailing empty parts, so "a,b," gives [a, b] and "," gives
     * an empty array.
     */
    public static String[] getAdIdArr(String ids) {
        String[] idArr = null;
        try {
            if (ids.contains(",")) {
                idArr = ids.split(",");
            } else {
                idArr = new String[]{ids};
            }
        } catch (Exception e) {
            idArr = new String[]{ids};
            LogUtils.e("Get ad id arr error = " + e);
        }
        return idArr;
    }

    /**
     * Get an id when there are multiple ids
     * @param adKind Ad kind
     * @param ids comma-separated Ad ids
     * @param mode 0 is random, 1 takes the ids in turn
     * @return Ad id
     */
    public static String getMoreId(int adKind,String ids, int mode) {
        // Returns "0" for an empty list and for any mode other than 0 or 1; a single id is
        // returned whatever the mode.
        String[] idArr = getAdIdArr(ids);
        String id = "0";
        if(idArr.length == 0) {
            LogUtils.d("getMoreId."+idArr+"is null");
            return id;
        }
        if(idArr.length == 1) {
            id = idArr[0] ;
            return id;
        }
        if(mode == 0) {
            //随机模式
            Random random = new Random();
            int randomNum = random.nextInt(idArr.length);
            LogUtils.d("getMoreId.randomNum=" + randomNum);
            id = idArr[randomNum];
        } else if(mode == 1) {
            //按顺序模式
            int numIndex = nextIdIndex[adKind];
            if (numIndex >= idArr.length) {
                nextIdIndex[adKind] = 1;
                numIndex = 0;
            } else {
                nextIdIndex[adKind]++;
            }
            id = idArr[numIndex];
        }
        return id;
    }

}
