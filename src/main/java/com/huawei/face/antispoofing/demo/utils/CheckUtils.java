/*
 * Static input checks for the face demo. checkInput validates a name and an 18-character ID number
 * and shows a long toast only for the first check that fails. containPlanType tests a string
 * against the descriptions of ProcessTypeEnum.
 */
package com.huawei.face.antispoofing.demo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.face.antispoofing.http.ProcessTypeEnum;
import com.huawei.face.demo.R;

import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public class CheckUtils {
    /**
     * 18位身份证号码，最后一位可以是X
     */
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");

    private CheckUtils() {
    }

    /**
     * 姓名不能为空，身份证号码需为18位；不通过时提示并返回 false
     */
    public static boolean checkInput(Context context, String name, String number) {
        // A name made only of spaces fails too: for example "  " trims to empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            showToast(context, context.getString(R.string.msg_name_required));
            return false;
        }
        // The match must cover the whole string. Seventeen digits followed by x passes, while
        // sixteen digits, or a letter anywhere before the last place, fails.
        if (number == null || !ID_NUMBER.matcher(number).matches()) {
            showToast(context, context.getString(R.string.msg_number_invalid));
            return false;
        }
        return true;
    }

    /**
     * 是否为支持的业务类型
     */
    public static boolean containPlanType(String processType) {
        // Each enum description is compared with equals, so a null or unknown value falls through
        // and returns false.
        for (ProcessTypeEnum type : ProcessTypeEnum.values()) {
            if (type.getDesc().equals(processType)) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
