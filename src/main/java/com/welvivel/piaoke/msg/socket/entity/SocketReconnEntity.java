package com.welvivel.piaoke.msg.socket.entity;

/**
 * 重连
 **/
public class SocketReconnEntity extends BaseSocketEntity {

}
