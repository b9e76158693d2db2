// Stand-in for the 7moor customer service SDK (com.moor.imkf): the card a chat opens with
// (image, title, name, price, link).
package com.moor.imkf.model.entity;

public class CardInfo {

    private final String icon;
    private final String title;
    private final String name;
    private final String price;
    private final String url;

    public CardInfo(String icon, String title, String name, String price, String url) {
        this.icon = icon;
        this.title = title;
        this.name = name;
        this.price = price;
        this.url = url;
    }

    @Override
    public String toString() {
        return "[" + title + " | " + name + " | " + price + " | " + icon + " | " + url + "]";
    }
}
