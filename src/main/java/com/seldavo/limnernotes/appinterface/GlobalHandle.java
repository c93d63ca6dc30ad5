/*
 * Holds process-wide static references to the main NotesView, its palette view and three message
 * handlers, so code that has none of these objects passed in can still reach them. Each field is
 * null until its setter runs and then keeps the last value set. There is no locking and no null
 * check, so a setter must run before any caller reads the matching getter.
 */
package com.seldavo.limnernotes.appinterface;

import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.message2.app.IAppMsgClientHandler;
import com.seldavo.limnernotes.message2.doc.IDocMsgClientHandler;
import com.seldavo.limnernotes.message2.palette2.IPaletteMsgHandler;

public class GlobalHandle {
    /**
     * Whatever setTheApp stores is what getTheApp returns; nothing in this class clears it.
     */
    private static NotesView theApp;
    private static NotesView.PaletteView paletteView;
    private static IPaletteMsgHandler paletteMsgHandler;
    private static IAppMsgClientHandler appMsgHandler;
    private static IDocMsgClientHandler docMsgHandler;

    public static NotesView getTheApp() {
        return theApp;
    }

    public static void setTheApp(NotesView notesView) {
        theApp = notesView;
    }

    public static NotesView.PaletteView getPaletteView() {
        return paletteView;
    }

    public static void setPaletteView(NotesView.PaletteView paletteView) {
        GlobalHandle.paletteView = paletteView;
    }

    public static IPaletteMsgHandler getPaletteMsgHandler() { return GlobalHandle.paletteMsgHandler; }

    public static void setPaletteMsgHandler(IPaletteMsgHandler paletteMsgHandler) {
        GlobalHandle.paletteMsgHandler = paletteMsgHandler;
    }

    public static IAppMsgClientHandler getAppMsgHandler() {
        return  GlobalHandle.appMsgHandler;
    }

    public static void setAppMsgHandler(IAppMsgClientHandler appMsgHandler) {
        GlobalHandle.appMsgHandler = appMsgHandler;
    }

    public static IDocMsgClientHandler getDocMsgHandler() {
        return GlobalHandle.docMsgHandler;
    }

    public static void setDocMsgHandler(IDocMsgClientHandler docMsgHandler) {
        GlobalHandle.docMsgHandler = docMsgHandler;
    }
}
