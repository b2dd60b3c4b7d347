package com.huawei.calendar.fa;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * event cache manager
 */
public class EventInfoCacheManager {
    /**
     * 快速翻页的判定时间，两次请求的时间差（每次请求都记录时间），只要小于这个时间，就认为是快速翻页的
     */
    public static final int MAX_FAST_FLIP_TIME = 2000;

    /**
     * Created eagerly. Both maps are concurrent so that callers on different threads can share
     * them.
     */
    public static final EventInfoCacheManager INSTANCE = new EventInfoCacheManager();

    /**
     * key-value 表，key由domain和rootId组成，value是存储的事件值
     */
    private Map<String, Long> mCache;

    /**
     * key-value 表，key由domain和rootId组成，value是最近一次请求的时间
     */
    private Map<String, Long> mFlipTimeCache;

    private EventInfoCacheManager() {
        // Initial capacity 8; the maps grow as needed.
        mCache = new ConcurrentHashMap<>(8);
        mFlipTimeCache = new ConcurrentHashMap<>(8);
    }

    /**
     * 构建存储key
     *
     * @param domain
     *         domain，和rootId共同组成唯一ID
     * @param rootId
     *         rootId
     * @return ID
     */
    public String buildCacheKey(int domain, int rootId) {
        // Key format is "domain_rootId", e.g. domain 3 and rootId 12 give "3_12".
        return domain + "_" + rootId;
    }

    /**
     * 根据domain和rootId获取存储的事件值
     *
     * @param domain int domain
     * @param rootId int rootId
     * @return 存储的值，若未存储过，则返回null
     */
    public Long getEventInfo(int domain, int rootId) {
        return mCache.get(buildCacheKey(domain, rootId));
    }

    /**
     * 根据key获取存储的事件值
     *
     * @param domainAndRootId key
     * @return 存储的值，若未存储过，则返回null
     */
    public Long getEventInfo(String domainAndRootId) {
        return mCache.get(domainAndRootId);
    }

    /**
     * 根据domain和rootId存储事件值
     *
     * @param domain      int domain
     * @param rootId      int rootId
     * @param eventInfoId 事件的ID
     */
    public void setEventInfo(int domain, int rootId, long eventInfoId) {
        mCache.put(buildCacheKey(domain, rootId), eventInfoId);
    }

    /**
     * 记录本次请求的时间
     *
     * @param domainAndRootId 唯一的ID domain和rootId共同组成
     */
    public void saveRequestTime(String domainAndRootId) {
        // Overwrites the previous time. Call isFastFlipped before this, otherwise it compares
        // against the time just saved.
        long currentTime = System.currentTimeMillis();
        mFlipTimeCache.put(domainAndRootId, currentTime);
    }

    /**
     * 判断是否是第一次请求
     *
     * @param domainAndRootId key
     * @return true 表示此前没有记录过请求时间
     */
    public boolean isFirstRequest(String domainAndRootId) {
        return !mFlipTimeCache.containsKey(domainAndRootId);
    }

    /**
     * 判断是否为快速翻页，主要利用的变量值为：MAX_FAST_FLIP_TIME
     *
     * @param domainAndRootId key
     * @return true 表示距上次请求的时间小于MAX_FAST_FLIP_TIME
     */
    public boolean isFastFlipped(String domainAndRootId) {
        long current = System.currentTimeMillis();
        Long lastTime = mFlipTimeCache.get(domainAndRootId);
        if (lastTime == null) {
            return false;
        }
        // Uses a strict comparison: calls exactly 2000 ms apart are not fast. A wall clock set
        // back gives a negative gap, which counts as fast.
        return current - lastTime < MAX_FAST_FLIP_TIME;
    }
}
