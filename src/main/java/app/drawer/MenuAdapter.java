/*
 * Shows the drawer rows as a flat list in which each ParcelableArrayMap code picks the view type:
 * 0 for headers, 1 for sub-entries and 2 for titles. A header with is_has_child true expands or
 * collapses in place. It moves its following code 1 rows between the shared items list and its own
 * children field, then reports the new state to the OnItemToggleListener. Row clicks go to the
 * OnItemClickListener with the bound map and holder. The items list is the caller's list and is
 * changed in place, so it always matches what is on screen.
 */
package app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import my.com.ralrevan.survey.R;
import my.com.ralrevan.survey.lib.tool.ParcelableArrayMap;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Changed in place by header toggles; getItemCount and the positions read it directly.
     */
    public List<ParcelableArrayMap> items;
    public OnItemClickListener clickListener;
    public OnItemToggleListener toggleListener;

    public MenuAdapter(List<ParcelableArrayMap> items, OnItemClickListener clickListener, OnItemToggleListener toggleListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.toggleListener = toggleListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's code is the view type, so onCreateViewHolder and onBindViewHolder must agree
        // with the codes loadMenu assigns.
        ParcelableArrayMap map = this.items.get(position);
        return map.code;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderHolder headerHolder;
        ChildHolder childHolder;
        CategoryHolder categoryHolder;
        switch (this.getItemViewType(position)) {
            case 0:
                headerHolder = (HeaderHolder) viewHolder;
                final ParcelableArrayMap headerMap = this.items.get(position);
                headerHolder.map = headerMap;
                headerHolder.titleView.setText(headerMap.values.get("title"));
                // Compared after trimming and upper-casing, so "true" and "TRUE" both enable the
                // toggle.
                if (headerMap.values.get("is_has_child").trim().toUpperCase().equals("TRUE")) {
                    // children kept in the header itself mean the header is collapsed
                    if (headerMap.children == null) {
                        headerHolder.toggleIcon.setImageResource(R.drawable.circle_minus);
                        // The tag mirrors the state, 1 for expanded and 0 for collapsed; the click
                        // handler later reads it as the value passed to notifyToggle.
                        headerHolder.toggleIcon.setTag(1);
                    } else {
                        headerHolder.toggleIcon.setImageResource(R.drawable.circle_plus);
                        headerHolder.toggleIcon.setTag(0);
                    }

                    headerHolder.toggleBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (headerMap.children == null) {
                                // collapse: move the child rows that follow the header into it
                                headerMap.children = new ArrayList<>();
                                // The position is looked up at click time because earlier toggles
                                // shift rows. Removing at start again and again pulls each
                                // following child forward, and the loop stops at the first
                                // non-child row or at the end. For example, with the header at 1
                                // and children at 2 and 3, both are removed, start stays 2, and
                                // notifyItemRangeRemoved(2, 2) is sent.
                                int start = MenuAdapter.this.items.indexOf(headerHolder.map) + 1;
                                int count = 0;

                                while (start < MenuAdapter.this.items.size() &&
                                        MenuAdapter.this.items.get(start).code == 1) {
                                    headerMap.children.add(MenuAdapter.this.items.remove(start));
                                    count++;
                                }

                                MenuAdapter.this.notifyItemRangeRemoved(start, count);
                                headerHolder.toggleIcon.setImageResource(R.drawable.circle_plus);
                                headerHolder.toggleIcon.setTag(0);
                            } else {
                                // expand: put the kept children back after the header
                                int index = MenuAdapter.this.items.indexOf(headerHolder.map);
                                // Children go back one after another, just after the header. For
                                // example, with the header at 1 and three kept children, they land
                                // at 2, 3 and 4, next ends at 5, and notifyItemRangeInserted(2, 3)
                                // is sent because 5 - 1 - 1 = 3.
                                int start = index + 1;
                                int next = start;

                                for (ParcelableArrayMap child : headerMap.children) {
                                    MenuAdapter.this.items.add(next, child);
                                    next++;
                                }

                                MenuAdapter.this.notifyItemRangeInserted(start, next - index - 1);
                                headerHolder.toggleIcon.setImageResource(R.drawable.circle_minus);
                                headerHolder.toggleIcon.setTag(1);
                                // Clearing children marks the header as expanded for the next bind
                                // and the next click.
                                headerMap.children = null;
                            }

                            // The state sent is read back from the tag just set: 0 after
                            // collapsing, 1 after expanding.
                            headerHolder.notifyToggle(headerMap, MenuAdapter.this.toggleListener,
                                    Integer.parseInt("" + headerHolder.toggleIcon.getTag()));
                        }
                    });
                } else {
                    // Resource id 0 clears the image, so a reused header holder shows no toggle
                    // icon, and its toggle area drops the listener of the header it showed before.
                    headerHolder.toggleIcon.setImageResource(0);
                    headerHolder.toggleBox.setOnClickListener(null);
                }

                // Click handling is rebound on every bind, so a recycled holder reports the row it
                // now shows.
                headerHolder.bindClick(headerMap, this.clickListener, headerHolder);
                break;

            case 1:
                childHolder = (ChildHolder) viewHolder;
                ParcelableArrayMap childMap = this.items.get(position);
                childHolder.map = childMap;
                childHolder.titleView.setText(childMap.values.get("title"));
                // The counter is hidden on every child row.
                childHolder.counterView.setVisibility(View.GONE);
                childHolder.bindClick(childMap, this.clickListener, childHolder);
                break;

            case 2:
                categoryHolder = (CategoryHolder) viewHolder;
                categoryHolder.map = this.items.get(position);
                categoryHolder.titleView.setText(categoryHolder.map.values.get("title"));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        switch (viewType) {
            case 0:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.adapter_expandable_header, parent, false);
                holder = new HeaderHolder(view);
                break;
            case 1:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.adapter_expandable_child, parent, false);
                holder = new ChildHolder(view);
                break;
            case 2:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.adapter_expandable_category, parent, false);
                holder = new CategoryHolder(view);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    public interface OnItemClickListener {
        void onChildClick(ParcelableArrayMap map, MenuAdapter.ChildHolder holder);

        void onHeaderClick(ParcelableArrayMap map, MenuAdapter.HeaderHolder holder);
    }

    public interface OnItemToggleListener {
        void onToggle(ParcelableArrayMap map, int state);
    }

    /**
     * Title rows bind only their text and get no click listener.
     */
    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public ParcelableArrayMap map;
        public TextView titleView;

        public CategoryHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
        }
    }

    public static class ChildHolder extends RecyclerView.ViewHolder {

        public ParcelableArrayMap map;
        public TextView counterView;
        public TextView titleView;

        public ChildHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.counterView = (TextView) view.findViewById(R.id.counter);
        }

        public void bindClick(ParcelableArrayMap map, MenuAdapter.OnItemClickListener clickListener, ChildHolder holder) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onChildClick(map, holder);
                }
            });
        }
    }


    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public ParcelableArrayMap map;

        public TextView titleView;
        public ImageView toggleIcon;
        public LinearLayout toggleBox;

        public HeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            toggleIcon = (ImageView) view.findViewById(R.id.btn_expand_toggle);
            toggleBox = (LinearLayout) view.findViewById(R.id.toggle_box);
        }

        /**
         * Each call replaces the previous listener. The new one captures map and holder and passes
         * them unchanged to onHeaderClick.
         */
        public void bindClick(ParcelableArrayMap map, OnItemClickListener clickListener, HeaderHolder holder) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onHeaderClick(map, holder);
                }
            });
        }

        public void notifyToggle(ParcelableArrayMap map, MenuAdapter.OnItemToggleListener toggleListener, int state) {
            toggleListener.onToggle(map, state);
        }
    }
}
