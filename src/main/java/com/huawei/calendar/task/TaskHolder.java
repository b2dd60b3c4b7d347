/*
 * Binds one TaskEvent into a month-view list row: its title, a time formatted in the given zone,
 * its group color on the checkbox, dynamic margins and corners, and a completed or pending style.
 * Tapping the checkbox opens the task's deep link when TaskEventHelper reports that in-calendar
 * completion is unsupported. Otherwise it asks finishTask to complete the task and plays the
 * checkbox animation only if that succeeds. mIsAnimationPlaying, set by the animation listener,
 * stops a rebind from snapping the checkbox over a running animation.
 */
package com.huawei.calendar.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.service.CalendarServiceUtil;
import com.huawei.calendar.utils.UiUtils;

public class TaskHolder extends BaseHolder {

    private static final String TAG = "TaskHolder";

    private BulletCheckBox mToDoCheckBox;

    private ImageView mDivider;

    private TextView mTitleView;

    private TextView mTimeAppView;

    private LinearLayout mTaskLayout;

    /**
     * Cached at bind time so the shared checkbox listener acts on the task currently shown by this
     * row.
     */
    private TaskEvent mTaskEvent;

    /**
     * Task id sent to finishTask; it is replaced on every bind.
     */
    private String mTaskId;

    private Context mContext;

    private AnimatorSet mAnimatorSet;

    /**
     * Stays -1 until the first bind; updateUnCompletedStyle compares it with the current time to
     * decide whether the task is overdue.
     */
    private long mTaskTime = -1;

    private boolean mIsAnimationPlaying = false;

    /**
     * One listener instance is reused across binds; it reads the cached task fields, so it always
     * acts on the latest bound task.
     */
    private View.OnClickListener mToDoCheckBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 当前记事版本不支持在日历中完成待办，需要跳转到记事app
            if (!TaskEventHelper.getInstance().isSupportClick()) {
                processItemClick(view, 0, mTaskEvent);
                return;
            }
            Log.info(TAG, "setOnClickListener ... ");
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                // Listeners are removed before end() so the old set's end callback does not run
                // while the set is being replaced.
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.end();
            }
            if (mToDoCheckBox == null) {
                return;
            }
            // Animates only after the provider reports success; on failure the checkbox keeps its
            // current look.
            if (!updateDb(view.getContext())) {
                return;
            }

            // Built from the checkbox's current checked state, so the animation starts from what
            // the user sees.
            mAnimatorSet = mToDoCheckBox.getAnimatorSet(mToDoCheckBox.isChecked());
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnimationPlaying = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimationPlaying = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimatorSet.start();
        }
    };

    public TaskHolder(Context context, View view) {
        super(context, view, SubEvent.TYPE_TASK_EVENT);
        mToDoCheckBox = (BulletCheckBox) view.findViewById(R.id.task_complete_icon);
        mDivider = view.findViewById(R.id.divider);
        mTitleView = (TextView) view.findViewById(R.id.task_title_view);
        mTimeAppView = (TextView) view.findViewById(R.id.task_time_app_view);
        mTaskLayout = (LinearLayout) view.findViewById(R.id.task_event);
        mContext = context;
    }

    @Override
    public void bindViewHolder(SubEvent event, int position, String tz, AdapterInterface adapter) {
        if (!(event instanceof TaskEvent)) {
            Log.error(TAG, "bindViewHolder -> event type error");
            return;
        }
        // Finishes an animation left over from the task this recycled row showed before, so it
        // cannot run on the new task.
        if (mAnimatorSet != null && mIsAnimationPlaying) {
            mAnimatorSet.end();
        }

        mTaskLayout.setBackgroundResource(0);
        mTaskLayout.setBackgroundResource(R.color.card_no_press_bg_color);

        // 功能：待办边距调整，需动态设置
        ViewGroup.LayoutParams params = mTaskLayout.getLayoutParams();
        if (params instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams linearLayoutParams = (RecyclerView.LayoutParams) params;
            int sureMargin = HwUtils
                    .getDefaultMargin(mContext, 33620174);
            // Half of the display-adapted margin goes on each side; for example, an adapted value
            // of 25 gives 12 on start and 12 on end, because integer division drops the odd pixel.
            int updateMargin = CalendarServiceUtil.adaptingDisplayMode(sureMargin) / 2;
            linearLayoutParams.setMarginStart(updateMargin);
            linearLayoutParams.setMarginEnd(updateMargin);
            mTaskLayout.setLayoutParams(linearLayoutParams);
        }

        // 功能：待办圆角调整，需动态设置圆角
        UiUtils.setCornerLayout(mContext, mTaskLayout, event);

        // 功能：缓存待办数据
        mTaskEvent = (TaskEvent) event;

        // 更新待办标题
        mTitleView.setText(mTaskEvent.getTaskTitle());

        // 根据计算结果更新分割线
        Utils.setViewVisiblityCommon(mDivider, UiUtils.dividerVisit(event));

        // Cached before refreshColors, because the pending style reads mTaskTime to choose the
        // overdue color.
        mTaskTime = mTaskEvent.getTaskTime();
        refreshTimeAppView(mTaskEvent, tz);
        refreshColors(mTaskEvent);
        mTaskId = mTaskEvent.getTaskId();

        // The click listener and enabled state are set again on every bind, because recycled rows
        // keep the previous task's settings.
        setItemViewClickListener(new EventOnClickListener(event));
        mToDoCheckBox.setEnabled(true);
        mToDoCheckBox.setOnClickListener(mToDoCheckBoxClickListener);
    }

    /**
     * Returns finishTask's result: false on a null context or when the provider did not report
     * success.
     */
    private boolean updateDb(Context context) {
        if (context == null) {
            Log.error(TAG, "updateDB -> context is null");
            return false;
        }
        Log.info(TAG, "updateDb -> taskId: " + mTaskId);
        return TaskEventHelper.getInstance().finishTask(context, mTaskId);
    }

    private void refreshColors(TaskEvent taskEvent) {
        Context context = mToDoCheckBox.getContext();
        if (context == null) {
            Log.error(TAG, "refreshColors -> get null context");
            return;
        }
        // A task without a valid group color falls back to the checkbox's default color.
        if (taskEvent.isColorValid()) {
            mToDoCheckBox.setColor(taskEvent.getColorRgb());
        } else {
            mToDoCheckBox.resetColor();
        }

        Log.info(TAG, "receive color: " + taskEvent.getColorRgb() + ", hex: "
                + Integer.toHexString(taskEvent.getColorRgb()));
        // Starting and ending the set at once jumps the checkbox to its final state for the task's
        // completion without visible motion; this is skipped while a user-triggered animation is
        // still playing.
        if (!mIsAnimationPlaying) {
            AnimatorSet animatorSet = mToDoCheckBox.getAnimatorSet(taskEvent.isComplete());
            animatorSet.start();
            animatorSet.end();
        }

        if (taskEvent.isComplete()) {
            updateCompletedStyle(context);
        } else {
            updateUnCompletedStyle(context);
        }
    }

    private void updateCompletedStyle(Context context) {
        if (context == null) {
            return;
        }
        if (mTitleView != null) {
            // This replaces all paint flags with strike-through plus anti-aliasing.
            mTitleView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            mTitleView.setTextColor(context.getColor(R.color.month_item_task_timeColor));
        }

        if (mTimeAppView != null) {
            mTimeAppView.setTextColor(context.getColor(R.color.month_item_task_timeColor));
        }

        if (mToDoCheckBox != null) {
            mToDoCheckBox.setChecked(true);
            mToDoCheckBox.setContentDescription(context.getString(R.string.done));
        }
    }

    private void updateUnCompletedStyle(Context context) {
        if (context == null) {
            return;
        }

        if (mTitleView != null) {
            // Copying the time view's flags removes the strike-through a recycled row may still
            // carry from a completed task.
            mTitleView.setPaintFlags(mTimeAppView.getPaintFlags());
            mTitleView.setTextColor(context.getColor(R.color.month_item_task_titleColor));
        }

        if (mTimeAppView != null) {
            // 待办时间早于系统当前时间（已过期）时，显示为错误色
            if (mTaskTime < System.currentTimeMillis()) {
                int color = Utils.setSystemColor(context, android.R.attr.colorError);
                mTimeAppView.setTextColor(color);
            } else {
                mTimeAppView.setTextColor(context.getColor(R.color.month_item_task_timeColor));
            }
        }

        if (mToDoCheckBox != null) {
            mToDoCheckBox.setChecked(false);
            mToDoCheckBox.setContentDescription(context.getString(R.string.done));
        }
    }

    private void refreshTimeAppView(TaskEvent event, String tz) {
        Context context = mTimeAppView.getContext();
        if (context == null) {
            Log.error(TAG, "refreshTimeAppView -> get null context");
            return;
        }
        // The same start and end with FORMAT_SHOW_TIME produce a single time of day, not a range.
        String timeText = Utils.formatDateRange(context, event.getTaskTime(), event.getTaskTime(),
                DateUtils.FORMAT_SHOW_TIME, tz);
        mTimeAppView.setText(timeText);
    }

    @Override
    public void processItemClick(View view, int resourceId, SubEvent subEvent) {
        if (!(subEvent instanceof TaskEvent) || view == null) {
            Log.error(TAG, "processItemClick -> get error input");
            return;
        }
        TaskEvent taskEvent = (TaskEvent) subEvent;
        String deepLink = taskEvent.getDeepLink();
        if (TextUtils.isEmpty(deepLink)) {
            Log.error(TAG, "processItemClick -> deepLink is empty");
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(taskEvent.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        HwUtils.safeStartActivity(view.getContext(), intent, TAG + " processItemClick:");
        CalendarReporter.reportClickTaskAtMonthView();
    }

}
