/*
 * Adds nothing to the base socket entity; only its type distinguishes it.
 */
package com.welvivel.piaoke.msg.socket.entity;

public class SocketQuitEntity extends BaseSocketEntity {

}
