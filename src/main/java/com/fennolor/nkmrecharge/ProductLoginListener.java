/*
 * Sends the user from the product details activity to login_activity with FLAG_ACTIVITY_CLEAR_TOP,
 * then finishes the product details activity so it does not stay behind the login screen.
 */
package com.fennolor.nkmrecharge;

import android.content.Intent;
import android.view.View;

class ProductLoginListener implements View.OnClickListener {
    final productDetails.GetProductDetails task;

    ProductLoginListener(productDetails.GetProductDetails getProductDetails) {
        this.task = getProductDetails;
    }

    public void onClick(View arg0) {
        Intent i = new Intent(this.task.productDetails.getApplicationContext(), login_activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.task.productDetails.startActivity(i);
        this.task.productDetails.finish();
    }
}
