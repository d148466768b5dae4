package com.welrifen.wenbroadcaster.youtube.obj;

import java.util.ArrayList;

/**
 * One page of chat messages and the token of the page that follows.
 */
public class ChatList {
    private String nextToken;
    private ArrayList<ChatObj> list;

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }

    public void setList(ArrayList<ChatObj> list) {
        this.list = list;
    }
}
