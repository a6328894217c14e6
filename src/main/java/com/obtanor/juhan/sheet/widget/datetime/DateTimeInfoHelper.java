/*
 * Turns a numeric format code into a DateTimeInfo holding a pattern and hint, and works out
 * default text for form fields by tag. createInfo maps codes 0 to 4 to date, date-time or
 * time-only patterns. resolveFormat lets a "planend" field override the pattern. formatTime fills
 * only a zero time whose default is "start", using the current moment formatted per tag.
 */
package com.obtanor.juhan.sheet.widget.datetime;

import com.obtanor.sdk.xutil.DateUtil;

public class DateTimeInfoHelper {
    public static DateTimeInfo createInfo(int timeFormat){
        DateTimeInfo dtInfo = new DateTimeInfo();
        String format = "yyyy-MM-dd";
        String hint = "选择时间";

        switch (timeFormat) {
            case 0:
                format = "yyyy-MM-dd";
                hint = "选择日期";
                break;
            case 1:
                format = "yyyy-MM-dd HH:mm";
                hint = "选择日期/时间";
                break;
            case 2:
                format = "yyyy-MM-dd HH:mm:ss";
                hint = "选择日期/时间";
                break;
            case 3:
                format = "HH:mm";
                break;
            case 4:
                format = "HH:mm:ss";
                break;
            // An unknown code keeps the date-only pattern but empties the hint; codes 3 and 4 keep
            // the initial hint text.
            default:
                hint = "";
                break;
        }
        dtInfo.setType(5);
        dtInfo.setFormat(format);
        dtInfo.setHint(hint);

        return dtInfo;
    }
    public static String resolveFormat(String defaultFormat,String fieldTag) {
        // fieldTag must not be null, since equals is called on it.
        if(fieldTag.equals("planend")){
            return "yyyy-MM-dd HH:mm:ss";
        }else{
            return defaultFormat;
        }
    }

    public static String formatTime(long currentMillis, String defaultValue,String fieldTag,DateTimeInfo dtInfo) {
        // Because of short-circuit evaluation, defaultValue is only read when currentMillis is 0.
        // Every other input, and any tag besides "date", "planbegin" or "planend", returns null.
        if (currentMillis == 0 && defaultValue.equals("start")) {
            if (fieldTag.equals("date")) {
                return DateUtil.nowFormatted(dtInfo.getFormat());

            } else if (fieldTag.equals("planbegin")) {
                return DateUtil.nowFormatted(dtInfo.getFormat());

            } else if(fieldTag.equals("planend")){
                return DateUtil.offsetNow("yyyy-MM-dd HH:mm:ss", 11, 1);
            }else{
                return  null;
            }

        }else{
            return  null;
        }
    }
}
