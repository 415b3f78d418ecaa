/*
 * Callback receiving a CartItemDetails, which holds one cart item count.
 */
package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.models.CartItemDetails;

public interface CartItemListener {
    void onCartItemDetailsFinished(CartItemDetails cartItemDetails);
}
