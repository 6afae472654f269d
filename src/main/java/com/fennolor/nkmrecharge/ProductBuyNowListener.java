/*
 * Handles the buy-now click on a product details screen: when the activity's id is non-empty,
 * opens productcheckout with the first product's id and "buynow" as the origin.
 */
package com.fennolor.nkmrecharge;

import android.content.Intent;
import android.view.View;

class ProductBuyNowListener implements View.OnClickListener {
    final productDetails.GetProductDetails task;

    ProductBuyNowListener(productDetails.GetProductDetails getProductDetails) {
        this.task = getProductDetails;
    }

    public void onClick(View arg0) {
        if (this.task.productDetails.id != null && !this.task.productDetails.id.equals("")) {
            Intent intent = new Intent(this.task.productDetails.getApplicationContext(), productcheckout.class);
            // The id sent comes from productList's first entry, not from the checked id, so the
            // list must not be empty.
            intent.putExtra("id", this.task.productDetails.productList.get(0).getId());
            intent.putExtra("activity", "buynow");
            this.task.productDetails.startActivity(intent);
        }
    }
}
