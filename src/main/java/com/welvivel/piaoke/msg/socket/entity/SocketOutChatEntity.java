package com.welvivel.piaoke.msg.socket.entity;

/**
 * 出来聊天室
 **/
public class SocketOutChatEntity extends BaseSocketEntity {

}
