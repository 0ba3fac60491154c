/*
 * Builds bd_country filters on the country code for three non-overlapping groups: mainland CN, the
 * three HMT codes, and overseas as every other code.
 */
package kd.tmc.bdim.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * @描述 : 国家过滤条件（bd_country，按国家编码）
 */
public class CountryHelper {

    private static final String CHINA = "CN";
    // 中国香港、中国澳门、中国台湾
    private static final List<String> HMT = Arrays.asList("HK", "MO", "TW");

    public static QFilter getChinaFilter() {
        return new QFilter("number", "=", CHINA);
    }

    public static QFilter getHMTFilter() {
        return new QFilter("number", "in", HMT);
    }

    public static QFilter getOverSeasFilter() {
        // Excludes exactly the four codes the other two filters match.
        return new QFilter("number", "not in", Arrays.asList(CHINA, HMT.get(0), HMT.get(1), HMT.get(2)));
    }
}
