/*
 * Builds a menu on top of SectionedListAdapter whose content depends on the static showMyMenu
 * flag. With the flag set there are two sections: section 0 has no rows and section 1 lists the
 * four member entries. With the flag clear there is a single header and no rows. Header and row
 * views are inflated anew on every call, and each icon is set but kept invisible.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.android.R;
import com.zalmerio.android.global.GlobalAppQuick;

public class QuickLoanMenuAdapter extends SectionedListAdapter {
    String[] titles;
    Activity activity;
    /**
     * Static, so every instance of this class shares it; it is separate from the showMyMenu flags
     * of the other menu adapters.
     */
    public static Boolean showMyMenu =false;
    int[] icons;

    /**
     * Empty, so getChildrenCount gives section 0 no rows and its header is followed directly by
     * the header of section 1.
     */
    String[] guestTitles = {};
    int[] guestIcons = {};

    String[] memberTitles = {"\u5feb\u6435\u4e3b\u9801","\u5feb\u6435\u6703\u54e1\u500b\u4eba\u8cc7\u6599","\u5feb\u6435\u6c42\u8077\u8a18\u9304","登出"};
    int[] memberIcons = {R.mipmap.icon_setting,R.mipmap.icon_setting,R.mipmap.icon_alert,R.mipmap.icon_apply_history};

    private String badgeText = "0";
    public QuickLoanMenuAdapter(Activity context)
    {

        this.activity = context;

        GlobalAppQuick app = (GlobalAppQuick)context.getApplication();

        this.titles = memberTitles;
        this.icons = memberIcons;

    }


    @Override
    public int getGroupCount() {
        if(showMyMenu){
            return 2;
        }else{
            return 1;
        }
    }



    /**
     * Worked positions with the flag set: getCount is (0 + 1) + (4 + 1) = 6; position 0 is header
     * 0, position 1 is header 1, and positions 2 to 5 are rows 0 to 3 of section 1.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (showMyMenu) {
            if (groupPosition == 1) {
                count = titles.length;
            }
        }
        return count;
    }

    @Override
    public View getGroupView(int groupPosition, int pos, View row,ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.listitem_behindmenu_section,null);
        return row;
    }

    @Override
    public View getChildView(int row, int section, int arg2,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.listitem_bebindmenu_itemq,null);
        ImageView logoView = (ImageView) convertView.findViewById(R.id.listitem_menu_logo_imageview);
        TextView titleView = (TextView)convertView.findViewById(R.id.listitem_menu_title_textview);
        FrameLayout badgeLayout = (FrameLayout)convertView.findViewById(R.id.listitem_menu_title_badgelayout);
        TextView badgeText = (TextView) convertView.findViewById(R.id.listitem_menu_title_dig_textview);
        if(showMyMenu){
            // item below section

            if(section==0) {
                titleView.setText(guestTitles[row]);
                logoView.setImageDrawable(activity.getResources().getDrawable(guestIcons[row]));
                logoView.setVisibility(View.INVISIBLE);
                // Only the badge text is set here; the badge layout's visibility is left at its
                // layout default.
                if(row==2&&this.badgeText!=null){
                    badgeText.setText(this.badgeText);
                }
            }else{
                // Each row of section 1 shows titles[row].
                titleView.setText(titles[row]);
                logoView.setImageDrawable(activity.getResources().getDrawable(icons[row]));
                // INVISIBLE hides the icon but keeps its space in the layout; the drawable is
                // still loaded.
                logoView.setVisibility(View.INVISIBLE);
            }
        }


        return convertView;
    }

    public void setShowMyMenu(Boolean isShow){

        if(showMyMenu!=isShow){
            showMyMenu = isShow;
            notifyDataSetChanged();
        }

    }

    /**
     * badgeText is private and never reassigned in this class, so this returns "0".
     */
    public String getBadgeText(){
        return badgeText;
    }

}
