package com.elsadex.libs.spa;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also serves as the listener for the SPA upload, thumbnail, image-tray drag,
 * add-more-photos, Braintree checkout and toolbar events. The inner WebAppInterface turns
 * analytics messages from page script into in-process broadcasts.
 */
public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    /**
     * Used by WebAppInterface to get the LocalBroadcastManager instance, so it must be set before
     * the page can call sendAnalytics.
     */
    private Context mContext;

    /**
     * Exit state, written only by the "exit" analytics action. The fields stay null (or 0) until
     * an exit message carries them, and each later message overwrites only the attributes it
     * includes.
     */
    private int mItemsPurchased = 0;
    private String mExitPoint;
    private String mPromoCodeUsed;
    private String mExitMethod;
    private String mDeliveryType;
    private String mPickupLocation;
    private int mAddressValidationErrors;

    /**
     * Non-static on purpose: the bridge needs the enclosing activity to read mContext and to write
     * the exit fields.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void sendAnalytics(String action, String data) {


            try {
                // The payload is parsed before the action is looked at, so every action, including
                // ones that read no attributes, needs data to be a valid JSON array. Each element
                // must be an object with "attribute" and "value". Anything else throws into the
                // catch below, and no event is sent.
                JSONArray dataArray = new JSONArray(data);

                // Action names match case-sensitively, unlike attribute names. An unknown action
                // matches no case and sends nothing. A null action throws NullPointerException,
                // which the catch below logs.
                switch(action) {
                    case "addToCart":
                        String addedDelivery = "";
                        String addedPickup = "";
                        String itemAdded = "";
                        String addStatus = "";
                        // -1 means "no duration received". Any duration of 0 or more passes the
                        // check below, and a negative one suppresses the event.
                        long addDuration = -1;
                        String addedProductCode = "";
                        String imageSource = "";

                        // Attribute names match case-insensitively. If an attribute repeats, the
                        // last occurrence wins. An element without "attribute" throws and drops
                        // the whole event.
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("status")){
                                addStatus = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("duration")){
                                // getString also turns a JSON number into text, so both 1500 and
                                // "1500" parse. A fractional or non-numeric value such as "1.5"
                                // throws NumberFormatException and drops the event.
                                addDuration = Long.parseLong(itemObj.getString("value"));
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("itemAdded")){
                                itemAdded = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("addedDelivery")){
                                addedDelivery = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("addedPickup")){
                                addedPickup = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("addedProductCode")){
                                addedProductCode = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("imageSource")){
                                imageSource = itemObj.getString("value");
                            }
                        }
                        // Status, duration, item, delivery and pickup are required. The product
                        // code and image source are optional and go out as "" when absent.
                        if (addDuration > -1 && !itemAdded.isEmpty() && !addedDelivery.isEmpty() && !addedPickup.isEmpty() && !addStatus.isEmpty()) {
                            Intent fujiEventIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            fujiEventIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_ADDED_TO_CART");
                            fujiEventIntent.putExtra("EXTRA_ITEMS_ADDED_TO_CART_SUCCESS", addStatus);
                            fujiEventIntent.putExtra("EXTRA_ITEMS_ADDED_TO_CART_DURATION", addDuration);
                            // itemAdded goes under EXTRA_PRODUCT_CODE and addedProductCode under
                            // EXTRA_PRODUCT_ID. itemPurchased and removedFromCart use the same key
                            // mapping, and receivers read them by these keys.
                            fujiEventIntent.putExtra("EXTRA_PRODUCT_CODE", itemAdded);
                            fujiEventIntent.putExtra("EXTRA_DELIVERY_TYPE", addedDelivery);
                            fujiEventIntent.putExtra("EXTRA_PICKUP_LOCATION", addedPickup);
                            fujiEventIntent.putExtra("EXTRA_PRODUCT_ID", addedProductCode);
                            fujiEventIntent.putExtra("EXTRA_SOURCE", imageSource);

                            Log.d("fujifilm.spa.sdk", "Add to Cart Broadcast Sent");
                            // The broadcast reaches only receivers in this process that are
                            // registered with LocalBroadcastManager for this action. All analytics
                            // events share the one action string and differ only by
                            // FUJI_ANALYTICS_EVENT.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(fujiEventIntent);
                        }
                        break;
                    case "detailsViewed":
                        String source = "";
                        String itemViewed = "";
                        String deliveryType = "";
                        String pickupLocation = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("itemDetailsViewed")){
                                itemViewed = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("detailedSource")){
                                source = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("detailedDelivery")){
                                deliveryType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("detailedPickup")){
                                pickupLocation = itemObj.getString("value");
                            }
                        }
                        if (!itemViewed.isEmpty() && !source.isEmpty() && !deliveryType.isEmpty() && !pickupLocation.isEmpty()) {
                            Intent detailsViewedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            detailsViewedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_DETAILS_VIEWED");
                            detailsViewedIntent.putExtra("EXTRA_PRODUCT_CODE", itemViewed);
                            detailsViewedIntent.putExtra("EXTRA_SOURCE", source);
                            detailsViewedIntent.putExtra("EXTRA_DELIVERY_TYPE", deliveryType);
                            detailsViewedIntent.putExtra("EXTRA_PICKUP_LOCATION", pickupLocation);

                            Log.d("fujifilm.spa.sdk", "Details Viewed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(detailsViewedIntent);
                        }
                        break;
                    case "itemComposed":
                        String productComposed = "";
                        String composedSource = "";
                        String composedDelivery = "";
                        String composedPickup = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("productComposed")){
                                productComposed = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("composedSource")){
                                composedSource = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("composedDelivery")){
                                composedDelivery = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("composedPickup")){
                                composedPickup = itemObj.getString("value");
                            }
                        }
                        if (!productComposed.isEmpty() && !composedSource.isEmpty() && !composedDelivery.isEmpty() && !composedPickup.isEmpty()) {
                            Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_COMPOSED");
                            intent.putExtra("EXTRA_PRODUCT_CODE", productComposed);
                            intent.putExtra("EXTRA_SOURCE", composedSource);
                            intent.putExtra("EXTRA_DELIVERY_TYPE", composedDelivery);
                            intent.putExtra("EXTRA_PICKUP_LOCATION", composedPickup);

                            Log.d("fujifilm.spa.sdk", "Item Composed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        break;
                    case "itemPurchased":
                        String productPurchased = "";
                        int qtyPurchased = 0;
                        String purchasedDelivery = "";
                        String purchasePickup = "";
                        String productCodePurchased = "";
                        double purchasedUnitPrice = 0.0;
                        String categoryName = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("productPurchased")){
                                productPurchased = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("quantityPurchased")){
                                // The quantity is parsed from its string form, so a fractional
                                // value throws and drops the event.
                                qtyPurchased = Integer.parseInt(itemObj.getString("value"));
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("purchasedDelivery")){
                                purchasedDelivery = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("purchasePickup")){
                                purchasePickup = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("productCodePurchased")){
                                productCodePurchased = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("purchasedUnitPrice")){
                                // getDouble reads a number or a numeric string. The price stays
                                // 0.0 when absent, and that default is still broadcast.
                                purchasedUnitPrice = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("categoryName")){
                                categoryName = itemObj.getString("value");
                            }
                        }

                        // A purchase is reported only with a name, delivery, pickup and a quantity
                        // of at least 1. Quantity 0 or a missing quantity suppresses it. Category,
                        // product id and price are optional.
                        if (!productPurchased.isEmpty() && qtyPurchased > 0 && !purchasedDelivery.isEmpty() && !purchasePickup.isEmpty()) {
                            Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_PURCHASED");
                            intent.putExtra("EXTRA_PRODUCT_CODE", productPurchased);
                            intent.putExtra("EXTRA_QTY_OF_ITEM_PURCHASED", qtyPurchased);
                            intent.putExtra("EXTRA_DELIVERY_TYPE", purchasedDelivery);
                            intent.putExtra("EXTRA_PICKUP_LOCATION", purchasePickup);
                            intent.putExtra("EXTRA_PRODUCT_ID", productCodePurchased);
                            intent.putExtra("EXTRA_PRODUCT_UNIT_PRICE", purchasedUnitPrice);
                            intent.putExtra("EXTRA_PRODUCT_CATEGORY_NAME", categoryName);

                            Log.d("fujifilm.spa.sdk", "Item Purchased Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        break;
                    case "orderComplete":
                        int numberOfItems = 0;
                        int numberOfDistinctItems = 0;
                        double orderSubtotal = 0;
                        double orderTax = 0;
                        double orderDiscount = 0;
                        double orderTotal = 0;
                        String orderPaymentType = "";
                        String orderCurrencyType = "";
                        String orderRetailer = "";
                        String orderServiceType = "";
                        String orderDeliveryMethod = "";
                        String storeNumber = "";
                        double orderShipping = 0;
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("numberOfItems")){
                                // A count that getInt cannot read as a number throws and drops the
                                // whole order event.
                                numberOfItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")){
                                numberOfDistinctItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderPaymentType")){
                                orderPaymentType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderCurrencyType")){
                                orderCurrencyType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderSubtotal")){
                                orderSubtotal = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderTax")){
                                orderTax = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderShipping")){
                                orderShipping = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderDiscount")){
                                orderDiscount = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderTotal")){
                                orderTotal = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderRetailer")){
                                orderRetailer = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderServiceType")){
                                orderServiceType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderDeliveryMethod")){
                                orderDeliveryMethod = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("storeNumber")){
                                storeNumber = itemObj.getString("value");
                            }
                        }

                        // Sent unconditionally. Missing attributes go out as 0 or "", so receivers
                        // cannot tell an absent value from a real zero or empty string.
                        Intent orderCompletedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        orderCompletedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ORDER_COMPLETED");
                        orderCompletedIntent.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", numberOfItems);
                        orderCompletedIntent.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", numberOfDistinctItems);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_PAYMENT_TYPE", orderPaymentType);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_CURRENCY_TYPE", orderCurrencyType);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_SUBTOTAL", orderSubtotal);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_TAX", orderTax);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_SHIPPING", orderShipping);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_DISCOUNT", orderDiscount);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_TOTAL", orderTotal);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_RETAILER", orderRetailer);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_SERVICE_TYPE", orderServiceType);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_DELIVERY_METHOD", orderDeliveryMethod);
                        orderCompletedIntent.putExtra("EXTRA_STORE_NUMBER", storeNumber);

                        Log.d("fujifilm.spa.sdk", "Order Complete Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(orderCompletedIntent);
                        break;
                    case "checkoutStarted":
                        int checkoutNumberOfItems = 0;
                        int checkoutNumberOfDistinctItems = 0;
                        double checkoutOrderSubtotal = 0;
                        String checkoutCurrencyType = "";
                        boolean isPreservedCart = false;
                        String checkoutStoreNumber = "";
                        String checkoutRetailer = "";
                        String checkoutService = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("numberOfItems")){
                                checkoutNumberOfItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")){
                                checkoutNumberOfDistinctItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderCurrencyType")){
                                checkoutCurrencyType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderSubtotal")){
                                checkoutOrderSubtotal = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("isPreservedCart")){
                                // A value that getBoolean cannot read throws and drops the event.
                                // When the attribute is absent, false is sent.
                                isPreservedCart = itemObj.getBoolean("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("storeNumber")){
                                checkoutStoreNumber = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderRetailer")){
                                checkoutRetailer = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderServiceType")){
                                checkoutService = itemObj.getString("value");
                            }
                        }

                        // Like orderComplete, this is sent even when no attributes arrived, with
                        // 0, "" and false defaults.
                        Intent orderStartedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        orderStartedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CHECKOUT_STARTED");
                        orderStartedIntent.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", checkoutNumberOfItems);
                        orderStartedIntent.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", checkoutNumberOfDistinctItems);
                        orderStartedIntent.putExtra("EXTRA_ORDER_CURRENCY_TYPE", checkoutCurrencyType);
                        orderStartedIntent.putExtra("EXTRA_ORDER_SUBTOTAL", checkoutOrderSubtotal);
                        orderStartedIntent.putExtra("EXTRA_IS_PRESERVED_CART", isPreservedCart);
                        orderStartedIntent.putExtra("EXTRA_STORE_NUMBER", checkoutStoreNumber);
                        orderStartedIntent.putExtra("EXTRA_ORDER_RETAILER", checkoutRetailer);
                        orderStartedIntent.putExtra("EXTRA_ORDER_SERVICE_TYPE", checkoutService);

                        Log.d("fujifilm.spa.sdk", "Checkout Started Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(orderStartedIntent);
                        break;
                    case "photoEdited":
                        boolean hasBeenEdited = false;
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("hasBeenEdited")){
                                hasBeenEdited = itemObj.getBoolean("value");
                            }
                        }

                        // Sent even without a hasBeenEdited attribute, in which case it reports
                        // false.
                        Intent printEdited = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        printEdited.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRINT_EDITED");
                        printEdited.putExtra("EXTRA_HAS_BEEN_EDITED", hasBeenEdited);

                        Log.d("fujifilm.spa.sdk", "Print Edited Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(printEdited);
                        break;
                    case "continueShopping":
                        String continueShoppingFrom = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("screen")){
                                continueShoppingFrom = itemObj.getString("value");
                            }
                        }

                        // Suppressed when no screen was sent or the screen is an empty string.
                        if(!continueShoppingFrom.isEmpty()) {
                            Intent continueShopping = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            continueShopping.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CONTINUE_SHOPPING");
                            continueShopping.putExtra("EXTRA_CONTINUE_SHOPPING_SCREEN", continueShoppingFrom);

                            Log.d("fujifilm.spa.sdk", "Continue Shopping Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(continueShopping);
                        }
                        break;
                    // No broadcast. The values are only stored on the activity for later use.
                    case "exit":
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            // Lowercasing the name and matching lowercase labels gives the same
                            // case-insensitive match as the other actions. An unknown attribute is
                            // ignored.
                            switch (itemObj.getString("attribute").toLowerCase()) {
                                case "exitpoint":
                                    mExitPoint = itemObj.getString("value");
                                    break;
                                case "itemspurchased":
                                    // A non-integer value throws here. Attributes already handled
                                    // earlier in the array keep their new values, and later ones
                                    // are skipped.
                                    mItemsPurchased = Integer.parseInt(itemObj.getString("value"));
                                    break;
                                case "promocode":
                                    mPromoCodeUsed = itemObj.getString("value");
                                    break;
                                case "exitmethod":
                                    mExitMethod = itemObj.getString("value");
                                    break;
                                case "deliverytype":
                                    mDeliveryType = itemObj.getString("value");
                                    break;
                                case "pickuplocation":
                                    mPickupLocation = itemObj.getString("value");
                                    break;
                                case "addressvalidationerrors":
                                    mAddressValidationErrors = Integer.parseInt(itemObj.getString("value"));
                                    break;
                            }
                        }
                        break;
                    case "storesSearched":
                        // Double.MIN_VALUE marks a coordinate that was not sent
                        double searchedLatitude = Double.MIN_VALUE;
                        double searchedLongitude = Double.MIN_VALUE;
                        String searchZip = "";
                        int searchRadius = 0;
                        int searchResultsCount = 0;
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            // A JSON null for latitude, longitude or zip leaves the default in
                            // place instead of throwing.
                            if (itemObj.getString("attribute").equalsIgnoreCase("searchLatitude") && !itemObj.isNull("value")) {
                                searchedLatitude = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchLongitude") && !itemObj.isNull("value")) {
                                searchedLongitude = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchZip") && !itemObj.isNull("value")) {
                                searchZip = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchRadius")) {
                                searchRadius = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchResultsCount")) {
                                searchResultsCount = itemObj.getInt("value");
                            }
                        }

                        Intent storeSearchedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        storeSearchedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_SEARCHED");
                        // Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not
                        // zero, so a real 0.0 coordinate is still sent. An absent coordinate is
                        // left out of the intent entirely rather than sent as a default.
                        if(searchedLatitude != Double.MIN_VALUE) {
                            storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_LATITUDE", searchedLatitude);
                        }
                        if(searchedLongitude != Double.MIN_VALUE) {
                            // The latitude and longitude keys are spelled differently (SEARCH vs
                            // SEARCHED), and receivers must use each key exactly.
                            storeSearchedIntent.putExtra("EXTRA_STORE_SEARCHED_LONGITUDE", searchedLongitude);
                        }
                        storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_RADIUS", searchRadius);
                        // Radius, zip and result count are always present, as 0 or "" when not
                        // supplied.
                        storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_ZIP_CODE", searchZip);
                        storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_RESULT_COUNT", searchResultsCount);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(storeSearchedIntent);
                        break;
                    case "removedFromCart":
                        String productRemoved = "";
                        String productCodeRemoved = "";
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject itemObj  = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("productRemoved")) {
                                productRemoved = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("productCodeRemoved")) {
                                productCodeRemoved = itemObj.getString("value");
                            }
                        }

                        // Sent even when neither attribute arrived, with empty strings.
                        Intent productRemovedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productRemovedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_REMOVED");
                        productRemovedIntent.putExtra("EXTRA_PRODUCT_CODE", productRemoved);
                        productRemovedIntent.putExtra("EXTRA_PRODUCT_ID", productCodeRemoved);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productRemovedIntent);
                        break;
                    case "productEdited":
                        // Reads no attributes, but data must still parse as a JSON array above, or
                        // nothing is sent.
                        Intent productEditedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productEditedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_EDITED");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productEditedIntent);
                        break;
                    case "storeFavorited":
                        String favoritedStoreNumber = "";
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("favoritedStoreNumber")) {
                                favoritedStoreNumber = itemObj.getString("value");
                            }
                        }

                        // Sent even without a favoritedStoreNumber, carrying "".
                        Intent storeFavoritedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        storeFavoritedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_FAVORITED");
                        storeFavoritedIntent.putExtra("EXTRA_FAVORITED_STORE_NUMBER", favoritedStoreNumber);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(storeFavoritedIntent);
                        break;
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Analytics Logging Error");
            }
        }
    }


}
