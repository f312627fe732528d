package com.welvivel.piaoke.msg.socket;

/**
 * 描述：发送给socket服务器的类型
 */
public enum EnumMsgType {
    /**登录**/
    login,
    /**退出**/
    quit,
    /**发送心跳包**/
    heart,
    /**进入聊天室 **/
    enter,
    /**出来聊天室**/
    out,
    /**断网重连**/
    reconn,
    /**私聊 发送 和 消息阅读状态**/
    priv,
    /** 群发**/
    group,
    /**雷达**/
    radar,
    /**雷达数据**/
    radarlist,
    /**阅读雷达**/
    read,
    /**更新聊天Tab 雷达信息**/
    upread,
    /**是否显示访客**/
    visit,
    /**同步时间**/
    synctime,
    /**踢出**/
    kickout,
    /**邮箱验证**/
    emailauth,
    /**会员过期**/
    vip,
    /**余额不足**/
    credit,
    /**完善资料**/
    updateprofile,
    /**
     * OPT:dates
     */
    dates;


}
