/*
 * Checks that NorbemexHashMap's positional lookups follow every insertion route and every removal
 * made through its views.
 */
package com.norbemex.haiyan.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class NorbemexHashMapTest {

    @Test
    public void everyWayOfAddingAKeyGivesItAPositionAndEveryRemovalTakesItAway() {
        NorbemexHashMap<String, Integer> map = new NorbemexHashMap<String, Integer>();
        map.put("a", 1);
        Map<String, Integer> more = new LinkedHashMap<String, Integer>();
        more.put("b", 2);
        more.put("c", 3);
        map.putAll(more);
        map.putIfAbsent("d", 4);
        map.merge("e", 5, Integer::sum);
        // Positions follow insertion order: a 0, b 1, c 2, d 3, e 4.
        assertEquals("b", map.getKey(1));
        assertEquals(Integer.valueOf(3), map.getValue(2));
        assertEquals("e", map.getKey(4));

        map.keySet().remove("b");
        map.values().remove(3);
        // Removing b by key and c by value leaves a, d, e, so d moves to position 1 and position 3
        // is empty.
        assertEquals("d", map.getKey(1));
        assertNull(map.getKey(3));
    }
}
