/*
 * Adapter for a tree-shaped address-book picker. Each row is a directory (show_type 0) or a person
 * (show_type 1), indented by level, and the chosen rows are kept in selectDatas. Checking a
 * directory replaces the selection with that directory in single mode. Otherwise it merges the
 * directory, its direct child directories and its people, fetched through the DAOs and filtered by
 * role lists, into the selection. Unchecking a directory drops every selected entry under it by
 * id_index prefix, and clicking a person toggles that person. After each selection change the
 * optional photo strip gets the list and the rows are redrawn.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.ChoserPersonShowSelectPhoto;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class NewChosePersonAdapter extends MyBaseAdapter<New_Address_Bean> {

    private ChoserPersonShowSelectPhoto show_select_photo;

    /**
     * Live selection list shared by the rows, the photo strip and callers of getSelectData.
     * Entries are matched with New_Address_Bean.equals.
     */
    private ArrayList<New_Address_Bean> selectDatas=new ArrayList<>();
    /**
     * isSingleChecked keeps at most one entry selected and hides directory checkboxes;
     * isChoseDepartment shows them again even in single mode.
     */
    private boolean isSingleChecked=false,isChoseDepartment=false;

    private BookDirDao bookDirDao=new BookDirDao();
    private PersonDao personDao=new PersonDao();


    /**
     * Directory ids the user may see, one list per book id: -1 uses corp, 0 uses regist and -4
     * uses friend. Book ids with no list are hidden from non-admins.
     */
    private ArrayList<Integer> roleData_corp=new ArrayList<>();
    private ArrayList<Integer> roleData_friend=new ArrayList<>();
    private ArrayList<Integer> roleData_regist=new ArrayList<>();
    /**
     * Scratch list that checkData and checkDataForPerson clear and refill on every call, so
     * neither may run while the other is in progress.
     */
    private ArrayList<Integer> usering_roledata=new ArrayList<>();
    /**
     * Read once in the constructor; stamped onto every bean this adapter builds and used for
     * directory lookups.
     */
    private int corpID;

    /**
     * When true, checkData and checkDataForPerson accept everything and the role lists are
     * ignored.
     */
    private boolean admin;


    /**
     * Multi-select mode with directory checkboxes left visible.
     */
    public NewChosePersonAdapter(List<New_Address_Bean> list) {
        this(list,false,false);
    }
    public NewChosePersonAdapter(List<New_Address_Bean> list,boolean isSingleChecked,boolean isChoseDepartment) {
        super(list);
        selectDatas.clear();
        // The stored corp id must be a numeric string, otherwise Integer.parseInt throws here and
        // the adapter is never built.
        corpID=Integer.parseInt(MtsmApplication.getInstance().getSpUtil().getCorpId());
        admin=MtsmApplication.getInstance().getSpUtil().getADMIN();
        this.isSingleChecked=isSingleChecked;
        this.isChoseDepartment=isChoseDepartment;
    }
    /**
     * Builds a directory or person row from the bean at position. Rows of any other show_type
     * return convertView untouched apart from the level padding.
     */
    @Override
    public View getconvertView(final int position, View convertView, ViewGroup parent) {
        final New_Address_Bean data = list.get(position);

        switch (data.getShow_type())
        {
            case 0://目录显示
            {
                H1 holder = null;
                // The recycled view is reused only when its id equals the layout resource id; any
                // other view is replaced by a freshly inflated one.
                if (convertView == null || R.layout.new_selectgroup != convertView.getId()) {
                    holder = new H1();
                    convertView = UIUtils.inflateView(R.layout.new_selectgroup);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_select_group);
                    holder.name = (TextView) convertView.findViewById(R.id.content_001);
                    holder.tubiao = (ImageView) convertView.findViewById(R.id.tubiao);
                    convertView.setTag(holder);
                } else {
                    holder = (H1) convertView.getTag();
                }

                holder.name.setText(data.getName());

                // Visibility is set only in these two cases, so a recycled row keeps whatever
                // checkbox visibility it had before.
                if(isSingleChecked)
                {
                    holder.checkbox.setVisibility(View.GONE);
                }
                if(isChoseDepartment)
                {
                    holder.checkbox.setVisibility(View.VISIBLE);
                }


                // Reset first, then check the box only if an equal bean is in the selection,
                // because recycled rows carry an earlier row's state.
                holder.checkbox.setChecked(false);
                for(int i=0;i<selectDatas.size();i++)
                {
                    New_Address_Bean b=selectDatas.get(i);
                    if(data.equals(b))
                    {
                        holder.checkbox.setChecked(true);
                        break;
                    }
                }

                // The listener captures this row's bean, so it is replaced on every bind.
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                        {
                            // Single mode drops the whole previous selection and keeps only this
                            // directory, without expanding its children.
                            if (isSingleChecked)
                            {
                                selectDatas.clear();
                                selectDatas.add(data);
                                if (show_select_photo!=null)
                                {
                                    show_select_photo.setDatas(selectDatas);
                                }
                                //选择文件，单选模式，不需要添加他的下属人员
                                NewChosePersonAdapter.this.notifyDataSetChanged();
                            }
                            else
                            {
                                // Multi mode merges the directory and its direct children into the
                                // selection.
                                addDirDatas(data);
                            }
                        }
                        else
                        {
                            // Unchecking removes the directory and everything whose id_index
                            // starts with its own.
                            removeDirDatas(data);
                        }
                    }
                });

                // The arrow picks the down image when the directory is expanded and the up image
                // otherwise.
                if (data.isDown())//展开的
                {
                    holder.tubiao.setBackgroundResource(R.drawable.txl_groupdonw);
                }
                else
                {
                    holder.tubiao.setBackgroundResource(R.drawable.txl_groupup);
                }
                break;
            }
            case 1://具体人员显示
            {
                H2 holder = null;
                if (convertView == null || R.layout.new_selectcontent_item != convertView.getId()) {
                    holder = new H2();
                    convertView = UIUtils.inflateView(R.layout.new_selectcontent_item);

                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.phoneNum = (TextView) convertView.findViewById(R.id.lastmsg);
                    holder.photo = (ImageView) convertView.findViewById(R.id.i1);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.new_selectcontent_checkbox);

                    convertView.setTag(holder);
                } else {
                    holder = (H2) convertView.getTag();
                }

                holder.name.setText(data.getName());

                // A literal "null" string from storage is shown as blank, the same as a missing or
                // empty number.
                if (data.getPhoneNum()!=null&&!data.getPhoneNum().isEmpty()&&!data.getPhoneNum().equals("null"))
                {
                    holder.phoneNum.setText(data.getPhoneNum());
                }
                else
                {
                    holder.phoneNum.setText("");
                }

                holder.checkbox.setChecked(false);

                for(int i=0;i<selectDatas.size();i++)
                {
                    New_Address_Bean b=selectDatas.get(i);
                    if(data.equals(b))
                    {
                        holder.checkbox.setChecked(true);
                        break;
                    }
                }


                // The photo source depends on the book id: -2 is the customer book, and -1 with
                // parent -10 is a work-group entry. Every other case, including the rest of -1,
                // loads a corp photo from corp id and person id.
                switch (data.getBookid()) {
                    // Customer ids are stored shifted by the consumer_id_increment resource, so it
                    // is subtracted before the photo lookup. For example, with an increment of
                    // 1000, a_id 1005 loads the photo for customer 5.
                    case -2:
                        //客户通讯录
                        UIUtils.showCustomerPhoto(String.valueOf(data.getA_id()-UIUtils.getInteger(R.integer.consumer_id_increment)) ,holder.photo);
                        break;
                    case -1:
                        if(-10==data.getParent_id())
                        {
                            try {
                                // If the group photo cannot be built, the empty-group placeholder
                                // is shown instead.
                                holder.photo.setImageBitmap(UIUtils.getGroupPhoto(String.valueOf(data.getA_id())));
                            } catch (Exception e) {
                                holder.photo.setImageBitmap(UIUtils.getEmptyGroupPhoto());
                            }
                            break;
                        }
                        else {
                            //企业通讯录
                            UIUtils.showCorpPhoto(String.valueOf(data.getCorpid()),String.valueOf(data.getA_id()), holder.photo);
                        }
                        break;
                    default:
                        //个人通讯录
                        UIUtils.showCorpPhoto(String.valueOf(data.getCorpid()),String.valueOf(data.getA_id()), holder.photo);
                        break;
                }
                // Clicking anywhere on a person row toggles that person; the toggle is posted to
                // the UI thread.
                convertView.setOnClickListener(null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addOrDelSelects(data);
                            }
                        });
                    }
                });

                break;
            }
            default:
                break;
        }
        // Indents by 35 pixels per level below 1: level 1 gets 0, and level 3 gets (3-1)*35 = 70.
        convertView.setPadding((data.getLevel() - 1) * 35, 0, 0, 0);
        return convertView;
    }


    /**
     * View holder for directory rows, stored as the view tag.
     */
    class H1
    {
        public TextView name;
        public CheckBox checkbox;
        public ImageView tubiao;
    }

    /**
     * View holder for person rows, stored as the view tag.
     */
    class H2
    {
        public TextView name;
        public TextView phoneNum;
        public CheckBox checkbox;
        public ImageView photo;
    }
    /**
     * Builds the new selection in this order: the directory itself, then its children, then the
     * earlier selection, with later duplicates skipped by equals. The photo strip is updated and
     * the list redrawn.
     */
    private void addDirDatas(New_Address_Bean data)
    {
        ArrayList<New_Address_Bean>  list=getAllLevelData(data);

        // The previous selection is appended after the children, so it is carried over through the
        // same duplicate check.
        list.addAll(selectDatas);

        selectDatas.clear();
        selectDatas.add(data);

        // copyOld always holds exactly the directory, so the non-empty test below always passes
        // and every candidate is checked against the growing selection.
        ArrayList<New_Address_Bean>  copyOld=new ArrayList<>();
        copyOld.addAll(selectDatas);
        for(int i=0;i<list.size();i++)
        {
            boolean addflag=true;
            New_Address_Bean ab=list.get(i);

            if(copyOld.size()!=0)
            {
                for(New_Address_Bean b:selectDatas)
                {
                    if(b.equals(ab))
                    {
                        addflag=false;
                        break;
                    }
                }
            }
            if(addflag)
            {
                selectDatas.add(ab);
            }
        }

        if (show_select_photo!=null)
        {
            show_select_photo.setDatas(selectDatas);
        }

        notifyDataSetChanged();
    }
    /**
     * Removes every selected entry in the same book whose id_index begins with the directory's
     * id_index, which includes the directory itself.
     */
    private void removeDirDatas(New_Address_Bean data)
    {
        for(int i=0;i<selectDatas.size();i++)
        {
            New_Address_Bean b=selectDatas.get(i);
            if(data.getBookid()==b.getBookid()&&b.getId_index().startsWith(data.getId_index()))
            {
                selectDatas.remove(b);
                // Steps back so the element that shifted into this index after the removal is not
                // skipped.
                i--;
            }
        }
        if (show_select_photo!=null)
        {
            show_select_photo.setDatas(selectDatas);
        }
        notifyDataSetChanged();
    }
    /**
     * Removes entries equal to data and updates the photo strip without redrawing the list.
     */
    private void removePersonData(New_Address_Bean data)
    {
        for(int i=0;i<selectDatas.size();i++)
        {
            New_Address_Bean b=selectDatas.get(i);
            if (data.equals(b))
            {
                selectDatas.remove(b);
            }
        }
        if (show_select_photo!=null)
        {
            show_select_photo.setDatas(selectDatas);
        }
    }

    //------------------------------对外开的数据------------------
    public ArrayList<New_Address_Bean> getSelectData()
    {
        // Returns the live list, not a copy, so callers' changes affect what the rows show.
        return selectDatas;
    }

    /**
     * Copies the given entries into the existing list, keeping the reference held by the photo
     * strip. The rows are not redrawn here.
     */
    public void setSelectData(ArrayList<New_Address_Bean> data)
    {
        this.selectDatas.clear();
        this.selectDatas.addAll(data);
        if (show_select_photo!=null)
        {
            show_select_photo.setDatas(this.selectDatas);
        }
    }
    /**
     * Adds only when a photo strip is attached; without one the call does nothing.
     */
    public void addSelectData(New_Address_Bean data)
    {
        if (show_select_photo!=null)
        {
            this.selectDatas.add(data);
            notifyDataSetChanged();
            show_select_photo.setDatas(this.selectDatas);
        }
    }


    public void setChoserPersonShowSelectPhoto(ChoserPersonShowSelectPhoto show_select_photo)
    {
        this.show_select_photo=show_select_photo;
    }


    /**
     * Role setters store the caller's list as given; checkData copies it into usering_roledata on
     * each check.
     */
    public void setroleData_corp(ArrayList<Integer> data)
    {
        this.roleData_corp=data;
    }
    public void setroleData_friend(ArrayList<Integer> data)
    {
        this.roleData_friend=data;
    }
    public void setroleData_regist(ArrayList<Integer> data)
    {
        this.roleData_regist=data;
    }
    /**
     * Direct children of a directory: child directories first, then people, both filtered by the
     * role rules.
     */
    private ArrayList<New_Address_Bean> getAllLevelData(New_Address_Bean b)
    {
        ArrayList<New_Address_Bean> bufferData=new ArrayList<>();
        bufferData.addAll(getNextLevelBookDirData(b.getA_id(),b.getBookid()));
        bufferData.addAll(getNextLevelPersonData(b));
        return bufferData;
    }
    /**
     * Turns the child BookDir rows of dirid into directory beans and keeps those checkData
     * accepts.
     */
    private ArrayList<New_Address_Bean> getNextLevelBookDirData(int dirid,int bookid)
    {
        ArrayList<New_Address_Bean> data=new ArrayList<>();
        List<BookDir> listSubDir=bookDirDao.getChoseData(dirid, bookid);
        for (int i=0;i<listSubDir.size();i++)
        {
            BookDir dir=listSubDir.get(i);
            New_Address_Bean  new_Address_Bean=new New_Address_Bean();

            new_Address_Bean.setShow_type(0);
            new_Address_Bean.setA_id(dir.getDirid());
            new_Address_Bean.setBookid(dir.getBookid());
            new_Address_Bean.setId_index(dir.getIdindex());
            new_Address_Bean.setParent_id(0);
            new_Address_Bean.setName(dir.getName());
            new_Address_Bean.setCorpid(corpID);
            // Level is the number of parts left by split minus 2. For ",0,1,5," Java gives ["",
            // "0", "1", "5"] after dropping the trailing empty part, so the level is 2. A null
            // index leaves the bean's default level.
            String index=dir.getIdindex();
            if (index!=null)
            {
                String[] strings=index.split(",");
                new_Address_Bean.setLevel(strings.length-2);
            }


            boolean checkData=checkData(new_Address_Bean);
            if (checkData)
            {
                data.add(new_Address_Bean);
            }
        }


        // Under directory 1 of book -1, a fixed work-group directory with a_id -10 is always
        // appended, without any role check.
        if (bookid==-1&&dirid==1) {
            New_Address_Bean  new_Address_Bean=new New_Address_Bean();
            new_Address_Bean.setShow_type(0);
            new_Address_Bean.setA_id(-10);
            new_Address_Bean.setBookid(-1);
            new_Address_Bean.setId_index(",0,1,-10,");
            new_Address_Bean.setParent_id(0);
            new_Address_Bean.setName("我的工作群");
            new_Address_Bean.setCorpid(corpID);
            new_Address_Bean.setLevel(2);

            data.add(new_Address_Bean);
        }

        return data;
    }
    /**
     * People directly under b, kept when checkDataForPerson accepts them. The work-group directory
     * also gets one person-type row per stored group.
     */
    private ArrayList<New_Address_Bean> getNextLevelPersonData(New_Address_Bean b)
    {
        ArrayList<New_Address_Bean> data=new ArrayList<>();

        // The last argument is passed as 1 on every call.
        List<New_Address_Bean> personInfos=personDao.getChoseData(b.getA_id(),  b.getBookid(), 1);
        for (int i=0;i<personInfos.size();i++) {
            New_Address_Bean new_Address_Bean=personInfos.get(i);

            boolean checkData=checkDataForPerson(new_Address_Bean);
            if (checkData)
            {
                data.add(new_Address_Bean);
            }
        }
        if (-2 ==b.getBookid())
        {
            //客户通讯录的时候，直接清空个人数据
            personInfos.clear();
        }

        // Matches only the synthetic work-group directory built in getNextLevelBookDirData: book
        // -1, level 2, id -10, parent 0.
        if (b.getBookid()==-1&&b.getShow_type()==0&&b.getLevel()==2&&b.getA_id()==-10&&b.getParent_id()==0)
        {
            //我的工作群

            List<AD_GROUP> datas = new AD_GROUPDao().getDatas();
            for(int i=0;i<datas.size();i++)
            {
                AD_GROUP ad_GROUP=datas.get(i);

                New_Address_Bean  new_Address_Bean=new New_Address_Bean();
                new_Address_Bean.setShow_type(1);
                // Group ids must parse as integers; a non-numeric gid throws
                // NumberFormatException.
                new_Address_Bean.setA_id(Integer.parseInt(ad_GROUP.getGid()));
                new_Address_Bean.setBookid(-1);
                new_Address_Bean.setId_index(",0,1,-10,");
                new_Address_Bean.setParent_id(-10);
                new_Address_Bean.setName(ad_GROUP.getgName());
                new_Address_Bean.setCorpid(corpID);
                new_Address_Bean.setLevel(3);
                data.add(new_Address_Bean);
            }
        }




        return data;
    }
    /**
     * Visibility test for a directory: it passes when its id is in the role list for its book, or
     * when it appears on the id_index path of a permitted directory, which makes ancestors of
     * permitted directories visible. For example, with role [7], if directory 7 has index
     * ",0,1,3,7,", then directory 3 passes.
     */
    private boolean checkData(New_Address_Bean new_Address_Bean)
    {
        boolean flag=false;
        if (admin)
        {
            flag=true;
        }
        else
        {
            usering_roledata.clear();

            switch (new_Address_Bean.getBookid())
            {
                case -1:
                    usering_roledata.addAll(roleData_corp);
                    break;
                case 0:
                    usering_roledata.addAll(roleData_regist);
                    break;
                case -4:
                    usering_roledata.addAll(roleData_friend);
                    break;
                default:
                    break;
            }

            // Directories test their own id and people test their parent directory's id; any other
            // show_type tests id 0.
            int dirID=0;
            switch (new_Address_Bean.getShow_type())
            {
                case 0:
                    dirID=new_Address_Bean.getA_id();
                    break;
                case 1:
                    dirID=new_Address_Bean.getParent_id();
                    break;
                default:
                    break;
            }


            // An empty role list, such as for a book id without one, leaves flag false.
            if(usering_roledata!=null&&usering_roledata.size()!=0)
            {
                if (usering_roledata.contains(dirID)) {
                    flag=true;
                }
                else
                {
                    for (int i=0;i<usering_roledata.size();i++)
                    {
                        // Each permitted directory is looked up by corp, book and id; a missing
                        // row is skipped.
                        BookDir bookdir=bookDirDao.getBookDir(corpID, new_Address_Bean.getBookid(), usering_roledata.get(i));
                        if (bookdir!=null)
                        {
                            String idindex=bookdir.getIdindex();
                            // Commas on both sides keep id 3 from matching inside 13 or 31.
                            if(idindex.contains(","+String.valueOf(dirID)+","))
                            {
                                flag=true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Visibility test for a person: it passes when the parent directory is permitted, or when the
     * parent's id_index contains a permitted id, which makes people in descendants of a permitted
     * directory visible. For example, with role [7], a parent with index ",0,1,7,9," passes.
     */
    private boolean checkDataForPerson(New_Address_Bean new_Address_Bean)
    {
        boolean flag=false;
        if (admin)
        {
            flag=true;
        }
        else
        {
            usering_roledata.clear();
            switch (new_Address_Bean.getBookid())
            {
                case -1:
                    usering_roledata.addAll(roleData_corp);
                    break;
                case 0:
                    usering_roledata.addAll(roleData_regist);
                    break;
                case -4:
                    usering_roledata.addAll(roleData_friend);
                    break;
                default:
                    break;
            }

            int dirID=0;
            switch (new_Address_Bean.getShow_type())
            {
                case 0:
                    dirID=new_Address_Bean.getA_id();
                    break;
                case 1:
                    dirID=new_Address_Bean.getParent_id();
                    break;
                default:
                    break;
            }

            if(usering_roledata!=null&&usering_roledata.size()!=0)
            {
                if (usering_roledata.contains(dirID)) {
                    flag=true;
                }
                else
                {
                    for (int i=0;i<usering_roledata.size();i++)
                    {
                        // The lookup is for the person's parent directory, not the role entry, so
                        // the loop only varies the id searched for in the path.
                        BookDir bookdir=bookDirDao.getBookDir(corpID, new_Address_Bean.getBookid(), dirID);

                        if (bookdir!=null)
                        {
                            String idindex=bookdir.getIdindex();
                            if(idindex!=null&&idindex.contains(","+String.valueOf(usering_roledata.get(i))+","))
                            {
                                flag=true;
                                break;
                            }

                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Toggles one bean in the selection: an equal entry is removed, otherwise the bean is added,
     * after clearing in single mode. The photo strip and rows are then refreshed on the UI thread.
     */
    public synchronized void addOrDelSelects(New_Address_Bean data)
    {
        boolean addflag=true;
        // The iteration stops right after the removal, so changing the list inside the for-each
        // loop does not reach the next step.
        if(selectDatas.size()!=0)
        {
            for(New_Address_Bean b:selectDatas)
            {
                if(data.equals(b))
                {
                    selectDatas.remove(b);
                    addflag=false;
                    break;
                }
            }
            if(addflag)
            {
                if (isSingleChecked)
                {
                    //单选方式，则删除所有元素
                    selectDatas.clear();
                }
                selectDatas.add(data);
            }
        }
        else
        {
            selectDatas.add(data);
        }

        // The refresh is posted so the views are updated on the UI thread, whichever thread made
        // the change.
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show_select_photo!=null)
                {
                    show_select_photo.setDatas(selectDatas);
                }

                if (show_select_photo!=null)
                {
                    show_select_photo.setDatas(selectDatas);
                }
                notifyDataSetChanged();
            }
        });
    }
}
