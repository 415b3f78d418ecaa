package com.elsadex.libs.ar.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The product shown on a recognised print. size is the print size in inches, width first
 * ("8x10"); price is the regular price and salePrice the price while isSale is set.
 */
public class Product {
    private static final Pattern FIRST_NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    public String name;
    public String description;
    public String deepLink;
    public boolean isSale;
    public String price;
    public String salePrice;
    public String size;
    public double targetWidthInInches;

    public Product() {
    }

    /**
     * Takes the width from size. A size without a number leaves the width unchanged.
     */
    public void setTargetWidthInInches() {
        if (size == null) {
            return;
        }
        Matcher matcher = FIRST_NUMBER.matcher(size);
        if (matcher.find()) {
            targetWidthInInches = Double.parseDouble(matcher.group());
        }
    }

    public String getDisplayedPrice() {
        if (isSale && salePrice != null && !salePrice.isEmpty()) {
            return salePrice;
        }
        return price == null ? "" : price;
    }

    /**
     * The regular price, struck through while on sale; "" otherwise.
     */
    public String getStrikethroughPrice() {
        if (isSale && salePrice != null && !salePrice.isEmpty() && price != null) {
            return price;
        }
        return "";
    }
}
