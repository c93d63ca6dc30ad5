/*
 * Hosts the note-drawing screen: after inflating the layout it configures the NotesView from
 * Intent extras and wires three bars, a palette bar, a main tool bar and a text-entry bar, to the
 * view and its palette. Button presses call into notesView or its mPaletteView, while the
 * ILimnerNotes methods open and close text entry and set the info line. Bar visibility is the
 * shared state: full screen hides the bars, opening the options menu brings them back, and the
 * palette bar shows only in function mode 2.
 */
package com.seldavo.limnernotes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.io.File;

/**
 * notesView is declared as NotesView but setNotesViewData and the page buttons cast it to
 * NotesView2, so the layout's NV_View must be a NotesView2.
 */
public class Activity_LimnerNotes extends MyActivity implements ILimnerNotes{

    protected NotesView notesView;
    private TextView TV_Info;
    private LinearLayout paletteBar=null;
    private LinearLayout mainToolBar=null;
    private LinearLayout editTextBar=null;
    private EditText editText=null;
    private File mfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("LimnerNotes Create");

        // The layout must be set before initiaView, whose findViewById calls would otherwise find
        // no views.
        setContentView();
        initiaView();

    }


    /********************************************
     * 系统环境初始化
     *******************************************/
    /**
     * 设定页面样式
     */
    protected void setContentView(){
        setContentView(R.layout.limnernotes_limnernotes);
    }

    /**
     * 初始化页面控件
     */
    protected void initiaView() {
        System.out.println("LimnerNotes initiaView");

        // Lets the layout extend under a translucent navigation bar.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        TV_Info = (TextView) findViewById(R.id.TV_Info);

        notesView = (NotesView) findViewById(R.id.NV_View);
        setNotesViewData();

        initiaPaletteToolBar();
        initiaMainToolBar();
        initiaEditTextBar();

    }

    /**
     * 初始化画板数据，连接网络协议或本地文件，都要在这里完成
     */
    protected void setNotesViewData() {
        ((NotesView2)notesView).setLimnerNotes(this);

        // Extras read here: the mfile path, int_userID (default 0), remote_addr, remote_port
        // (default 7001) and local_port (default 7000), the last three passed to setNet in that
        // order.
        Intent intent = getIntent();
        mfile = new File(intent.getStringExtra("mfile"));
        ((NotesView2)notesView).setUserID(intent.getIntExtra("int_userID", 0));
        ((NotesView2)notesView).setNet(intent.getStringExtra("remote_addr"),
                                     intent.getIntExtra("remote_port", 7001),
                                     intent.getIntExtra("local_port", 7000));

        ((NotesView2)notesView).setMultiFile(new File[]{mfile, mfile, mfile});

    }


    /***************************************
     * 画笔
     **************************************/
    private void initiaPaletteToolBar(){

        paletteBar=(LinearLayout) findViewById(R.id.LL_PaletteBar);
        // The palette bar starts hidden and appears when palette mode is chosen.
        paletteBar.setVisibility(View.GONE);

        Button btSize=(Button)findViewById(R.id.bt_Size);
        // Size, colour and pattern send option codes 1, 2 and 3 to the palette; every handler in
        // this bar skips its call while notesView has no palette.
        btSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notesView.mPaletteView !=null) {
                    notesView.mPaletteView.onToolsOption(1);
                }
            }
        });
        Button btColor=(Button)findViewById(R.id.bt_Color);
        btColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notesView.mPaletteView !=null) {
                    notesView.mPaletteView.onToolsOption(2);
                }
            }
        });
        Button btPattern=(Button)findViewById(R.id.bt_Pattern);
        btPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notesView.mPaletteView !=null)
                    notesView.mPaletteView.onToolsOption(3);
            }
        });
        Button btBack=(Button)findViewById(R.id.bt_Back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notesView.mPaletteView !=null)
                    notesView.mPaletteView.onBack();
            }
        });
        Button btForward=(Button)findViewById(R.id.bt_Forward);
        btForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notesView.mPaletteView !=null)
                    notesView.mPaletteView.onForward();
            }
        });

    }



    private void initiaMainToolBar(){

        mainToolBar=(LinearLayout)findViewById(R.id.LL_ToolBar);

        // Gesture mode 1 hides the palette bar and palette mode 2 shows it; onMenuOpened relies on
        // the same pairing when it restores the bars.
        ImageButton IB_gesture=(ImageButton)findViewById(R.id.IB_Gesture);
        IB_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paletteBar.setVisibility(View.GONE);
                notesView.setFunctionMode(1);
            }
        });

        ImageButton IB_palette=(ImageButton)findViewById(R.id.IB_Palette);
        IB_palette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paletteBar.setVisibility(View.VISIBLE);
                notesView.setFunctionMode(2);
            }
        });
        // Full screen hides the info line and both tool bars; the menu key, through onMenuOpened,
        // brings them back.
        ImageButton IB_FullScreen=(ImageButton)findViewById(R.id.IB_FullScreen);
        IB_FullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TV_Info.setVisibility(View.GONE);
                paletteBar.setVisibility(View.GONE);
                mainToolBar.setVisibility(View.GONE);
            }
        });

        // Page turning is left to NotesView2; the activity keeps no page state.
        ImageButton IB_PrePage=(ImageButton)findViewById(R.id.IB_PrePage);
        IB_PrePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NotesView2)notesView).onPrePage();
            }
        });
        ImageButton IB_NextPage=(ImageButton)findViewById(R.id.IB_NextPage);
        IB_NextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NotesView2)notesView).onNextPage();
            }
        });


    }



    private void initiaEditTextBar(){

        editTextBar=(LinearLayout)findViewById(R.id.LL_EditText);
        // The text-entry bar starts hidden until openEditTextView shows it.
        editTextBar.setVisibility(View.GONE);
        editText=(EditText)findViewById(R.id.et_editText);
        // Each edit pushes the current text to the palette with false, while closeEditTextView
        // sends the final text with true.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                notesView.mPaletteView.setEditText(editable.toString(), false);
            }
        });

    }


    /**************************************
     * ILimnerNotes中的公共方法，供画笔调用
     **************************************/

    @Override
    public void openEditTextView() {
        // The palette buttons are disabled and the main bar hidden so no tool changes while text
        // is typed; the field takes focus first because showSoftInput acts on a focused view.
        setPaletteToolEnabled(false);
        mainToolBar.setVisibility(View.GONE);
        editTextBar.setVisibility(View.VISIBLE);
        editText.requestFocusFromTouch();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE );
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void closeEditTextView() {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE );
        // getCurrentFocus() can be null if nothing has focus, so the edit field's window token is used.
        if(inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Undoes openEditTextView: the bar is hidden, the final text is sent with true, then the
        // tools and the main bar are restored.
        editTextBar.setVisibility(View.GONE);
        notesView.mPaletteView.setEditText(editText.getText().toString(), true);
        setPaletteToolEnabled(true);
        mainToolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Touches the same five buttons that initiaPaletteToolBar wires.
     */
    private void setPaletteToolEnabled(boolean b){
        findViewById(R.id.bt_Size).setEnabled(b);
        findViewById(R.id.bt_Color).setEnabled(b);
        findViewById(R.id.bt_Pattern).setEnabled(b);
        findViewById(R.id.bt_Back).setEnabled(b);
        findViewById(R.id.bt_Forward).setEnabled(b);
    }



    /***************************************
     * 菜单及系统资源
     **************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item gives the options menu content, so the menu key reaches onMenuOpened.
        menu.add("menu");
        return true;
    }
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false keeps the menu itself from showing, so the menu key only restores the
        // bars hidden by full screen; the palette bar returns only in mode 2.
        TV_Info.setVisibility(View.VISIBLE);
        if(notesView.getFunctionMode()==2)
            paletteBar.setVisibility(View.VISIBLE);
        mainToolBar.setVisibility(View.VISIBLE);
        return false;
    }



    /***************************************
     * 回调函数
     **************************************/

    public void setInfoText(String textStr){
        // Changes a View, so calls must come on the UI thread.
        TV_Info.setText(textStr);
    }


}
