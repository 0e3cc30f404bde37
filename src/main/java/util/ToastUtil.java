package util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
