package com.welvivel.piaoke.msg.socket.entity;

/**
 * 登录成功
 **/
public class SocketLoginEntity extends BaseSocketEntity {

}
