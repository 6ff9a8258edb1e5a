package com.brirotro.sdk.dataparser.newparser.metaparser;

import java.util.HashMap;
import java.util.Map;

/** The parsers of one protocol, by field key; a protocol adds, replaces or removes its own. */
public class MetaParserManager {

    private final Map<String, IMetaParser> parsers = new HashMap<>();

    public void putParser(String key, IMetaParser parser) {
        parsers.put(key, parser);
    }

    public void removeParser(String key) {
        parsers.remove(key);
    }

    public boolean hasParser(String key) {
        return parsers.containsKey(key);
    }

    /** The parsed value, or null when no parser is set for the key or the bytes are missing. */
    public Object parse(String key, byte[] bytes) {
        IMetaParser parser = parsers.get(key);
        if (parser == null || bytes == null) {
            return null;
        }
        return parser.parse(bytes);
    }
}
