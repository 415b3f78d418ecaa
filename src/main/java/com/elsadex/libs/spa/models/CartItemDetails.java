/*
 * Mutable holder of one int cart item count, which stays zero until set.
 */
package com.elsadex.libs.spa.models;

public class CartItemDetails {
    private int mCartItemCount;

    public int getmCartItemCount() {
        return mCartItemCount;
    }

    public void setmCartItemCount(int cartItemCount) {
        this.mCartItemCount = cartItemCount;
    }
}
