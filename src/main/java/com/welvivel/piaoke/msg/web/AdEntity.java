package com.welvivel.piaoke.msg.web;

/**
 * 聊天里的网页链接; 只作为 SendMsgAndLookUserInfoListener.onOpenWebUrl 的参数类型
 */
public class AdEntity {

}
