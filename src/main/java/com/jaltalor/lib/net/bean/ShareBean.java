/*
 * Serializable holder of share data: two int codes plus title, description, image and link
 * strings.
 */
package com.jaltalor.lib.net.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public int type;
    public int style;
    public String title;
    public String desc;
    public String imgUrl;
    public String link;
}
