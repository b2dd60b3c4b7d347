/*
 * createTaskGroup draws an id from groupIdSeq that is not already a key, has the creator build the
 * group with this service passed in, and stores it; removeTaskGroup drops one entry, and
 * closeAllTaskGroup closes every group and then forgets them all.
 */
package com.huawei.hvi.foundation.concurrent.asynctask;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the task groups by id; groups are made by the creator.
 */
class AsyncTaskService implements IAbstractAsyncTaskService {
    private static final String TAG = "AsyncTaskService";

    private final IAsyncTaskCreator creator;

    private final Map<Long, IAbstractAsyncTaskGroup> groups = new ConcurrentHashMap<>();

    private final AtomicLong groupIdSeq = new AtomicLong(0);

    AsyncTaskService(IAsyncTaskCreator creator) {
        this.creator = creator;
    }

    @Override
    public IAsyncTaskGroup createTaskGroup(String groupName) {
        // Ids start at 0 and rise by one per group (0, 1, 2, and so on); after wrapping back to 0
        // at Long.MAX_VALUE, any id still in the map is skipped.
        long groupId = AsyncTaskUtils.createId(groupIdSeq, Long.MAX_VALUE, new Acceptor<Long>() {
            @Override
            public boolean accept(Long id) {
                return !groups.containsKey(id);
            }
        });
        IAbstractAsyncTaskGroup group = creator.createAsyncTaskGroup(groupId, groupName, this);
        groups.put(groupId, group);
        return group;
    }

    @Override
    public void removeTaskGroup(long groupId) {
        // Removing an unknown id is not an error; it is only logged at debug level.
        if (groups.remove(groupId) == null) {
            Log.d(TAG, "remove task group:" + groupId + " can not find it!");
        }
    }

    @Override
    public void closeAllTaskGroup() {
        for (IAbstractAsyncTaskGroup group : groups.values()) {
            group.closeOnly();
        }
        // closeOnly leaves each group registered, so the map has to be emptied here after the
        // loop.
        groups.clear();
    }

    @Override
    public void getDetailInfo(StringBuilder sb) {
        for (IAbstractAsyncTaskGroup group : groups.values()) {
            group.getDetailInfo(sb);
        }
    }
}
