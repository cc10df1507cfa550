/*
 * Holds the promotion texts and a type code read from the bundled data.json asset.
 */
package com.dalmeria.i.bean;

public class ResourceBean {

    /**
     * 产品关联使用的类型，目前的0和1
     */
    public int type;

    public String topPromotion;

    public String bottomPromotion;

    public String promotionAppName;

    public static final int TYPE_CC_PROMOTION = 1;
}
