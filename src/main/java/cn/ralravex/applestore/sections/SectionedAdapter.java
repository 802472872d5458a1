package cn.ralravex.applestore.sections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.widget.ListAdapter} which maps section items into a {@link android.widget.ListView} and
 * provides section headers
 */
public abstract class SectionedAdapter extends BaseAdapter {

    /**
     * View type ids must stay below getViewTypeCount(), which returns 3 for these three values.
     */
    protected final int viewTypeHeader = 0;

    protected final int viewTypeItem = 1;

    protected final int viewTypeEmpty = 2;

    /**
     * One entry per list position, filled by buildSections(); a null entry means no section
     * matched that position.
     */
    private List sections;


    /**
     * Default constructor
     */
    public SectionedAdapter() {
        sections = new ArrayList();
    }

    /**
     * Rebuilds the position map from scratch. Each section takes one header row followed by its
     * item rows. For example, item counts 2 and 3 give headers at 0 and 3 and items at 1, 2, 4, 5
     * and 6.
     */
    private void buildSections() {
        int count = getCount();
        sections.clear();
        for (int i = 0; i < count; i++) {
            // list position of the header following the current section
            int nextHeader = getItemCount(0) + 1;
            int sectionIndex = 0;
            Section section;
            while (true) {
                if (sectionIndex >= getSectionCount()) {
                    section = null;
                    break;
                }
                // Position 0 is always the header of section 0 when at least one section exists.
                if (i == 0) {
                    section = new Section(-1, 0);
                    break;
                }
                if (nextHeader > i) {
                    // Offset from the first item row of the current section. In the 2-and-3
                    // example, position 4 gives 4 - (7 - 3) = 0.
                    int pos = i - (nextHeader - getItemCount(sectionIndex));
                    section = new Section(pos, sectionIndex);
                    break;
                }
                if (nextHeader == i) {
                    // The header row's section index is stored as the second constructor argument.
                    section = new Section(-1, ++sectionIndex);
                    break;
                }
                // Step past the next header row, then past that section's items.
                nextHeader++;
                sectionIndex++;
                nextHeader += getItemCount(sectionIndex);
            }
            sections.add(section);
        }
    }

    private Section getSectionAt(int position) {
        // Built on first use: the subclass fields are not set yet while this constructor runs.
        if (sections.isEmpty()) buildSections();
        // Positions beyond the built map yield null, for example when counts change before
        // notifyDataSetChanged() rebuilds it.
        if (position < sections.size()) {
            return (Section) sections.get(position);
        }
        return null;
    }

    /**
     * Get the total number of sections - excluding headers
     *
     * @return number of sections managed by this adapter
     */
    public abstract int getSectionCount();

    /**
     * Get the total number of items in a section
     *
     * @param section
     * @return number of items in this section
     */
    public abstract int getItemCount(int section);

    /**
     * Get the item from the provided section and at the given position
     *
     * @param childIndex
     * @param sectionIndex
     * @return null by default
     */
    public Object getChildItem(int childIndex, int sectionIndex) {
        return null;
    }

    /**
     * Get the header value at the given position
     *
     * @param section
     * @return null by default
     */
    public Object getHeaderItem(int section) {
        return null;
    }

    /**
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Each section adds its items plus one header row. Counts 2 and 3 give 7.
        int count = 0;
        int sections = getSectionCount();
        for (int section = 0; section < sections; section++) {
            count += getItemCount(section);
            count++;
        }
        return count;
    }

    /**
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        Section section = getSectionAt(position);
        // Positions without a mapped section have no item.
        if (section == null) {
            return null;
        }
        if (section.getChildIndex() == -1) {
            return getHeaderItem(section.getSectionIndex());
        } else {
            return getChildItem(section.getChildIndex(), section.getSectionIndex());
        }
    }

    /**
     * Default implementation returns 0 for all section headers
     *
     * @param section
     * @return id of the header
     */
    public long getHeaderId(int section) {
        return 0;
    }

    /**
     * Default implementation returns 0 for all section items
     *
     * @param childIndex
     * @param sectionIndex
     * @return id of the child
     */
    public long getChildId(int childIndex, int sectionIndex) {
        return 0;
    }

    /**
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        Section section = getSectionAt(position);
        if (section == null) {
            // Falls back to the raw list position when no section is mapped.
            return position;
        }
        if (section.getChildIndex() == -1) {
            return getHeaderId(section.getSectionIndex());
        } else {
            return getChildId(section.getChildIndex(), section.getSectionIndex());
        }
    }

    /**
     *
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        Section section = getSectionAt(position);
        if (section == null) {
            // Unmapped positions get the empty view type so they are never handed to header or
            // child views.
            return viewTypeEmpty;
        } else if (section.getChildIndex() == -1) {
            return viewTypeHeader;
        }
        return viewTypeItem;
    }

    /**
     * Get the headerView of the section
     *
     * @param section
     * @param convertView
     * @param parent
     * @return view
     */
    public abstract View getHeaderView(int section, View convertView, ViewGroup parent);


    /**
     * Get the child view at the given position in the provided section
     *
     * @param position
     * @param childIndex
     * @param sectionIndex
     * @param convertView
     * @param parent
     * @return child view
     */
    public abstract View getChildView(int position, int childIndex, int sectionIndex,
                                      View convertView, ViewGroup parent);

    /**
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        Section section = getSectionAt(position);
        if (section == null || type == viewTypeEmpty) {
            // Empty positions reuse the recycled view unchanged, which may be null.
            return view;
        }
        if (type == viewTypeHeader) {
            view = getHeaderView(section.getSectionIndex(), convertView, parent);
        } else {
            view = getChildView(position, section.getChildIndex(), section.getSectionIndex(), convertView,
                    parent);
        }
        return view;
    }

    /**
     *
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct view type values above.
        return 3;
    }

    /**
     *
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        // The map is rebuilt before observers are notified, so the list reads new positions when
        // it refreshes.
        buildSections();
        super.notifyDataSetChanged();
    }

}
