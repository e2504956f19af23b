// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): the message a share carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
