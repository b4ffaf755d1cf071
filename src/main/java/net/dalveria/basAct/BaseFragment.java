package net.dalveria.basAct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

/** Base of the app's fragments: a page name and the app's event bus (see BaseActivity). */
public class BaseFragment extends Fragment {
    protected String pageName;
    private BroadcastReceiver msgReceiver;
    private Context receiverContext;

    /** receives the app's events once registerMsgReceiver has run */
    public void onEvent(String evtId, String arg, int n) {
    }

    public void registerMsgReceiver() {
        if (msgReceiver != null || getActivity() == null) return;
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onEvent(intent.getStringExtra("module"), intent.getStringExtra("MsgType"),
                        intent.getIntExtra("Data", 0));
            }
        };
        receiverContext = getActivity();
        receiverContext.registerReceiver(msgReceiver, new IntentFilter(BaseActivity.ACTION_UI),
                BaseActivity.PERMISSION_UI, null);
    }

    public void notifyChange(String evtId, String arg, int n) {
        BaseActivity.notifyChange(getActivity(), evtId, arg, n);
    }

    @Override
    public void onDestroy() {
        if (msgReceiver != null) {
            receiverContext.unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        super.onDestroy();
    }
}
