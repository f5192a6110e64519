/*
 * Builds a side menu on top of SectionedListAdapter's layout of a header followed by rows,
 * switching layouts on the static showMyMenu flag. With the flag set there are two sections: the
 * member entries, then the guest entries. With the flag clear there is one section listing every
 * guest entry except the last. Each header and row view is inflated anew on every call, so no
 * state carries over between rows. setShowMyMenu and setBadgeText change what is shown and notify
 * observers so the list redraws.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.android.R;

public class BehindMenuAdapter extends SectionedListAdapter {
    String[] titles;
    Activity activity;
    /**
     * Static, so all BehindMenuAdapter instances share this value, and setShowMyMenu on any
     * instance changes what all of them report.
     */
    public static Boolean showMyMenu =false;
    int[] icons;

    /**
     * Titles and icons are paired by index: the title at index i is drawn with the icon at index
     * i, so each pair of arrays must keep the same length and order.
     */
    String[] guestTitles = {"設定職位配對","最近瀏覽記錄","資訊/文章","私隱政策及細則","登出"};
    int[] guestIcons = {R.mipmap.icon_matched, R.mipmap.icon_history, R.mipmap.icon_news,R.mipmap.icon_privacy,R.mipmap.icon_logout};

    String[] memberTitles = {"履歷表","求職信","僱主查詢","帳戶設定","職位空缺提示","已儲存工作","工作申請記錄"};
    int[] memberIcons = {R.mipmap.icon_resume,R.mipmap.icon_cover_letter, R.mipmap.icon_request_employers, R.mipmap.icon_setting,R.mipmap.icon_alert,R.mipmap.icon_save,R.mipmap.icon_apply_history};

    private String badgeText = "0";
    public BehindMenuAdapter(Activity context)
    {

        this.activity = context;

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
     * Worked counts: with showMyMenu set, section 0 has 7 rows and section 1 has 5, so getCount is
     * 8 + 6 = 14. With the flag clear, the single section has 4 rows and getCount is 5, which
     * leaves out the last guest entry.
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

        // A fresh view is inflated each time, so the badge layout starts from its layout default
        // and making it visible for one row never carries over to another row.
        convertView = inflater.inflate(R.layout.listitem_bebindmenu_item,null);
        ImageView logoView = (ImageView) convertView.findViewById(R.id.listitem_menu_logo_imageview);
        TextView titleView = (TextView)convertView.findViewById(R.id.listitem_menu_title_textview);
        FrameLayout badgeLayout = (FrameLayout)convertView.findViewById(R.id.listitem_menu_title_badgelayout);
        // This local TextView shadows the badgeText string field, which is why the field is read
        // as this.badgeText below.
        TextView badgeText = (TextView) convertView.findViewById(R.id.listitem_menu_title_dig_textview);
        Log.d("mIsShowMyMenugetRowView",String.valueOf(showMyMenu));
        if(showMyMenu){
            // item below section

            if(section==0) {
                // Section 0 shows titles[row]; the other section and the guest menu show
                // guestTitles[row].
                titleView.setText(titles[row]);
                logoView.setImageDrawable(activity.getResources().getDrawable(icons[row]));
                // The badge is shown only on row 2 of section 0.
                if(row==2&&this.badgeText!=null){
                    badgeText.setText(this.badgeText);
                    badgeLayout.setVisibility(View.VISIBLE);
                }
            }else{
                titleView.setText(guestTitles[row]);
                logoView.setImageDrawable(activity.getResources().getDrawable(guestIcons[row]));
            }
        }else{
            titleView.setText(guestTitles[row]);
            logoView.setImageDrawable(activity.getResources().getDrawable(guestIcons[row]));
        }


        return convertView;
    }

    /**
     * The list is redrawn only when the != check on the two Boolean objects reports a difference.
     */
    public void setShowMyMenu(Boolean isShow){

        if(showMyMenu!=isShow){
            showMyMenu = isShow;
            notifyDataSetChanged();
        }

    }

    /**
     * Notifies observers on every call, even when txt is unchanged; a null txt leaves the badge
     * hidden because getChildView checks for null.
     */
    public void setBadgeText(String txt){
        badgeText = txt;
        notifyDataSetChanged();
    }

    public String getBadgeText(){
        return badgeText;
    }

}
