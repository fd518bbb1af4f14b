package kd.scm.pmm.service.ecinit.utils;

import java.util.Date;

/**
 * @description: 日期工具类
 */

public class TimeUtils {

    /**
     * 获取时间差，以秒为单位
     * @param startTime
     * @param endTime
     * @return
     */
    public static long getSecond(Date startTime, Date endTime) {
        if (null == startTime || null == endTime) {
            return 0;
        }
        return Math.abs(endTime.getTime()-startTime.getTime())/1000;
    }

    /**
     * 获取时间差，以毫秒为单位
     * @param startTime
     * @param endTime
     * @return
     */
    public static long getMilliSecond(Date startTime, Date endTime) {
        if (null == startTime || null == endTime) {
            return 0;
        }
        return Math.abs(endTime.getTime()-startTime.getTime());
    }

}
