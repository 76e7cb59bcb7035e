// Stand-in for the Easemob chat SDK's EMMessage: only the nested ChatType enum, used as a field type.
package com.easemob.chat;

public class EMMessage {
    public enum ChatType {
        Chat, GroupChat
    }
}
