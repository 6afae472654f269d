/*
 * Handles a click by showing a "Coming Soon" toast on the product details activity's application
 * context, centred; it starts nothing.
 */
package com.fennolor.nkmrecharge;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class ProductComingSoonListener implements View.OnClickListener {
    final productDetails.GetProductDetails task;

    ProductComingSoonListener(productDetails.GetProductDetails getProductDetails) {
        this.task = getProductDetails;
    }

    public void onClick(View arg0) {
        Toast toast = Toast.makeText(this.task.productDetails.getApplicationContext(), "Coming Soon", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
