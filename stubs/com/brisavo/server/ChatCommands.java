/*
 * Part of the stand-in for the app's server, which can't be had: chat. Text 16,1, picture 16,2
 * and voice 16,3 are answered with 16,16 (msgId, timestamp) and passed on to the receiver (pushed
 * with the same command, or kept until GetOffLineMessage 17,17). Acknowledgements 16,228 and read
 * receipts 16,229 from a receiver become 16,230 / 16,229 notices to the sender; a receiver that
 * takes messages only from the users it follows refuses the others (16,227 to the sender).
 */
package com.brisavo.server;

import com.brisavo.server.ServerState.ChatMessage;
import com.brisavo.server.ServerState.User;

final class ChatCommands {
    private ChatCommands() {
    }

    static void register(StandInServer server, ServerState state) {
        // receiver name, data
        StandInServer.Command send = state.user((s, p, in, me) -> {
            User to = state.user(in.str1());
            byte[] data = in.bytes4();
            if (to == null || (to.forbidUnfollow == 2 && !to.following.contains(me.name))) {
                // goes nowhere; a refusing receiver has the sender told
                String msgId = state.newId("msg");
                s.reply(p, "16,16", new Body().str1(msgId).str1(String.valueOf(System.currentTimeMillis())).toBytes());
                if (to != null) {
                    state.push(me.name, "16,227", state.receipt(msgId));
                }
                return;
            }
            ChatMessage m = state.deliver(p.getMessageCommand(), me.name, to.name, data);
            s.reply(p, "16,16", new Body().str1(m.msgId).str1(m.timestamp).toBytes());
        });
        server.register("16,1", send);
        server.register("16,2", send);
        server.register("16,3", send);

        // acknowledgement of a push (msgId), never answered
        server.register("16,228", state.user((s, p, in, me) -> state.acknowledged(me, in.str1())));
        // read receipt (msgId), never answered
        server.register("16,229", state.user((s, p, in, me) -> state.read(me, in.str1())));

        // a header alone answers; the kept messages follow as pushes
        server.register("17,17", state.user((s, p, in, me) -> {
            s.reply(p, new byte[0]);
            state.pushOffline(me);
        }));
    }
}
