/*
 * Binds each member pid in the list to a row showing that member's name, number and photo. On
 * every bind it queries PersonDao for the name and corp id and MuchInfoDao for the number. These
 * are three lookups on the calling thread. It then passes the corp id and pid to UIUtils to show
 * the photo.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class QunzuDetailAdapter extends MyBaseAdapter {

    private PersonDao personDao;
    private MuchInfoDao muchInfoDao;

    /**
     * The list must hold pid Strings, because getconvertView casts each entry to String. The DAOs
     * are created once per adapter.
     */
    public QunzuDetailAdapter(List data) {
        super(data);
        personDao = new PersonDao();
        muchInfoDao = new MuchInfoDao();
    }

    @Override
    public View getconvertView(int position, View convertView,
                               final ViewGroup parent) {

        final DetailHolder holder;

        // Inflates and tags a DetailHolder only for fresh views. Recycled rows reuse the cached
        // child views.
        if (convertView == null) {
            convertView = UIUtils.inflateView(R.layout.adapter_qunzu_detail);
            holder = new DetailHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (DetailHolder) convertView.getTag();
        }

        String pid = (String) list.get(position);
        String name = personDao.getPersonNameByPid(pid);
        // The corp id is looked up per member, so each photo uses that member's own corp rather
        // than a shared one.
        String corpid = personDao.getCORPIDNameByPid(pid);
        String num = muchInfoDao.getNumberByPid(pid);
        holder.name.setText(name);
        holder.num.setText(num);
        UIUtils.showCorpPhoto(corpid, pid, holder.photo);

        return convertView;
    }

    class DetailHolder {
        ImageView photo;
        TextView name;
        TextView num;
    }

}
