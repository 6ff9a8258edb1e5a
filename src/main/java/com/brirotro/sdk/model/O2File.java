package com.brirotro.sdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One history file of a Checkme O2 oximeter: its name (the start time, yyyyMMddHHmmss) and the
 * readings in it, one map (time, spo2, pr, motion) per record.
 */
public class O2File {
    public String fileName;
    public long startTime;
    public List<Map<String, Object>> spo2History = new ArrayList<>();
}
