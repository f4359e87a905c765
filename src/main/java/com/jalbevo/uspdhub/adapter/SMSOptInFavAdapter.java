/*
 * Shows a checkable list of named entries, binding each row's checkbox to the checked flag of its
 * model. The checked state lives on the models rather than on the views, so rows that scroll away
 * and back are redrawn from the model. A click reads the model from the checkbox tag at that
 * moment, which keeps recycled rows toggling the entry they currently show.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.CommonModel;

import java.util.List;

public class SMSOptInFavAdapter extends ArrayAdapter<CommonModel> {

        private LayoutInflater mInflater;

        public SMSOptInFavAdapter(Context context, CommonModel[] objects) {
            // The array constructor's backing list comes from the superclass. Unlike the list
            // constructor, it holds no reference to the caller's collection.
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        public SMSOptInFavAdapter(Context context, java.util.List<CommonModel> objects) {
            // Keeps the caller's list as the backing list. Checkbox clicks change flags on those
            // same model objects, so the caller can read the selections from its own list.
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Otherwise the holder from
            // the tag is reused, and the cast requires a LinearLayout root.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_sms_opt_in, parent, false);
                holder = ViewHolder.create((LinearLayout) convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            CommonModel personalizeFav = getItem(position);
            // A new listener replaces the old one on every bind. It reads the model from the tag
            // rather than capturing personalizeFav, so the toggle always applies to the entry the
            // row shows when clicked.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle the checked state of the model bound to this checkbox
                    CheckBox cb = (CheckBox)v;
                    CommonModel model = (CommonModel)cb.getTag();
                    model.setIsChecked(!model.isChecked());
                }
            });
            // setChecked does not fire the click listener, so restoring the box from the model
            // does not flip the model's flag.
            holder.checkBox.setChecked(personalizeFav.isChecked());
            // The name is rendered as HTML, so markup in it is formatted instead of shown as text.
            holder.textViewFavTitle.setText(Html.fromHtml(personalizeFav.getName()));
            // Binds this row's checkbox to the current model. The click listener reads this tag.
            holder.checkBox.setTag(personalizeFav);
            return holder.rootView;
        }


        private static class ViewHolder {
            public final LinearLayout rootView;
            public final TextView textViewFavTitle;
            public final CheckBox checkBox;

            private ViewHolder(LinearLayout rootView, TextView textViewFavTitle,
                                CheckBox checkBox) {
                this.rootView = rootView;
                this.textViewFavTitle = textViewFavTitle;
                this.checkBox = checkBox;
            }

            /**
             * Looks up the title and checkbox once per inflated row. An id missing from the layout
             * leaves that field null.
             */
            public static ViewHolder create(LinearLayout rootView) {
                TextView textViewFavTitle = (TextView) rootView.findViewById(R.id.textViewFavTitle);
                CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
                return new ViewHolder(rootView, textViewFavTitle,checkBox);
            }
        }
    }
