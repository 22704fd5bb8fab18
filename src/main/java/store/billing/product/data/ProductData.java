package store.billing.product.data;

/**
 * One store product as the store screen shows it. BillingManager fills it.
 */
public class ProductData {
    public String productId = "";
    /** 0 buy disabled, 1 buy enabled, 2 purchased. */
    public int purchaseState;
    /** 0 download disabled, 1 download enabled, 2 downloaded. */
    public int downloadState;
    /** 1 while the product's download is still to do; StoreView takes the first such product. */
    public int status;
    public String name = "";
    public String subtitle = "";

    public ProductData() {
    }
}
