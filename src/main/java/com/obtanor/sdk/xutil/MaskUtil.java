package com.obtanor.sdk.xutil;

import android.content.Context;
import android.text.TextUtils;

import com.obtanor.sdk.R;

public class MaskUtil {

  /**
   * 手机号正则表达式隐藏
   * @param phone
   * @return
   */
  public static String maskPhone(String phone) {
    // Keeps the first 3 and last 2 of an 11-digit run, so "13812345678" becomes "138******78".
    // Every such run in the string is masked.
    String regex = "(\\d{3})\\d{6}(\\d{2})";
    String maskedPhone = phone.replaceAll(regex, "$1******$2");
    return maskedPhone;
  }

  /**
   * 邮箱正则表达式隐藏
   * @param email
   * @return
   */
  public static String maskEmail(String email) {
    String regex = "(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)";
    String maskedEmail = email.replaceAll(regex, "$1****$3$4");
    return maskedEmail;
  }

  //判断密码强度
  public static int getPasswordStrength(String password) {
	  // Scores are 0, 20, 60 or 100. "abc123" scores 60 and "abc12!" scores 100. The last branch
	  // matches any string, so only empty input returns 0.
	  if (TextUtils.isEmpty(password)) return 0;//empty
      if (password.matches("\\d*") ||
         password.matches("[a-zA-Z]+") ||
         password.matches("\\W+$") ) {//Digits, letters or other signs
        return 20;//Weak
      } else if (password.matches("\\D*") ||
          	   	 password.matches("\\w*") ||
                 password.matches("[\\d\\W]*")) {//separately contain: digits, letters, or other signs
        return 60;//Good
      } else if  (password.matches("[\\w\\W]*")) {//contain three kinds of characters
        return 100;//Strong
      }
  	return 0;
  }

  /**
   * 0分数 默认文本颜色
   * 1-20分数 文本红色
   * 21-60分数 文本黄色
   * 61-100分数 文本绿色
   * @param context
   * @param score
   * @return
   */
  public static int getTextColorByLevel(Context context, int score) {
      // Any score of 20 or less other than 0, negatives included, is red.
      return (score == 0) ? context.getResources().getColor(R.color.textPrimary)  //空白
              : ((score <= 20) ? context.getResources().getColor(R.color.google_red)  //红色
              : ((score <= 60) ? context.getResources().getColor(R.color.google_yellow) //黄色
              : context.getResources().getColor(R.color.google_green)));  //绿色
  }
  
}
