// Stand-in for the billing library's product details: the store catalogue entry of one product id.
package unnamed;

public class SkuDetails {
    /**
     * Keeps no price, title or description.
     */
    final String mItemType;
    final String mSku;

    SkuDetails(String itemType, String sku) {
        mItemType = itemType;
        mSku = sku;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mItemType + ":" + mSku;
    }
}
