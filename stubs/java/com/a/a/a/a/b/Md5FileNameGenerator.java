// Stand-in for Universal-Image-Loader's Md5FileNameGenerator (disk-cache file names from the MD5 of the URI).
package com.a.a.a.a.b;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5FileNameGenerator {
    public String generate(String uri) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return String.valueOf(uri.hashCode());
        }
    }
}
