/*
 * Renders a list of ContactP rows for a ListView and picks a layout and binding for each row by
 * its integer type code. Person rows show a name, a phone number, an avatar, and buttons that
 * call, chat or open details. Directory rows open web pages or manager screens. Type 200 rows
 * expand and collapse in place through TreeElementIconClickListener, which inserts or removes rows
 * in the same list object the adapter reads, renumbers them and rebuilds pinyinPositionMap. A type
 * 202 row builds a breadcrumb path by walking BookDirDao parents upward from dirId.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.util.LogoUtil;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.chat.P2PChatUI;
import com.ixrera.mtsm2.mobile.contact.BaseContactAdapter;
import com.ixrera.mtsm2.mobile.contact.BookDirClickListener;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.mtsm2.mobile.setting.MsManageUI2;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class ContactAdapter extends BaseContactAdapter
{

    private String TAG = getClass().getSimpleName();

    /**
     * A null data list is replaced by an empty one so that getCount and getView can always call
     * list.size(). This form sets none of the corp, book or directory ids or the pinyin maps,
     * although rows of types 200, 202 and 203 read them.
     */
    public ContactAdapter(Context context, ArrayList<ContactP> data)
    {
        super();
        this.context = context;
        if (data == null) {
            list = new ArrayList<ContactP>();
        }
        else {
            list = data;
        }
    }

    /**
     * Passed to getDirTextView for each breadcrumb entry of a type 202 row; only the
     * eight-argument constructor assigns it.
     */
    private Map<String, Object> dirLogoRes;
    
    /**
     * Same as the two-argument form, but also stores the ids and pinyin maps later read by
     * directory and tree rows.
     */
    public ContactAdapter(Context context, ArrayList<ContactP> data,
                          int corpid, int bookid, int dirid,Map pinyinIndexMap,Map pinyinPositionMap)
    {
        super();
        this.context = context;
        if (data == null) {
            list = new ArrayList<ContactP>();
        }
        else {
            list = data;
        }
        this.corpId = corpid;
        this.bookId = bookid;
        this.dirId = dirid;
        this.pinyinIndexMap = pinyinIndexMap;
        this.pinyinPositionMap = pinyinPositionMap;
    }
    
    /**
     * Same as the seven-argument form, but also keeps the logo map used by the breadcrumb of type
     * 202 rows.
     */
    public ContactAdapter(Context context, ArrayList<ContactP> data, int corpid, int bookid,int dirid, Map pinyinIndexMap, Map pinyinPositionMap,Map<String, Object> dirLogoRes){
    	super();
        this.context = context;
        if (data == null) {
            list = new ArrayList<ContactP>();
        }
        else {
            list = data;
        }
        this.corpId = corpid;
        this.bookId = bookid;
        this.dirId = dirid;
        this.pinyinIndexMap = pinyinIndexMap;
        this.pinyinPositionMap = pinyinPositionMap;
        this.dirLogoRes = dirLogoRes;
    }
    
    
    
    /**
     * Keeps the caller's list by reference, so later inserts and removals by the click listeners
     * change this same list before they trigger a redraw.
     */
    public void setDataSet(ArrayList<ContactP> data)
    {
        list = data;
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int pos)
    {
        return list.get(pos);
    }
    
    /**
     * The id is just the position, so a row's id changes whenever rows above it are inserted or
     * removed by expanding or collapsing.
     */
    @Override
    public long getItemId(int pos)
    {
        return pos;
    }
    
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
    	// Positions at or past the end of the list produce null instead of a view.
    	if (pos >= list.size() ) {
    		return null;
    	}
    	
    	final ContactP cp = list.get(pos);
    	
    	// Both values are read again on every bind; rows of types 203 and 204 show the edit button
    	// only when ",userid," occurs inside the managers string.
    	final String userid = MtsmApplication.getSharePreferenceUtil().getUserId();
    	
    	final String users = MtsmApplication.getSharePreferenceUtil().getMsManagers();
    	
    	Holder h;
        if (convertView == null){
            h = new Holder();
        }
        else{
            // A recycled view carries the Holder set at the end of the inflate block, which
            // records the type it was inflated for.
            h = (Holder)convertView.getTag();
        }
        
         
        // A recycled view is re-inflated whenever its layout type differs from the current row's
        // type. For example, a view inflated for a type 100 header that is handed back for a type
        // 0 row gets a fresh sl_tongxunlu. The child views are still looked up again in every
        // branch below, even when the view is reused.
        if (convertView == null || h.type != cp.getType()) { /* 根据类型加载不同布局*/
        	System.out.println("============cp name="+cp.getName() + "type="+cp.getType());
        	// Several codes share one layout. Codes 0, 2 and 3 and any unlisted code use
        	// sl_tongxunlu, codes 200, 203 and 204 use sl_contact_item1, and codes 201 and 205 use
        	// sl_tongxunlu2.
        	switch (cp.getType()) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlu, parent, false);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_qunzu_item, parent, false);
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlu, parent, false);
				break;
			case 3:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlu, parent, false);
				break;
			case 100:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_pinyin_index, parent, false);
				break;
			case 200:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_contact_item1, parent, false);
				break;
			case 201:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlu2, parent, false);
				break;
			case 202:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_contact_dir, parent, false);
				break;
			case 203:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_contact_item1, parent, false);
				break;
			case 204:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_contact_item1, parent, false);
				break;
			case 205:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlu2, parent, false);
				break;
			case 207:
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlukf, parent, false);
				break;
			default:	//使用默认的
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlu, parent, false);
				break;
			}
        	
        	h = new Holder();
        	h.type = cp.getType();
        	convertView.setTag(h);
        }
        
        
        
        // Person rows. Only type 2 opens the detail screen from the avatar, and only type 205 uses
        // the ask button.
        if(cp.getType() == 0 || cp.getType()==2||cp.getType()==201 || cp.getType()==205){
            h.pic = (ImageView) convertView.findViewById(R.id.tx1);
            h.name = (TextView) convertView.findViewById(R.id.tx2);
            h.tel = (TextView)convertView.findViewById(R.id.tx3);
            h.call = (ImageView)convertView.findViewById(R.id.call);
            h.goto_chat = (ImageView)convertView.findViewById(R.id.goto_chat);
            
            h.pic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                	if(cp.getType()==2){
                		Intent intent = new Intent(context, ContactInfoUI.class);
                		intent.putExtra("cp", cp);
                        context.startActivity(intent);	
                	}
                	
                }
            });
            
            h.name.setText(cp.getName());	//name
            
            // If Tools.convertDhcnv returns the number unchanged, the raw number is shown, in one
            // color for corp numbers and another for the rest. Otherwise the converted text is
            // shown in the corp-number color. For example, a number left unchanged that
            // isCorpPhone accepts for this corpId gets 0xff808080.
            String tel = cp.getTel();
            if(tel.equals(Tools.convertDhcnv(cp.getTel()))) {
            	if (ContactUtil.isCorpPhone(String.valueOf(corpId), tel)) {
            		h.tel.setTextColor(0xff808080);
            	}
            	else {
            		h.tel.setTextColor(0xffff7f50);
            	}
            }
            else {
            	tel = Tools.convertDhcnv(cp.getTel());
            	h.tel.setTextColor(0xff808080);
            }
            h.tel.setText(tel);//tel
            
            //call button
            h.call.setOnClickListener(new View.OnClickListener(){
                public void onClick(View arg0) {
                    // Dials the raw number from the row, not the converted text shown in the tel
                    // field.
                    Tools.call(context,cp.getTel());
                }
            });
            
            // The chat button is hidden, but it still gets a listener, so making it visible is
            // enough to enable chat.
            h.goto_chat.setVisibility(View.GONE); 
            h.goto_chat.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent intent = new Intent(context,P2PChatUI.class);
                    Bundle bundle = new Bundle();
                    // The chat target is the pid with ttype 1 when a pid exists. Otherwise it is
                    // the phone number with ttype 2.
                    if(cp.getPid()!=null){
                        bundle.putInt("ttype",1);
                        bundle.putString("tid",String.valueOf(cp.getPid()));
                    }
                    else{
                        bundle.putInt("ttype",2);
                        bundle.putString("tid",cp.getTel());
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    BroadcastManager.chatUIOpen(1,cp.getPid());
                }
            });
            
            // Each bind sets a row click listener, even an empty one, so a recycled view never
            // keeps the web-window action from a previous MeiShi row.
            if(cp.isMeiShiContact()){
            	convertView.setOnClickListener(new View.OnClickListener(){
            		public void onClick(View arg0){
            			Tools.openMsWebWindow(context, cp);
            		}
            	});
            }else{
            	convertView.setOnClickListener(new View.OnClickListener(){
            		public void onClick(View arg0){
            		}
            	});
            }
            
            
            	Tools.face(context, h.pic, cp);
            	
                // The ask listener parses getUserid with Integer.parseInt, so a user id that is
                // not numeric throws NumberFormatException when the button is tapped.
                if(cp.getType()==205) {
                	h.ask = (ImageView) convertView.findViewById(R.id.ask);
                	
                	h.ask.setVisibility(View.GONE);
                		h.ask.setOnClickListener(new View.OnClickListener() {
            			public void onClick(View arg0) {
            				Intent i = new Intent(context, SubAskUI.class);
            				i.putExtra("dealUser", Integer.parseInt(cp.getUserid()));
            				context.startActivity(i);
            			}
            		});
            	}
                else {
                	// sl_tongxunlu may not contain an ask view, so it is looked up and
                	// null-checked before it is hidden.
                	if (convertView.findViewById(R.id.ask) != null) {
                		convertView.findViewById(R.id.ask).setVisibility(View.GONE);
                	}
                }
        }else if(cp.getType()==1){
        	h.pic = (ImageView) convertView.findViewById(R.id.tx1);
            h.name = (TextView) convertView.findViewById(R.id.tx2);
            h.name.setText(cp.getName());
            h.pic.setImageResource(LogoUtil.dirLogo());
        }else if(cp.getType()==3){
        	h.pic=(ImageView) convertView.findViewById(R.id.tx1);
        	h.name = (TextView) convertView.findViewById(R.id.tx2);
        	h.goto_chat = (ImageView)convertView.findViewById(R.id.goto_chat);
        	h.call = (ImageView)convertView.findViewById(R.id.call);
        	h.call.setImageResource(R.drawable.actionbar_more_icon); // 更多
        	
        	h.tel = (TextView) convertView.findViewById(R.id.tx3);
        	h.tel.setVisibility(View.GONE);
        	if(cp.isMeiShiContact()){
            	convertView.setOnClickListener(new View.OnClickListener(){
            		public void onClick(View arg0){
            			Tools.openMsWebWindow(context, cp);
            		}
            	});
            }else{
            	convertView.setOnClickListener(new View.OnClickListener(){
            		public void onClick(View arg0){
            		}
            	});
            }
        	
        	/* 「更多」按钮,实现进入联系人详情界面*/
        	h.call.setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View arg0) {
        		Intent intent = new Intent(context, ContactInfoUI.class);
        		intent.putExtra("cp", cp);
                context.startActivity(intent);	
            	}
        	});
        	
        	h.name.setText(cp.getName());
        	h.goto_chat.setVisibility(View.GONE);
        	h.goto_chat.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent intent = new Intent(context,P2PChatUI.class);
                    Bundle bundle = new Bundle();
                    // Unlike person rows, the chat target here is chosen by Tools.hasUserid on the
                    // phone number rather than by whether a pid exists.
                    if(Tools.hasUserid(cp.getTel())){
                        bundle.putInt("ttype",1);
                        bundle.putString("tid",cp!=null?String.valueOf(cp.getPid()):Tools.getPidByTel(cp.getTel()));
                    }
                    else{
                        bundle.putInt("ttype",2);
                        bundle.putString("tid",cp.getTel());
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    BroadcastManager.chatUIOpen(1, cp.getPid());
                }
            });
        	
        	h.pic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ContactInfoUI.class);
                intent.putExtra("cp", cp);
                context.startActivity(intent);
            }
        });
        	// The avatar is loaded by pid through the three-argument form of Tools.face, not from
        	// the whole ContactP.
        	Tools.face(context, h.pic, 1, cp.getPid());
        }else if(cp.getType()==100){
        	// Index header rows reuse the name field for the letter label held in the row's name.
        	h.name = (TextView)convertView.findViewById(R.id.tx1);
        	h.name.setText(cp.getName());
        }
        else if(cp.getType()==200){
        	// Tree rows. The folder icon appears only when the row has children, and it shows
        	// img_expand or img_collapse to match isExpanded.
        	h.name = (TextView)convertView.findViewById(R.id.name);
        	h.folder = (ImageView)convertView.findViewById(R.id.folder);
        
        	if(cp.isHasChild()){
        		h.folder.setVisibility(View.VISIBLE);
        		if(cp.isExpanded()){
        			h.folder.setImageResource(img_expand);
        		}else{
        			h.folder.setImageResource(img_collapse);
        		}
        		
        		
        		// A new listener is made on each bind, capturing the current position. Every
        		// expand or collapse calls notifyDataSetChanged, so visible rows are rebound with
        		// fresh positions before the next tap.
        		View.OnClickListener expandListener = new TreeElementIconClickListener(context, list, ContactAdapter.this,pos, pinyinPositionMap);
        		 h.folder.setOnClickListener(expandListener);
        		 convertView.setOnClickListener(expandListener);
        	}else{
        		 h.folder.setVisibility(View.GONE);
        		 // Clearing the row listener stops a recycled view from keeping the expand action
        		 // of an earlier parent row.
        		 convertView.setOnClickListener(null);
        	}
        	
        	h.name.setText(cp.getName());
        }else if(cp.getType()==202){/* 联系人目录*/
        	LinearLayout ll_pp = (LinearLayout)convertView.findViewById(R.id.ll_dir);
        	
        	// A recycled view still holds the path it showed before, so the old entries are
        	// cleared before the path is rebuilt.
        	ll_pp.removeAllViews();
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

        	// The walk stops when the id reaches zero or less, or when the DAO finds no directory
        	// for the id.
        	int currentDirId = dirId;
        	BookDir bookDir;
        	
         	// walk up to the root, prepending each directory so the path reads root first
         	while (currentDirId > 0) {
                BookDirDao bookDirDao = new BookDirDao();
                
                bookDir = bookDirDao.getBookDir(corpId, bookId, currentDirId);
                if (bookDir == null) {
                    break;
                }
                
                System.out.println(bookDir.getName());

				TextView textview = getDirTextView(bookDir, this, BookDirClickListener.ContactUse4.USE4CALL, dirLogoRes);
				
                // Inserting at index 0 reverses the climb. For example, dirId 7 with parent 3 and
                // grandparent 0 adds 7, then puts 3 in front, so the path shows 3 then 7.
                ll_pp.addView(textview,0, lp);
                currentDirId = bookDir.getParentid();
            }
        }else if(cp.getType()==203){
        	// Directory entry rows. The logo map returned here is handed on to the row's
        	// BookDirClickListener.
        	h.pic = (ImageView)convertView.findViewById(R.id.tx);
        	Map<String, Object> res = Tools.dirLogo(context,h.pic, cp);
        	
        	
        	h.name = (TextView)convertView.findViewById(R.id.name);
        	h.folder = (ImageView)convertView.findViewById(R.id.folder);
        	h.folder.setImageResource(R.drawable.more);
        	h.folder.setVisibility(View.GONE);
        	h.name.setText(cp.getName());
        	
        
        	h.edit = (ImageView)convertView.findViewById(R.id.edit);         //  编辑
        	// The commas make the match exact. For example, with users ",12,34," the userid "3"
        	// fails because ",3," does not occur, while a plain indexOf("3") would match. An id at
        	// either end only matches if the string has a comma at that end.
        	if (users.indexOf(","+userid+",") != -1) {
        		h.edit.setVisibility(View.VISIBLE);
        		h.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, MsManageUI2.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("dirid", cp.getDirid());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
        	}
        	else {
        		h.edit.setVisibility(View.GONE);
        	}
        	
        	h.info = (ImageView)convertView.findViewById(R.id.info);         //  了解
        	
            	// For this type the info button is always shown and opens the directory's web
            	// window.
            	h.info.setVisibility(View.VISIBLE);
            	h.info.setImageResource(R.drawable.goto_chat);
            	h.info.setOnClickListener(new View.OnClickListener(){
            		public void onClick(View arg0){
            			Tools.openDirWebWindow(context,cp);
            		}
            	});
        	// Tapping the row hands navigation to BookDirClickListener with this row's own corp,
        	// book and directory ids and the shared list and pinyin maps.
        	BookDirClickListener cl = new BookDirClickListener(context, list, this,cp.getCorpid(),cp.getBookid(),cp.getDirid(),
         				 pinyinIndexMap,pinyinPositionMap, BookDirClickListener.ContactUse4.USE4CALL, false, res);
        	convertView.setOnClickListener(cl);
        }else if(cp.getType()==204){
        	// Like type 203, but the edit and info buttons appear only when the pid equals
        	// "corpContact", and edit also requires the manager check.
        	h.pic = (ImageView)convertView.findViewById(R.id.tx);
        	Tools.dirLogo(context,h.pic, cp);
        	h.name = (TextView)convertView.findViewById(R.id.name);
        	h.folder = (ImageView)convertView.findViewById(R.id.folder);
        	h.folder.setImageResource(R.drawable.more);
        	h.folder.setVisibility(View.GONE);
        	
        	
        	
        	h.edit = (ImageView)convertView.findViewById(R.id.edit);         //  编辑
        	h.info = (ImageView)convertView.findViewById(R.id.info);         //  了解
        	 
        	h.info.setImageResource(R.drawable.goto_chat);
        	  if("corpContact".equals(cp.getPid())){
            	h.info.setVisibility(View.VISIBLE);
            	if (users.indexOf(","+userid+",") != -1) {
	            		h.edit.setVisibility(View.VISIBLE);
	            		h.edit.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View arg0) {
	                            Intent intent = new Intent(context, MsManageUI2.class);
	                            Bundle bundle = new Bundle();
	                            bundle.putInt("dirid", cp.getDirid());
	                            intent.putExtras(bundle);
	                            context.startActivity(intent);
	                        }
	                    });
            	}
            	else {
            		h.edit.setVisibility(View.GONE);
            	}
            	
            	h.info.setOnClickListener(new View.OnClickListener(){
            		public void onClick(View arg0){
            			Tools.openDirWebWindow(context,cp);
            		}
            	});
            }else{
            	h.info.setVisibility(View.GONE);
            	h.edit.setVisibility(View.GONE);
            }
        	h.name.setText(cp.getName());
        }
        return convertView;
    }
    
    public void backDir(){
    	BookDirDao bookDirDao = new BookDirDao();
        bookDirDao.getBookDir(corpId, bookId, dirId);
    }
    
    /**
     * Cache of child views kept in the row view's tag. Each type fills only the fields it uses,
     * and type records the layout the view was inflated with.
     */
    class Holder{
        public ImageView pic;
        public TextView name;
        public TextView tel;
        public ImageView call;
        public ImageView goto_chat;
        public ImageView ask;
        public ImageView info;
        public ImageView folder;
        public ImageView edit;
        
        /**
         * Starts at -1, which no branch uses as a row type, so a holder is never taken as already
         * matching before a layout has been inflated for it.
         */
        public int type = -1; // 根据type 加载不同布局
    }
    
    /**
     * Folder-icon drawables for type 200 rows in the expanded and collapsed states.
     */
    private int img_expand = R.drawable.arrow_up1;
    private int img_collapse = R.drawable.arrow_down1;
    
    /**
     * Expands or collapses the tree row at a fixed position by editing the list the adapter shows,
     * then redraws it.
     */
    public static class TreeElementIconClickListener implements android.view.View.OnClickListener {
    	
    	private ArrayList<ContactP> treeElementList;
    	private ContactAdapter treeViewAdapter;
    	private Context context;
    	private int position;
    	private Map pinyinPositionMap;
    	

    	public TreeElementIconClickListener(Context mContext,
    			ArrayList<ContactP> mTreeElementList, ContactAdapter mTreeViewAdapter,final int position, Map pinyinPositionMap) {
    		context = mContext;
    		treeElementList = mTreeElementList;
    		treeViewAdapter = mTreeViewAdapter;
    		this.position = position;
    		this.pinyinPositionMap = pinyinPositionMap;
    	}


    	@Override
    	public void onClick(View v) {
    		System.out.println("点击的position:" + position);
    		// A row without children only shows its name in a toast; the list and
    		// pinyinPositionMap are left unchanged.
    		if (!treeElementList.get(position).isHasChild()) {
    		    Toast.makeText(context, treeElementList.get(position).getName(), Toast.LENGTH_SHORT).show();
    		} else { //打开目录
    			// Collapse removes the unbroken run of following rows that sit deeper than this
    			// row, which covers every visible descendant. For example, rows A(level 0), B(1),
    			// C(2), D(0) with A tapped: B and C are collected and the loop stops at D.
    			if (treeElementList.get(position).isExpanded()) { //收起
    				treeElementList.get(position).setExpanded(false);
    				ContactP p = treeElementList.get(position);
    				ArrayList<ContactP> temp = new ArrayList<ContactP>();
    				for (int i = position + 1; i < treeElementList.size(); i++) {
    					if (p.getLevel() < treeElementList.get(i).getLevel()) {
    						temp.add(treeElementList.get(i));
    					} else {
    						break;
    					}
    				}
    				
    				treeElementList.removeAll(temp);
    				// Rows after the tapped one shift up, so their stored positions are rewritten
    				// to match their new indexes.
    				for (int i = position + 1; i < treeElementList.size(); i++) {
    					System.out.println(treeElementList.get(i).getName() + "@@@" + i);
    					treeElementList.get(i).setPosition(i);
    				}
    				treeViewAdapter.notifyDataSetChanged();
    			} else {
    				// Expand inserts only the direct children, one level deeper and marked
    				// collapsed, right after the parent. For example, a parent at position 4 with
    				// three children puts them at 5, 6 and 7. Deeper rows appear only when their
    				// own parent is expanded.
    				ContactP obj = treeElementList.get(position);
    				obj.setExpanded(true);
    				int level = obj.getLevel();
    				int level2 = level + 1;
    				ArrayList<ContactP> tempList = obj.getChildList();
    				ContactP temp = null;
    				for (int i = 0; i < tempList.size(); i++) {
    					temp = tempList.get(i);
    					temp.setLevel(level2);
    					// Children are reset to collapsed because their descendants are not
    					// inserted here, so an expanded mark would not match the rows shown.
    					temp.setExpanded(false);
    					treeElementList.add(position + i+1, temp);
    				}
    				for (int i = position + 1; i <treeElementList.size(); i++) {
    					System.out.println(treeElementList.get(i).getName() + "@@@" + i);
    					treeElementList.get(i).setPosition(i);
    				}
    				treeViewAdapter.notifyDataSetChanged();	
    			}
    			
    			// rebuild the pinyin index positions after the list changed
    			pinyinPositionMap.clear();
    			// Each type 100 header name is mapped to its new index in the same map object the
    			// adapter holds. If two headers share a name, the later index overwrites the
    			// earlier one.
    			for (int index=0; index<treeElementList.size(); index++) {
    		    	ContactP cp = treeElementList.get(index);
    		    	if (cp.getType() == 100) {
    		    		pinyinPositionMap.put(cp.getName(), index);
    		    	}
    		    }
    			
    		}
    	}
    }
}
