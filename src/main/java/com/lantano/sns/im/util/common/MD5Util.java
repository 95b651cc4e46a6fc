package com.lantano.sns.im.util.common;

import com.lantano.sns.im.util.MD5Util2;

/**
 * MD5工具，摘要计算见 {@link MD5Util2}
 */
public class MD5Util extends MD5Util2 {

    /**
     * 字符串的MD5值，32位小写十六进制；null时返回null
     */
    public static String encodeByMD5(String str) {
        return getMd5Str(str);
    }
}
