/*
 * Feeds a RecyclerView with attendee rows of two kinds: title rows for view type 1 and person rows
 * for types 3 to 7. Each item's getAttendeeType is used directly as its view type. Person rows
 * show a name, an email and a badge, and highlight the current search text where it matches. When
 * an OnItemClickListener is set, person rows also get corner styling, a bottom margin and a click
 * handler that passes the tapped item back. The list is kept by reference, so the caller must call
 * setSearchText or setData and then notify the adapter before changes show.
 */
package com.android.calendar.event;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.agenda.AgendaListTextView;
import com.android.calendar.util.HwUtils;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttendeesAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AttendeesViewAdapter";
    private static final int DEFAULT_ARRAY_LIST_SIZE = 10;
    private LayoutInflater mInflater;
    /**
     * getItemCount calls size() on this list, so it must never become null.
     */
    private List<EditEventHelper.AttendeeItem> mDataList = new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE);
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private String mSearchText;

    /**
     * If context is null, nothing is assigned: the list stays empty and the inflater stays null,
     * so no rows are created.
     */
    public  AttendeesAdapter(Context context, List<EditEventHelper.AttendeeItem> dataList) {
        if (context != null) {
            mContext = context;
            mInflater = context.getSystemService(LayoutInflater.class);
            setData(dataList);
        }
    }

    /**
     * The caller's list is kept by reference, not copied. Later edits to that list show up at the
     * next bind, once the adapter has been notified.
     */
    public final void setData(List<EditEventHelper.AttendeeItem> dataList) {
        mDataList = dataList;
    }

    public void setSearchText(String text) {
        if (text != null) {
            // The text is trimmed so outer spaces do not block a match. For example, " ann " is
            // searched as "ann".
            mSearchText = text.trim();
        } else {
            mSearchText = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // 1: title item
        if (viewType == 1) {
            // Every other view type, including the fallback 4 from getItemViewType, uses the
            // person layout.
            view = mInflater.inflate(R.layout.attendees_item_title, parent, false);
            holder = new AttendeesViewTitleHolder(view);
        } else {
            view = mInflater.inflate(R.layout.attendees_item, parent, false);
            holder = new AttendeesViewPersonnelHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This drops positions that no longer exist in the list, such as a bind that runs after
        // the list has shrunk.
        if (position < 0 || mDataList.size() <= position) {
            return;
        }

        final EditEventHelper.AttendeeItem curItem = mDataList.get(position);

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 1:
                AttendeesViewTitleHolder attendeesTitleViewHolder = (AttendeesViewTitleHolder) holder;
                // If the title layout lacks either view, the row is left unbound rather than
                // failing.
                if (attendeesTitleViewHolder.mSubHeaderTitle == null || attendeesTitleViewHolder.mTitleText == null) {
                    break;
                }
                attendeesTitleViewHolder.mSubHeaderTitle.setBackground(null);
                // Only the start and end padding are replaced. The top and bottom padding from the
                // layout are read and kept.
                int horizontalPadding = (int) mContext.getResources().getDimension(R.dimen.dimen_12dp);
                int paddingTop = attendeesTitleViewHolder.mSubHeaderTitle.getPaddingTop();
                int paddingBottom = attendeesTitleViewHolder.mSubHeaderTitle.getPaddingBottom();
                attendeesTitleViewHolder.mSubHeaderTitle.setPaddingRelative(horizontalPadding, paddingTop, horizontalPadding, paddingBottom);
                HwUtils.removeContentDescription(attendeesTitleViewHolder.mSubHeaderTitle);
                attendeesTitleViewHolder.mTitleText.setText(curItem.getText());
                break;
            // Types 3 to 7 are person rows. Any other type, for example 2, only logs and leaves
            // the recycled holder with whatever it showed before.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                bindViewPersonnelHolder(holder, position, curItem);
                break;
            default:
                Log.info(TAG, "onCreateViewHolder : default case!");
                break;
        }
    }

    private void bindViewPersonnelHolder(RecyclerView.ViewHolder holder, final int position, EditEventHelper.AttendeeItem curItem) {
        // Only holders created for the person layout can be bound here.
        if (!(holder instanceof AttendeesViewPersonnelHolder)) {
            return;
        }

        AttendeesViewPersonnelHolder attendeesViewHolder = (AttendeesViewPersonnelHolder) holder;
        // Text and badge are set before the listener check, so rows still show content when no
        // listener is set.
        doAttendeesViewHolder(attendeesViewHolder, curItem);

        // Without a listener, corner styling, margins and the click handler are all skipped.
        if (mOnItemClickListener == null) {
            return;
        }

        int highlightPosCode = curItem.getCorner();
        HwUtils.setCornerLayout(attendeesViewHolder.mItem, attendeesViewHolder.mAttendessItemPress,
                attendeesViewHolder.mDivision, highlightPosCode);
        ViewGroup.LayoutParams params = attendeesViewHolder.mItem.getLayoutParams();
        if (params instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams mLayoutParams = (RecyclerView.LayoutParams) params;
            // Only the last item with corner code 2 gets the 40dp bottom margin. For example, a
            // last item with corner code 1 gets a zero margin. Setting the margin in both branches
            // clears the value a recycled holder kept from earlier.
            if (!curItem.isLastItem() || curItem.getCorner() != 2) {
                mLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                mLayoutParams.setMargins(0, 0, 0,
                        mContext.getResources().getDimensionPixelSize(R.dimen.dimen_40dp));
            }
            attendeesViewHolder.mItem.setLayoutParams(mLayoutParams);
        }

        attendeesViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position was captured at bind time, so it is checked again here in case the
                // list shrank before the tap.
                if (position < 0 || mDataList.size() <= position) {
                    Log.error(TAG, "attendeesViewHolder.item setOnClickListener error");
                    return;
                }

                mOnItemClickListener.onItemClick(view, mDataList.get(position));
            }
        });
    }

    private void doAttendeesViewHolder(AttendeesViewPersonnelHolder attendeesViewHolder,
                                       EditEventHelper.AttendeeItem curItem) {
        // name
        if (!TextUtils.isEmpty(mSearchText) && curItem.getAttendee().getDisplayName().toUpperCase(Locale.ENGLISH).contains(mSearchText.toUpperCase(Locale.ENGLISH))) {
            attendeesViewHolder.mName.setRegex(mSearchText);
        } else {
            // An empty regex clears any highlight left on a recycled holder.
            attendeesViewHolder.mName.setRegex("");
        }
        attendeesViewHolder.mName.setText(curItem.getAttendee().getDisplayName());

        // email
        if (!TextUtils.isEmpty(mSearchText) && curItem.getAttendeeEmail().toUpperCase(Locale.ENGLISH).contains(mSearchText.toUpperCase(Locale.ENGLISH))) {
            attendeesViewHolder.mEmail.setRegex(mSearchText);
        } else {
            attendeesViewHolder.mEmail.setRegex("");
        }
        attendeesViewHolder.mEmail.setText(curItem.getAttendeeEmail());

        // badge
        attendeesViewHolder.mPhoto.setImageDrawable(curItem.getBadge());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || mDataList.size() <= position) {
            // Positions outside the list report type 4, which gives the person layout.
            return 4;
        }

        // An item whose type is not 1 or 3 to 7 still gets a person layout, but onBindViewHolder
        // never binds it.
        return mDataList.get(position).getAttendeeType();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, EditEventHelper.AttendeeItem item);
    }

    private static class AttendeesViewPersonnelHolder extends RecyclerView.ViewHolder {
        View mItem;
        AgendaListTextView mName;
        AgendaListTextView mEmail;
        ImageView mPhoto;
        View mDivision;
        View mAttendessItemPress;

        AttendeesViewPersonnelHolder(View view) {
            super(view);
            mItem = view.findViewById(R.id.attendees_item);
            mName = view.findViewById(R.id.attendees_name);
            mEmail = view.findViewById(R.id.attendees_email);
            mPhoto = view.findViewById(R.id.attendees_image);
            mDivision = view.findViewById(R.id.list_division);
            mAttendessItemPress = view.findViewById(R.id.attendess_item_press);
        }
    }

    private static class AttendeesViewTitleHolder extends RecyclerView.ViewHolder {
        View mSubHeaderTitle;
        HwTextView mTitleText;

        AttendeesViewTitleHolder(View view) {
            super(view);
            mSubHeaderTitle = view.findViewById(R.id.attendees_title);
            // The title text is looked up inside the subheader view, so this fails if
            // attendees_title is missing from the layout.
            mTitleText = (HwTextView) (mSubHeaderTitle.findViewById(R.id.hwsubheader_title_left));
        }
    }
}
