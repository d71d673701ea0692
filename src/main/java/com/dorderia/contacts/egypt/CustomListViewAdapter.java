/*
 * Binds a list of MyContact items to list_item rows, reusing inflated rows through a ViewHolder
 * kept in each row's tag. Each row is colored by the prefix of its number, and its call button
 * starts a phone call to that item. The name text size comes from the same preference key and
 * default (15) that UserSettingsCustomActivity writes, read once when the adapter is built.
 */
package com.dorderia.contacts.egypt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import dorderia.contactsforegypt.R;

public class CustomListViewAdapter extends ArrayAdapter<MyContact> {
    Context context;
    List<MyContact> items;
    private SharedPreferences sharedPref;
    float textSize;

    public CustomListViewAdapter(Context context, int resourceId,
                                 List<MyContact> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Read only here, so a changed size shows once a new adapter is created.
        textSize      = sharedPref.getInt(Tools.SETTINGS_TEXT_SIZE, 15);
    }

    /*private view holder class*/
    private class ViewHolder {
        ImageView iconImage;
        TextView txtName;
        TextView txtNumber;
        ImageButton btnCall;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MyContact contactItem = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its views looked up once; a recycled row brings its holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();

            holder.txtName = (TextView) convertView.findViewById(R.id.name);
            // Text size is set only on newly inflated rows; recycled rows already carry it from
            // this adapter.
            holder.txtName.setTextSize(textSize);
            holder.txtNumber = (TextView) convertView.findViewById(R.id.number);
            holder.btnCall = (ImageButton) convertView.findViewById(R.id.call);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        holder.txtName.setText(contactItem.getName());
        holder.txtNumber.setText(contactItem.getNumber());
        // Prefixes are tested in the order 010, 012, 011; all are three digits, so at most one
        // matches. Example: "0121234567" takes the orange look and the ic_call_m button.
        if (contactItem.getNumber().startsWith("010")) {
            holder.iconImage.setBackgroundResource(R.drawable.v_name_icon);
            holder.txtName.setTextColor(context.getResources().getColor(R.color.red_name));
            holder.txtNumber.setTextColor(context.getResources().getColor(R.color.red_number));
            holder.btnCall.setBackgroundResource(R.drawable.ic_call_v);
        } else if (contactItem.getNumber().startsWith("012")) {
            holder.iconImage.setBackgroundResource(R.drawable.m_name_icon);
            holder.txtName.setTextColor(context.getResources().getColor(R.color.orange_name));
            holder.txtNumber.setTextColor(context.getResources().getColor(R.color.orange_number));
            holder.btnCall.setBackgroundResource(R.drawable.ic_call_m);
        } else if (contactItem.getNumber().startsWith("011")) {
            holder.iconImage.setBackgroundResource(R.drawable.e_name_icon);
            holder.txtName.setTextColor(context.getResources().getColor(R.color.green_name));
            holder.txtNumber.setTextColor(context.getResources().getColor(R.color.green_number));
            holder.btnCall.setBackgroundResource(R.drawable.ic_call_e);
        } else {
            // Other numbers get the plain look of list_item, also in a row recycled from a styled one.
            holder.iconImage.setBackgroundResource(0);
            holder.txtName.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.txtNumber.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.btnCall.setBackgroundResource(0);
        }

        // The listener is replaced on every bind, so a recycled row calls its current item.
        holder.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a "tel: " URI from the number at this position; ACTION_CALL places the
                // call directly rather than opening the dialer.
                String myNumber = "tel: "+items.get(position).getNumber();
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(myNumber)));
            }
        });

        return convertView;
    }
}
