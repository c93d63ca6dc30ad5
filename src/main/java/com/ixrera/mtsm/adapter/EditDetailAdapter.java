/*
 * Builds the rows of an editable detail list for one Person. Each row's layout is chosen from the
 * item's datashowtype: a blank spacer, an "add category" button, the name row with the person's
 * photo, an editable content row, or a read-only chosen-value row. Every edit, click and photo tap
 * goes to a single OnClickSpecialListener. Each call inflates a fresh view instead of reusing the
 * recycled one. The adapter keeps the latest photo view and any replacement bitmap, so setPhoto
 * can update the visible image and later rebuilds of the name row keep showing it.
 */
package com.ixrera.mtsm.adapter;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.AdInfoType;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class EditDetailAdapter extends MyBaseAdapter<AdInfoType> implements View.OnClickListener {
    private Person person;
    private boolean app = true;
    /**
     * Reassigned every time a name row is built, so it points to the most recently built one;
     * setPhoto relies on at least one such build having happened.
     */
    private ImageView photo;//用户头像的控件
    /**
     * Null until setPhoto is called; once set, it wins over the person's stored photo whenever the
     * name row is rebuilt.
     */
    private Bitmap photoBitmap;//需要修改的图片

    public boolean getAppBoolean() {
        return app;
    }

    /**
     * Callbacks carry the position captured when the row was built, and editName and editConten
     * receive the field's own Editable buffer as it stands after the change.
     */
    public interface OnClickSpecialListener {
        public void clickAdd(int pisition);

        public void clickDelete(int position);

        public void editName(int position, Editable text);

        public void editConten(int position, Editable text);

        /**
         * 客户点击更换头像
         */
        public void clickPgoto();

    }

    /**
     * Null until setOnClickSpecialListener; every callback site checks for null, so events that
     * happen before registration are dropped.
     */
    private OnClickSpecialListener myOnClickSpecialListener;

    public EditDetailAdapter(List<AdInfoType> pbList, Person pson) {
        super(pbList);
        person = pson;

    }

    /**
     * The view type is the item's datashowtype, the same value getconvertView switches on to pick
     * a layout.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getDatashowtype();
    }

    @Override
    public View getconvertView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case -2:/**-2表示空白**/
                convertView = UIUtils.inflateView(R.layout.listview_blank_item);

                break;

            case -1:/**-1表示"添加分类"按钮**/
                convertView = UIUtils.inflateView(R.layout.edit_detail_addcaty);
                ((TextView) convertView.findViewById(R.id.add_text)).setText("添加类别");

                break;


            case 1:/**为1时，为名字或内容输入**/
                AdInfoType item = getItem(position);
                // An info id of -100 marks the name row; it breaks out before the default layout
                // below is built, so this row has no title, delete or add controls.
                if (-100 == item.getInfoid()) {
                    convertView = UIUtils.inflateView(R.layout.edit_detail_name);
                    EditText edittext = (EditText) convertView.findViewById(R.id.editText);
                    photo = (ImageView) convertView.findViewById(R.id.photo);
                    // The adapter itself is the click listener, and onClick routes the photo tap
                    // to clickPgoto.
                    photo.setOnClickListener(this);

                    if (photoBitmap != null) {
                        photo.setImageBitmap(photoBitmap);
                    } else {
                        UIUtils.showPersonPhoto(person, photo);
                    }

                    // The text is filled before the watcher is attached, so loading the stored
                    // info does not fire editName; only user edits do.
                    edittext.setText(item.getInfo());
                    // Puts the cursor at the end of the text (a null info shows as empty).
                    edittext.setSelection(edittext.getText().length());
                    edittext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        /**文本改变后回调写入名字**/
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (myOnClickSpecialListener != null) {
                                myOnClickSpecialListener.editName(position, s);
                            }

                        }
                    });

                    break;

                }

                // Every other type-1 row uses the default layout: a title, an editable content
                // field, and optional delete and add controls.
                convertView = UIUtils.inflateView(R.layout.edit_detail_default);
                View delete = convertView.findViewById(R.id.delete);
                TextView name = (TextView) convertView.findViewById(R.id.title);
                EditText content = (EditText) convertView.findViewById(R.id.editText);
                View add = convertView.findViewById(R.id.add);
                // Negative info ids hide delete and zero or positive ids show it; the
                // hotel-service case below can turn it back on.
                if (item.getInfoid() < 0) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myOnClickSpecialListener != null) {

                            myOnClickSpecialListener.clickDelete(position);
                        }

                    }
                });

                name.setText(item.getName());

                // Phone and fax button types, compared against integer resources, get a numeric
                // keyboard; everything else gets plain text.
                if (UIUtils.getInteger(R.integer.btntype_phone_num) == item.getBtntype() || UIUtils.getInteger(R.integer.btntype_fax) == item.getBtntype()) {
                    content.setInputType(InputType.TYPE_CLASS_NUMBER);

                } else {
                    content.setInputType(InputType.TYPE_CLASS_TEXT);

                }

                // As with the name row, the content is set before the watcher is added, so only
                // user edits reach editConten.
                content.setText(item.getInfo());
                // Same end-of-text cursor rule as the name row; the rows that AdInfoTypeDao gives
                // carry no info yet, which shows as empty.
                content.setSelection(content.getText().length());
                content.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (myOnClickSpecialListener != null) {

                            myOnClickSpecialListener.editConten(position, s);
                        }


                    }
                });
                // When the person's book id matches hotel_serice and this row's info id matches
                // hotel_serice_num, the field is forced numeric, which overrides the choice above.
                // The add control is shown and wired to clickAdd, and delete is shown whenever the
                // name is empty, even if the info id is negative.
                if ((UIUtils.getInteger(R.integer.hotel_serice)) == person.getBookid() && (UIUtils.getInteger(R.integer.hotel_serice_num)) == item.getInfoid()) {
                    content.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (StringUtils.isEmpty(item.getName())) {
                        delete.setVisibility(View.VISIBLE);
                    }
                    add.setVisibility(View.VISIBLE);
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myOnClickSpecialListener != null) {

                                myOnClickSpecialListener.clickAdd(position);
                            }

                        }
                    });
                } else {
                    add.setVisibility(View.GONE);
                }
                break;


            case 5: {
                // Type 5 rows are display-only: the title and info go into plain TextViews with no
                // listeners.
                AdInfoType chose_item = getItem(position);

                convertView = UIUtils.inflateView(R.layout.edit_detail_chose);
                TextView right_name = (TextView) convertView.findViewById(R.id.new_egt_editcontent_title);
                TextView right_conten = (TextView) convertView.findViewById(R.id.new_egt_editcontent_content);


                right_name.setText(chose_item.getName());
                right_conten.setText(chose_item.getInfo());
                break;
            }
            // Types not listed above return the view passed in by the caller unchanged.
            default:
                break;
        }

        return convertView;
    }

    /**
     * 设置参数监听
     *
     * @param onClickSpecialListener
     */
    public void setOnClickSpecialListener(OnClickSpecialListener onClickSpecialListener) {
        myOnClickSpecialListener = onClickSpecialListener;
    }

    @Override
    public void onClick(View v) {
        // Only the photo view registers this listener, so only its id needs handling.
        switch (v.getId()) {
            case R.id.photo:
                if (myOnClickSpecialListener != null) {
                    myOnClickSpecialListener.clickPgoto();
                }

                break;

        }

    }

    /**
     * 头像的更改
     *
     * @param bitmap
     */
    public void setPhoto(Bitmap bitmap) {
        // Needs a name row to have been built first, because photo is assigned only there. The
        // bitmap is also kept so the next rebuild of that row still shows it.
        photo.setImageBitmap(bitmap);
        photoBitmap = bitmap;
    }
}
