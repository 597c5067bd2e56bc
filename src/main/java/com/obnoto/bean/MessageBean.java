package com.obnoto.bean;

import java.io.Serializable;

/**
 * Only type "2" fills pic, the picture size and url.
 */
public class MessageBean implements Serializable {
    /**
     * 	消息Id
     */
    public String msg_id;
    /**
     * 消息标题
     */
    public String title;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 	发送时间
     */
    public String send_time;
    /**
     * 消息类型
     * 1 普通公告类的消息
     * 2 图文信息
     */
    public String type;
    /**
     * 是否已读 1已读 0 未读
     */
    public String is_read;
    /**
     * type = 2 时有值
     * 主题图片
     */
    public String pic;
    /**
     * When no size is given they stay 0, so guard any aspect ratio that divides by these.
     */
    public int pic_width;
    public  int pic_height;
    /**
     * type = 2 时有值
     * 详情URL
     */
    public String url;

    public String theme_id;


}
