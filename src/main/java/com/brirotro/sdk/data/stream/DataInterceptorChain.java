package com.brirotro.sdk.data.stream;

import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The interceptors of one stream, in the order they were added (one per key; a key added again
 * replaces its interceptor in place). process runs a sample through them; a step that returns null
 * ends the run with null.
 */
public class DataInterceptorChain {

    private final Map<String, DataInterceptor> interceptors = new LinkedHashMap<>();
    private List<DataInterceptor> chain = new ArrayList<>();

    public DataInterceptorChain addInterceptor(String key, DataInterceptor interceptor) {
        interceptors.put(key, interceptor);
        return this;
    }

    public DataInterceptorChain build() {
        chain = new ArrayList<>(interceptors.values());
        return this;
    }

    public DataInterceptor getInterceptor(String key) {
        return interceptors.get(key);
    }

    public SampleData process(SampleData data) {
        for (DataInterceptor interceptor : chain) {
            if (data == null) {
                return null;
            }
            if (interceptor.shouldIntercept(data)) {
                data = interceptor.process(data);
            }
        }
        return data;
    }

    public void setFWBaselineOpen(boolean open) {
        for (DataInterceptor interceptor : chain) {
            interceptor.setFWBaselineOpen(open);
        }
    }

    public void initProfile(Profile profile) {
        for (DataInterceptor interceptor : chain) {
            interceptor.initProfile(profile);
        }
    }

    public void clear() {
        for (DataInterceptor interceptor : chain) {
            interceptor.clear();
        }
    }

    public void destroy() {
        for (DataInterceptor interceptor : chain) {
            interceptor.destroy();
        }
    }
}
