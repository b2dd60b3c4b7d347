package com.huawei.transitionengine;

import com.huawei.transitionengine.node.AnimNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The values captured on one side of a scene transition, grouped by the animation node whose
 * views they belong to, in capture order.
 */
public class AnimValues {
    private final Map<AnimNode<?>, List<AnimValue>> nodeValues = new LinkedHashMap<>();

    public void add(AnimNode<?> node, AnimValue value) {
        nodeValues.computeIfAbsent(node, key -> new ArrayList<>()).add(value);
    }

    /**
     * Calls the action once for every captured value, together with its node.
     */
    public void forEach(BiConsumer<AnimNode<?>, AnimValue> action) {
        for (Map.Entry<AnimNode<?>, List<AnimValue>> entry : nodeValues.entrySet()) {
            for (AnimValue value : entry.getValue()) {
                action.accept(entry.getKey(), value);
            }
        }
    }
}
