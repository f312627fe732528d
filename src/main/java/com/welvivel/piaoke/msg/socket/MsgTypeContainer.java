/*
 * Lazily built singleton that maps the "type" string of a server JSON message to the
 * BaseSocketEntity subclass used to parse it. SocketMsgFilter reads the type field, asks
 * getTargetClass for the class and passes it to JsonParser; a null class means the frame is
 * dropped. Of the EnumMsgType names, group, radar, radarlist and synctime have no entry and
 * therefore yield null.
 */
package com.welvivel.piaoke.msg.socket;

import com.jack.utils.TextUtil;
import com.welvivel.piaoke.msg.entity.DatesSocketEntity;
import com.welvivel.piaoke.msg.socket.entity.BaseSocketEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketEnterChatEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketHeartEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketKickoutEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketLoginEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketOutChatEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketPrivEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketQuitEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketReadEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketReconnEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketUpReadEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketVistorEntity;

import java.util.HashMap;

/**
 * 描述：type类型装箱
 */
public class MsgTypeContainer {
    private static MsgTypeContainer container = null;
    /**
     * Keys are the literal type strings, matching EnumMsgType constant names. The map is filled
     * once in the constructor and not changed afterward.
     */
    private HashMap<String, Class<? extends BaseSocketEntity>> entities = null;

    private MsgTypeContainer() {
        entities = new HashMap<String, Class<? extends BaseSocketEntity>>();
        entities.put("login", SocketLoginEntity.class);
        entities.put("quit", SocketQuitEntity.class);
        entities.put("heart", SocketHeartEntity.class);
        entities.put("enter", SocketEnterChatEntity.class);
        entities.put("out", SocketOutChatEntity.class);
        entities.put("reconn", SocketReconnEntity.class);
        entities.put("priv", SocketPrivEntity.class);
        entities.put("read", SocketReadEntity.class);
        entities.put("upread", SocketUpReadEntity.class);
        entities.put("visit", SocketVistorEntity.class);
        entities.put("kickout", SocketKickoutEntity.class);
        // These four types are parsed into BaseSocketEntity itself and carry only its fields.
        entities.put("emailauth", BaseSocketEntity.class);
        entities.put("vip", BaseSocketEntity.class);
        entities.put("credit", BaseSocketEntity.class);
        entities.put("updateprofile", BaseSocketEntity.class);
        entities.put("dates", DatesSocketEntity.class);
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MsgTypeContainer getInstance() {
        if (container == null) {
            container = new MsgTypeContainer();
        }
        return container;
    }

    /**
     * Returns null for a string TextUtil.isValidate rejects, or for a type with no entry. For
     * example, "heart" gives SocketHeartEntity.class and "group" gives null.
     */
    public Class<? extends BaseSocketEntity> getTargetClass(String type) {

        if (TextUtil.isValidate(type) && entities.get(type) != null) {

            return entities.get(type);
        }
        return null;
    }
}
