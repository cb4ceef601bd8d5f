/*
 * Holds one product's quantity, price, name, detail text and image. The constructor takes name
 * before preduct_detail, the reverse of the field order, so callers must pass them in that order.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

@Keep
public class Product {

    public int quantity;
    public int price;
    public String preduct_detail;
    public String name;
    public String image;

    public Product(int quantity, int price, String name, String preduct_detail, String image) {
        this.quantity = quantity;
        this.price = price;
        this.preduct_detail = preduct_detail;
        this.name = name;
        this.image = image;
    }

}
