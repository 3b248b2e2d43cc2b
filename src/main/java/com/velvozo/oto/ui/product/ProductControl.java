/*
 * Two empty static methods; calling either one has no effect.
 */
package com.velvozo.oto.ui.product;

public class ProductControl {
    public static void getAllProduct() {}

    public static void getProductDetail() {}
}
