package product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the server offers. Filled from the product array of the getAllInfo reply (SvrMain
 * calls saveProducts); empty until that reply has arrived.
 */
public class ProductCatalog {
    private static volatile PayProduct[] products = new PayProduct[0];

    /** never null; empty when nothing is loaded yet */
    public static PayProduct[] getProducts() {
        return products;
    }

    /**
     * Replaces the catalogue with the products in the reply's array, in the server's order. A reply
     * without the array (null) keeps the current catalogue.
     */
    public static void saveProducts(JSONArray list) {
        if (list == null) {
            return;
        }
        List<PayProduct> loaded = new ArrayList<PayProduct>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                loaded.add(PayProduct.fromJson(item));
            }
        }
        products = loaded.toArray(new PayProduct[loaded.size()]);
    }
}
