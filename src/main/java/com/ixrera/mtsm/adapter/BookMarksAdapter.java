/*
 * Shows bookmark rows built from maps, each with the sender's photo and name and a title taken
 * from the "ctitle" entry. The sender id is mapped to an original person id with Person.getOrigPid
 * and looked up through a new PersonDao on every bind. Views are reused through a ContentHolder
 * kept in the row's tag.
 */
package com.ixrera.mtsm.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.HashMap;
import java.util.List;

public class BookMarksAdapter extends MyBaseAdapter<HashMap<String, Object>> {

    public BookMarksAdapter(List<HashMap<String, Object>> dataList) {
        super(dataList);
    }

    @Override
    public View getconvertView(int position, View convertView, ViewGroup parent) {
        return getContentItem(convertView, 0, getItem(position));
    }

    /**
     * @类描述：给List里对象获取到条目view
     */
    private View getContentItem(View convertView, int type, HashMap<String, Object> data) {
        ContentHolder holder;

        if (convertView == null) {
            convertView = UIUtils.inflateView(R.layout.adapter_bookmarks_content);
            holder = new ContentHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }
        try {
            // A missing "sender" throws on toString and a non-numeric one throws in parseInt; both
            // land in the catch below, so sender "abc" gives a blank name, the default face and
            // the title from "ctitle".
            String sender = data.get("sender").toString();
            PersonDao personDao = new PersonDao();
            int origPID = Person.getOrigPid(Integer.parseInt(sender));
            Person person = personDao.getPersonByPID(Integer.toString(origPID));
            // If no person is found, the name is cleared and the photo is reset to the default face.
            if (person != null) {
                holder.name.setText(person.getName());
                UIUtils.showPersonPhoto(person, holder.photo);
            } else {
                holder.name.setText("");
                holder.photo.setImageResource(R.drawable.unknowface);
            }
            // A missing "ctitle" blanks the title rather than keeping the recycled row's text.
            if (data.get("ctitle") != null) {
                holder.title.setText(data.get("ctitle").toString());
            } else {
                holder.title.setText("");
            }
        } catch (Exception e) {
            // On any failure the photo is reset to the default face and the name cleared, so the
            // row shows nothing of the row the view showed before.
            holder.photo.setImageResource(R.drawable.unknowface);
            holder.name.setText("");
            // The title is filled here too, since the failure may have happened before it was set.
            holder.title.setText(data.get("ctitle") == null ? "" : data.get("ctitle").toString());
            Log.e("BookMarks", e.toString());
        }
        return convertView;
    }

    // 内容用的
    class ContentHolder {
        ImageView photo;
        TextView name;

        TextView title;
    }

}
