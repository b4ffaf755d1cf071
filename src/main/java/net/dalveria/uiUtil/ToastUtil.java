package net.dalveria.uiUtil;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.user.AppPrefs;

public class ToastUtil
{
    /**
     * 在当前视图附近显示一个 Toast
     *
     * @param context 上下文环境
     * @param view    当前视图
     * @param message 要显示的消息
     */
    public static void showNearView(Context context, View view, String message)
    {
        // Uses the view's top within its window as the y offset, so the toast's top edge lines up
        // with the view.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int offsetY = location[1];

        // 创建 Toast 实例
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // 设置显示位置
        toast.setGravity(Gravity.TOP, 0, offsetY);
        // 显示 Toast
        toast.show();
    }
    public static void showAtOffset(Context context, int offsetDp, String message)
    {

        // offsetDp is scaled by the density from AppPrefs, e.g. 100 at density 2.0 places the toast
        // 200 pixels from the top.
        int offsetY = (int) (AppPrefs.getDensity() *(offsetDp));

        // 创建 Toast 实例
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // 设置显示位置
        toast.setGravity(Gravity.TOP, 0, offsetY);
        // 显示 Toast
        toast.show();
    }
}
