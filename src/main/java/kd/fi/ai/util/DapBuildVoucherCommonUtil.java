/*
 * Splits a list into consecutive copied batches of at most size elements: 5 items at size 2 give
 * batches of 2, 2 and 1, and an empty list gives none.
 */
package kd.fi.ai.util;

import java.util.ArrayList;
import java.util.List;

public class DapBuildVoucherCommonUtil {

    public static <T> List<List<T>> splitbatch(List<T> list, int size) {
        List<List<T>> batches = new ArrayList<>();
        for (int from = 0; from < list.size(); from += size) {
            batches.add(new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))));
        }
        return batches;
    }
}
