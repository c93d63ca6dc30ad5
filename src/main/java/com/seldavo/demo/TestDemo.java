/*
 * An Activity_LimnerNotes subclass that supplies its own layout and gives the notes view the image
 * path from the "mfile" extra.
 */
package com.seldavo.demo;

import com.seldavo.limnernotes.Activity_LimnerNotes;
import com.yiqiao.app.R;

/**
 * 点对点白板测试：NotesView自己按MainActivity传来的参数经UDP收发笔画，这里只给它图片文件。
 */
public class TestDemo extends Activity_LimnerNotes {

    @Override
    protected void setContentView() {
        setContentView(R.layout.limnernotes_testdemo);
    }

    @Override
    protected void setNotesViewData() {
        // When the intent carries no "mfile" extra, null is passed on here.
        notesView.setFile(getIntent().getStringExtra("mfile"));
    }
}
