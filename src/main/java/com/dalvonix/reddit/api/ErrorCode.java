/*
 * Translates an error code string into the string resource id to show. The input is logged, then
 * compared against eight known codes. Every code but NO_EMAIL_FOR_USER must match case exactly.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.R;
import com.dalvonix.util.AWLog;

public class ErrorCode {

    private static final String NO_EMAIL_FOR_USER="NO_EMAIL_FOR_USER";
    private static final String BAD_EMAILS="BAD_EMAILS";
    private static final String EMAIL_TAKEN="EMAIL_TAKEN";
    private static final String WRONG_PASSWORD="WRONG_PASSWORD";
    private static final String USERNAME_TAKEN="USERNAME_TAKEN";
    private static final String BAD_USERNAME="BAD_USERNAME";
    private static final String TOO_SHORT="TOO_SHORT";
    private static final String TOO_MANY_DID="TOO_MANY_DID";
    
    public static int getErrorDescByErrorCode(String text) {
        AWLog.i("text:" + text);
        if (WRONG_PASSWORD.equals(text)) {//密码错误
            return R.string.invalid_password;
        }else if(USERNAME_TAKEN.equals(text)){//用户名已存在
            return R.string.username_taken;
        }else if(BAD_USERNAME.equals(text)){//用户名不合法
            return R.string.bad_username;
        }else if(BAD_EMAILS.equals(text)){//邮箱不合法
            return R.string.bad_emails;
        }else if(TOO_SHORT.equals(text)){//太短
            return R.string.too_short;
        }else if(NO_EMAIL_FOR_USER.equalsIgnoreCase(text)){//需要验证邮箱
            return R.string.verified_email_need;
        }else if(EMAIL_TAKEN.equals(text)){//邮箱已被占用
            return R.string.email_taken;
        }else if(TOO_MANY_DID.equals(text)){//该设备注册账号过多
            return R.string.too_many_did;
        }else{
            return R.string.succ;
        }
    }
   

    
}
