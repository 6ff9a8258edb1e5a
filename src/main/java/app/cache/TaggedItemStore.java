/*
 * Keeps listeners under integer ids handed out by add, with an optional tag string per id that
 * findByTags matches by substring. Ids start at 1 and rise by one per add. remove drops both the
 * listener and its tags, and since lastId only grows, a removed id is not handed out again. Items
 * and tags live in two separate maps keyed by the same id.
 */
package app.cache;

import app.discovery.DeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaggedItemStore {

    private Map<Integer, DeviceListener> items = new ConcurrentHashMap<>();
    private Map<Integer, String> tags = new ConcurrentHashMap<>();
    /**
     * Last id issued; zero means none yet, so the first add returns 1.
     */
    private int lastId = 0;
    private final Object lock = new Object();

    public int add( DeviceListener item) {
        synchronized (lock) {
            // The pre-increment runs under lock, so each caller gets a distinct id, e.g. two adds
            // return 1 and then 2.
            items.put(++lastId, item);
            return lastId;
        }
    }

    // Appends the joined tags to the tag string already stored for the id.
    public void addTags(int id, String[] tags) {

        // Parts are joined with no separator, so {"ab","cd"} becomes "abcd". Tags are stored even
        // for an id that has no item in items.
        String temp = "";
        for (int i = 0; i < tags.length; i++) {
            temp += tags[i];
        }
        String tag = this.tags.get(id);
        if (tag != null) {
            this.tags.put(id, tag + temp);
        } else {
            this.tags.put(id,temp);
        }
    }

    // Items without tags always match.
    public synchronized List<DeviceListener> findByTags(String type, String serial) {
        List<DeviceListener> ret = new ArrayList<>();
        for (int id : items.keySet()) {
            String tag = tags.get(id);
            if(tag == null){
                ret.add(items.get(id));
            }else if (tag.contains(type) || tag.contains(serial)){
                ret.add(items.get(id));
            }
        }
        return ret;
    }

    public List<DeviceListener> getAll(){
        List<DeviceListener> ret = new ArrayList<>();
        for (int id : items.keySet()) {
            ret.add(items.get(id));
        }
        return ret;
    }

    public void remove(int id) {
        synchronized (lock) {
            items.remove(id);
            tags.remove(id);
        }
    }
}
