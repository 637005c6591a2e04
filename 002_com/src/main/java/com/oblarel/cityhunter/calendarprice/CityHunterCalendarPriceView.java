package com.oblarel.cityhunter.calendarprice;

/**
 * 日历管理费用设置界面View
 */
public interface CityHunterCalendarPriceView {

    /**
     * 显示或隐藏进度条
     * @param flags 是否显示
     */
    void showLoading(boolean flags);

    /**
     * 显示申请弹出框
     */
    void showApplyDialog();

    /**
     * 显示网络错误提示
     */
    void showNetworkError();

    /**
     * 显示toast
     * @param msg toast内容
     */
    void toastMsg(String msg);
}
