/*
 * Thin fragment over Fragment_LimnerNotes: every override passes its arguments unchanged to the
 * superclass, so whiteboard setup, create, join, share, unshare and leave behave exactly as they
 * do there.
 */
package com.seldavo.limnernotes.appinterface;

public class WhiteboardFragment extends Fragment_LimnerNotes {

    @Override
    public void initialize(int serverPort, int ftpPort, int corpID, int userID) {
        super.initialize(serverPort, ftpPort, corpID, userID);
    }

    @Override
    public void uninitialize() {
        super.uninitialize();
    }

    @Override
    public void startCreateWhiteboard() {
        super.startCreateWhiteboard();
    }

    @Override
    public void startJoinWhiteboard(int ID, int type, int width, int height, String fileName, String downloadPath) {
        super.startJoinWhiteboard(ID, type, width, height, fileName, downloadPath);

    }

    @Override
    public void shareWhiteboard(int ID, int type, int width, int height, String fileName, String downloadPath) {
        super.shareWhiteboard(ID, type, width, height, fileName, downloadPath);
    }

    @Override
    public void unshareWhiteboard(int ID) {
        super.unshareWhiteboard(ID);
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    /**
     * Lets outside code leave full screen only when the inherited isFullScreen flag is set, so a
     * call at any other time does nothing.
     */
    public void onCloseFullScreen() {
        if(isFullScreen)
            closeFullScreen();
    }
}
