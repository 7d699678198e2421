// Stand-in for the AMap SDK: an input-tips request (keyword, city).
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }
}
