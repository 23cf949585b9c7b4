/*
 * Callback that receives a Bundle of revenue fields for each ad paid event.
 */
package app.ads;

import android.os.Bundle;

public interface AdRevenueListener {
     void onRevenue(Bundle bundle);
};
