/*
 * Shows a list of explanation strings in one app-wide popup near the top of an activity window.
 * show copies the list into items, builds the PopupWindow and its adapter on the first call and
 * refreshes the adapter on later ones, then posts the actual display to the window's decor view.
 * While the popup is showing, further show calls return without changing it; dismiss closes it on
 * the UI thread of the activity from the last show.
 */
package com.privatia.freight.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ThreadUtils;
import com.privatia.freight.R;

import java.util.ArrayList;
import java.util.List;

public class TipPopup {

    /**
     * Built on the first show from that call's inflated view and reused afterwards; views inflated
     * by later calls are not attached.
     */
    private PopupWindow popupWindow;
    private BaseAdapter adapter;
    private Context context;
    /**
     * Set by each show and used by dismiss to reach its UI thread.
     */
    private Activity activity;
    /**
     * Read lazily by the adapter, so refilling it changes what the popup shows after the next data
     * change notification.
     */
    private List<String> items = new ArrayList<>();

    private static class SingletonHolder {
        static final TipPopup instance = new TipPopup();
    }

    public static TipPopup getInstance() {
        return TipPopup.SingletonHolder.instance;
    }

    /**
     * Synchronized on the single instance, so concurrent calls run one at a time; a call made
     * while the popup is visible drops its list.
     */
    public synchronized void show(final Activity activity, final Context context, List<String> list) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        this.activity = activity;
        items.clear();
        for (String msg : list) {
            items.add(msg);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.view_popup_top, null);
        ListView listView = view.findViewById(R.id.lv_popup);
        if (popupWindow == null) {
            listView.setAdapter(adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ItemHolder itemHolder;
                    if (convertView == null) {
                        // Here context is the captured parameter of the first show call, not the
                        // field, so rows are always inflated with that context.
                        convertView = View.inflate(context, R.layout.popup_list_item, null);
                        itemHolder = new ItemHolder();
                        itemHolder.textView = convertView.findViewById(R.id.tv_content);
                        convertView.setTag(itemHolder);
                    } else {
                        itemHolder = (ItemHolder) convertView.getTag();
                    }
                    itemHolder.textView.setText(items.get(position));
                    return convertView;
                }
            });
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Data change notifications must happen on the UI thread, and show may be called from
            // any thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        //设置popupWindow弹出窗体的父控件，也就是根控件
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null) {
                    try {
                        // Dismissing first means the following isShowing check is false, so the
                        // popup is shown again at the top with a 200 pixel offset.
                        popupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (!popupWindow.isShowing()) {
                            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    public void dismiss() {
        // Before any show, popupWindow is null and nothing happens; afterwards the dismissal runs
        // on the UI thread of the last activity passed to show.
        if (popupWindow != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the row's TextView in its tag so recycled rows skip findViewById.
     */
    private class ItemHolder {
        TextView textView;
    }
}
