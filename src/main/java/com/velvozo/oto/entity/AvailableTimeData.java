/*
 * Holds available days as a list of lists of string-to-integer maps.
 */
package com.velvozo.oto.entity;

import java.util.List;
import java.util.Map;

public class AvailableTimeData {
    private List<List<Map<String,Integer>>> availableDays;

}
