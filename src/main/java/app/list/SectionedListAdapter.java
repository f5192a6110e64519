/*
 * Flattens a list of sections into one BaseAdapter list in which each section is a header row
 * followed by its child rows. Subclasses supply the counts and the two view factories. getCount,
 * getItem, getItemId and getView are final and send every flat position through getFlatPosition,
 * which resolves it to a header (row -1) or to a (row, section) pair. getGroup, getChild and the
 * id methods return null and 0 unless a subclass overrides them.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedListAdapter extends BaseAdapter {

    public Object getGroup(int groupPosition)
    {
        return null;
    }

    public Object getChild(int row, int section)
    {
        return null;
    }

    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    public long getChildId(int row, int section)
    {
        return 0;
    }

    public static class FlatPosition
    {
        private int rowIndex;
        private int sectionIndex;

        public FlatPosition(int rowIndex, int sectionIndex)
        {
            this.rowIndex = rowIndex;
            this.sectionIndex = sectionIndex;
        }

        public int getRowIndex()
        {
            return this.rowIndex;
        }

        public int getSectionIndex()
        {
            return this.sectionIndex;
        }
    }

    // Maps a flat list position to (row within section, section); a row of -1 marks a section header
    public FlatPosition getFlatPosition(int position)
    {
        // start holds the flat index of the next section's header; if section 0 has 3 rows, it is
        // 4.
        int start = getChildrenCount(0) + 1;

        for (int i=0; i<getGroupCount(); i++)
        {
            if (position==0) return new FlatPosition(-1,i); // header

            if (start>position)
            {
                // Rows of section i begin right after its header, at start - children(i). Example
                // with 3 rows in section 0 and 2 in section 1: position 5 moves start to 7 on the
                // first pass, then gives row 5 - (7 - 2) = 0 of section 1.
                int px = position - (start-getChildrenCount(i));
                return new FlatPosition(px,i);
            }
            else if (start==position) return (new FlatPosition(-1,++i)); // header of the next

            start++;
            // Steps past the next header and its rows, so start now points at the header of
            // section i + 2.
            start+=getChildrenCount(i+1);
        }

        // Reached only when the loop finds no match, for example when there are no groups.
        return null;

    }


    public abstract int getGroupCount();
    public abstract int getChildrenCount(int groupPosition);
    public abstract View getGroupView(int groupPosition, int position, View convertView,ViewGroup parent);
    public abstract View getChildView(int row, int section, int position, View convertView, ViewGroup  parent);

    @Override
    public final int getCount()
    {
        int count=0;
        for (int i=0,i_Count=getGroupCount(); i<i_Count; i++)
        {
            // Each group adds one header row even when it has no children, so 2 empty groups give
            // a count of 2.
            count += getChildrenCount(i) + 1;
        }

        return count;
    }

    @Override
    public final Object getItem(int position)
    {
        FlatPosition fp = getFlatPosition(position);
        return (fp.getRowIndex()==-1)?getGroup(fp.getSectionIndex()):getChild(fp.getRowIndex(), fp.getSectionIndex());
    }

    @Override
    public final long getItemId(int position)
    {
        FlatPosition fp = getFlatPosition(position);
        return (fp.getRowIndex()==-1)?getGroupId(fp.getSectionIndex()):getChildId(fp.getRowIndex(), fp.getSectionIndex());
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        FlatPosition flatPos = getFlatPosition(position);

        // The flat position is passed on unchanged as the position argument of both view
        // factories.
        return (flatPos.getRowIndex()==-1)?
                getGroupView(flatPos.getSectionIndex(),position,convertView,parent):
                getChildView(flatPos.getRowIndex(),flatPos.getSectionIndex(),position,convertView,parent);
    }

}
