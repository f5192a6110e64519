/*
 * Builds a menu on top of SectionedListAdapter and picks its sections from the static showMyMenu
 * flag. With the flag set, section 0 lists the four member entries and section 1 lists the guest
 * entries, of which there are none. With the flag clear, a single section is built from the guest
 * entries. Each header and row view is inflated on every call, and each row's icon is loaded but
 * kept invisible.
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

public class QuickMenuAdapter extends SectionedListAdapter {
    String[] titles;
    Activity activity;
    public static Boolean showMyMenu =false;
    int[] icons;

    /**
     * Empty while guestIcons has five entries; because section 1 gets no rows from
     * getChildrenCount, the guest icons are not indexed for any counted position.
     */
    String[] guestTitles = {};
    int[] guestIcons = {R.mipmap.icon_matched, R.mipmap.icon_history, R.mipmap.icon_news,R.mipmap.icon_privacy,R.mipmap.icon_logout};

    String[] memberTitles = {"回到快請主頁","刊登工作","快請會員資料","登出"};
    int[] memberIcons = {R.mipmap.icon_resume,R.mipmap.icon_resume, R.mipmap.icon_setting,R.mipmap.icon_apply_history};

    private String badgeText = "0";
    public QuickMenuAdapter(Activity context)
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
     * Worked counts: with the flag set, getCount is (4 + 1) + (0 + 1) = 6. With the flag clear,
     * this returns 0 - 1 = -1, so getCount totals -1 + 1 = 0 and the list is empty.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (showMyMenu) {
            if (groupPosition == 0) {
                count = titles.length;
            }else {
                count = guestTitles.length;
            }
        }else{
            count = guestTitles.length - 1;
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
                titleView.setText(titles[row]);
                logoView.setImageDrawable(activity.getResources().getDrawable(icons[row]));
                logoView.setVisibility(View.INVISIBLE);
                // Only the badge text is filled in here; the badge layout's visibility is not
                // changed.
                if(row==2&&this.badgeText!=null){
                    badgeText.setText(this.badgeText);
                }
            }else{
                titleView.setText(guestTitles[row]);
                logoView.setImageDrawable(activity.getResources().getDrawable(guestIcons[row]));
                logoView.setVisibility(View.INVISIBLE);
            }
        }else{
            titleView.setText(guestTitles[row]);
            logoView.setImageDrawable(activity.getResources().getDrawable(guestIcons[row]));
            logoView.setVisibility(View.INVISIBLE);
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
