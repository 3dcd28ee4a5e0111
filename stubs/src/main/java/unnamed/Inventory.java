// Stand-in for the billing library's inventory: owned purchases and the details of queried products.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    final List<BillingPurchase> purchases = new ArrayList<BillingPurchase>();

    public List<BillingPurchase> getPurchases() {
        return new ArrayList<BillingPurchase>(purchases);
    }
}
