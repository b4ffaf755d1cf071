package net.dalveria.uiUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.dalveria.wbzy.R;

/**
 * The static fields hold only the latest create() result. The focus callback and setMessage act on
 * that instance, whichever object they are called on.
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;
    private static Context context;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LoadingDialog create(Context context) {
        // Kept statically until the next create(); onWindowFocusChanged uses it to load the
        // animation.
        LoadingDialog.context = context;
        instance = new LoadingDialog(LoadingDialog.context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.customprogressdialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    /**
     * Runs on both focus gain and loss, so the animation restarts each time. A failed lookup or
     * load is only logged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }

        // 使用ImageView显示动画
        try {
            ImageView imageView = instance.findViewById(R.id.loadingImageView);
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.loading_animation);
            imageView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LoadingDialog setLoadingTitle(String strTitle) {
        return instance;
    }

    /**
     * Returns the shared instance for chaining. A layout without the message view leaves the text
     * unset.
     */
    public LoadingDialog setMessage(String strMessage) {
        TextView txt_msg = instance.findViewById(R.id.id_tv_loadingmsg);
        if (txt_msg != null) {
            txt_msg.setText(strMessage);
        }
        return instance;
    }
}
