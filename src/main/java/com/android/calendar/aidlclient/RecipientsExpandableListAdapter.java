package com.android.calendar.aidlclient;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists the guests of an event by group (required, optional) with the availability the mail
 * server reported for each address. A child row is a map with the keys "address" and "status".
 */
public class RecipientsExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String KEY_ADDRESS = "address";

    private static final String KEY_STATUS = "status";

    private final List<String> mGroups;

    private final Map<String, List<Map<String, String>>> mChildren;

    private final LayoutInflater mInflater;

    /**
     * The lists are kept, not copied, so the caller refills them and calls notifyDataSetChanged.
     *
     * @param groups the group titles
     * @param children the rows of each group, by title
     * @param activity the screen
     */
    public RecipientsExpandableListAdapter(List<String> groups,
            Map<String, List<Map<String, String>>> children, Activity activity) {
        mGroups = groups;
        mChildren = children;
        mInflater = LayoutInflater.from(activity);
    }

    private List<Map<String, String>> getChildren(int groupPosition) {
        List<Map<String, String>> children = mChildren.get(mGroups.get(groupPosition));
        return children == null ? Collections.<Map<String, String>>emptyList() : children;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(mGroups.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Map<String, String> row = getChildren(groupPosition).get(childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(row.get(KEY_ADDRESS));
        ((TextView) view.findViewById(android.R.id.text2)).setText(row.get(KEY_STATUS));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
