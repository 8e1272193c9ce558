// Stands in for the support SDK's list helper (the SDK is not served).
package com.helpshift.common;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
